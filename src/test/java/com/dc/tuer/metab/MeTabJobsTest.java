/*
 * Drives the Me tab of the main screen against the stub server. Each test signs a user in or not,
 * prepares server data through api (deposits, rides, payments, coupons, posts), opens a screen
 * with fromMeTab and checks what its lists, dialogs and web pages show. ride and api act as a
 * second device, so a screen sees their changes only when it loads, pages or is pulled to refresh.
 * row joins the texts of several views in one list row with "|", so one assertion covers a whole
 * row.
 */
package com.dc.tuer.metab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dc.tuer.AppTestBase;
import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.manager.user.User;
import com.dc.tuer.me.activity.LoginActivity;
import com.dc.tuer.me.activity.MeSettingActivity;
import com.dc.tuer.me.activity.MyCouponActivity;
import com.dc.tuer.me.activity.MyDepositActivity;
import com.dc.tuer.me.activity.MyForumActivity;
import com.dc.tuer.me.activity.MyOrderListActivity;
import com.dc.tuer.me.activity.PersonInfoActivity;
import com.dc.tuer.me.activity.WebActivity;
import com.google.gson.JsonObject;
import com.melrono.net.NetManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/** The Me tab's jobs, each from MainActivity's Me tab, against the stub server. */
public class MeTabJobsTest extends AppTestBase {
    /**
     * The bike every ride in this class uses; the order-row pattern in
     * myOrdersShowRidesPageOnAndRefresh also expects this number.
     */
    private static final String BIKE = "1000000002";

    @Test
    public void myOrdersShowRidesPageOnAndRefresh() {
        User u = loggedIn();
        // Pays the deposit on the server side, passing the returned prepayid to payNotify, so the
        // rides below may start.
        api("/order/deposit?payType=wxapp&ticket=" + u.ticket, d -> server().payNotify(d.get("prepayid").getAsString()));
        // Eleven orders in all: ten of zero minutes, then one of 31 minutes whose id is kept for
        // paying later.
        for (int i = 0; i < 10; i++) ride(u, 0);
        int paid = ride(u, 31);
        MyOrderListActivity orders = fromMeTab(R.id.order, MyOrderListActivity.class);
        RecyclerView list = view(orders, R.id.rec_list);
        // Eleven orders exist, but the first page holds only ten.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(texts(orders).contains("订单中心"));
        // the ride lasts 31 minutes of server clock plus the real seconds its requests took
        assertTrue(row(list, 0, R.id.order_name, R.id.order_dec, R.id.price).matches("断桥停车点->断桥停车点\\|骑行时长00:31:0\\d\\|车辆编号" + BIKE + "\\|-4\\.0"));
        // Only the date-time shape of the order time is checked, not its value.
        assertTrue(row(list, 0, R.id.order_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Reaching the last loaded row asks for the next page, which carries the one remaining
        // order: 10 + 1 = 11.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        // Pays the 31-minute order, then adds a twelfth, zero-minute ride. After the pull, the
        // first page shows that newest ride at -0.0.
        api("/order/bicycle?payType=wxapp&ticket=" + u.ticket + "&orderId=" + paid, d -> server().payNotify(d.get("prepayid").getAsString()));
        ride(u, 0);
        list.scrollToPosition(0);
        // Lets the scroll back to the top settle before the pull.
        idleFor(100);
        pull(view(orders, R.id.refresh));
        // The refresh replaces the list with a new first page of ten rather than adding rows to
        // the eleven already shown.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && row(list, 0, R.id.price).equals("-0.0"));
    }

    @Test
    public void myCouponsShowAmountThresholdNameValidityAndRefresh() {
        User u = loggedIn();
        MyCouponActivity coupons = fromMeTab(R.id.jum_quan, MyCouponActivity.class);
        RecyclerView list = view(coupons, R.id.rec_list);
        // A newly registered user holds two coupons.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // valid for 30 days from the registration, on the server's clock
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        // A one-element array lets the lambda hand its value out.
        String[] valid = new String[1];
        // sTime is in seconds, hence the * 1000. 30 * 86400000L is 2,592,000,000 ms, which is
        // beyond int's 2,147,483,647, so the long suffix keeps it from overflowing. Only the first
        // coupon's sTime is used to build the range.
        api("/user_coupon/list?ticket=" + u.ticket, d -> valid[0] = day.format(new Date(d.getAsJsonArray("list").get(0).getAsJsonObject()
                .get("sTime").getAsLong() * 1000)) + "-" + day.format(new Date(d.getAsJsonArray("list").get(0).getAsJsonObject().get("sTime").getAsLong() * 1000 + 30 * 86400000L)));
        // Both rows are expected to carry that same range.
        assertEquals("2|可直接使用|新人骑行券|" + valid[0], row(list, 0, R.id.money, R.id.tiaojian, R.id.coupon_name, R.id.tv_time));
        assertEquals("3|满5可用|满5减3骑行券|" + valid[0], row(list, 1, R.id.money, R.id.tiaojian, R.id.coupon_name, R.id.tv_time));

        // the first coupon is used up paying a ride elsewhere; a pull shows the one left
        api("/order/deposit?payType=wxapp&ticket=" + u.ticket, d -> server().payNotify(d.get("prepayid").getAsString()));
        int order = ride(u, 31);
        // Reads the current coupon list, pays the 31-minute order with the coupon listed first,
        // then confirms the payment with payNotify.
        api("/user_coupon/list?ticket=" + u.ticket, d -> api("/order/bicycle?payType=wxapp&ticket=" + u.ticket + "&orderId=" + order
                + "&userCouponId=" + d.getAsJsonArray("list").get(0).getAsJsonObject().get("userCouponId").getAsInt(),
                p -> server().payNotify(p.get("prepayid").getAsString())));
        pull(view(coupons, R.id.refresh));
        // The pull drops the used coupon, leaving one row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("满5减3骑行券", row(list, 0, R.id.coupon_name));
    }

    @Test
    public void myDepositShowsBenefitsAndRefundDialog() {
        loggedIn();
        MyDepositActivity deposit = fromMeTab(R.id.jump_deposit, MyDepositActivity.class);
        assertTrue(texts(deposit).containsAll(List.of("我的押金", "您当前正在\n享受以下权益", "免费骑行保险")));
        click(deposit, R.id.back_deposit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.phone_num), confirm = dialog.findViewById(R.id.phone_hj), cancel = dialog.findViewById(R.id.phone_qx);
        assertEquals("您是否确认退出押金？|退押金|不退了", message.getText() + "|" + confirm.getText() + "|" + cancel.getText());
        // Confirming the refund leaves the dialog up and starts no screen.
        confirm.performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(deposit).getNextStartedActivity());
        // Only cancel closes the dialog.
        cancel.performClick();
        idle();
        assertFalse(dialog.isShowing());
        click(deposit, R.id.img_back);
        assertTrue(deposit.isFinishing());
    }

    @Test
    public void avatarFollowsUserAndProfileAsksLoginWhenLoggedOut() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_btn_me);
        ImageView avatar = view(main, R.id.persoin).findViewById(R.id.img_head);
        // The default avatar is ready once a drawable of intrinsic height 64 appears; it is kept
        // so the test can tell when it is replaced.
        waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicHeight() == 64);
        Drawable standard = avatar.getDrawable();
        click(main, R.id.persoin);
        // Signed out, the profile entry leads to the login screen.
        next(LoginActivity.class);

        // logged in, the user renames himself on the profile screen; the refreshed user's picture (16:9) replaces the default,
        // cropped to fill the round frame
        loggedIn();
        click(main, R.id.persoin);
        PersonInfoActivity person = next(PersonInfoActivity.class);
        EditText name = view(person, R.id.name);
        name.setText("骑手");
        // The new name is submitted through the keyboard's done action.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // getCurrent gives the drawable actually shown when the avatar's drawable is a container.
        waitFor(() -> avatar.getDrawable() != standard && avatar.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // A 16:9 picture that ends up 64 by 64 shows it was cropped to a square rather than scaled
        // to fit.
        assertEquals(64, avatar.getDrawable().getIntrinsicHeight());
        assertEquals(64, avatar.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void myPostsLoadTheNextPageOnceAndAFailedRefreshStopsTheSpinner() {
        User u = loggedIn();
        // 25 posts make three pages of ten: 10, then 20, then 25.
        for (int i = 0; i < 25; i++) api("/bbs_article/add?ticket=" + u.ticket + "&title=p" + i + "&content=c", d -> { });
        MyForumActivity my = fromMeTab(R.id.jump_article, MyForumActivity.class);
        RecyclerView list = view(my, R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // the finger reaches the last post, then goes up and down again before the next page has come
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        settle();
        assertEquals(20, list.getAdapter().getItemCount());

        // the network is gone: the refresh fails and its spinner stops
        NetManager.getInstance().setRootAddress("http://127.0.0.1:1");
        SwipeRefreshLayout refresh = view(my, R.id.refresh);
        pull(refresh);
        // The wait is itself the check: a failed request must still end the refresh.
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void settingsAndAboutUsOpenTheirPages() {
        MeSettingActivity settings = fromMeTab(R.id.sett, MeSettingActivity.class);
        // entries[i], titles[i] and pages[i] line up; each tap opens a WebActivity with that title
        // and page.
        int[] entries = {R.id.rl_bangzhu, R.id.rl_xieyi, R.id.rl_banben};
        String[] titles = {"使用帮助", "用户协议", "版本说明"}, pages = {"help", "userProtocol", "version"};
        for (int i = 0; i < entries.length; i++) {
            click(settings, entries[i]);
            page(next(WebActivity.class), titles[i], "https://app.host.example/web/pages/my/" + pages[i] + ".html?isApp=1");
        }
        // About us is expected on a different host from the three settings pages.
        page(fromMeTab(R.id.guanyu, WebActivity.class), "关于我们", "https://app.example/web/pages/my/aboutus.html?isApp=1");
    }

    /**
     * Checks a web screen's title text and the URL its WebView last loaded.
     */
    private static void page(WebActivity web, String title, String url) {
        assertEquals(title, ((TextView) view(web, R.id.tv_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) view(web, R.id.webview)).getLastLoadedUrl());
    }

    // ---- helpers ----

    /** Opens the Me tab of the main screen, taps one of its entries and starts the screen it opened. */
    static <T extends Activity> T fromMeTab(int entry, Class<T> screen) {
        // A fresh main screen is launched on each call; the entry is tapped only after the Me
        // button has shown the tab.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_btn_me);
        click(main, entry);
        return next(screen);
    }

    /** The texts of these views in the list's row at this position, joined with "|". */
    static String row(RecyclerView list, int position, int... ids) {
        // Lets the list lay out first. findViewHolderForAdapterPosition gives null for a row that
        // is not laid out, which would throw on the next step.
        idleFor(100);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder s = new StringBuilder();
        // The separator goes before each text once something has been appended, so "2" and "可直接使用"
        // give "2|可直接使用".
        for (int id : ids) s.append(s.length() > 0 ? "|" : "").append(((TextView) item.findViewById(id)).getText());
        return s.toString();
    }

    /** A ride of this user (already holding a deposit) on BIKE, returned at point 2 after this many minutes; its orderId. */
    static int ride(User u, int minutes) {
        // A one-element array carries the orderId out of the lambda.
        int[] id = new int[1];
        api("/bicycle/start?ticket=" + u.ticket + "&no=" + BIKE, d -> id[0] = d.get("orderId").getAsInt());
        // The start must be approved by the stub server, or the test fails here.
        assertTrue(server().approveStart(id[0]));
        // Moves only the server's clock: 31 minutes is 1,860,000 ms and takes no real time.
        server().advanceClock(minutes * 60000L);
        // Ends the ride at point 2; the answer's data is not used.
        api("/bicycle/end?pointId=2&ticket=" + u.ticket + "&no=" + BIKE + "&orderId=" + id[0], d -> { });
        return id[0];
    }

    /** Calls the stub server as another device would and hands its answer's data on (status 200 expected). */
    static void api(String pathAndQuery, Consumer<JsonObject> data) {
        // The one-argument api gives the whole answer; this overload checks its status before
        // passing the data on.
        JsonObject r = api(pathAndQuery);
        // If the status is not 200, the failure message is the answer's msg field.
        assertEquals(String.valueOf(r.get("msg")), 200, r.get("status").getAsInt());
        data.accept(r.getAsJsonObject("data"));
    }
}
