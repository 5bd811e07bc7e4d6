/*
 * Keeps a polling loop on the main thread while the service runs: getConnet() starts the service,
 * each start restarts the loop, and stop() ends it. Each round asks the server for the rider's
 * running order with the current ticket and location, copies it into a BicycleRunBean and
 * broadcasts it through EventObserver; rounds with no running order send nothing.
 */
package com.dc.tuer.home.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dc.tuer.bean.BicycleOrderRunBean;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.notificationbean.BicycleRunBean;
import com.dc.tuer.manager.location.LocationManager;
import com.dc.tuer.manager.user.UserManager;
import com.melrono.app.EventObserver;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener2;

/**
 * The ride timer: while a trip screen is open it asks /bicycle/order every few seconds and sends the
 * running order as a BicycleRunBean event.
 */
public class TimerService extends Service {
    /**
     * Milliseconds between two asks: five seconds.
     */
    public static final long PERIOD = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // Asks first, then schedules itself again, so the first ask happens at once and the
            // later ones every PERIOD.
            askOrder();
            handler.postDelayed(this, PERIOD);
        }
    };

    public static void getConnet(Context context) {
        context.startService(new Intent(context, TimerService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, TimerService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first means a second start does not run two loops side by side.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // Not sticky: if the system kills the service it is not restarted, and the loop stays off
        // until the next start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this the runnable would keep reposting itself after the service is gone.
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void askOrder() {
        Request request = Request.obtain("GET", "/bicycle/order");
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("lng", LocationManager.getInstance().getLocation().longitude);
        request.put("lat", LocationManager.getInstance().getLocation().latitude);
        request.setListener(new SimpleListener2<Response<BicycleOrderRunBean>, Response>() {
            @Override
            public void onResponseListener(Request r, Response<BicycleOrderRunBean> result, Response result2) {
                // A null result means no running order: nothing is sent.
                if (result == null || result.data == null) return;
                BicycleOrderRunBean order = result.data;
                BicycleRunBean run = new BicycleRunBean();
                run.orderId = order.orderId;
                run.orderNo = order.orderNo;
                // Missing bike info gives a null bike number instead of failing.
                run.no = order.bicycleInfo == null ? null : order.bicycleInfo.no;
                run.startTime = order.startTime;
                run.orderStatus = order.orderStatus;
                run.addTime = order.addTime;
                run.payMoney = order.payMoney;
                run.useTime = order.useTime;
                run.payStatus = order.payStatus;
                EventObserver.getInstance().sendEvent(TimerService.this, run);
            }
        });
        request.start();
    }
}
