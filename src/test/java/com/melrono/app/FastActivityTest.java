/*
 * Checks FastActivity's annotation handling on a small screen: binding fields and clicks with
 * @Bind, filling fields from intent extras with @LocalData, the alreadyPrepared hook, and @Event
 * delivery. The activity is built through Robolectric with a spot_id extra of 5. Events are sent
 * through EventObserver, first from another thread and then after the activity is destroyed.
 */
package com.melrono.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.annotation.LocalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/** FastActivity: injection before alreadyPrepared, which runs after the subclass's onCreate; @Event delivery. */
@RunWith(RobolectricTestRunner.class)
public class FastActivityTest {
    static class Ping {
    }

    @ContentView(android.R.layout.simple_list_item_1)
    public static class Screen extends FastActivity {
        @Bind(android.R.id.text1)
        TextView text;
        @LocalData("spot_id")
        int spotId;
        /**
         * The intent has no extra named absent, so this field keeps its initial value.
         */
        @LocalData("absent")
        String absent = "kept";
        boolean onCreateDone;
        String prepared;
        int clicks, pings;
        Thread pingThread;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            onCreateDone = true;
        }

        @Override
        protected void alreadyPrepared() {
            // Records, at the moment the hook runs, whether onCreate had finished and whether the
            // view, the extra and the default were in place; the test expects "true true 5 kept".
            prepared = onCreateDone + " " + (text != null) + " " + spotId + " " + absent;
        }

        @Bind(android.R.id.text1)
        private void tap() {
            clicks++;
        }

        @Event
        private void onPing(Ping p) {
            pings++;
            pingThread = Thread.currentThread();
        }
    }

    @Test
    public void injectsPreparesAfterOnCreateAndDeliversEvents() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Screen.class).putExtra("spot_id", 5);
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class, i).setup();
        Screen s = c.get();
        assertEquals("true true 5 kept", s.prepared);
        s.text.performClick();
        assertEquals(1, s.clicks);

        Thread sender = new Thread(() -> EventObserver.getInstance().sendEvent(null, new Ping()));
        sender.start();
        sender.join();
        // An event sent on another thread is not delivered until the main looper runs, and it then
        // runs on the main thread.
        assertEquals(0, s.pings);
        ShadowLooper.idleMainLooper();
        assertEquals(1, s.pings);
        assertSame(Looper.getMainLooper().getThread(), s.pingThread);

        c.destroy();
        // After destroy the screen gets no more events, so the count stays at 1.
        EventObserver.getInstance().sendEvent(null, new Ping());
        assertEquals(1, s.pings);
    }
}
