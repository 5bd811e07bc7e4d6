package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.ScanResult;
import com.clj.fastble.scan.ListScanCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for FastBle 1.x's BleManager (scanning only). It scans through Android's
 * BluetoothLeScanner; the time-out runs on the main looper. cancelScan stops the scan without
 * completing it and may be called from inside onScanning.
 */
public class BleManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ScanResult> found = new ArrayList<>();
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(true);
        }
    };
    private final ScanCallback leCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            found(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            finish(true);
        }
    };
    private BluetoothLeScanner scanner;
    private ListScanCallback callback;

    public BleManager(Context context) {
        this.context = context;
    }

    public synchronized boolean scanDevice(ListScanCallback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        BluetoothLeScanner leScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (leScanner == null) {
            return false;
        }
        finish(false);
        this.scanner = leScanner;
        this.callback = callback;
        found.clear();
        handler.postDelayed(timeout, callback.getTimeoutMillis());
        leScanner.startScan(leCallback);
        return true;
    }

    public synchronized void cancelScan() {
        finish(false);
    }

    private synchronized void found(android.bluetooth.le.ScanResult result) {
        if (callback == null || result.getDevice() == null) {
            return;
        }
        for (ScanResult seen : found) {
            if (seen.getDevice().getAddress().equals(result.getDevice().getAddress())) {
                return;
            }
        }
        ScanResult scanResult = new ScanResult(result.getDevice());
        found.add(scanResult);
        callback.onScanning(scanResult);
    }

    private synchronized void finish(boolean complete) {
        ListScanCallback done = callback;
        if (done == null) {
            return;
        }
        callback = null;
        handler.removeCallbacks(timeout);
        try {
            scanner.stopScan(leCallback);
        } catch (IllegalStateException e) {
            // Bluetooth is already off, and the scan with it.
        }
        if (complete) {
            done.onScanComplete(found.toArray(new ScanResult[0]));
        }
    }
}
