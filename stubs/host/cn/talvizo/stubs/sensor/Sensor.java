package cn.talvizo.stubs.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import cn.talvizo.psychology.UartService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the heart sensor "CIOO Sensor", a Bluetooth LE device these machines lack, on
 * Robolectric's Bluetooth shadows. While no app is connected it advertises once a second to every
 * scan. It takes the app's GATT connection, offers the UART service (UartService's UUIDs), answers
 * the handshake (HELLO) with its INFO frame and, while indications are on, sends one BEAT frame a
 * heart beat, from a file of RR intervals in ms (one a line, read round and round; 0 is a second
 * without a pulse), paced by those intervals on the main looper's clock, and its battery every 30
 * beats. The bytes are Frame's.
 */
public final class Sensor {

    public static final String NAME = "CIOO Sensor";
    public static final String ADDRESS = "C1:00:5E:00:10:01";
    public static final String SERIAL = "CS5E001001";
    /** The RR file the sensor reads unless a setting names another. */
    public static final String DEFAULT_FILE = "stubs/host/cn/talvizo/stubs/sensor/rr.txt";

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final int[] intervals;
    private int next;
    private long uptime;
    private int battery = 90;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private BluetoothGattDescriptor indications;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (gatt == null) {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, -52, new byte[0]);
                }
            }
            radio.postDelayed(this, 1000);
        }
    };

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            ShadowBluetoothGatt link = shadowOf(gatt);
            if (link.isClosed() || !link.isConnected()) {
                gatt = null;
                return;
            }
            int interval = intervals[next++ % intervals.length];
            uptime += interval > 0 ? interval : 1000;
            send(Frame.beat(uptime, Math.max(interval, 0)));
            if (next % 30 == 0) {
                send(Frame.encode(Frame.BATTERY, (byte) (battery = Math.max(battery - 1, 5))));
            }
            beatAfter();
        }
    };

    private Sensor(BluetoothAdapter adapter, int[] intervals) {
        this.adapter = adapter;
        this.intervals = intervals;
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(gatt -> radio.post(() -> accept(gatt)));
        radio.post(advertise);
    }

    /** The sensor, switched on near the device, streaming the RR intervals of that file. */
    public static Sensor switchOn(BluetoothAdapter adapter, String rrFile) {
        List<Integer> intervals = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(rrFile), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    intervals.add(Integer.parseInt(line.trim()));
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("no RR file: " + rrFile, e);
        }
        if (intervals.isEmpty()) {
            throw new IllegalArgumentException("no RR intervals in " + rrFile);
        }
        return new Sensor(adapter, intervals.stream().mapToInt(Integer::intValue).toArray());
    }

    /** Switched off: the link drops, no more advertising nor beats. */
    public void switchOff() {
        radio.removeCallbacks(advertise);
        radio.removeCallbacks(beat);
        shadowOf(device).setGattConnectionInterceptor(null);
        if (gatt != null && shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyDisconnection(ADDRESS);
        }
    }

    /** The app's new GATT client: the services to find, the link up, the beats on their way. */
    private void accept(BluetoothGatt client) {
        radio.removeCallbacks(beat);
        gatt = client;
        ShadowBluetoothGatt link = shadowOf(client);
        BluetoothGattService service = new BluetoothGattService(UartService.uartServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = new BluetoothGattCharacteristic(UartService.txCharacteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        indications = new BluetoothGattDescriptor(UartService.clientConfigDescriptorUuid,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        tx.addDescriptor(indications);
        service.addCharacteristic(tx);
        service.addCharacteristic(new BluetoothGattCharacteristic(UartService.rxCharacteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(tx);
        app = link.getGattCallback();
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                if (Frame.type(written.getValue()) == Frame.HELLO) {
                    byte[] serial = SERIAL.getBytes(StandardCharsets.US_ASCII);
                    byte[] info = Arrays.copyOf(new byte[]{2, 7, (byte) battery}, 3 + serial.length);
                    System.arraycopy(serial, 0, info, 3, serial.length);
                    send(Frame.encode(Frame.INFO, info));
                }
            }
        });
        link.notifyConnection(ADDRESS);
        beatAfter();
    }

    private void beatAfter() {
        int interval = intervals[next % intervals.length];
        radio.postDelayed(beat, interval > 0 ? interval : 1000);
    }

    /** One indication to the app, if it turned them on. */
    private void send(byte[] frame) {
        if (Arrays.equals(indications.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
            BluetoothGattCharacteristic indication = new BluetoothGattCharacteristic(tx.getUuid(), tx.getProperties(), tx.getPermissions());
            indication.setValue(frame);
            app.onCharacteristicChanged(gatt, indication);
        }
    }
}
