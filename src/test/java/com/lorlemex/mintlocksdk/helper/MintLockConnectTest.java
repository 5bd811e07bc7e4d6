/*
 * Checks the SDK's connection life cycle against the stub lock: service binding and the Bluetooth
 * check, scanning and the handshake, the scan timeout, explicit disconnects, and the phone's
 * Bluetooth being switched off and on. Each test uses the base class's helper, event list and
 * waits. Time is advanced by idling the main looper, because the SDK's timers run on it.
 */
package com.lorlemex.mintlocksdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import stubs.devices.BikeLock;

/** Binding the service, finding and connecting the lock, disconnecting, Bluetooth switched off and on. */
public class MintLockConnectTest extends LockTestBase {

    @Test
    public void initBindsServiceThatReportsBluetooth() {
        helper.init(app);
        helper.scanAndConnect(app, NUMBER); // before the service is bound: nothing happens
        helper.checkBleState((on, code) -> events.add("ble " + on + " " + code));
        waitFor("service", () -> MintLockHelper.isSupportFeature);
        helper.checkBleState((on, code) -> events.add("ble " + on + " " + code));
        BikeLock.phoneBluetooth(false);
        helper.checkBleState((on, code) -> events.add("ble " + on + " " + code));
        // Before binding, the check gives -1000; once bound with Bluetooth on, it gives true 0;
        // with Bluetooth off, it gives -1001. The early scanAndConnect adds no event at all.
        assertEquals("[ble false -1000, ble true 0, ble false -1001]", events.toString());
    }

    @Test
    public void scanAndConnectFindsLockByNumberAndShakesHands() {
        connect();
        assertTrue(lock.isConnected());
        assertEquals(NUMBER.toUpperCase(), helper.getCurrentConnectName());
        // The handshake sends the clock command 'M' first and the link check 'V' second, in the
        // order the lock records them.
        assertEquals('M', (int) lock.heard.get(0));
        assertEquals('V', (int) lock.heard.get(1));
    }

    @Test
    public void scanForUnknownNumberEndsWithoutConnectionAndBluetoothOffDoesNothing() {
        bind();
        lock = new BikeLock(NUMBER);
        helper.scanAndConnect(app, "123456789");
        // Idles 21 seconds of looper time so the scan gives up; -1014 is what the SDK reports when
        // no lock advertises the requested number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitForEvent("error -1014");
        BikeLock.phoneBluetooth(false);
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        helper.scanAndConnect(app, NUMBER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // With Bluetooth off, a scan for the right number produces no event and never reaches the
        // lock.
        assertEquals("[]", events.toString());
        assertFalse(lock.isConnected());
        assertTrue(lock.heard.isEmpty());
    }

    @Test
    public void disconnectBleClearsNameAndEndsConnection() {
        connect();
        helper.disconnectBle();
        // The name is cleared at once, while the state 0 event arrives later through the looper.
        assertEquals("", helper.getCurrentConnectName());
        waitForEvent("state 0");
        waitFor("link down", () -> !lock.isConnected());
    }

    @Test
    public void disconnectWhileAReplyIsHandledIsStillReported() {
        connect();
        // the app takes its time over the lock's state reply; meanwhile the SDK's timer thread closes the link
        helper.setLockStateCallback((available, battery) -> {
            helper.disconnectBle();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        helper.queryLockState();
        waitForEvent("state 0");
    }

    @Test
    public void bluetoothOffClosesConnectionAndOnAgainConnectsAnew() {
        connect();
        BikeLock.phoneBluetooth(false);
        waitForEvent("state 0");
        assertFalse(lock.isConnected());
        events.clear();
        BikeLock.phoneBluetooth(true);
        // Switching Bluetooth on makes the stub lock advertise again, so a fresh scan finds it and
        // connects.
        helper.scanAndConnect(app, NUMBER);
        waitForEvent("state 1");
        assertTrue(lock.isConnected());
    }
}
