/*
 * Runs a timed music session on the Engine singleton for one of two sources, with a Bluetooth
 * sensor supplying heart rate, and ends by saving and reporting the training result. onCreate sets
 * labels by source, builds the scan-retry handler and the call listener, and calls setupEngine,
 * which configures the engine and loads the track and environment lists; onServiceReady then
 * starts the engine. Engine callbacks update the screen, most through runOnUiThread, while
 * currentIndex and playForward keep the track position in step with the skip buttons.
 * onTrainingResult stores the result in the database and either uploads it, opening the report
 * when the Otto response arrives, or opens the report at once. Finishing stops the engine once
 * and, unless a result arrived first, goes back to TestGameActivity.
 */
package cn.talvizo.psychology;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.psychology.bean.EnvironmentData;
import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.event.bt.BTDeviceState;
import cn.talvizo.psychology.mind.Exception.EngineMusicException;
import cn.talvizo.psychology.mind.Exception.EngineSensorException;
import cn.talvizo.psychology.mind.Exception.InvalidSensorStateException;
import cn.talvizo.psychology.mind.engine.BinaWave;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.engine.HrvPower;
import cn.talvizo.psychology.mind.engine.HrvValue;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.mind.event.SensorEventListener;
import cn.talvizo.psychology.mind.music.MusicControl;
import cn.talvizo.psychology.network.BaseResponse;
import cn.talvizo.psychology.network.request.UploadTestingDataRequest2;
import cn.talvizo.psychology.network.request.UploadTestingDataResponse;
import cn.talvizo.psychology.utils.GetLevelUtils;
import cn.talvizo.psychology.utils.GetTestResultRequestUtils;
import cn.talvizo.psychology.utils.PermissionsChecker;
import cn.talvizo.psychology.utils.SPUtil;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.utils.Util;
import cn.talvizo.psychology.utils.download.ResourceUtils;
import cn.talvizo.psychology.view.WaveView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.JudgeExit;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * 引擎音乐播放界面
 */
public class MusicPlayActivity extends EngineActivity implements View.OnClickListener, SensorEventListener {

    @InjectView(R.id.environment_setting)
    LinearLayout environmentSetting;

    @InjectView(R.id.switch_guide)
    ImageView switchGuide;

    @InjectView(R.id.control)
    Button startOrPause;
    @InjectView(R.id.back)
    Button back;
    @InjectView(R.id.foreword)
    Button next;

    @InjectView(R.id.play_mode)
    ImageView playMode;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.back_img)
    ImageView backImg;

    @InjectView(R.id.music_name)
    TextView musicName;

    /**
     * Source code from the launching intent: 4 selects the relax labels, program, duration and
     * saved settings, 5 the study ones; most branches treat any value other than 4 as study.
     */
    @InjectExtra("from")
    int from;

    @InjectView(R.id.total_time)
    TextView totalTime;

    @InjectView(R.id.current_time)
    TextView currentTime;

    @InjectView(R.id.play_progress)
    ProgressBar progressBar;

    @InjectView(R.id.guide_label)
    LinearLayout guideLabel;

    /**
     * When true, setupEngine reloads this source's resource files before it configures the engine.
     */
    @InjectExtra("reload")
    boolean isReload;

    /**
     * Width in pixels taken in onCreate; ImageAdapter sizes its items from it.
     */
    int screenWidth;

    @InjectView(R.id.bt_tips_txt)
    TextView btTipsTxt;
    @InjectView(R.id.heart_rate_txt)
    TextView heartRateTxt;

    /**
     * wave view ;
     */

    @InjectView(R.id.wv_next)
    WaveView wvNext;

    @InjectView(R.id.wv_previous)
    WaveView wvPrevious;

    /**
     * Registered for call state in onCreate and unregistered with LISTEN_NONE in onDestroy.
     */
    PhoneStateListener phoneStateListener;

    /**
     * Replaced by a new dialog on each environment_setting click.
     */
    EnvironmentSettingDialogFragment environmentDialog;

    /**
     * 25 min in ms = 25 * 60 * 1000 = 1,500,000; sent as MIND_TYPE_LENGTH for from == 4,
     * matching the "25:00" label.
     */
    private int relaxDuration = 25 * 60 * 1000;
    /**
     * 15 min = 15 * 60 * 1000 = 900,000 ms, sent as MIND_TYPE_LENGTH for any source other than 4,
     * matching the "15:00" label.
     */
    private int studyDuration = 15 * 60 * 1000;

    /**
     * Latest relax value passed to onRelaxData.
     */
    int relaxValue;


    /**
     * environment list ;
     */
    List<EnvironmentData> environmentList;

    /**
     * engine module
     */
    MusicControl musicControl;
    /**
     * Sub-types of engine channel 0; for sources other than 4 the first one names the track list.
     */
    String[] musicSubTypes;

    /**
     * Track names of channel 0 in engine order; the back and forward buttons step through this
     * array.
     */
    String[] musicList;
    /**
     * Set to -1 by setupEngine, meaning the position is not yet known; the first track switch
     * finds it by name, later switches move it by one.
     */
    int currentIndex = 0;
    /**
     * Direction of the last manual skip; onMusicSwitched moves currentIndex by one this way
     * instead of looking the name up again. A step back holds for its own switch only, so a track
     * that then ends on its own moves it forward.
     */
    boolean playForward = true;
    /**
     * When true, a finished upload leaves through the superclass back handling instead of opening
     * the report.
     */
    boolean exitAfterUpload = false;
    /**
     * Cleared once a training result is saved, so finishing afterwards neither starts
     * TestGameActivity nor broadcasts its exit action.
     */
    boolean shouldReturnToGame = true;

    /**
     * Values sent as MIND_TYPE_MUSIC_PLAY_MODE; each equals its own index.
     */
    private int[] playModes = {0, 1, 2};

    /**
     * Guards setupEngine so its body runs at most once per activity.
     */
    boolean mindInitialized = false;
    /**
     * Marks a pause caused by a ringing call, so only that pause is undone when the call ends.
     */
    boolean pausedByCall = false;

    /**
     * Last state number from onEngineState; the call listener reads it to decide whether to pause
     * or resume.
     */
    int engineState = 0;


    public static final String TAG = "XADAX" + MusicPlayActivity.class.getSimpleName();

    /**
     * Last code from onError, 0 until the first one; only -1000 lets the Bluetooth tip be hidden.
     */
    private int lastError = 0;
    /**
     * True for 2000 ms after the first back press; a second press in that window finishes.
     */
    boolean backPressedOnce = false;
    /**
     * Main-thread handler for the scan retry and the back-press reset; null once cleared in
     * onPause or onDestroy.
     */
    Handler handler;

    /**
     * Images indexed by ImageAdapter position, so its count must stay within these 7 entries.
     */
    private Integer[] wallpapers = new Integer[]{
            R.drawable.wallpaper_0, R.drawable.wallpaper_1,
            R.drawable.wallpaper_2, R.drawable.wallpaper_3,
            R.drawable.wallpaper_4, R.drawable.wallpaper_5,
            R.drawable.wallpaper_1
    };
    /**
     * Index into playModes advanced by each play_mode click.
     */
    int playModeIndex = 0;
    /**
     * Result kept by onTrainingResult so the upload response handler can open the report for it.
     */
    TrainingResult trainingResult;

    /**
     * Playback percent from the last onEngineState; skip buttons start wave animations only while
     * it differs from the bar's max.
     */
    int progress;
    /**
     * Becomes true at the first engine state 2; from then on only clicks change the play button.
     */
    boolean started;

    /**
     * Order matters: the layout must be set before the injected views are used, and the listeners
     * must be attached before setupEngine and the engine callbacks can drive the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_music_play);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Activated means playback wanted; onEngineState overrides this until the engine first
        // reports state 2.
        startOrPause.setActivated(true);
        // Source 4 gets the 25:00 relax screen and 5 the 15:00 study screen; other values keep the
        // layout defaults.
        switch (from) {
            case 4:
                totalTime.setText("25:00");
                toolbar.setTitle(R.string.brain_relax);
                backImg.setBackgroundResource(R.drawable.night);
                musicName.setText(getResources().getString(R.string.brain_relax));
                break;
            case 5:
                totalTime.setText("15:00");
                toolbar.setTitle(R.string.study_up);
                backImg.setBackgroundResource(R.drawable.day);
                musicName.setText(getResources().getString(R.string.study_up));
                break;
            default:
                break;
        }
        // The toolbar is styled before setSupportActionBar; its navigation arrow goes through
        // onBackPressed, so it needs two presses too.
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // All clicks go to onClick, which switches on the view id.
        startOrPause.setOnClickListener(this);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        environmentSetting.setOnClickListener(this);
        playMode.setOnClickListener(this);
        guideLabel.setOnClickListener(this);


        // from == 4 keeps the guide switch in the guideOpen setting, other sources in the guideOpenStudy
        // setting; the click handler uses the same split.
        switchGuide.setActivated(from == 4 ? TalvizoContext.getInstance().isGuideOpen() : TalvizoContext.getInstance().isGuideOpenStudy());

        // Periodically retries the device scan while disconnected.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the only one handled; each one does one scan check and then
                // schedules the next.
                if (msg.what == 1) {
                    // Scans only with Bluetooth and location on and the device disconnected.
                    if (uartService != null && uartService.isBluetoothEnabled() && PermissionsChecker.isLocationEnabled(
                            getApplicationContext()) && uartService.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                        uartService.setScanning(true);
                    }
                    // Re-posts itself every 2000 ms until handler is cleared to null, which ends
                    // the loop.
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(1, 2000);
                    }
                }
            }
        };

        // Needs switchGuide already set, because the MIND_MUSIC_OPENING value is read from it.
        setupEngine();

        // Pauses on ringing and resumes on idle, keyed on engineState so only a call-made pause is
        // undone.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {

                    // Pauses only while engineState is 2; pausedByCall records that the call, not
                    // the user, paused.
                    if (2 == engineState) {
                        pausedByCall = true;
                        Engine.getInstance().pause();
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // Resumes only for a call pause and only if the engine now reports state 1;
                    // the flag is cleared either way it resumes.
                    if (pausedByCall && engineState == 1) {
                        pausedByCall = false;
                        Engine.getInstance().resume();
                    }
                }
                // Calls the base method after handling the state.
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // Without a telephony service no listener is registered, and call pausing is off.
        TelephonyManager tmgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tmgr != null) {
            tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Two presses within 2000 ms finish the activity; the first press only shows a toast. If
     * handler is already null the flag is never reset, so the next press finishes.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            finish();
        } else {
            backPressedOnce = true;
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
            Toast.makeText(getApplicationContext(), R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs at most once through engineStopped. The listener is cleared after the stop, detaching
     * this activity from engine callbacks.
     */
    @Override
    protected final void stopEngine() {
        if (engineStopped) return;
        if (uartService != null) {
            uartService.setScanning(false);
        }
        if (Engine.getInstance() != null) {
            engineStopped = true;
            Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_EXCEPTION);
            Engine.getInstance().setListener(null);
        }
    }

    /**
     * Work is done only when the activity is finishing, not on a plain pause such as going to the
     * background.
     */
    @Override
    protected void onPause() {
        Log.e(TAG, "onPause: ---> start");
        super.onPause();
        // The engine is stopped and the handler cleared before any other activity is started.
        if (isFinishing()) {
            stopEngine();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            // False after a training result, so the report screen opened by showReport is not
            // followed by the game screen.
            if (shouldReturnToGame) {
                startActivity(new Intent(this, TestGameActivity.class));
            }
        }
        Log.e(TAG, "onPause: ---> end");
    }

    /**
     * Sends the exit broadcast on the same condition onPause uses to start TestGameActivity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing() && shouldReturnToGame) {
            sendBroadcast(new Intent(TestGameActivity.exitAction));
        }
    }

    /**
     * Lets the base class read the source code from the intent.
     */
    @Override
    public final int getFromSource() {
        return from;
    }

    /**
     * Starts the engine once the service is ready; setupEngine has already configured it if the
     * service was bound then.
     */
    @Override
    protected final void onServiceReady() {
        Engine.getInstance().start();
    }

    /**
     * Rechecks the sensor connection each time the screen returns to the front.
     */
    @Override
    protected void onResume() {
        Log.w(TAG, "onResume: --->  start");
        super.onResume();
        checkConnectionState();
    }


    /**
     * Each file for this source is reloaded from baseUrl + "/mind/" + name; the engine's return
     * code is only logged. A source with no entry reloads nothing.
     */
    private void reloadResources() {
        String[] resourceFiles =
                ResourceUtils.resourceFilesByType.get(from);
        if (resourceFiles == null) return;

        for (String resourceFile : resourceFiles) {
            String resourcePath = TalvizoContext.getInstance().getBaseUrl() + "/mind/" + resourceFile;
            int reloadResult = Engine.getInstance().reloadResource(resourcePath);
            Log.e(TAG, "reloadRes: ---> " + TalvizoContext.getInstance()
                    .getBaseUrl() + "/mind/" + resourceFile);
            Log.e(TAG, "reload res path:" + resourceFile + " ; " + reloadResult);
        }
    }

    /**
     * Configures the engine in order: type, program, listener, report type, mind types, then the
     * track list, environments and background sound. Only EngineMusicException is caught, and it
     * ends the setup at the step that threw.
     */
    @Override
    protected final void setupEngine() {
        // The flag is set before the serviceBound check, so any later call returns at once, even
        // if this call stopped for an unbound service.
        if (mindInitialized) return;
        mindInitialized = true;
        if (!serviceBound) return;
        environmentList = new ArrayList<>();

        try {
            // Resources are reloaded first, so the settings below apply to the reloaded files.
            if (isReload) {
                reloadResources();
            }

            Engine.getInstance().setEngineType(1);
            String[] mindTypes = getResources().getStringArray(R.array.music_mind_type);
            // Sources 4 and 5 pick entries 0 and 1 of music_mind_type; any other source sets no
            // program.
            if (serviceBound) {
                if (from == 4) {
                    Engine.getInstance().setMindProgram(mindTypes[0]);
                } else if (from == 5) {
                    Engine.getInstance().setMindProgram(mindTypes[1]);
                }
            }

            Engine.getInstance().setListener(this);
            Engine.getInstance().setReportType(Engine.REPORT_TYPE_MUSIC);
            // MIND_MUSIC_OPENING is set again below from the guide switch; that later value is the one
            // in effect.
            Engine.getInstance().setMindType(Engine.MIND_MUSIC_OPENING, 0);
            // Sensor scoring is on and HRV validation off for music sessions.
            Engine.getInstance().setMindType(Engine.MIND_TYPE_SENSOR_SCORE, 1);

            Engine.getInstance().setMindType(Engine.MIND_TYPE_HRV_VALIDATION, 0);
            // The saved play mode per source, the same value the play_mode click stores.
            Engine.getInstance().setMindType(Engine.MIND_TYPE_MUSIC_PLAY_MODE, from == 4 ? TalvizoContext.getInstance().getMode() : TalvizoContext.getInstance().getModeStudy());
            Engine.getInstance().setMindType(Engine.MIND_MUSIC_OPENING, switchGuide.isActivated() ? 1 : 0);
            // Length in ms, e.g. 1,500,000 for source 4 and 900,000 for every other source.
            if (from == 4) {
                Engine.getInstance().setMindType(Engine.MIND_TYPE_LENGTH, relaxDuration);
            } else {
                Engine.getInstance().setMindType(Engine.MIND_TYPE_LENGTH, studyDuration);
            }


            // The music control is fetched only after the mind types are set.
            musicControl = Engine.getInstance().getMusicControl();

            musicSubTypes = musicControl.getMusicSubTypes(0);
            Log.d(TAG, ":TestJxb [D]:initMind musicSubType:" + Arrays.toString(musicSubTypes));
            // Reset so the first onMusicSwitched looks the playing track up by name instead of
            // stepping.
            currentIndex = -1;
            playForward = true;

            // Source 4 names its track list by the first entry of this resource array; other
            // sources use the engine's first channel 0 sub-type.
            String[] musicType = getResources().getStringArray(R.array.music_sub_type_brain_relax);
            Log.d(TAG, ":TestJxb [D]:initMind musicType:" + Arrays.toString(musicType));

            musicList = musicControl.
                    getMusicList(0, from == 4 ? musicType[0] : musicSubTypes[0]);
            Log.d(TAG, ":TestJxb [D]:initMind musicList:" + Arrays.toString(musicList));
            // The list goes to the engine as one newline-separated string; mode or modeStudy carries
            // the play mode, as in the play_mode click.
            musicControl.setMusicList(0, joinMusicNames(musicList), from == 4 ? TalvizoContext.getInstance().getMode() : TalvizoContext.getInstance().getModeStudy());

            // Every sub-type of channel 1 adds its environments, each group sorted by Chinese
            // collation and appended in sub-type order.
            String[] environmentSubTypes = musicControl.getMusicSubTypes(1);
            for (String environmentSubType : environmentSubTypes) {
                String[] environments =
                        musicControl.getMusicList(1, environmentSubType);
                Arrays.sort(environments, Collator.getInstance(Locale.CHINA));
                for (String environment : environments) {
                    EnvironmentData environmentData = new EnvironmentData();
                    environmentData.name = environment;
                    environmentList.add(environmentData);
                }
            }

            // Uses the saved background sound for this source, or the first environment when none
            // is saved; that fallback needs at least one environment.
            if (from == 4) {
                if (TextUtils.isEmpty(TalvizoContext.getInstance().getBackgroundMusic())) {
                    musicControl.setMusic(environmentList.get(0).name, 1);
                } else {
                    musicControl.setMusic(TalvizoContext.getInstance().getBackgroundMusic(), 1);
                }
            } else {
                if (TextUtils.isEmpty(TalvizoContext.getInstance().getBackgroundMusicStudy())) {
                    musicControl.setMusic(environmentList.get(0).name, 1);
                } else {
                    musicControl.setMusic(TalvizoContext.getInstance().getBackgroundMusicStudy(), 1);
                }
            }
        } catch (EngineMusicException e) {
            // Logs the failure; the rest of this setup is skipped.
            e.printStackTrace();
        }

    }

    /**
     * Sensor handshake errors are only logged; the finally block runs startEngine in every case,
     * even after the early return for a stopped engine.
     */
    @Override
    protected final void runEngineFlow() {
        try {
            handshakeSensor();

            if (engineStopped) return;

        } catch (EngineSensorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidSensorStateException e) {
            e.printStackTrace();
        } finally {
            startEngine();
        }
    }

    /**
     * inflate the menu .
     *
     * @param menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        // True makes the inflated help menu visible.
        return true;
    }

    /**
     * start the url
     *
     * @param item
     * @return true
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens a local help page; every item returns true, so none reaches the base
        // class.
        int id = item.getItemId();

        if (id == R.id.help) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // Source 5 gets promote.html, every other source brainwave.html.
            intent.putExtra("linkUrl", from == 5 ? "file:///android_asset/help/promote.html" : "file:///android_asset/help/brainwave.html");
            startActivity(intent);
        }

        return true;
    }

    /**
     * Hides the tip only when the last error was -1000; otherwise it is left as it is.
     */
    @Override
    protected final void toggleTimer() {
        if (lastError == -1000) {
            btTipsTxt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the "not found" text and makes the tip visible.
     */
    @Override
    protected final void resetEngineState() {
        btTipsTxt.setText(R.string.bt_no_found);
        btTipsTxt.setVisibility(View.VISIBLE);
    }

    /**
     * The tip is hidden only while connected together with last error -1000; before the
     * service is bound it shows.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (uartService != null && uartService.getConnectionState() == BluetoothProfile.STATE_CONNECTED && lastError == -1000) {
            btTipsTxt.setVisibility(View.INVISIBLE);
        } else {
            btTipsTxt.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected final void attachToService() {
    }

    @Override
    protected final void detachFromService() {
    }


    /**
     * Joins names with "\n" between them, e.g. {"a", "b"} becomes "a\nb". The array must hold at
     * least one name, since the trailing newline is removed without a length check.
     */
    private static String joinMusicNames(String[] list) {
        StringBuffer lists = new StringBuffer();
        for (String music : list) {
            Log.d("tag", "music:" + music);
            lists.append(music).append("\n");
        }
        // Removes the newline added after the last name.
        lists.deleteCharAt(lists.length() - 1);
        Log.d("TAG", "music_list:" + lists.toString());
        return lists.toString();
    }

    /**
     * control toggles play and pause, back and foreword step the track, and the rest change the
     * environment, play mode and guide settings.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control:
                // The new activated state decides the action: activated resumes, not activated
                // stops any wave animation and pauses.
                startOrPause.setActivated(!startOrPause.isActivated());
                if (startOrPause.isActivated()) {
                    Engine.getInstance().resume();
                } else {
                    if (wvNext != null && wvNext.isAnimating()) {
                        wvNext.stopAnimation();
                    }
                    if (wvPrevious != null && wvPrevious.isAnimating()) {
                        wvPrevious.stopAnimation();
                    }
                    Engine.getInstance().pause();
                }
                break;

            case R.id.back:
                // Also covers -1 before the first switch is known, so back does nothing until the
                // position is set.
                if (currentIndex <= 0) {
                    ToastUtils.showShortToast(getApplicationContext(), "这是第一首歌");
                    break;
                }
                // Only asks the engine to switch; currentIndex moves when onMusicSwitched reports
                // it, using this direction.
                playForward = false;
                musicControl.setMusic(musicList[currentIndex - 1], 0);
                // The wave animation starts only before playback reaches the bar's max;
                // onMusicSwitched stops it.
                if (null != progressBar && progress != progressBar.getMax()) {
                    wvPrevious.startAnimation();
                }
                break;

            case R.id.foreword:
                // Stops at the last index or when no track list was loaded; e.g. with 3 tracks the
                // button does nothing at index 2.
                if (null == musicList || currentIndex >= musicList.length - 1) {
                    ToastUtils.showShortToast(getApplicationContext(), "已经是最后一首歌了");
                    break;
                }
                // Sets the direction before the switch so the callback adds one to currentIndex.
                playForward = true;
                musicControl.setMusic(musicList[currentIndex + 1], 0);
                Log.d("TAG", "switch to :" + musicList[currentIndex + 1]);
                // Same progress check as back, with the forward wave view.
                if (null != progressBar && progress != progressBar.getMax()) {
                    wvNext.startAnimation();
                }

                break;

            case R.id.environment_setting:
                // A new dialog fragment per click, shown under the environment_setting tag.
                environmentDialog = new EnvironmentSettingDialogFragment();
                environmentDialog.show(getSupportFragmentManager(),
                        "environment_setting");
                break;

            case R.id.play_mode:
                // Cycles 0, 1, 2, 0; index 1 shows selected, index 2 activated. The value goes to
                // the engine and is saved as mode for from == 4, as modeStudy otherwise.
                if (++playModeIndex == 3) {
                    playModeIndex = 0;
                }
                playMode.setActivated(playModeIndex == 2);
                playMode.setSelected(playModeIndex == 1);
                Engine.getInstance().setMindType(Engine.MIND_TYPE_MUSIC_PLAY_MODE, playModes[playModeIndex]);
                if (from == 4) {
                    TalvizoContext.getInstance().setMode(playModes[playModeIndex]);
                    SPUtil.setMode(this, playModes[playModeIndex]);
                } else {
                    TalvizoContext.getInstance().setModeStudy(playModes[playModeIndex]);
                    SPUtil.setModeStudy(this, playModes[playModeIndex]);
                }
                break;

            case R.id.guide_label:
                // The engine gets 1 or 0 under MIND_MUSIC_OPENING, the same mapping setupEngine uses;
                // the state is saved under guideOpen or guideOpenStudy by source.
                switchGuide.setActivated(!switchGuide.isActivated());
                Engine.getInstance().setMindType(Engine.MIND_MUSIC_OPENING, switchGuide.isActivated() ? 1 : 0);

                if (from == 4) {
                    TalvizoContext.getInstance().setGuideOpen(switchGuide.isActivated());
                    SPUtil.setGuideOpen(getApplicationContext(), switchGuide.isActivated());
                } else {
                    TalvizoContext.getInstance().setGuideOpenStudy(switchGuide.isActivated());
                    SPUtil.setGuideOpenStudy(getApplicationContext(), switchGuide.isActivated());
                }
                break;

        }

    }
    /**
     * Sets JudgeExit's flag to true while started; onDestroy sets it back to false.
     */
    @Override
    protected void onStart() {
        super.onStart();
        JudgeExit.setIsExit(true);
    }

    /**
     * May arrive off the UI thread; lastError is stored at once so toggleTimer and
     * onWindowFocusChanged see it. -1000 hides the tip, keeps a user pause in force and restarts
     * the engine if it reports it stopped. Other codes clear the heart rate and show the tip, with
     * its own text only for -19, -1001 and -1002.
     */
    @Override
    public void onError(final int error) {
        lastError = error;
        Log.e(TAG, "error:" + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error != -1000) {
                    heartRateTxt.setText("----");
                    if (error == -19) {
                        btTipsTxt.setText(R.string.bt_no_found);
                    }
                    if (error == -1001) {
                        btTipsTxt.setText(R.string.bt_disconnect);
                    }
                    if (error == -1002) {
                        btTipsTxt.setText(R.string.bt_init);
                    }
                    btTipsTxt.setVisibility(View.VISIBLE);
                } else {
                    btTipsTxt.setVisibility(View.INVISIBLE);
                    if (!startOrPause.isActivated())
                        Engine.getInstance().pause();
                    if (Engine.getInstance().getState() == Engine.ENGINE_PLAY_STATE_STOPPED) {
                        Engine.getInstance().start();
                    }
                }
            }
        });
    }

    /**
     * May run off the UI thread, so all view updates and the field writes go through
     * runOnUiThread.
     */
    @Override
    public void onEngineState(final int duration, final int curTime, final int state) {
        Log.d(TAG, "onEngineState: duration : " + duration + " ; curTime : " + curTime + " ; state : " + state);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Percent of the session, e.g. curTime 450,000 of duration 1,500,000 gives 30. A
                // zero duration gives NaN at curTime 0, which intValue turns into 0.
                progress = Double.valueOf((double) curTime / (double) duration * 100).intValue();
                // Formats mm:ss with leading zeros, e.g. 450,000 ms gives 7 minutes and 30
                // seconds, shown as "07:30".
                currentTime.setText((curTime / 60000 < 10 ? "0" : "") + curTime / 60000 + ":" + (curTime % 60000 / 1000 < 10 ? "0" : "") + curTime % 60000 / 1000);
                progressBar.setProgress(progress);
                engineState = state;
                // Before the first state 2 the button follows each state; afterwards only the user
                // toggles it.
                if (!started) {
                    startOrPause.setActivated(state == 2);
                    if (state == 2) {
                        started = true;
                    }
                }
            }
        });
    }

    @Override
    public void onBattery(int level) {

    }

    /**
     * Heart rate arrives scaled by 100 and is shown as the whole part, e.g. 7250 shows 72.
     */
    @Override
    public void onHeartRateData(int time, final int heartRate) {
        Log.d(TAG, "onHeartRateData: ---> time : " + time + " ; hr : " + heartRate);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heartRateTxt.setText(String.format(getString(R.string.heart_rate), heartRate / 100));
            }
        });
    }

    @Override
    public void onPressureData(int time, int stress) {
        Log.d(TAG, "onPressureData: time : " + time + " ; stress : " + stress);
    }

    /**
     * Only stores the value; other psychology, HRV and light callbacks below just log or ignore
     * their data.
     */
    @Override
    public void onRelaxData(int time, int relax) {
        Log.d(TAG, "onRelaxData: time : " + time + " ; relax : " + relax);
        relaxValue = relax;
    }

    @Override
    public void onPsychologyState(int data1, int data2, int data3) {
        Log.d(TAG, "onPsychologyState: ---> data1 : " + data1 + " ; data2 : " + data2 + " ; data3 : " + data3);
    }

    @Override
    public void onPsychologyChart(int index, int score, int progress) {
        Log.d(TAG, "Engine onPsychologyChart: ---> curTime : "
                + index + " ; value : " + score
                + " ; type : " + progress);
    }

    @Override
    public void onHrvData(int curTime, HrvValue hrvValue, HrvPower hrvPower) {
        Log.d(TAG, "onHrvData: ---> time : " + curTime
                + " ; hrvValue : " + hrvValue
                + " ; hrvPower : " + hrvPower);
    }

    @Override
    public void onHRVValidation(int index, int value, int progress) {

    }

    @Override
    public void onBinaWave(int state, BinaWave wave) {
    }

    @Override
    public void onLightData(int data) {
    }

    /**
     * Only type 1 is handled; cmd 0 is a track change on channel 0 and cmd 1 a background change
     * on channel 1, matching the second setMusic argument.
     */
    @Override
    public void onMusicSwitched(int type, int cmd, final String name) {
        Log.d(TAG, "onMusicSwitched: cmd : " + type + " ；tableId : " + cmd + " ; name : " + name);
        if (type != 1) {
            return;
        }

        if (cmd == 0) {
            // First switch after setup: finds the name in musicList; if it is absent the index
            // stays -1 and the next switch looks it up again.
            if (musicList != null && currentIndex == -1) {
                for (int i = 0; i < musicList.length; i ++) {
                    if (musicList[i].equals(name)) {
                        currentIndex = i;
                        break;
                    }
                }
            } else if (playForward) {
                // E.g. list {A, B, C} at index 1 after forward becomes 2 when the switch to C is
                // reported.
                currentIndex ++;
            } else {
                // A back step moves down one, then restores the forward direction so a track that
                // ends on its own moves up.
                currentIndex --;
                playForward = true;
            }
            if (wvNext != null && wvNext.isAnimating()) {
                wvNext.stopAnimation();
            }
            if (wvPrevious != null && wvPrevious.isAnimating()) {
                wvPrevious.stopAnimation();
            }
            // The track name label is set on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    musicName.setText(name);
                }
            });
            Log.d("TAG", "switch music :" + name + "/" + cmd + "/" + type + "/" + playForward + "/" + currentIndex);
        }
        // Marks only the reported environment as selected and saves it as this source's background
        // sound.
        if (cmd == 1) {
            for (EnvironmentData environmentData : environmentList) {
                environmentData.isSelected = TextUtils.equals(environmentData.name, name);
            }
            if (from == 4) {
                TalvizoContext.getInstance().setBackgroundMusic(name);
                SPUtil.setBackgroundMusic(getApplicationContext(), name);
            } else {
                TalvizoContext.getInstance().setBackgroundMusicStudy(name);
                SPUtil.setBackgroundMusicStudy(getApplicationContext(), name);
            }
        }
    }

    /**
     * Saves the result, then uploads it and waits for the Otto response only when the app is in
     * front with the screen on; otherwise the report opens straight away and the entry stays
     * marked not uploaded.
     */
    @Override
    public void onTrainingResult(TrainingResult trainingResult) {
        Log.w(TAG, "train result:" + trainingResult);
        if (null == trainingResult) {
            return;
        }
        // Sets the progress score to an empty string before the result goes into the upload
        // request.
        trainingResult.setProgressScore("");

        // The score is divided by 100 as a percent for the level lookup, and the level code minus
        // 1 indexes regulation_suggest_txt, e.g. a level code of 3 picks element 2.
        UploadTestingDataRequest2 request =
                GetTestResultRequestUtils.
                        buildUploadRequest2(
                                trainingResult,
                                getResources().getStringArray(
                                        R.array.regulation_suggest_txt)
                                        [Integer.valueOf(
                                        GetLevelUtils.getLevelCodeByPercent(
                                                trainingResult.getScore() / 100))
                                        - 1]);
        // Serializes cachedResult after buildUploadRequest2 has run; this JSON is what the
        // database entry stores.
        String result = Util.Gsons.toJson(GetTestResultRequestUtils.cachedResult);
        Log.d("TAG", "result:" + result);


        this.trainingResult = trainingResult;
        // Start time is in seconds; the long literal keeps the product in long range, e.g.
        // 1,600,000,000 * 1000 is larger than the int maximum 2,147,483,647.
        Log.v(TAG, "start_time:" + new Date(trainingResult.getStartTime() * 1000l) + " in 1970 seconds: " + trainingResult.getStartTime());
        TestingResult entry = new TestingResult();

        entry.setIsUpload(false);
        entry.setTestingTime(new Date(trainingResult.getStartTime() * 1000l));
        entry.setData(result);
        // Reads the same "from" extra as the injected field, with 0 when it is absent.
        entry.setTestType(getIntent().getIntExtra("from", 0));

        // The entry is inserted before any upload, so it stays stored even if the upload fails or
        // never runs.
        DatabaseManager.getInstance(this).insertTestingResult(entry);
        // Set before the report or upload so the finish that follows skips the return to the game.
        shouldReturnToGame = false;

        // The loading dialog and request are used only when the screen can show them.
        if (isAppInForeground()) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && powerManager.isScreenOn()) {
                Log.d(TAG, "onTrainingResult: ---> runInForeground");
                showLoadingDialog(true);
                request.request();
                return;
            }
        }
        // Reached when the app is not in front or the screen is off.
        showReport(trainingResult);
    }

    /**
     * Dismisses the loading dialog, marks the stored entry as uploaded on success or shows an
     * error toast, then opens the report or leaves.
     */
    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse uploadTestingDataResponse) {
        if(isAppInForeground()){
             Log.d(TAG, "handleUploadTestingDataResponse: ---> runInForeground");
             dismissLoadingDialog();
        }
        Log.d(TAG, "handleUploadTestingDataResponse: ---> dismiss dialog");
        // Without a saved result there is nothing to mark or report.
        if (trainingResult == null) return;

        // Success needs both a SUCCESS result and error code 200; anything else counts as failure.
        if (uploadTestingDataResponse.result == BaseResponse.Result.SUCCESS && uploadTestingDataResponse.errorCode == 200) {
            // Takes element 0 of the stored results for this source as the entry to mark uploaded.
            TestingResult testingResult = DatabaseManager.getInstance(this).getTestingResultsByType(from).get(0);
            testingResult.setIsUpload(true);
            DatabaseManager.getInstance(this).updateTestingResult(testingResult);
        } else {
            // Uses the server message when one is given, otherwise the generic upload-failed text.
            if (TextUtils.isEmpty(uploadTestingDataResponse.errorMessage)) {
                ToastUtils.showShortToast(this, R.string.upload_fail);
            } else {
                ToastUtils.showShortToast(getApplicationContext(), uploadTestingDataResponse.errorMessage);
            }
        }


        // The superclass back handling skips the two-press check here.
        if (exitAfterUpload) {
            super.onBackPressed();
        } else {
            showReport(trainingResult);
        }
    }

    /**
     * Scores arrive scaled by 100 and are sent as whole numbers, e.g. a score of 8675 is sent as
     * 86; stress is not shown.
     */
    private void showReport(TrainingResult trainingResult) {
        Intent intent = new Intent(this, TrainReportActivity.class);

        intent.putExtra("score", trainingResult.getScore() / 100);
        intent.putExtra("heart_rate", trainingResult.getHeartRate() / 100);
        intent.putExtra("stress_index", trainingResult.getStress() / 100);
        intent.putExtra("show_stress", false);
        intent.putExtra("from", from);
        intent.putExtra("PSI", trainingResult.getPhysicalStressIndex() / 100);
        intent.putExtra("MSI", trainingResult.getMentalStressIndex() / 100);
        startActivity(intent);
        // Finishing here runs onPause with shouldReturnToGame false, so only the report screen
        // follows.
        finish();
    }

    /**
     * Releases in order: music lists, JudgeExit flag, wave views, call listener, handler, and
     * finally the engine.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy() start");
        super.onDestroy();
        // Clears the engine's music lists and drops the reference so nothing later uses it.
        if (musicControl != null) {
            musicControl.clearMusics();
            musicControl = null;
        }


        // Pairs with the true set in onStart.
        JudgeExit.setIsExit(false);
        wvNext.release();
        wvPrevious.release();
        TelephonyManager tmgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Stops call updates so the listener no longer pauses or resumes the engine.
        if (tmgr != null && phoneStateListener != null) {
            tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // Removes any pending scan retries and back-press resets before the handler is dropped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Closes the engine after its music and listeners are released.
        Engine.getInstance().close();
        Log.e(TAG, "onDestroy  End ");

    }

    /**
     * Adapter of wallpaper images; activity and count must be set before use, as count starts at
     * 0.
     */
    class ImageAdapter extends BaseAdapter {
        MusicPlayActivity activity;
        int count;

        @Override
        public int getCount() {
            // Number of items; must not exceed the wallpapers array length.
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are both the position itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private int selectedIndex;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView per call; convertView is not reused.
            ImageView imageView = new ImageView(context);

            // The drawable id doubles as the view id.
            imageView.setImageResource(activity.wallpapers[position]);

            imageView.setId(activity.wallpapers[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The selected item is half the screen width square, others a third, e.g. with width
            // 1080 they are 540 and 360.
            if (selectedIndex == position) {
                imageView.setLayoutParams(new Gallery.LayoutParams(activity.screenWidth / 2, activity.screenWidth / 2));
            } else
                imageView.setLayoutParams(new Gallery.LayoutParams(activity.screenWidth / 3, activity.screenWidth / 3));

            return imageView;
        }

        private Context context;

    }

    /**
     * Otto handler for Bluetooth device states; ignored once the engine is stopped.
     */
    @Subscribe
    public void handleState(BTDeviceState.STATE state) {
        Log.i(TAG, "handleState " + engineStopped);
        if (engineStopped) return;
        switch (state) {
            case DEVICE_NOT_FOUND:
                Log.i(TAG, getResources().getString(R.string.bt_device_not_found));
                // A device not found restarts scanning.
                if (uartService != null) uartService.setScanning(true);
                break;
            case DEVICE_SEARCHING:
                Log.i(TAG, getResources().getString(R.string.bt_device_searching));
                break;
            case DEVICE_STATE_ERROR:
                Log.i(TAG, getResources().getString(R.string.bt_device_error));
                break;
            case FIND_OTHER_DEVICE:
                if (uartService != null) {
                    // Another device state with no found devices only rescans.
                    if (uartService.getFoundDevices().size() == 0) {
                        uartService.setScanning(true);
                        break;
                    }
                    // The "choose_device" tag keeps at most one dialog; when one exists only its
                    // show flag is logged.
                    SimpleDialogFragment fragment = (SimpleDialogFragment) getSupportFragmentManager().findFragmentByTag("choose_device");
                    if (fragment == null) {
                        // The answer comes back under request code 10001.
                        SimpleDialogFragment
                                .createBuilder(this, getSupportFragmentManager())
                                .setMessage(R.string.bt_find_other_device)
                                .setPositiveButtonText(R.string.bt_connect)
                                .setNegativeButtonText(R.string.cancel)
                                .setRequestCode(10001)
                                .setTag("choose_device")
                                .show();
                    } else {
                        Log.d(TAG, "show boolean : " + fragment.getShowsDialog());
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // True keeps the menu shown each time it is prepared.
        return true;
    }
    /**
     * Restarts the engine on every returning result, then handles request 30.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Engine.getInstance().start();
        // Any result other than cancelled for request 30 restarts scanning.
        if (requestCode == 30) {
            if (resultCode != RESULT_CANCELED) {
                uartService.setScanning(true);
            }
        }
    }
}
