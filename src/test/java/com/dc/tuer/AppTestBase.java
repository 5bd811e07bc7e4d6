package com.dc.tuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dc.tuer.bean.Response;
import com.dc.tuer.lock.LockController;
import com.dc.tuer.manager.location.LocationManager;
import com.dc.tuer.manager.user.User;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.ThirdPartyUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.mintlocksdk.BleService;
import com.lorlemex.mintlocksdk.helper.FastBleHelper;
import com.lorlemex.mintlocksdk.helper.MintLockHelper;
import com.melrono.app.EventObserver;
import com.melrono.net.NetManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Base of the app's tests: a new stub server runs for each test class and tuer.server, wechat.api and mintlock.cloud point at it
 * before Myapp starts; the app's singletons are dropped after each test, so every test starts like a fresh install.
 * Helpers drive the screens as a user does and wait for the network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static StubServer server;
    private static int phones;

    /** Each test class gets a new server, as the seed has it, so no class sees another's rides, posts or users. */
    @BeforeClass
    public static synchronized void startServer() {
        if (server != null) server.stop();
        server = null;
        server();
    }

    /** The running stub server. */
    public static synchronized StubServer server() {
        if (server == null) server = StubServer.start(0);
        System.setProperty("tuer.server", server.url());
        System.setProperty("wechat.api", server.url());
        System.setProperty("mintlock.cloud", server.url());
        return server;
    }

    @After
    public void dropSingletons() throws IllegalAccessException {
        for (Class<?> c : new Class<?>[]{UserManager.class, LocationManager.class, ThirdPartyUtils.class,
                EventObserver.class, NetManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Starts the activity (created, started, resumed, visible) and runs what its start posted. */
    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the app opened last, started as the system would (asserts its class). */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    /** Runs everything due on the main thread now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets this much time pass on the main thread (timers, delayed posts). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main thread until the condition holds, e.g. a network answer has been shown (30 s at most: a loaded machine). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 30 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run in step with real time (the lock SDK's timers are threads) until done; false after ms. */
    public static boolean until(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            idleFor(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** The view with this id on the screen. */
    public static <V extends View> V view(Activity activity, int id) {
        V v = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
        return v;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View v = view(activity, id);
        v.performClick();
        idle();
    }

    /**
     * Drags a finger across the view at this height (a fraction of it: 0 top, 1 bottom), to the left (the next page) or to
     * the right. Start on something that doesn't scroll sideways itself (a banner would take the drag).
     */
    public static void swipe(View v, float height, boolean toLeft) {
        float y = v.getHeight() * height, from = v.getWidth() * (toLeft ? 0.9f : 0.1f), to = v.getWidth() * (toLeft ? 0.1f : 0.9f);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        idleFor(500);
    }

    /**
     * Waits until every request of the app has been answered and the answer handled: the pool stays idle for 100 ms (a
     * request just handed to a thread is not counted as active yet).
     */
    public static void settle() {
        ThreadPoolExecutor net = (ThreadPoolExecutor) NetManager.sRequestPool;
        long[] quietSince = {0};
        waitFor(() -> {
            if (net.getActiveCount() > 0 || !net.getQueue().isEmpty()) quietSince[0] = 0;
            else if (quietSince[0] == 0) quietSince[0] = System.currentTimeMillis();
            return quietSince[0] > 0 && System.currentTimeMillis() - quietSince[0] >= 100;
        });
        idle();
    }

    /**
     * A finger pulls the list down from its top. Robolectric draws no frames, so the spinner is told its animation ended,
     * as the last drawn frame would tell it (then the layout calls its refresh listener).
     */
    public static void pull(SwipeRefreshLayout refresh) {
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof RecyclerView) ((RecyclerView) refresh.getChildAt(i)).scrollToPosition(0);
        }
        idleFor(100);
        float x = refresh.getWidth() / 2f, from = 20, to = refresh.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
        idleFor(500);
        assertTrue(refresh.isRefreshing());
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < refresh.getChildCount(); i++) if (!(refresh.getChildAt(i) instanceof RecyclerView)) end.invoke(refresh.getChildAt(i));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        EditText e = view(activity, id);
        e.setText(text);
    }

    /** The texts the user sees on the screen, top to bottom ("[hint]" for an empty field). */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString()
                    : t.getHint() != null && t.getHint().length() > 0 ? "[" + t.getHint() + "]" : null;
            if (s != null) out.add(s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The text of the last toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new account on the server (a new phone number 137..., password 123456), registered with its SMS code. */
    public static User newUser() {
        String mobile = String.format("137%08d", ++phones);
        assertEquals(200, AppTestBase.<Response<?>>get("/user/getMobileCode?mobile=" + mobile + "&type=reg", Response.class).status);
        Response<User> r = get("/user/register?mobile=" + mobile + "&password=123456&code="
                + server().smsCode(mobile, "reg"), new TypeToken<Response<User>>() {
        }.getType());
        assertEquals(r.msg, 200, r.status);
        return r.data;
    }

    /** Signs a new account in on the phone, as a login would. */
    public static User loggedIn() {
        User user = newUser();
        UserManager.getInstance().login(user);
        idle();
        return user;
    }

    /**
     * The lock SDK's service, as the system binds it (Robolectric binds no service by itself); the app's lock manager
     * and the SDK keep their binding in statics, so they start afresh.
     */
    public static void freshLockService() {
        Application app = RuntimeEnvironment.getApplication();
        setStatic(LockController.class, "mOwer", null);
        setStatic(MintLockHelper.class, "bleService", null);
        setStatic(MintLockHelper.class, "isSupportFeature", false);
        setStatic(MintLockHelper.class, "lockIsClosed", true);
        FastBleHelper.bleManager = null;
        MintLockHelper.getInstance().clearCurrentLockName();
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(new Intent()));
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the map holds of this kind (the map stand-in keeps its overlays in a field; a map draws nothing to read). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> overlays(MapView map, Class<T> kind) {
        List<T> out = new ArrayList<>();
        try {
            Field f = map.getMap().getClass().getDeclaredField("overlays");
            f.setAccessible(true);
            for (Object o : (List<Object>) f.get(map.getMap())) if (kind.isInstance(o)) out.add((T) o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** A server call as another device would make it; the whole reply. */
    public static JsonObject api(String pathAndQuery) {
        return get(pathAndQuery, JsonObject.class);
    }

    private static <T> T get(String pathAndQuery, Type type) {
        try (InputStreamReader in = new InputStreamReader(new URL(server().url() + pathAndQuery).openStream(), "UTF-8")) {
            return new Gson().fromJson(in, type);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
