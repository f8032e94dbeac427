/*
 * One static instance holds all state. init replaces it, so an instance taken from get() before
 * init no longer receives events, while queue always adds to the current one. Sensor bytes enter
 * through received, each beat frame goes through beat and window, and result reads the series
 * those build.
 */
package cn.talvizo.stubs.engine;

import cn.talvizo.psychology.mind.engine.HrvPower;
import cn.talvizo.psychology.mind.engine.HrvValue;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.mind.event.SensorEvent;
import cn.talvizo.psychology.mind.event.SensorEventListener;
import cn.talvizo.stubs.sensor.Frame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the native library libmood-regulation, which can't be had here: the state and the
 * work behind the natives of Engine, PsychologyDevice and DeviceUtils, whose shadows call it.
 * It reads the sensor's frames (see Frame), takes the RR intervals of a started session, judges
 * each beat (300 to 2000 ms, within 30% of the one before), and queues the events Engine.run
 * dispatches: ERROR -1002 at the start, -1000 after five good beats (again after a bad beat or
 * a dropped link), -1001 on a bad beat; per good beat HEART_RATE (bpm * 100 over the last five
 * beats) and PSY_CHART (the RR interval); every 2 s of sensor time HRV_VALIDATION (share of good beats in the last
 * 150 s, % * 100), PSY_STATE, PRESSURE, RELAX and HRV from the last 30 s; BATTERY as the sensor
 * reports it; DATABASE on stop, after which getTrainingResult gives the session's result.
 * Other natives' shadows (MusicControl, AI) queue their events here with queue().
 */
public final class MoodRegulation {

    private static final int WINDOW = 2000;
    private static final int INITIALIZING = 0;
    private static final int GOOD = 1;
    private static final int BAD = 2;
    private static final int SIGNAL_GOOD = -1000;
    private static final String[] LOW_HIGH = {"偏低", "正常", "偏高"};
    private static final String[] GRADE = {"差", "一般", "好"};
    private static final String[] VALIDITY = {"无效", "一般", "有效"};

    private static volatile MoodRegulation library = new MoodRegulation();

    private final BlockingQueue<SensorEvent> events = new LinkedBlockingQueue<>();
    private final Map<Integer, Integer> mind = new HashMap<>();
    private String userId;
    private String program;
    private String reportType;
    private String serial;
    private int hardware;
    private int software;
    private int battery = -1;
    private boolean linked;

    private boolean running;
    private int finishFlag;
    private long startSeconds;
    private long first = -1;
    private long last;
    /** The sensor's time in its last beat frame. */
    private long sensorTime;
    private long nextWindow;
    private int previousRr = -1;
    private int goodRun;
    private int signal;
    private int lastError;
    private boolean artefact;
    /** Each beat of the session: sensor time, RR interval, 1 if good. */
    private final List<long[]> beats = new ArrayList<>();
    private final List<Double> windowHeartRates = new ArrayList<>();
    private final StringBuilder[] series = new StringBuilder[9];
    private Stats lastStats;
    private long lastWindow;
    private double psychology;
    private double pressure;
    private double relax;
    private int finalScore = -1;

    private MoodRegulation() {
        for (int i = 0; i < series.length; i++) {
            series[i] = new StringBuilder();
        }
    }

    public static MoodRegulation get() {
        return library;
    }

    /** An event for Engine.run, queued after the ones before it. */
    public static void queue(int code, int p0, int p1, int p2, String text) {
        SensorEvent event = new SensorEvent();
        event.intParam3 = code;
        event.intParam0 = p0;
        event.intParam1 = p1;
        event.intParam2 = p2;
        event.strParam0 = text;
        library.events.add(event);
    }

    /** initMind: a new library state for a new engine. */
    static int init(String userId) {
        library = new MoodRegulation();
        library.userId = userId;
        return 1;
    }

    void setUser(String userId) {
        this.userId = userId;
    }

    /** getNativeEvent: waits for the next event, copies it into the given one and gives its code. */
    int next(SensorEvent into) throws InterruptedException {
        SensorEvent event = events.take();
        into.intParam0 = event.intParam0;
        into.intParam1 = event.intParam1;
        into.intParam2 = event.intParam2;
        into.strParam0 = event.strParam0;
        return event.intParam3;
    }

    /** unlockNativeEventThread: an event of no code, so that Engine.run looks at its state again. */
    void unlock() {
        queue(-1, 0, 0, 0, null);
    }

    synchronized void start() {
        running = true;
        first = -1;
        previousRr = -1;
        goodRun = 0;
        finalScore = -1;
        beats.clear();
        windowHeartRates.clear();
        lastStats = null;
        for (StringBuilder line : series) {
            line.setLength(0);
        }
        startSeconds = System.currentTimeMillis() / 1000;
        signal = INITIALIZING;
        error(sensorTime, SensorEventListener.ERROR_CODE_SENSOR_INITIALIZING);
    }

    synchronized void run(boolean run) {
        running = run;
    }

    synchronized void stop(int result) {
        running = false;
        finishFlag = result;
        queue(SensorEvent.DATABASE, result, 0, 0, null);
    }

    synchronized int setMind(int command, int value) {
        mind.put(command, value);
        return 0;
    }

    synchronized int readMind(int index) {
        Integer value = mind.get(index);
        return value == null ? 0 : value;
    }

    synchronized void setProgram(String program) {
        this.program = program;
    }

    synchronized void setReportType(String reportType) {
        this.reportType = reportType;
    }

    int lastError() {
        return lastError;
    }

    /** setTrainingScore: the screen's score joins the session's series; a final score other than -1 is its result. */
    synchronized int trainingScore(int score, int finalScore) {
        append(5, sensorTime, score);
        if (finalScore != -1) {
            this.finalScore = finalScore;
        }
        return 0;
    }

    /** getIndex: 1 psychology, 2 pressure, 3 relaxation, 4 heart rate of the last 30 s, each * 100. */
    synchronized int index(int index) {
        switch (index) {
            case 1:
                return (int) Math.round(psychology * 100);
            case 2:
                return (int) Math.round(pressure * 100);
            case 3:
                return (int) Math.round(relax * 100);
            case 4:
                return lastStats == null ? 0 : (int) Math.round(lastStats.heartRate() * 100);
            default:
                return 0;
        }
    }

    /** The handshake is under way: the sensor's INFO frame is awaited. */
    synchronized void expectInfo() {
        serial = null;
    }

    /** connectionStateChange: the link is up once the sensor told who it is. */
    synchronized boolean link(boolean connected) {
        if (!connected) {
            // the screens show a lost link themselves; -1000 comes again after five good beats
            signal = BAD;
            goodRun = 0;
            previousRr = -1;
        }
        linked = connected && serial != null;
        return linked || !connected;
    }

    synchronized String serial() {
        return serial;
    }

    synchronized byte[] deviceId() {
        byte[] id = new byte[32];
        if (serial != null) {
            byte[] ascii = serial.getBytes();
            System.arraycopy(ascii, 0, id, 0, Math.min(ascii.length, 30));
        }
        id[31] = (byte) hardware;
        id[30] = (byte) software;
        return id;
    }

    /** dataReceived: the frames of one notification; gives the bytes read, or -1 at a bad frame. */
    synchronized int received(byte[] buffer) {
        int read = 0;
        while (read < buffer.length) {
            int end = read + 3 < buffer.length ? read + (buffer[read + 2] & 0xFF) + 4 : -1;
            byte[] frame = end > 0 && end <= buffer.length ? java.util.Arrays.copyOfRange(buffer, read, end) : null;
            int type = Frame.type(frame);
            if (type < 0) {
                return -1;
            }
            byte[] payload = Frame.payload(frame);
            if (type == Frame.BEAT && payload.length == 6) {
                beat(Frame.number(payload, 0, 4), (int) Frame.number(payload, 4, 2));
            } else if (type == Frame.BATTERY && payload.length == 1) {
                battery(payload[0]);
            } else if (type == Frame.INFO && payload.length > 3) {
                hardware = payload[0];
                software = payload[1];
                serial = new String(payload, 3, payload.length - 3);
                battery(payload[2]);
            }
            read = end;
        }
        return read;
    }

    private void battery(int percent) {
        if (percent != battery) {
            battery = percent;
            queue(SensorEvent.BATTERY, percent, 0, 0, null);
        }
    }

    private void beat(long time, int rr) {
        sensorTime = time;
        if (!running) {
            return;
        }
        if (first < 0) {
            first = time;
            nextWindow = time + WINDOW;
        }
        last = time;
        boolean plausible = rr >= 300 && rr <= 2000;
        boolean good = plausible && (previousRr < 0 || Math.abs(rr - previousRr) * 10 <= previousRr * 3);
        previousRr = plausible ? rr : -1;
        beats.add(new long[]{time, rr, good ? 1 : 0});
        if (good) {
            append(1, time, rr);
            if (++goodRun >= 5 && signal != GOOD) {
                signal = GOOD;
                error(time, SIGNAL_GOOD);
            }
            if (signal == GOOD) {
                List<Integer> recent = goodRr(0, time);
                recent = recent.subList(Math.max(0, recent.size() - 5), recent.size());
                queue(SensorEvent.HEART_RATE, (int) time, (int) Math.round(new Stats(recent).heartRate() * 100), 0, null);
                queue(SensorEvent.PSY_CHART, (int) time, rr, 1, null);
            }
        } else {
            goodRun = 0;
            artefact = true;
            if (signal != BAD) {
                signal = BAD;
                error(time, SensorEventListener.ERROR_CODE_SENSOR_ERROR);
            }
        }
        while (time >= nextWindow) {
            window(nextWindow);
            nextWindow += WINDOW;
        }
    }

    private void window(long time) {
        int all = 0;
        int good = 0;
        for (long[] beat : beats) {
            if (beat[0] > time - 150000 && beat[0] <= time) {
                all++;
                good += beat[2];
            }
        }
        int validity = all == 0 ? 0 : good * 10000 / all;
        queue(SensorEvent.HRV_VALIDATION, validity, artefact ? 1 : 0, (int) time, null);
        append(6, time, validity);
        artefact = false;
        List<Integer> recent = goodRr(time - 30000, time);
        if (signal != GOOD || recent.size() < 3) {
            return;
        }
        lastStats = new Stats(recent);
        lastWindow = time;
        pressure = lastStats.stress();
        relax = lastStats.relax();
        psychology = (relax + 100 - pressure) / 2;
        windowHeartRates.add(lastStats.heartRate());
        queue(SensorEvent.PSY_STATE, (int) Math.round(psychology), validity / 4, 1, null);
        queue(SensorEvent.PRESSURE, (int) time, (int) Math.round(pressure), 0, null);
        queue(SensorEvent.RELAX, (int) time, (int) Math.round(relax), 0, null);
        queue(SensorEvent.HRV, (int) time, 0, 0, null);
        append(0, time, Math.round(psychology));
        append(2, time, Math.round(lastStats.heartRate()));
        append(3, time, Math.round(pressure));
        append(4, time, lastStats.row());
        append(7, time, Math.round(relax));
    }

    private void error(long time, int code) {
        lastError = code;
        queue(SensorEvent.ERROR, code, 0, 0, null);
        append(8, time, code);
    }

    private void append(int index, long time, Object value) {
        StringBuilder line = series[index];
        line.append(line.length() == 0 ? "" : "\n").append(Long.toHexString(time)).append('|').append(value);
    }

    private List<Integer> goodRr(long after, long upTo) {
        List<Integer> rr = new ArrayList<>();
        for (long[] beat : beats) {
            if (beat[2] == 1 && beat[0] > after && beat[0] <= upTo) {
                rr.add((int) beat[1]);
            }
        }
        return rr;
    }

    /** getHrvData: the time domain of the last 30 s. */
    synchronized boolean hrv(HrvValue value, HrvPower power) {
        if (lastStats == null) {
            return false;
        }
        Stats s = lastStats;
        set(value, "rrSum", s.sum);
        set(value, "nn50", s.nn50);
        set(value, "nn100", s.nn100);
        set(value, "rmssd", (int) Math.round(s.rmssd));
        set(value, "rrRange", s.max - s.min);
        set(value, "heartRate", (int) Math.round(s.heartRate() * 100));
        set(value, "sdnn", (int) Math.round(s.sdnn));
        set(value, "rrMax", s.max);
        set(value, "rrMin", s.min);
        power.setTime((int) lastWindow);
        return true;
    }

    /** getTrainingResult: the session since start, or false if it had fewer than two good beats. */
    synchronized boolean result(TrainingResult result) {
        List<Integer> rr = goodRr(Long.MIN_VALUE, Long.MAX_VALUE);
        if (rr.size() < 2) {
            return false;
        }
        Stats s = new Stats(rr);
        double stability = clamp(100 - 10 * deviation(windowHeartRates));
        double validity = 100.0 * rr.size() / beats.size();
        double resistance = clamp((s.relax() + stability + 100 - s.stress()) / 3);
        result.setUserId(userId);
        result.setDeviceId(serial);
        result.setSerialId(serial);
        result.setProgramName(program);
        result.setProgramType(program);
        result.setReportType(reportType);
        result.setStartTime(startSeconds);
        result.setEndTime(startSeconds + (last - first) / 1000);
        result.setFinishFlag(finishFlag);
        result.setHeartRate(hundred(s.heartRate()));
        result.setStress(hundred(s.stress()));
        result.setRelax(hundred(s.relax()));
        result.setStability(hundred(stability));
        result.setResistance(hundred(resistance));
        result.setPhysicalStressIndex(hundred(s.physicalStress()));
        result.setMentalStressIndex(hundred(s.mentalStress()));
        result.setAutonomicNervesBalance(hundred(s.balance()));
        result.setAutonomicNervesActive(hundred(s.active()));
        result.setHrvValid(hundred(validity));
        result.setScore(finalScore != -1 ? finalScore : hundred(100 - s.stress()));
        String[] data = new String[series.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = series[i].toString();
        }
        result.setSensorData(data);
        JSONObject report = new JSONObject();
        try {
            put(report, "stress_index", "stress_result", "stress_index_level", s.stress(), 20, 70, LOW_HIGH);
            put(report, "resistance", "resistance_result", "resistance_level", resistance, 30, 80, LOW_HIGH);
            put(report, "tired_index", "tired_result", "tired_index_level", 100 - s.active(), 20, 65, LOW_HIGH);
            put(report, "stab_index", "stab_reslut", "stab_index_level", stability, 50, 75, GRADE);
            put(report, "relax_index", "relax_result", "relax_index_level", s.relax(), 50, 75, GRADE);
            put(report, "PSI", "PSI_result", "PSI_level", s.physicalStress(), 20, 70, LOW_HIGH);
            put(report, "MSI", "MSI_result", "MSI_level", s.mentalStress(), 20, 70, LOW_HIGH);
            put(report, "ANS_balance", "balance_result", "ANS_balance_level", s.balance(), 30, 70, LOW_HIGH);
            put(report, "ANS_active", "active_result", "ANS_active_level", s.active(), 40, 80, LOW_HIGH);
            put(report, "HR", "HR_result", "HR_level", s.heartRate(), 60, 100, LOW_HIGH);
            put(report, "valid_hrv", "valid_result", "valid_hrv_level", validity, 60, 80, VALIDITY);
            report.put("result", "压力水平 " + new String[]{"低", "中", "高"}[report.getInt("stress_index_level") - 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        result.setProgramReport(report.toString());
        return true;
    }

    private static void put(JSONObject report, String key, String resultKey, String levelKey, double value,
                            int lower, int upper, String[] texts) throws JSONException {
        int level = value < lower ? 1 : value < upper ? 2 : 3;
        report.put(key, String.valueOf(Math.round(value * 100) / 100.0));
        report.put(resultKey, texts[level - 1]);
        report.put(levelKey, String.valueOf(level));
        report.put(key + "_range", new JSONArray().put(0).put(lower).put(upper).put(100));
    }

    private static int hundred(double value) {
        return (int) Math.round(value * 100);
    }

    private static double clamp(double value) {
        return Math.max(0, Math.min(100, value));
    }

    private static double deviation(List<Double> values) {
        double mean = 0;
        double squares = 0;
        for (double value : values) {
            mean += value / values.size();
        }
        for (double value : values) {
            squares += (value - mean) * (value - mean) / values.size();
        }
        return Math.sqrt(squares);
    }

    private static void set(Object target, String name, int value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Time-domain HRV of some RR intervals, and the indices taken from it (0 to 100). */
    static final class Stats {
        final double mean;
        final double sdnn;
        final double rmssd;
        final int sum;
        final int nn50;
        final int nn100;
        final int min;
        final int max;

        Stats(List<Integer> rr) {
            int total = 0;
            int low = Integer.MAX_VALUE;
            int high = 0;
            for (int interval : rr) {
                total += interval;
                low = Math.min(low, interval);
                high = Math.max(high, interval);
            }
            double squares = 0;
            double successive = 0;
            int over50 = 0;
            int over100 = 0;
            for (int i = 0; i < rr.size(); i++) {
                squares += Math.pow(rr.get(i) - (double) total / rr.size(), 2);
                if (i > 0) {
                    int step = Math.abs(rr.get(i) - rr.get(i - 1));
                    successive += (double) step * step;
                    over50 += step > 50 ? 1 : 0;
                    over100 += step > 100 ? 1 : 0;
                }
            }
            sum = total;
            min = low;
            max = high;
            nn50 = over50;
            nn100 = over100;
            mean = (double) total / rr.size();
            sdnn = Math.sqrt(squares / rr.size());
            rmssd = rr.size() > 1 ? Math.sqrt(successive / (rr.size() - 1)) : 0;
        }

        double heartRate() {
            return 60000 / mean;
        }

        double relax() {
            return clamp(rmssd * 100 / 60);
        }

        double mentalStress() {
            return clamp(100 - rmssd * 100 / 80);
        }

        double physicalStress() {
            return clamp((heartRate() - 50) * 100 / 70);
        }

        double stress() {
            return (mentalStress() + physicalStress()) / 2;
        }

        double active() {
            return clamp(sdnn);
        }

        double balance() {
            return clamp(100 - Math.abs(physicalStress() - mentalStress()));
        }

        String row() {
            return sum + "|" + nn50 + "|" + nn100 + "|" + Math.round(rmssd) + "|" + (max - min) + "|"
                    + Math.round(heartRate() * 100) + "|" + Math.round(sdnn) + "|" + max + "|" + min;
        }
    }
}
