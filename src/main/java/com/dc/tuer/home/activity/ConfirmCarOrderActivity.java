/*
 * Loads the details of one bicycle for an order confirmation screen. carnum arrives under the
 * "car_num" key through @LocalData, and once the screen is prepared it is sent with the user's
 * ticket as "no" in a GET to /bicycle/scan. The reply is received as a Response wrapping a
 * BicycleInfoBean.
 */
package com.dc.tuer.home.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.tuer.R;
import com.dc.tuer.bean.BicycleInfoBean;
import com.dc.tuer.bean.Response;
import com.dc.tuer.manager.user.UserManager;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;

@ContentView(R.layout.act_conformcar)
public class ConfirmCarOrderActivity extends FastActivity {

    public final static String ARG_INT_CARNUM="car_num";

    @LocalData(ARG_INT_CARNUM)
    int carnum;
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.rl_login)
    RelativeLayout rlLogin;
    @Bind(R.id.head)
    RelativeLayout head;
    @Bind(R.id.carimg)
    ImageView carimg;
    @Bind(R.id.carname)
    TextView carname;
    @Bind(R.id.dianliang)
    TextView dianliang;
    @Bind(R.id.tv1)
    TextView tv1;
    @Bind(R.id.tv2)
    TextView tv2;
    @Bind(R.id.tv3)
    TextView tv3;
    @Bind(R.id.tv4)
    TextView tv4;
    @Bind(R.id.price)
    TextView price;

    @Override
    protected void alreadyPrepared() {
        Request request = Request.obtain("GET", "/bicycle/scan");
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("no", carnum);
        request.setListener(new SimpleListener<Response<BicycleInfoBean>>() {
            @Override
            public void onResponseListener(Request r, Response<BicycleInfoBean> result) {
                // Only a status of 200 is tested in the reply.
                if (result.status == 200) {
                }
            }
        });
        net(request);
    }

    private void initdate() {

    }

}
