/*
 * Walks a rider through the trip screen, the parking-point list, the return map and the payment
 * screen, with Robolectric and the shared test server. Most tests first call riding(...) from
 * RideTestBase, so a bike is already started and approved by the operator. The private helpers
 * chain together: trip opens the trip screen from the home tab, points waits for billing and opens
 * the parking list, and returnMap taps the nearest point and grants location. GPS positions come
 * in through fix(), which feeds the shadow LocationManager and then runs the looper for a second.
 * The outcome of a payment is set through the WeChatApp stub's paid flag and its answer() call.
 */
package com.dc.tuer.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.bean.MLatLng;
import com.dc.tuer.home.activity.AddTravelDiaryActivity;
import com.dc.tuer.home.activity.ConfirmPayMoneyActivity;
import com.dc.tuer.home.activity.NearParkingPointActivity;
import com.dc.tuer.home.activity.PaySucessActivity;
import com.dc.tuer.home.activity.StartTripActivity;
import com.dc.tuer.home.service.TimerService;
import com.dc.tuer.map.activity.LocationTestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.devices.WeChatApp;

/** The trip screen from the home tab, parking points, returning the bike on the map, paying for the ride. */
public class ReturnPayJobsTest extends RideTestBase {
    /** The parking point 断桥停车点 (point 2, the nearest to the phone) and a spot 20 m north of it. */
    private static final double LAT = 30.2589, LNG = 120.1503, NEAR = LAT + 0.00018;

    /**
     * A signed-in user with no ride gets the scan prompt and no price. Once riding, a second trip
     * screen opens in billing mode at 0.0, and its clock joins the server's ride time to local
     * ticking.
     */
    @Test
    public void tripScreenFromHomeAsksToScanOrBillsAndCallsOperator() {
        user();
        MainActivity main = launch(MainActivity.class);
        StartTripActivity trip = trip(main);
        // The toast and the hidden price together show a trip screen that has no running order.
        waitFor(() -> ShadowToast.showedToast("请先扫码开锁！"));
        assertEquals(View.GONE, view(trip, R.id.price).getVisibility());

        // This is taken before riding() approves the ride, so the upper bound below covers all
        // real time that has passed since approval.
        long approved = System.currentTimeMillis();
        riding("1000000002");
        StartTripActivity billing = trip(main);
        waitFor(() -> view(billing, R.id.tv_queren).getVisibility() == View.GONE);
        assertEquals("0.0", text(billing, R.id.price));
        idleFor(2000);
        // the server's ride time (real seconds since the approval, however slow the machine) and the 2 s ticked here
        String shown = text(billing, R.id.tv_time);
        // substring(6) cuts the seconds out of "00:00:SS". ridden rounds the elapsed milliseconds
        // up to whole seconds, so 1200 ms becomes (1200 + 999) / 1000 = 2.
        int seconds = Integer.parseInt(shown.substring(6)), ridden = (int) ((System.currentTimeMillis() - approved + 999) / 1000);
        // The lower bound of 2 comes from the two idled seconds. With ridden = 2, a shown value
        // from 2 to 5 passes, which leaves slack for ticks on a slow machine.
        assertTrue(shown, shown.startsWith("00:00:") && seconds >= 2 && seconds <= ridden + 3);

        click(billing, R.id.huanche);
        Dialog phone = ShadowDialog.getLatestDialog();
        assertEquals("13800000000", ((TextView) phone.findViewById(R.id.phone_num)).getText().toString());
        // The call button starts an ACTION_DIAL intent with a tel: URI rather than placing the
        // call itself.
        phone.findViewById(R.id.phone_hj).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());

        // the timer's order event reaches the first trip screen too, which bills from then on
        Intent timer = shadowOf(app).getNextStartedService();
        while (!timer.getComponent().getClassName().equals(TimerService.class.getName())) timer = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so TimerService is built and given the
        // captured intent by hand. Without this the first trip screen would never switch to
        // billing.
        Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);
        waitFor(() -> view(trip, R.id.price).getVisibility() == View.VISIBLE);
        String at = text(trip, R.id.tv_time);
        idleFor(1000);
        // The time text differs one second later, which shows that the first screen's clock now
        // runs.
        assertNotEquals(at, text(trip, R.id.tv_time));
    }

    @Test
    public void parkingPointsNearestFirstRefreshOnPullAndOpenReturnMap() {
        riding("1000000002");
        NearParkingPointActivity points = points(launch(MainActivity.class));
        RecyclerView list = view(points, R.id.rec_list);
        assertEquals("停车点", text(points, R.id.title));
        // rows() flattens the name and distance of each row, and the nearest point comes first.
        assertEquals("[断桥停车点, 11.5km, 武林广场停车点, 12.4km]", rows(list, 2).toString());

        SwipeRefreshLayout refresh = view(points, R.id.refresh);
        pull(refresh);
        // The refresh indicator turning off marks the end of the reload; the first row is still
        // the nearest point.
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("[断桥停车点, 11.5km]", rows(list, 1).toString());
        // Child 1 is the second row, 武林广场. Its return map gets park_id 1 and that point's
        // longitude.
        list.getChildAt(1).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationTestActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("park_id", 0));
        assertEquals(120.164, ((MLatLng) map.getSerializableExtra("latlng")).longitude, 1e-9);
    }

    /**
     * The return button stays disabled until the phone is within 50 m of the point. Near enough, a
     * return of a ride that cost nothing shows a toast instead of opening payment.
     */
    @Test
    public void returnNeedsToBeWithin50mAndFreeRideSaysSo() {
        riding("1000000002");
        LocationTestActivity map = returnMap(launch(MainActivity.class));
        MapView mapView = view(map, R.id.map);
        View button = view(map, R.id.huanche);
        assertFalse(button.isEnabled());
        // 0.001° of latitude is about 111 m, beyond the 50 m limit, so a route to the point is
        // drawn instead.
        fix(LAT + 0.001, LNG);
        waitFor(() -> overlays(mapView, Polyline.class).size() > 0);
        List<Marker> ends = overlays(mapView, Marker.class);
        // The first marker sits at the phone's fix and the second at the parking point.
        assertEquals(LAT + 0.001, ends.get(0).getPosition().latitude, 1e-9);
        assertEquals(LAT, ends.get(1).getPosition().latitude, 1e-9);
        // Three overlays on the map are not lines.
        assertEquals(3, overlays(mapView, Object.class).size() - overlays(mapView, Polyline.class).size());
        assertEquals(R.drawable.shape_button_gary, shadowOf(button.getBackground()).getCreatedFromResId());
        assertFalse(button.isEnabled());
        // tap() sends real touch events, which a disabled view ignores.
        tap(button);

        // NEAR is 0.00018° north, about 20 m, so the button turns red and enabled.
        fix(NEAR, LNG);
        assertEquals(R.drawable.shape_button_red, shadowOf(button.getBackground()).getCreatedFromResId());
        tap(button);
        waitFor(() -> ShadowToast.showedToast("本次骑行免费"));
        // A single toast shows that the earlier tap on the disabled button did nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payWithCouponFailsUnpaidThenSucceedsAndOffersDiary() {
        riding("1000000002");
        WeChatApp.install();
        // 31 minutes on the server clock give the ride a fare, shown as ¥4.
        server().advanceClock(31 * 60000);
        LocationTestActivity map = returnMap(launch(MainActivity.class));
        fix(NEAR, LNG);
        tap(view(map, R.id.huanche));
        // This waits until the pay screen is queued to start, not for a fixed time.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ConfirmPayMoneyActivity pay = next(ConfirmPayMoneyActivity.class);
        assertEquals("¥4", text(pay, R.id.tv_price));

        click(pay, R.id.rl_quan);
        RecyclerView coupons = view(pay, R.id.reclist);
        assertEquals(View.VISIBLE, coupons.getVisibility());
        waitFor(() -> coupons.getChildCount() == 2);
        assertEquals("新人骑行券", ((TextView) coupons.getChildAt(0).findViewById(R.id.coupon_name)).getText().toString());
        coupons.getChildAt(1).performClick();
        click(pay, R.id.tijiao);
        // The second coupon needs a fare of at least 5 yuan, and the fare is 4, so it is refused.
        waitFor(() -> "未满5元，不能使用该优惠券".equals(toast()));
        coupons.getChildAt(0).performClick();
        idle();
        assertTrue(((CheckBox) coupons.getChildAt(0).findViewById(R.id.select_flag)).isChecked());
        // ¥4 with the first coupon comes to ¥2.
        assertEquals("合计：¥2", text(pay, R.id.price));
        click(pay, R.id.rl_weixin);
        assertTrue(((CheckBox) view(pay, R.id.select_weixin)).isChecked());

        click(pay, R.id.tijiao);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The user still holds 2 coupons while the payment is unanswered.
        assertEquals(2, api("/user_coupon/list?ticket=" + ticket()).getAsJsonObject("data").get("total").getAsInt());
        WeChatApp.answer();
        // An unpaid answer leaves the pay screen open and shows a failure toast.
        assertEquals("支付失败", toast());
        WeChatApp.setPaid(true);
        click(pay, R.id.tijiao);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        WeChatApp.answer();
        assertTrue(pay.isFinishing());
        // After a paid answer the screen finishes and the used coupon is gone, so the count drops
        // from 2 to 1.
        assertEquals(1, api("/user_coupon/list?ticket=" + ticket()).getAsJsonObject("data").get("total").getAsInt());
        click(next(PaySucessActivity.class), R.id.tv_add);
        assertTrue(texts(next(AddTravelDiaryActivity.class)).contains("写旅行日记"));
    }

    @Test
    public void returnMapStopsTheCompassInTheBackgroundAndTheGpsWhenClosed() {
        riding("1000000002");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added so the map screen has a compass to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ((RecyclerView) view(points(launch(MainActivity.class)), R.id.rec_list)).getChildAt(0).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // This baseline is counted before the map opens, so requests from other screens cancel out
        // at the end.
        int gps = shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size();
        // The activity is built by a controller so the test can step its lifecycle by hand.
        ActivityController<LocationTestActivity> map = Robolectric.buildActivity(LocationTestActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        map.pause().stop();
        // Stopping the screen removes the compass listener, and restarting it adds the listener
        // back.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        map.restart().resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        map.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // After destroy the GPS request count is back to the baseline, so the map's own request is
        // gone.
        assertEquals(gps, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    /** Home tab: start a trip. */
    private static StartTripActivity trip(MainActivity main) {
        click(main, R.id.bt_init_trip);
        StartTripActivity trip = next(StartTripActivity.class);
        // The home tab opens the trip screen with mstatus 1 both before and during a ride.
        assertEquals(1, trip.getIntent().getIntExtra("mstatus", 0));
        return trip;
    }

    /** Trip screen (billing) → return → the parking points, loaded. */
    private static NearParkingPointActivity points(MainActivity main) {
        StartTripActivity trip = trip(main);
        // A hidden tv_queren means the billing view has loaded, and only then does rl_price lead
        // on to the parking points.
        waitFor(() -> view(trip, R.id.tv_queren).getVisibility() == View.GONE);
        click(trip, R.id.rl_price);
        NearParkingPointActivity points = next(NearParkingPointActivity.class);
        // At least one row must be laid out, because callers tap rows by child index.
        waitFor(() -> ((RecyclerView) view(points, R.id.rec_list)).getChildCount() > 0);
        return points;
    }

    /** From the home tab to the return map of the nearest point, 断桥. */
    private LocationTestActivity returnMap(MainActivity main) {
        ((RecyclerView) view(points(main), R.id.rec_list)).getChildAt(0).performClick();
        // The permissions are granted before next(...), so the map screen finds them when it comes
        // up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return next(LocationTestActivity.class);
    }

    /** The phone's GPS reports this position (fixes come a second apart). */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // A 5 m accuracy keeps the fix precise enough for the 50 m test.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // The wall time and the elapsed time are both set to now, so the fix counts as current.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idleFor(1000);
    }

    /** Name and distance of the first rows. */
    private static List<String> rows(RecyclerView list, int n) {
        // For n = 2 this gives [name0, distance0, name1, distance1], read from laid-out child
        // views.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++)
            for (int id : new int[]{R.id.name, R.id.distance}) out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }
}
