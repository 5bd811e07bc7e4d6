package com.clj.fastble.scan;

import com.clj.fastble.data.ScanResult;

/**
 * Stands in for FastBle 1.x's ListScanCallback: onScanning once per device found, onScanComplete
 * with every device found when the time-out ends the scan.
 */
public abstract class ListScanCallback {
    private final long timeoutMillis;

    public ListScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public abstract void onScanning(ScanResult result);

    public abstract void onScanComplete(ScanResult[] results);
}
