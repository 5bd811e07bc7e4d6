/*
 * Tracks an e-bike ride, from waiting for unlock approval to a running fare. alreadyPrepared sets
 * a 15-second countdown and calls initStatus, which asks /bicycle/order for a current order at the
 * device location. With an order the screen enters fare mode (isRun 1) and loads the time, bike
 * number, order id and price; without one it stays in waiting mode (isRun 0) and picks a layout
 * from mstatus. A self-rescheduling one-second Handler tick reads isRun and recLen, which are
 * shared with bicycleSucess; a scan event calls bicycleSucess and switches the screen to fare
 * mode.
 */
package com.dc.tuer.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.tuer.R;
import com.dc.tuer.bean.BicycleOrderRunBean;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.notificationbean.BicycleRunBean;
import com.dc.tuer.home.service.TimerService;
import com.dc.tuer.manager.location.LocationManager;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.me.activity.LoginActivity;
import com.dc.tuer.roadbook.activity.RoadbookListActivity;
import com.dc.tuer.util.DateUtil;
import com.dc.tuer.util.ToastUtil;
import com.dc.tuer.util.widget.CountDownProgress;
import com.dc.tuer.util.widget.PhoneDailog;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener2;

@ContentView(R.layout.act_start_trip)
public class StartTripActivity extends FastActivity {
    /**
     * Key of the launch mode, copied into mstatus; initStatus treats 1 as the scan layout, 2 as
     * waiting and 3 as the fare layout.
     */
    public static final String ARG_INT_STATUS = "mstatus";
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.head)
    RelativeLayout head;
    @Bind(R.id.lushu)
    RelativeLayout lushu;
    @Bind(R.id.countdownProgress)
    CountDownProgress countdownProgress;
    @Bind(R.id.time)
    TextView time;
    @Bind(R.id.shijian)
    TextView shijian;
    @Bind(R.id.price)
    TextView price;
    @Bind(R.id.jifei)
    TextView jifei;
    @Bind(R.id.discription)
    RelativeLayout discription;
    @Bind(R.id.line1)
    View line1;
    @Bind(R.id.tv_queren)
    TextView queren;
    @Bind(R.id.huanche)
    RelativeLayout huanche;
    @Bind(R.id.rl_price)
    RelativeLayout rlPrice;
    @Bind(R.id.tv_distan)
    TextView tvDistan;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_sudu)
    TextView tvSudu;
    @Bind(R.id.tv_juli)
    TextView tvJuli;
    @Bind(R.id.sudu)
    TextView sudu;
    String no;
    int orderId;
    @LocalData(ARG_INT_STATUS)
    int mstatus;
    PhoneDailog phoneDailog;
    /**
     * Stays 0 until the first BicycleRunBean event; after that, events only update the price.
     */
    int firstOrder = 0;
    /**
     * In waiting mode this counts seconds; in fare mode each tick adds 1000 and parseMillisecone
     * formats it, so a useTime loaded into it is read as milliseconds.
     */
    private int recLen = 0;//计时器的计数
    private int isRun = -1;//-1表示计时器停止运行，0计时器开始计时，1计价器开始计时
    /**
     * Moves from -1 to 0 once the 30-second threshold fires, so the button change below happens
     * only once.
     */
    int check = -1;//判断审核是否通过

    Handler handler = new Handler();
    /**
     * Reposts itself every second whatever isRun is, so it keeps running until removeCallbacks in
     * onDestroy or bicycleSucess.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (isRun == 0) {
                recLen++;
                time.setText(recLen + "");
                // Ticks 1 to 30 leave the button disabled; on tick 31 recLen is 31 > 30, and the
                // button is recoloured, enabled and relabelled as a prompt to contact the
                // administrator.
                if (recLen > 30 && check == -1) {//超过三十秒判断是否审核通过
                    queren.setTextColor(getResources().getColor(R.color.ic_taobao));
                    queren.setEnabled(true);
                    queren.setText("请联系管理员");
                    check = 0;
                }
            }
            if (isRun == 1) {
                // Starting from a useTime of 60000, three ticks give 63000, which DateUtil formats
                // as elapsed time.
                recLen += 1000;
                StringBuffer stime = new StringBuffer();
                stime.append(DateUtil.parseMillisecone(recLen));
                tvTime.setText(stime + "");
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void alreadyPrepared() {
        // The length is 15 seconds in milliseconds; the countdown only starts later, in perpare().
        countdownProgress.setCountdownTime(1000 * 15  );
        initStatus();

    }

    private void initStatus() {
        Request request = Request.obtain("GET", "/bicycle/order");
        request.put("ticket", UserManager.getInstance().getTicket());
        // Both lines dereference getLocation(), so a location must already be known when the
        // screen is prepared.
        request.put("lng", LocationManager.getInstance().getLocation().longitude);
        request.put("lat", LocationManager.getInstance().getLocation().latitude);

        request.setListener(new SimpleListener2<Response<BicycleOrderRunBean>, Response>(){
            @Override
            public void onResponseListener(Request r, Response<BicycleOrderRunBean> result, Response result2) {
                // A null result counts as no running order: the screen stays in waiting mode and
                // mstatus decides the layout.
                if (result == null) {
                    ToastUtil.showToast("请等待管理员审核开锁");
                    isRun = 0;
                    if (mstatus == 2) {
                        perpare();
                    } else if (mstatus == 1) {
                        saoma();
                    } else if (mstatus == 3) {
                        huanche.setBackground(getResources().getDrawable(R.drawable.shape_button_red));
                        isRun = 1;
                        perpare();
                        // No order came back, so its time and price come with the timer's events.
                        if (result != null) {
                            recLen = result.data.useTime;
                            no=result.data.bicycleInfo.no;
                            orderId=result.data.orderId;
                            price.setText(result.data.payMoney + "");
                        }
                    }
                } else {
                    huanche.setBackground(getResources().getDrawable(R.drawable.shape_button_red));
                    isRun = 1;
                    perpare();
                    // perpare() only posts the tick, and the post runs after this callback
                    // returns, so the first tick already sees the server's useTime.
                    recLen = result.data.useTime;
                    no=result.data.bicycleInfo.no;
                    orderId=result.data.orderId;
                    price.setText(result.data.payMoney + "");
                }
            }
        });
        net(request);
    }

    private void bicycleEnd() {

    }

    /**
     * Hides either the fare views or the waiting views according to isRun, then asks the user to
     * scan first; called from initStatus, isRun is 0.
     */
    private void saoma() {//显示还车扫码时的初始默认值
        if (isRun == 0) {
            price.setVisibility(View.GONE);
            jifei.setVisibility(View.GONE);
        } else if (isRun == 1) {
            queren.setVisibility(View.GONE);
            countdownProgress.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
        }

        ToastUtil.showToast("请先扫码开锁！");
    }

    /**
     * Starts the timer service, the countdown animation and the tick, and disables the confirm
     * button until the 30-second check enables it.
     */
    private void perpare() {
        //启动计时服务
        TimerService.getConnet(this);
        countdownProgress.startCountDownTime(new CountDownProgress.OnCountdownFinishListener() {
            @Override
            public void countdownFinished() {
            }
        });

        handler.postDelayed(runnable, 0);
        queren.setEnabled(false);
        if (isRun == 0) {
            price.setVisibility(View.GONE);
            jifei.setVisibility(View.GONE);
        } else if (isRun == 1) {
            queren.setVisibility(View.GONE);
            countdownProgress.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
        }
    }

    //结束计时器，关闭service
    @Override
    protected void onDestroy() {
        // Stopping the self-rescheduling tick first keeps it from touching views after the screen
        // is gone.
        handler.removeCallbacks(runnable);
        TimerService.stop(this);
        // The service is ended both through TimerService.stop and through a plain stopService with
        // an explicit intent.
        Intent intent = new Intent(StartTripActivity.this, TimerService.class);
        stopService(intent);
        super.onDestroy();
    }

    @Bind(R.id.rl_price)
    private void repayCar() {//还车
        startActivity(NearParkingPointActivity.class);
    }

    @Bind(R.id.img_back)
    private void fin(){
        finish();
    }

    @Bind(R.id.huanche)
    private void showPhone() {
        // Builds a dialog with a fixed number: cancel only closes it, and call dismisses it before
        // dialling.
        phoneDailog = new PhoneDailog(this);
        phoneDailog.setphonemnum("13800000000");
        phoneDailog.setqxlistnet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneDailog.dismiss();
            }
        });
        phoneDailog.setHujiaolistnet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneDailog.dismiss();
                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneDailog.getPhone()));
                startActivity(intent);
            }
        });
        phoneDailog.show();
    }

    @Event//扫码信息返回，会执行这个方法
    private void bicycleSucess(BicycleRunBean bicycleRunBean) {
        // The first event switches the screen to the fare layout and seeds recLen from useTime;
        // later events only refresh the price.
        if (firstOrder == 0) {
            queren.setVisibility(View.GONE);
            countdownProgress.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            jifei.setVisibility(View.VISIBLE);
            price.setVisibility(View.VISIBLE);

            recLen = bicycleRunBean.useTime;
            firstOrder = 1;
            isRun = 1;
            // The tick runs from here on, also where the scan screen never started it.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);

        } else {
            price.setText(bicycleRunBean.payMoney + "");

        }
    }

    @Bind(R.id.lushu)
    private void jumpLushu() {
        // The road book list needs a logged-in user; anyone else is sent to the login screen.
        if (UserManager.getInstance().isLogin()) {
            startActivity(RoadbookListActivity.class);
        } else {
            startActivity(LoginActivity.class);
        }
    }
}
