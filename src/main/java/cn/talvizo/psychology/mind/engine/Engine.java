/*
 * Runs a native engine as one shared instance: getInstance builds it from the user's id, age and
 * gender and starts a thread whose run loop takes native events and passes each kind to the
 * registered SensorEventListener. start, pause, resume and stop move the state field through the
 * ENGINE_PLAY_STATE values, calling the native step only on allowed moves. close sets the closed
 * state, calls unlockNativeEventThread, joins the thread, frees native state and clears the
 * singleton, so a later getInstance builds anew. The initMind handle is shared with the music,
 * device-utility and Bluetooth helpers.
 */
package cn.talvizo.psychology.mind.engine;

import android.util.Log;

import cn.talvizo.psychology.UartService;
import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.mind.Exception.EngineSensorException;
import cn.talvizo.psychology.mind.Exception.InvalidSensorStateException;
import cn.talvizo.psychology.mind.event.SensorEvent;
import cn.talvizo.psychology.mind.event.SensorEventListener;
import cn.talvizo.psychology.mind.io.BlueToothDevice;
import cn.talvizo.psychology.mind.io.PsychologyDevice;
import cn.talvizo.psychology.mind.music.MusicControl;
import cn.talvizo.psychology.mind.music.MusicPlayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Engine implements Runnable {
    /**
     * run hands a training result to the listener only when its finish flag is 1, the value of
     * MIND_FINISH_FLAG_OVER.
     */
    public static final int MIND_FINISH_FLAG_USER_ABORT = 0;
    public static final int MIND_FINISH_FLAG_OVER = 1;
    public static final int MIND_FINISH_FLAG_EXCEPTION = -1;

    /**
     * Values of the state field; it starts at ACQUIRED (0), and run keeps looping until it equals
     * CLOSED (5).
     */
    public static final int ENGINE_PLAY_STATE_ACQUIRED = 0;
    public static final int ENGINE_PLAY_STATE_STARTED = 1;
    public static final int ENGINE_PLAY_STATE_RESUMED = 2;
    public static final int ENGINE_PLAY_STATE_PAUSED = 3;
    public static final int ENGINE_PLAY_STATE_STOPPED = 4;
    public static final int ENGINE_PLAY_STATE_CLOSED = 5;

    /**
     * The shared instance built by getInstance; close sets it back to null.
     */
    public static Engine engine;
    public static final String TAG = "Engine";

    private PsychologyDevice<UartService> device;
    private DeviceUtils deviceUtils;
    private MusicPlayer musicPlayer;
    private MusicControl musicControl;
    /**
     * Last level from a BATTERY event, cached by run; it stays -1 until the first such event
     * arrives.
     */
    private int deviceBattery = -1;
    /**
     * Read once when the class initializes; getInstance reads it again if that first read gave
     * null.
     */
    private static String dataPath = TalvizoContext.getInstance().getBaseUrl();

    private String userId;
    private int age;
    private boolean male;

    static public String REPORT_TYPE_TEST = "stresstest";
    static public String REPORT_TYPE_GAME = "activetraining";
    static public String REPORT_TYPE_MUSIC = "passiveintervention";


    /**
     * Handle returned by initMind and handed to each helper; close resets it to 0.
     */
    private int mindHandle;
    private int state = 0;
    /**
     * Set from the constructor argument; setEngineType changes only this field and does not call
     * initMind again.
     */
    private int engineType;

    /**
     * Masks passed to native code: getInstance opens the engine with MIND_OPEN_ALL, and
     * reloadResource(String) uses it as the resource mask.
     */
    public static final int MIND_OPEN_ALL = 0x00ffffff;
    public static final int MIND_OPEN_GAME = 0x00000004;
    public static final int MIND_OPEN_MATERIAL = 0x00000006;
    public static final int MIND_OPEN_STUDY = 0x00000002;
    public static final int MIND_OPEN_PSY_REGULATION = 0x00000001;
    public static final int MIND_OPEN_NO_FILE = 0x00000000;
    public static final int MIND_OPEN_TEST = 0x00000005;
    static {
        // Every native method in this class needs this library, so it is loaded when the class
        // initializes, before any of them can run.
        System.loadLibrary("mood-regulation");
    }

    /**
     * The constructor calls initMind before building the helpers, since each helper is given the
     * handle it returns.
     */
    private Engine(int engineType, String userId, int age, boolean male) {
        Log.d(TAG, "init engine");
        this.engineType = engineType;
        musicPlayer = new MusicPlayer();
        try{
            // A failure here is only printed; construction goes on and the helpers receive
            // mindHandle at its default of 0.
            mindHandle = initMind(engineType, dataPath, userId, age, male);
        }catch (Exception e) {
            e.printStackTrace();
        }
        musicControl = new MusicControl(mindHandle);
        deviceUtils = new DeviceUtils(mindHandle);
        device = new BlueToothDevice(mindHandle);
    }

    public int getMindHandle() {
        return mindHandle;
    }

    /**
     * Read by the event thread on every pass; while it is null, events are still taken from native
     * code but dropped.
     */
    SensorEventListener listener;
    /**
     * Starts the event thread only if none is running and the singleton already exists, so
     * repeated calls never start a second thread. It looks under the lock that getInstance holds
     * while it makes the engine and its thread, so it never sees the one without the other.
     */
    public void setListener(SensorEventListener listener){
        Log.w(TAG, "setListene : "+listener );
        this.listener = listener;
        synchronized (Engine.class) {
            if(engineThread ==null && engine!=null){
                engineThread = new Thread(this);
                engineThread.start();
            }
        }
    }

    /**
     * Lazily builds the single engine with MIND_OPEN_ALL and starts its event thread. The user id
     * comes from getUserId, the age from getAge, and male is true when getGender equals "男".
     */
    public static Engine getInstance() {
        // The first check avoids locking once the engine exists; the second, under the lock, makes
        // two racing first callers build just one engine.
        if (engine == null) {
            synchronized (Engine.class) {
                if (engine == null) {
                    Log.e(TAG, "getInstance: ---> Engine is null ");
                    synchronized (Engine.class) {
                        String userId = TalvizoContext.getInstance().getUserId();
                        if (dataPath == null) {
                            dataPath = TalvizoContext.getInstance().getBaseUrl();
                        }
                        Log.e(TAG, "getInstance:userId ---> " + userId + " ; " + dataPath + " ; Age : "
                                + TalvizoContext.getInstance().getAge() + " ; Gender : " + TalvizoContext.getInstance().getGender().equals("男"));
                        engine = new Engine(MIND_OPEN_ALL, userId,
                                TalvizoContext.getInstance().getAge(), TalvizoContext.getInstance().getGender().equals("男"));
                        Log.e(TAG, "getInstance: ---> new Engine ");
                        engine.engineThread = new Thread(engine);
                        engine.engineThread.start();
                    }
                }
            }
        }
        return engine;
    }

    public void setEngineType(int engineType){
        this.engineType = engineType;
    }



    public PsychologyDevice<UartService> getDevice() {
        return device;
    }

    public MusicControl getMusicControl() {
        return musicControl;
    }

    public DeviceUtils getDeviceUtils() {
        return deviceUtils;
    }

    /**
     * Forwards the command and its parameter to native setMind and returns its result unchanged.
     */
    public int setMindType(int mindType, int param) {
        return  setMind(mindType, param);
    }

    /**
     * set user info (userId, age, male)
     *
     * @param userId
     * @param age
     * @param male
     */

    public native void setUser(String userId, int age, boolean male);

    /**
     * set training score
     *
     * @param index index
     * @param score score
     */

    public native int setTrainingScore(int index, int score);

    public int getState() {
        return state;
    }

    /**
     * Writes the state directly, with none of the checks start, pause, resume and stop make;
     * setting CLOSED also ends the run loop at its next check.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * read a mind value by index
     *
     * @param i idx
     */
    public int readMindValue(int i) {
        return readMind(i);
    }

    /**
     * listen event
     */
    private Thread engineThread;
    /**
     * Loops until the state becomes CLOSED: each pass asks getNativeEvent for an event, whose
     * return value picks the case, and the event's int and string fields become the listener's
     * arguments. Codes with no case are ignored.
     */
    @Override
    public void run() {
        while (state != ENGINE_PLAY_STATE_CLOSED) {
            try {
                // A fresh event each pass, so no field from an earlier event is carried over.
                SensorEvent event = new SensorEvent();
                int res = getNativeEvent(event);
                if(listener!=null){
                    switch (res) {
                        case SensorEvent.ENGINE:
                            listener.onEngineState(event.intParam0,event.intParam1,event.intParam2);
                            break;
                        case SensorEvent.PSY_STATE:
                            listener.onPsychologyState(event.intParam0,event.intParam1,event.intParam2);
                            break;
                        case SensorEvent.PSY_CHART:
                            listener.onPsychologyChart(event.intParam0, event.intParam1, event.intParam2);
                            break;
                        case SensorEvent.HEART_RATE:
                            listener.onHeartRateData(event.intParam0, event.intParam1);
                            break;
                        case SensorEvent.PRESSURE:
                            listener.onPressureData(event.intParam0, event.intParam1);
                            break;
                        case SensorEvent.RELAX:
                            listener.onRelaxData(event.intParam0, event.intParam1);
                            break;
                        case SensorEvent.MUSICS:
                            listener.onMusicSwitched(event.intParam0, event.intParam1, event.strParam0);
                            break;
                        case SensorEvent.HRV:
                            // HRV events carry only intParam0 here; the detailed values are
                            // fetched by getHrvData into new objects and passed on with it.
                            HrvPower hrvPower = new HrvPower();
                            HrvValue hrvValue = new HrvValue();
                            getHrvData(hrvValue,hrvPower);
                            listener.onHrvData(event.intParam0,hrvValue,hrvPower);
                            break;
                        case SensorEvent.BATTERY:
                            // Cached before notifying, so getDeviceBattery already returns the new
                            // level while the listener runs.
                            setDeviceBattery(event.intParam0);
                            listener.onBattery(event.intParam0);
                            break;

                        case SensorEvent.DATABASE:
                            // getTrainingResult fills this object; when it returns false the
                            // listener gets null instead.
                            TrainingResult result = new TrainingResult();
                            if (getTrainingResult(result)){
                                Log.w(TAG, "run: ---> SensorEvent.DATABASE getTrainingResult "+result.toString());
                                // The progress score is taken from the sixth sensor-data entry
                                // (index 5).
                                result.setProgressScore(result.getSensorData()[5]);
                                String json = result.getProgramReport();
                                if (json!=null && json.length()>0){
                                    // If the report is not valid JSON, object stays null and
                                    // queryJson gives an empty string for every key below.
                                    JSONObject object = null;
                                    try {
                                        object = new JSONObject(json);
                                    } catch (JSONException e) {}
                                    result.setPhysicalStressLevel(queryJson(object,"PSI_level"));
                                    result.setPhysicalStressResult(queryJson(object,"PSI_result"));
                                    result.setMentalStressLevel(queryJson(object,"MSI_level"));
                                    result.setMentalStressResult(queryJson(object,"MSI_result"));
                                    result.setAutoNervesBalanceLevel(queryJson(object,"ANS_balance_level"));
                                    result.setAutoNervesBalanceResult(queryJson(object,"balance_result"));
                                    result.setAutoNervesActiveLevel(queryJson(object,"ANS_active_level"));
                                    result.setAutoNervesActiveResult(queryJson(object,"active_result"));
                                }
                                // Results with any other finish flag, such as 0 or -1, are dropped
                                // without a call to the listener.
                                if(result.getFinishFlag()==1){
                                    Log.w(TAG, "run: ---> SensorEvent.DATABASE getTrainingResult onTrainingResult ");
                                    listener.onTrainingResult(result);
                                }
                            } else {
                                listener.onTrainingResult(null);
                            }
                            break;
                        case SensorEvent.LIGHT:
                            listener.onLightData(event.intParam0);
                            break;
                        case SensorEvent.HRV_VALIDATION:
                            listener.onHRVValidation(event.intParam0,event.intParam1,event.intParam2);
                            break;
                        case SensorEvent.ERROR:
                            listener.onError(event.intParam0);
                            break;
                    }
                }
            } catch (Exception e) {
                // A failure in one pass is printed and the loop goes on with the next event, so
                // one bad event does not end the thread.
                e.printStackTrace();
            }
        }
        Log.v(TAG, "break event thread");
    }
    /**
     * The service is set as the device writer before connect is called with 19200, and the
     * declared exceptions are passed to the caller.
     */
    public void connectSensor(UartService bluetoothService) throws InvalidSensorStateException, IOException, EngineSensorException {
        Log.v(TAG, "Engine.connectSensor()");
        device.setWriter(bluetoothService);
        device.connect(19200);
    }

    /**
     * Starts the event thread only when none exists and a listener is set; unlike setListener it
     * does not take the class lock.
     */
    public void startThread(){
        if(engineThread==null && listener!=null){
            engineThread = new Thread(this);
            engineThread.start();
        }
    }

    /**
     * From PAUSED this defers to resume; from STARTED or RESUMED it does nothing; from any other
     * state it sets STARTED and calls start0. Example: after stop, start sets STARTED and calls
     * start0 again.
     */
    public void start() {
        Log.v(TAG, "Engine.start()"+"state:"+state);
        if(state==ENGINE_PLAY_STATE_STARTED||state==ENGINE_PLAY_STATE_RESUMED){
            return;
        }else if(state==ENGINE_PLAY_STATE_PAUSED) {
            resume();
            return;
        }
        state = ENGINE_PLAY_STATE_STARTED;
        Log.v(TAG, "Engine.start(2)");
        start0();
    }

    /**
     * Only a running engine (STARTED or RESUMED) can pause; in other states neither the state nor
     * the native side changes.
     */
    public void pause(){
        Log.v(TAG, "Engine.pause()");
        if(state==ENGINE_PLAY_STATE_STARTED||state==ENGINE_PLAY_STATE_RESUMED) {
            state = ENGINE_PLAY_STATE_PAUSED;
            pause0();
        }
    }
    /**
     * From STOPPED or ACQUIRED this goes through start, so resume after stop ends in STARTED, not
     * RESUMED; from PAUSED or any state not listed it sets RESUMED and calls resume0.
     */
    public void resume(){
        Log.v(TAG, "Engine.resume()");
        if(state==ENGINE_PLAY_STATE_STARTED||state==ENGINE_PLAY_STATE_RESUMED){
            return;
        }
        if(state==ENGINE_PLAY_STATE_STOPPED||state==ENGINE_PLAY_STATE_ACQUIRED){
            start();
            return;
        }
        state = ENGINE_PLAY_STATE_RESUMED;
        resume0();
    }
    /**
     * stop engine
     */
    public void stop(int result) {
        Log.e(TAG, "Engine.stop()");
        // Stop is ignored before any start, after a previous stop and after close, so stop0 runs
        // once for each started run of the engine.
        if (state == ENGINE_PLAY_STATE_ACQUIRED || state == ENGINE_PLAY_STATE_STOPPED||state == ENGINE_PLAY_STATE_CLOSED) {
            return;
        }
        state = ENGINE_PLAY_STATE_STOPPED;
        Log.e(TAG, "Engine.stop() ok");
        stop0(result);
    }
    /**
     * close the engine
     */
    public void close() {
        Log.e(TAG, "Engine.close() state="+state);
        // Set first so the run loop sees CLOSED at its next check and leaves.
        state = ENGINE_PLAY_STATE_CLOSED;
        if(engineThread!=null){
            // unlockNativeEventThread is called before join, and close0 only after join returns,
            // so the event thread has ended before native state is freed.
            unlockNativeEventThread();
            try {
                engineThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        close0();
        Log.e(TAG, "Engine.close() listener = null ");
        listener = null;
        engineThread = null;
        // With no device, as on a second close, the method returns here and the finally block
        // below does not run.
        if(device==null) return;
        try {
            device.connectionStateChange(false);
        } catch (InvalidSensorStateException ex2) {
            ex2.printStackTrace();
        } catch (EngineSensorException ex2) {
            ex2.printStackTrace();
        } finally {
            Log.v(TAG, "shutdown()");
            // Runs whether or not connectionStateChange throws: the handle and helpers are dropped
            // and the singleton cleared, so getInstance builds a new engine next time.
            mindHandle = 0;
            deviceUtils= null;
            musicControl = null;
            device = null;
            engine = null;
        }
    }

    /**
     * Returns an empty string when the object is null or the key cannot be read, so callers never
     * get null.
     */
    private String queryJson(JSONObject object, String key){
        String value = "";
        if (object == null) return value;
        try {
            value =  object.getString(key);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public int getDeviceBattery() {
        return deviceBattery;
    }

    public void setDeviceBattery(int battery) {
        deviceBattery = battery;
    }


    public native int firmwareUpgrade();

    /**
     * load sensor settings from a file
     *
     * @param settingsFile
     */
    public native int loadSensorFile(String settingsFile);

    /**
     * pause music
     */
    public native int pauseMusic();

    /**
     * set report file
     *
     * @param reportProgramName report file name
     */
    public native int setMindProgram(String reportProgramName);

    /**
     *
     * @param type report type
     */
    public native int setReportType(String type);

    private native boolean getBinaWave(BinaWave bin);

    private native int getNativeEvent(SensorEvent event);
    /**
     * Reloads the named resource with every resource bit set (MIND_OPEN_ALL).
     */
    public int reloadResource(String name) {
        return reloadResource(name, MIND_OPEN_ALL);
    }
    private native int initMind(int engineType, String path, String userName, int age, boolean male);
    private native void start0();
    private native void pause0();
    private native void resume0();
    private native void stop0(int result);
    private native void close0();
    private native int setMind(int cmd, int param);
    private native int readMind(int idx);
    private native boolean getTrainingResult(TrainingResult result);
    public native int setGameList(String siJson, String csJson);

    public native int setSensorTable(int i,SensorTable table);
    public native int getSensorTable(int i,SensorTable table);
    public native int getIndex(int i);
    public native int getLastError();

    public native int saveSensorDatabase(boolean save);

    public static final int PRESSURE_INDEX = 2;
    public static final int RELAX_INDEX = 3;
    public static final int STABLE_INDEX = 1;
    public static final int HEART_RATE_INDEX = 4;

    private native int reloadResource(String dataPath, int resMask);
    private native boolean getHrvData(HrvValue value,HrvPower power);
    private native void unlockNativeEventThread();

    public  static final int MIND_MUSIC_OPENING=0;

    public static final int MIND_TYPE_PSY_INDEX = 1;
    public static final int MIND_TYPE_SAVE_CONFIG = 1000;
    public static final int MIND_TYPE_AUTO_PSY = 300;
    public static final int MIND_TYPE_USER_ID_MODE = 200;
    public static final int MIND_TYPE_PROG_INDEX = 100;
    public static final int MIND_TYPE_AUTO_START = 7;

    public static final int MIND_TYPE_BIO_STRENGTH = 3;
    public static final int MIND_TYPE_SENSOR_CONNECTED = 400;
    public static final int MIND_TYPE_LIGHT = 4;
    public static final int MIND_TYPE_RING = 6;
    public static final int MIND_TYPE_AUTO_SHUTDOWN = 5;
    public static final int MIND_TYPE_HRV_VALIDATION = 9;
    public static final int MIND_TYPE_SENSOR_SCORE = 8;

    public static final int  MIND_TYPE_MUSIC_PLAY_MODE = 10;
    public static final int  MIND_TYPE_LENGTH = 2;


}
