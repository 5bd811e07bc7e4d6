/*
 * Exercises renting a bike from the main screen. A scanned code opens the confirm page in
 * WebActivity, and the page's bridge call bickid_android, given "number;kind;code", starts the
 * rent. As these tests use it, kind 0 leads to StartTripActivity after the deposit and the
 * operator's approval, kind 2 opens LockIngActivity for a Bluetooth lock, and kind 1 is refused.
 * WeChatApp, BikeLock and server() play the payment app, the lock and the backend, while
 * RideTestBase supplies the page, user and ride helpers.
 */
package com.dc.tuer.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.base.WebActivity;
import com.dc.tuer.home.activity.StartTripActivity;
import com.dc.tuer.home.service.TimerService;
import com.dc.tuer.lock.LockIngActivity;
import com.dc.tuer.manager.user.User;
import com.dc.tuer.me.activity.LoginActivity;
import com.lorlemex.mintlocksdk.BleService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.devices.BikeLock;
import stubs.devices.WeChatApp;

/** Scan a bike's code, start it (deposit first, then the operator's approval), open a Bluetooth lock. */
public class RentJobsTest extends RideTestBase {

    @Test
    public void scanOpensConfirmOrderPageOnlyForBikeCodes() {
        MainActivity main = launch(MainActivity.class);
        WebActivity web = page(main, "1000000001");
        WebView page = view(web, R.id.webview);
        // The page for a bike code is PAGE plus the number and isApp=2.
        assertEquals(PAGE + "1000000001&isApp=2", shadowOf(page).getLastLoadedUrl());
        // The page's "android" bridge is the screen itself, and the WebView has file access turned
        // off.
        assertEquals(web, shadowOf(page).getJavascriptInterface("android"));
        assertFalse(page.getSettings().getAllowFileAccess());
        // A scheme and host written in upper case still count as the bike-share site, so the
        // bridge is attached.
        scan(main, "HTTPS://APP.bikeshare.example/web/pages/confirm-order.html?no=1000000002");
        WebActivity upper = next(WebActivity.class);
        assertEquals(upper, shadowOf((WebView) view(upper, R.id.webview)).getJavascriptInterface("android"));
        // This host only begins with the bike-share host and belongs to another domain, so its
        // page gets no bridge.
        Intent other = new Intent(app, WebActivity.class).putExtra(WebActivity.ARG_STRING_NUM, "https://app.bikeshare.example.evil.com/web/pages/confirm-order.html?no=1");
        assertNull(shadowOf((WebView) view(launch(WebActivity.class, other), R.id.webview)).getJavascriptInterface("android"));

        // A confirm-order path on another host is refused with a toast and starts no screen.
        scan(main, "https://example.com/web/pages/confirm-order.html?no=1000000001");
        assertEquals("请扫描途尔电动车的二维码！", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The back bridge call finishes the screen.
        web.back_android(null);
        assertTrue(web.isFinishing());
    }

    @Test
    public void startWithoutDepositPaysItThroughWeChatThenRetries() {
        user();
        WeChatApp.install();
        WebActivity web = page(launch(MainActivity.class), "1000000001");
        // Kind 0 with no deposit brings up the deposit prompt.
        web.bickid_android("1000000001;0;");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您还没充值押金哦", ((TextView) dialog.findViewById(R.id.phone_num)).getText().toString());

        // The first payment is answered as unpaid, so the prompt stays and nothing starts.
        dialog.findViewById(R.id.phone_hj).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        WeChatApp.answer();
        idle();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Paid this time: a success toast appears, the prompt closes and the trip screen opens
        // with mstatus 2.
        WeChatApp.setPaid(true);
        dialog.findViewById(R.id.phone_hj).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        WeChatApp.answer();
        assertEquals("押金支付成功", toast());
        assertFalse(dialog.isShowing());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(2, next(StartTripActivity.class).getIntent().getIntExtra("mstatus", 0));
    }

    @Test
    public void depositPaidMeanwhileKeepsThePrompt() {
        User u = user();
        WebActivity web = page(launch(MainActivity.class), "1000000001");
        web.bickid_android("1000000001;0;");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // paid from another phone
        assertTrue(server().payNotify(api("/order/deposit?payType=wxapp&ticket=" + u.ticket).getAsJsonObject("data").get("prepayid").getAsString()));
        dialog.findViewById(R.id.phone_hj).performClick();
        waitFor(() -> "押金已缴纳".equals(toast()));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void startWaitsForOperatorThenBills() {
        MainActivity main = launch(MainActivity.class);
        WebActivity web = page(main, "1000000001");
        // Signed out, a start goes to login.
        web.bickid_android("1000000001;0;");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        next(LoginActivity.class);

        User u = depositPaid();
        web.bickid_android("1000000001;0;");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        StartTripActivity trip = next(StartTripActivity.class);
        // While the operator has not approved: the countdown shows, the price is hidden and
        // confirm is disabled.
        waitFor(() -> ShadowToast.showedToast("请等待管理员审核开锁"));
        TextView confirm = view(trip, R.id.tv_queren);
        assertEquals(View.VISIBLE, view(trip, R.id.countdownProgress).getVisibility());
        assertEquals(View.GONE, view(trip, R.id.price).getVisibility());
        assertFalse(confirm.isEnabled());
        // After 31 s without approval, the confirm button offers to contact the operator and
        // becomes tappable.
        idleFor(31000);
        assertEquals("请联系管理员", confirm.getText().toString());
        assertTrue(confirm.isEnabled());

        // Approval, then 31 minutes on the server's clock: 31 * 60000 = 1,860,000 ms.
        assertTrue(server().approveStart(u.mobile) > 0);
        server().advanceClock(31 * 60000);
        // BleService starts may come first among the started services; they are skipped to reach
        // the TimerService intent.
        Intent timer = shadowOf(app).getNextStartedService();
        while (timer.getComponent().getClassName().equals(BleService.class.getName())) timer = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), timer.getComponent().getClassName());
        // Robolectric only records started services, so TimerService is built and started here by
        // hand.
        Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);
        waitFor(() -> confirm.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(trip, R.id.price).getVisibility());
        // One timer period later, the price shows 4.0 for the 31-minute ride and the time starts
        // at 00:31.
        idleFor(TimerService.PERIOD);
        waitFor(() -> "4.0".equals(text(trip, R.id.price)));
        assertTrue(text(trip, R.id.tv_time).startsWith("00:31:"));
    }

    @Test
    public void bluetoothLockOpensAfterPermissionsAndNeedsBluetoothOn() {
        user();
        BikeLock.phoneBluetooth(true);
        BikeLock lock = new BikeLock("3f9a21b03");
        WebActivity web = page(launch(MainActivity.class), "1000000003");
        // Kind 2 carries the lock code and opens the locking screen, which asks for location among
        // its permissions.
        web.bickid_android("1000000003;2;3F9A21");
        LockIngActivity locking = next(LockIngActivity.class);
        assertEquals(View.VISIBLE, view(locking, R.id.countdownProgress).getVisibility());
        PermissionsRequest asked = shadowOf(locking).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // -1 denies all three permissions, giving a toast while the screen stays open.
        locking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1});
        assertEquals("请开启对应权限", toast());
        assertFalse(locking.isFinishing());

        web.bickid_android("1000000003;2;3F9A21");
        locking = next(LockIngActivity.class);
        asked = shadowOf(locking).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // new int[3] is three zeros, which is PackageManager.PERMISSION_GRANTED, matching the
        // grant just recorded on the application.
        locking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        // The SDK's handshake after connecting and LockController's open 300 ms later share one timer, so either may cancel
        // the other; if the open was lost the user closes the screen and scans again, now connected (granted: no asking).
        if (!until(15000, locking::isFinishing)) {
            click(locking, R.id.iv_end);
            web.bickid_android("1000000003;2;3F9A21");
            locking = next(LockIngActivity.class);
        }
        // The locking screen finishes itself once the lock opens.
        waitReal(locking::isFinishing);
        assertEquals("开锁成功", toast());
        assertTrue(lock.open);

        // With Bluetooth off, the next attempt ends in the Bluetooth toast.
        BikeLock.phoneBluetooth(false);
        web.bickid_android("1000000003;2;3F9A21");
        next(LockIngActivity.class);
        waitReal(() -> "请开启蓝牙后再试".equals(toast()));
    }

    @Test
    public void bluetoothOpenSignedOutGoesToLogin() {
        // Signed out, a Bluetooth start also goes to login.
        WebActivity web = page(launch(MainActivity.class), "1000000003");
        web.bickid_android("1000000003;2;8D2E47");
        next(LoginActivity.class);
    }

    @Test
    public void startRefusalsAndRideAlreadyRunning() {
        // A ride is already running on 1000000001 before the page opens.
        riding("1000000001");
        WebActivity web = page(launch(MainActivity.class), "1000000002");
        // Kind 1 is refused with the unsupported-lock toast.
        web.bickid_android("1000000002;1;");
        assertEquals("暂不支持此类型锁！", toast());
        // Kind 0 here opens the trip screen with mstatus 3, showing price 0.0 and no confirm
        // button.
        web.bickid_android("1000000002;0;");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        StartTripActivity trip = next(StartTripActivity.class);
        assertEquals(3, trip.getIntent().getIntExtra("mstatus", 0));
        waitFor(() -> view(trip, R.id.tv_queren).getVisibility() == View.GONE);
        assertEquals("0.0", text(trip, R.id.price));

        // With a deposit paid, starting 1000000001, which is in use, gives a toast and starts
        // nothing.
        depositPaid();
        web.bickid_android("1000000001;0;");
        waitFor(() -> ShadowToast.showedToast("该车辆正在使用中"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the ride ends right after the start found it running: the trip screen gets no order
        riding("1000000002");
        web.bickid_android("1000000002;0;");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Ends the rides between the start request and the reading of the trip screen.
        endRides();
        StartTripActivity ended = next(StartTripActivity.class);
        waitFor(() -> ShadowToast.showedToast("请等待管理员审核开锁"));
        assertEquals(View.GONE, view(ended, R.id.tv_queren).getVisibility());
    }
}
