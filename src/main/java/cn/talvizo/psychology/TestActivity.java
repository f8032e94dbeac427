/*
 * Screen of buttons that each send or store a generated session report for one of eight named
 * programs, plus one button that asks for history rows. The clickOld* handlers pass a program name
 * to uploadTestingData, which fills an UploadTestingDataRequest with one random value in 80..99
 * and fixed sensor strings, then sends it. The clickOldLocal* handlers pass a name and a pattern
 * code to saveTrainingResult, which stores a serialized TrainingResult in the local database. The
 * clickNew* handlers go through submitProgram, and responses arrive at the two Otto @Subscribe
 * methods, which only log them.
 */
package cn.talvizo.psychology;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.network.request.PlatformHistoryDataRequest;
import cn.talvizo.psychology.network.request.PlatformHistoryDataResponse;
import cn.talvizo.psychology.network.request.UploadTestingDataRequest;
import cn.talvizo.psychology.network.request.UploadTestingDataRequest2;
import cn.talvizo.psychology.network.request.UploadTestingDataResponse;
import cn.talvizo.psychology.utils.DateUtils;
import cn.talvizo.psychology.utils.GetLevelUtils;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.utils.Util;

import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity {

	static public boolean testRunning = false;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		// rowInput is bound here, so click3 needs onCreate to have run with a layout containing
		// et_row; if findViewById returns null, click3 fails on getText.
		rowInput = findViewById(R.id.et_row);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each clickOld* handler is a view click callback with one View parameter, and its program
	 * name becomes programName, programType and reportType alike.
	 */
	public void clickOldTest(View v) {
		uploadTestingData("状态检测");
	}
	public void clickOldYoga(View v){
		uploadTestingData("心灵瑜伽");
	}
	public void clickOldBee(View v){
		uploadTestingData("静修舒眠");
	}
	public void clickOldLotus(View v){
		uploadTestingData("静修养生");
	}
	public void clickOldBall(View v){
		uploadTestingData("积极情绪");
	}
	public void clickOldChess(View v){
		uploadTestingData("提神专注");
	}
	public void clickOldBrain(View v){
		uploadTestingData("25分钟改善睡眠");
	}
	public void clickOldRelax(View v){
		uploadTestingData("15分钟精力再生");
	}

	/**
	 * Pattern codes do not follow button order: 25分钟改善睡眠 is 4 and 15分钟精力再生 is 5, while 积极情绪 is 6
	 * and 提神专注 is 7; the code is stored as the result's test type.
	 */
	public void clickOldLocalTest(View v){
		saveTrainingResult("状态检测", 0);
	}
	public void clickOldLocalYoga(View v){
		saveTrainingResult("心灵瑜伽", 1);
	}
	public void clickOldLocalBee(View v){
		saveTrainingResult("静修舒眠", 2);
	}
	public void clickOldLocalLotus(View v){
		saveTrainingResult("静修养生", 3);
	}
	public void clickOldLocalBall(View v){
		saveTrainingResult("积极情绪", 6);
	}
	public void clickOldLocalChess(View v){
		saveTrainingResult("提神专注", 7);
	}
	public void clickOldLocalBrain(View v){
		saveTrainingResult("25分钟改善睡眠", 4);
	}
	public void clickOldLocalRelax(View v){
		saveTrainingResult("15分钟精力再生", 5);
	}

	/**
	 * The clickNew* handlers pass only the program name; no values are built in this class for
	 * them.
	 */
	public void clickNewTest(View v) {
		submitProgram("状态检测");
	}
	public void clickNewYoga(View v){
		submitProgram("心灵瑜伽");
	}
	public void clickNewBee(View v){
		submitProgram("静修舒眠");
	}
	public void clickNewLotus(View v){
		submitProgram("静修养生");
	}
	public void clickNewBall(View v){
		submitProgram("积极情绪");
	}
	public void clickNewChess(View v){
		submitProgram("提神专注");
	}
	public void clickNewBrain(View v){
		submitProgram("25分钟改善睡眠");
	}
	public void clickNewRelax(View v){
		submitProgram("15分钟精力再生");
	}

	public void clickNewLocalTest(View v){
	}
	public void clickNewLocalYoga(View v){
	}
	public void clickNewLocalBee(View v){
	}
	public void clickNewLocalLotus(View v){
	}
	public void clickNewLocalBall(View v){
	}
	public void clickNewLocalChess(View v){
	}
	public void clickNewLocalBrain(View v){
	}
	public void clickNewLocalRelax(View v){
	}

	/**
	 * The name goes to initProject before request() is called, and each call builds and sends its
	 * own request object.
	 */
	private static void submitProgram(String programName) {
		UploadTestingDataRequest2 request = new UploadTestingDataRequest2();
		request.initProject(programName);
		request.request();
	}

	private static void uploadTestingData(String programType) {
		UploadTestingDataRequest request = new UploadTestingDataRequest();
		// nextInt(20) yields 0..19, so value lies in 80..99 (a draw of 7 gives 87); this one value
		// is reused for every numeric field and level below.
		int value = new Random().nextInt(20) + 80;
		request.deviceId = TalvizoContext.getInstance().getDeviceId();
		request.updateTime = DateUtils.formatDateTime(System.currentTimeMillis());
		request.programName = programType;
		request.programType = programType;
		request.reportType = programType;
		request.uploadState = "0";
		request.reportState = "0";
		// Start is 1,800,000 ms (30 minutes) before now and end is now; the currentTimeMillis
		// calls are separate, so the span can exceed 30 minutes by the milliseconds between them.
		request.startTime = DateUtils.formatDateTime(System.currentTimeMillis() - 1800 * 1000);
		request.endTime = DateUtils.formatDateTime(System.currentTimeMillis());
		request.finishFlag = "1";

		// Nine fixed strings, each made of newline-separated rows with '|'-separated fields,
		// mapped in order onto sensorData1..sensorData9; sensorDataSamples holds the same nine
		// strings.
		String[] sensorData = {
				"1bc7d|94\n1dbbd|83\n1fafd|54\n21a3d|80\n2397d|66",
				"13b5|755\n1694|735\n196e|730\n1bc6|600\n1e5a|660\n20c6|620",
				"17a57|16\n1a5fe|16\n1c354|17\n1dd1c|16\n1f95f|13\n212a0|10\n22b3c|10\n2433d|10",
				"9a60|30\nb9a0|30\nd8e0|7\nf820|0\n11760|1\n136a0|14\n155e0|23\n17520|14",
				"175ac|0|100|100|0|-100|7827|13364|11|174|11|461|335|203|5113|30|2023|1708|1430|1|8|13\n19668|0|100|100|0|-100|7830|13079|11|170|11|461|335|203|5113|30|2023|1708|1430|1|8|13\n1b990|0|100|0|0|0|7828|13097|12|169|33|230|326|442|7408|10|2970|2493|1310|1|5|13",
				"1c378|12\n1f99e|25\n22bb7|37\n261df|50\n27ca0|37\n29756|25",
				"25c6|8984\n5032|9316\n5b3b|9141\n67b6|8824\n78a5|8605\n8be7|8433\n9902|8275\na62c|8151",
				"1dbbd|83\n1fafd|54\n21a3d|80\n2397d|66\n258bd|82\n277fd|62\n2973d|81",
				"0|-1000"};

		request.reportData = new JSONObject();
		// If any put throws JSONException, the keys after it are skipped and the trace is printed,
		// but the request below is still sent with the keys put so far.
		try {
			request.reportData.put("heartRate", value);
			request.reportData.put("relax", value);
			request.reportData.put("resistance", value);
			request.reportData.put("stability", value);
			request.reportData.put("stress", value);
			request.reportData.put("heartRate", value);
			request.reportData.put("score", value);
			request.reportData.put("HR_result", value);
			request.reportData.put("relax_result", value);
			request.reportData.put("resistance_result", value);
			request.reportData.put("stability_result", value);
			request.reportData.put("stress_result", value);
			request.reportData.put("score_result", value);
			request.reportData.put("hrv_valid", value);
			request.reportData.put("sensorData1", sensorData[0]);
			request.reportData.put("sensorData2", sensorData[1]);
			request.reportData.put("sensorData3", sensorData[2]);
			request.reportData.put("sensorData4", sensorData[3]);
			request.reportData.put("sensorData5", sensorData[4]);
			request.reportData.put("sensorData6", sensorData[5]);
			request.reportData.put("sensorData7", sensorData[6]);
			request.reportData.put("sensorData8", sensorData[7]);
			request.reportData.put("sensorData9", sensorData[8]);
			request.reportData.put("physicalStressIndex", value);
			request.reportData.put("mentalStressIndex", value);
			request.reportData.put("autonomicNervesBalance", value);
			request.reportData.put("autonomicNervesActive", value);
			// The four *Level keys take GetLevelUtils.getLevelValue(value), while the matching
			// index keys above take the raw value.
			request.reportData.put("physicalStressLevel", GetLevelUtils.getLevelValue(value));
			request.reportData.put("mentalStressLevel", GetLevelUtils.getLevelValue(value));
			request.reportData.put("autoNervesBalanceLevel", GetLevelUtils.getLevelValue(value));
			request.reportData.put("autoNervesActiveLevel", GetLevelUtils.getLevelValue(value));
			request.reportData.put("result", "empty result");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		request.request();
	}

	/**
	 * Builds a TrainingResult from one random value in 80..99, serializes it with Util.Gsons,
	 * wraps the JSON in a TestingResult marked not uploaded and inserts it through
	 * DatabaseManager, with trainingPattern as the test type.
	 */
	private void saveTrainingResult(String programType, int trainingPattern) {
		TrainingResult trainingResult = new TrainingResult();
		int value = new Random().nextInt(20) + 80;
		trainingResult.setDeviceId("");
		trainingResult.setProgramName(programType);
		trainingResult.setProgramType(programType);
		trainingResult.setReportType(programType);
		// Start is 1,860,000 ms (31 minutes) before now here, one minute more than
		// uploadTestingData uses; testingTime below is taken from this start, not from the end
		// time.
		trainingResult.setStartTime(System.currentTimeMillis() - 1860 * 1000);
		trainingResult.setEndTime(System.currentTimeMillis());
		trainingResult.setFinishFlag(1);
		trainingResult.setMentalStressIndex(value);
		trainingResult.setPhysicalStressIndex(value);
		trainingResult.setAutonomicNervesBalance(value);
		trainingResult.setAutonomicNervesActive(value);
		trainingResult.setProgressScore("");
		// Level and result text fields take getLevelName(value); the heart-rate, relax,
		// resistance, stability, stress and score results below take getLevelCode(value).
		trainingResult.setPhysicalStressLevel(GetLevelUtils.getLevelName(value));
		trainingResult.setPhysicalStressResult(GetLevelUtils.getLevelName(value));
		trainingResult.setMentalStressLevel(GetLevelUtils.getLevelName(value));
		trainingResult.setMentalStressResult(GetLevelUtils.getLevelName(value));
		trainingResult.setAutoNervesBalanceLevel(GetLevelUtils.getLevelName(value));
		trainingResult.setAutoNervesBalanceResult(GetLevelUtils.getLevelName(value));
		trainingResult.setAutoNervesActiveLevel(GetLevelUtils.getLevelName(value));
		trainingResult.setAutoNervesActiveResult(GetLevelUtils.getLevelName(value));
		trainingResult.setHeartRate(value);
		trainingResult.setRelax(value);
		trainingResult.setResistance(value);
		trainingResult.setStability(value);
		trainingResult.setStress(value);
		trainingResult.setScore(value);
		trainingResult.setHrvValid(value);
		trainingResult.setHrResult(GetLevelUtils.getLevelCode(value));
		trainingResult.setRelaxResult(GetLevelUtils.getLevelCode(value));
		trainingResult.setResistanceResult(GetLevelUtils.getLevelCode(value));
		trainingResult.setStabilityResult(GetLevelUtils.getLevelCode(value));
		trainingResult.setStressLevel(GetLevelUtils.getLevelCode(value));
		trainingResult.setScoreResult(GetLevelUtils.getLevelCode(value));
		trainingResult.setProgramReport("");
		trainingResult.setResult("empty result");
		// The whole sensorDataSamples array is set, so the stored record carries the same nine
		// strings the upload path sends.
		trainingResult.setSensorData(sensorDataSamples);

		// Serialization runs after every setter, so the stored JSON holds all fields set above;
		// later changes to trainingResult would not reach the database.
		String data = Util.Gsons.toJson(trainingResult);

		TestingResult testingResult = new TestingResult();
		testingResult.setIsUpload(false);
		testingResult.setData(data);
		testingResult.setTestType(trainingPattern);
		// new Date(long) takes epoch milliseconds, so the record is dated at the start time.
		testingResult.setTestingTime(new Date(trainingResult.getStartTime()));

		// getInstance receives this activity as its Context; the row goes in with isUpload false.
		DatabaseManager.getInstance(this).insertTestingResult(testingResult);
	}

	/**
	 * Otto calls this only for UploadTestingDataResponse events posted on a bus this instance is
	 * registered with; it only logs the response under an empty tag.
	 */
	@Subscribe
	public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
		Log.d("", ":[D]:handleUploadTestingDataResponse :" + response);
	}

	/**
	 * Receives PlatformHistoryDataResponse events the same way and logs them with the same message
	 * text as the upload handler, so the two are told apart only by the printed response.
	 */
	@Subscribe
	public void handleHistoryDataResponse(PlatformHistoryDataResponse response) {
		Log.d("", ":[D]:handleUploadTestingDataResponse :" + response);
	}

	/**
	 * Read by saveTrainingResult; entries match the local array in uploadTestingData in order and
	 * content.
	 */
	String[] sensorDataSamples = {
			"1bc7d|94\n" + "1dbbd|83\n" + "1fafd|54\n" + "21a3d|80\n" + "2397d|66",
			"13b5|755\n" + "1694|735\n" + "196e|730\n" + "1bc6|600\n" + "1e5a|660\n" + "20c6|620",
			"17a57|16\n" + "1a5fe|16\n" + "1c354|17\n" + "1dd1c|16\n" + "1f95f|13\n" + "212a0|10\n" + "22b3c|10\n" + "2433d|10",
			"9a60|30\n" + "b9a0|30\n" + "d8e0|7\n" + "f820|0\n" + "11760|1\n" + "136a0|14\n" + "155e0|23\n" + "17520|14",
			"175ac|0|100|100|0|-100|7827|13364|11|174|11|461|335|203|5113|30|2023|1708|1430|1|8|13\n" +
					"19668|0|100|100|0|-100|7830|13079|11|170|11|461|335|203|5113|30|2023|1708|1430|1|8|13\n" +
					"1b990|0|100|0|0|0|7828|13097|12|169|33|230|326|442|7408|10|2970|2493|1310|1|5|13",
			"1c378|12\n" + "1f99e|25\n" + "22bb7|37\n" + "261df|50\n" + "27ca0|37\n" + "29756|25",
			"25c6|8984\n" + "5032|9316\n" + "5b3b|9141\n" + "67b6|8824\n" + "78a5|8605\n" + "8be7|8433\n" + "9902|8275\n" + "a62c|8151",
			"1dbbd|83\n" + "1fafd|54\n" + "21a3d|80\n" + "2397d|66\n" + "258bd|82\n" + "277fd|62\n" + "2973d|81",
			"0|-1000"
	};

	/**
	 * Reads a row count from et_row and sends a PlatformHistoryDataRequest for 状态检测 with the
	 * current user id and that count as rowCount.
	 */
	public void click3(View v) {
		String row = rowInput.getText().toString();
		int n = 5;
		try{
			// Any text Integer.parseInt rejects, such as an empty field or '12a', leaves n at 5;
			// '12' gives 12, and a signed value such as '-3' is passed on as is.
			n = Integer.parseInt(row);
		}catch(NumberFormatException e){
			
		}
		// The toast shows the count actually used, so a fallback to 5 is visible.
		ToastUtils.showShortToast(this, "Numbers:" + n);
		PlatformHistoryDataRequest request = new PlatformHistoryDataRequest();
		request.userId = TalvizoContext.getInstance().getUserId();
		request.rowCount = n;
		request.programName = "状态检测";
		request.requestPlatform();
	}

	/**
	 * Set in onCreate and read in click3.
	 */
	private EditText rowInput;
}
