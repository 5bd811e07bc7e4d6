package com.lorlemex.mintlocksdk.helper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lorlemex.mintlocksdk.BleService;
import com.lorlemex.mintlocksdk.helper.callback.MRemoteOpenLockCallback;
import com.lorlemex.mintlocksdk.helper.entity.TravelEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.devices.BikeLock;
import stubs.server.StubServer;

/**
 * A phone with Bluetooth on, BleService ready to bind, and MintLockHelper's callbacks written to events. The SDK keeps
 * its binding in statics, so each test starts them afresh. The SDK runs under a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class LockTestBase {
    static final String NUMBER = "4e6d3439d";
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    Application app;
    MintLockHelper helper;
    BikeLock lock;
    private StubServer cloud;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        MintLockHelper.bleService = null;
        MintLockHelper.isSupportFeature = false;
        MintLockHelper.lockIsClosed = true;
        FastBleHelper.bleManager = null;
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(new Intent()));
        BikeLock.phoneBluetooth(true);
        helper = MintLockHelper.getInstance();
        helper.clearCurrentLockName();
        helper.setConnectStateChangeCallback((status, mac) -> events.add("state " + status));
        helper.setOpenLockCallback(r -> events.add("open " + r.transType + " " + r.phone));
        helper.setCloseLockCallback(r -> events.add("close " + r.transType + " " + r.bikeTradeNo));
        helper.setErrorCallback(code -> events.add("error " + code));
        helper.setLockStateCallback((available, battery) -> events.add("lockState " + available + " " + battery));
        helper.setRemoteOpenLockCallback(new MRemoteOpenLockCallback() {
            @Override
            public void onRequestSuccess(boolean ok) {
                events.add("request " + ok);
            }

            @Override
            public void onLockState(boolean open, TravelEntity travel) {
                events.add("remote " + open + " " + (travel == null ? null : travel.LockNumber));
            }
        });
    }

    @After
    public void stopCloud() {
        if (cloud != null) cloud.stop();
    }

    /** The stub server, with the lock maker's cloud routes, as mintlock.cloud. */
    void startCloud() {
        cloud = StubServer.start(0);
        System.setProperty("mintlock.cloud", cloud.url());
    }

    void bind() {
        helper.init(app);
        waitFor("service", () -> MintLockHelper.isSupportFeature);
    }

    /** Binds, then finds and connects the lock as the app does. */
    void connect() {
        bind();
        lock = new BikeLock(NUMBER);
        helper.scanAndConnect(app, NUMBER.toUpperCase());
        waitForEvent("state 1");
        waitFor("handshake", () -> lock.heard.contains((int) 'V'));
    }

    /** Runs the main looper (at most as fast as real time, the SDK's timers run on it) until done. */
    void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000; // a loaded machine
        while (!done.getAsBoolean()) {
            // the message is built only on failure: the lock's list grows on the Bluetooth thread meanwhile
            if (System.currentTimeMillis() > end) fail("no " + what + " in " + events + (lock == null ? "" : ", lock heard " + lock.heard));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void waitForEvent(String event) {
        waitFor(event, () -> events.contains(event));
    }
}
