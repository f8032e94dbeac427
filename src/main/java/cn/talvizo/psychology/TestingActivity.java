/*
 * Runs a five-minute stress test on the shared Engine: a paused-able countdown, a looping music
 * track, a heart-rate label and an HRV chart run while sensor callbacks arrive. Engine callbacks
 * such as onError, onPsychologyChart, onHeartRateData and onHRVValidation come off the UI thread
 * and are moved onto it with runOnUiThread. Device errors pause the countdown and show the
 * exception dialog with a state code, and error -1000 resumes it and dismisses the dialog. When
 * the countdown ends the engine stops with the over flag; onTrainingResult stores and uploads the
 * result, and the upload reply opens TestResultActivity. The fields state, countDownTimer,
 * exceptionDialog and engineStopped are shared by these callbacks and the lifecycle methods.
 */
package cn.talvizo.psychology;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.event.bt.BTDeviceState;
import cn.talvizo.psychology.mind.engine.BinaWave;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.engine.HrvPower;
import cn.talvizo.psychology.mind.engine.HrvValue;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.mind.event.SensorEventListener;
import cn.talvizo.psychology.network.BaseResponse;
import cn.talvizo.psychology.network.request.UploadTestingDataRequest2;
import cn.talvizo.psychology.network.request.UploadTestingDataResponse;
import cn.talvizo.psychology.utils.CountDownTimerWithPause;
import cn.talvizo.psychology.utils.DownloadTestingDataUtils;
import cn.talvizo.psychology.utils.DrawChart;
import cn.talvizo.psychology.utils.GetLevelUtils;
import cn.talvizo.psychology.utils.GetTestResultRequestUtils;
import cn.talvizo.psychology.utils.MathUtils;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.utils.Util;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.JudgeExit;

import roboguice.inject.InjectView;

public class TestingActivity extends EngineActivity implements ExceptionDialogFragment.KeyDownCallBack,
		IPositiveButtonDialogListener,SensorEventListener {

	public static final String TAG = "XAdaX." + TestingActivity.class.getSimpleName();
	@InjectView(R.id.toolbar)
	Toolbar toolbar;
	@InjectView(R.id.outline)
	ImageView outline;
	@InjectView(R.id.time)
	TextView time;
	@InjectView(R.id.countdown)
	TextView countDown;
	@InjectView(R.id.testing_warning)
	TextView testWarning;
	@InjectView(R.id.heart_rate)
	TextView heartRateTxt;
	@InjectView(R.id.ll_center)
	LinearLayout llCenter;
	@InjectView(R.id.circle_layout)
	LinearLayout circleLayout;
	DrawChart chart;
	/**
	 * Time in ms of the last onError call that got past the 50 ms throttle; it is only written by
	 * calls that were not throttled.
	 */
	long lastErrorTime;
	MediaPlayer mediaPlayer;
	/**
	 * Seconds since the 300-second countdown began, set on each tick and read by onHRVValidation
	 * to weight its warning threshold.
	 */
	int elapsedSeconds;
	TrainingResult trainingResult;
	/**
	 * Device time in ms of the last chart redraw; errors reset it to 0 so the next HRV sample
	 * redraws at once.
	 */
	int lastChartRefreshTime;
	Handler handler;
	/**
	 * True for 2 seconds after a first back key press; a second press inside that window finishes
	 * the activity.
	 */
	boolean canExit;
	/**
	 * One dialog instance is reused for every device error; onPause sets it to null when
	 * finishing, so later callbacks check it for null.
	 */
	ExceptionDialogFragment exceptionDialog = new ExceptionDialogFragment();
	/**
	 * Set once any HRV sample (data type 1) arrives.
	 */
	boolean hasPsychologyData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testing);
		toolbar.setTitle(R.string.begin_test);
		toolbar.setNavigationIcon(R.drawable.left);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		toolbar.setBackgroundResource(R.color.main_color);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		outlineAnimation = AnimationUtils.loadAnimation(this, R.anim.test_anim);
		LinearInterpolator interpolator = new LinearInterpolator();
		outlineAnimation.setInterpolator(interpolator);
		outline.setAnimation(outlineAnimation);
		time.setText(R.string.testing_time);
		// The music loops for the whole session; onPause pauses it and onResume restarts it if it
		// is not playing.
		mediaPlayer = MediaPlayer.create(this, R.raw.test_music);
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
		// Shows 05:00 before the first tick, matching the 300000 ms countdown below.
		countDown.setText(String.format("%02d:%02d", 5, 0));
		// Lets the dialog pass key presses back to this activity through KeyDownCallBack.
		exceptionDialog.setKeyDownCallBack(this);
		chart = new DrawChart(TestingActivity.this);
		circleLayout.addView(chart);
		handler = new Handler();
		// show() commits the fragment asynchronously, so showMovie is posted 1000 ms later and
		// guarded by isAdded.
		exceptionDialog.show(getSupportFragmentManager(), "exception");
		state = 0;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (exceptionDialog != null && exceptionDialog.isAdded())
					exceptionDialog.showMovie(state);
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkConnectionState();
		if (!mediaPlayer.isPlaying())
			mediaPlayer.start();
	}

	@Override
	protected void onPause() {
		Log.w(TAG, "onPause: ---> start");
		super.onPause();
		if (null != chart) {
			chart.resetAll();
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		// Cleanup runs only when finishing, so a plain pause keeps the engine, dialog and
		// countdown alive for onResume.
		if (isFinishing()) {
			Log.w(TAG, "onPause: ---> inFinishing");
			exceptionDialog.setKeyDownCallBack(null);
			if (exceptionDialog.isAdded()) {
				exceptionDialog.dismiss();
			}
			exceptionDialog.onDetach();
			exceptionDialog = null;
			releaseChart();
			// Scanning is turned off unless the connection state equals 2.
			if (uartService != null && uartService.getConnectionState() != 2) {
				uartService.setScanning(false);
			}
			stopEngine();
			releaseCountDown();
		}
		Log.w(TAG, "onPause: ---> end ");
	}

	/**
	 * This override only stops Bluetooth scanning.
	 */
	@Override
	protected final void toggleTimer() {
		uartService.setScanning(false);
	}

	/**
	 * Pauses the countdown and puts the dialog back at state 0, either updating an attached dialog
	 * or showing it again and posting showMovie a second later.
	 */
	@Override
	protected final void resetEngineState() {

		if (null != countDownTimer) {
			countDownTimer.pause();
		}
		state = 0;
		if (exceptionDialog.isAdded()) {
			exceptionDialog.showMovie(state);
		} else {
			exceptionDialog.show(getSupportFragmentManager(), "exception");
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (exceptionDialog == null) return;
						Log.i(TAG, "run: ---> " + exceptionDialog.isAdded());
						if (exceptionDialog.isAdded()) {
							exceptionDialog.showMovie(state);
						}
					}
				}, 1000);
			}
		}
	}

	/**
	 * Configures the Engine singleton before it runs: engine type, this activity as listener,
	 * program name, test report type, the sensor-score and HRV-validation mind types, and the
	 * sensor file from assets; stopEngine later clears the listener.
	 */
	@Override
	protected final void setupEngine() {
		Engine.getInstance().setEngineType(Engine.MIND_OPEN_GAME);
		Engine.getInstance().setListener(this);
		Engine.getInstance().setMindProgram("状态检测");

		// Set report type
		Engine.getInstance().setReportType(Engine.REPORT_TYPE_TEST);

		// Support music output after stress exception.
		Engine.getInstance().setMindType(Engine.MIND_TYPE_SENSOR_SCORE, 1);

		// Support ePsyche.
		Engine.getInstance().setMindType(Engine.MIND_TYPE_HRV_VALIDATION, 1);

		Engine.getInstance().loadSensorFile("evaluate/sensor_file.txt");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.help) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("linkUrl", "file:///android_asset/help/help.html");
			startActivity(intent);
		}
		return true;
	}

	/**
	 * Synchronized because engine callbacks can come from other threads. Code -1000 resumes or
	 * starts the countdown before the throttle; other codes pick a dialog state: -19 gives 0,
	 * ERROR_CODE_SENSOR_ERROR gives 1, ERROR_CODE_SENSOR_INITIALIZING gives 2, and any other code
	 * keeps the current state.
	 */
	@Override
	public synchronized void onError(final int errorCode) {
		Log.i(TAG, "onError: ---> " + errorCode);
		// -1000: device back to normal
		if (errorCode == -1000 && null != countDownTimer) {
			if (countDownTimer.isPaused()) {
				countDownTimer.resume();
			} else {
				countDownTimer.start();
			}
		}
		// A call within 50 ms of the last handled one skips all UI work and leaves lastErrorTime
		// as it was. E.g. handled at 1000 ms, a call at 1030 is skipped, but one at 1060 is
		// handled since lastErrorTime is still 1000.
		if (System.currentTimeMillis() - lastErrorTime < 50)
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any error clears the heart-rate text and chart and pauses the countdown, so the
				// test time only counts while the device is working.
				if (errorCode != -1000) {
					heartRateTxt.setText("-----");
					if (null != chart) {
						chart.resetAll();
						lastChartRefreshTime = 0;
						chart.invalidate();
					}
					if (null != countDownTimer) {
						countDownTimer.pause();
					}
					if (errorCode == -19) {
						state = 0;
					}
					if (errorCode == ERROR_CODE_SENSOR_ERROR) {
						state = 1;
					}
					if (errorCode == ERROR_CODE_SENSOR_INITIALIZING) {
						state = 2;
					}
					if (exceptionDialog != null) {
						if (exceptionDialog.isAdded()) {
							exceptionDialog.showMovie(state);
						} else {
							exceptionDialog.show(getSupportFragmentManager(), "exception");
							if (handler != null) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (exceptionDialog == null) return;
										Log.i(TAG, "run: ---> " + exceptionDialog.isAdded());
										if (exceptionDialog.isAdded()) {
											exceptionDialog.showMovie(state);
										}
									}
								}, 1000);
							}
						}
					}
				} else {
					// On recovery the countdown resumes only if an error paused it, and the dialog
					// is dismissed.
					if (null != countDownTimer && countDownTimer.isPaused()) {
						countDownTimer.resume();
					}
					if (exceptionDialog != null && exceptionDialog.isAdded()) {
						exceptionDialog.dismiss();
					}
				}
			}
		});
		lastErrorTime = System.currentTimeMillis();
	}

	/**
	 * Only HRV samples (type 1) reach the chart, and redraws are limited by device time. E.g. with
	 * lastChartRefreshTime 0, a sample at 800 is only added, one at 1200 is added and redraws, and
	 * the next redraw needs a time above 2200.
	 */
	@Override
	public void onPsychologyChart(final int curTime, final int value, final int dataType) {
		// 1: HRV data, 2: SCL data
		if (dataType == 1) {
			hasPsychologyData = true;
		}
		switch (dataType) {
		case 1:
			Log.v(TAG, "Ada.onPsychologyChart: ---> DATA_HRV : curTime : " + curTime + " ; value : " + value);
			break;
		case 2:
			Log.v(TAG, "Ada.onPsychologyChart: ---> DATA_SCL : curTime : " + curTime + " ; value : " + value);
			break;
		}
		if (dataType == 1) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (null != chart) {
						chart.addSample(dataType, curTime, value);
						if (curTime - lastChartRefreshTime > 1000) {
							chart.invalidate();
							lastChartRefreshTime = curTime;
						}
					}
				}
			});

		}
	}

	/**
	 * Called when heart rate data 
	 *
	 * @param curTime Milliseconds since device started
	 * @param heartRate Heart Rate (unit:bpm/100)
	 */
	@Override
	public void onHeartRateData(int curTime, final int heartRate) {
		Log.v(TAG, "onHeartRateData:" + heartRate);
		// heartRate is in bpm/100; e.g. 7250 gives 72 on the label.
		final float hr = MathUtils.round(heartRate/100,0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				heartRateTxt.setText(String.format(getString(R.string.heart_rate), (int) hr));
			}
		});
	}

	@Override
	public void onBattery(int percent) {
		Log.d(TAG, "battery:" + percent);
	}

	/**
	 * The noisy pulse was judged every 2 seconds for a total of 150 seconds before and after.
	 * If the proportion of interference pulses before 150 seconds is greater than 35%, it is considered to interfere with the heart rate device and remind the user to adjust.
	 *
	 * @param value (unit: % / 100)
	 */
	@Override
	public void onHRVValidation(final int value ,final int abnorFlag ,final int sysTime) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			// Takes 10000 minus value, scaled by the elapsed share of 300 seconds. E.g. value 4000
			// at 200 s gives 6000*200/300 = 4000, above 3500, so the invalid-HRV warning shows; at
			// 100 s it gives 2000 and the warning then follows abnorFlag.
			int valid = ((10000 - value) * elapsedSeconds / 300);
			Log.d(TAG, "onHRVValidation() value = " + value+" ; abnorFlag = "+abnorFlag+" ; valid = " + valid );
			if (valid > 3500) {
				testWarning.setText(getResources().getString(R.string.invalid_hrv));
				testWarning.setVisibility(View.VISIBLE);
			} else {
				if(abnorFlag == 1){
					testWarning.setText(getResources().getString(R.string.hrv_exception));
					testWarning.setVisibility(View.VISIBLE);
				}else {
				testWarning.setVisibility(View.GONE);
				}
			}
			}
		});
	}

	@Override
	public void onMusicSwitched(int musicId, int musicType, String musicFile) {
		Log.d("TAG", "tableId/name:" + musicType + "/" + musicFile);
	}

	/**
	 * Maps stress/100 to a level code and uses suggest_txt entry level-1 as suggestion text,
	 * builds the upload request, stores the cached result JSON as a not-yet-uploaded test row of
	 * type 0, then sends the request and shows a loading dialog until
	 * handleUploadTestingDataResponse.
	 */
	@Override
	public void onTrainingResult(TrainingResult result) {
		Log.d(TAG, "onTrainingResult: ---> ");

		if (result == null) {
			return;
		}
		result.setProgressScore("");
		int level = Integer.valueOf(GetLevelUtils.getLevelCodeByPercent((result.getStress() / 100)));
		UploadTestingDataRequest2 request = GetTestResultRequestUtils.buildUploadRequest2(result, getResources().getStringArray(R.array.suggest_txt)[level - 1]);

		// The stored data is the static cachedResult of GetTestResultRequestUtils, read after
		// buildUploadRequest2 has run.
		String data = Util.Gsons.toJson(GetTestResultRequestUtils.cachedResult);
		Log.d("TAG", "result:" + data);
		trainingResult = result;
		TestingResult testingResult = new TestingResult();
		testingResult.setIsUpload(false);
		testingResult.setData(data);
		testingResult.setTestType(0);
		// The start time is in seconds; multiplying by a long literal gives milliseconds without
		// int overflow.
		testingResult.setTestingTime(new Date(result.getStartTime() * 1000l));
		DatabaseManager.getInstance(this).insertTestingResult(testingResult);

		Log.i(TAG, "onTrainingResult: ---> upload ");
		request.request(TAG);
		showLoadingDialog(true);
	}

	/**
	 * Otto subscriber for Bluetooth states, ignored once the engine has stopped. Not-found
	 * restarts scanning; finding another device rescans when none are listed, or else asks once,
	 * through a dialog tagged choose_device with request code 10001, whether to connect.
	 */
	@Subscribe
	public void handleState(BTDeviceState.STATE state) {
		if (engineStopped) {
			return;
		}
		switch (state) {
		case DEVICE_NOT_FOUND:
			Log.i(TAG, getResources().getString(R.string.bt_device_not_found));
			if (null != uartService) {
				uartService.setScanning(true);
			}
			break;
		case DEVICE_SEARCHING:
			Log.i(TAG, getResources().getString(R.string.bt_device_searching));
			break;
		case DEVICE_STATE_ERROR:
			Log.i(TAG, getResources().getString(R.string.bt_device_error));
			break;
		case FIND_OTHER_DEVICE:
			if (null != uartService) {
				if (uartService.getFoundDevices().size() == 0) {
					uartService.setScanning(true);
				} else {
					SimpleDialogFragment dialog = (SimpleDialogFragment) getSupportFragmentManager()
							.findFragmentByTag("choose_device");
					if (dialog == null) {
						SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setMessage(R.string.bt_find_other_device)
								.setPositiveButtonText(R.string.bt_connect).setNegativeButtonText(R.string.cancel)
								.setRequestCode(10001).setTag("choose_device").show();
					} else {
						Log.d(TAG, "show boolean : " + dialog.getShowsDialog());
					}

				}
			}

		}
	}

	/**
	 * Otto subscriber for the upload reply, ignored if no result was received. Success with code
	 * 200 marks a stored row uploaded; otherwise a toast shows the server message or a generic
	 * failure. Either way it opens TestResultActivity and finishes.
	 */
	@Subscribe
	public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
		dismissLoadingDialog();
		if (trainingResult == null) {
			return;
		}
		if (response.result == BaseResponse.Result.SUCCESS && response.errorCode == 200) {
			// Takes element 0 of the type-0 results as the row stored in onTrainingResult.
			TestingResult testingResult = DatabaseManager.getInstance(this).getTestingResultsByType(0).get(0);
			testingResult.setIsUpload(true);
			DatabaseManager.getInstance(this).updateTestingResult(testingResult);
		} else {
			if (!TextUtils.isEmpty(response.errorMessage)) {
				ToastUtils.showShortToast(this, response.errorMessage);
			} else {
				ToastUtils.showShortToast(this, R.string.upload_fail);
			}
		}
		Log.d(TAG, "data_base:" + DatabaseManager.getInstance(this).getAllTestingResults().get(0).getTestingTime());

		Intent intent = new Intent(this, TestResultActivity.class);
		intent.putExtra("from", false);
		// The indices are passed divided by 100, the same scale used for the level lookup in
		// onTrainingResult.
		intent.putExtra("stress_index", (trainingResult.getStress() / 100));
		intent.putExtra("MSI", (trainingResult.getMentalStressIndex() / 100));
		intent.putExtra("PSI", (trainingResult.getPhysicalStressIndex() / 100));
		intent.putExtra("ANS_balance", (trainingResult.getAutonomicNervesBalance() / 100));
		intent.putExtra("ANS_active", (trainingResult.getAutonomicNervesActive() / 100));
		intent.putExtra("score", (trainingResult.getScore() / 100));
		intent.putExtra("resistance", (trainingResult.getResistance() / 100));
		intent.putExtra("relax", (trainingResult.getRelax() / 100));
		intent.putExtra("heart_rate", (trainingResult.getHeartRate() / 100));
		intent.putExtra("percent", response.data);
		intent.putExtra("hrvValidation", trainingResult.getHrvValid()/100);
		// The comprehensive score is computed from the raw stress and score, not the values
		// divided by 100.
		intent.putExtra("calculated_score", (int) DownloadTestingDataUtils.calcComprehensiveScore(trainingResult.getStress(), trainingResult.getScore()));
		intent.putExtra("progress_score", trainingResult.getProgressScore());
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set true while visible and false again in onDestroy.
		JudgeExit.setIsExit(true);
		// This resumes the countdown paused in onStop, and only if it was paused and no device
		// error shows its dialog; -1000 resumes a countdown an error paused.
		if (countDownTimer != null && countDownTimer.isPaused() && !exceptionDialog.isAdded()) {
			countDownTimer.resume();
		}
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop start");
		super.onStop();
		// Leaving the foreground pauses the countdown so test time does not run unseen; onStart
		// resumes it.
		if (null != countDownTimer && countDownTimer.isRunning()) {
			countDownTimer.pause();
		}
	}

	/**
	 * Guarded by engineStopped so it runs once: stops with the exception flag and detaches this
	 * activity as listener. If the countdown already finished, engineStopped is set and this stop
	 * is skipped.
	 */
	@Override
	protected final void stopEngine() {
		if(engineStopped)
			return;
		if (Engine.getInstance() != null) {
			engineStopped = true;
			Log.w(TAG, "stop(Engine.MIND_FINISH_FLAG_EXCEPTION) ");
			Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_EXCEPTION);
			Engine.getInstance().setListener(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != handler) {
			// Removes pending delayed showMovie runnables so none run after destroy.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		releaseCountDown();
		releaseChart();
		mediaPlayer.release();
		JudgeExit.setIsExit(false);
		Log.i(TAG, "onDestroy ---> end");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canExit) {
				finish();
			} else {
				canExit = true;
				// A java.util.Timer clears canExit on its own thread 2000 ms later, ending the
				// double-press window.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						canExit = false;
					}
				}, 2000);
				Toast.makeText(this, R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode: ---> " + requestCode + " ; requestCode : " + resultCode + " ; data : " + data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void releaseCountDown() {
		if (countDownTimer != null)
			countDownTimer.release();
		countDownTimer = null;
	}

	private void releaseChart() {
		if (chart != null)
			chart.clearAnimation();
		chart = null;
		// Also removes the chart view from its layout, so the chart field and the view tree both
		// drop it.
		circleLayout.removeAllViews();
	}

	/**
	 * 300000 ms is five minutes. E.g. 185400 ms left gives 3 minutes and 185400 % 60000 = 5400 ms,
	 * so 5 seconds, showing 03:05, with elapsedSeconds 300 - 185 = 115.
	 */
	CountDownTimerWithPause countDownTimer = new CountDownTimerWithPause(300000L) {
		@Override
		public final void onTick(long millisUntilFinished) {
			int seconds = (int) ((millisUntilFinished % (1000 * 60)) / 1000);
			int minutes = (int) (millisUntilFinished / (1000 * 60));
			countDown.setText(String.format("%02d:%02d", minutes, seconds));
			elapsedSeconds = 300 - (int) (millisUntilFinished / 1000);

		}

		@Override
		public final void onFinish() {
			countDown.setText("00:00");
			outlineAnimation.cancel();
			Engine.getInstance().saveSensorDatabase(true);
			Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_OVER);
			engineStopped = true;
		}
	};
	/**
	 * Assigned in onCreate and read in onFinish, which can only run after the countdown has
	 * started.
	 */
	Animation outlineAnimation;

	/**
	 * The remaining SensorEventListener callbacks have empty bodies here.
	 */
	@Override
	public void onBinaWave(int timestamp, BinaWave binaWave) {

	}

	@Override
	public void onHrvData(int timestamp, HrvValue hrv, HrvPower hrvPower) {

	}

	@Override
	public void onLightData(int light) {

	}

	@Override
	public void onPressureData(int timestamp, int pressure) {

	}

	@Override
	public void onRelaxData(int timestamp, int level) {

	}

	@Override
	public void onPsychologyState(int timestamp, int pst, int level) {

	}

	@Override
	public void onEngineState(int flag, int progress, int state) {

	}
}
