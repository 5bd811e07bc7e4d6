/*
 * Drives the road-book screens with Robolectric against the test server. It covers the lists, a
 * road book's detail page with likes, stars, comments and sharing, drawing a route by panning the
 * map, publishing, deleting, the route map and navigation. The Config gives a 1200dp tall screen
 * and puts PlaceGeocoder in place of Geocoder, so place(lat, lng) predicts every address label.
 * shown() reads the screen's text by walking the view tree and keeping only views that are shown
 * and inside the window. row() and tap(Activity, String) find the clickable view that holds a text
 * and click it. field() reads private fields of app and map objects by reflection.
 */
package com.dc.tuer.roadbook;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.dc.tuer.AppTestBase;
import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.home.activity.RecommendRoadBookInfoActivity;
import com.dc.tuer.manager.user.User;
import com.dc.tuer.map.RoadBookActivity;
import com.dc.tuer.map.activity.BaiduNavActivity;
import com.dc.tuer.map.activity.NavActivity;
import com.dc.tuer.roadbook.activity.AddRoadBookActivity;
import com.dc.tuer.roadbook.activity.MakeRoadBookInfoActivity;
import com.dc.tuer.roadbook.activity.RoadBookJumpActivity;
import com.dc.tuer.roadbook.activity.RoadbookListActivity;
import com.google.gson.JsonObject;
import com.melrono.net.NetManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.devices.WeChatApp;

/**
 * Road book jobs: the lists, reading, like/collect, comments, sharing, drawing and publishing one, my road
 * books, the route map and navigation. A tall screen keeps a road book's comments under its head on screen; the
 * geocoder names a place by its coordinates.
 */
@Config(qualifiers = "h1200dp", shadows = RoadBookTest.PlaceGeocoder.class)
public class RoadBookTest extends AppTestBase {

    @Test
    public void listShowsRecommendedMineAndCollectedAndOpensOne() {
        User me = loggedIn();
        // The user's own road book, 运河夜骑, is created through the API so that only the 我的 tab
        // should list it.
        publish(me, "运河夜骑", "30.29,120.14;30.30,120.15;", 3.2);
        // This collects road book 2, the one the 我的收藏 tab then shows.
        api("/user_collect/add?type=3&typeId=2&ticket=" + me.ticket);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.riding_routes);
        RoadbookListActivity list = next(RoadbookListActivity.class);
        waitFor(() -> shown(list).contains("西湖环湖骑行"));
        assertTrue(shown(list).containsAll(asList("西溪湿地休闲线", "10.5km", "8.2km")));
        // The recommended tab leaves out the user's own road book.
        assertFalse(shown(list).contains("运河夜骑"));

        tap(list, "我的");
        waitFor(() -> shown(list).contains("运河夜骑"));
        assertTrue(shown(list).contains("3.2km"));
        tap(list, "我的收藏");
        waitFor(() -> shown(list).contains("西溪湿地休闲线"));
        // The collected tab holds only what was collected, so the user's own road book is absent
        // there.
        assertFalse(shown(list).contains("运河夜骑"));

        tap(list, "西溪湿地休闲线");
        RecommendRoadBookInfoActivity info = next(RecommendRoadBookInfoActivity.class);
        waitFor(() -> shown(info).contains("西溪湿地休闲线"));
    }

    @Test
    public void readShowsCoverAuthorTextFiguresAndComments() {
        User other = newUser();
        // The comment is added through the API by another account, not through the screen.
        api("/bbs_comment/add?type=2&typeId=1&content=" + enc("断桥的早上人少") + "&ticket=" + other.ticket);
        RecommendRoadBookInfoActivity info = open(1);
        waitFor(() -> shown(info).contains("断桥的早上人少"));
        List<String> t = shown(info);
        assertTrue(t.toString(), t.containsAll(asList("西湖环湖骑行", "途尔官方", "10.5", "15km/h", "42分钟")));
        assertTrue(t.stream().anyMatch(s -> s.startsWith("断桥出发，经苏堤、雷峰塔，到河坊街结束。")));
        // The count header pairs a full-width opening paren with an ASCII closing paren and must
        // hold a count of at least 1.
        assertTrue(t.stream().anyMatch(s -> s.matches("评论（[1-9]\\d*\\)")));
        // The cover image has loaded.
        waitFor(() -> ((ImageView) view(info, R.id.img)).getDrawable() != null);

        // logged out, a like is refused
        click(info, R.id.img_goods);
        waitFor(() -> "点赞操作失败！".equals(toast()));
    }

    @Test
    public void likeUnlikeCollectUncollectAndCollectedListFollows() {
        loggedIn();
        RoadbookListActivity list = launch(RoadbookListActivity.class);
        tap(list, "我的");
        tap(list, "我的收藏");
        tap(list, "推荐");
        waitFor(() -> shown(list).contains("西溪湿地休闲线"));
        tap(list, "西溪湿地休闲线");
        RecommendRoadBookInfoActivity info = next(RecommendRoadBookInfoActivity.class);
        // Waiting for roadbookInfoBean ensures the detail has loaded before the like count is
        // read.
        waitFor(() -> field(info, "roadbookInfoBean") != null && shown(info).contains("西溪湿地休闲线"));

        int likes = likes(info);
        click(info, R.id.img_goods);
        // A like raises the count by one, and a second tap takes it back.
        waitFor(() -> likes(info) == likes + 1);
        click(info, R.id.img_goods);
        waitFor(() -> likes(info) == likes);

        click(info, R.id.img_start);
        // After starring, isCollect reads 1.
        waitFor(() -> collected(info) == 1);
        tap(list, "我的");
        // After the list's 我的 tab is tapped, the list screen behind the detail shows the starred
        // road book.
        waitFor(() -> shown(list).contains("西溪湿地休闲线"));
        click(info, R.id.img_start);
        waitFor(() -> collected(info) == 0);
        // After unstarring, the row leaves the list with no further tap.
        waitFor(() -> !shown(list).contains("西溪湿地休闲线"));
    }

    @Test
    public void commentShowsInTheList() {
        loggedIn();
        RecommendRoadBookInfoActivity info = open(2);
        waitFor(() -> shown(info).contains("西溪湿地休闲线"));
        String before = ((TextView) view(info, R.id.comment_num2)).getText().toString();
        // Only the digits are kept, so "评论（3)" gives 3.
        int count = Integer.parseInt(before.replaceAll("\\D", ""));

        click(info, R.id.send);
        // An empty comment is refused with a toast before any request is sent.
        assertEquals("评论内容不得为空！", toast());
        type(info, R.id.edt_contnet, "湿地里的栈道很好骑");
        click(info, R.id.send);
        waitFor(() -> shown(info).contains("湿地里的栈道很好骑"));
        waitFor(() -> shown(info).contains("评论（" + (count + 1) + ")"));
        // After sending, the input field is cleared.
        assertEquals("", ((TextView) view(info, R.id.edt_contnet)).getText().toString());
    }

    @Test
    public void shareGoesToWechat() {
        WeChatApp.install();
        RecommendRoadBookInfoActivity info = open(1);
        waitFor(() -> field(info, "roadbookInfoBean") != null);
        click(info, R.id.share);
        WeChatApp.answer();
        WeChatApp.Share s = WeChatApp.shared().get(0);
        // The shared link carries the road book's id, and its description is the title.
        assertTrue(s.url, s.url.endsWith("road-book-detail.html?isAPP=1&id=1"));
        assertEquals("西湖环湖骑行", s.description);
        assertEquals(0, s.scene);
    }

    @Test
    public void tapsWhileTheRoadBookCannotLoad() {
        // The server is shared by all tests, so the finally block below restarts it whatever
        // happens.
        server().stop(); // the phone is offline
        try {
            RecommendRoadBookInfoActivity info = open(1);
            settle();
            // share goes on with the link alone, the star waits for the road book, its route opens
            click(info, R.id.share);
            // WeChat is not installed in this test, so the share reaches the install check and
            // stops there.
            assertEquals("您还未安装微信客户端", toast());
            // A star tapped with no road book loaded must not throw; nothing else is checked.
            click(info, R.id.img_start);
            click(info, R.id.xingcheng);
            // The route screen gets its id from the detail's intent, not from the unloaded road
            // book.
            assertEquals(1, next(RoadBookJumpActivity.class).getIntent().getIntExtra("roadid", 0));
        } finally {
            startServer();
        }
    }

    @Test
    public void aRoadBookDeletedMeanwhileOpensWithoutItsHead() {
        // Road book 999 does not exist on the server.
        RecommendRoadBookInfoActivity info = open(999);
        settle();
        // With no road book to show, the list has no items at all, not even a head.
        assertEquals(0, ((RecyclerView) view(info, R.id.rec_list)).getAdapter().getItemCount());
    }

    @Test
    public void commentsPageInAndStopAtTheEnd() {
        User other = newUser();
        // 25 comments on road book 2 force more than one page of comments.
        for (int i = 0; i < 25; i++) api("/bbs_comment/add?type=2&typeId=2&content=c" + i + "&ticket=" + other.ticket);
        RecommendRoadBookInfoActivity info = open(2);
        RecyclerView list = view(info, R.id.rec_list);
        // Scrolling to the last item on each poll lets each page ask for the next, until more than
        // 25 items are in.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() > 25;
        });
        // all are in: scrolled back up and down to the last comment again, no further page is asked for
        settle();
        // The network pool's completed task count stands in for the number of requests made.
        ThreadPoolExecutor net = (ThreadPoolExecutor) NetManager.sRequestPool;
        long asked = net.getCompletedTaskCount();
        // A finger moving 300 px down scrolls the list back up, four times over.
        for (int i = 0; i < 4; i++) drag(list, 0, 300);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // An unchanged count means that reaching the end again asked for no new page.
        assertEquals(asked, net.getCompletedTaskCount());
    }

    @Test
    public void drawAndPublishARoadBook() {
        User me = loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location("gps");
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The last known fix gives the drawing screen its start point, labelled by PlaceGeocoder.
        shadowOf(lm).setLastKnownLocation("gps", fix);

        RoadbookListActivity list = launch(RoadbookListActivity.class);
        click(list, R.id.img_road_book);
        RoadBookActivity draw = next(RoadBookActivity.class);
        assertEquals(place(30.2741, 120.1551), text(draw, R.id.startLocation));

        click(draw, R.id.doRoute);
        // Asking for a route with no end set only shows a toast.
        assertEquals("请设置终点", toast());
        // the end: 100 px east of the start at zoom 16 (4 m a pixel), the waypoint 100 px north of the end
        click(draw, R.id.endLocation);
        MapView map = view(draw, R.id.map);
        drag(map, -100, 0);
        // The end point is whatever is at the map centre after the pan.
        LatLng end = status(map).target;
        assertEquals(place(end.latitude, end.longitude), text(draw, R.id.endLocation));
        click(draw, R.id.addWay);
        drag(map, 0, 100);
        LatLng way = status(map).target;
        assertTrue(shown(draw).containsAll(asList("途经点1", place(way.latitude, way.longitude))));
        // The map now has three markers: start, end and waypoint.
        assertEquals(3, overlays(map, Marker.class).size());

        click(draw, R.id.doRoute);
        List<Polyline> legs = overlays(map, Polyline.class);
        // There is one line per leg, start to waypoint and waypoint to end. The first leg's second
        // point is the waypoint.
        assertEquals(2, legs.size());
        assertAt(way.latitude, way.longitude, RoadBookTest.<List<LatLng>>field(legs.get(0), "points").get(1));

        click(draw, R.id.ok);
        idleFor(1500);
        AddRoadBookActivity add = next(AddRoadBookActivity.class);
        // The new road book's image has loaded on the publish screen.
        waitFor(() -> ((ImageView) view(add, R.id.img_roadbook)).getDrawable() != null);
        type(add, R.id.title, "西湖东岸");
        click(add, R.id.shanghcuan);
        // A title alone is refused; the content is also needed.
        assertEquals("请完善信息", toast());
        // a blank title passes here and the server refuses it: the wait ends
        type(add, R.id.title, " ");
        type(add, R.id.content, "湖滨到宝石山");
        click(add, R.id.shanghcuan);
        settle();
        // The waiting dialog has closed, and the screen stays open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || add.isFinishing());
        type(add, R.id.title, "西湖东岸");
        click(add, R.id.shanghcuan);
        waitFor(add::isFinishing);

        JsonObject mine = api("/road/list?uid=" + me.uid).getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        // The stored points are in the order start, waypoint, end, so the end is at index 2.
        assertEquals(3, mine.getAsJsonArray("pointList").size());
        assertEquals(end.latitude, mine.getAsJsonArray("pointList").get(2).getAsJsonArray().get(0).getAsDouble(), 1e-9);
        // The road book's image was uploaded to the server's files.
        assertTrue(mine.get("image").getAsString().contains("/upload/files/"));
        RoadbookListActivity again = launch(RoadbookListActivity.class);
        tap(again, "我的");
        // start to waypoint about 489 m, waypoint to end 345 m
        waitFor(() -> shown(again).containsAll(asList("西湖东岸", "0.83km")));
    }

    @Test
    public void drawBeforeTheFixAndPublishLoggedOut() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RoadBookActivity draw = launch(RoadBookActivity.class);
        MapView map = view(draw, R.id.map);
        // no fix yet: panning only moves the view, the end waits for the start, creating asks for the end
        drag(map, -100, 0);
        click(draw, R.id.endLocation);
        // There is no fix, so the end tap is ignored and creating asks for the end.
        click(draw, R.id.ok);
        idleFor(1500);
        assertEquals("请设置终点", toast());
        Location fix = new Location("gps");
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setTime(System.currentTimeMillis());
        // Unlike setLastKnownLocation, this fix is delivered to the screen's listener.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> place(30.2741, 120.1551).equals(text(draw, R.id.startLocation)));
        // Only the start marker is on the map; the end tapped before the fix left none.
        assertEquals(1, overlays(map, Marker.class).size());

        click(draw, R.id.endLocation);
        drag(map, -100, 0);
        click(draw, R.id.addWay);
        // preview is tapped as the finger lifts, before the waypoint's address comes
        new Handler(Looper.getMainLooper()).post(() -> view(draw, R.id.doRoute).performClick());
        drag(map, 0, 100);
        // The waypoint is read from the preview's line because the route was drawn before its
        // label came.
        LatLng way = RoadBookTest.<List<LatLng>>field(overlays(map, Polyline.class).get(0), "points").get(1);
        // The waypoint's address still arrives and is shown.
        assertTrue(shown(draw).contains(place(way.latitude, way.longitude)));

        click(draw, R.id.ok);
        idleFor(1500);
        AddRoadBookActivity add = next(AddRoadBookActivity.class);
        type(add, R.id.title, "西湖东岸");
        type(add, R.id.content, "湖滨到宝石山");
        click(add, R.id.shanghcuan);
        // A logged-out user's publish is refused.
        waitFor(() -> "请先登录".equals(toast()));
        // After the refusal no dialog is showing and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || add.isFinishing());
    }

    @Test
    public void myRoadBookSummaryAndDelete() {
        User me = loggedIn();
        // Two of the user's own road books are published, so one can be deleted while the other is
        // checked to stay.
        publish(me, "钱塘江边", "30.22,120.20;30.23,120.21;", 4.4);
        publish(me, "城北小环线", "30.30,120.15;30.31,120.16;", 2);
        RoadbookListActivity list = launch(RoadbookListActivity.class);
        tap(list, "我的");
        waitFor(() -> shown(list).containsAll(asList("钱塘江边", "城北小环线")));

        tap(list, "钱塘江边");
        MakeRoadBookInfoActivity mine = next(MakeRoadBookInfoActivity.class);
        // The summary shows the title, the distance and the author's nickname.
        waitFor(() -> shown(mine).containsAll(asList("钱塘江边", "4.4", me.nickname)));
        click(mine, R.id.img_back);
        assertTrue(mine.isFinishing());

        // row() climbs from the title to the clickable row, and the row's own delete button is
        // pressed.
        row(list, "城北小环线").findViewById(R.id.img_delete).performClick();
        waitFor(() -> !shown(list).contains("城北小环线"));
        assertTrue(shown(list).contains("钱塘江边"));
    }

    @Test
    public void routeMapShowsMarkersAndRouteZoomsAndNavigates() {
        RecommendRoadBookInfoActivity info = open(1);
        waitFor(() -> field(info, "roadbookInfoBean") != null);
        click(info, R.id.xingcheng);
        RoadBookJumpActivity jump = next(RoadBookJumpActivity.class);
        MapView map = view(jump, R.id.mapview);
        // Road book 1 has four points, so the map has four markers and three lines, one per leg.
        waitFor(() -> overlays(map, Polyline.class).size() == 3);
        List<Marker> markers = overlays(map, Marker.class);
        assertEquals(4, markers.size());
        assertAt(30.2589, 120.1503, markers.get(0).getPosition());
        assertAt(30.231, 120.149, markers.get(3).getPosition());
        assertEquals("10.5", text(jump, R.id.tv_juli));

        click(jump, R.id.add);
        // One zoom-in gives 17 and two zoom-outs then give 15, so the steps are 1 each from a
        // start of 16.
        assertEquals(17f, status(map).zoom, 0);
        click(jump, R.id.jian);
        click(jump, R.id.jian);
        assertEquals(15f, status(map).zoom, 0);
        // Zooming keeps the map centred on the first point.
        assertAt(30.2589, 120.1503, status(map).target);

        click(jump, R.id.daohang);
        NavActivity nav = next(NavActivity.class);
        MapView navMap = view(nav, R.id.map);
        // The navigation screen draws the same four markers and three lines.
        assertEquals(4, overlays(navMap, Marker.class).size());
        assertEquals(3, overlays(navMap, Polyline.class).size());
    }

    @Test
    public void navigationStartsTheEngineAndOpensTheGuide() {
        // a road book deleted meanwhile has no points, yet the map zooms
        RoadBookJumpActivity gone = launch(RoadBookJumpActivity.class, new Intent(RuntimeEnvironment.getApplication(), RoadBookJumpActivity.class).putExtra("roadid", 999));
        settle();
        click(gone, R.id.add);
        // Even with no points, the zoom button steps from 16 to 17.
        assertEquals(17f, status(view(gone, R.id.mapview)).zoom, 0);

        Intent i = new Intent(RuntimeEnvironment.getApplication(), RoadBookJumpActivity.class).putExtra("roadid", 2);
        RoadBookJumpActivity jump = launch(RoadBookJumpActivity.class, i);
        waitFor(() -> overlays(view(jump, R.id.mapview), Marker.class).size() == 3);
        click(jump, R.id.go);
        // The navigation screen is created and started but not resumed, so start can be tapped
        // before it is resumed.
        ActivityController<NavActivity> opening = Robolectric.buildActivity(NavActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().postCreate(null);
        // start tapped once the engine is up, while its route is still being planned
        boolean[] engineUp = {false};
        // The flag's task runs after every task already queued, so running tasks one at a time
        // stops right after them.
        new Handler(Looper.getMainLooper()).post(() -> engineUp[0] = true);
        while (!engineUp[0]) shadowOf(Looper.getMainLooper()).runOneTask();
        view(opening.get(), R.id.start_navi).performClick();
        // Tapped this early, start refuses with a toast.
        assertEquals("导航引擎异常，无法导航", toast());
        NavActivity nav = opening.resume().visible().get();
        idle();
        // The early tap started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertAt(30.2706, 120.0636, status(view(nav, R.id.map)).target);
        // Once the route is ready, start opens the guide and closes this screen.
        click(nav, R.id.start_navi);
        next(BaiduNavActivity.class);
        assertTrue(nav.isFinishing());
    }

    // ---- helpers ----

    /** Names a place by its coordinates, as a street address would. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the app ask it at all.
            return true;
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, place(lat, lng));
            listener.onGeocode(Collections.singletonList(a));
        }
    }

    static String place(double lat, double lng) {
        // Locale.US keeps the decimal point, so (30.2741, 120.1551) gives "路口30.27410,120.15510".
        return String.format(Locale.US, "路口%.5f,%.5f", lat, lng);
    }

    private static RecommendRoadBookInfoActivity open(int roadId) {
        return launch(RecommendRoadBookInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecommendRoadBookInfoActivity.class).putExtra("roadid", roadId));
    }

    private static void publish(User u, String title, String points, double km) {
        // Points are written as "lat,lng;" pairs and the title doubles as the detail. A status
        // other than 200 fails with the response as the message.
        JsonObject r = api("/road/edit?title=" + enc(title) + "&detail=" + enc(title) + "&pointList=" + points + "&distance=" + km + "&ticket=" + u.ticket);
        assertEquals(r.toString(), 200, r.get("status").getAsInt());
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            // UTF-8 is always supported, so this only turns the checked exception into a test
            // failure.
            throw new AssertionError(e);
        }
    }

    private static int likes(Activity info) {
        // The like count is parsed from the comment_num view.
        return Integer.parseInt(text(info, R.id.comment_num));
    }

    private static int collected(Activity info) {
        Object bean = field(info, "roadbookInfoBean");
        // This returns -1 until the road book loads, so a wait for 0 cannot pass before the load.
        return bean == null ? -1 : (int) field(bean, "isCollect");
    }

    /** The texts on screen now: shown and inside the window (not on a pager's other pages). */
    static List<String> shown(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out, null);
        return out;
    }

    private static View collect(View v, List<String> out, String find) {
        // A view that is hidden or outside the window is skipped with its whole subtree, as are a
        // pager's other pages.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return null;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String s = ((TextView) v).getText().toString().trim();
            if (out != null) out.add(s);
            // With find null, equals never matches, so the walk covers the whole tree and returns
            // null.
            if (s.equals(find)) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = collect(((ViewGroup) v).getChildAt(i), out, find);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The clickable view on screen that holds this text (a tab, a list row). The screen is drawn
     * for half a second after a tap, which moves a pager to the page of a tapped tab. */
    private static View row(Activity a, String text) {
        View v = collect(a.getWindow().getDecorView(), null, text);
        assertNotNull("not on screen: " + text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }

    private static void tap(Activity a, String text) {
        row(a, text).performClick();
        // A 1×1 bitmap is enough, since only the draw pass is needed and not its pixels.
        Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 30 frames of 16 ms make 480 ms.
        for (int i = 0; i < 30; i++) {
            idleFor(16);
            a.getWindow().getDecorView().draw(screen);
        }
    }

    /** A finger drags the map by (dx, dy) pixels. */
    private static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at the view's centre with a single move of (dx, dy), and events are 50
        // ms apart.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    private static void assertAt(double lat, double lng, LatLng p) {
        // The 1e-9 tolerance demands the exact coordinates.
        assertEquals(lat, p.latitude, 1e-9);
        assertEquals(lng, p.longitude, 1e-9);
    }

    private static MapStatus status(MapView map) {
        // The map's status is read from its private field through field().
        return field(map.getMap(), "status");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        // The lookup walks from the object's class up through its superclasses. If no class has
        // the field, the test fails, and the result is cast to whatever type the caller expects.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
