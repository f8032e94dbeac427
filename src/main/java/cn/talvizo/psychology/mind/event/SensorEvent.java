/*
 * Mutable message carrying up to four int values and one string. The constants give event kind
 * codes 0 to 14, though no field here stores which kind an event is.
 */
package cn.talvizo.psychology.mind.event;

/// SensorEvent 事件类
public class SensorEvent {
	public static final int ENGINE = 0;    /* 引擎状态 */
	public static final int PSY_STATE = 1; /* 引擎状态，包括状态码与游戏参数 */
	public static final int ERROR = 2;     /* 错误 */
	public static final int PSY_CHART = 3; /* 压力图 */
	public static final int SHUTDOWN = 4;  /* 关机消息 */
	public static final int LIGHT = 5;     /* 数据层的基础事件，点亮设备 */
	public static final int HRV = 6;       /* 引擎层的基础事件 */
	public static final int HEART_RATE = 7; /// 心率消息
	public static final int PRESSURE = 8;   /// 压力消息
	public static final int RELAX = 9;        /// 轻松消息
	public static final int MUSICS = 10;      /// 音乐更换消息
	public static final int DATABASE = 11;    /// 数据库日志消息
	public static final int BATTERY = 12;     /// 电池电量通知消息
	public static final int BINA_WAVE = 13;   /// 双耳搏动同步的脑波
	public static final int HRV_VALIDATION = 14;  ///HRV可信度指标

	/**
	 * Public fields with no checks; what each one means depends on the event kind.
	 */
	public int intParam0, intParam1, intParam2;
	public int intParam3;
	public String strParam0;

	@Override
	public String toString() {
		// Prints only the first three ints; intParam3 and strParam0 are left out.
		return " P0 : " + intParam0 + " ; P1 : " + intParam1 + " ; P2 : " + intParam2;
	}
}
