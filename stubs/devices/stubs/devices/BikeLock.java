package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import stubs.server.LockCloud;

/**
 * Stands in for the e-bike's Bluetooth lock, on Robolectric's Bluetooth shadows. It advertises as "bike:" + number to
 * the phone's BLE scans, takes one GATT connection, offers service fff0 (write fff2, notify fff1 with its 2902
 * descriptor) and answers each frame 'g','t',len,cmd,payload,xor in packets of 20 bytes on the main looper, from its
 * own state (public fields). Its opening key is the one the maker's cloud knows (LockCloud.keyOf); frames:
 * 'P' state: [open, battery LE4]; 'A' bike: [0, firmware 2, open, serial 16, voltage LE2, cycles]; 'B' open: phone 11,
 * time BE4, proof 8, nonce BE4 -> [status]; 'F' newest record (75 bytes) or an empty frame; 'G' delete record by id;
 * 'M' clock; 'V' link check; 'S' running; 'T' gyro; 'U' controller (or mode with 2 bytes); 'W' BMS; 'X' BMS versions;
 * 'Y' GPRS; 'Z' battery box; '`' device data; '\' control [type, data]. Status bytes: 0 ok, 1 open, 2 battery low,
 * 3 proof wrong, 5 format, 8 no data.
 */
public class BikeLock {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Map<Application, List<BikeLock>> AIR = new WeakHashMap<>();

    public final String number, name, mac;
    public String key;
    public boolean open;
    public int battery = 87, voltage = 3600, cycles = 12, firmware = 0x0105;
    public String serial = "MTL2019A00000001";
    public long mileage = 12345;
    public int speed = 1850, gyro, mode, gprs, batteryBox = 0x10;
    public boolean charging, moving, controllerPower = true, factoryMode = true;
    /** minMileage, maxSpeed, driverVoltage (x0.1), engineType, zeroStart, flags, mile (x0.1). */
    public int[] controller = {300, 120, 480, 1, 0, 0x89, 1234};
    /** temperature (0.1 K), cycles, electric, current, full, protect, error, status, balance; null: no BMS. */
    public int[] bms = {2981, 35, 9800, 7600, 10000, 0, 0, 1, 0};
    public String bmsVersion = "BMS-V1.2", bmsSerial = "SN20190001", device = "MintLock E1";
    public String software = "010203040506", hardware = "0102030405060708";
    public int restarts, buzzes;
    public final List<Record> records = new ArrayList<>();
    /** The command bytes received, in order (added on the Bluetooth thread). */
    public final List<Integer> heard = Collections.synchronizedList(new ArrayList<>());

    private final BluetoothDevice radioDevice;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notifier = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final ScanResult advert;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private boolean linked, notifying;
    private byte[] inbox = new byte[0];
    private long clockOffset;
    private int seq;
    private String rider = "";

    /** One record of the lock: type 0 opened, 1 closed; id is 13 bytes in hex. */
    public static class Record {
        public final String id, phone;
        public final long time;
        public final int type;

        Record(String id, String phone, long time, int type) {
            this.id = id;
            this.phone = phone;
            this.time = time;
            this.type = type;
        }
    }

    /** A closed lock with this number (9 characters), advertising at once. */
    public BikeLock(String number) {
        this.number = number;
        this.name = "bike:" + number;
        this.key = LockCloud.keyOf(number);
        int h = number.hashCode();
        this.mac = String.format("C0:4D:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
        BluetoothGattCharacteristic writer = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifier.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writer);
        service.addCharacteristic(notifier);
        radioDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(radioDevice).setName(name);
        shadowOf(radioDevice).setGattConnectionInterceptor(this::accept);
        advert = new ScanResult(radioDevice, null, -58, SystemClock.elapsedRealtimeNanos());
        AIR.computeIfAbsent(RuntimeEnvironment.getApplication(), a -> new ArrayList<>()).add(this);
        advertise();
    }

    /** The phone's Bluetooth switch (the phone has BLE): sets the adapter and sends the system's broadcast. */
    public static void phoneBluetooth(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int before = adapter.getState(), now = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        shadowOf(adapter).setState(now);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, before).putExtra(BluetoothAdapter.EXTRA_STATE, now));
        if (on) {
            for (BikeLock lock : AIR.getOrDefault(app, new ArrayList<>())) lock.advertise();
        }
    }

    public boolean isConnected() {
        return linked && notifying;
    }

    /** The rider closes the lock: a close record, and the new state pushed to a connected phone. */
    public void closeByHand() {
        if (!open) return;
        open = false;
        record(1);
        send('P', state());
    }

    private void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) return;
        shadowOf(scanner).addScanResult(advert);
        for (ScanCallback scan : shadowOf(scanner).getScanCallbacks()) {
            radio.post(() -> scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert));
        }
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new Link(phone));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifier);
        radio.post(() -> shadow.notifyConnection(mac));
    }

    /** Sits between the phone's GATT and its callback, as the lock's end of the link. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            linked = newState == BluetoothProfile.STATE_CONNECTED;
            if (!linked) {
                notifying = false;
                inbox = new byte[0];
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            receive(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }
    }

    private void receive(byte[] packet) {
        inbox = cat(inbox, packet);
        if (inbox[0] != 'g' || (inbox.length > 1 && inbox[1] != 't')) {
            inbox = new byte[0];
            return;
        }
        if (inbox.length < 5 || inbox.length < (inbox[2] & 0xFF) + 5) return;
        int total = (inbox[2] & 0xFF) + 5;
        byte[] frame = Arrays.copyOf(inbox, total);
        inbox = Arrays.copyOfRange(inbox, total, inbox.length);
        byte cmd = frame[3];
        heard.add(cmd & 0xFF);
        if (xor(frame, 3, total - 1) != frame[total - 1]) {
            send(cmd, 5);
        } else {
            answer(cmd, Arrays.copyOfRange(frame, 4, total - 1));
        }
    }

    private void answer(byte cmd, byte[] p) {
        switch (cmd) {
            case 'P' -> send(cmd, state());
            case 'A' -> send(cmd, cat(new byte[]{0, (byte) (firmware >> 8), (byte) firmware, (byte) (open ? 1 : 0)},
                    Arrays.copyOf(serial.getBytes(StandardCharsets.US_ASCII), 16), le(voltage, 2), new byte[]{(byte) cycles}));
            case 'B' -> send(cmd, unlock(p));
            case 'F' -> send(cmd, records.isEmpty() ? new byte[0] : record(records.get(records.size() - 1)));
            case 'G' -> send(cmd, records.removeIf(r -> r.id.equals(hex(p))) ? 0 : 8);
            case 'M' -> {
                clockOffset = p.length == 4 ? be(p, 0, 4) - System.currentTimeMillis() / 1000 : clockOffset;
                send(cmd, p.length == 4 ? 0 : 5);
            }
            case 'V' -> send(cmd, 0);
            case 'S' -> send(cmd, cat(be(mileage, 4), be(speed, 2), new byte[]{(byte) (charging ? 1 : 0), (byte) (moving ? 1 : 0), (byte) battery}));
            case 'T' -> {
                gyro = p.length > 0 ? p[0] : 0;
                send(cmd, 0);
            }
            case 'U' -> {
                if (p.length == 2) {
                    boolean known = p[0] >= 0 && p[0] <= 3;
                    if (known) mode = p[1] == 1 ? p[0] : 0;
                    send(cmd, known ? 0 : 5);
                } else {
                    int[] c = controller;
                    send(cmd, cat(le(c[0], 2), new byte[]{(byte) c[1]}, le(c[2], 2), new byte[]{(byte) c[3], (byte) c[4], (byte) c[5]}, le(c[6], 2)));
                }
            }
            case 'W' -> {
                byte[] out = new byte[0];
                if (bms != null) for (int v : bms) out = cat(out, le(v, 2));
                send(cmd, bms == null ? new byte[]{8} : out);
            }
            case 'X' -> send(cmd, cat(Arrays.copyOf(bmsVersion.getBytes(StandardCharsets.US_ASCII), 32), Arrays.copyOf(bmsSerial.getBytes(StandardCharsets.US_ASCII), 32)));
            case 'Y' -> {
                gprs = 1;
                send(cmd, gprs);
            }
            case 'Z' -> {
                batteryBox = (batteryBox & ~0x03) | (p.length > 0 && p[0] == 1 ? 1 : 0);
                send(cmd, batteryBox);
            }
            case '`' -> send(cmd, cat(Arrays.copyOf(device.getBytes(StandardCharsets.US_ASCII), 80), unhex(software), unhex(hardware)));
            case '\\' -> send(cmd, control(p));
            default -> send(cmd, 5);
        }
    }

    private byte[] state() {
        return cat(new byte[]{(byte) (open ? 1 : 0)}, le(battery, 4));
    }

    private byte unlock(byte[] p) {
        if (p.length != 27) return 5;
        if (open) return 1;
        if (battery < 10) return 2;
        String phoneNo = new String(p, 0, 11, StandardCharsets.US_ASCII).replace("F", "");
        if (!LockCloud.sign(key, number, be(p, 11, 4), (int) be(p, 23, 4)).equals(hex(Arrays.copyOfRange(p, 15, 23)))) return 3;
        open = true;
        rider = phoneNo;
        record(0);
        return 0;
    }

    private byte[] control(byte[] p) {
        int type = p.length > 0 ? p[0] : 0;
        switch (type) {
            case 1 -> restarts++;
            case 2 -> buzzes++;
            case 3 -> controllerPower = p.length > 1 && p[1] == 1;
            case 4 -> factoryMode = false;
            default -> {
                return new byte[]{(byte) type, 5};
            }
        }
        return new byte[]{(byte) type, (byte) (type == 3 ? (controllerPower ? 1 : 0) : 0)};
    }

    private void record(int type) {
        byte[] id = cat(Arrays.copyOf(number.getBytes(StandardCharsets.US_ASCII), 9), be(++seq, 4));
        records.add(new Record(hex(id), rider, System.currentTimeMillis() / 1000 + clockOffset, type));
    }

    /** A record's 70-byte payload: phone (BCD), id, time LE4, type, serial at 48, open, battery BE3, voltage LE2. */
    private byte[] record(Record r) {
        byte[] p = new byte[70];
        put(p, 0, unhex((r.phone + "FFFFFFFFFFFF").substring(0, 12)));
        put(p, 6, unhex(r.id));
        put(p, 19, le(r.time, 4));
        p[23] = (byte) r.type;
        put(p, 48, Arrays.copyOf(serial.getBytes(StandardCharsets.US_ASCII), 16));
        p[64] = (byte) (open ? 1 : 0);
        put(p, 65, be(battery, 3));
        put(p, 68, le(voltage, 2));
        return p;
    }

    private void send(byte cmd, int status) {
        send(cmd, new byte[]{(byte) status});
    }

    private void send(char cmd, byte[] payload) {
        send((byte) cmd, payload);
    }

    /** Frames the payload and notifies it in packets of 20 bytes, while the phone listens. */
    private void send(byte cmd, byte[] payload) {
        byte[] frame = cat(new byte[]{'g', 't', (byte) payload.length, cmd}, payload, new byte[1]);
        frame[frame.length - 1] = xor(frame, 3, frame.length - 1);
        for (int i = 0; i < frame.length; i += 20) {
            byte[] packet = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
            radio.post(() -> {
                if (linked && notifying) {
                    notifier.setValue(packet);
                    phone.onCharacteristicChanged(gatt, notifier, packet);
                }
            });
        }
    }

    private static byte xor(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) x ^= b[i];
        return x;
    }

    private static byte[] cat(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] p : parts) {
            int n = out.length;
            out = Arrays.copyOf(out, n + p.length);
            System.arraycopy(p, 0, out, n, p.length);
        }
        return out;
    }

    private static void put(byte[] dest, int at, byte[] src) {
        System.arraycopy(src, 0, dest, at, src.length);
    }

    private static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    private static byte[] be(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[n - 1 - i] = (byte) (v >> (8 * i));
        return b;
    }

    private static long be(byte[] b, int at, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (b[at + i] & 0xFF);
        return v;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static byte[] unhex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
