/*
 * Scans BLE results for a lock whose advertised name contains "bike" and, ignoring case, the
 * requested device number. onScanning runs for each result: on a match it stores the requested
 * number on the helper and asks the helper to connect to that result's address. onScanComplete
 * runs when the scan ends and reports ERROR_CODE_DEVICE_NOT_FOUND through the helper if nothing
 * matched. The timeout goes to ListScanCallback; scanAndConnect passes 20000 ms.
 */
package com.lorlemex.mintlocksdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.clj.fastble.data.ScanResult;
import com.clj.fastble.scan.ListScanCallback;
import com.lorlemex.mintlocksdk.util.LogUtils;
import com.lorlemex.mintlocksdk.util.StringUtils;

class BleScanCallback extends ListScanCallback {
    final MintLockHelper helper;
    final String deviceName;
    final Context context;

    BleScanCallback(MintLockHelper helper, long timeoutMillis, String deviceName, Context context) {
        super(timeoutMillis);
        this.helper = helper;
        this.deviceName = deviceName;
        this.context = context;
    }

    @Override
    public void onScanComplete(ScanResult[] results) {
        LogUtils.logError("扫描完成");
        int count = 0;
        // Counts the names onScanning connects to: "bike" (case-sensitive) and the number in any
        // case. It reports -1014 only when none matched.
        for (ScanResult scanResult : results) {
            String devName = scanResult.getDevice().getName();
            if (devName != null) {
                if (devName.contains("bike") && StringUtils.containsIgnoreCase(devName, deviceName)) {
                    count++;
                }
            }
        }
        if (count == 0) {
            LogUtils.logError("没有扫描到该设备，请重试");
            helper.errorCallback(MErrorCode.ERROR_CODE_DEVICE_NOT_FOUND);
        }
    }

    @Override
    public void onScanning(ScanResult result) {
        // This local deviceName is the advertised name and shadows the field; this.deviceName is
        // the number the caller asked for.
        String deviceName = result.getDevice().getName();
        String mac = result.getDevice().getAddress();
        LogUtils.logDebug("目标设备：" + this.deviceName + " --- mac：" + mac + " --- name：" + deviceName);
        // Each match calls connectDevice, which cancels the scan and replaces any pending timer
        // task, so a later match's connect task replaces an earlier one still waiting.
        if (!TextUtils.isEmpty(deviceName) && deviceName.contains("bike") && StringUtils.containsIgnoreCase(deviceName, this.deviceName)) {
            LogUtils.logDebug("正在连接设备中");
            // The requested number is stored, not the advertised name; bleStatus saves this value
            // as the current lock name once the connection is reported.
            helper.specifyDeviceNo = this.deviceName;
            helper.connectDevice(context, mac);
        }
    }
}
