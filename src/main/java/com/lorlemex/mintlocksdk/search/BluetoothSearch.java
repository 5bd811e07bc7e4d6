/*
 * Shared base for the classic and BLE searches. Subclasses start and stop the adapter's scan and
 * report through found and failed, which forward to the listener only while one is set. destroy
 * stops the search before dropping the listener, so results arriving afterwards are ignored.
 */
package com.lorlemex.mintlocksdk.search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Base of the service's searches. searchCount counts the restarts of the current search.
 */
public abstract class BluetoothSearch {
    protected final BluetoothAdapter adapter;
    protected ScanCallbackListener listener;
    protected int searchCount = 0;
    protected boolean searching = false;

    protected BluetoothSearch(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract void startSearch();

    public abstract void stopSearch();

    public void destroy() {
        stopSearch();
        listener = null;
    }

    public void setScanCallbackListener(ScanCallbackListener listener) {
        this.listener = listener;
    }

    public void setSearchCount(int count) {
        searchCount = count;
    }

    /**
     * A device without a name still passes through, so the listener can receive a null name
     * alongside a valid address.
     */
    protected void found(BluetoothDevice device, int rssi) {
        if (listener != null && device != null) {
            listener.onScanResult(device.getName(), device.getAddress(), rssi);
        }
    }

    protected void failed(int code) {
        if (listener != null) {
            listener.onScanFailed(code);
        }
    }
}
