/*
 * Shows a chosen road book's summary. alreadyPrepared requests the road info for the id received
 * as local data. A 200 reply fills the title, distance, picture and author nickname, and the whole
 * record is kept. The navigate button hands the same id to RoadBookJumpActivity, which loads the
 * info again by itself.
 */
package com.dc.tuer.roadbook.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.RoadbookInfoBean;
import com.dc.tuer.manager.user.UserManager;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;

/**
 * 选择了路书后展示的界面
 */
@ContentView(R.layout.act_makeroadinfo)
public class MakeRoadBookInfoActivity extends FastActivity {
    /**
     * Key under which callers pass the road id.
     */
    public static final String ARG_ROAD_ID = "roadId";
    @LocalData(ARG_ROAD_ID)
    int raoad_id;


    @Bind(R.id.img)
    ImageView img;
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.discription)
    RelativeLayout discription;
    @Bind(R.id.tv_distan)
    TextView tvDistan;
    @Bind(R.id.shijian)
    TextView shijian;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.sudu)
    TextView sudu;
    @Bind(R.id.tv_sudu)
    TextView tvSudu;
    @Bind(R.id.tv_juli)
    TextView tvJuli;
    @Bind(R.id.daohang)
    TextView daohang;
    @Bind(R.id.head)
    RelativeLayout head;
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    RoadbookInfoBean roadbookInfoBean;

    @Override
    protected void alreadyPrepared() {
        Request request = Request.obtain("GET", "/road/info");
        request.put("ticket", UserManager.getInstance().getTicket());
        // The road id is sent as the roadId field, together with the user's ticket.
        request.put("roadId", raoad_id);
        request.setListener(new SimpleListener<Response<RoadbookInfoBean>>() {
            @Override
            public void onResponseListener(Request r, Response<RoadbookInfoBean> result) {
                // Replies other than 200 are ignored, so the views stay empty.
                if (result.status == 200) {
                    roadbookInfoBean = result.data;
                    tvTitle.setText(result.data.title);
                    tvJuli.setText(result.data.distance);
                    Glide.with(MakeRoadBookInfoActivity.this).load(result.data.image).into(img);
                    name.setText(result.data.nickname);
                }
            }
        });
        net(request);
    }

    @Bind(R.id.daohang)
    private void daohang() {
        Intent intent = new Intent(this, RoadBookJumpActivity.class);
        // The extra name matches RoadBookJumpActivity.ARG_INT_ROAD_ID, which that screen reads
        // into roadid. Changing either name breaks the hand-off.
        intent.putExtra("roadid",raoad_id);
        startActivity(intent);
    }

    @Bind(R.id.img_back)
    private void fin() {
        finish();
    }
}
