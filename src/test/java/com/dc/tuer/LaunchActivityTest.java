package com.dc.tuer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.dc.tuer.me.activity.UserCheckActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launch screen waits 1.5 s, then routes by the stored user and closes. */
public class LaunchActivityTest extends AppTestBase {

    @Test
    public void newUserGoesToUserCheck() {
        long start = SystemClock.uptimeMillis();
        LaunchActivity launch = launch(LaunchActivity.class);
        // making the screen visible runs its frames, which can move the clock a few hundred ms: count from the start
        idleFor(start + 1400 - SystemClock.uptimeMillis());
        assertFalse(launch.isFinishing());
        idleFor(100);
        assertTrue(launch.isFinishing());
        next(UserCheckActivity.class);
    }

    @Test
    public void loggedInUserGoesToMainScreen() {
        loggedIn();
        LaunchActivity launch = launch(LaunchActivity.class);
        idleFor(1500);
        assertTrue(launch.isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void leavingTheSplashRoutesOnlyWhenBack() {
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
        splash.pause().stop();
        idleFor(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        splash.restart().resume();
        idleFor(1500);
        next(UserCheckActivity.class);
    }
}
