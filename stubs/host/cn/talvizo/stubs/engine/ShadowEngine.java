package cn.talvizo.stubs.engine;

import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.engine.HrvPower;
import cn.talvizo.psychology.mind.engine.HrvValue;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.mind.event.SensorEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Engine's natives in libmood-regulation (not loadable here), as a Robolectric
 * shadow (src/test/resources/robolectric.properties). Robolectric turns the class's
 * System.loadLibrary into nothing; the natives with work to do hand it to MoodRegulation, the
 * rest (sensor tables, resources, firmware) do nothing and give 0.
 */
@Implements(Engine.class)
public class ShadowEngine {

    @Implementation
    protected int initMind(int engineType, String path, String userName, int age, boolean male) {
        return MoodRegulation.init(userName);
    }

    @Implementation
    protected void setUser(String userId, int age, boolean male) {
        MoodRegulation.get().setUser(userId);
    }

    @Implementation
    protected void start0() {
        MoodRegulation.get().start();
    }

    @Implementation
    protected void pause0() {
        MoodRegulation.get().run(false);
    }

    @Implementation
    protected void resume0() {
        MoodRegulation.get().run(true);
    }

    @Implementation
    protected void stop0(int result) {
        MoodRegulation.get().stop(result);
    }

    @Implementation
    protected void close0() {
        MoodRegulation.get().run(false);
    }

    @Implementation
    protected int setMind(int cmd, int param) {
        return MoodRegulation.get().setMind(cmd, param);
    }

    @Implementation
    protected int readMind(int idx) {
        return MoodRegulation.get().readMind(idx);
    }

    @Implementation
    protected int setMindProgram(String reportProgramName) {
        MoodRegulation.get().setProgram(reportProgramName);
        return 0;
    }

    @Implementation
    protected int setReportType(String type) {
        MoodRegulation.get().setReportType(type);
        return 0;
    }

    @Implementation
    protected int getNativeEvent(SensorEvent event) {
        try {
            return MoodRegulation.get().next(event);
        } catch (InterruptedException e) {
            return -1;
        }
    }

    @Implementation
    protected void unlockNativeEventThread() {
        MoodRegulation.get().unlock();
    }

    @Implementation
    protected boolean getTrainingResult(TrainingResult result) {
        return MoodRegulation.get().result(result);
    }

    @Implementation
    protected boolean getHrvData(HrvValue value, HrvPower power) {
        return MoodRegulation.get().hrv(value, power);
    }

    @Implementation
    protected int setTrainingScore(int index, int score) {
        return MoodRegulation.get().trainingScore(index, score);
    }

    @Implementation
    protected int getIndex(int i) {
        return MoodRegulation.get().index(i);
    }

    @Implementation
    protected int getLastError() {
        return MoodRegulation.get().lastError();
    }
}
