/*
 * Runs as a bound Android service that owns Bluetooth scanning, one GATT connection to a lock, the
 * timed connect and timeout tasks, and the fan-out of results to clients registered in mCallbacks.
 * onCreate must run first, because it sets up the adapter, the search object, the sender, the
 * handler that the timed tasks are posted on, and the adapter state receiver. The reply handlers
 * take raw reply bytes and drop a packet identical to the one just before it. They rebuild
 * multi-packet frames in per-command buffers started by a header packet, and once a frame reaches
 * its expected length they read fixed offsets into values for a typed callback. Several handlers
 * set cmd to 99, most also telling the sender, when an exchange ends, while closeBLE sets cmd back
 * to -1 and tears down scanning, pending tasks and the connection. Every broadcast runs under one
 * lock, since a RemoteCallbackList allows only one broadcast at a time.
 */
package com.lorlemex.mintlocksdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.lorlemex.mintlocksdk.search.BluetoothSearch;
import com.lorlemex.mintlocksdk.search.ScanCallbackListener;
import com.lorlemex.mintlocksdk.search.classic.ClassicBluetoothSearch;
import com.lorlemex.mintlocksdk.search.le.LeBluetoothSearch;
import com.lorlemex.mintlocksdk.ipc.RemoteCallback;
import com.lorlemex.mintlocksdk.ipc.RemoteServiceStub;
import com.lorlemex.mintlocksdk.util.ByteUtils;
import com.lorlemex.mintlocksdk.util.ControlUtils;
import com.lorlemex.mintlocksdk.util.LogUtils;
import com.lorlemex.mintlocksdk.util.ProtocolUtils;
import com.lorlemex.mintlocksdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class BleService extends Service {

    /**
     * Created once with the service, so each onBind hands every client this same binder, and all
     * clients drive one shared connection and one shared set of fields.
     */
    private final RemoteServiceStub mBinder = new LocalBinder(this);
    /**
     * Delays and timeouts in milliseconds
     */
    private static final int CONNECT_DELAY = 100;
    /**
     * Delay before ConnectTimeOutTask runs, 20 seconds, counted from the latest connectTimeOut
     * call; a later call restarts the full period.
     */
    private static final int CONNECT_TIME = 20000;
    private static final int WRITE_TIME = 20000;
    /**
     * Taken from BluetoothManager in onCreate; getAdapter returns null on hardware without
     * Bluetooth, which resumeCheck, startBleScan and isBleEnable check for.
     */
    BluetoothAdapter btAdapter;
    /**
     * Bluetooth system service
     */
    private BluetoothManager bluetoothManager;
    /**
     * Current device
     */
    BluetoothDevice currentDevice;
    /**
     * Search selection (0: BLE search, otherwise classic search)
     */
    int searchType = 0;
    /**
     * Used for searching
     */
    BluetoothSearch mBluetoothSearch;
    /**
     * Has initialization completed
     */
    AtomicBoolean init = new AtomicBoolean(false);
    /**
     * Search flag
     */
    private AtomicBoolean searchFlag = new AtomicBoolean(false);
    /**
     * Reset to false by closeBLE on each teardown.
     */
    AtomicBoolean isCB = new AtomicBoolean(false);
    /**
     * Command classification
     */
    int cmd = -1;
    /**
     * Write time
     */
    long timeWrite = 0;
    /**
     * Set when the service is being destroyed
     */
    private boolean closeFlag = false;
    /**
     * Timed-connection task
     */
    private ConnectTask connectTask;
    /**
     * Connection timeout task
     */
    private ConnectTimeOutTask connectTimeOutTask;
    /**
     * Write data timeout task
     */
    private ResetTask writeTimeOutTask;
    /**
     * Handler for the delayed tasks
     */
    private Handler mHandler;
    /**
     * Broadcast receiver for Bluetooth state changes
     */
    private BleStateReceiver mReceiver;
    boolean listen = false;
    /**
     * GATT object
     */
    BluetoothGatt bluetoothGatt;
    /**
     * Sending instruction object
     */
    BleSender bleSend;
    /**
     * Registered remote callbacks
     */
    RemoteCallbackList<RemoteCallback> mCallbacks = new RemoteCallbackList<>();
    /**
     * Search callback encapsulation class
     */
    private ScanCallbackListener scanCallbackListener = new ScanCallbackImpl(this);
    /**
     * GATT callback encapsulation class
     */
    BleGattCallback.GattCallbackListener gattCallbackListener = new GattCallbackImpl(this);
    /**
     * GATT callback object
     */
    BleGattCallback mLeGattCallback;
    /**
     * Reply of command 0x41
     */
    private byte[] data41 = new byte[]{};
    /**
     * Hex of the last packet getBikeHandle processed, used to drop an immediate repeat. It is
     * emptied for an all-zero packet and when a header packet ends the exchange, so the next
     * packet is not compared against the ended exchange.
     */
    private String item41 = "";
    /**
     * Device initial data of command 0x60
     */
    private byte[] data60 = new byte[]{};
    /**
     * Last-packet hex for getDeviceInitData, kept by the same repeat rules as item41.
     */
    private String item60 = "";
    /**
     * Control command replies
     */
    private byte[] dataControl = new byte[]{};
    /**
     * Last-packet hex for getControlReadData, kept by the same repeat rules as item41.
     */
    private String itemControl = "";
    /**
     * Multi-packet reply buffer for the record and BMS commands
     */
    private byte[] data46 = new byte[]{};
    /**
     * Shared with data46 by getRecordHandle, controllerBmsHandle and fetchBmsHandle, so only one
     * of those multi-packet replies can be rebuilt at a time; a continuation packet handled by
     * another of them lands in the same buffer.
     */
    private String item46 = "";
    /**
     * Sending-failed callback object
     */
    private SendErrorCallback onSendError = new SendErrorImpl(this);
    /**
     * Lock object
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Selects the low (true) or high (false) bits of the battery control state byte
     */
    boolean batteryState = false;

    /**
     * onBind: binding method
     *
     * @param intent intent
     * @return IBinder
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        LogUtils.logError("onBind");
        return mBinder;
    }

    /**
     * onCreate: launches the service
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logError("onCreate");
        // The adapter must be fetched before chooseSearch, since both search implementations are
        // built around btAdapter.
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = bluetoothManager.getAdapter();
        chooseSearch();
        // The sender is built once; its error callback routes failed sends to SendErrorImpl, which
        // holds this service.
        if (bleSend == null) {
            bleSend = new BleSender();
            bleSend.setSendErrorCallback(onSendError);
        }
        // A Handler built with no Looper binds to the thread running onCreate, the main thread for
        // a service, so ConnectTask, ConnectTimeOutTask and ResetTask all run there, and no
        // connect or timeout call may come before onCreate.
        mHandler = new Handler();
        // Registers for ACTION_STATE_CHANGED so BleStateReceiver hears the adapter being turned on
        // or off.
        initReceiver();
    }

    /**
     * onUnbind: binding release method
     *
     * @param intent intent
     * @return boolean
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.logError("onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * onRebind: bind again
     *
     * @param intent intent
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogUtils.logError("onRebind");
    }

    /**
     * onStartCommand: method after service start
     *
     * @param intent  intent
     * @param flags   flags
     * @param startId start ID
     * @return int
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logError("onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which does not matter here because it is not read.
        return START_STICKY;
    }

    /**
     * onDestroy: service self-destruction
     */
    @Override
    public void onDestroy() {
        LogUtils.logError("onDestroy");
        // The state receiver is removed first, so no adapter state broadcast reaches this service
        // during teardown.
        unregisterReceiver();
        // closeBLE runs before mCallbacks.kill so clients still receive its disconnected status;
        // after kill the list holds no callbacks.
        closeBLE();
        // Set only after closeBLE; resumeCheck reads it to call stopSelf instead of scanning
        // again.
        closeFlag = true;
        mCallbacks.kill();
        if (mBluetoothSearch != null) {
            mBluetoothSearch.destroy();
            mBluetoothSearch = null;
        }
        super.onDestroy();
    }

    /**
     * chooseSearch selects the search implementation, BLE by default
     */
    final void chooseSearch() {
        // Releases the previous search before building a new one, so only the new instance is kept
        // and given the listener.
        if (mBluetoothSearch != null) {
            mBluetoothSearch.destroy();
            mBluetoothSearch = null;
        }
        // searchType 0 picks the LE search; any other value picks the classic search, which also
        // takes this service as its Context.
        if (searchType == 0) {
            mBluetoothSearch = new LeBluetoothSearch(btAdapter);
        } else {
            mBluetoothSearch = new ClassicBluetoothSearch(this, btAdapter);
        }
        mBluetoothSearch.setScanCallbackListener(scanCallbackListener);
    }

    /**
     * initReceiver initializes the Bluetooth switch broadcast receiver
     */
    private void initReceiver() {
        mReceiver = new BleStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    /**
     * initScanLEDevice sets the scan flags and starts searching
     */
    final void initScanLEDevice() {
        // init and searchFlag together make isBleScaning report true; closeBLE clears searchFlag
        // again.
        init.set(true);
        searchFlag.set(true);
        if (mBluetoothSearch != null) {
            // The search count goes back to zero before each fresh search starts.
            mBluetoothSearch.setSearchCount(0);
        }
        searchBle();
    }

    /**
     * unregisterReceiver deregisters the Bluetooth switch broadcast receiver
     */
    private void unregisterReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * searchBle searches for Bluetooth
     */
    final void searchBle() {
        if (mBluetoothSearch != null) {
            mBluetoothSearch.startSearch();
        }
    }

    /**
     * stopScan stops scanning
     */
    final void stopScan() {
        if (mBluetoothSearch != null) {
            mBluetoothSearch.stopSearch();
        }
    }

    /**
     * connectBle schedules a connection to the Bluetooth Gatt server
     *
     * @param address Mac address
     */
    final void connectBle(String address) {
        // Dropping any queued connect first keeps at most one ConnectTask pending, so calls made
        // within 100 ms of each other leave only the last address to be used.
        cancelConnectBle();
        connectTask = new ConnectTask(this, address);
        // ConnectTask, holding the address, runs 100 ms later on the handler thread.
        mHandler.postDelayed(connectTask, CONNECT_DELAY);
    }

    /**
     * connectLock connects the lock
     *
     * @param address Mac address
     */
    final void connectLock(String address) {
        // Connecting the lock is exactly connectBle, with no extra steps.
        connectBle(address);
    }

    /**
     * connectTimeOut connection request timeout management
     */
    final void connectTimeOut() {
        // Each call replaces the pending timeout, so the 20-second window restarts from the latest
        // call.
        cancelConnectTimeOut();
        connectTimeOutTask = new ConnectTimeOutTask(this);
        mHandler.postDelayed(connectTimeOutTask, CONNECT_TIME);
    }

    /**
     * disconnectLock disconnects the lock
     */
    final void disconnectLock() {
        // Disconnecting is a full closeBLE, so it also stops scanning and reports status 0.
        closeBLE();
    }

    /**
     * closeBLE stops scanning, cancels pending tasks and closes the GATT connection
     */
    final synchronized void closeBLE() {
        // Synchronized on the service, as resumeCheck is, so two teardowns, or a teardown and
        // resumeCheck, cannot interleave.
        LogUtils.logDebug("#$#$#$#$#$:closeBLE");
        isCB.set(false);
        searchFlag.set(false);
        // These ControlUtils fields are static, so clearing them resets the connection state for
        // every user of ControlUtils in this process.
        ControlUtils.connected = false;
        ControlUtils.deviceAddress = "";
        // Clients get connected 0 with an empty MAC on a close, even when nothing was connected.
        broadcastBleStatus(0, "");
        // Scanning and all timed tasks are stopped before the GATT is released, so none of them is
        // left queued once the connection is gone.
        stopScan();
        cancelConnectBle();
        cancelConnectTimeOut();
        cancelConnectTimeOut();
        cancelWriteTimeOut();
        // The callback wrapper is closed and dropped first, then the GATT is disconnected and
        // closed; a closed BluetoothGatt cannot be reused, so the reference is cleared and a new
        // connect must build a fresh one.
        if (mLeGattCallback != null) {
            mLeGattCallback.close();
            mLeGattCallback = null;
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        if (currentDevice != null) {
            currentDevice = null;
        }
        if (bleSend != null) {
            bleSend.reset();
        }
        // -1 marks no command in progress, distinct from the 99 that the reply handlers set when
        // an exchange ends.
        cmd = -1;
    }

    /**
     * cancelConnectBle cancels timed connection tasks
     */
    private void cancelConnectBle() {
        // Both cancels the task object and removes it from the handler queue in case it has not
        // run yet; clearing the reference lets the next connectBle build a fresh task.
        if (connectTask != null) {
            connectTask.cancel();
            mHandler.removeCallbacks(connectTask);
            connectTask = null;
        }
    }

    /**
     * cancelConnectTimeOut cancels the timeout for a connection request
     */
    final void cancelConnectTimeOut() {
        // Same pattern as cancelConnectBle, applied to the connection timeout task.
        if (connectTimeOutTask != null) {
            connectTimeOutTask.cancel();
            mHandler.removeCallbacks(connectTimeOutTask);
            connectTimeOutTask = null;
        }
    }

    /**
     * Sets the scan mode of the BLE search
     *
     * @param scanMode scanMode
     */
    final void setScanMode(int scanMode) {
        // Scan mode applies only to the LE search; with the classic search selected the call does
        // nothing.
        if (mBluetoothSearch != null && mBluetoothSearch instanceof LeBluetoothSearch) {
            ((LeBluetoothSearch) mBluetoothSearch).setScanMode(scanMode);
        }
    }

    /**
     * cancelWriteTimeOut cancels writing timeout tasks
     */
    private void cancelWriteTimeOut() {
        if (writeTimeOutTask != null) {
            writeTimeOutTask.cancel();
            mHandler.removeCallbacks(writeTimeOutTask);
            writeTimeOutTask = null;
        }
    }

    /**
     * writeTimeOut write timeout management
     */
    private void writeTimeOut(long delay) {
        // Any pending write timeout is replaced, so ResetTask fires delay milliseconds after the
        // latest call.
        cancelWriteTimeOut();
        writeTimeOutTask = new ResetTask(this);
        mHandler.postDelayed(writeTimeOutTask, delay);
    }

    /**
     * resumeCheck restarts scanning when Bluetooth is on, or stops the service once it is closing
     */
    final synchronized void resumeCheck() {
        // Without an adapter there is nothing to restart, so the method returns without touching
        // the connection.
        if (btAdapter == null) {
            LogUtils.logDebug("btAdapter is null");
            return;
        }
        // Acts only when the adapter is both enabled and in STATE_ON; while it is turning on or
        // off the call changes nothing.
        if (btAdapter.isEnabled() && btAdapter.getState() == BluetoothAdapter.STATE_ON) {
            LogUtils.logDebug("resumeCheck");
            // The old connection is torn down first; then the service either stops itself, if
            // onDestroy already set closeFlag, or starts a fresh scan.
            closeBLE();
            if (closeFlag) {
                stopSelf();
            } else {
                initScanLEDevice();
            }
        }
    }

    /**
     * Collects control reply packets and broadcasts them once complete
     *
     * @param hexData reply data
     * @param command expected data length
     * @param type    control type
     */
    final void getControlReadData(byte[] hexData, int command, int type) {
        String hex = ByteUtils.bytesToHex(hexData);
        // Each packet is hex-encoded for the repeat check, and a packet equal to the previous one
        // is ignored entirely.
        if (!itemControl.equalsIgnoreCase(hex)) {
            itemControl = hex;
            // An all-zero packet leaves itemControl empty, so a second all-zero packet right after
            // it is not dropped as a repeat.
            if (ByteUtils.isAllZeros(itemControl)) {
                itemControl = "";
            }
            // A header packet either ends the exchange or starts a new frame; any other packet is
            // appended to the frame so far.
            if (ProtocolUtils.isGtHeader(hexData)) {
                // Status byte 0 at offset 2 discards the buffer and marks the command done with 99
                // in both cmd and the sender, with no control callback.
                if (hexData[2] == (byte) 0x00) {
                    dataControl = new byte[]{};
                    itemControl = "";
                    cmd = 99;
                    if (bleSend != null) {
                        bleSend.setCmd(99);
                    }
                } else {
                    dataControl = hexData;
                }
            } else {
                dataControl = ByteUtils.concatBytes(dataControl, hexData);
            }
            // command is the expected frame length: with command 20, a 16-byte header packet is
            // buffered, a following 4-byte packet brings the buffer to 20, and the whole buffer is
            // broadcast as hex under type.
            if (dataControl.length >= command) {
                broadcastControl(type, ByteUtils.bytesToHex(dataControl));
            }
        }
    }

    /**
     * Enable Bluetooth, requires user confirmation
     */
    final void enableBle() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK. The user's
        // answer does not come back here; the system's ACTION_STATE_CHANGED broadcast reaches the
        // registered receiver instead.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Check whether the phone supports BLE
     */
    final void isBleFeature() {
        final boolean isBleSupport = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        // The answer reaches clients through bleSupportFeature, not through a return value.
        broadcastBleFeature(isBleSupport);
    }

    /**
     * Check the status of the mobile Bluetooth controller
     *
     * @return boolean
     */
    final boolean isBleEnable() {
        boolean isEnable = true;
        // A null adapter counts as disabled.
        if (btAdapter == null || !btAdapter.isEnabled()) {
            isEnable = false;
        } else {
            // Side effect: an enabled adapter sets init, one of the two flags that isBleScaning
            // needs.
            init.set(true);
        }
        return isEnable;
    }

    /**
     * Scanning status
     *
     * @return boolean
     */
    final boolean isBleScaning() {
        boolean isScan = false;
        // True only when both init and searchFlag are set; after any closeBLE it stays false until
        // initScanLEDevice runs.
        if (init.get() && searchFlag.get()) {
            isScan = true;
        }
        return isScan;
    }

    /**
     * startBleScan starts scanning
     */
    final void startBleScan() {
        // Same steps as resumeCheck without the closeFlag branch; with no adapter or Bluetooth
        // off, nothing happens and no callback reports it.
        if (btAdapter == null) {
            LogUtils.logDebug("btAdapter is null");
            return;
        }
        if (btAdapter.isEnabled() && btAdapter.getState() == BluetoothAdapter.STATE_ON) {
            LogUtils.logDebug("resumeCheck");
            // Any current connection is closed before scanning restarts.
            closeBLE();
            initScanLEDevice();
        }
    }

    /**
     * stopBleScan stops scanning
     */
    final void stopBleScan() {
        // Stopping the scan is a full closeBLE, so an open connection is closed too and status 0
        // is broadcast.
        closeBLE();
    }

    /**
     * broadcastBleStatus Bluetooth status feedback
     *
     * @param connect connect
     * @param mac     mac
     */
    public void broadcastBleStatus(int connect, String mac) {
        // A status update waits for another thread's broadcast to finish. It is dropped only when
        // this thread is already broadcasting, since broadcasts cannot nest.
        if (!lock.isHeldByCurrentThread()) {
            lock.lock();
            try {
                // beginBroadcast takes a snapshot of the registered callbacks; N is that count,
                // and callbacks registered during the loop wait for the next broadcast.
                final int N = mCallbacks.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).bleStatus(connect, mac);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mCallbacks.finishBroadcast();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * broadcastBleScanResult Bluetooth scanning results feedback
     *
     * @param deviceName  deviceName
     * @param mac         mac
     * @param rssi        rssi
     */
    final void broadcastBleScanResult(String deviceName, String mac, int rssi) {
        // RemoteCallbackList allows one broadcast at a time, so each broadcast method holds lock
        // from beginBroadcast through finishBroadcast.
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    // A RemoteException from one client, such as one whose process has died, is
                    // printed and the loop goes on to the rest.
                    mCallbacks.getBroadcastItem(i).bleScanResult(deviceName, mac, rssi);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // finishBroadcast must follow each beginBroadcast, or the next beginBroadcast throws
            // IllegalStateException.
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastBleScanError Scan error callback feedback
     *
     * @param msg msg
     */
    final void broadcastBleScanError(String msg) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleScanError(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastCmdError Command execution error callback
     *
     * @param cmd cmd
     * @param msg msg
     */
    final void broadcastCmdError(int cmd, String msg) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    // cmd here is the parameter, which hides the field of the same name.
                    mCallbacks.getBroadcastItem(i).bleCmdError(cmd, msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastCmdReply Command execution feedback callback
     *
     * @param cmd cmd
     */
    private void broadcastCmdReply(int cmd) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    // Called by openBikeHandle on success, and by getBikeHandle and
                    // getRecordHandle when a header packet carries status 0.
                    mCallbacks.getBroadcastItem(i).bleCmdReply(cmd);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastBleFeature Bluetooth function callback
     *
     * @param result result
     */
    private void broadcastBleFeature(boolean result) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleSupportFeature(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcast60 0x60 callback
     *
     * @param device          device
     * @param softwareVersion softwareVersion
     * @param hardwareVersion hardwareVersion
     */
    private void broadcast60(String device, String softwareVersion, String hardwareVersion) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    // Receives empty strings for a frame that isBacktickFrameLen6 accepts, or the
                    // parsed fields once 99 bytes are in.
                    mCallbacks.getBroadcastItem(i).deviceInitialDataCallback(device, softwareVersion, hardwareVersion);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastControl control callback
     *
     * @param type  type
     * @param value value
     */
    private void broadcastControl(byte type, byte[] value) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    // This overload converts the byte type through ControlUtils.toControlCode and
                    // sends the value as hex; getControlReadData uses the int overload with an
                    // already hex-encoded buffer.
                    mCallbacks.getBroadcastItem(i).controlCallback(ControlUtils.toControlCode(type), ByteUtils.bytesToHex(value));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastControl control callback
     *
     * @param controlCode control code
     * @param value       value
     */
    private void broadcastControl(int controlCode, String value) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).controlCallback(controlCode, value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastGetBike 41 command callback
     *
     * @param chargeStatus   chargeStatus
     * @param findCarFlag    findCarFlag
     * @param hardwareCode   hardwareCode
     * @param electricVolume electricVolume
     * @param chargeTimes    chargeTimes
     * @param bluetoothName  bluetoothName
     */
    private void broadcastGetBike(String chargeStatus, String findCarFlag, String hardwareCode, String electricVolume, int chargeTimes, String bluetoothName) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleGetBike(chargeStatus, findCarFlag, hardwareCode, electricVolume, chargeTimes, bluetoothName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastGetRecord record callback
     *
     * @param phone       phone
     * @param bikeTradeNo bikeTradeNo
     * @param timestamp   timestamp
     * @param transType   transType
     * @param mackey      mackey
     * @param index       index
     * @param cap         cap
     * @param vol         vol
     */
    private void broadcastGetRecord(String phone, String bikeTradeNo, String timestamp, String transType, String mackey, String index, String cap, String vol) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleGetRecord(phone, bikeTradeNo, timestamp, transType, mackey, index, cap, vol);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastBleModeControl Professional mode
     *
     * @param value value
     */
    private void broadcastBleModeControl(boolean value) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleModeControl(value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastBleGyroCollect gyroscope collection callback
     *
     * @param error error
     */
    private void broadcastBleGyroCollect(int error) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleGyroCollect(error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastBleQueryRuningStatus Query running status
     *
     * @param mile       mile
     * @param gear       gear
     * @param isCharging isCharging
     * @param isMoved    isMoved
     * @param risk       risk
     */
    private void broadcastBleQueryRuningStatus(String mile, String gear, boolean isCharging, boolean isMoved, int risk) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleQueryRuningStatus(mile, gear, isCharging, isMoved, risk);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastBleQueryLockState query lock state
     *
     * @param state state
     * @param time  time
     */
    private void broadcastBleQueryLockState(boolean state, int time) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleQueryLockState(state, time);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastBleFetchController Get controller parameters
     *
     * @param minMileage      minMileage
     * @param maxSpeed        maxSpeed
     * @param driverVoltage   driverVoltage
     * @param engineType      engineType
     * @param zeroStart       zeroStart
     * @param batteryProtocol batteryProtocol
     * @param batteryName     batteryName
     * @param chargeCount     chargeCount
     * @param mile            mile
     */
    private void broadcastBleFetchController(double minMileage, double maxSpeed, double driverVoltage, int engineType, int zeroStart, boolean batteryProtocol, boolean batteryName, int chargeCount, double mile) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleFetchController(minMileage, maxSpeed, driverVoltage, engineType, zeroStart, batteryProtocol, batteryName, chargeCount, mile);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastBleControllerBms Get BMS parameters
     *
     * @param version version
     * @param sn      sn
     */
    private void broadcastBleControllerBms(String version, String sn) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleControllerBms(version, sn);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastBleFetchBms battery related information
     *
     * @param temperature  temperature
     * @param circulation  circulation
     * @param electric     electric
     * @param total        total
     * @param full         full
     * @param protectFlag  protectFlag
     * @param errorFlag    errorFlag
     * @param statusFlag   statusFlag
     * @param balancedFlag balancedFlag
     */
    private void broadcastBleFetchBms(double temperature, int circulation, int electric, int total, int full, int protectFlag, int errorFlag, int statusFlag, int balancedFlag) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleFetchBms(temperature, circulation, electric, total, full, protectFlag, errorFlag, statusFlag, balancedFlag);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Battery control state callback
     *
     * @param state state
     */
    private void broadcastBleBatteryControlState(int state) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    // When it comes from batteryControllerHandle, state is 0 to 3, two bits chosen
                    // from the reply by batteryState.
                    mCallbacks.getBroadcastItem(i).bleBatteryControlState(state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * broadcastBleActivateGprs SIM card activation status
     *
     * @param state state
     */
    private void broadcastBleActivateGprs(int state) {
        lock.lock();
        try {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).bleActivateState(state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Handles the open bike reply
     *
     * @param hexData reply data
     */
    final void openBikeHandle(byte[] hexData) {
        // Success needs exactly one payload byte equal to 0x00; null, a longer reply or another
        // byte such as {0x02} is reported as a CMD_B error with describeStatus text.
        if (hexData != null && hexData.length == 1 && hexData[0] == (byte) 0x00) {
            broadcastCmdReply(ProtocolUtils.CMD_B);
        } else {
            LogUtils.logError("error:" + ByteUtils.bytesToHex(hexData));
            broadcastCmdError(ProtocolUtils.CMD_B, ProtocolUtils.describeStatus(hexData));
        }
    }

    /**
     * Handles the get bike reply
     *
     * @param hexData reply data
     */
    final void getBikeHandle(byte[] hexData) {
        // A null reply is reported at once as a CMD_A error with a fixed message.
        if (hexData != null) {
            String hex = ByteUtils.bytesToHex(hexData);
            // The repeat filter and reassembly work as in getControlReadData, here with a 28-byte
            // frame.
            if (!item41.equalsIgnoreCase(hex)) {
                item41 = hex;
                if (ByteUtils.isAllZeros(item41)) {
                    item41 = "";
                }
                if (ProtocolUtils.isCommandA(hexData)) {
                    // Status 0 at offset 2 of a header packet ends the exchange: the buffer is
                    // dropped, cmd becomes 99, and clients get a CMD_A reply instead of bike data.
                    if (hexData[2] == (byte) 0x00) {
                        data41 = new byte[]{};
                        item41 = "";
                        cmd = 99;
                        if (bleSend != null) {
                            bleSend.setCmd(99);
                        }
                        broadcastCmdReply(ProtocolUtils.CMD_A);
                    } else {
                        data41 = hexData;
                    }
                } else {
                    data41 = ByteUtils.concatBytes(data41, hexData);
                }
                // Offsets are written as position minus 2, so 7 - 2 reads from offset 5: charge
                // status is 2 bytes at 5, the find flag 1 byte at 7, the hardware code 16 ASCII
                // bytes at 8 to 23, the voltage 2 bytes at 24, and the charge count 1 byte at 26.
                if (data41.length >= 28) {
                    String chargeStatus = ByteUtils.bytesToHex(ByteUtils.subBytes(data41, 7 - 2, 2));
                    String findCarFlag = ByteUtils.bytesToHex(ByteUtils.subBytes(data41, 9 - 2, 1));
                    String hardwareCode = "";
                    byte[] hardwareBytes = ByteUtils.subBytes(data41, 10 - 2, 16);
                    try {
                        if (hardwareBytes != null) {
                            // If decoding throws, hardwareCode stays empty and the other fields
                            // are still sent.
                            hardwareCode = new String(hardwareBytes, "ascii");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String electricVolume = "";
                    byte[] voltageBytes = ByteUtils.subBytes(data41, 26 - 2, 2);
                    if (voltageBytes != null) {
                        // The voltage is little-endian in hundredths: bytes {0x10, 0x0E} give hex
                        // 0E10, which is 3600, so 36.00.
                        String voltageHex = ByteUtils.byteToHex(voltageBytes[1]) + ByteUtils.byteToHex(voltageBytes[0]);
                        Integer voltageRaw = Integer.parseInt(voltageHex, 16);
                        float voltage = (float) voltageRaw / 100;
                        electricVolume = StringUtils.formatTwoDecimals(voltage);
                    }
                    // One byte read as unsigned hex, 0 to 255.
                    int chargeTimes = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.subBytes(data41, 28 - 2, 1)), 16);
                    String bluetoothName = "";
                    // The name comes from the connected device, not from the reply; with no device
                    // it stays empty.
                    if(currentDevice != null){
                        bluetoothName = StringUtils.extractBikeId(currentDevice.getName());
                    }
                    broadcastGetBike(chargeStatus, findCarFlag, hardwareCode, electricVolume, chargeTimes, bluetoothName);
                }
            }
        } else {
            broadcastCmdError(ProtocolUtils.CMD_A, "数据空");
        }
    }

    /**
     * Handles the query lock state reply
     *
     * @param hexData reply data
     */
    final void queryLockStateHandle(byte[] hexData) {
        // Needs exactly 5 bytes: byte 0 is the state, with 0x01 meaning true, and bytes 1 to 4 are
        // a little-endian count; {0x01, 0x10, 0x0E, 0x00, 0x00} gives true and 3600.
        if (hexData != null && hexData.length == 5) {
            boolean state = hexData[0] == (byte) 0x01;
            int time = Integer.parseInt(ByteUtils.bytesToHex(new byte[]{hexData[4], hexData[3], hexData[2], hexData[1]}), 16);
            broadcastBleQueryLockState(state, time);
        } else {
            broadcastCmdError(ProtocolUtils.CMD_P, ProtocolUtils.describeStatus(hexData));
        }
    }

    /**
     * Handles the GPRS activation reply
     *
     * @param hexData reply data
     */
    final void activateGprsHandle(byte[] hexData) {
        if (hexData != null && hexData.length == 1) {
            // The byte is widened as signed, so 0xFF reaches clients as -1.
            broadcastBleActivateGprs(hexData[0]);
        } else {
            LogUtils.logError("error:" + ByteUtils.bytesToHex(hexData));
            broadcastCmdError(ProtocolUtils.CMD_Y, ProtocolUtils.describeStatus(hexData));
        }
    }

    /**
     * Handles the battery control reply
     *
     * @param hexData reply data
     */
    final void batteryControllerHandle(byte[] hexData) {
        if (hexData != null && hexData.length == 1) {
            // Also widened as signed, but the 0x03 masks keep the result in 0 to 3.
            int dataInt = hexData[0];
            // batteryState picks bits 0-1 or bits 4-5: for 0x21, true gives 1 and false gives 2.
            if (batteryState) {
                dataInt = dataInt & 0x03;
            } else {
                dataInt = (dataInt >>> 4) & 0x03;
            }
            broadcastBleBatteryControlState(dataInt);
        } else {
            LogUtils.logError("error:" + ByteUtils.bytesToHex(hexData));
            broadcastCmdError(ProtocolUtils.CMD_Z, ProtocolUtils.describeStatus(hexData));
        }
    }

    /**
     * Collects the record reply packets
     *
     * @param hexData reply data
     */
    final void getRecordHandle(byte[] hexData) {
        // Uses the buffer shared with the BMS handlers; a header packet with status 0 ends the
        // exchange with a CMD_G reply.
        String hex = ByteUtils.bytesToHex(hexData);
        if (!item46.equalsIgnoreCase(hex)) {
            item46 = hex;
            if (ByteUtils.isAllZeros(item46)) {
                item46 = "";
            }
            if (ProtocolUtils.isCommandF(hexData)) {
                if (hexData[2] == (byte) 0x00) {
                    data46 = new byte[]{};
                    item46 = "";
                    cmd = 99;
                    if (bleSend != null) {
                        bleSend.setCmd(99);
                    }
                    broadcastCmdReply(ProtocolUtils.CMD_G);
                } else {
                    data46 = hexData;
                }
            } else {
                data46 = ByteUtils.concatBytes(data46, hexData);
            }
            // At 75 bytes the command is marked done before the checksum is checked; the hex copy
            // is taken from the untruncated buffer, whose first 150 characters are the same 75
            // bytes.
            if (data46.length >= 75) {
                cmd = 99;
                item46 = "";
                String da = ByteUtils.bytesToHex(data46);
                data46 = ByteUtils.subBytes(data46, 0, 75);
                // The string fields are read from the hex copy at two characters per byte: code is
                // bytes 4 to 9, mac bytes 10 to 22, cmdNo byte 27, lockId bytes 52 to 67,
                // switchFlag byte 68, and outValue bytes 69 to 71.
                if (ProtocolUtils.verifyChecksum(data46)) {
                    String code = da.substring(8, 20);
                    String mac = da.substring(20, 46);
                    // Timestamp, little-endian
                    byte[] timeBytes = new byte[4];
                    // Bytes 23 to 26 are copied in reverse: {0x10, 0x0E, 0x00, 0x00} reads as
                    // 00000E10, which is 3600.
                    timeBytes[0] = data46[26];
                    timeBytes[1] = data46[25];
                    timeBytes[2] = data46[24];
                    timeBytes[3] = data46[23];
                    String timeHex = ByteUtils.bytesToHex(timeBytes);
                    // Parsed as Long, so a timestamp above 0x7FFFFFFF, which Integer.parseInt
                    // would reject, still fits.
                    Long recordTime = Long.parseLong(timeHex, 16);
                    String time = recordTime + "";
                    String cmdNo = da.substring(54, 56);
                    String lockId = da.substring(104, 136);
                    String switchFlag = da.substring(136, 138);
                    String outValue = "";
                    try {
                        // A bad value leaves outValue empty rather than dropping the record.
                        outValue = Integer.parseInt(da.substring(138, 144), 16) + "";
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    // Voltage is bytes 72 and 73, low byte first, in hundredths: 0x10 then 0x0E
                    // gives 3600 and "36.00".
                    String high = da.substring(146, 148);
                    String low = da.substring(144, 146);
                    Integer vol = Integer.parseInt(high + low, 16);
                    float voltage = (float) vol / 100;
                    DecimalFormat df = new DecimalFormat("0.00");
                    String voltageValue = df.format(voltage);

                    broadcastGetRecord(code, mac, time, cmdNo, lockId, switchFlag, outValue, voltageValue);
                    data46 = new byte[]{};
                    bleSend.setCmd(99);
                } else {
                    // On a checksum mismatch no record is sent; only the repeat filter is reset,
                    // and the 75 truncated bytes stay in data46.
                    item46 = "";
                }
            }
        }
    }

    /**
     * Handles the gyroscope collection reply
     *
     * @param hexData reply data
     */
    final void gyroCollectHandle(byte[] hexData) {
        if (hexData != null && hexData.length == 1) {
            // Signed widening, as in activateGprsHandle.
            broadcastBleGyroCollect(hexData[0]);
        } else {
            LogUtils.logError("error:" + ByteUtils.bytesToHex(hexData));
            broadcastCmdError(ProtocolUtils.CMD_T, ProtocolUtils.describeStatus(hexData));
        }
    }

    /**
     * Handles the mode control reply
     *
     * @param hexData reply data
     */
    final void modeControlHandle(byte[] hexData) {
        if (hexData != null && hexData.length == 1) {
            // 0x00 reports true; any other single byte reports false.
            broadcastBleModeControl(hexData[0] == (byte) 0x00);
        } else {
            LogUtils.logError("error:" + ByteUtils.bytesToHex(hexData));
            broadcastCmdError(ProtocolUtils.CMD_U, ProtocolUtils.describeStatus(hexData));
        }
    }

    /**
     * Handles the query running status reply
     *
     * @param hexData reply data
     */
    final void queryRuningStatusHandle(byte[] hexData) {
        // Needs exactly 9 bytes; unlike the lock-state reply, these multi-byte fields are
        // big-endian.
        if (hexData != null && hexData.length == 9) {
            byte[] mileage = ByteUtils.subBytes(hexData, 0, 4);
            // Mileage is bytes 0 to 3 read as Long, so values up to 0xFFFFFFFF fit.
            Long mileValue = Long.parseLong(ByteUtils.bytesToHex(mileage), 16);
            String mile = mileValue + "";
            byte[] gear = ByteUtils.subBytes(hexData, 4, 2);
            // Gear is bytes 4 and 5 in hundredths: {0x01, 0xF4} is 500, which gives 5 before
            // formatting.
            Integer intHa = Integer.parseInt(ByteUtils.bytesToHex(gear), 16);
            float gearValue = (float) intHa / 100;
            String gs = StringUtils.formatTwoDecimals(gearValue);
            byte[] chargingByte = ByteUtils.subBytes(hexData, 6, 1);
            boolean isCharging = false;
            // Charging and moved are true only for the byte 0x01; risk is byte 8 converted through
            // ByteUtils.byteToInt.
            if (chargingByte != null && chargingByte.length > 0) {
                isCharging = chargingByte[0] == (byte) 0x01;
            }
            byte[] movedByte = ByteUtils.subBytes(hexData, 7, 1);
            boolean isMoved = false;
            if (movedByte != null && movedByte.length > 0) {
                isMoved = movedByte[0] == (byte) 0x01;
            }
            byte[] riskByte = ByteUtils.subBytes(hexData, 8, 1);
            int risk = 0;
            if (riskByte != null && riskByte.length > 0) {
                risk = ByteUtils.byteToInt(riskByte[0]);
            }

            broadcastBleQueryRuningStatus(mile, gs, isCharging, isMoved, risk);
        } else {
            LogUtils.logError("error:" + ByteUtils.bytesToHex(hexData));
            broadcastCmdError(ProtocolUtils.CMD_S, ProtocolUtils.describeStatus(hexData));
        }
    }

    /**
     * Handles the controller parameters reply
     *
     * @param hexData reply data
     */
    final void fetchControllerHandle(byte[] hexData) {
        // Needs exactly 10 bytes; the two-byte fields are byte-reversed before parsing, so they
        // are little-endian, and values are in tenths: {0xE8, 0x03} at offset 0 gives 1000 and a
        // minMileage of 100.0.
        if (hexData != null && hexData.length == 10) {
            int raw = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 0, 2)), 16);
            double minMileage = 0.1 * raw;
            byte[] field = ByteUtils.subBytes(hexData, 2, 1);
            // maxSpeed is byte 2 taken as a signed byte, so 0x32 gives 5.0.
            raw = field[0];
            double maxSpeed = 0.1 * raw;
            raw = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 3, 2)), 16);
            double driverVoltage = 0.1 * raw;
            field = ByteUtils.subBytes(hexData, 5, 1);
            // engineType, byte 5, goes through hex and so is unsigned, 0 to 255, while zeroStart,
            // byte 6, is taken signed.
            raw = Integer.parseInt(ByteUtils.bytesToHex(field), 16);
            int engineType = raw;
            field = ByteUtils.subBytes(hexData, 6, 1);
            int zeroStart = field[0];
            field = ByteUtils.subBytes(hexData, 7, 1);
            // Byte 7 holds flags: bit 7 is batteryProtocol, bits 2-3 equal to 2 give batteryName,
            // and bits 0-1 are chargeCount; 0x8A gives true, true and 2.
            boolean batteryProtocol = ((field[0] >>> 7) & 0x01) == 1;
            boolean batteryName = ((field[0] >>> 2) & 0x03) == 2;
            int chargeCount = (field[0]) & 0x03;
            // Bytes 8 and 9, reversed, in tenths.
            raw = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 8, 2)), 16);
            double mile = raw * 0.1;
            broadcastBleFetchController(minMileage, maxSpeed, driverVoltage, engineType, zeroStart, batteryProtocol, batteryName, chargeCount, mile);
        } else {
            LogUtils.logError("error:" + ByteUtils.bytesToHex(hexData));
            broadcastCmdError(ProtocolUtils.CMD_U, ProtocolUtils.describeStatus(hexData));
        }
    }

    /**
     * Collects the BMS parameters reply packets
     *
     * @param hexData reply data
     */
    final void controllerBmsHandle(byte[] hexData) {
        String hex = ByteUtils.bytesToHex(hexData);
        if (!item46.equalsIgnoreCase(hex)) {
            item46 = hex;
            if (ByteUtils.isAllZeros(item46)) {
                item46 = "";
            }
            // Here the header that ends the exchange has status 0x01 at offset 2 and is an error:
            // the shared buffer is dropped, and describeStatus reads its payload for a CMD_X
            // error.
            if (ProtocolUtils.isCommandX(hexData)) {
                if (hexData[2] == (byte) 0x01) {
                    data46 = new byte[]{};
                    item46 = "";
                    cmd = 99;
                    if (bleSend != null) {
                        bleSend.setCmd(99);
                    }
                    broadcastCmdError(ProtocolUtils.CMD_X, ProtocolUtils.describeStatus(ProtocolUtils.extractPayload(hexData)));
                } else {
                    data46 = hexData;
                }
            } else {
                data46 = ByteUtils.concatBytes(data46, hexData);
            }
            // The whole frame is 69 bytes, and controllerBmsPayloadHandle accepts only a 64-byte payload
            // from it.
            if (data46.length >= 69) {
                cmd = 99;
                item46 = "";
                // Anything past 69 bytes is cut off before the checksum; a matching frame's
                // payload goes to controllerBmsPayloadHandle and the buffer is emptied, while a
                // mismatching one stays in data46 with only the repeat filter reset.
                data46 = ByteUtils.subBytes(data46, 0, 69);
                if (ProtocolUtils.verifyChecksum(data46)) {
                    controllerBmsPayloadHandle(ProtocolUtils.extractPayload(data46));
                    data46 = new byte[]{};
                } else {
                    item46 = "";
                }
            }
        }
    }

    /**
     * Splits a 64-byte payload into two 32-byte fields and sends each as a 64-character hex
     * string; a null payload or any other length is a CMD_X error.
     */
    private void controllerBmsPayloadHandle(byte[] hexData) {
        if (hexData != null && hexData.length == 64) {
            String version = ByteUtils.bytesToHex(ByteUtils.subBytes(hexData, 0, 32));
            String bmsSN = ByteUtils.bytesToHex(ByteUtils.subBytes(hexData, 32, 32));
            broadcastBleControllerBms(version, bmsSN);
        } else {
            LogUtils.logError("error:" + ByteUtils.bytesToHex(hexData));
            broadcastCmdError(ProtocolUtils.CMD_X, ProtocolUtils.describeStatus(hexData));
        }
    }

    /**
     * Collects the battery information reply packets
     *
     * @param hexData reply data
     */
    final void fetchBmsHandle(byte[] hexData) {
        String hex = ByteUtils.bytesToHex(hexData);
        if (!item46.equalsIgnoreCase(hex)) {
            item46 = hex;
            if (ByteUtils.isAllZeros(item46)) {
                item46 = "";
            }
            // Same flow as controllerBmsHandle, for CMD_W, with status 0x01 again ending the
            // exchange as an error.
            if (ProtocolUtils.isCommandW(hexData)) {
                if (hexData[2] == (byte) 0x01) {
                    data46 = new byte[]{};
                    item46 = "";
                    cmd = 99;
                    if (bleSend != null) {
                        bleSend.setCmd(99);
                    }
                    broadcastCmdError(ProtocolUtils.CMD_W, ProtocolUtils.describeStatus(ProtocolUtils.extractPayload(hexData)));
                } else {
                    data46 = hexData;
                }
            } else {
                data46 = ByteUtils.concatBytes(data46, hexData);
            }
            // The whole frame is 23 bytes, and fetchBmsPayloadHandle accepts only an 18-byte payload
            // from it.
            if (data46.length >= 23) {
                cmd = 99;
                item46 = "";
                // The frame is cut to 23 bytes; a checksum match sends the payload on and empties
                // the buffer.
                data46 = ByteUtils.subBytes(data46, 0, 23);
                if (ProtocolUtils.verifyChecksum(data46)) {
                    fetchBmsPayloadHandle(ProtocolUtils.extractPayload(data46));
                    data46 = new byte[]{};
                } else {
                    item46 = "";
                }
            }
        }
    }

    /**
     * Parses the little-endian battery information payload
     *
     * @param hexData payload
     */
    private void fetchBmsPayloadHandle(byte[] hexData) {
        // Nine two-byte fields in order, each reversed before parsing, so each is 0 to 65535.
        if (hexData != null && hexData.length == 18) {
            // Temperature subtracts 2731 from the raw value and scales by 0.1: bytes {0xA5, 0x0B}
            // give 2981, so 25.0.
            double avgTemperature = 0.1 * (Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 0, 2)), 16) - 2731);
            int circulationTimes = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 2, 2)), 16);
            int batteryElectric = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 4, 2)), 16);
            int currentElectric = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 6, 2)), 16);
            int fullElectric = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 8, 2)), 16);
            int currentPro = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 10, 2)), 16);
            int currentErr = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 12, 2)), 16);
            int batteryStatus = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 14, 2)), 16);
            int batteryEqualization = Integer.parseInt(ByteUtils.bytesToHex(ByteUtils.reverseRange(hexData, 16, 2)), 16);
            broadcastBleFetchBms(avgTemperature, circulationTimes, batteryElectric, currentElectric, fullElectric, currentPro, currentErr, batteryStatus, batteryEqualization);
        } else {
            LogUtils.logError("error:" + ByteUtils.bytesToHex(hexData));
            broadcastCmdError(ProtocolUtils.CMD_W, ProtocolUtils.describeStatus(hexData));
        }
    }

    /**
     * Handling the 0x60 response
     * Get the initial data of the device
     *
     * @param hexData reply data
     */
    final void getDeviceInitData(byte[] hexData) {
        // A frame that isBacktickFrameLen6 accepts gets empty strings at once and leaves the
        // buffer and the repeat filter untouched.
        if (ProtocolUtils.isBacktickFrameLen6(hexData)) {
            broadcast60("", "", "");
        } else {
            String hex = ByteUtils.bytesToHex(hexData);
            if (!item60.equalsIgnoreCase(hex)) {
                item60 = hex;
                if (ByteUtils.isAllZeros(item60)) {
                    item60 = "";
                }
                if (ProtocolUtils.isCommandBacktick(hexData)) {
                    // Status 0 at offset 2 ends the exchange silently: no callback, just the reset
                    // and cmd 99.
                    if (hexData[2] == (byte) 0x00) {
                        data60 = new byte[]{};
                        item60 = "";
                        cmd = 99;
                        if (bleSend != null) {
                            bleSend.setCmd(99);
                        }
                    } else {
                        data60 = hexData;
                    }
                } else {
                    data60 = ByteUtils.concatBytes(data60, hexData);
                }
                // 99 bytes complete the frame: device is 80 ASCII bytes at offset 4, software 6
                // bytes at 84 and hardware 8 bytes at 90, the last two sent as hex; byte 98 is not
                // read.
                if (data60.length >= 99) {
                    byte[] deviceByte = ByteUtils.subBytes(data60, 4, 80);
                    byte[] softwareByte = ByteUtils.subBytes(data60, 84, 6);
                    byte[] hardwareByte = ByteUtils.subBytes(data60, 90, 8);
                    String device = "";
                    try {
                        assert deviceByte != null;
                        device = new String(deviceByte, "ascii");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String softwareVersion = ByteUtils.bytesToHex(softwareByte);
                    String hardwareVersion = ByteUtils.bytesToHex(hardwareByte);
                    broadcast60(device, softwareVersion, hardwareVersion);
                }
            }
        }
    }
}
