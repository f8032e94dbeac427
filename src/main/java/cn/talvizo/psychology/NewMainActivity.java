/*
 * The home screen after login: tiles and drawer rows open features or settings, and Bluetooth
 * state events update a connect prompt. Battery reports update the options menu, and an hourly
 * Handler message re-runs CiooAuth.checkAuth. Stored testing results are uploaded one record at a
 * time on a background thread. That thread blocks after each request until the matching
 * UploadTestingDataResponse arrives on the bus, and it shares uploadingResult and dataUploadTask
 * with that subscriber. batteryLevel is shared between onBattery, onPrepareOptionsMenu and
 * resetEngineState, and connectBt's visibility doubles as the connection flag read by the about-us
 * row.
 */
package cn.talvizo.psychology;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.event.bt.BTDeviceState;
import cn.talvizo.psychology.mind.Exception.EngineSensorException;
import cn.talvizo.psychology.mind.Exception.InvalidSensorStateException;
import cn.talvizo.psychology.mind.engine.BinaWave;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.engine.HrvPower;
import cn.talvizo.psychology.mind.engine.HrvValue;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.mind.event.SensorEventListener;
import cn.talvizo.psychology.mind.thread.ConnectWorker;
import cn.talvizo.psychology.network.BaseResponse;
import cn.talvizo.psychology.network.request.DeviceBindingRequest;
import cn.talvizo.psychology.network.request.GetUserInfoRequest;
import cn.talvizo.psychology.network.request.GetUserInfoResponse;
import cn.talvizo.psychology.network.request.PlatformHistoryDataRequest;
import cn.talvizo.psychology.network.request.UploadTestingDataResponse;
import cn.talvizo.psychology.update.UpdateChecker;
import cn.talvizo.psychology.update.UpdateEventHandler;
import cn.talvizo.psychology.utils.CiooAuth;
import cn.talvizo.psychology.utils.CircleTransfrom;
import cn.talvizo.psychology.utils.Constants;
import cn.talvizo.psychology.utils.GetTestResultRequestUtils;
import cn.talvizo.psychology.utils.HintController;
import cn.talvizo.psychology.utils.MakeCircleImage;
import cn.talvizo.psychology.utils.SPUtil;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.utils.Util;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * Implements SensorEventListener so it can be handed to Engine in setupEngine, and overrides the
 * EngineActivity hooks runEngineFlow, toggleTimer, resetEngineState and onPostConnect to tie
 * engine events to the connect prompt and battery icon.
 */
public class NewMainActivity extends EngineActivity implements View.OnClickListener, SensorEventListener {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.drawer_layout)
    DrawerLayout drawer;
    @InjectView(R.id.nav_view)
    NavigationView navigationView;
    /**
     * Not injected, because it lives inside the navigation header; onCreate looks it up from
     * header view 0.
     */
    ImageView headPhoto;
    @InjectView(R.id.wave1)
    ImageView wave1;
    @InjectView(R.id.wave2)
    ImageView wave2;
    @InjectView(R.id.wave3)
    ImageView wave3;
    @InjectView(R.id.user_set)
    RelativeLayout userSet;
    @InjectView(R.id.version_update)
    RelativeLayout versionUpdate;
    @InjectView(R.id.system_info)
    RelativeLayout systemInfo;
    @InjectView(R.id.sign_out)
    Button signOut;
    @InjectView(R.id.push_notification)
    ImageView pushNotification;
    @InjectView(R.id.push_notification_level)
    RelativeLayout pushNotificationLevel;
    @InjectView(R.id.brain_hypnosis)
    FrameLayout brainHypnosis;//催眠训练
    @InjectView(R.id.iv_downlaod_hint_yoga)
    View mHintYoga;
    @InjectView(R.id.iv_downlaod_hint_bee)
    View mHintBee;
    @InjectView(R.id.iv_downlaod_hint_lotus)
    View mHintLotus;
    @InjectView(R.id.iv_downlaod_hint_brain_relax)
    View mHintBrainRelax;
    @InjectView(R.id.iv_downlaod_hint_music)
    View mHintMusic;
    @InjectView(R.id.last_score)
    TextView lastScore;
    @InjectView(R.id.my_fans)
    RelativeLayout myFans;
    @InjectView(R.id.about_us)
    RelativeLayout aboutUs;
    @InjectView(R.id.title_bar_icon)
    ImageView titleBarIcon;//头像
    @InjectView(R.id.title_bar_introduce)
    TextView titleBarText;
    @InjectView(R.id.relax)
    FrameLayout quickRelax;//一键调节
    @InjectView(R.id.brain_relax)
    FrameLayout brainRelax;//大脑松弛
    @InjectView(R.id.sleep)
    FrameLayout sleep;//睡个好觉
    @InjectView(R.id.study_up)
    FrameLayout studyUp;//提高效率
    @InjectView(R.id.video)
    FrameLayout video;
    @InjectView(R.id.device)
    FrameLayout historyData;
    @InjectView(R.id.bt_tips_txt)
    TextView btTipsTxt;
    @InjectView(R.id.connect_bt)
    LinearLayout connectBt;
    @InjectView(R.id.quick_breath)
    FrameLayout quickBreath;//快速呼吸

    private HintController hintController;
    private Util.WaveControl waveControl;
    /**
     * Starts at 0, so the first back press always gives a difference above 2000 ms and shows the
     * toast instead of exiting.
     */
    private long lastBackPressTime;//退出是间隔两秒
    /**
     * Non-null once an upload run has started; it is cleared only in onDestroy, so at most one
     * upload thread is started per activity instance. The response handler also uses it as the
     * monitor to notify.
     */
    private DataUploadTask dataUploadTask;
    UpdateChecker updateChecker;
    UpdateEventHandler updateEventHandler;
    /**
     * Created on the main thread in onCreate, so handleMessage and the rescheduled messages run on
     * the UI looper.
     */
    Handler authHandler;
    /**
     * Written by the upload thread before each request and read and cleared by
     * handleUploadTestingDataResponse, so the response marks the row that was just sent.
     */
    private TestingResult uploadingResult;
    /**
     * Last state received in handleState; resetEngineState reads it so a disconnect does not
     * overwrite the searching tip.
     */
    private BTDeviceState.STATE btState = BTDeviceState.STATE.DEVICE_NOT_FOUND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The isNewLoginUser field initializer runs at construction, before onCreate, so this
        // assignment is the value the rest of onCreate sees.
        isNewLoginUser = getIntent().getBooleanExtra("is_new_login_user", false);
        // Message 10 runs the auth check and re-posts itself one hour later (60 * 60 * 1000 =
        // 3,600,000 ms), forming a repeating loop that onDestroy breaks by removing all messages.
        authHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 10) {
                    CiooAuth.checkAuth(NewMainActivity.this);
                    sendEmptyMessageDelayed(10, 60 * 60 * 1000);
                }
            }
        };
        toolbar = findViewById(R.id.toolbar);
        titleBarIcon = findViewById(R.id.title_bar_icon);
        titleBarText = findViewById(R.id.title_bar_introduce);
        titleBarText.setText(R.string.app_name);
        toolbar.setTitle("");
        toolbar.setBackgroundResource(R.color.main_color);
        setSupportActionBar(toolbar);
        titleBarIcon.setOnClickListener(this);

        // Header index 0 is the only header this layout reads; the same lookup is repeated in
        // onActivityResult for the user name.
        headPhoto = navigationView.getHeaderView(0).findViewById(R.id.head_photo);
        headPhoto.setOnClickListener(this);
        titleBarIcon.setOnClickListener(this);
        TextView userName = navigationView.getHeaderView(0).findViewById(R.id.user_name);
        userName.setText(TalvizoContext.getInstance().getRealName());

        userSet.setOnClickListener(this);
        pushNotificationLevel.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        versionUpdate.setOnClickListener(this);
        systemInfo.setOnClickListener(this);
        signOut.setOnClickListener(this);
        brainHypnosis.setOnClickListener(this);
        quickRelax.setOnClickListener(this);
        lastScore.setOnClickListener(this);
        myFans.setOnClickListener(this);
        brainRelax.setOnClickListener(this);
        sleep.setOnClickListener(this);
        studyUp.setOnClickListener(this);
        video.setOnClickListener(this);
        historyData.setOnClickListener(this);
        quickBreath.setOnClickListener(this);
        connectBt.setOnClickListener(this);
        pushNotification.setActivated(TalvizoContext.getInstance().isNotifyEnabled());
        // The wave animation is started in onResume, cleared in onPause and released in onDestroy,
        // so it runs only while the screen is in the foreground.
        waveControl = new Util.WaveControl(wave1, wave2, wave3, authHandler);
        loadAvatar();
        hintController = new HintController(mHintYoga, mHintBee, mHintLotus, mHintBrainRelax, mHintMusic);
        hintController.showAvailableHints(this);
        updateChecker = new UpdateChecker(this);
        updateEventHandler = new UpdateEventHandler(this);
        // When isFirstEnter returns true, checkUpdate runs with false; otherwise markFirstEnter is
        // called and no check is made here. The manual check with true is on the version_update
        // row.
        if (SPUtil.isFirstEnter(this)) {
            updateChecker.checkUpdate(false);
        } else {
            SPUtil.markFirstEnter(this);
        }
        // The phone number comes back asynchronously in handleGetUserInfoResponse.
        if (isNewLoginUser) {//是第一次登入
            GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest();
            getUserInfoRequest.request();
        }
        // Sends the first message 10 at once; every later check follows from the handler's own
        // re-posting.
        if (null != authHandler) {
            authHandler.sendEmptyMessage(10);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The update dialogs answer the checker's events while this screen is visible.
        uiBus.register(updateEventHandler);
    }

    @Override
    protected void onStop() {
        // Pairs with the register in onStart, so update events are not delivered to dialogs while
        // the screen is stopped.
        uiBus.unregister(updateEventHandler);
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Forces onPrepareOptionsMenu to run again, which re-reads the engine battery for the
        // icon.
        invalidateOptionsMenu();
        checkConnectionState();
        super.onResume();
        // Hides the download hints that onCreate showed once they have been visible for one pass
        // through onCreate and onResume.
        if (null != hintController) {
            hintController.hideHints();
        }
        if (waveControl != null) {
            waveControl.startWave();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        invalidateOptionsMenu();
        if (null != waveControl) {
            waveControl.clearAnimations();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("NewMainActivity", " Engine.getInstance().close()");
        // Tears down in a fixed order: animations, connect worker, pending auth messages, UART
        // service, and the engine last. Removing the handler's messages stops the hourly loop from
        // calling into a destroyed activity.
        if (null != waveControl) {
            waveControl.release();
        }
        ConnectWorker.getInstance().release();
        if (authHandler != null) {
            authHandler.removeCallbacksAndMessages(null);
            authHandler = null;
        }

        // Dropping the reference does not stop a running upload thread; a later response that
        // reaches the synchronized block on the null field throws, and that exception is caught
        // there.
        if (dataUploadTask != null) {
            dataUploadTask = null;
        }
        // The service is disconnected and stopped before the engine is closed, and the field is
        // nulled so the connect_bt branch and handleState skip it.
        if (uartService != null) {
            uartService.disconnect();
            uartService.stopSelf();
            uartService = null;
        }
        Engine.getInstance().close();
        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Two presses within 2000 ms exit. For example, a press at 10,000 ms shows the toast,
            // and a press at 11,500 ms gives 1500 ≤ 2000 and exits; a press at 12,500 ms instead
            // gives 2500, so the toast shows again and the timer restarts.
            long curTime = System.currentTimeMillis();
            if ((curTime - lastBackPressTime) > 2 * 1000) {
                ToastUtils.showShortToast(this, "再按一次退出" + getResources().getString(R.string.app_name));
                lastBackPressTime = curTime;
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Otto subscriber fired by CiooAuth's upload event; the null check means repeated events while
     * this activity lives start no second thread.
     */
    @Subscribe
    public void startUploadData(CiooAuth.EVENT_UPLOAD event_upload) {
        if (dataUploadTask == null) {
            dataUploadTask = new DataUploadTask();
            new Thread(dataUploadTask).start();
        }
    }


    /**
     * Every state is stored in btState, but only the listed cases change the views; other states
     * leave the prompt as it was.
     */
    @Subscribe
    public void handleState(BTDeviceState.STATE state) {
        Log.i("NewMainActivity", "need handleState: ---> " + state);
        btState = state;
        switch (state) {
            case DEVICE_NOT_FOUND:
                connectBt.setVisibility(View.VISIBLE);
                btTipsTxt.setText(R.string.bt_device_not_found);
                break;
            case DEVICE_STATE_ERROR:
                connectBt.setVisibility(View.VISIBLE);
                btTipsTxt.setText(R.string.bt_device_error);
                break;
            case DEVICE_SEARCHING:
                connectBt.setVisibility(View.VISIBLE);
                btTipsTxt.setText(R.string.bt_device_searching);
                break;
            // With no found devices, scanning is simply restarted; otherwise a chooser dialog is
            // shown, and looking it up by its tag first keeps repeated events from stacking
            // duplicate dialogs. The answer is identified by request code 10001.
            case FIND_OTHER_DEVICE:
                if (uartService != null) {
                    if (uartService.getFoundDevices().size() == 0) {
                        uartService.setScanning(true);
                    } else {
                        SimpleDialogFragment fragment = (SimpleDialogFragment) getSupportFragmentManager()
                                .findFragmentByTag("choose_device");
                        if (fragment == null) {
                            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                                    .setMessage(R.string.bt_find_other_device)
                                    .setPositiveButtonText(R.string.bt_connect)
                                    .setNegativeButtonText(R.string.cancel)
                                    .setRequestCode(10001)
                                    .setTag("choose_device")
                                    .show();
                        } else {
                            Log.d("NewMainActivity", "show boolean : " + fragment.getShowsDialog());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each feature tile passes a fixed numeric code to RunModule.openFeature; changing a code
        // here changes which feature that tile opens.
        switch (v.getId()) {
            case R.id.title_bar_icon:
                drawer.openDrawer(GravityCompat.START);
                break;
            case R.id.last_score: //最新分数
                RunModule.openFeature(NewMainActivity.this, 0);
                break;
            case R.id.relax://一键调节
                RunModule.openFeature(NewMainActivity.this, 1);
                break;
            case R.id.brain_relax://大脑松弛
                RunModule.openFeature(NewMainActivity.this, 3);
                break;
            case R.id.sleep://睡个好觉
                RunModule.openFeature(NewMainActivity.this, 2);
                break;
            case R.id.study_up://提高效率
                RunModule.openFeature(NewMainActivity.this, 5);
                break;
            case R.id.brain_hypnosis://催眠训练
                RunModule.openFeature(NewMainActivity.this, 4);
                break;
            case R.id.video://视频训练
                RunModule.openFeature(NewMainActivity.this, 21);
                break;
            case R.id.quick_breath://快速呼吸训练
                RunModule.openFeature(NewMainActivity.this, 20);
                break;
            case R.id.device://左侧历史数据
                RunModule.openFeature(NewMainActivity.this, 22);
                break;
            case R.id.my_fans:
                RunModule.openFeature(NewMainActivity.this, 23);
                break;
            case R.id.user_set:
                Intent intent = new Intent(NewMainActivity.this, UserSettingActivity.class);
                // Request code 100 is the one onActivityResult checks to refresh the drawer's user
                // name.
                startActivityForResult(intent, 100);
                break;
            case R.id.push_notification_level:
                // The notification flag is kept in three places: the view's activated state,
                // TalvizoContext and SPUtil. All three are set from the toggled view.
                pushNotification.setActivated(!pushNotification.isActivated());//推送功能
                TalvizoContext.getInstance().setNotifyEnabled(pushNotification.isActivated());
                SPUtil.setPushNotification(this, pushNotification.isActivated());
                break;
            case R.id.about_us:
                Intent aboutIntent = new Intent(NewMainActivity.this, AboutUsActivity.class);
                boolean deviceIsUsable = false;
                // The device counts as usable only when the connect prompt is INVISIBLE, which
                // toggleTimer sets; handleState and resetEngineState make it VISIBLE again.
                if (connectBt != null && connectBt.getVisibility() == View.INVISIBLE) {
                    deviceIsUsable = true;
                }
                aboutIntent.putExtra("isBtConnect", deviceIsUsable);
                startActivity(aboutIntent);
                break;
            case R.id.version_update:
                // Passes true for a check the user asked for, unlike the false used in onCreate,
                // and closes the drawer so the update dialog is not hidden behind it.
                updateChecker.checkUpdate(true);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                break;
            case R.id.system_info:
                startActivity(new Intent(NewMainActivity.this, SystemInfoActivity.class));
                break;
            case R.id.sign_out:
                ToastUtils.showShortToast(this, "退出");
                // Session state and the database are released only when the user is logged in, but
                // LoginActivity is started in either case.
                if (TalvizoContext.getInstance().isLoggedIn()) {
                    TalvizoContext.getInstance().setLoggedIn(false);
                    TalvizoContext.getInstance().reset();
                    DatabaseManager.getInstance(NewMainActivity.this).release();
                    // finish runs only in the logged-in branch, so when the user is already logged
                    // out this screen stays in the back stack under LoginActivity.
                    finish();
                }
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.head_photo:
                MergeDialogFragment.newInstance(R.layout.fragment_choose_image).show(getSupportFragmentManager(), "select_image");
                break;
            // Each guard returns early: no service, missing coarse-location permission (request
            // code 132), or Bluetooth off. In those cases no scan starts and the user must tap
            // again after granting or enabling. Scanning itself is posted to ConnectWorker rather
            // than run on the UI thread.
            case R.id.connect_bt://蓝牙连接
                if (uartService == null) {
                    return;
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 132);
                    return;
                }
                if (!uartService.isBluetoothEnabled()) {
                    requestBluetoothEnable();
                    return;
                }
                showLocationDialog();
                if (!uartService.initialize()) return;
                ConnectWorker.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        uartService.setScanning(true);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Returns true for every item, so any item other than help is consumed with no action.
        if (id == R.id.help) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("linkUrl", "file:///android_asset/help/help.html");
            startActivity(intent);
        }
        return true;
    }

    /**
     * 0 means no positive battery report since the last reset; onBattery uses that to decide
     * whether to send the device binding request.
     */
    int batteryLevel = 0;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reads the engine's last battery value on each menu preparation, so every
        // invalidateOptionsMenu call refreshes the icon.
        batteryLevel = Util.Battery.mapBatteryLevel(Engine.getInstance().getDeviceBattery());
        Util.Battery.setBatteryIcon(batteryLevel, menu);
        return true;
    }


    @Override
    protected final void runEngineFlow() {
        // Handshake failures are only printed; the flow returns without retrying or changing the
        // prompt.
        try {
            handshakeSensor();
        } catch (EngineSensorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidSensorStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * This screen uses only the battery callback; the other SensorEventListener callbacks are left
     * empty because the interface requires them.
     */
    @Override
    public void onLightData(int light) {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onTrainingResult(TrainingResult trainingResult) {

    }

    @Override
    public void onHrvData(int time, HrvValue hrv, HrvPower power) {

    }

    @Override
    public void onHRVValidation(int step, int price, int index) {

    }

    @Override
    public void onPressureData(int time, int pressure) {

    }

    @Override
    public void onBinaWave(int channel, BinaWave binaWave) {

    }

    @Override
    public void onEngineState(int state, int step, int error) {

    }

    @Override
    public void onPsychologyState(int flag, int hr, int pressure) {

    }

    @Override
    public void onPsychologyChart(int flag, int pressure, int index) {

    }

    @Override
    public void onHeartRateData(int time, int heartRate) {

    }

    @Override
    public void onMusicSwitched(int id, int trackIndex, String path) {

    }

    @Override
    public void onRelaxData(int time, int relax) {

    }

    @Override
    public void onBattery(int power) {
        // Binding is sent on the first positive report after batteryLevel was 0. For example,
        // after resetEngineState sets 0, a report of 80 sends the serial number, and batteryLevel
        // becomes mapBatteryLevel(80). Later reports skip binding while the mapped value stays
        // nonzero.
        if (batteryLevel == 0 && power > 0) {
            try {
                DeviceBindingRequest request = new DeviceBindingRequest(Engine.getInstance().getDeviceUtils().getSerialNumber());
                request.request();
            } catch (EngineSensorException e) {
                e.printStackTrace();
            }
        }
        batteryLevel = Util.Battery.mapBatteryLevel(power);
        // The menu is invalidated through runOnUiThread, so this callback can be delivered on any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();//更新电池
            }
        });
    }

    @Override
    protected final void setupEngine() {
        Engine.getInstance().setListener(this);
    }

    @Override
    protected final void toggleTimer() {
        // Hiding the prompt is what the about_us row reads as "device connected".
        connectBt.setVisibility(View.INVISIBLE);
    }

    @Override
    protected final void resetEngineState() {
        // Zeroing batteryLevel re-arms the binding request for the next connection, and the
        // engine's battery is set to -1 so onPrepareOptionsMenu maps the disconnected value.
        batteryLevel = 0;
        Engine.getInstance().setDeviceBattery(-1);
        invalidateOptionsMenu();
        // Skipped while searching so the searching tip from handleState stays on screen.
        if (btState != BTDeviceState.STATE.DEVICE_SEARCHING) {
            connectBt.setVisibility(View.VISIBLE);
            btTipsTxt.setText(R.string.bt_device_not_found);
        }
    }

    @Override
    protected final void onPostConnect() {
        super.onPostConnect();
        // Cleared after the base class finishes its own post-connect work, so the base sees the
        // old value first.
        shouldStartEngine = false;
    }

    /**
     * Runs on a plain Thread started by startUploadData and walks every row returned by
     * queryTestingResults.
     */
    class DataUploadTask implements Runnable {

        @Override
        public void run() {
            try {
                List<TestingResult> list = DatabaseManager.getInstance(getApplicationContext()).queryTestingResults();
                for (int i = 0; i < list.size(); i++) {
                    try {
                        // Set before the request so the response handler knows which row to mark
                        // uploaded.
                        uploadingResult = list.get(i);
                        JSONObject jsonObject = new JSONObject(uploadingResult.getData());
                        TrainingResult trainingResult = PlatformHistoryDataRequest.parseTrainingResult(jsonObject, false);
                        // Records whose parsed result has no sensor data are marked uploaded
                        // without any network request, so they are not returned again as pending.
                        if (trainingResult.getSensorData() == null) {
                            uploadingResult.setIsUpload(true);
                            DatabaseManager.getInstance(NewMainActivity.this).updateTestingResult(uploadingResult);
                        } else {
                            // The upload thread sends and then blocks on its own monitor, which it
                            // holds from before the request, so the response cannot notify before
                            // the wait. handleUploadTestingDataResponse notifies the same object
                            // through the dataUploadTask field, so exactly one response event must
                            // arrive per request before the next record is sent.
                            synchronized (this) {//线程等待 连续发送 网络需要时间
                                GetTestResultRequestUtils.buildUploadRequest(trainingResult).request();
                                wait();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                Log.i("NewMainActivity", "run: ---> in DataUploadTask");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
        try {
            // All three conditions must hold to mark the row. On a failure the row stays pending
            // for a later run, but the thread is still released below.
            if (response.result == BaseResponse.Result.SUCCESS && response.errorCode == 200 && uploadingResult != null) {
                uploadingResult.setIsUpload(true);
                DatabaseManager.getInstance(NewMainActivity.this).updateTestingResult(uploadingResult);
                uploadingResult = null;
            }
            // Notifies whether or not the upload succeeded, so one failed response cannot leave
            // the upload thread waiting forever.
            synchronized (dataUploadTask) {
                dataUploadTask.notify();
            }
        } catch (Exception e) {
            //相当于空指针引用
        }

    }

    @Subscribe
    public void handleGetUserInfoResponse(GetUserInfoResponse getUserInfoResponse) {
        // The loading dialog is dismissed on any response; the phone is saved to both
        // TalvizoContext and SPUtil only for errorCode 200.
        dismissLoadingDialog();
        if (getUserInfoResponse.errorCode == 200) {
            TalvizoContext.getInstance().setUserPhone(getUserInfoResponse.phoneNum);
            SPUtil.setUserPhone(this, getUserInfoResponse.phoneNum);
        }
    }

    @Override
    protected void handleOverImage(Drawable drawable) {
        // The chosen drawable is not used directly; loadAvatar is passed as the callback to
        // uploadHeader and reloads the avatar from the server path.
        uploadHeader(new Runnable() {
            @Override
            public void run() {
                loadAvatar();
            }
        });
    }

    /**
     * Set from the "is_new_login_user" intent extra in onCreate, defaulting to false.
     */
    private boolean isNewLoginUser = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the user-settings result (request 100) with RESULT_OK and data is applied; the new
        // name arrives in the "content" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (null != data) {
                String content = data.getStringExtra("content");
                TextView userName = navigationView.getHeaderView(0).findViewById(R.id.user_name);
                userName.setText(content);
            }
        }
    }

    final void loadAvatar() {
        // Wrapped in runOnUiThread because it is also called from the uploadHeader callback, which
        // may not run on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The default image is set first, so the title icon keeps it when the load fails,
                // since onError does nothing.
                titleBarIcon.setImageResource(R.drawable.woman);
                Picasso picasso = RoboGuice.getInjector(NewMainActivity.this).getInstance(Picasso.class);
                // The URL is avatarHost, "/", and the stored head photo name joined together. On
                // success the circle-cropped header image is copied into the title-bar icon, so
                // both show the same picture.
                picasso.load(
                        Constants.avatarHost + "/" + TalvizoContext.getInstance().getHeadPhoto()).fit().noPlaceholder().transform(new CircleTransfrom())
                        .into(headPhoto, new Callback() {
                            @Override
                            public final void onSuccess() {
                                if (headPhoto.getDrawable() != null) {
                                    titleBarIcon.setImageDrawable(MakeCircleImage.makeCircle(headPhoto.getDrawable()));
                                }
                            }

                            @Override
                            public final void onError() {
                            }
                        });
            }
        });
    }
}
