/*
 * Hosts the Cocos2d-x JavaScript game and links it to a Bluetooth LE sensor through UartService
 * and the shared Engine singleton. onCreate binds the service. When it connects and GATT services
 * are discovered, engineStartRunnable configures and starts the engine on the ConnectWorker
 * thread. Engine listener callbacks are turned into JSON and pushed to the script through
 * notifyJs, while the script calls the static js2Native with string commands, so static fields
 * such as instance, gameReady and engineReady are shared by both paths. A training result is
 * stored locally and uploaded, and the upload response opens the report screen before
 * exitActivityRelease tears down the service, engine, bus registration and Cocos2d-x.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.ExceptionDialogFragment;
import cn.talvizo.psychology.TestGameActivity;
import cn.talvizo.psychology.TestingResult;
import cn.talvizo.psychology.TrainReportActivity;
import cn.talvizo.psychology.UartService;
import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.bluetooth.BleWrapperUiCallbacks;
import cn.talvizo.psychology.bus.BackgroundBus;
import cn.talvizo.psychology.bus.UiBus;
import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.event.bt.BTDeviceState;
import cn.talvizo.psychology.mind.Exception.EngineSensorException;
import cn.talvizo.psychology.mind.Exception.InvalidSensorStateException;
import cn.talvizo.psychology.mind.engine.BinaWave;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.engine.HrvPower;
import cn.talvizo.psychology.mind.engine.HrvValue;
import cn.talvizo.psychology.mind.engine.SensorTable;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.mind.event.SensorEventListener;
import cn.talvizo.psychology.mind.io.PsychologyDevice;
import cn.talvizo.psychology.mind.thread.ConnectWorker;
import cn.talvizo.psychology.network.BaseResponse;
import cn.talvizo.psychology.network.request.UploadTestingDataRequest2;
import cn.talvizo.psychology.network.request.UploadTestingDataResponse;
import cn.talvizo.psychology.utils.GetLevelUtils;
import cn.talvizo.psychology.utils.GetTestResultRequestUtils;
import cn.talvizo.psychology.utils.HandleImage;
import cn.talvizo.psychology.utils.PermissionsChecker;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.utils.Util;
import cn.talvizo.psychology.utils.Utils;

import com.avast.android.dialogs.fragment.ProgressDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.JudgeExit;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;

/**
 * Serves four callback roles: the exception dialog's key-down hook, BLE UI callbacks from
 * UartService, engine sensor events, and positive-button clicks of the simple dialogs, which are
 * told apart by request code.
 */
public class AppActivity extends Cocos2dxActivity implements ExceptionDialogFragment.KeyDownCallBack,
        BleWrapperUiCallbacks, SensorEventListener, IPositiveButtonDialogListener {
    public static final String TAG = "AppActivity";

    /**
     * Set in onCreate and cleared in onDestroy; the static script bridge reaches the live activity
     * through it, so script commands that use it need an activity between those two calls.
     */
    static AppActivity instance;
    /**
     * Handed to UartService.callbacks and to Engine.setListener so both callback paths reach this
     * activity.
     */
    WeakReference<AppActivity> activityRef;

    /**
     * Static, so it outlives one activity and is reset in initData. prepareEngine sets it, and it
     * gates the back-key exit and the resume check in onResume.
     */
    private static boolean engineReady = false;

    /**
     * Null until onServiceConnected takes it from the local binder, which is why most methods that
     * touch it check for null first.
     */
    protected UartService uartService = null;
    protected boolean canStartEngine = true;
    /**
     * Raised when shutdown begins (stopEngine, a second back press, the release runnable);
     * initEngine and engineStartRunnable return early once it is set, and further back presses are
     * swallowed.
     */
    protected boolean exiting = false;

    /**
     * One dialog instance is reused for every error state: shown in onCreate, then re-shown or
     * switched to another animation by showServiceDialog.
     */
    ExceptionDialogFragment exceptionDialog = new ExceptionDialogFragment();

    /**
     * uiBus is registered only between onStart and onStop, so its events reach the subscriber
     * methods only while the activity is visible; backgroundBus stays registered from onCreate
     * until exitActivityRelease.
     */
    public UiBus uiBus = RoboGuice.getInjector(TalvizoContext.getInstance().getContext()).getInstance(UiBus.class);
    public BackgroundBus backgroundBus = RoboGuice.getInjector(TalvizoContext.getInstance().getContext()).getInstance(BackgroundBus.class);
    /**
     * Created on the main thread in onCreate and set to null in onDestroy; every post is guarded
     * by a null check, so timeout and delayed dialog work are skipped after destruction.
     */
    Handler handler;

    /**
     * Records the bindService result so unbindService runs at most once, whether
     * exitActivityRelease or onDestroy gets there first.
     */
    private boolean serviceBound = false;


    /**
     * Last code passed to onError; handleState compares it with -19 so repeated not-found events
     * do not raise the same error again.
     */
    private int errorCode = 1000;
    private static boolean gameReady = false;
    /**
     * Static guard: a second onCreate while it is true returns right after super.onCreate,
     * skipping binding and bus registration; onDestroy clears it.
     */
    private static boolean activityCreated = false;

    /**
     * Time of the last back press that showed the quit toast; a second press within 2000 ms of it
     * starts the exit.
     */
    private long lastBackPressTime;

    /**
     * Starts at -10. COCOS_STOP_ENGINE stores its flag here, and once the value is zero or more
     * notifyJs drops every message; for example, flag 0 gives exitFlag 0 and silences the script
     * callbacks.
     */
    private int exitFlag = -10;
    /**
     * True between onResume and onPause; showServiceDialog does nothing while it is false.
     */
    private boolean resumed = false;
    /**
     * Stays false until code -1000 first passes through showServiceDialog; after that, sensor
     * errors and long stops can trigger timeoutExitRunnable.
     */
    boolean timeoutExitEnabled = false;
    private long stopTimestamp = 0L;
    /**
     * 2 * 60 * 1000 = 120000 ms, the delay used both for the sensor-error timeout and for the
     * background-stop check in onResume.
     */
    int timeoutMillis = 2 * 60 * 1000;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.i(TAG, "AppActivity onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // A repeated creation stops here, leaving initialisation to the activity that already ran
        // it.
        if (activityCreated) return;
        activityCreated = true;
        activityRef = new WeakReference<>(this);

        // The weak reference was just built from this, so instance is this activity.
        instance = activityRef.get();
        exceptionDialog.setKeyDownCallBack(instance);
        // Resets the static flags and binds UartService; the statics must be cleared because they
        // survive from any earlier activity.
        initData();
        // The exception dialog is shown at once, before any device state is known, and stays up
        // until showServiceDialog receives -1000.
        exceptionDialog.show(getSupportFragmentManager(), "exception");


        handler = new Handler();

        // Registering lets the @Subscribe methods below receive events posted on the background
        // bus.
        backgroundBus.register(this);

        // keep the background bus reachable for objects without a context
        SingletonBus.getInstance().setBackgroundBus(backgroundBus);

        HandleImage.getInstance();
        // The image helper singleton is created first, then its cached bitmap is recycled.
        HandleImage.recycleCachedBitmap();
    }

    @Override
    public void handleIntent() {
        // Launch extras: testType defaults to 0, and the values 6 and 7 change when the engine is
        // prepared and blank the progress score of a training result.
        obbPath = getIntent().getStringExtra("obb_path");
        gameName = getIntent().getStringExtra("game_name");
        testType = getIntent().getIntExtra("test_type", 0);
        Log.i(TAG, "handleIntent: -> obbPath : " + obbPath + " ; gameName : " + gameName + " ; testType : " + testType);
    }


    protected void btEnable() {
        // Request code 2 is matched in onActivityResult, which starts scanning when the user did
        // not cancel.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
    }

    public void startEngine() {
        // Posting to ConnectWorker keeps the handshake and engine start off the UI thread.
        ConnectWorker.getInstance().post(engineStartRunnable);
    }

    /// Start a BLE scan when Bluetooth is enabled, otherwise stop scanning.
    final void scanLeDevice() {
        if (uartService == null) {
            return;
        }
        // Scanning follows the adapter state, so calling this with Bluetooth off switches scanning
        // off instead of failing.
        boolean bluetoothEnabled = uartService.isBluetoothEnabled();
        if (!bluetoothEnabled) {
            uartService.setScanning(false);
        } else {
            uartService.setScanning(true);
        }
    }

    private void initData() {

        // Both flags are static and may hold values from a previous activity, so they are cleared
        // before the new session starts.
        engineReady = false;
        gameReady = false;
        isFinish = false;

        initBtService();
    }

    /**
     * Handshake first, then start, with an exit check in between so a shutdown during the
     * handshake does not restart the engine. Exceptions are only logged, so engineStartRunnable
     * still goes on to btDeviceConnected.
     */
    void initEngine() {
        try {
            engineHandShake();
            if (exiting) {
                return;
            }
            engineStart();

        } catch (EngineSensorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidSensorStateException e) {
            e.printStackTrace();
        }

    }

    protected void engineHandShake() throws InvalidSensorStateException, IOException, EngineSensorException {

        Log.d(TAG, "engine state:" + Engine.getInstance().getState());
        // The sensor is connected only when the device reports handshake status 1; any other
        // status leaves the engine as it is.
        if (Engine.getInstance().getDevice().getHandShakeStatus() == 1) {
            Log.d(TAG, "engine handshake start");
            Engine.getInstance().connectSensor(uartService);
            Log.d(TAG, "engine handshake end");
        }
    }

    /**
     * Called from onResume to resync with the link. State 2 stops scanning and starts a stopped
     * engine, and reports any other engine state as a sensor error. State 0 shows the
     * disconnection dialog and rescans. Other states are ignored.
     */
    private void refreshState() {
        if (uartService == null) {
            return;
        }
        int connectState = uartService.getConnectionState();
        switch (connectState) {
            case 2: {
                btDeviceConnected();
                if (Engine.getInstance().getState() == Engine.ENGINE_PLAY_STATE_STOPPED) {
                    Engine.getInstance().start();
                } else {
                    onError(ERROR_CODE_SENSOR_ERROR);
                }
            }
            break;
            case 0:
                btDeviceDisConnected();
                break;
        }
    }

    /**
     * Static entry point for script commands. Content is parsed only when non-empty, so a command
     * that reads keys from empty content throws and is reported as result -1. Commands that return
     * inside the switch supply their own message and body; those that break all end as
     * {"result":0,"message":0,"body":""}.
     */
    public static String js2Native(String cmd, String content) {
        int result = -1;
        try {
            // content为固定的json格式字符串
            Log.d(TAG, "from js cmd:" + cmd + "     content:" + content);
            JSONObject json = null;
            if (!TextUtils.isEmpty(content)) {
                json = new JSONObject(content);
            }
            switch (cmd) {
                case "COCOS_GAME_READY":
                    // The engine is stopped first so the game starts from a stopped state; for
                    // test types 6 and 7 it is then prepared at once instead of on
                    // COCOS_START_ENGINE.
                    Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_EXCEPTION);
                    gameReady = true;
                    Log.i(TAG, "COCOS_GAME_READY  " );
                    instance.resumeIfHasFocus();
                    if (testType == 7 || testType == 6) {
                        prepareEngine();
                    }

                    break;
                case "COCOS_START_ENGINE":
                    Log.i(TAG, "COCOS_START_ENGINE  " );
                    // The inverse of the COCOS_GAME_READY test, so each test type prepares the
                    // engine exactly once on one of the two commands.
                    if (!(testType == 7 || testType == 6)) {
                        prepareEngine();
                    }
                    return wrapResult(0, 0, "");

                case "COCOS_PAUSE_ENGINE":
                    Engine.getInstance().pause();
                    return wrapResult(0, 0, "");

                case "COCOS_RESUME_ENGINE":
                    Engine.getInstance().resume();
                    return wrapResult(0, 0, "");

                case "COCOS_STOP_ENGINE":
                    // Flag 0 stops with the exception flag; any other value is passed to the
                    // engine and marks a normal exit. In both cases the flag is stored in
                    // exitFlag, which silences notifyJs when it is zero or more.
                    int flag = json.getInt("flag");
                    if (flag == 0) {
                        Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_EXCEPTION);
                    } else {
                        Engine.getInstance().stop(flag);
                        JudgeExit.setIsNormalExit(true);
                    }
                    instance.exitFlag = flag;
                    return wrapResult(0, 0, "");
                case "COCOS_GET_CHECK_STATE":
                    int checkState = Engine.getInstance().getState();
                    JSONObject res = new JSONObject();
                    // Body is the string {"state":n}, where n is the raw engine state.
                    res.put("state", checkState);
                    return wrapResult(0, 0, res.toString());

                case "COCOS_READ_MIND_VALUE":
                    int mindType = json.getInt("mindType");
                    int mindValue = Engine.getInstance().readMindValue(mindType);
                    JSONObject mindRes = new JSONObject();
                    mindRes.put("mindValue", mindValue);
                    return wrapResult(0, 0, mindRes.toString());

                case "COCOS_SET_MIND_TYPE":
                    mindType = json.getInt("mindType");
                    int value = json.getInt("value");
                    // The engine's return code travels in the message field while result stays 0.
                    int message = Engine.getInstance().setMindType(mindType, value);
                    return wrapResult(0, message, "");

                case "COCOS_SET_TRAINING_SCORE":
                    int score = json.getInt("score");
                    int finalResult = json.getInt("finalResult");
                    message = Engine.getInstance().setTrainingScore(score, finalResult);
                    return wrapResult(0, message, "");

                case "COCOS_UNZIP_RESOURCE":
                    String srcPath = json.getString("srcPath");
                    String destPath = json.getString("destPath");
                    // unzipRes's 1/0 return value is not checked, so the script sees success even
                    // when the copy failed.
                    unzipRes(srcPath, destPath);
                    return wrapResult(0, 0, "");

                case "COCOS_GET_RESOURCE_PATH":
                    String resPath = Utils.getObbDirectory();
                    JSONObject resourceRes = new JSONObject();
                    resourceRes.put("resPath", resPath);
                    return wrapResult(0, 0, resourceRes.toString());

                case "COCOS_SET_SENSOR_TABLE":
                    int tableType = json.getInt("type");
                    String tableJson = json.getString("sensorTable");
                    // The table arrives as a JSON string nested inside the content and is parsed
                    // separately with Gson.
                    SensorTable table = Util.Gsons.fromJson(tableJson, SensorTable.class);

                    message = Engine.getInstance().setSensorTable(tableType, table);
                    return wrapResult(0, message, "");

                case "COCOS_GET_SENSOR_TABLE":
                    tableType = json.getInt("type");
                    // An empty table is filled by the engine and sent back serialised as the body.
                    SensorTable sensorTable = new SensorTable();
                    message = Engine.getInstance().getSensorTable(tableType, sensorTable);

                    return wrapResult(0, message, Util.Gsons.toJson(sensorTable));

                case "COCOS_SHOW_DIALOG":
                    String state = json.optString("state");
                    String desc = json.optString("desc");
                    JSONObject button = json.optJSONObject("button");
                    String buttonText = "";
                    String buttonCmd = "";
                    if (button != null) {
                        buttonText = button.optString("text");
                        buttonCmd = button.optString("cmd");
                    }
                    break;
                case "COCOS_GET_INDEX":
                    int indexType = json.getInt("indexType");
                    int index = Engine.getInstance().getIndex(indexType);
                    JSONObject indexRes = new JSONObject();
                    indexRes.put("index", index);
                    return wrapResult(0, 0, indexRes.toString());

                case "COCOS_QUIT_GAME":
                    // Quitting is ignored once the activity is finishing or has been destroyed.
                    if (!isFinish && instance != null) {
                        instance.exitActivityRelease(false, false);
                    }

                    Log.i("AppActivity", "COCOS_QUIT_GAME");
                    result = 0;
                    break;
                default:
                    result = 0;
                    break;
            }
            // Reached only by the commands that break out of the switch.
            result = 0;
        } catch (Exception e) {
            result = -1;
        }

        return wrapResult(result, 0, "");
    }

    /**
     * Runs the script function engineCallback on the GL thread. Gson turns content into a quoted
     * JS string literal, for example {"battery":80} becomes "{\"battery\":80}", so the script
     * receives JSON text; cmd is inserted verbatim between quotes.
     */
    public void notifyJs(final String cmd, final String content) {
        Log.v(TAG, "notify js:cmd : " + cmd + " content:" + content);
        if (exitFlag >= 0) {
            Log.i("notifyJs AppActivity", "notifyJs isFinish");
            return;
        }
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("engineCallback(\"" + cmd + "\"," + Util.Gsons.toJson(content) + ")");
            }
        });
    }


    /**
     * Every bridge reply has this shape. The body is always a string, so
     * wrapResult(0,0,"{\"state\":3}") gives {"result":0,"message":0,"body":"{\"state\":3}"} and
     * the script must parse the body again.
     */
    public static String wrapResult(int result, int message, String body) {
        JSONObject res = new JSONObject();
        try {
            res.put("result", result);
            res.put("message", message);
            res.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("usertrack", "result:" + res.toString());
        return res.toString();

    }

    private static void prepareEngine() {
        // The engine starts only when the link is in state 2 and the engine is stopped, yet
        // engineReady is set either way, which enables the back-key exit even without a sensor.
        if (instance.uartService.getConnectionState() == 2) {
            if (Engine.getInstance().getState() == Engine.ENGINE_PLAY_STATE_STOPPED) {
                Engine.getInstance().start();
            }
        }
        engineReady = true;
    }


    /**
     * Copies one entry of the OBB archive to resPath, creating missing parent directories; returns
     * 1 on success and 0 on any IOException.
     */
    public static int unzipRes(String entryPath, String resPath) {
        try {
            InputStream is = Cocos2dxHelper.getObbFile().getInputStream(entryPath);

            File destFile = new File(resPath);
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }

            destFile.createNewFile();
            Utils.copyStream(is, destFile);
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }


    // --------------------------------------------------------UI callback ------------------

    @Override
    public void onDeviceStatusChanged(int id, int status) {
        Log.d(TAG, "onDeviceStatusChanged UI");
        if (status == 2) { // connected: stop scanning
            uartService.setScanning(false);
        } else if (status == 0) { // disconnected
            // A disconnection is handled on the UI thread: the engine's device is told the link is
            // down, with its exceptions (null included) only logged, and then the disconnection
            // dialog and rescan follow.
            runOnUiThread(new Runnable() {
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

                    btDeviceDisConnected();
                }
            });
        }
    }

    final void btDeviceConnected() {
        // Once a device is linked, scanning stops.
        uartService.setScanning(false);
    }

    final void btDeviceDisConnected() {
        // Code -19 makes showServiceDialog use errorState 0; scanning then restarts so the device
        // can be found again.
        showServiceDialog(-19);
        if (uartService != null) {
            uartService.setScanning(true);
        }

        Log.i(TAG, "btDeviceDisConnected");
    }


    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Service discovery on the GATT link is what triggers the engine start.
        startEngine();
        Log.i(TAG, "onServicesDiscovered");
    }


    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // The whole characteristic value is passed to the device parser as one buffer; it is
        // dropped when the engine has no device yet.
        final byte[] data = characteristic.getValue();
        PsychologyDevice<UartService> device = Engine.getInstance().getDevice();
        if (device != null) {
            device.onDataReceived(data, 0, data.length);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {

    }


    // -----------------------service------------------------------------------

    protected void initBtService() {
        Intent gattServiceIntent = new Intent(this, UartService.class);
        Log.i(TAG, "initBtService:  mServiceConnection : " + mServiceConnection);
        // BIND_AUTO_CREATE creates the service if needed; the result decides whether unbindService
        // is called later.
        serviceBound = bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * When the service connects, a disabled adapter leads to the enable request, and scanning then
     * resumes in onActivityResult. Otherwise the location check runs, the service is initialised
     * (the activity finishes if that fails), this activity becomes the callback target, and the
     * activity either scans (state 0) or starts the engine (state 2).
     */
    private ServiceConnection mServiceConnection =
            new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder service) {
                    uartService = ((UartService.LocalBinder) service).getService();
                    if (!uartService.isBluetoothEnabled()) {
                        btEnable();
                    } else {
                        setLocationEnable();

                        if (!uartService.initialize()) {
                            finish();
                        }

                        uartService.callbacks = activityRef.get();
                        if (uartService.getConnectionState() == 0) {
                            scanLeDevice();
                        } else if (uartService.getConnectionState() == 2) {
                            startEngine();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    Log.i(TAG, "onServiceDisconnected");
                }
            };


    /**
     * The engine starts only while canStartEngine is true; nothing in this class sets it back to
     * true.
     */
    protected void engineStart() {
        if (canStartEngine) {
            Engine.getInstance().start();
        } else {
            canStartEngine = false;
        }
    }


    /**
     * Runs on ConnectWorker: configures the engine, handshakes and starts it, and then stops
     * scanning on the UI thread unless a shutdown began meanwhile. onDestroy drops the reference.
     */
    Runnable engineStartRunnable = new Runnable() {
        @Override
        public void run() {
            initMind();
            initEngine();
            if (exiting) {
                return;
            }
            runOnUiThread(new Runnable() {
                public void run() {

                    btDeviceConnected();
                }
            });
        }
    };

    protected void stopEngine() {
        if (uartService != null) {
            // Swapping in nullCallbacks stops BLE events reaching this activity while it shuts
            // down.
            uartService.callbacks = UartService.nullCallbacks;
            uartService.setScanning(false);
        }
        if (Engine.getInstance() != null) {
            // exiting is set before the stop so an engineStartRunnable running at the same moment
            // returns early; clearing the listener keeps further engine events from reaching
            // notifyJs.
            exiting = true;
            Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_EXCEPTION);
            Engine.getInstance().setListener(null);
        }

    }


    /// Configure the engine for the current game.
    protected void initMind() {
        Engine.getInstance().setEngineType(Engine.MIND_OPEN_GAME);
        Engine.getInstance().setListener(activityRef.get());

        // Any earlier session is stopped before the new game settings are applied.
        Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_EXCEPTION);
        Engine.getInstance().setGameList("asb", gameName);

        // Maps the game name to 0..4, and that index to a program name; for example "bee" gives 1
        // and PSY_PROGRAM_NAME_NAMES[2]. Unknown names keep -1, so gameIndex stays empty, and a
        // null gameName makes the string switch throw NullPointerException.
        int trainIndex = -1;
        switch (gameName) {

            case "yoga":
                trainIndex = 0;
                break;
            case "bee":
                trainIndex = 1;
                break;
            case "hehua":
                trainIndex = 2;
                break;
            case "colorball":
                trainIndex = 3;
                break;
            case "wuziqi":
                trainIndex = 4;
                break;
        }

        String gameIndex = "";
        switch (trainIndex) {

            case 0:
                gameIndex = TestingResult.PSY_PROGRAM_NAME_NAMES[1];
                break;
            case 1:
                gameIndex = TestingResult.PSY_PROGRAM_NAME_NAMES[2];
                break;
            case 2:
                gameIndex = TestingResult.PSY_PROGRAM_NAME_NAMES[3];
                break;
            case 3:
                gameIndex = TestingResult.PSY_PROGRAM_NAME_NAMES[4];
                break;
            case 4:
                gameIndex = TestingResult.PSY_PROGRAM_NAME_NAMES[5];
                break;
        }
        // The game list is set a second time, replacing the raw game name with the program name.
        Engine.getInstance().setGameList("asb", gameIndex);
        Engine.getInstance().setMindProgram(gameIndex);
        Engine.getInstance().setReportType(Engine.REPORT_TYPE_GAME);
        // Both mind types are reset to 0 before each session.
        Engine.getInstance().setMindType(Engine.MIND_TYPE_SENSOR_SCORE, 0);
        Engine.getInstance().setMindType(Engine.MIND_TYPE_HRV_VALIDATION, 0);
    }


    @Override
    public void onError(int error) {
        errorCode = error;
        JSONObject res = new JSONObject();
        try {
            res.put("errorNo", error);
            notifyJs("onError", res.toString());
            if (isFinish) {
                return;
            }
            showServiceDialog(error);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEngineState(int state, int step, int error) {

    }

    @Override
    public void onPsychologyState(int data1, int data2, int data3) {
        JSONObject res = new JSONObject();

        try {
            res.put("data1", data1);
            res.put("data2", data2);
            res.put("data3", data3);

            notifyJs("onPsychologyState", res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*绘制波形
    type：1表示hrv，2表示scl
 */
    @Override
    public void onPsychologyChart(int curTime, int value, int type) {

        // The type only chooses the log label; every type is forwarded to the script.
        if (type == 1) {
            Log.v(TAG, "=============HRV======= " + curTime + " value: " + value);
        } else if (type == 2) {
            Log.v(TAG, "=============SCL======= " + curTime + " value: " + value);
        }
        JSONObject res = new JSONObject();

        try {
            res.put("curTime", curTime);
            res.put("value", value);
            res.put("type", type);
            notifyJs("onPsychologyChart", res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLightData(int light) {

    }

    @Override
    public void onMusicSwitched(int id, int trackIndex, String path) {

    }


    @Override
    public void onBinaWave(int channel, BinaWave binaWave) {

    }

    /*
    hrv数据
     */
    @Override
    public void onHrvData(int time, HrvValue hrvValue, HrvPower hrvPower) {
        // hrvValue and hrvPower are JSON strings nested as string fields, so the script must parse
        // each one again.
        JSONObject res = new JSONObject();
        try {
            res.put("time", time);
            res.put("hrv_value", Util.Gsons.toJson(hrvValue));
            res.put("hrv_power", Util.Gsons.toJson(hrvPower));

            notifyJs("onHrvData", res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    hr  心率值
     */
    @Override
    public void onHeartRateData(int time, int hr) {
        JSONObject res = new JSONObject();

        try {
            res.put("time", time);
            res.put("hr", hr);
            // value is always sent as 0 next to the real heart rate.
            res.put("value", 0);
            notifyJs("onHeartRateData", res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /*
    压力数据
    stress：压力水平
     */
    @Override
    public void onPressureData(int time, int stress) {
        JSONObject res = new JSONObject();

        try {
            res.put("time", time);
            res.put("stress", stress);
            res.put("value", 0);

            // Pressure data reaches the script under the command name onStressData.
            notifyJs("onStressData", res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*
    放松度
    relax 放松度
     */
    @Override
    public void onRelaxData(int time, int relax) {
        JSONObject res = new JSONObject();

        try {
            res.put("time", time);
            res.put("relax", relax);
            res.put("value", 0);
            notifyJs("onRelaxData", res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBattery(int battery) {
        JSONObject res = new JSONObject();

        try {
            res.put("battery", battery);
            notifyJs("onBattery", res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHRVValidation(int value, int abnorFlag, int validCount) {
        JSONObject res = new JSONObject();
        try {
            res.put("value", value);
            res.put("abnorFlag", abnorFlag);
            res.put("validCount", validCount);
            notifyJs("onHRVValidation", res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*

    onTrainingResult 得到训练结果，保存到本地并上传

     */
    TrainingResult trainingResult;

    @Override
    public void onTrainingResult(final TrainingResult trainingResult) {
        Log.w("usertrack", "onTrainingResult:" + trainingResult);
        if (trainingResult != null) {
            int[] emojs = getResources().getIntArray(R.array.emoj);
            String[] results = getResources().getStringArray(R.array.train_suggest_txt);
            String[] suggests = {"", "", "", ""};
            // For test types 6 and 7 the progress score is blanked before the upload request is
            // built.
            if (testType == 7 || testType == 6) {
                trainingResult.setProgressScore("");
            }

            // Suggestion text depends on the game; an unknown name keeps four empty strings.
            switch (gameName) {
                case "wuziqi":
                    suggests = getResources().getStringArray(R.array.train_suggest_affect);
                    break;
                case "bee":
                    suggests = getResources().getStringArray(R.array.train_suggest_bee);
                    break;
                case "hehua":
                    suggests = getResources().getStringArray(R.array.train_suggest_hehua);
                    break;
                case "colorball":
                    suggests = getResources().getStringArray(R.array.train_suggest_affect);
                    break;
                case "yoga":
                    suggests = getResources().getStringArray(R.array.train_suggest_yoga);
                    break;
            }

            // The score is divided by 100 before the level lookup, and the level code minus one
            // indexes all three arrays; a level of 3 selects index 2 of emojs, results and
            // suggests.
            int levelCode = Integer.valueOf(GetLevelUtils.getLevelCodeByPercent(trainingResult.getScore() / 100)) - 1;

            // Message: emoji character, then result text, a blank line and the suggestion.
            final String msg = getEmojiStringByUnicode(emojs[levelCode]) + results[levelCode] + "\n\n" + suggests[levelCode];
            Log.w(TAG, "onTrainingResult: ---> " + msg);


            final UploadTestingDataRequest2 request = GetTestResultRequestUtils.buildUploadRequest2(trainingResult, msg);
            String resultJson = Util.Gsons.toJson(GetTestResultRequestUtils.cachedResult);
            Log.d(TAG, "result:" + resultJson);

            this.trainingResult = trainingResult;


            final TestingResult localResult = new TestingResult();
            localResult.setIsUpload(false);
            // The start time is in seconds and is multiplied by 1000 for Date.
            localResult.setTestingTime(new Date(trainingResult.getStartTime() * 1000L));
            localResult.setData(resultJson);
            localResult.setTestType(testType);

            Log.w(TAG, "NEED onTrainingResult: ---> " + localResult);
            // The row is stored with isUpload false before sending, so it survives a failed
            // upload; a successful response later flips the flag.
            DatabaseManager.getInstance(getApplicationContext()).insertTestingResult(localResult);

            request.request();
            // The loading dialog stays up until handleUploadTestingDataResponse dismisses it.
            showLoadingDialog();
        }
    }

    public void showLoadingDialog() {
        // The tag keeps one loading dialog at a time and lets dismissLoadingDialog find it.
        DialogFragment progress = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading_dialog");
        if (progress == null) {
            ProgressDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setMessage(R.string.loading_dialog_message)
                    .setTag("loading_dialog")
                    .show();
        }
    }

    public void dismissLoadingDialog() {
        DialogFragment progress = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading_dialog");
        if (progress != null) {
            progress.dismiss();
        }
    }


    /**
     * Maps error codes to the dialog's animation state: -19 gives 0, sensor error gives 1 (and
     * arms the timeout exit once it is enabled), initializing gives 2, and other codes reuse the
     * previous state. Code -1000 instead dismisses the dialog and enables the timeout exit.
     * Nothing happens while the activity is not resumed.
     */
    private void showServiceDialog(final int code) {
        Log.d(TAG, "showServiceDialog: start ---> " + code);

        if (exceptionDialog == null || !resumed) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code != -1000) {
                    if (code == -19) {
                        errorState = 0;
                    } else if (code == ERROR_CODE_SENSOR_ERROR) {
                        errorState = 1;
                        if (timeoutExitEnabled && handler != null) {
                            handler.postDelayed(timeoutExitRunnable, timeoutMillis);
                        }
                    } else if (code == ERROR_CODE_SENSOR_INITIALIZING) {
                        errorState = 2;
                    }


                    // An attached dialog just changes animation. A detached one is removed and
                    // shown again, and its animation starts 1000 ms later, only if it is attached
                    // by then.
                    if (exceptionDialog.isAdded() && !isFinishing()) {
                        exceptionDialog.showMovie(errorState);
                    } else {
                        getSupportFragmentManager().beginTransaction().remove(exceptionDialog).commit();
                        exceptionDialog.show(getSupportFragmentManager(), "exception");

                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "run: ---> " + exceptionDialog.isAdded());
                                    if (exceptionDialog.isAdded()) {
                                        exceptionDialog.showMovie(errorState);
                                    }
                                }
                            }, 1000);
                        }

                    }
                } else {
                    if (exceptionDialog != null && exceptionDialog.isAdded()) {
                        exceptionDialog.enableHint();
                        exceptionDialog.dismiss();
                    }

                    // Clearing an error cancels any pending timeout exit armed by an earlier
                    // sensor error.
                    if (timeoutExitEnabled && handler != null) {
                        handler.removeCallbacks(timeoutExitRunnable);
                    }

                    if (!timeoutExitEnabled) {
                        timeoutExitEnabled = true;
                    }
                }
            }
        });
    }

    /**
     * Last animation state chosen by showServiceDialog; it persists between calls and is reused
     * for codes without a mapping.
     */
    protected int errorState;

    /**
     * Request 10001 comes from the choose-device dialog: with no devices found it rescans,
     * otherwise it connects to the entry with the largest value. For {A:-80, B:-60} the sorted
     * order is [A, B], so B is connected. Request 10002 opens the location settings.
     */
    @Override
    public void onPositiveButtonClicked(final int requestCode) {
        if (requestCode == 10001 && uartService != null) {
            Map<BluetoothDevice, Integer> foundDevices = uartService.getFoundDevices();
            if (foundDevices.size() == 0) {
                scanLeDevice();
                return;
            }
            List<Map.Entry<BluetoothDevice, Integer>> list = new ArrayList<>(foundDevices.entrySet());
            // ascending by value, the last entry is connected
            Collections.sort(list, new Comparator<Map.Entry<BluetoothDevice, Integer>>() {
                @Override
                public int compare(Map.Entry<BluetoothDevice, Integer> map1, Map.Entry<BluetoothDevice, Integer> map2) {
                    return map1.getValue() - map2.getValue();
                }
            });

            uartService.connect(list.get(list.size() - 1).getKey().getAddress());
        } else if (requestCode == 10002) {
            PermissionsChecker.openLocationSettings(this);
        }
    }


    @Subscribe
    public void handleState(BTDeviceState.STATE state) {

        if (isFinish) {
            return;
        }
        switch (state) {
            case DEVICE_NOT_FOUND:
                Log.i(TAG, getResources().getString(R.string.bt_device_not_found));
                if (uartService != null) {
                    scanLeDevice();
                    if (!isFinish) {
                        if (errorCode != -19) {
                            onError(-19);
                        }
                    }
                }
                break;
            case DEVICE_SEARCHING:
                Log.i(TAG, getResources().getString(R.string.bt_device_searching));
                scanLeDevice();
                break;
            case DEVICE_STATE_ERROR:
                Log.i(TAG, getResources().getString(R.string.bt_device_error));
                break;
            case FIND_OTHER_DEVICE: {
                if (uartService != null) {
                    Map<BluetoothDevice, Integer> foundDevices = uartService.getFoundDevices();
                    if (foundDevices.size() == 0) {
                        scanLeDevice();
                        return;
                    }
                    SimpleDialogFragment chooseDialog = (SimpleDialogFragment) getSupportFragmentManager().findFragmentByTag("choose_device");
                    if (chooseDialog == null) {
                        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                                .setMessage(R.string.bt_find_other_device)
                                .setPositiveButtonText(R.string.bt_connect)
                                .setNegativeButtonText(R.string.cancel)
                                .setTag("choose_device")
                                .setRequestCode(10001)
                                .show();
                    } else {
                        Log.d(TAG, "show boolean : " + chooseDialog.getShowsDialog());
                    }
                }
            }
            break;
        }
    }

    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
        Log.i(TAG, "handleUploadTestingDataResponse: ---> start ");
        dismissLoadingDialog();

        if (trainingResult == null) {
            return;
        }

        if (response.result == BaseResponse.Result.SUCCESS && response.errorCode == HttpURLConnection.HTTP_OK) {

            try {
                List<TestingResult> lists = DatabaseManager.getInstance(getApplicationContext()).getTestingResultsByType(testType);
                // An empty list makes get(0) throw; the catch below only logs it.
                TestingResult localResult = lists.get(0);
                Log.w(TAG, "NEED handleUploadTestingDataResponse: ---> " + localResult);
                localResult.setIsUpload(true);
                DatabaseManager.getInstance(getApplicationContext()).updateTestingResult(localResult);
            } catch (Exception e) {
                Log.d(TAG, "handleUploadTestingDataResponse: ---> get Error ");
            }

        } else {
            if (TextUtils.isEmpty(response.errorMessage)) {
                ToastUtils.showShortToast(this, R.string.upload_fail);
            } else {
                ToastUtils.showShortToast(getApplicationContext(), response.errorMessage);
            }
        }

        Intent intent = new Intent(this, TrainReportActivity.class);

        // Each engine value is divided by 100 before it is passed to the report.
        intent.putExtra("stress_index", trainingResult.getStress() / 100);
        intent.putExtra("MSI", trainingResult.getMentalStressIndex() / 100);
        intent.putExtra("PSI", trainingResult.getPhysicalStressIndex() / 100);
        intent.putExtra("score", trainingResult.getScore() / 100);
        intent.putExtra("heart_rate", trainingResult.getHeartRate() / 100);

        intent.putExtra("show_stress", true);
        intent.putExtra("from", testType);

        // Autonomic nerve extras are added only for test types up to 3.
        if (testType <= 3) {
            intent.putExtra("ANS_balance", trainingResult.getAutonomicNervesBalance() / 100);
            intent.putExtra("ANS_active", trainingResult.getAutonomicNervesActive() / 100);
        }

        startActivity(intent);
        exitActivityRelease(false, true);
    }

    public static void selffinish() {
        Log.i("AppActivity", "selffinish");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        JudgeExit.setIsExit(false);

        if (engineStartRunnable != null) {
            engineStartRunnable = null;
        }


        if (serviceBound) {
            unbindService(mServiceConnection);
            serviceBound = false;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        isFinish = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        // TestGameActivity.exitAction is broadcast as part of every destruction.
        sendBroadcast(new Intent(TestGameActivity.exitAction));
        activityCreated = false;
        instance = null;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

    @Override
    protected void onStart() {
        super.onStart();
        uiBus.register(this);
        // Paired with setIsExit(false) in onDestroy.
        JudgeExit.setIsExit(true);
    }


    @Override
    protected void onResume() {
        JudgeExit.setIsGameFront(true);
        super.onResume();
        // Enables showServiceDialog again.
        resumed = true;

        if (Engine.getInstance().getState() != Engine.ENGINE_PLAY_STATE_PAUSED || engineReady) {
            Engine.getInstance().resume();
        }

        if (uartService != null) {
            // The activity becomes UartService's callback target again, since stopEngine may have
            // replaced it with nullCallbacks.
            uartService.callbacks = activityRef.get();
            if (uartService.isBluetoothEnabled()) {
                setLocationEnable();
            }
        }

        // Exits when the activity was stopped longer than the timeout: stopped at t and resumed at
        // t+130000 gives 130000 > 120000, so the exit runs.
        if (timeoutExitEnabled && stopTimestamp != 0L && System.currentTimeMillis() - stopTimestamp > timeoutMillis) {
            handler.post(timeoutExitRunnable);
        }
        refreshState();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
        uiBus.unregister(this);
        if (timeoutExitEnabled) {
            // The stop time is recorded and the pending timeout cancelled, so the timeout never
            // fires in the background; onResume decides instead.
            stopTimestamp = System.currentTimeMillis();
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutExitRunnable);
        }
    }


    @Override
    protected void onPause() {
        JudgeExit.setIsGameFront(false);
        super.onPause();
        resumed = false;
        Log.w(TAG, " super.onPause()");

        if (Engine.getInstance().getState() != Engine.ENGINE_PLAY_STATE_STOPPED || Engine.getInstance().getState() != Engine.ENGINE_PLAY_STATE_CLOSED) {
            Engine.getInstance().pause();
        }

        // When finishing, the dialog's key callback is detached and the dialog dismissed so it no
        // longer points to this activity.
        if (isFinishing()) {
            exceptionDialog.setKeyDownCallBack(null);
            if (exceptionDialog.isAdded()) {
                exceptionDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        Log.i("usertrack", "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (engineReady) {
                if (exiting) {
                    return true;
                }
                long now = System.currentTimeMillis();
                if (now - lastBackPressTime > 2000) {
                    Toast.makeText(this, R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
                    lastBackPressTime = now;
                } else {
                    exiting = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            exitGame(false);
                            Log.i("onKeyDown", "onKeyDown");
                        }
                    }).start();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Releases the session, then calls callJS_GameOverfunction.
     */
    final void exitGame(boolean jumpOverDirectly) {
        exitActivityRelease(false, jumpOverDirectly);
        callJS_GameOverfunction();
    }


    // 释放资源并退出游戏
    private void exitActivityRelease(final boolean isFingerExit, final boolean jumpOverDirectly) {
        // isFinish makes the release run once, even when the back key, quit command, timeout and
        // upload response all call it.
        if (isFinish) {
            return;
        }
        isFinish = true;

        // Teardown order: unbind the service, stop the engine, unregister the bus, release
        // remaining resources, then finish the UI-side work.
        if (serviceBound) {
            unbindService(mServiceConnection);
            serviceBound = false;
        }
        stopEngine();
        backgroundBus.unregister(this);

        exitReleaseResource();

        // UI-side shutdown: frees the worker thread, ends Cocos2d-x, and opens TestGameActivity
        // unless jumpOverDirectly; every caller here passes isFingerExit false, so finish() is not
        // reached from this class.
        runOnUiThread(new Runnable() {
            public void run() {

                ConnectWorker.getInstance().release();
                exiting = true;
                Log.i("exitActivityRelease", "exitActivityRelease");
                Cocos2dxHelper.end();
                if (!jumpOverDirectly) {
                    startActivity(new Intent(AppActivity.this, TestGameActivity.class));
                }
                JudgeExit.setIsNormalExit(false);
                if (isFingerExit) {
                    finish();
                }
            }
        });
    }

    /**
     * Sends onGameExit to the script with an empty onGameExit field.
     */
    private void onGameExit() {
        JSONObject res = new JSONObject();
        try {
            res.put("onGameExit", "");
            notifyJs("onGameExit", res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shown once, found by its tag, while location is off; request code 10002 routes the positive
     * button to the location settings.
     */
    final void setLocationEnable() {
        if (!PermissionsChecker.isLocationEnabled(this)) {
            SimpleDialogFragment locationDialog = (SimpleDialogFragment) getSupportFragmentManager().findFragmentByTag("open_location");
            if (locationDialog == null) {
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setMessage(R.string.open_location)
                        .setPositiveButtonText(R.string.settings)
                        .setNegativeButtonText(R.string.cancel)
                        .setTag("open_location")
                        .setRequestCode(10002)
                        .show();
            } else {
                Log.d(TAG, "show boolean : " + locationDialog.getShowsDialog());
            }
        }
    }

    private String getEmojiStringByUnicode(int unicode) {
        // Character.toChars turns code points above U+FFFF into a surrogate pair and throws
        // IllegalArgumentException for invalid code points.
        return new String(Character.toChars(unicode));
    }

    /**
     * Posted by the sensor-error timeout or by onResume after a long stop; shows a hint and exits
     * to TestGameActivity.
     */
    Runnable timeoutExitRunnable = new Runnable() {

        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), R.string.game_timeout_exit_hint, Toast.LENGTH_SHORT).show();
            exitGame(false);
        }

    };

    /**
     * Process-wide holder for the background bus set in onCreate, created on first use.
     */
    private static class SingletonBus {
        private BackgroundBus backgroundBus;

        private SingletonBus() {
        }

        public final void setBackgroundBus(final BackgroundBus backgroundBus) {
            this.backgroundBus = backgroundBus;
        }

        private static SingletonBus instance = null;

        public static synchronized SingletonBus getInstance() {
            if (instance == null) {
                synchronized (SingletonBus.class) {
                    if (instance == null) {
                        instance = new SingletonBus();
                    }
                }
            }

            return instance;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the enable-Bluetooth request; any result except cancel starts a scan.
        if (requestCode == 2 && resultCode != Activity.RESULT_CANCELED) {
            scanLeDevice();
        }
    }

    @Subscribe
    public void handleShot(EVENT_SHOT shot) {
        ConnectWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                HandleImage.getInstance().captureScreenshot(AppActivity.this, mGLSurfaceView);
            }
        });

    }

    private static final EVENT_SHOT eventShot = new EVENT_SHOT();

    /**
     * Empty event type; only its class matters for routing to handleShot.
     */
    private static class EVENT_SHOT {

    }
}
