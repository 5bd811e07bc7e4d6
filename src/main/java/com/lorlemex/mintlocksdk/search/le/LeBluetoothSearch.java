package com.lorlemex.mintlocksdk.search.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.lorlemex.mintlocksdk.search.BluetoothSearch;

/**
 * BLE search through BluetoothLeScanner. A failed scan is restarted up to MAX_RESTART times, each
 * restart reported as -2, before the failure code itself is reported.
 */
public class LeBluetoothSearch extends BluetoothSearch {
    private static final int MAX_RESTART = 3;
    private int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
    private BluetoothLeScanner scanner;
    private final ScanCallback callback = new LeScanCallback();

    public LeBluetoothSearch(BluetoothAdapter adapter) {
        super(adapter);
    }

    /**
     * A running search restarts with the new mode.
     */
    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
        if (searching) {
            stopSearch();
            startSearch();
        }
    }

    @Override
    public void startSearch() {
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            failed(-1);
            return;
        }
        if (searching) {
            scanner.stopScan(callback);
        }
        searching = true;
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(scanMode).build(), callback);
    }

    @Override
    public void stopSearch() {
        // The scanner throws once the adapter is off, and then the scan is already gone.
        if (searching && scanner != null && adapter.isEnabled()) {
            scanner.stopScan(callback);
        }
        searching = false;
    }

    private class LeScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(result.getDevice(), result.getRssi());
        }

        @Override
        public void onScanFailed(int errorCode) {
            searching = false;
            if (searchCount < MAX_RESTART) {
                searchCount++;
                failed(-2);
                startSearch();
            } else {
                failed(errorCode);
            }
        }
    }
}
