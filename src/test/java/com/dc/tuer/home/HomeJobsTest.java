/*
 * Tests the home tab against the stub server, with a Geocoder shadow that puts every coordinate in
 * one settable city. locate() feeds a GPS fix through Robolectric's LocationManager shadow; rows()
 * and shownPage() read the RecyclerViews and the banner pager as text. home() joins these into the
 * usual start: launch, wait for the first feed, fix in Hangzhou, then wait until distances appear.
 * The tests then check the feed's content, the banner's rotation and targets, where the rows lead,
 * the spot screen's sharing and navigation, and the home buttons.
 */
package com.dc.tuer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.tuer.AppTestBase;
import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.home.activity.AllForumActivity;
import com.dc.tuer.home.activity.ForumDetailsActivity;
import com.dc.tuer.home.activity.RecommendRoadBookInfoActivity;
import com.dc.tuer.home.activity.SpotInfoActivity;
import com.dc.tuer.home.activity.StartTripActivity;
import com.dc.tuer.me.activity.LoginActivity;
import com.dc.tuer.roadbook.activity.RoadbookListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.devices.WeChatApp;

/** The home tab: the located city's feed, its banner and lists, its buttons; a scenic spot. */
@Config(shadows = HomeJobsTest.CityGeocoder.class)
public class HomeJobsTest extends AppTestBase {

    /** The phone's geocoder: every point lies in the city a test names (one answer per place, as the host's would be). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static, so it is shared by every test in the run, CityJobsTest included; it keeps the
         * last value locate() set, and a test that depends on the city sets it first.
         */
        static String city = "杭州市";

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present makes the listener-based lookup below available to
            // the app.
            return true;
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            Address a = new Address(Locale.CHINA);
            a.setLocality(city);
            a.setAdminArea("浙江省");
            // The address line is the province followed by the city.
            a.setAddressLine(0, "浙江省" + city);
            listener.onGeocode(Collections.singletonList(a));
        }
    }

    /** The phone gets a GPS fix at this place in this city; the app's one fix per launch takes it. */
    public static void locate(String city, double lat, double lng) {
        CityGeocoder.city = city;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the registered location listeners; idle() then runs the work
        // they post, geocoding included.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    /** The texts of the list's rows, row by row. */
    static List<List<String>> rows(RecyclerView list) {
        // Only attached children are read, so rows scrolled off screen are missing; rows keep
        // child order.
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(list.getChildAt(i), row);
            out.add(row);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden views and their subtrees add nothing, while an empty visible TextView still adds
        // "", as the riding-route rows show.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Home opened; then the phone's fix comes in at West Lake's north shore and the feed reloads for it. */
    static MainActivity home() {
        MainActivity main = launch(MainActivity.class);
        RecyclerView spots = view(main, R.id.rec_recommend_view);
        waitFor(() -> spots.getChildCount() == 3);
        locate("杭州市", 30.2741, 120.1551);
        // The "3km" distance appears only after the feed reloads with the fix's position, so this
        // wait covers the whole reload.
        waitFor(() -> rows(spots).get(0).contains("3km"));
        return main;
    }

    /** The banner page on screen (page p lies p widths along the pager). */
    static View shownPage(MainActivity main) {
        // The banner's first child is its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) view(main, R.id.home_banner)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Neighbouring pages stay attached, so the page on screen is the one whose left edge
            // sits at current item times width: item 2 of a 1080 px pager sits at 2160.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no banner page shown");
    }

    @Test
    public void feedOfLocatedCity() {
        MainActivity main = home();
        assertEquals("杭州市", ((TextView) view(main, R.id.tv_city_name)).getText().toString());
        assertEquals(Arrays.asList(Arrays.asList("西湖", "3km"), Arrays.asList("灵隐寺", "6km"), Arrays.asList("西溪湿地", "8km")),
                rows(view(main, R.id.rec_recommend_view)));
        // Riding-route rows show an empty title text and then the distance.
        assertEquals(Arrays.asList(Arrays.asList("", "10.5km"), Arrays.asList("", "8.2km")), rows(view(main, R.id.rec_riding_route)));
        List<List<String>> diaries = rows(view(main, R.id.rec_travel_diary));
        assertEquals(Arrays.asList("灵隐寺一日游", "途尔官方", "浏览", "8", "评论", "0"), diaries.get(0));
        assertEquals("春日西湖骑行记", diaries.get(1).get(0));
        // the banner shows its three pictures, turning every 2 s
        ViewPager pager = (ViewPager) ((ViewGroup) view(main, R.id.home_banner)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // Each page must be current when expected and load its picture; 2 s later the next page
        // follows, and after the third page it wraps back to 0.
        for (int p = 0; p < 3; p++) {
            assertEquals(p, pager.getCurrentItem());
            waitFor(() -> ((ImageView) shownPage(main)).getDrawable() != null);
            idleFor(2000);
        }
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void bannerPagesOpenTheirTargets() {
        MainActivity main = home();
        Class<?>[] targets = {ForumDetailsActivity.class, RecommendRoadBookInfoActivity.class, SpotInfoActivity.class};
        String[] shows = {"春日西湖骑行记", "西湖环湖骑行", "西湖"};
        ViewPager pager = (ViewPager) ((ViewGroup) view(main, R.id.home_banner)).getChildAt(0);
        for (int p = 0; p < 3; p++) {
            // Pages cannot be chosen directly, so the loop waits up to three 2 s turns for page p
            // to come round.
            for (int turns = 0; pager.getCurrentItem() != p && turns < 3; turns++) idleFor(2000);
            shownPage(main).performClick();
            idle();
            // Page p must open targets[p]; asSubclass narrows the Class<?> so next() returns an
            // Activity.
            Activity target = next(targets[p].asSubclass(Activity.class));
            String title = shows[p];
            waitFor(() -> texts(target).contains(title));
        }
    }

    @Test
    public void listRowsOpenTheirScreens() {
        MainActivity main = home();
        int[] lists = {R.id.rec_recommend_view, R.id.rec_riding_route, R.id.rec_travel_diary};
        Class<?>[] targets = {SpotInfoActivity.class, RecommendRoadBookInfoActivity.class, ForumDetailsActivity.class};
        String[] shows = {"灵隐寺", "西溪湿地休闲线", "春日西湖骑行记"};
        // the diary's view count now (the class's other tests share the server and may have opened it)
        List<String> diary = rows(view(main, R.id.rec_travel_diary)).get(1);
        // The view count is the text after "浏览", and one visit adds one: "8" becomes "9".
        String viewed = String.valueOf(Integer.parseInt(diary.get(diary.indexOf("浏览") + 1)) + 1);
        for (int i = 0; i < 3; i++) {
            ((RecyclerView) view(main, lists[i])).getChildAt(1).performClick();
            idle();
            Activity target = next(targets[i].asSubclass(Activity.class));
            String title = shows[i];
            waitFor(() -> texts(target).contains(title));
        }
        // the diary's view is counted and the home feed reloads with it
        waitFor(() -> rows(view(main, R.id.rec_travel_diary)).get(1).contains(viewed));
    }

    @Test
    public void scenicSpotShowsSharesAndNavigates() {
        MainActivity main = home();
        ((RecyclerView) view(main, R.id.rec_recommend_view)).getChildAt(0).performClick();
        idle();
        SpotInfoActivity spot = next(SpotInfoActivity.class);
        waitFor(() -> texts(spot).contains("西湖"));
        String body = ((TextView) view(spot, R.id.article_content)).getText().toString();
        // The body must carry both passages of text with no markup left in it; the body is the
        // failure message.
        assertTrue(body, body.contains("西湖三面环山，湖中有白堤、苏堤，沿湖骑行约10公里。") && body.contains("开放时间：全天") && !body.contains("<"));

        click(spot, R.id.share);
        // Without WeChat the share only shows a toast; once it is installed and answers, exactly
        // one share is recorded.
        assertEquals("您还未安装微信客户端", toast());
        WeChatApp.install();
        click(spot, R.id.share);
        WeChatApp.answer();
        WeChatApp.Share s = WeChatApp.shared().get(0);
        assertEquals("https://app.bikeshare.example/web/pages/scenic-detail.html?isAPP=1&id=1", s.url);
        assertEquals("途尔电单车消息", s.title);
        assertEquals("西湖", s.description);
        assertEquals(0, s.scene);
        assertTrue(s.thumb);

        click(spot, R.id.daohang);
        // Route planning fails here and says so in a toast.
        assertEquals("骑行路线规划失败！", toast());
        click(spot, R.id.img_back);
        assertTrue(spot.isFinishing());
    }

    @Test
    public void homeButtonsOpenTripRoadBooksAndForum() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.bt_init_trip);
        // The trip button passes mstatus 1.
        assertEquals(1, next(StartTripActivity.class).getIntent().getIntExtra("mstatus", 0));
        click(main, R.id.riding_routes);
        // Road books need a login: logged out, the button opens the login screen; after loggedIn()
        // the same button opens the list.
        next(LoginActivity.class);
        loggedIn();
        click(main, R.id.riding_routes);
        next(RoadbookListActivity.class);
        click(main, R.id.lly_forum);
        AllForumActivity forum = next(AllForumActivity.class);
        waitFor(() -> texts(forum).contains("还车要停在哪里？"));
    }
}
