/*
 * Service-side implementation of the remote interface. Scan, connection and Bluetooth calls are
 * delegated to BleService; each lock command is encoded with frame and queued on the BleSender for
 * the service's current gatt. Before each write, send stores the awaited command and the write
 * time in shared BleService fields that GattCallbackImpl and ResetTask read. 'U' requests are
 * tagged as CMD_MODE or plain CMD_U so the reply handler can tell them apart.
 */
package com.lorlemex.mintlocksdk;

import android.bluetooth.le.ScanSettings;

import com.lorlemex.mintlocksdk.ipc.RemoteCallback;
import com.lorlemex.mintlocksdk.ipc.RemoteServiceStub;
import com.lorlemex.mintlocksdk.util.ByteUtils;
import com.lorlemex.mintlocksdk.util.ControlUtils;
import com.lorlemex.mintlocksdk.util.ProtocolUtils;

/**
 * The service's binder. Lock commands are framed as 'g','t',len,cmd,payload,xor (the XOR of cmd
 * and payload, as ProtocolUtils.verifyChecksum checks) and handed to the BleSender; the command
 * waiting for its reply is kept in BleService.cmd.
 */
class LocalBinder extends RemoteServiceStub {
    /**
     * modeControl shares command 'U' with fetchControllerInfo; this classification tells its reply
     * apart.
     */
    static final int CMD_MODE = 0x100 | ProtocolUtils.CMD_U;
    final BleService service;

    LocalBinder(BleService service) {
        this.service = service;
    }

    /**
     * The length byte is the payload length alone and the checksum covers only cmd and payload.
     * For 'P' with no payload: body {'P'}, head {'g','t',0}, result {'g','t',0,'P','P'}, 5 bytes,
     * the XOR of one byte being that byte.
     */
    static byte[] frame(byte cmd, byte[] payload) {
        byte[] body = ByteUtils.prependByte(cmd, payload);
        byte[] head = ByteUtils.appendByte(ByteUtils.combineBytes((byte) 'g', (byte) 't'), ByteUtils.intToByte(payload.length));
        return ByteUtils.appendByte(ByteUtils.concatBytes(head, body), ByteUtils.XorChecksumEx(body));
    }

    /**
     * classification goes to service.cmd; its low byte is the command reported on a write failure,
     * so CMD_MODE is reported as 'U'. A null bluetoothGatt makes BleSender.send report the failure
     * at once.
     */
    private void send(int classification, int cmd, byte... payload) {
        service.cmd = classification;
        service.timeWrite = System.currentTimeMillis();
        service.bleSend.send(service.bluetoothGatt, classification & 0xFF, frame((byte) cmd, payload));
    }

    private void control(byte type, byte... data) {
        // Every control command travels as '\\' with its type as the first payload byte, which
        // GattCallbackImpl reads back at index 4.
        send(ProtocolUtils.CMD_BACKSLASH, ProtocolUtils.CMD_BACKSLASH, ByteUtils.prependByte(type, data));
    }

    @Override
    public void registerCallback(RemoteCallback callback) {
        service.mCallbacks.register(callback);
        service.isBleFeature();
    }

    @Override
    public void unregisterCallback(RemoteCallback callback) {
        service.mCallbacks.unregister(callback);
    }

    @Override
    public boolean isBleEnable() {
        return service.isBleEnable();
    }

    @Override
    public void enableBle() {
        service.enableBle();
    }

    @Override
    public void setHighMode() {
        service.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
    }

    @Override
    public void setLowMode() {
        service.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
    }

    @Override
    public void listenBleState(boolean isListen) {
        service.listen = isListen;
    }

    @Override
    public void startBleScan() {
        service.startBleScan();
    }

    @Override
    public void stopBleScan() {
        service.stopBleScan();
    }

    @Override
    public boolean isBleScaning() {
        return service.isBleScaning();
    }

    @Override
    public void connectLock(String address) {
        service.connectLock(address);
    }

    @Override
    public void disconnectLock() {
        service.disconnectLock();
    }

    /* 'A'：坐标各10字节文本 */
    @Override
    public void getLockStatus(double lat, double lng) {
        // 20 payload bytes make a 25-byte frame, written as packets of 20 and 5 bytes.
        send(ProtocolUtils.CMD_A, ProtocolUtils.CMD_A, ByteUtils.concatBytes(ByteUtils.doubleToBytes(lat, 10), ByteUtils.doubleToBytes(lng, 10)));
    }

    /* 'B'：手机号11字节(补F) + 时间戳4字节 + 加密信息8字节 + 密钥4字节 */
    @Override
    public void openLock(String mac, int type, String extra, int smartLock) {
        // 11 + 4 + 8 + 4 = 27 payload bytes, a 32-byte frame sent as 20 and 12; a null extra is
        // encoded as an empty string.
        byte[] payload = ByteUtils.concatBytes(ByteUtils.toGbkBytesFPadded(mac, 11), ByteUtils.intToBytes(type, 4));
        payload = ByteUtils.concatBytes(payload, ByteUtils.hexToBytes(extra == null ? "" : extra, 16));
        send(ProtocolUtils.CMD_B, ProtocolUtils.CMD_B, ByteUtils.concatBytes(payload, ByteUtils.intToBytes(smartLock, 4)));
    }

    @Override
    public void getLockRecord() {
        send(ProtocolUtils.CMD_F, ProtocolUtils.CMD_F);
    }

    /* 'G'：记录编号13字节 */
    @Override
    public void delLockRecord(String index) {
        // 26 hex digits for the 13 bytes; a null index is encoded as an empty string.
        send(ProtocolUtils.CMD_G, ProtocolUtils.CMD_G, ByteUtils.hexToBytes(index == null ? "" : index, 26));
    }

    @Override
    public void queryLockState() {
        send(ProtocolUtils.CMD_P, ProtocolUtils.CMD_P);
    }

    @Override
    public void queryRuningStatus() {
        send(ProtocolUtils.CMD_S, ProtocolUtils.CMD_S);
    }

    @Override
    public void gyroCollect(int action) {
        send(ProtocolUtils.CMD_T, ProtocolUtils.CMD_T, ByteUtils.intToByte(action));
    }

    @Override
    public void modeControl(int mode, int action) {
        // The CMD_MODE classification makes the 'U' reply go to modeControlHandle.
        send(CMD_MODE, ProtocolUtils.CMD_U, ByteUtils.intToByte(mode), ByteUtils.intToByte(action));
    }

    @Override
    public void fetchControllerInfo() {
        send(ProtocolUtils.CMD_U, ProtocolUtils.CMD_U);
    }

    @Override
    public void fetchBMSInfo() {
        send(ProtocolUtils.CMD_W, ProtocolUtils.CMD_W);
    }

    @Override
    public void queryBMSController() {
        send(ProtocolUtils.CMD_X, ProtocolUtils.CMD_X);
    }

    @Override
    public void activateGprs() {
        send(ProtocolUtils.CMD_Y, ProtocolUtils.CMD_Y);
    }

    /* 'Z'：1 解锁电池仓，0 锁上；回复时 batteryState 选择读取的位 */
    @Override
    public void batteryController(boolean enable) {
        // Set before sending, so it is already in place when the reply is handled.
        service.batteryState = enable;
        send(ProtocolUtils.CMD_Z, ProtocolUtils.CMD_Z, (byte) (enable ? 1 : 0));
    }

    /* 'M'：握手，同步锁的时钟(秒) */
    @Override
    public void sendMrWu() {
        // Seconds since the epoch, narrowed to int and written as 4 bytes.
        send(ProtocolUtils.CMD_M, ProtocolUtils.CMD_M, ByteUtils.intToBytes((int) (System.currentTimeMillis() / 1000), 4));
    }

    /* 'V'：握手第二步，确认链路 */
    @Override
    public void sendMrWu1() {
        send(ProtocolUtils.CMD_V, ProtocolUtils.CMD_V);
    }

    @Override
    public void deviceRestart() {
        control(ControlUtils.TYPE_RESTART);
    }

    @Override
    public void buzzerLongCall() {
        control(ControlUtils.TYPE_BUZZER);
    }

    @Override
    public void controllerPower(boolean enable) {
        control(ControlUtils.TYPE_CONTROLLER_POWER, (byte) (enable ? 1 : 0));
    }

    @Override
    public void getDeviceInitialData() {
        send(ProtocolUtils.CMD_BACKTICK, ProtocolUtils.CMD_BACKTICK);
    }

    @Override
    public void closeFactoryMode(int value, String data) {
        // Payload is the type byte, then the value byte, then the data bytes; null data adds
        // nothing.
        control(ControlUtils.TYPE_FACTORY_MODE, ByteUtils.prependByte(ByteUtils.intToByte(value), ByteUtils.hexStringToBytesEven(data == null ? "" : data)));
    }

    @Override
    public void sendControlCmd(int command, String value) {
        // The caller's command becomes the control type byte; a null value is encoded as an empty
        // string.
        control(ByteUtils.intToByte(command), ByteUtils.hexStringToBytesEven(value == null ? "" : value));
    }
}
