/*
 * Drives the lock service's remaining commands through the bound RemoteService and checks each
 * reply as text in the shared events list. The @Before step connects to the stub lock, takes the
 * service from MintLockHelper's static and registers one callback whose methods each turn their
 * arguments into a string. Each test then issues a command and waits for the exact string. Some
 * tests also read the stub lock's public fields to confirm that the command changed its state.
 */
package com.lorlemex.mintlocksdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorlemex.mintlocksdk.helper.callback.SimpleIRemoteCallback;
import com.lorlemex.mintlocksdk.ipc.RemoteService;

import org.junit.Before;
import org.junit.Test;

/** The service's other commands, through RemoteService with a registered callback. */
public class LockCommandsTest extends LockTestBase {
    private RemoteService service;

    @Before
    public void connectAndListen() throws Exception {
        connect();
        // connect() has bound the service by now, so this static is set; the base class clears it
        // to null before each test, so reading it earlier would give null.
        service = MintLockHelper.bleService;
        service.registerCallback(new SimpleIRemoteCallback() {
            @Override
            public void bleQueryRuningStatus(String mile, String speed, boolean charging, boolean moving, int battery) {
                events.add("running " + mile + " " + speed + " " + charging + " " + moving + " " + battery);
            }

            @Override
            public void bleGyroCollect(int state) {
                events.add("gyro " + state);
            }

            @Override
            public void bleModeControl(boolean result) {
                events.add("mode " + result);
            }

            @Override
            public void bleFetchController(double minMileage, double maxSpeed, double driverVoltage, int engineType, int zeroStart,
                                           boolean batteryProtocol, boolean batteryName, int chargeCount, double mile) {
                // The %.1f formats fix one decimal place, so the expected text does not depend on
                // how the doubles would print by default.
                events.add(String.format("controller %.1f %.1f %.1f %d %d %b %b %d %.1f", minMileage, maxSpeed, driverVoltage,
                        engineType, zeroStart, batteryProtocol, batteryName, chargeCount, mile));
            }

            @Override
            public void bleFetchBms(double temperature, int circulation, int electric, int total, int full, int protectFlag,
                                    int errorFlag, int statusFlag, int balancedFlag) {
                events.add(String.format("bms %.1f %d %d %d %d %d %d %d %d", temperature, circulation, electric, total, full,
                        protectFlag, errorFlag, statusFlag, balancedFlag));
            }

            @Override
            public void bleControllerBms(String version, String serial) {
                // Only the first 16 and 20 characters are kept, so the test compares just the
                // start of each string; a shorter version or serial would throw
                // StringIndexOutOfBoundsException inside the callback.
                events.add("versions " + version.substring(0, 16) + " " + serial.substring(0, 20));
            }

            @Override
            public void bleActivateState(int state) {
                events.add("gprs " + state);
            }

            @Override
            public void bleBatteryControlState(int state) {
                events.add("box " + state);
            }

            @Override
            public void deviceInitialDataCallback(String device, String software, String hardware) {
                // trim() drops leading and trailing characters up to the space, NUL included, so
                // padding around the name does not reach the compared text; the stub pads the name
                // to 80 bytes.
                events.add("device " + device.trim() + " " + software + " " + hardware);
            }

            @Override
            public void controlCallback(int code, String frame) {
                // Drops the first 8 and last 2 characters of the frame text, leaving the payload:
                // for deviceRestart the stub replies type 1 and status 0, which reads "0100".
                events.add("control " + code + " " + frame.substring(8, frame.length() - 2));
            }

            @Override
            public void bleCmdError(int cmd, String msg) {
                events.add("cmdError " + cmd + " " + msg);
            }
        });
    }

    @Test
    public void runningGyroModeAndControllerReplies() throws Exception {
        service.queryRuningStatus();
        // The stub lock's mileage 12345, speed 1850 and battery 87 are the source; the speed
        // arrives as 18.50, one hundredth of the raw value.
        waitForEvent("running 12345 18.50 false false 87");
        service.gyroCollect(1);
        // The reply carries the lock's status byte 0, not the requested state; the state itself is
        // checked on lock.gyro at the end.
        waitForEvent("gyro 0");
        // The stub keeps the requested mode only when the second byte sent is 1; for any other
        // second byte it sets mode 0.
        service.modeControl(2, 1);
        waitForEvent("mode true");
        assertEquals(2, lock.mode);
        service.fetchControllerInfo();
        // These are the stub's controller fields {300, 120, 480, 1, 0, 0x89, 1234}; the first
        // three and the last come back at one tenth, e.g. 300 → 30.0 and 1234 → 123.4.
        waitForEvent("controller 30.0 12.0 48.0 1 0 true true 1 123.4");
        assertEquals(1, lock.gyro);
    }

    @Test
    public void bmsGprsBatteryBoxAndDeviceDataReplies() throws Exception {
        service.fetchBMSInfo();
        // After the temperature, the eight integers are the stub lock's bms array entries,
        // unchanged.
        waitForEvent("bms 25.0 35 9800 7600 10000 0 0 1 0");
        service.queryBMSController();
        waitForEvent("versions 424d532d56312e32 534e3230313930303031");
        service.activateGprs();
        waitForEvent("gprs 1");
        // The stub replies with its whole batteryBox field after changing only the low two bits,
        // so the field is set first to make both replies predictable.
        lock.batteryBox = 0x20;
        service.batteryController(true);
        waitForEvent("box 1");
        service.batteryController(false);
        waitForEvent("box 2");
        service.getDeviceInitialData();
        waitForEvent("device MintLock E1 010203040506 0102030405060708");
        // With no BMS the stub answers 'W' with status byte 8, and the SDK reports this as an
        // error for command 87, the code of 'W'.
        lock.bms = null;
        service.fetchBMSInfo();
        waitForEvent("cmdError 87 数据空");
    }

    @Test
    public void controlCommandsReachControlCallback() throws Exception {
        service.deviceRestart();
        waitForEvent("control 1 0100");
        service.buzzerLongCall();
        waitForEvent("control 2 0200");
        service.controllerPower(false);
        waitForEvent("control 3 0300");
        service.closeFactoryMode(1, "");
        waitForEvent("control 4 0400");
        service.sendControlCmd(9, "01");
        // Type 9 is unknown to the stub, so it answers [9, 5] and the callback sees "0905"; the
        // counters below show that types 1 and 2 each ran once.
        waitForEvent("control 9 0905");
        assertEquals(1, lock.restarts);
        assertEquals(1, lock.buzzes);
        // Type 3 with a data byte other than 1 switched the controller off, and type 4 cleared
        // factory mode; both fields start true in the stub.
        assertFalse(lock.controllerPower || lock.factoryMode);
    }
}
