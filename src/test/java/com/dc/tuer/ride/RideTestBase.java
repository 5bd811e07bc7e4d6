package com.dc.tuer.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dc.tuer.AppTestBase;
import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.base.WebActivity;
import com.dc.tuer.manager.user.User;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.zxing.activity.CaptureActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.devices.QrCamera;

/**
 * The ride jobs' steps: scanning a code from the main screen, riders set up on the server (deposit paid, a ride the
 * operator approved), taps that respect a disabled view. The server is shared, so each test's rides end afterwards and
 * the bikes are free again.
 */
public abstract class RideTestBase extends AppTestBase {
    static final String PAGE = "https://app.bikeshare.example/web/pages/confirm-order.html?no=";
    final Application app = RuntimeEnvironment.getApplication();
    private final List<User> riders = new ArrayList<>();

    /** The lock SDK's service ready to bind, its statics afresh. */
    @Before
    public void lockService() {
        freshLockService();
    }

    @After
    public void endRides() {
        for (User u : riders) {
            server().approveStart(u.mobile);
            JsonObject o = api("/bicycle/order?ticket=" + u.ticket);
            if (o.get("status").getAsInt() != 200) continue;
            o = o.getAsJsonObject("data");
            api("/bicycle/end?pointId=1&ticket=" + u.ticket + "&orderId=" + o.get("orderId") + "&no=" + o.get("no").getAsString());
        }
    }

    /** A user signed in on the phone. */
    User user() {
        User u = loggedIn();
        riders.add(u);
        return u;
    }

    /** A signed-in user whose deposit WeChat's pay server has reported paid. */
    User depositPaid() {
        User u = user();
        String prepay = api("/order/deposit?payType=wxapp&ticket=" + u.ticket).getAsJsonObject("data").get("prepayid").getAsString();
        assertTrue(server().payNotify(prepay));
        return u;
    }

    /** A signed-in user riding this bike: started and approved by the operator. */
    User riding(String no) {
        User u = depositPaid();
        assertEquals(200, api("/bicycle/start?no=" + no + "&ticket=" + u.ticket).get("status").getAsInt());
        assertTrue(server().approveStart(u.mobile) > 0);
        return u;
    }

    /** Main screen: scan button, the camera sees this code, the scanner's answer comes back to the main screen. */
    static void scan(MainActivity main, String code) {
        click(main, R.id.main_btn_search);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        CaptureActivity capture = next(CaptureActivity.class);
        QrCamera.show(capture, code);
        waitFor(capture::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
    }

    /** Scans this bike's code and opens its confirm-order page. */
    static WebActivity page(MainActivity main, String no) {
        scan(main, PAGE + no);
        return next(WebActivity.class);
    }

    static String ticket() {
        return UserManager.getInstance().getTicket();
    }

    /** A finger tap (down, up): a disabled view ignores it. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Runs the main looper along real time (the lock SDK's timers are threads) until done. */
    static void waitReal(BooleanSupplier done) {
        assertTrue("not done within 30 s", until(30000, done));
    }
}
