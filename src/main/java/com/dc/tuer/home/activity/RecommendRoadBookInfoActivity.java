/*
 * Shows a recommended road book with its comment list, plus collect, share, comment and open-route
 * actions. On setup the adapter loads the list, and isCollect fetches /road/info to store the bean
 * and set the star icon. A collect tap sends remove or add according to the stored flag. On status
 * 200 it fetches /road/info again and broadcasts CollectionChange, so the icon always follows the
 * server and not a local flip. A comment is posted as type 2 with the road id and reloads the list
 * on success.
 */
package com.dc.tuer.home.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.RoadbookInfoBean;
import com.dc.tuer.bean.notificationbean.CollectionChange;
import com.dc.tuer.home.adapter.RoadbookDetailsAdapter;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.roadbook.activity.RoadBookJumpActivity;
import com.dc.tuer.util.ThirdPartyUtils;
import com.dc.tuer.util.ToastUtil;
import com.dc.tuer.util.widget.NoScrollGridView;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.EventObserver;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;

/**
 * 推荐路书详情
 */
@ContentView(R.layout.recycview_list_all)
public class RecommendRoadBookInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Launch-data key under which the road id arrives.
     */
    public final static String ARG_INT_ROADID = "roadid";
    /**
     * Road id taken from the launch data; the adapter, every request and the share link use it.
     */
    @LocalData(ARG_INT_ROADID)
    int roadId;
    @BindView(R.id.backImage)
    ImageView backImage;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.backBg)
    ImageView backBg;
    @BindView(R.id.xingcheng)
    RelativeLayout xingcheng;
    @BindView(R.id.rec_list)
    RecyclerView recList;

    @BindView(R.id.back)
    FrameLayout back;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    /**
     * Built with roadId, so it loads the road book's details and comments itself.
     */
    RoadbookDetailsAdapter roadbookDetailsAdapter;

    @BindView(R.id.photos)
    NoScrollGridView photos;
    @BindView(R.id.edt_contnet)
    EditText edtContnet;
    @BindView(R.id.send)
    ImageView send;
    @BindView(R.id.buttom)
    LinearLayout buttom;
    @BindView(R.id.img_start)
    ImageView imgStart;
    /**
     * Stays null until /road/info answers with status 200. Share takes its title when loaded, and
     * collect waits for it.
     */
    RoadbookInfoBean roadbookInfoBean;

    @Override
    protected void alreadyPrepared() {
        super.alreadyPrepared();
        recList.setAdapter(roadbookDetailsAdapter = new RoadbookDetailsAdapter(this, roadId));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                roadbookDetailsAdapter.refresh();
            }
        });
        roadbookDetailsAdapter.setRefresh(refresh);
        // First load of the road info and the collect state.
        isCollect();
    }

    /**
     * Fetches the whole road info, not only the flag. It runs at start and again after each
     * successful collect toggle.
     */
    private void isCollect() {
        Request mRequest = Request.obtain("GET", "/road/info");
        mRequest.put("roadId", roadId);
        mRequest.setListener(new SimpleListener<Response<RoadbookInfoBean>>() {
            @Override
            public void onResponseListener(Request r, Response<RoadbookInfoBean> result) {
                // Any other status keeps the earlier bean and icon unchanged.
                if (result.status == 200) {
                    roadbookInfoBean = result.data;
                    // Filled star when isCollect is 1 and outline otherwise, the same test
                    // collect() uses to choose remove or add.
                    if (result.data.isCollect == 1) {
                        Glide.with(RecommendRoadBookInfoActivity.this).load(R.drawable.content_icon_collected_selected).into(imgStart);
                    } else {
                        Glide.with(RecommendRoadBookInfoActivity.this).load(R.drawable.content_icon_collected_default).into(imgStart);
                    }
                }
            }
        });
        net(mRequest);
    }

    @Override
    @OnClick({R.id.backImage, R.id.back, R.id.xingcheng, R.id.img_start, R.id.send, R.id.share})
    public void onClick(View v) {
        // Both back and backImage just finish the screen.
        switch (v.getId()) {
            case R.id.share:
                String url = "https://app.bikeshare.example/web/pages/road-book-detail.html?isAPP=1&id="+roadId;
                // The title comes from the last loaded road info; the link alone before it is loaded.
                ThirdPartyUtils.getInstance(this).shareUrlToWechat(url, "示例电单车消息", roadbookInfoBean == null ? "" : roadbookInfoBean.title, "", false, true);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.xingcheng:
                Intent intent = new Intent(this, RoadBookJumpActivity.class);
                // The road id this screen was opened with, so it works before the road info is loaded.
                intent.putExtra("roadid", roadId);
                startActivity(intent);
                break;
            case R.id.backImage:
                finish();
                break;
            case R.id.img_start:
                collect();
                break;
            case R.id.send:
                addComment();
                break;
        }
    }

    /**
     * Toggles collection according to the last loaded isCollect: 1 removes it, and anything else
     * adds it. Type 3 is sent for road books. Nothing is sent before the road info is loaded.
     */
    private void collect() {
        if (roadbookInfoBean == null) return;
        Request request;
        if (roadbookInfoBean.isCollect == 1) {
            request = Request.obtain("GET", "/user_collect/remove");
        } else {
            request = Request.obtain("GET", "/user_collect/add");
        }
        request.put("typeId", roadId);
        request.put("type", 3);
        // No login check is made here; the ticket is sent as UserManager returns it.
        request.put("ticket", UserManager.getInstance().getTicket());
        request.setListener(new SimpleListener<Response>() {
            @Override
            public void onResponseListener(Request r, Response result) {
                // Rather than flipping isCollect locally, the info is fetched again, so icon and
                // flag match the server. CollectionChange lets other screens update their lists.
                if (result.status == 200) {
                    isCollect();
                    EventObserver.getInstance().sendEvent(RecommendRoadBookInfoActivity.this, new CollectionChange());
                }
            }
        });
        net(request);
    }

    /**
     * Unlike the forum screen, nothing is uploaded: only the text is posted, as type 2 with the
     * road id as typeId.
     */
    private void addComment() {
        // isEmpty checks length only, so text of spaces alone is sent.
        if (TextUtils.isEmpty(edtContnet.getText().toString())) {
            ToastUtil.showToast("评论内容不得为空！");
        } else {
            Request request = Request.obtain("GET", "/bbs_comment/add");
            request.put("content", edtContnet.getText().toString());
            request.put("type", 2);
            request.put("typeId", roadId);
            request.put("ticket", UserManager.getInstance().getTicket());
            net(request);
            request.setListener(new SimpleListener<Response>() {
                @Override
                public void onResponseListener(Request r, Response result) {
                    // The input is cleared only on status 200, so after any other status the text
                    // stays in place for another try.
                    if (result.status == 200) {
                        roadbookDetailsAdapter.refresh();
                        edtContnet.clearFocus();
                        edtContnet.setText(null);
                    }
                }
            });
        }
    }
}
