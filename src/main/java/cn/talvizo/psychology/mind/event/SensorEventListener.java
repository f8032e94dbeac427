package cn.talvizo.psychology.mind.event;

import cn.talvizo.psychology.mind.engine.BinaWave;
import cn.talvizo.psychology.mind.engine.HrvPower;
import cn.talvizo.psychology.mind.engine.HrvValue;
import cn.talvizo.psychology.mind.engine.TrainingResult;

/**
 * 传感器事件回调接口。
 */
public interface SensorEventListener {
    /**
     * The interface has no default methods, so every implementer must provide every callback, even
     * ones it ignores.
     */
    int ERROR_CODE_OK = 0;
    /**
     * The sensor error codes are negative (-1001, -1002), so they never equal ERROR_CODE_OK.
     */
    int ERROR_CODE_SENSOR_ERROR = -1001;
    int ERROR_CODE_SENSOR_INITIALIZING = -1002;
    /**
     * ERROR_CODE_SENSOR_OK is -100, not 0; a check against ERROR_CODE_OK will not match it.
     */
    int ERROR_CODE_SENSOR_OK = -100;

    /**
     * 引擎状态变化。
     * @param state 引擎内部状态
     * @param error 错误码（如 ERROR_CODE_SENSOR_ERROR）
     */
    void onEngineState(int state, int step, int error);

    /**
     * 压力数据更新。
     * @param time 时间
     * @param pressure 压力值
     */
    void onPressureData(int time, int pressure);

    /**
     * 轻松度数据更新。
     * @param time 时间
     * @param relax 轻松度值
     */
    void onRelaxData(int time, int relax);

    /**
     * 心率数据更新。
     * @param time 时间
     * @param heartRate 心率值
     */
    void onHeartRateData(int time, int heartRate);

    /**
     * 亮度数据更新。
     * @param light 亮度值
     */
    void onLightData(int light);

    /**
     * HRV 数据更新。
     * @param time 时间
     * @param hrv HRV 时域数据
     * @param power HRV 频域数据
     */
    void onHrvData(int time, HrvValue hrv, HrvPower power);

    /**
     * 压力图数据更新。
     * @param flag 标志
     * @param pressure 数据包指针
     * @param index 指针
     */
    void onPsychologyChart(int flag, int pressure, int index);

    /**
     * 心理状态更新。
     * @param flag 标志
     * @param hr 心率
     * @param pressure 压力值
     */
    void onPsychologyState(int flag, int hr, int pressure);

    /**
     * 错误回调。
     * @param error 错误码
     */
    void onError(int error);

    /**
     * 设备电池电量。
     * @param battery 电量百分比
     */
    void onBattery(int battery);

    /**
     * 音乐切换通知。
     * @param id  音乐ID
     * @param trackIndex 音轨下标
     * @param path 音乐路径
     */
    void onMusicSwitched(int id, int trackIndex, String path);

    /**
     * 脑波通道数据。
     * @param channel 通道号
     * @param binaWave 脑波数据
     */
    void onBinaWave(int channel, BinaWave binaWave);

    /**
     * HRV 可信度指标。
     * @param step 计算的周期
     * @param price 结果数据
     * @param index 当前结果集数
     */
    void onHRVValidation(int step, int price, int index);

    /**
     * 训练结果回调。
     * @param result 训练结果数据
     */
    void onTrainingResult(TrainingResult result);
}
