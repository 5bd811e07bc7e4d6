/*
 * Shows one forum article's comment thread and posts new comments with optional pictures. On setup
 * it sends /bbs_article/view and, on its response, broadcasts a LookNumChangeBean event. It also
 * loads /bbs_article/info so that sharing can use the article title. Sending uploads each picked
 * picture to /upload/image and collects the returned URLs in imgUrl. Once every upload has
 * answered, addComment posts /bbs_comment/add with those URLs, then resets the picture grid,
 * reloads the thread and empties the input.
 */
package com.dc.tuer.home.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.dc.tuer.InterFace.InterFacePicture;
import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.dc.tuer.bean.ForumDetails;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.UploadImg;
import com.dc.tuer.bean.notificationbean.LookNumChangeBean;
import com.dc.tuer.home.adapter.AddImageAdapter;
import com.dc.tuer.home.adapter.ForumDetailsAdapter;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.me.activity.LoginActivity;
import com.dc.tuer.util.NoDoubleClick;
import com.dc.tuer.util.ThirdPartyUtils;
import com.dc.tuer.util.ToastUtil;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.EventObserver;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;

import me.iwf.photopicker.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 社区详情
 */
@ContentView(R.layout.act_forum_details)
public class ForumDetailsActivity extends BaseActivity implements View.OnClickListener {
    public final static String ARG_INT_ID = "id";
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.head)
    RelativeLayout head;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.edt_contnet)
    EditText edtContnet;
    @BindView(R.id.add_img)
    ImageView addImg;
    @BindView(R.id.img_send)
    ImageView imgSend;
    @BindView(R.id.photos)
    GridView recPicList;
    @BindView(R.id.buttom)
    LinearLayout buttom;
    /**
     * Article id taken from the launch data; it is used by every request here and by the share
     * link.
     */
    @LocalData(ARG_INT_ID)
    int id;
    /**
     * Its data list holds the local paths of picked pictures; it is both what gets uploaded and
     * the count that upload completion is checked against.
     */
    AddImageAdapter addImageAdapter;

    private ForumDetailsAdapter forumDetailsAdapter;
    private ArrayList<String> photos = new ArrayList();
    /**
     * Server URLs from /upload/image, in the order the responses arrive rather than the order the
     * pictures were picked.
     */
    private ArrayList<String> imgUrl = new ArrayList();
    /**
     * Stays null until the /bbs_article/info response arrives; the share button reads its title
     * (none before it arrives).
     */
    ForumDetails mforumDetails;

    @Override
    protected void alreadyPrepared() {
        super.alreadyPrepared();
        // The picture grid stays hidden until at least one photo has been picked.
        recPicList.setVisibility(View.GONE);
        // The adapter gets the article id and loads the comments itself, so a pull-to-refresh only
        // has to delegate to it.
        recyclerView.setAdapter(forumDetailsAdapter = new ForumDetailsAdapter(this, id));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forumDetailsAdapter.refresh();
            }
        });
        forumDetailsAdapter.setRefresh(refresh);
        recPicList.setAdapter(addImageAdapter = new AddImageAdapter());
        // Only the fact that this view request answered is used; the response body is never read.
        Request request = Request.obtain("GET", "/bbs_article/view");
        request.put("articleId", id);
        net(request);
        request.setListener(new SimpleListener<Response>() {
            @Override
            public void onResponseListener(Request r, Response result) {
                EventObserver.getInstance().sendEvent(ForumDetailsActivity.this, new LookNumChangeBean());
            }
        });
        // Started with start() instead of net(); the stored result is used only for the share
        // title.
        Request mRequest = Request.obtain("GET", "/bbs_article/info");
        mRequest.put("articleId", id);
        mRequest.setListener(new SimpleListener<Response<ForumDetails>>() {
            @Override
            public void onResponseListener(Request r, Response<ForumDetails> result) {
                mforumDetails = result.data;
            }
        });
        mRequest.start();
    }

    @Override
    @OnClick({R.id.img_back, R.id.add_img, R.id.share, R.id.img_send})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.add_img://添加照片
                selecrPic(new InterFacePicture() {
                    @Override
                    public void onPhotoResult(List<String> path) {
                        // The grid is shown only for a non-empty pick, and paths are appended, so
                        // repeated picks add up rather than replace one another.
                        if (path.size() > 0) {
                            recPicList.setVisibility(View.VISIBLE);
                        }
                        addImageAdapter.getData().addAll(path);
                        addImageAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.share:
                String url = "https://app.bikeshare.example/web/pages/forum-detail.html?isAPP=1&id=" + id;
                // Before the info response arrives the title is an empty string, so the link is
                // shared with just the fixed heading.
                ThirdPartyUtils.getInstance(this).shareUrlToWechat(url, "示例电单车消息", mforumDetails == null ? "" : mforumDetails.getTitle(), "", false, true);
                break;
            case R.id.img_send:
                // A logged-out tap does nothing here, so the LoginActivity redirect inside
                // uploadpic is not reached from this path.
                if (UserManager.getInstance().isLogin()) {
                    try {
                        if (NoDoubleClick.isNotDoubleClick()) {
                            uploadpic();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void addComment() {
        // isEmpty checks length only, so text of spaces alone is accepted and sent. Text is
        // required even when pictures are attached.
        if (TextUtils.isEmpty(edtContnet.getText().toString())) {
            ToastUtil.showToast("评论不得为空");
        } else {
            // URLs are joined with a trailing ';' that is then cut off, e.g. ["a","b"] gives
            // "a;b;" and then "a;b". With no pictures, imageList is not sent at all.
            StringBuffer images = new StringBuffer();
            for (int i = 0; i < imgUrl.size(); i++) {
                images.append(imgUrl.get(i) + ";");
            }
            Request request = Request.obtain("GET", "/bbs_comment/add");
            request.add("ticket", UserManager.getInstance().getTicket());
            request.add("content", edtContnet.getText().toString());
            request.add("type", 1);
            request.add("typeId", id);
            if (images.length() > 0) {
                request.add("imageList", images.substring(0, images.length() - 1));
            }
            net(request);
            request.setListener(new SimpleListener<String>() {
                @Override
                public void onResponseListener(Request r, String result) {
                    // On success the picked pictures are cleared and the grid is hidden, so the
                    // next send starts with none.
                    dismissLoading();
                    addImageAdapter.getData().clear();
                    addImageAdapter.notifyDataSetChanged();
                    recPicList.setVisibility(View.GONE);
                    forumDetailsAdapter.refresh();
                    edtContnet.clearFocus();
                    edtContnet.setText(null);
                }

                @Override
                public void onErrorListener(Request r, String error) {
                    super.onErrorListener(r, error);
                }
            });
        }
    }

    /**
     * Only a PhotoPicker result with RESULT_OK and non-null data replaces photos; other results
     * leave it as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
        }
    }

    private void uploadpic() throws Exception {
        if (!UserManager.getInstance().isLogin()) {
            startActivity(LoginActivity.class);
        } else {
            loading("增加评论中...");
            // Cleared first so that URLs from an earlier send do not count toward this one.
            imgUrl.clear();
            // With no pictures the comment is posted at once, without any upload.
            if (addImageAdapter.getData().size() == 0) {
                addComment();
            } else {
                // One POST per picture, all started together. Each response adds a URL, and the
                // response that makes the two sizes equal posts the comment once: with 3 pictures,
                // the third answer to arrive calls addComment.
                for (int i = 0; i < addImageAdapter.getData().size(); i++) {
                    Request request = Request.obtain("POST", "/upload/image");
                    request.add("file", new File(addImageAdapter.getData().get(i)));
                    net(request);
                    request.setListener(new SimpleListener<Response<UploadImg>>() {
                        @Override
                        public void onResponseListener(Request r, Response<UploadImg> result) {
                            imgUrl.add(result.data.getImage());
                            if (imgUrl.size() == addImageAdapter.getData().size()) {
                                addComment();
                            }
                        }
                    });
                }
            }
        }
    }
}
