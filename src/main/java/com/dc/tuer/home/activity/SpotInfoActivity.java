/*
 * Shows one scenic spot's details. alreadyPrepared sends a GET to /spot/info with the user's
 * ticket and the spotid passed in as local data. The response callback stores the bean, sets the
 * title and renders the HTML content into the article text view. share() reads that stored bean,
 * so it does nothing until the response has arrived.
 */
package com.dc.tuer.home.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.dc.tuer.R;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.SpotInfoBean;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.ThirdPartyUtils;
import com.dc.tuer.util.ToastUtil;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;

@ContentView(R.layout.act_spot_info)
public class SpotInfoActivity extends FastActivity{
    public static final String ARG_INT_SPOTID="spot_id";
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.share)
    ImageView share;
    @Bind(R.id.head)
    RelativeLayout head;
    @Bind(R.id.img)
    ImageView img;
    @Bind(R.id.article_content)
    TextView articleContent;
    @LocalData(ARG_INT_SPOTID)
    int spotid;
    /**
     * Set only by the /spot/info response and null until then, which is what share() checks.
     */
    SpotInfoBean spotInfoBean;
    ArrayList<LatLng> list=new ArrayList<>();
    @Override
    protected void alreadyPrepared() {
        Request request= Request.obtain("GET","/spot/info");
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("spotId",spotid);
        request.setListener(new SimpleListener<Response<SpotInfoBean>>() {
            @Override
            public void onResponseListener(Request r, Response<SpotInfoBean> result) {
                spotInfoBean=result.data;
                tvTitle.setText(result.data.name);
                // RichText parses the HTML body from the server and renders it, formatting
                // included, into the TextView.
                RichText.fromHtml(result.data.content).into(articleContent);

            }
        });
        net(request);
    }
    @Bind(R.id.img_back)
    private void back(){
        finish();
    }
    @Bind(R.id.daohang)//导航
    private void jumpDaohang() {
        ToastUtil.showToast("骑行路线规划失败！");
    }
    @Bind(R.id.share)
    private void share() {
        // Without a loaded bean there is no spot name to use as the share description, so the tap
        // is ignored.
        if (spotInfoBean == null) {
            return;
        }
        // The share link carries only the spot id, so it can be built before the bean loads; the
        // bean is needed only for the name.
        String url="https://app.bikeshare.example/web/pages/scenic-detail.html?isAPP=1&id="+spotid;
        ThirdPartyUtils.getInstance(this).shareUrlToWechat(url, "途尔电单车消息", spotInfoBean.name, "", false, true);
    }
}
