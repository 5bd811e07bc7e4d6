package com.lorlemex.mintlocksdk.search;

/**
 * Receives what a BluetoothSearch finds: each device seen, and failures with a code that
 * StringUtils.getScanStatusMessage describes (-1 not started, -2 restarted).
 */
public interface ScanCallbackListener {

    void onScanResult(String name, String mac, int rssi);

    void onScanFailed(int code);
}
