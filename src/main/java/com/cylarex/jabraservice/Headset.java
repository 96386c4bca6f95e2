package com.cylarex.jabraservice;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plain holder of one device's state. Fields are public and written directly. Every field here is
 * part of the serialized form, including the nested RRIMarker array, which must stay Serializable
 * for this class to serialize.
 */
public class Headset implements Serializable {
	/**
	 * Pinned so that adding or removing fields does not change the stream ID. Changing this value
	 * makes data serialized earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 2774483931971442811L;

	// Device states
	public static final int DEVICE_NOTBONDED = 0;
	/**
	 * The four device states run 0 to 3 with no gaps.
	 */
	public static final int DEVICE_UNBONDING = 1;
	public static final int DEVICE_BONDING   = 2;
	public static final int DEVICE_BONDED    = 3;
	
	public static final byte SOFTPHONE = 0;
	public static final byte HARDPHONE = 1;
	public static final byte MOBILEPHONE = 2;
	public static final byte LOCALMOBILE = 3;
	/**
	 * The phone-type codes are bytes, but the int fields that hold them widen -1 to -1, so
	 * comparisons against UNKNOWNPHONE still match.
	 */
	public static final byte UNKNOWNPHONE = -1;

	public static final byte CALLSTATUS_IDLE = 0;
	public static final byte CALLSTATUS_ACTIVE = 1;
	public static final byte CALLSTATUS_HELD = 2;
	/**
	 * The values skip 3; only 0, 1, 2 and 4 are defined call statuses.
	 */
	public static final byte CALLSTATUS_WAITING = 4;
	
	/**
	 * Immutable pair of a time and an interval. The constructor's second argument dT is what is
	 * stored as RRI. No serialVersionUID is declared, so Java derives one from the class shape.
	 */
	public static class RRIMarker implements Serializable {
		public final long t;
		public final long RRI;
		
		public RRIMarker( long t, long dT) {
			this.t = t;
			this.RRI = dT;
		}
	}
	
	/** Connection state of a device */
	public enum ConnectStatus {
		/** Not connected */
		NOTCONNECTED,
		/** If it is opening the connection */
		CONNECTING, 
		/** If it is connected to the device */
		CONNECTED
	}
	
	/**
	 * Tri-state answer for each optional feature. Every xxxSupport field below starts as UNKNOWN
	 * until something sets it.
	 */
	public enum Supported {
		UNKNOWN, NO, YES
	}
	
	/**
	 * This default address has the same value as JabraService.NO_ADDRESS.
	 */
	public String bluetoothAddress = JabraService.NO_ADDRESS;
	public String bluetoothName = "Jabra device";
	public String name = "Jabra device";
	public int  bonded = DEVICE_NOTBONDED;
	public String serial = "000000000000";

	/**
	 * All connection states start as NOTCONNECTED.
	 */
	public ConnectStatus connected = ConnectStatus.NOTCONNECTED;
	public ConnectStatus secondaryEarbudConnection = ConnectStatus.NOTCONNECTED;
	public Supported secondaryEarbudConnectionSupport = Supported.UNKNOWN;
	public ConnectStatus connectedRemote = ConnectStatus.NOTCONNECTED;
	public boolean charging;
	public boolean batteryCritical;
	public int callStatus;
	public int callStatusRemote;
	/**
	 * UNKNOWNPHONE widens to -1 here.
	 */
	public int deviceTypeRemote = UNKNOWNPHONE;
	public int batteryPercent;
	
	public int soundMode;
	public int soundModeNumberParam;
	public int soundModeMin;
	public int soundModeMax;
	public int soundModeCenter;
	public int soundModeEqBand1;
	public int soundModeEqBand2;
	public int soundModeEqBand3;
	public int soundModeEqBand4;
	public int soundModeEqBand5;
	public int soundModeEqBand6;
	public int soundModeEqBand7;
	
	public int activeNoiseCancellationMin;
	public int activeNoiseCancellationMax;
	public int activeNoiseCancellationGain;
	public int activeNoiseCancellationCenter;
	
	public int buttonPriority;
	public int buttonHearThrough;
	public int intelliTone;
	/**
	 * Starts at -1, the same number as UNKNOWNPHONE, but written as a literal.
	 */
	public int targetPhone = -1;

	public String callCallerId = "";
	public Supported callStatusSupport = Supported.UNKNOWN;
	public String callCallerIdRemote = "";
	
	public int autoRejectBgWaiting;
	public int muteReminder;

	public Supported autoRejectBgWaitingSupport = Supported.UNKNOWN;
	public Supported muteReminderSupport = Supported.UNKNOWN;
	public Supported soundModeSupport = Supported.UNKNOWN;
	public Supported activeNoiseCancellationSupport = Supported.UNKNOWN;
	public Supported ancLedSupport = Supported.UNKNOWN;
	public int ancLed = 0;
	public Supported ancMonitorLedSupport = Supported.UNKNOWN;
	public int ancMonitorLed = 0;
	public Supported voicepromptsSupport = Supported.UNKNOWN;
	public int voiceprompts = 0;
	public Supported voiceVariantSupport = Supported.UNKNOWN;
	public int voiceVariant = 0;
	public Supported motionsensorSupport = Supported.UNKNOWN;
	public int motionsensorAnswercall = 0;
	public int motionsensorEcoMode = 0;
	public int motionsensorEnvironmentalMode = 0;
	
	public Supported batteryStatusSupport = Supported.UNKNOWN;
	public Supported versionSupport = Supported.UNKNOWN;
	public String version = "";
	
	public Supported availableLanguagesSupport = Supported.UNKNOWN;
	public int availableLanguages = 0;
	/**
	 * Unlike the other strings, which default to "", this one starts null, so readers must check
	 * for null.
	 */
	public String availableLanguagesStr = null;
	
	public Supported pidSupport = Supported.UNKNOWN;
	public int pid = 0;
	public Supported variantTypeSupport = Supported.UNKNOWN;
	public String variantType = "";
	public Supported fwuProtocolSupport = Supported.UNKNOWN;
	public int fwuProtocol = 0;
	

	public Supported intellitoneSupport = Supported.UNKNOWN;
	
	
	public Supported busylightSupport = Supported.UNKNOWN;
	public int busylight = 0;

	public Supported cookieSupport = Supported.UNKNOWN;
	public String cookie = "";
	
	public Supported bodyMonitorSupport = Supported.UNKNOWN;
	public int bodyMonitorActive = 0;
	/* Configuration age 1: Current age for the user. */
	public int bodyMonitorConfigAgeData = 360;
	/**
	 * Each bodyMonitor xxxData value below has a paired xxxSelect int that starts at 0.
	 */
	public int bodyMonitorConfigAgeSelect = 0;
	/* Configuration gender 1: males; 0: female. */
	public int bodyMonitorConfigGenderData = 1;
	public int bodyMonitorConfigGenderSelect = 0;
	/* Configuration weight 1: Current body weight (in 1/16 kg). */
	public int bodyMonitorConfigWeightData = 816;
	/**
	 * Weight default above: 816 / 16 = 51 kg.
	 */
	public int bodyMonitorConfigWeightSelect = 0;
	/* Configuration height 1: Current body height (in cm). */
	public int bodyMonitorConfigHeightData = 180;
	public int bodyMonitorConfigHeightSelect = 0;
	/* Configuration heart rate resting data: Resting HR value (in bpm). */
	public int bodyMonitorConfigHeartRateRestingData = 72;
	public int bodyMonitorConfigHeartRateRestingSelect = 0;
	/* Configuration heart rate maximum data: The maximum value (in bpm). */
	public int bodyMonitorConfigHeartRateMaxData = 220;
	public int bodyMonitorConfigHeartRateMaxSelect = 0;
	/* Configuration Activity mode: Stor datamode activity definition:
	 * 1 Walk
	 * 2 Run
	 * 3 Walk & Run
	 * 4 Walk & Cycle
	 * 5 Walk, Cycle & Run
	 * 6 Fitness
	 */
	public int bodyMonitorConfigActivityModeData = 1;
	public int bodyMonitorConfigActivityModeSelect = 0;
	/* Configuration walk calibration: Walk stride calibration. Defined in 1/256 m. */
	public int bodyMonitorConfigWalkCalData = 8192;
	public int bodyMonitorConfigWalkCalSelect = 0;
	/* Configuration run calibration data: Run stride calibration. Defined in 1/256 m. */
	public int bodyMonitorConfigRunCalData = 8192;
	public int bodyMonitorConfigRunCalSelect = 0;
	/* Configuration Update Rate. Defines how often active notifications of selected features are emitted.
	 * 0 Value change in hardware bodytracker [NUS Notification]
	 * 1 16 samples/second [NUS Notification]
	 * 2 8 samples/second [NUS Notification]
	 * 3 4 samples/second [NUS Notification]
	 * 4 2 samples/second [ACL Notification]
	 */
	public int bodyMonitorConfigUpdateRateData = 3;
	/**
	 * Default 3 selects 4 samples/second in the table above.
	 */
	public int bodyMonitorConfigUpdateRateSelect = 0;
	/* Configuration clear value data: Clear start time for accumulated values. The sensor
	 * will reset the start time for accumulated values (step count total, calories total) when
	 * receiving writes.
	 */
	public int bodyMonitorConfigClearValuesData = 1;
	public int bodyMonitorConfigClearValuesSelect = 0;
	/* Arc sound specs */
	public ArrayList<ArcSoundSpec> bodyMonitorConfigArcCountSounds = null;
	/**
	 * Starts null, not empty; readers must check for null.
	 */
	public int bodyMonitorConfigArcCountSoundsSelect = 0;
	/* Current RRI Intervals. 16 values of RRI with time offset. */
	public RRIMarker[] mBodyMonitorRRImarker = null;
	/**
	 * The RRI array starts null. Its length of 16 is stated above but not enforced here.
	 */
	public int bodyMonitorDataRRISelect = 0;
	/* Current Heart Rate: Current heart rate (16-bit value in Hz*1/256). */
	public int bodyMonitorDataHeartRate = 0;
	/**
	 * Heart rate in Hz*1/256. For example, 72 bpm is 1.2 Hz, and 1.2 * 256 ≈ 307.
	 */
	public int bodyMonitorDataHeartRateSelect = 0;
	/* Step rate data: Current step rate (in steps/minute). */
	public int bodyMonitorDataStepRate = 0;
	public int bodyMonitorDataStepRateSelect = 0;
	/* Signal quality: Signal quality (16-bit value in 1/1024). */
	public int bodyMonitorDataSignQuality = 0;
	public int bodyMonitorDataSignQualitySelect = 0;
	/* FIT OK data: Fitness confidence level (16 bit value in 1/1024). */
	public int bodyMonitorDataFitOk = 0;
	public int bodyMonitorDataFitOkSelect = 0;
	/* Total Distance data: Total traveled distance (unit decimeters). */
	public int bodyMonitorDataTotalDistance = 0;
	public int bodyMonitorDataTotalDistanceSelect = 0;
	/* VO2 data: Current value oxygen level (16-bit value in ml/(kgmin)*1/1024). */
	public int bodyMonitorDataVo2 = 0;
	public int bodyMonitorDataVo2Select = 0;
	/* Current energy consumption rate (in 1/1024 KCal/min) */
	public int bodyMonitorDataCaloriesRate = 0;
	public int bodyMonitorDataCaloriesRateSelect = 0;
	/* Daily Calories data. Calories value for the day.
	 * Data reset with clear start time. (unit KCal). */
	public int bodyMonitorDataCaloriesTotal = 0;
	public int bodyMonitorDataCaloriesTotalSelect = 0;
	/* Current speed data: Current speed (16-bit value in 1/1000 km/h). */
	public int bodyMonitorDataSpeed = 0;
	/**
	 * Speed in 1/1000 km/h. For example, 5000 means 5 km/h.
	 */
	public int bodyMonitorDataSpeedSelect = 0;
	/*Total steps data. Accumulated steps counted from sensor on [hours, minutes,
	 *seconds] since clear start time. */
	public int bodyMonitorDataTotalSteps = 0;
	public int bodyMonitorDataTotalStepsSelect = 0;
	/* Repetition count activity type. Current ongoing activity:
	 * 0 No current activity
	 * 1 Walking
	 * 2 Running
	 * 3 Interval Running
	 * 4 Hill running
	 * 5 Strength Exercise
	 * 6 Elliptical
	 * 7 Rowing
	 * 8 Cycling
	 * 9 Yoga
	 * 10 Step-class
	 * 11 Boxing
	 * 12 Stretching
	 * 13 Stationary bike
	 * 14 Swimming
	 * 15 Treadmill
	 * 16 Advanced CrossFit */
	public int bodyMonitorDataRepetitionCountActivityType = 0;
	/* Current repetition count data
	 * Walking / Running: Stride length in 1/255 m, 0xFFFF equals not calculated
	 * The rest: Repetition count of current activity. */
	public int bodyMonitorDataRepetitionCount = 0;
	/**
	 * The only Select kept as an int array rather than a single int. It starts null.
	 */
	public int[] bodyMonitorDataRepetitionCountSelect = null;
	/* Activity Heart rate min data: Minimum measured heart rate (16-bit value in Hz*1/256). */
	public int bodyMonitorDataHeartRateMin = 0;
	public int bodyMonitorDataHeartRateMinSelect = 0;
	/* Activity Heart rate max data: Maximum measured heart rate (16-bit vlaue in Hz*1/256). */
	public int bodyMonitorDataHeartRateMax = 0;
	public int bodyMonitorDataHeartRateMaxSelect = 0;
	/* Activity VO2Max data. Maximum value oxygen level estimation (16 bit in mL/kg/min)
	 * during advanced fitness activity. */
	public int bodyMonitorDataVo2Max = 0;
	public int bodyMonitorDataVo2MaxSessionSelect = 0;
	/* Activity Reserved data: Reserved. */
	public int bodyMonitorDataReserved1 = 0;
	/* Activity fit tracking data: Start or Stop tracking of current fitness activity session:
	 * 1 Start tracking
	 * 0 Stop tracking */
	public boolean bodyMonitorDataFitTracking = false;
	/**
	 * Kept as a boolean: true stands for the 1 (start) value above and false for 0 (stop).
	 */
	public int bodyMonitorDataFitTrackingSelect = 0;
	/* Activity fit evaluation data. A unique ID tagging the fit evaluation log
	 * uploaded to the cloud upon exercise end. (16 bit). */
	public int bodyMonitorDataFitEval = 0;
	public int bodyMonitorDataFitEvalSelect = 0;
	

	public Supported remoteAvrcpSupport = Supported.UNKNOWN;
	public int remoteAvrcpTarget = 2;
	public int remoteAvrcpFunction = 0;
	
	public Supported otaUpdateSupport = Supported.UNKNOWN;
	public int otaUpdateAllowed = 0;
	public String otaUpdateSoftwareVersion = "";
	public int otaUpdateEraseDone = 0;
	public int otaUpdateWriteProgress = 0;
	/**
	 * Starts at 0xFF (255), unlike the other OTA ints, which start at 0.
	 */
	public int otaUpdateVerifyStatus = 0xFF;
	/* Name of bin file/path used by device */
	public String otaUpdateActiveFile = "";
	
	public Supported otaSetReadyToUpdate = Supported.UNKNOWN;
	
	public Supported rfTestModeSupport = Supported.UNKNOWN;
	public int rfTestMode = 0;
	
	public Supported muteSupport = Supported.UNKNOWN;
	public int mute = 0;
	
	public Supported vibraSupport = Supported.UNKNOWN;
	public int vibra = 0;
	
	public Supported voiceDialSupport = Supported.UNKNOWN;
	public int voiceDial = 0;
	
	public Supported inEarDetectSupport = Supported.UNKNOWN;
	public int inEarDetect = 0;
	
	public Supported buttonSwapFunctionSupport = Supported.UNKNOWN;
	public int buttonSwapFunction = 0;

	
	public Supported ndavcSupport = Supported.UNKNOWN;
	public int ndavc = 0;
	
	public Supported hearThroughSupport = Supported.UNKNOWN;
	public int hearThroughStatus = 0;
	public int hearThroughFunction = 0;
	
	public Supported callIdPromptSupport = Supported.UNKNOWN;
	public int callIdPrompt = 0;
	
	public Supported sideToneSupport = Supported.UNKNOWN;
	public int sideToneStatus = 0;
	public int sideToneLevel = 0;
	
	public Supported earbudsJoinedSupport = Supported.UNKNOWN;
	public boolean earbudsJoined = false;
	
	public Supported equalizerSupport = Supported.UNKNOWN;
	/**
	 * Starts as an empty array rather than null, so length checks and loops need no null check.
	 */
	public float[] equalizerBands = new float[0];
	
	public Supported skuSupport = Supported.UNKNOWN;
	public String sku = "";

	/**
	 * Maps the tri-state to a short prefix. A null argument matches no branch and returns null.
	 */
	private String supported(Supported sup) {
		if(sup == Supported.YES) {
			return "(+) ";
		} else if(sup == Supported.NO) {
			return "(-) ";
		} else if(sup == Supported.UNKNOWN) {
			return "(?) ";
		} else {
			return null;
		}
	}
	
}
