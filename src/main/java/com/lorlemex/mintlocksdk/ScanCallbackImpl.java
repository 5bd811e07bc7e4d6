/*
 * Relays scanner results and failures to the service's client broadcasts, turning a failure code
 * into text through StringUtils.getScanStatusMessage.
 */
package com.lorlemex.mintlocksdk;

import com.lorlemex.mintlocksdk.search.ScanCallbackListener;
import com.lorlemex.mintlocksdk.util.StringUtils;

class ScanCallbackImpl implements ScanCallbackListener {
    final BleService service;

    ScanCallbackImpl(BleService service) {
        this.service = service;
    }

    @Override
    public void onScanResult(String name, String mac, int rssi) {
        service.broadcastBleScanResult(name, mac, rssi);
    }

    @Override
    public void onScanFailed(int code) {
        service.broadcastBleScanError(StringUtils.getScanStatusMessage(code));
    }
}
