/*
 * One Robolectric test drives MainActivity with clicks on its two tab buttons and then with pager
 * swipes, asserting the pager item after each step and, after the swipes only, which radio button
 * is checked.
 */
package com.dc.tuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import org.junit.Test;

/** The main screen's two tabs switch the pager, and the tabs follow a swipe of the pager (across the title bar). */
public class MainActivityTest extends AppTestBase {

    @Test
    public void tabsSwitchPagerAndFollowSwipe() {
        MainActivity main = launch(MainActivity.class);
        ViewPager pager = view(main, R.id.viewPager);
        RadioButton home = view(main, R.id.main_btn_home), me = view(main, R.id.main_btn_me);

        click(main, R.id.main_btn_me);
        assertEquals(1, pager.getCurrentItem());
        click(main, R.id.main_btn_home);
        assertEquals(0, pager.getCurrentItem());

        // The clicks only show that buttons move the pager; the swipes test the reverse link, so
        // the checked state of both buttons is asserted only after them.
        swipe(pager, 0.05f, true);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(me.isChecked());
        assertFalse(home.isChecked());
        swipe(pager, 0.05f, false);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(home.isChecked());
        assertFalse(me.isChecked());
    }
}
