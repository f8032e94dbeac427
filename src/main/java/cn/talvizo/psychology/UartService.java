/*
 * Runs as a bound Android service that scans for a BLE device, opens a GATT connection and moves
 * raw bytes to and from a UART-style GATT service. It forwards GATT events to the callbacks object
 * and posts scan state to the UI bus. A client binds through LocalBinder, calls initialize, then
 * either calls connect with an address or starts a scan with setScanning(true). Scans run in
 * cycles on a background handler thread. Each scan lasts SCAN_LIMIT, then the timeout task stops
 * it and reports what was found, and the restart task scans again 8 seconds later unless a
 * connection is under way. When a connection comes up, services are discovered, indication on the
 * Tx characteristic is enabled, and incoming data arrives through onCharacteristicChanged.
 * connectionState, foundDevices and bluetoothGatt are shared by the binder caller, the worker
 * thread and the GATT callback thread.
 */
package cn.talvizo.psychology;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.talvizo.psychology.bluetooth.BleWrapperUiCallbacks;
import cn.talvizo.psychology.bus.UiBus;
import cn.talvizo.psychology.event.bt.BTDeviceState;

import cn.talvizo.psychology.utils.SPUtil;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.service.RoboService;

/**
 * 蓝牙服务，负责与底层蓝牙设备交互数据，传输数据，并不负责处理数据
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UartService extends RoboService implements BluetoothAdapter.LeScanCallback {
    /**
     * Every log call in this class uses this tag except the connection-state trace.
     */
    static final String TAG = UartService.class.getSimpleName();

    /**
     * The 0000xxxx-0000-1000-8000-00805f9b34fb entries use the Bluetooth base UUID with a 16-bit
     * assigned number. The UART service and its two characteristics share a custom base that
     * differs only in its last byte. The app writes to the rx characteristic and subscribes to the
     * tx characteristic.
     */
    public final static UUID
            txPowerServiceUuid       = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb"),
            txPowerLevelUuid         = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb"),
            firmwareRevisionUuid     = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"),
            deviceInfoServiceUuid    = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
            rxCharacteristicUuid     = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba"),
            uartServiceUuid          = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7"),
            txCharacteristicUuid     = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8"),
            clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * A default BleWrapperUiCallbacks.NULL instance. onCreate installs it, so callbacks is set
     * from creation on, before any client has bound.
     */
    public static final BleWrapperUiCallbacks nullCallbacks = new BleWrapperUiCallbacks.NULL();

    /**
     * Public so a bound client can assign its own receiver. Every gattCallback method forwards to
     * whatever this holds at the moment the event fires.
     */
    public BleWrapperUiCallbacks callbacks;

    /**
     * Set by initialize or isBluetoothEnabled. connect, the scan tasks and onLeScan read it, so
     * one of those two methods must run first.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Holds the one active GATT connection. connect closes any earlier one before replacing it,
     * and disconnect closes it and clears it.
     */
    BluetoothGatt bluetoothGatt;
    /**
     * Created in onCreate and released in onDestroy. Once it is null, each call site that checks
     * for null skips its work.
     */
    AsyncWorker asyncWorker;

    @Inject
    UiBus uiBus;

    @Override
    public void onCreate() {
        super.onCreate();
        asyncWorker = new AsyncWorker();
        callbacks = nullCallbacks;
    }

    /**
     * Lets an in-process client that binds get the service instance directly from the binder
     * returned by onBind.
     */
    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    /**
     * connect sets it connecting and onConnectionStateChange sets the outcome. The scan tasks and
     * onLeScan read it to decide whether to scan or auto-connect.
     */
    int connectionState = DEVICE_DISCONNECTED;
    //连接状态更新
    private static final int DEVICE_DISCONNECTED = 0;
    private static final int DEVICE_CONNECTING = 1;
    private static final int DEVICE_CONNECTED = 2;

    //找到的设备
    Map<BluetoothDevice, Integer> foundDevices = new ConcurrentHashMap<>();
    private BluetoothManager bluetoothManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Drops the GATT link when clients unbind, so the connection does not outlive the components
     * that use it.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        disconnect();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Must come before release. The stop path calls asyncWorker.removeCallbacks, which throws
        // IllegalStateException once the handler has been released.
        setScanning(false);

        if (asyncWorker != null)
            asyncWorker.release();
        asyncWorker = null;
    }

    private final IBinder binder = new LocalBinder();

    //初始化bluetoothManager适配器
    public final boolean initialize() {
        // Reuses a manager fetched earlier, but looks up the adapter again on every call. Returns
        // false and logs if either one is unavailable, for example a null adapter on hardware
        // without Bluetooth.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    // 连接到bluetoothAdapter指定的设备
    public final boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // Closing the previous GATT client first means repeated connect calls do not pile up open
        // clients.
        if (bluetoothGatt != null)
            bluetoothGatt.close();

        // Set before connectGatt, so the scan restart task and onLeScan stop starting new scans or
        // connections while this attempt runs.
        connectionState = DEVICE_CONNECTING;
        // autoConnect is false, so this is a direct connection attempt. Its outcome arrives in
        // gattCallback.onConnectionStateChange.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.d(TAG, "Trying to create a new connection,device address :" + address);
        deviceAddress = address;

        return true;
    }

    private String deviceAddress;

    //关闭已经连接的链接，不指定蓝牙通讯适配器
    public final void disconnect() {
        // Does nothing when no connection is open, so it is harmless to call from onUnbind more
        // than once.
        if (bluetoothGatt == null)
            return;

        Log.w(TAG, "mBluetoothGatt closed");
        deviceAddress = null;
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    //启用TXNotification
    public final void enableTxNotification() {
        if (bluetoothGatt == null) {
            Log.e(TAG, "enableTXNotification() no gatt available");
            return;
        }
        // The service only exists after discovery has finished, which is why onServicesDiscovered
        // calls this method.
        BluetoothGattService RxService = bluetoothGatt.getService(uartServiceUuid);
        if (RxService == null) {
            logError("Rx service not found!");
            return;
        }
        BluetoothGattCharacteristic TxChar =
                RxService.getCharacteristic(txCharacteristicUuid);
        if (TxChar == null) {
            logError("Tx charateristic not found!");
            return;
        }

        // 启用本地BLE Notification
        bluetoothGatt.setCharacteristicNotification(TxChar, true);

        // 启用远程BLE通知
        BluetoothGattDescriptor descriptor = TxChar
                .getDescriptor(clientConfigDescriptorUuid);
        // The local setCharacteristicNotification call only routes updates to
        // onCharacteristicChanged. The remote device sends nothing until this write to the client
        // configuration descriptor succeeds.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        if(!bluetoothGatt.writeDescriptor(descriptor)) {
            Log.e(TAG, "Enable indication failed");
        }
    }

    //写数据
    public final void writeRxCharacteristic(byte[] data) throws IOException {
        // With no connection the method returns without writing. A missing service or
        // characteristic throws IOException instead.
        if (bluetoothGatt == null) {
            Log.e(TAG, "writeRXCharacteristic() no gatt available");
            return;
        }
        BluetoothGattService rxService = bluetoothGatt.getService(uartServiceUuid);
        if (rxService == null) {
            logError("Rx service not found!");
            throw new IOException("RX Service not found");
        }
        BluetoothGattCharacteristic rxCharacteristic = rxService.getCharacteristic(rxCharacteristicUuid);
        if (rxCharacteristic == null) {
            logError("Rx characteristic not found!");
            throw new IOException("RX characteristic not found");
        }
        rxCharacteristic.setValue(data);
        // writeCharacteristic returns false when the request could not be started, and that case
        // is raised as IOException.
        if (!bluetoothGatt.writeCharacteristic(rxCharacteristic)) {
            throw new IOException("Write failed");
        }
    }

    private static void logError(String msg) {
        Log.e(TAG, msg);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status,
                                            int newState) {
            // Logs status and newState under a separate tag so the connection trace can be
            // filtered on its own.
            Log.e("usertrack", status + "_" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 连接到GATT_SERVER
                connectionState = DEVICE_CONNECTED;
                Log.v(TAG, "Connected to GATT server.");

                // Service discovery is posted to the worker thread instead of running on the GATT
                // callback thread.
                if (asyncWorker != null) {
                    asyncWorker.post(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothGatt.discoverServices();
                        }
                    });
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = DEVICE_DISCONNECTED;
                // The stored client is closed only while the adapter is still enabled.
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothGatt.close();
                }
                Log.v(TAG, "Disconnected from GATT server.");
            }

            //保存设备地址
            TalvizoContext.getInstance().setDeviceAddress(gatt.getDevice().getAddress());
            // Runs for every state change, disconnect included. Because the address saved in
            // TalvizoContext is what onLeScan matches against, later scans prefer this device.
            SPUtil.setDeviceAddress(UartService.this, gatt.getDevice().getAddress());

            // Clearing the map on each state change means a later timeout reports only devices
            // seen after this event.
            foundDevices.clear();
            callbacks.onDeviceStatusChanged(status,newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.w(TAG, "onServicesDiscovered received: " + status);
            // Notifications are enabled and callbacks are told only when discovery succeeds.
            // Failed discovery is just logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                enableTxNotification();
                callbacks.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            Log.v(TAG, "onCharacteristicRead status:" + status);
            // Failed reads are logged and not forwarded.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callbacks.onCharacteristicRead(characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            callbacks.onCharacteristicChanged(characteristic);
        }
    };


    /**
     * Length of one scan in milliseconds. With the 8000 ms restart delay, one full cycle takes 16
     * seconds.
     */
    private static final long SCAN_LIMIT = 8 * 1000;
    /**
     * Guarded by the synchronized setScanning, so two enables in a row start only one scan.
     */
    private boolean scanning;

    /**
     * Besides answering the question, it refreshes bluetoothManager and bluetoothAdapter, so
     * calling it also prepares the adapter that the scan and connect paths use.
     */
    public final boolean isBluetoothEnabled() {
        bluetoothManager = (BluetoothManager)getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
    }

    public final int getConnectionState() {
        return this.connectionState;
    }

    //设置扫描周期
    public final synchronized void setScanning(boolean enable) {
        // Returning early while a scan is running keeps a second timeout task from being
        // scheduled.
        if (enable) {
            if (scanning) {
                //正在扫描，不做任何操作
                return;
            }
            scanning = true;
            uiBus.post(BTDeviceState.STATE.DEVICE_SEARCHING);

            if (asyncWorker != null) {
                // The timeout is queued before the scan starts, so every started scan is stopped
                // SCAN_LIMIT later.
                asyncWorker.postDelayed(scanTimeoutTask, SCAN_LIMIT);
                asyncWorker.post(new Runnable() {
                    @Override
                    public void run() {
                        // startLeScan runs on the worker thread, and its results arrive in
                        // onLeScan.
                        bluetoothAdapter.startLeScan(UartService.this);
                    }
                });
            }
            Log.i(TAG, "START SCAN");
        } else {
            if (asyncWorker != null) {
                // Removing the pending timeout keeps a manual stop from also triggering the report
                // and the restart.
                asyncWorker.removeCallbacks(scanTimeoutTask);
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.stopLeScan(this);
                }
            }
            scanning = false;
            Log.i(TAG, "STOP SCAN");
        }
    }

    //扫描超时
    Runnable scanTimeoutTask = new Runnable() {
        // Example: a scan starts at t=0. At 8 s this task stops it. If no connection formed, it
        // posts FIND_OTHER_DEVICE when foundDevices holds sensors that were not chosen, or
        // DEVICE_NOT_FOUND otherwise. The restart is queued for 16 s whatever the connection
        // state.
        @Override
        public void run() {
            setScanning(false);  //停止扫描
            if (connectionState == DEVICE_DISCONNECTED) {
                if (foundDevices.size() > 0) {
                    uiBus.post(BTDeviceState.STATE.FIND_OTHER_DEVICE);
                } else {
                    uiBus.post(BTDeviceState.STATE.DEVICE_NOT_FOUND);
                }
            }
            if (asyncWorker != null) {
                asyncWorker.postDelayed(scanRestartTask, 8000);//间隔8s后发起扫描
            }
        }
    };

    //扫描间隔
    Runnable scanRestartTask = new Runnable() {
        @Override
        public void run() {
            // Returning here while connected or connecting ends the scan cycle until someone calls
            // setScanning(true) again.
            if (connectionState == DEVICE_CONNECTED || connectionState == DEVICE_CONNECTING) {
                //已经连接或正在连接
                return;
            }
            setScanning(true); //重启扫描
        }
    };

    /**
     * Acts only while disconnected, and ignores devices whose name is not the fixed sensor name.
     * It auto-connects when the device address matches the saved address or no address is saved
     * yet. Any other matching device is recorded with its first-seen RSSI, and repeat results for
     * it are ignored. Example: the saved address is A and device B reports. B is stored, so the
     * timeout posts FIND_OTHER_DEVICE.
     */
    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        //扫描回调
        if (connectionState == DEVICE_DISCONNECTED) {
            if (!TextUtils.equals(device.getName(), "CIOO Sensor")) {
                return;
            }
            if (TextUtils.equals(device.getAddress(), TalvizoContext.getInstance().getDeviceAddress())
                    || TextUtils.isEmpty(TalvizoContext.getInstance().getDeviceAddress())) {
                Log.d(TAG, "connect exist device :" + device.getAddress());
                if (asyncWorker != null) {
                    // connect runs on the worker thread, the same thread as discovery and scan
                    // start. It runs inline only when the worker is already gone.
                    asyncWorker.post(new Runnable() {
                        @Override
                        public void run() {
                            connect(device.getAddress());
                        }
                    });
                } else {
                    connect(device.getAddress());
                }
                return;
            }
            if (!foundDevices.containsKey(device)) {
                foundDevices.put(device, rssi);
            }
        }
    }

    /**
     * Returns the live concurrent map itself, so callers see later additions and the clears done
     * on state changes.
     */
    public final Map<BluetoothDevice, Integer> getFoundDevices() {
        return this.foundDevices;
    }

    /**
     * 内部实现线程，保证在非UI线程使用
     */
    static class AsyncWorker {

        /**
         * A dedicated thread whose looper runs every posted task one at a time, in order, off the
         * UI thread.
         */
        HandlerThread handlerThread;
        Handler handler;

        public AsyncWorker() {
            handlerThread = new HandlerThread(getClass().getName());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        /**
         * Same as postDelayed with zero delay, and throws IllegalStateException after release.
         */
        public final void post(Runnable runnable) {
            checkNotReleased();

            postDelayed(runnable,0);
        }
        public final void postDelayed(Runnable runnable, long delay) {
            checkNotReleased();

            handler.postDelayed(runnable, delay);
        }
        public final void removeCallbacks(Runnable runnable) {
            checkNotReleased();

            handler.removeCallbacks(runnable);
        }

        /**
         * Drops all pending tasks, such as a queued scan timeout or restart, then nulls the
         * handler. Any later call, including a second release, throws IllegalStateException.
         */
        public final void release() {
            checkNotReleased();
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        private void checkNotReleased() {
            if (handler == null)
                throw new IllegalStateException("Handler 已经释放，请重新初始化");
        }
    }

}
