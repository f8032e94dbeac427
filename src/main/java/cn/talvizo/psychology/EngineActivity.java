/*
 * Base screen that binds to UartService, brings a Bluetooth sensor to a connected state and then
 * runs an engine session on the ConnectWorker thread. onCreate either binds the service or, when
 * ResourceUtils returns resources for getFromSource(), hands that list to DownloadActivity and
 * finishes. Once bound, the service connection checks that Bluetooth is on and the service
 * initializes, registers this activity as the service's callbacks, and then either starts scanning
 * or, if already connected, posts engineTask at once. engineTask calls the subclass's setupEngine,
 * handshakes, starts the engine and then calls toggleTimer on the UI thread. Callbacks are
 * attached in onResume and swapped for UartService.nullCallbacks in onPause, and onDestroy
 * releases the worker, stops the engine and unbinds.
 */
package cn.talvizo.psychology;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.bluetooth.BleWrapperUiCallbacks;
import cn.talvizo.psychology.mind.Exception.EngineSensorException;
import cn.talvizo.psychology.mind.Exception.InvalidSensorStateException;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.io.PsychologyDevice;
import cn.talvizo.psychology.mind.thread.ConnectWorker;
import cn.talvizo.psychology.utils.PermissionsChecker;
import cn.talvizo.psychology.utils.download.ResourceUtils;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class EngineActivity extends BaseActivity implements BleWrapperUiCallbacks, IPositiveButtonDialogListener {
    public static final String TAG = "XADAX" + EngineActivity.class.getSimpleName();
    public int state;
    public UartService uartService;
    private int requestCodeBase = 21;
    /**
     * Subclasses can clear this so that stopEngine, including the call from onDestroy, leaves the
     * engine running.
     */
    protected boolean shouldStopEngine = true;
    /**
     * When false, startEngine skips Engine.start, but engineTask still handshakes and may still
     * toggle the timer.
     */
    protected boolean shouldStartEngine = true;

    /**
     * Set only on the bind path of onCreate, so onDestroy unbinds only when bindService was
     * actually called and never after the download path.
     */
    protected boolean serviceBound = false;
    /**
     * Nothing here resets this to false, so once the engine is stopped, every later engineTask of
     * this activity skips start and timer.
     */
    protected boolean engineStopped = false;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e(TAG, "onServiceConnected : mServiceConnection : " + serviceConnection + " ; mService : " + uartService);
            uartService = ((UartService.LocalBinder) iBinder).getService();
            Log.e(TAG, "onServiceConnected: mService : " + uartService);
            // With Bluetooth off, the user is asked to enable it and this callback ends there: no
            // location dialog, no initialize, no callbacks and no scan.
            if (!uartService.isBluetoothEnabled()) {
                requestBluetoothEnable();
                return;
            }
            showLocationDialog();

            // If the service cannot initialize, the activity cannot work, so it ends itself.
            if (!uartService.initialize()) {
                finish();
                return;
            }

            // Callbacks are registered before the state check so that scan, status and discovery
            // events from the service reach this activity.
            uartService.callbacks = EngineActivity.this;
            // Disconnected: start scanning and let the subclass react in onServiceReady.
            // Connected: discovery is not needed, so engineTask is posted directly. Any other
            // state does neither, but onPostConnect still runs.
            if (uartService.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "onServiceConnected: ---> scanLeDevice ");
                uartService.setScanning(true);
                Log.e(TAG, "onServiceConnected: ---> scanLeDevice ");
                onServiceReady();
            } else if (uartService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                postEngineTask();
            }
            onPostConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected");
            // Only the reference is dropped; attachToService and detachFromService do nothing
            // until the next connection.
            uartService = null;
        }
    };


    /**
     * Hook run right after scanning starts from a disconnected state; empty by default.
     */
    protected void onServiceReady() {

    }

    /**
     * Hook run at the end of each onServiceConnected that gets past the Bluetooth and initialize
     * checks, whatever the connection state.
     */
    protected void onPostConnect() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty list means resources for this source are still needed, so the screen goes to
        // the download page instead of binding; null or empty goes on to bind.
        List<String> list = ResourceUtils.getResourceList(this, getFromSource());
        if (list == null || list.size() == 0) {
            serviceBound = true;
            Intent gattServiceIntent = new Intent(this, UartService.class);
            Log.w(TAG, "initBtService:  mServiceConnection : " + serviceConnection);
            bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            //跳转至下载页面
            Intent intent = new Intent(this, DownloadActivity.class);
            intent.putExtra("download_list", (Serializable)list);
            intent.putExtra("from", getFromSource());
            startActivity(intent);
            finish();
        }
        Log.d(TAG, getClass().getSimpleName() + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    /**
     * Source id used for the resource lookup and sent as "from" to DownloadActivity; subclasses
     * override it, and the default is -1.
     */
    public int getFromSource(){
        return -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding is asynchronous, so on the first resume uartService is usually still null;
        // onServiceConnected sets the callbacks in that case.
        attachToService();
    }

    protected void attachToService() {
        if (uartService != null) {
            uartService.callbacks = EngineActivity.this;
            if (uartService.isBluetoothEnabled()) {
                showLocationDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        detachFromService();
    }

    protected void detachFromService() {
        if (uartService != null) {
            // Stops BLE events from reaching this activity while it is paused; onResume puts it
            // back as the callbacks.
            uartService.callbacks = UartService.nullCallbacks;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy ---> start");
        ConnectWorker.getInstance().release();
        stopEngine();
        // serviceConnection is assigned at construction, so in practice serviceBound alone decides
        // whether to unbind.
        if (serviceBound && serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    protected void stopEngine() {
        Log.w(TAG, "stopEngine: ---> stopEngine start ");
        // engineStopped is set even when the engine is already stopped. A task still running on
        // the worker checks it and skips startEngine and the timer.
        if (Engine.getInstance() != null && shouldStopEngine) {
            engineStopped = true;
            if (Engine.getInstance().getState() != Engine.ENGINE_PLAY_STATE_STOPPED) {
                Log.w(TAG, " stop(Engine.MIND_FINISH_FLAG_USER_ABORT) ");
                Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_USER_ABORT);
            }
        }
    }

    abstract protected void setupEngine();

    /**
     * Runs on the worker thread. The engineStopped check between handshake and start lets a stop
     * that happens during the handshake cancel the start. Sensor and IO failures are only printed,
     * and the engine then stays unstarted.
     */
    protected void runEngineFlow() {
        try {
            handshakeSensor();
            if (engineStopped) return;
            startEngine();
        } catch (EngineSensorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidSensorStateException e) {
            e.printStackTrace();
        }
    }

    protected final void handshakeSensor() throws InvalidSensorStateException, IOException, EngineSensorException {
        // The handshake runs only when the device reports it needs one; any other status goes straight
        // to start.
        if (Engine.getInstance().getDevice().getHandShakeStatus() == PsychologyDevice.DEVICE_NEED_HAND_SHAKE) {
            Log.d(TAG, "engine handshake start");
            Engine.getInstance().connectSensor(uartService);
            Log.d(TAG, "engine handshake end");
        }
    }

    protected final void startEngine() {
        if (shouldStartEngine) {
            Engine.getInstance().start();
        }
    }

    /**
     * Called on the UI thread after a successful handshake, and from checkConnectionState when
     * connected.
     */
    abstract protected void toggleTimer();

    /**
     * Called on the UI thread when the device disconnects, and from checkConnectionState when
     * disconnected.
     */
    abstract protected void resetEngineState();

    @Override
    public void onDeviceStatusChanged(int connectStatus, int statusChange) {
        Log.d(TAG, "onDeviceStatusChanged UI");

        // On connect, scanning stops. On disconnect, the device object is told, the subclass
        // resets, and scanning resumes, all on the UI thread.
        if (statusChange == BluetoothProfile.STATE_CONNECTED) {
            uartService.setScanning(false);
        } else if (statusChange == BluetoothProfile.STATE_DISCONNECTED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Engine.getInstance().getDevice().connectionStateChange(false);
                    } catch (EngineSensorException e) {
                        e.printStackTrace();
                    } catch (InvalidSensorStateException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    resetEngineState();
                    uartService.setScanning(true);
                }
            });
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // After a fresh connection, service discovery is what starts the engine task; when the
        // service is already connected, onServiceConnected posts it instead.
        postEngineTask();
    }


    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // Each notification's bytes are passed whole to the engine's device; they are dropped when
        // the engine has no device.
        byte[] data = characteristic.getValue();
        PsychologyDevice<UartService> device = Engine.getInstance().getDevice();
        if (device != null) {
            device.onDataReceived(data, 0, data.length);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {

    }

    // Sets up and starts the engine on the worker thread, then starts the timer on the UI thread
    Runnable engineTask = new Runnable() {
        @Override
        public void run() {
            setupEngine();
            runEngineFlow();
            // A handshake that threw leaves the device waiting for one: the timer stays as it is.
            if (engineStopped || Engine.getInstance().getDevice().getHandShakeStatus() != PsychologyDevice.DEVICE_HAND_SHAKED) {
                return;
            }
            // toggleTimer touches views, so it is posted to the UI thread instead of running on
            // the worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleTimer();
                }
            });
        }
    };

    public final void postEngineTask() {
        // Moves engineTask off the UI thread; called on service discovery and when
        // onServiceConnected finds the link already connected.
        ConnectWorker.getInstance().post(engineTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 30 is handled here: any result other than cancel restarts scanning.
        if (requestCode == 30) {
            if (resultCode != Activity.RESULT_CANCELED) {
                uartService.setScanning(true);
            }
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // For the dialog with request code 10001, nothing happens if no devices were found;
        // otherwise the best-ranked found device is connected by address.
        if (requestCode == 10001 && uartService != null) {
            Map<BluetoothDevice, Integer> bluetoothDeviceMap = uartService.getFoundDevices();
            if (bluetoothDeviceMap.size() == 0) {
                return;
            }
            // Connect to the device with the highest value
            List<Map.Entry<BluetoothDevice, Integer>> list = new ArrayList<>(bluetoothDeviceMap.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<BluetoothDevice, Integer>>() {
                public int compare(Map.Entry<BluetoothDevice, Integer> o1, Map.Entry<BluetoothDevice, Integer> o2) {
                    // Ascending by value, so the last entry holds the largest: values -80, -55,
                    // -70 sort to -80, -70, -55, and the device with -55 is connected.
                    return o1.getValue() - o2.getValue();
                }
            });
            String address = list.get(list.size() - 1).getKey().getAddress();
            uartService.connect(address);
        } else if (requestCode == 10002) {
            // 10002 is the request code of the location dialog built in showLocationDialog; its
            // positive button opens the location settings.
            PermissionsChecker.openLocationSettings(this);
        }
    }

    /**
     * Brings the screen in line with the current link: reset when disconnected, toggle the timer
     * when connected, and nothing for other states or when no service is bound.
     */
    protected final void checkConnectionState() {

        if (uartService == null) {
            return;
        }

        int state = uartService.getConnectionState();

        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                resetEngineState();
                break;
            case BluetoothProfile.STATE_CONNECTED:
                toggleTimer();
                break;
        }
    }

    protected final void showLocationDialog() {
        if (!PermissionsChecker.isLocationEnabled(EngineActivity.this)) {
            // The tag lookup stops a second dialog from stacking when both onServiceConnected and
            // onResume call this while location is off.
            SimpleDialogFragment simpleDialogFragment = (SimpleDialogFragment) getSupportFragmentManager().findFragmentByTag("open_location");
            if (simpleDialogFragment == null) {
                SimpleDialogFragment
                        .createBuilder(EngineActivity.this, getSupportFragmentManager())
                        .setMessage(R.string.open_location)
                        .setPositiveButtonText(R.string.settings)
                        .setNegativeButtonText(R.string.cancel)
                        .setTag("open_location")
                        .setRequestCode(10002)
                        .show();
            } else {
                Log.d(TAG, "show boolean : " + simpleDialogFragment.getShowsDialog());
            }
        }
    }
}
