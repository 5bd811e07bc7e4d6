/*
 * Drives the city picker end to end under Robolectric, with the shared geocoder shadow turning
 * each simulated GPS fix into the city the test names. The helpers tap a row by its text, touch a
 * side-bar letter by its position and open the picker from the home tab's city label. The single
 * test is one sequence in which each step relies on the state the one before left behind: the
 * located city, the feed's spot count, the list and search results, and the recent-city history,
 * which persists between visits until it is cleared.
 */
package com.dc.tuer.home;

import static com.dc.tuer.home.HomeJobsTest.locate;
import static com.dc.tuer.home.HomeJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.tuer.AppTestBase;
import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.home.activity.CitySelectedActivity;
import com.dc.tuer.util.widget.SideBar;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** Choosing the home feed's city: the A-Z list, its side bar, search, the located city, the recent cities. */
@Config(shadows = HomeJobsTest.CityGeocoder.class)
public class CityJobsTest extends AppTestBase {

    /** Taps the row (or chip) showing this text. */
    static boolean tap(View v, String text) {
        // Invisible views and their whole subtrees are skipped, so a hidden row whose text matches
        // is never tapped.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.isClickable()) v = (View) v.getParent();
            v.performClick();
            idle();
            return true;
        }
        // Depth-first in child order, and the first match wins: when a text shows twice, the one
        // earlier in the tree is tapped.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static void touchLetter(SideBar bar, int letter) {
        long t = SystemClock.uptimeMillis();
        // The bar's height is split into 27 equal bands, and the touch lands mid-band: letter 7 on
        // a 540 px bar gives 540 * 7.5 / 27 = 150.
        float y = bar.getHeight() * (letter + 0.5f) / 27;
        // A down and then an up at the same point 50 ms apart form one tap; x stays 5 px in from
        // the bar's left edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        idleFor(100);
    }

    static CitySelectedActivity cities(MainActivity main) {
        // The home tab's city label starts the picker; the short idle lets its startup work run
        // before its views are read.
        click(main, R.id.tv_city_name);
        CitySelectedActivity c = next(CitySelectedActivity.class);
        idleFor(100);
        return c;
    }

    @Test
    public void chooseCityReloadsHomeFeed() {
        MainActivity main = launch(MainActivity.class);
        RecyclerView spots = view(main, R.id.rec_recommend_view);
        // Before any fix arrives, the feed shows three spots.
        waitFor(() -> spots.getChildCount() == 3);
        // located in Ningbo: the home tab names it and has no spots there
        locate("宁波市", 29.8683, 121.5440);
        waitFor(() -> spots.getChildCount() == 0);
        TextView cityName = view(main, R.id.tv_city_name);
        assertEquals("宁波市", cityName.getText().toString());

        CitySelectedActivity c = cities(main);
        assertEquals("宁波市", ((TextView) view(c, R.id.tv_current_city)).getText().toString());
        RecyclerView list = view(c, R.id.recyclerView_city);
        // Each row lists its visible texts, so a section's first city carries its letter header
        // and the cities after it carry none.
        assertEquals(Arrays.asList(Collections.singletonList("最近访问"), Arrays.asList("A", "安庆市"), Arrays.asList("鞍山市"),
                Arrays.asList("B", "北京市"), Arrays.asList("保定市"), Arrays.asList("C", "成都市")), rows(list).subList(0, 6));
        // the side bar scrolls to H's first city
        touchLetter(view(c, R.id.sideBar), 7);
        // After the jump, H's header row is the first attached child.
        assertEquals(Arrays.asList("H", "杭州市"), rows(list).get(0));
        // search by name, then by initials, and choose
        type(c, R.id.search_view, "州");
        idleFor(100);
        // The count is one leading row plus the matches, so here eleven cities contain the
        // character searched for.
        assertEquals(1 + 11, list.getAdapter().getItemCount());
        type(c, R.id.search_view, "HZ");
        idleFor(100);
        assertEquals(1 + 2, list.getAdapter().getItemCount());
        // Lower-case initials match just like upper case, giving the same two cities.
        type(c, R.id.search_view, "hz");
        idleFor(100);
        assertEquals(Arrays.asList(Arrays.asList("H", "杭州市"), Arrays.asList("湖州市")), rows(list).subList(1, 3));
        assertTrue(tap(list, "杭州市"));
        // Choosing a city finishes the picker at once, and the home label and feed follow it.
        assertTrue(c.isFinishing());
        assertEquals("杭州市", cityName.getText().toString());
        waitFor(() -> spots.getChildCount() == 3);

        c = cities(main);
        assertTrue(tap(view(c, R.id.recyclerView_city), "北京市"));
        // The feed empties for Beijing and refills once Hangzhou is chosen again.
        waitFor(() -> spots.getChildCount() == 0);
        c = cities(main);
        assertTrue(tap(view(c, R.id.recyclerView_city), "杭州市"));
        waitFor(() -> spots.getChildCount() == 3);
        // the recent cities are kept, each once; the located city
        c = cities(main);
        // Newest first, and Hangzhou appears once although it was chosen twice.
        assertEquals(Arrays.asList(Collections.singletonList("杭州市"), Collections.singletonList("北京市")),
                rows(c.findViewById(R.id.recyclerView_history)));
        // Tapping the located city returns RESULT_OK with the name under the "city" extra.
        assertTrue(tap(view(c, R.id.tv_current_city), "宁波市"));
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals("宁波市", shadowOf(c).getResultIntent().getStringExtra("city"));
        assertEquals("宁波市", cityName.getText().toString());
        waitFor(() -> spots.getChildCount() == 0);
        c = cities(main);
        assertTrue(tap(c.findViewById(R.id.recyclerView_history), "杭州市"));
        assertEquals("杭州市", cityName.getText().toString());
        waitFor(() -> spots.getChildCount() == 3);
        // cleared, also for the next visit
        c = cities(main);
        c.findViewById(R.id.image_delete).performClick();
        idle();
        assertEquals(0, ((RecyclerView) c.findViewById(R.id.recyclerView_history)).getAdapter().getItemCount());
        click(c, R.id.relative_hot_back);
        assertTrue(c.isFinishing());
        // The reopened picker still has no history, so clearing is stored and not only shown.
        assertEquals(0, ((RecyclerView) cities(main).findViewById(R.id.recyclerView_history)).getAdapter().getItemCount());
    }
}
