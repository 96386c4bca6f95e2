/*
 * Builds, reads and reassembles binary frames for a headset control protocol, and defines the byte
 * codes that go in them. Each frame starts with a six-byte header: destination, source, sequence,
 * a byte packing a 2-bit attribute with a 6-bit total length, a command and a subcommand. Data
 * bytes follow from index 6. Outgoing frames come from the constructor or the
 * cmdFactor/ackFactor/nackFactor helpers, all of which draw on one static sequence counter.
 * Incoming bytes are handed to setupParse, which appends them to a static buffer; parse then takes
 * complete frames off its front one at a time.
 */
package com.cylarex.jabraservice;

import java.io.UnsupportedEncodingException;

public class GnProtocol {

    /**
     * Command codes, written to header index 4 (POS_CMD) and read back with getCmd.
     */
    public static final byte GNP_NOOP_CMD = (byte) 0;
    public static final byte GNP_DISP_CMD = (byte) 1;
    public static final byte GNP_IDENT_CMD = (byte) 2;
    public static final byte GNP_FILE_CMD = (byte) 3;
    public static final byte GNP_HWTEST_CMD = (byte) 4;
    public static final byte GNP_EHS_CMD = (byte) 5;
    public static final byte GNP_DEBUG_CMD = (byte) 6;
    public static final byte GNP_DFU_CMD = (byte)7;
    public static final byte GNP_INIT_CMD = (byte) 8;
    public static final byte GNP_IO_CMD = (byte) 9;
    public static final byte GNP_AUDIO_MODE_CMD = (byte) 10;
    public static final byte GNP_DSP_CMD = (byte) 11;
    public static final byte GNP_BT_PROD_TEST = (byte) 12;
    public static final byte GNP_DEVICE_CMD = (byte) 13;
    public static final byte GNP_AT_CMD = (byte) 14;
    public static final byte GNP_FWU_CMD = (byte)15;
    public static final byte GNP_DECT_TEST_CMD = (byte) 16;
    public static final byte GNP_HEADSET_BASE_CMD = (byte)17;
    public static final byte GNP_STATUS_CMD = (byte) 18;
    public static final byte GNP_CONFIG_CMD = (byte) 19;
    public static final byte GNP_AUDIO_CMD = (byte) 20;
    public static final byte GNP_HSU_CMD = (byte) 21;
    public static final byte GNP_HP_SETUP_CMD = (byte) 23;
    public static final byte GNP_PBAP_CMD = (byte) 24;
    public static final byte GNP_FLASH_CMD = (byte) 25;

    /**
     * AVRCP command code, followed by subcommand values for the subcommand byte at index 5.
     */
    public static final byte GNP_AVRCP_CMD = (byte) 0x1e;
    public static final byte GNP_AVRCP_RAW = (byte) 0x00;
    public static final byte GNP_AVRCP_VOLUME_NOTIFY = (byte) 0x01;
    public static final byte GNP_AVRCP_BASIC_FUNCTION = (byte) 0x02;


    /**
     * Subcommands used with GNP_IDENT_CMD.
     */
    public static final byte GNP_IDENT_VERSION = (byte) 3;
    public static final byte GNP_IDENT_NAME = (byte) 0;
    public static final byte GNP_IDENT_ID = (byte) 1;
    public static final byte GNP_IDENT_TYPE = (byte) 2;
    public static final byte GNP_IDENT_GET_AVAILABLE_LANGUAGES = (byte) 8;
    public static final byte GNP_IDENT_GET_PID = (byte) 17;
    public static final byte GNP_IDENT_FWU_PROTOCOL = (byte) 20;

    /**
     * Data-area offsets for getDataByte, counted from index 6 rather than from the frame start.
     */
    public static final byte GNP_IDENT_TYPE_OFFSET_MAJOR = (byte) 1;
    public static final byte GNP_IDENT_TYPE_OFFSET_IDENT = (byte) 2;

    /**
     * PID offsets, meant as getDataShort(HI, LO): data bytes 0x34 at offset 0 and 0x12 at offset 1
     * give 0x1234.
     */
    public static final byte GNP_GET_IDENT_PID_OFFSET_LO = (byte) 0;
    public static final byte GNP_GET_IDENT_PID_OFFSET_HI = (byte) 1;

    /**
     * Language reply layout: a count at data offset 0, then a 16-bit value split across offsets 1
     * and 2.
     */
    public static final byte GNP_GET_IDENT_AVAILABLE_LANGUAGES_OFFSET_NUMBER = (byte) 0;
    public static final byte GNP_GET_IDENT_AVAILABLE_LANGUAGES_OFFSET_LO = (byte) 1;
    public static final byte GNP_GET_IDENT_AVAILABLE_LANGUAGES_OFFSET_HI = (byte) 2;

    /**
     * Status subcommand and battery fields; HS_BATTERY and BATTERY_LOW share the value 2 because
     * one is a subcommand and the other a status value.
     */
    public static final byte GNP_STATUS_HS_BATTERY = (byte)2;
    public static final byte GNP_STATUS_BATTERY_LOW = (byte)2;
    public static final byte GNP_STATUS_BATTERY_CHARGING = (byte)1;
    public static final byte GNP_STATUS_BATTERY_STATUS_OFFSET = (byte)0;
    public static final byte GNP_STATUS_BATTERY_PERCENT_OFFSET = (byte)1;


    /**
     * Subcommands used with GNP_DEVICE_CMD.
     */
    public static final byte GNP_DEVICE_VOICE_ASSISTANT = (byte) 77;
    public static final byte GNP_DEVICE_EVENTS = (byte) 76;
    public static final byte GNP_DEVICE_FACTORY_DEFAULT  = (byte) 19;
    public static final byte GNP_DEVICE_END_CONFIG_MODE = (byte) 18;

    /**
     * Firmware-update subcommands used with GNP_FWU_CMD.
     */
    public static final byte GNP_FWU_START_OTA = (byte) 22;
    public static final byte GNP_FWU_BC_OTA_START = (byte) 23;
    public static final byte GNP_FWU_BC_OTA_WRITE_CRC = (byte) 25;
    public static final byte GNP_FWU_BC_OTA_FLASH_ERASE_DONE = (byte) 24;
    /**
     * This one has no cast, but the int literal 7 is a compile-time constant in byte range, so
     * Java accepts it.
     */
    public static final byte GNP_FWU_PROTOCOL_CSR_OTA_DFU = 7;
    public static final byte GNP_FWU_BC_OTA_WRITE_BLOCK = (byte) 26;
    public static final byte GNP_FWU_BC_OTA_WRITE_BLOCK_PRELOAD = (byte) 27;
    public static final byte GNP_FWU_BC_OTA_VERIFY_STATUS = (byte) 28;
    public static final byte GNP_FWU_BC_OTA_DFU_FROM_SQIF = (byte) 29;
    public static final byte GNP_FWU_BC_OTA_SOFTWARE_VERSION = (byte) 30;
    public static final byte GNP_FWU_BC_OTA_DFU_DOWNLOAD_IN_PROGRESS = (byte) 31;
    public static final byte GNP_FWU_BC_OTA_SELECT_PARTITION = (byte) 45;

    /**
     * These are String keys, not wire bytes; this class never places them in a frame.
     */
    public static final String GNP_IDENT_VERSION_KEY = "com.cylarex.jabraservice.GnProtocol.GNP_IDENT_VERSION";

    public static final String GNP_CONFIG_SOUND_MODE_2_KEY = "com.cylarex.jabraservice.GnProtocol.GNP_CONFIG_SOUND_MODE_2";

    public static final byte GNP_CC_CMD = (byte) 0x16;
    public static final byte GNP_BODY_MONITOR_CMD = (byte) 0x20;

    public static final byte GNP_BODY_MONITOR_WORKOUT_DEFAULT = (byte) 0;
    public static final byte GNP_BODY_MONITOR_WORKOUT_RUNNING = (byte) 1;
    public static final byte GNP_BODY_MONITOR_WORKOUT_WALKING = (byte) 2;
    public static final byte GNP_BODY_MONITOR_WORKOUT_HIKING = (byte) 3;
    public static final byte GNP_BODY_MONITOR_WORKOUT_CYCLING = (byte) 4;
    public static final byte GNP_BODY_MONITOR_WORKOUT_SPINNING = (byte) 5;
    public static final byte GNP_BODY_MONITOR_WORKOUT_STEP_TEST = (byte) 6;

    /**
     * Body-monitor data type identifiers.
     */
    public static final byte GNP_BODY_MONITOR_DATA_HEART_RATE= (byte) 0;
    public static final byte GNP_BODY_MONITOR_DATA_STEP_RATE = (byte) 0x01;
    public static final byte GNP_BODY_MONITOR_DATA_CALORIES_RATE = (byte) 0x06;
    public static final byte GNP_BODY_MONITOR_DATA_CALORIES_TOTAL = (byte) 0x07;
    public static final byte GNP_BODY_MONITOR_DATA_FIT_OK = (byte) 0x03;
    public static final byte GNP_BODY_MONITOR_DATA_HEART_RATE_MIN = (byte) 0x10;
    public static final byte GNP_BODY_MONITOR_DATA_HEART_RATE_MAX = (byte) 0x11;
    public static final byte GNP_BODY_MONITOR_DATA_RRI = (byte) 0x0D;
    public static final byte GNP_BODY_MONITOR_DATA_RRI_1 = (byte) 0x13;
    public static final byte GNP_BODY_MONITOR_DATA_VO2 = (byte) 0x05;
    public static final byte GNP_BODY_MONITOR_DATA_VO2_MAX = (byte) 0x12;
    public static final byte GNP_BODY_MONITOR_DATA_TOTAL_DISTANCE = (byte) 0x04;
    public static final byte GNP_BODY_MONITOR_DATA_SIGN_QUALITY= (byte) 0x02;
    public static final byte GNP_BODY_MONITOR_DATA_STATE= (byte) 0x0B;
    /**
     * Values of the DATA_STATE field.
     */
    public static final byte GNP_BODY_MONITOR_STATE_GOOD= (byte) 0x03;
    public static final byte GNP_BODY_MONITOR_STATE_NOTGOOD= (byte) 0x01;
    public static final byte GNP_BODY_MONITOR_STATE_HUNTING= (byte) 0x02;
    public static final byte GNP_BODY_MONITOR_STATE_OUTOFEAR= (byte) 0x00;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_END = (byte)0x94;
    public static final byte GNP_BODY_MONITOR_DATA_TOTAL_STEPS = (byte)12;
    public static final byte GNP_BODY_MONITOR_DATA_RAWDATA = (byte)8;
    public static final byte GNP_BODY_MONITOR_DATA_RAWFLAGS = (byte)10;
    public static final byte GNP_BODY_MONITOR_DATA_SPEED = (byte)9;
    public static final byte GNP_BODY_MONITOR_DATA_RRI_2 = (byte)20;
    public static final byte GNP_BODY_MONITOR_DATA_RRI_3 = (byte)21;
    public static final byte GNP_BODY_MONITOR_DATA_RRI_4 = (byte)22;
    public static final byte GNP_BODY_MONITOR_DATA_RRI_5 = (byte)23;
    public static final byte GNP_BODY_MONITOR_DATA_OPT_DC_LEVEL = (byte)25;
    /**
     * A negative literal is the byte's signed form: -128 is 0x80 and -112 is 0x90. These codes
     * therefore sit in the same high range as ARC_ACTIVITY_END (0x94, which is -108).
     */
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_OVERHEADPRESS = -112;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_PUSHPRESS = -111;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_SNATCH = -110;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_WALLBALL = -109;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_CLEAN = -116;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_DEADLIFT = -115;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_DUMBBELLSNATCH = -114;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_JUMPINGJACKS = -113;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_BOXJUMPS = -117;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_CRUNCHES = -118;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_BACKEXTENSIONS = -119;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_PULLUPS = -120;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_DIPS = -125;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_BURPEES = -128;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_PUSHUPS = -127;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_SQUATS = -126;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_JUMPROPES = -124;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_THRUSTERS = -123;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_KETTLEBELLSWINGS = -122;
    public static final byte GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_LUNGES = -121;
    /**
     * Body-monitor subcommands. CONFIG (2) is listed out of numeric order.
     */
    public static final byte GNP_BODY_MONITOR_CMD_START = (byte)0;
    public static final byte GNP_BODY_MONITOR_CMD_STOP = (byte)1;
    public static final byte GNP_BODY_MONITOR_CMD_ACTIVE = (byte)3;
    public static final byte GNP_BODY_MONITOR_CMD_DATA = (byte)4;
    public static final byte GNP_BODY_MONITOR_CMD_READ = (byte)5;
    public static final byte GNP_BODY_MONITOR_CMD_RESET = (byte)6;
    public static final byte GNP_BODY_MONITOR_CMD_RAWDATA = (byte)7;
    public static final byte GNP_BODY_MONITOR_CMD_GETKEYS = (byte)8;
    public static final byte GNP_BODY_MONITOR_CMD_CONFIG = (byte)2;
    public static final byte GNP_BODY_MONITOR_CMD_REALTIME = (byte)9;
    /**
     * Body-monitor input identifiers, numbered 32 to 48 with CLEAR_VALUES taking 42.
     */
    public static final byte GNP_BODY_MONITOR_INPUT_GENDER = (byte)32;
    public static final byte GNP_BODY_MONITOR_INPUT_WEIGHT = (byte)33;
    public static final byte GNP_BODY_MONITOR_INPUT_HR_RESTING = (byte)34;
    public static final byte GNP_BODY_MONITOR_INPUT_HR_MAX = (byte)35;
    public static final byte GNP_BODY_MONITOR_INPUT_ACTIVITY_MODE = (byte)36;
    public static final byte GNP_BODY_MONITOR_INPUT_WALK_CAL = (byte)37;
    public static final byte GNP_BODY_MONITOR_INPUT_RUN_CAL = (byte)38;
    public static final byte GNP_BODY_MONITOR_INPUT_UPDATE_RATE = (byte)39;
    public static final byte GNP_BODY_MONITOR_INPUT_AGE = (byte)40;
    public static final byte GNP_BODY_MONITOR_INPUT_HEIGHT = (byte)41;
    public static final byte GNP_BODY_MONITOR_INPUT_RAWMODE = (byte)43;
    public static final byte GNP_BODY_MONITOR_INPUT_ARC_SOUND1 = (byte)44;
    public static final byte GNP_BODY_MONITOR_INPUT_ARC_SOUND2 = (byte)45;
    public static final byte GNP_BODY_MONITOR_INPUT_ARC_SOUND3 = (byte)46;
    public static final byte GNP_BODY_MONITOR_INPUT_ARC_SOUND4 = (byte)47;
    public static final byte GNP_BODY_MONITOR_INPUT_ARC_SOUND5 = (byte)48;
    public static final byte GNP_BODY_MONITOR_CLEAR_VALUES = (byte)42;
    /**
     * Cookie command with get/set subcommands, plus a String key that is not sent on the wire.
     */
    public static final byte GNP_COOKIE_CMD = 0x1f;
    public static final byte GNP_COOKIE_CMD_GET = 0x00;
    public static final byte GNP_COOKIE_CMD_SET = 0x01;
    public static final String GNP_COOKIE_KEY = "com.cylarex.jabraservice.cookie_name";
    public static final byte GNP_TRANSPARENT_CMD = 0x1c;
    public static final byte GNP_TRANSPARENT_RESOUND = 0x01;
    public static final byte GNP_TRANSPARENT_DSP = 0x02;

    /**
     * Subcommands used with GNP_CONFIG_CMD.
     */
    public static final byte GNP_CONFIG_ANC_LED = 0x52;
    public static final byte GNP_CONFIG_ANC_MONITOR_LED = 0x53;
    public static final byte GNP_CONFIG_VIBRA = 0x58;
    public static final byte GNP_CONFIG_PANIC = 0x10;
    public static final byte GNP_CONFIG_BUSYLIGHT = 0x39;
    public static final byte GNP_CONFIG_SKU = 0x1d;
    public static final byte GNP_CONFIG_MUTE_REMINDER_INTERVAL = 0x1e;
    public static final byte GNP_CONFIG_ANC_GAIN = 0x37;
    /**
     * WRITEGAIN and MINSTEP are both 0 because they index different layouts: the written value
     * alone, or the read reply with min, center and max steps before the gain.
     */
    public static final byte GNP_CONFIG_ANC_GAIN_OFFSET_WRITEGAIN = 0;
    public static final byte GNP_CONFIG_ANC_GAIN_OFFSET_MINSTEP = 0;
    public static final byte GNP_CONFIG_ANC_GAIN_OFFSET_CENTERSTEP = 1;
    public static final byte GNP_CONFIG_ANC_GAIN_OFFSET_MAXSTEP = 2;
    public static final byte GNP_CONFIG_ANC_GAIN_OFFSET_GAIN = 3;
    public static final byte GNP_CONFIG_SOUND_MODE_2 = 0x38;
    public static final byte GNP_CONFIG_SOUND_MODE_2_BASS = 0x01;
    public static final byte GNP_CONFIG_SOUND_MODE_2_NORMAL = 0x00;
    public static final byte GNP_CONFIG_SOUND_MODE_2_TREBLE = 0x02;
    public static final byte GNP_CONFIG_AUTO_REJECT_BG_WAITING = 0x3c;
    public static final byte GNP_CONFIG_INTELLITONE_LEVEL = 0x01;
    public static final byte GNP_CONFIG_HS_VOICE_PROMPTS = 0x3a;
    public static final byte GNP_CONFIG_HS_MOTION_SENSOR = 0x3b;
    /**
     * Motion-sensor options are single bits and can be ORed together: ANSWER|ENVIR is 0x05.
     */
    public static final byte GNP_CONFIG_HS_MOTION_SENSOR_MASK_ANSWER = (byte)(1 << 0);
    public static final byte GNP_CONFIG_HS_MOTION_SENSOR_MASK_ECO = (byte)(1 << 1);
    public static final byte GNP_CONFIG_HS_MOTION_SENSOR_MASK_ENVIR = (byte)(1 << 2);
    public static final byte GNP_CONFIG_CALL_ID_PROMPT = (byte) 0x77;
    public static final byte GNP_CONFIG_HS_VOICE_VARIANT = (byte) 0x43;

    /**
     * Call-control phone offset and subcommands for GNP_CC_CMD.
     */
    public static final byte GNP_CC_PHONE_OFFSET = 0x00;
    public static final byte GNP_CC_HOOK_OFF_CMD = 0x01;
    public static final byte GNP_CC_FLASH_CMD = 0x03;
    public static final byte GNP_CC_REJECT_CALL_CMD = 0x04;
    public static final byte GNP_CC_ANSWER_CALL_CMD = 0x06;
    public static final byte GNP_CC_END_CALL_CMD = 0x07;
    public static final byte GNP_CONFIG_SIDE_TONE = 0x7C;
    public static final byte GNP_CONFIG_EQUALIZER = 0x7D;
    public static final byte GNP_CONFIG_EQUALIZER_ENABLE = 0x7E;

    /**
     * Write layout: the parameter count at data offset 0, then up to seven parameters at 1 to 7.
     */
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_NUMBER_PARAM = 0;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_1 = 1;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_2 = 2;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_3 = 3;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_4 = 4;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_5 = 5;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_6 = 6;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_7 = 7;

    /**
     * The read layout shifts the same fields by 3, leaving data offsets 0 to 2 for the
     * min/center/max step values listed below.
     */
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_READ_NUMBER_PARAM = 3;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_1 = 4;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_2 = 5;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_3 = 6;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_4 = 7;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_5 = 8;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_6 = 9;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_7 = 10;

    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_READ_STEP_MIN = 0;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_READ_STEP_CENTER = 1;
    public static final byte GNP_CONFIG_SOUND_MODE_OFFSET_READ_STEP_MAX = 2;

    /**
     * EHS subcommands, phone-type values and data offsets for GNP_EHS_CMD.
     */
    public static final byte GNP_EHS_HOOK_OFF = (byte)1;
    public static final byte GNP_EHS_HOOK_ON = (byte)0;
    public static final byte GNP_EHS_SET_PHONE_OFFSET = (byte)0;
    public static final byte GNP_EHS_SOFTPHONE = (byte)0;
    public static final byte GNP_EHS_HARDPHONE = (byte)1;
    public static final byte GNP_EHS_MOBILEPHONE = (byte)2;
    public static final byte GNP_EHS_LOCALMOBILE = (byte)3;
    public static final byte GNP_EHS_REJECT_CALL = (byte)6;
    public static final byte GNP_EHS_CHANGE_FOCUS = (byte)20;
    public static final byte GNP_EHS_SET_FOCUS = (byte)21;
    public static final byte GNP_EHS_DISCONNECT = (byte)30;
    public static final byte GNP_EHS_VOL_UP = (byte)37;
    public static final byte GNP_EHS_VOL_DOWN = (byte)38;
    public static final byte GNP_EHS_HOOK_PLUGGED = (byte)17;
    public static final byte GNP_EHS_HOOK_UNPLUGGED = (byte)18;
    public static final byte GNP_EHS_HOOK_PLUGGED_PHONE_OFFSET = (byte)0;
    public static final byte GNP_EHS_CALLER_ID = (byte)16;
    public static final byte GNP_EHS_CALLER_ID_PHONE_OFFSET = (byte)0;
    public static final byte GNP_EHS_CALLER_ID_STRING_OFFSET = (byte)1;

    // GNP_EHS_CALLSTATUS callstate bitmask
    public static final byte GNP_EHS_CALLSTATUS_IDLE = (byte)0;
    /**
     * The cast applies to 1 before the shift, so these are the ints 1, 2 and 4 narrowed as
     * constants. They combine as a bitmask: ACTIVE|HELD is 3.
     */
    public static final byte GNP_EHS_CALLSTATUS_ACTIVE = (byte)1<<0;
    public static final byte GNP_EHS_CALLSTATUS_HELD = (byte)1<<1;
    public static final byte GNP_EHS_CALLSTATUS_WAITING = (byte)1<<2;

    /**
     * CALLSTATUS subcommand: data offset 0 holds the phone and offset 1 holds the bitmask above.
     */
    public static final byte GNP_EHS_CALLSTATUS = (byte)13;
    public static final byte GNP_EHS_CALLSTATUS_PHONE_OFFSET = (byte)0;
    public static final byte GNP_EHS_CALLSTATUS_STATUS_OFFSET = (byte)1;

    public static final byte GNP_EHS_MUTED = (byte)15;

    /**
     * Link-level commands in the top of the byte range: -1 is 0xFF (ACK) and -4 is 0xFC (ECHO).
     */
    public static final byte GNP_ECHO_CMD = (byte)-4;
    public static final byte GNP_POLL_CMD = (byte)-3;
    public static final byte GNP_ACK_CMD = (byte)-1;
    public static final byte GNP_NACK_CMD = (byte)-2;

//---------------------------------------------------------------
// GNP_DEVICE_CMD
//---------------------------------------------------------------
    public static final byte GNP_DEVICE_SET_PAIRING_COMMAND = (byte) 0x0E;

    /**
     * Further GNP_CONFIG_CMD subcommands.
     */
    public static final byte GNP_CONFIG_IN_EAR_DETECT = (byte) 0x59;
    public static final byte GNP_CONFIG_VOICE_DIAL = (byte) 0x5a;
    public static final byte GNP_CONFIG_BUTTON_SWAP_FUNCTION = (byte) 0x5C;
    public static final byte GNP_CONFIG_NDAVC = (byte) 0x5D;

    public static final byte GNP_CONFIG_MUTE = (byte) 0x57;
    public static final byte GNP_CONFIG_HEAR_THROUGH = (byte) 0x76;



    //---------------------------------------------------------------
    // GNP_MMI_CMD
    //---------------------------------------------------------------
    public static final byte GNP_MMI_CMD = (byte) 0x1a;
    /**
     * MMI command and its subcommands.
     */
    public static final byte GNP_MMI_CMD_GET_FOCUS = (byte) 0x00;
    public static final byte GNP_MMI_CMD_RELEASE_FOCUS = (byte) 0x01;
    public static final byte GNP_MMI_CMD_BUTTON_EVENT = (byte) 0x02;
    public static final byte GNP_MMI_CMD_APP_LAUNCH = (byte) 0x04;
    public static final byte GNP_MMI_CMD_APP_LAUNCH_NAME = (byte) 0x05;
    public static final byte GNP_MMI_CMD_SET_PRIORITY = (byte) 0x03;

    /**
     * Data offsets of a button event: the button id at 0 and the event type at 1.
     */
    public static final byte GNP_MMI_CMD_BUTTON_EVENT_OFFSET_BUTTON = (byte) 0x00;
    public static final byte GNP_MMI_CMD_BUTTON_EVENT_OFFSET_EVENT = (byte) 0x01;

    public static final byte GNP_MMI_BUTTON_MFB = (byte) 0x00;
    public static final byte GNP_MMI_BUTTON_BLUETOOTH  = (byte) 0x0b;
    public static final byte GNP_MMI_BUTTON_VOLUP  = (byte) 0x01;
    public static final byte GNP_MMI_BUTTON_VOLDOWN  = (byte) 0x02;
    public static final byte GNP_MMI_BUTTON_HOOK_ON = (byte) 0x0a;
    public static final byte GNP_MMI_BUTTON_HOOK_OFF = (byte) 0x09;
    public static final byte GNP_MMI_BUTTON_VCB = (byte) 0x03;
    public static final byte GNP_MMI_BUTTON_TR_FORW = (byte) 0x05;
    public static final byte GNP_MMI_BUTTON_TR_BACK = (byte) 0x06;
    public static final byte GNP_MMI_BUTTON_BATTERY = (byte) 0x0d;
    public static final byte GNP_MMI_BUTTON_LINK = (byte) 0x0f;
    public static final byte GNP_MMI_BUTTON_PROG = (byte) 0x0e;
    public static final byte GNP_MMI_BUTTON_PLAY = (byte) 0x07;
    public static final byte GNP_MMI_BUTTON_MUTE = (byte) 0x08;
    public static final byte GNP_MMI_BUTTON_JABRA = (byte) 0x0c;
    public static final byte GNP_MMI_BUTTON_APP = (byte) 0x04;
    public static final byte GNP_MMI_BUTTON_LISTEN_IN = (byte) 0x11;
    /**
     * (byte) 0xff stores -1; compare against this constant rather than the int 0xff, which no byte
     * can equal.
     */
    public static final byte GNP_MMI_BUTTON_ALL = (byte) 0xff;

    public static final byte GNP_MMI_BUTTON_ANC = 0x10;

    public static final byte GNP_MMI_EVENT_TAP = (byte) 0x00;
    public static final byte GNP_MMI_EVENT_PRESS = (byte) 0x01;
    public static final byte GNP_MMI_EVENT_DOUBLE = (byte) 0x02;
    public static final byte GNP_MMI_EVENT_HIGH = (byte) 0x03;
    public static final byte GNP_MMI_EVENT_LOW = (byte) 0x04;
    public static final byte GNP_MMI_EVENT_ALL = (byte) 0xff;

    public static final byte GNP_MMI_CMD_SET_PRIORITY_DATA_LOW = (byte) 0x00;
    public static final byte GNP_MMI_CMD_SET_PRIORITY_DATA_DEFAULT = (byte) 0x01;
    public static final byte GNP_MMI_CMD_SET_PRIORITY_DATA_HIGH = (byte) 0x02;



    //---------------------------------------------------------------
    // SYSMON_COMMANDS
    //---------------------------------------------------------------
    public static final byte GNP_SYSMON_CMD = 0x22;

    /**
     * System-monitor subcommands come in pairs: each "supported" query sits beside its
     * get/set/subscribe operation.
     */
    public static final byte GNP_SYSMON_CMD_SUPPORTED_GET = (byte) 0x00;
    public static final byte GNP_SYSMON_CMD_GET = (byte) 0x01;
    public static final byte GNP_SYSMON_CMD_GET_EVENT = (byte) 0x02;

    public static final byte GNP_SYSMON_CMD_SUPPORTED_SET = (byte) 0x03;
    public static final byte GNP_SYSMON_CMD_SET = (byte) 0x04;

    public static final byte GNP_SYSMON_CMD_SUPPORTED_SUBSCRIBE = (byte) 0x05;
    public static final byte GNP_SYSMON_CMD_SUBSCRIBE = (byte) 0x06;

    public static final byte GNP_SYSMON_KEY_LEFT_SIDE_CONNECTED = (byte) 0x0A;

    //---------------------------------------------------------------
    // HWTEST
    //---------------------------------------------------------------
    public static final byte GNP_HWTEST_RF_TEST_MODE_CMD = 0x23;


    /**
     * Production-test subcommand for GNP_BT_PROD_TEST.
     */
    public static final byte GNP_BT_PROD_TEST_POWER_OFF_CMD = 5;

    /**
     * Node addresses for the destination (index 0) and source (index 1) header bytes.
     */
    public static final byte ADDR_PC = 0;
    public static final byte ADDR_BASE = 1;
    public static final byte ADDR_MOBILE = 9;
    public static final byte ADDR_HEADSET = 4;


    /**
     * Attribute values occupy the top two bits of header byte 3, so only 0 to 3 can be encoded.
     */
    public static final byte ATTRIB_RESPONSE = 3;
    public static final byte ATTRIB_WRITE = 2;
    public static final byte ATTRIB_READ = 1;
    public static final byte ATTRIB_EVENT = 0;


    /**
     * Error codes placed in the first data byte of a NACK by nackFactor; -1 is 0xFF.
     */
    public static final byte GNP_NACK_UNKNOWN_SUB_CMD = (byte)-1;
    public static final byte GNP_NACK_NO_MORE_DATA = (byte)-2;
    public static final byte GNP_NACK_ACCESS_DENIED = (byte)-3;
    public static final byte GNP_NACK_NO_SPACE = (byte)-4;
    public static final byte GNP_NACK_OUT_OF_SEQUENCE = (byte)-5;
    public static final byte GNP_NACK_ILLEGAL_PARAM = (byte)-6;
    public static final byte GNP_NACK_REPLY_ERROR = (byte)-7;
    public static final byte GNP_NACK_INTERNAL_ERROR = (byte)-8;
    public static final byte GNP_NACK_FILE_NOT_FOUND = (byte)-9;
    public static final byte GNP_NACK_UNKNOWN_CMD = (byte)-10;
    public static final byte GNP_NACK_ILLEGAL_ADDR = (byte)-11;
    public static final byte GNP_NACK_TRANSMIT_FAILED = (byte)-12;
    public static final byte GNP_NACK_BAD_STATE = (byte)-13;
    public static final byte GNP_NACK_NO_ERROR_CODE = (byte)0;


    private static final String TAG = "JabraGnProtocol";

    /**
     * The whole frame, header included. Instances built from a buffer may hold an array longer
     * than getLen, so use getLen rather than frame.length.
     */
    private byte[] frame;

    /**
     * Static counter shared by every frame built with the 6-argument constructor. As a byte, after
     * 127 it wraps to -128.
     */
    private static byte sequence = 1;


    /**
     * Header indexes; data begins right after POS_SUBCMD at LEN_BASIC.
     */
    private static final byte POS_TO = (byte)0;
    private static final byte POS_FROM= (byte)1;
    private static final byte POS_SEQUENCE = (byte)2;
    private static final byte POS_LENATTRIB = (byte)3;
    private static final byte POS_CMD = (byte)4;
    private static final byte POS_SUBCMD = (byte)5;

    /**
     * Largest length the 6-bit length field can hold.
     */
    private static final byte MAX_FRAME = (byte)63;

    /**
     * Header size, and so both the data start index and the smallest valid frame length.
     */
    public static final byte LEN_BASIC = (byte)6;

    private static final boolean D = false;

    /**
     * length is the total frame length including the 6-byte header. It must be at least 6, or the
     * header writes throw ArrayIndexOutOfBoundsException. It must be at most 63, or it spills into
     * the attribute bits.
     */
    public GnProtocol(byte to, byte from, byte command, byte subCommand, byte attribute, byte length) {
        frame = new byte[length];
        frame[POS_TO] = to;
        frame[POS_FROM] = from;
        frame[POS_SEQUENCE] = sequence;
        // Packs attribute and length into one byte: WRITE(2) with length 10 gives 128+10=138,
        // stored as -118. getAttr recovers 2 and getLen recovers 10.
        frame[POS_LENATTRIB] = (byte)((attribute << 6) + length);
        frame[POS_CMD] = command;
        frame[POS_SUBCMD] = subCommand;
        // Incremented after use, so the next frame gets the following number.
        sequence++;
    }

    /**
     * Wraps the given array without copying and without touching the sequence counter; parse uses
     * this for received frames.
     */
    public GnProtocol(byte[] buf) {
        frame = buf;
    }

    public byte[] getFrame() {
        return frame;
    }

    /**
     * Shorthand for a frame sent from the mobile address to the headset; it consumes a sequence
     * number like any new frame.
     */
    public static GnProtocol cmdFactor(byte command, byte subCommand, byte attribute, byte length) {
        return new GnProtocol(ADDR_HEADSET,ADDR_MOBILE,command,subCommand,attribute,length);
    }

    /**
     * Same as above but with a caller-chosen destination.
     */
    public static GnProtocol cmdFactor(byte address, byte command, byte subCommand, byte attribute, byte length) {
        return new GnProtocol(address,ADDR_MOBILE,command,subCommand,attribute,length);
    }

    // takes the request packet as parameter
    public static GnProtocol ackFactor(GnProtocol writeRequest) {
        // Swaps the request's to/from so the ACK goes back to the sender. The length is 10: the
        // header plus five echoed bytes that start at index 5.
        GnProtocol ack = new GnProtocol(writeRequest.getFrom(),writeRequest.getTo(),GNP_ACK_CMD,writeRequest.getTo(),ATTRIB_RESPONSE,(byte)(LEN_BASIC+4));
        // Overwrites the subcommand slot (already set to the same value) as the first of five
        // echoed request header bytes: to, from, sequence, len/attrib, cmd. The ACK's own sequence
        // byte comes from the shared counter, not from the request.
        ack.frame[POS_SUBCMD] = writeRequest.frame[POS_TO];
        ack.frame[POS_SUBCMD+1] = writeRequest.frame[POS_FROM];
        ack.frame[POS_SUBCMD+2] = writeRequest.frame[POS_SEQUENCE];
        ack.frame[POS_SUBCMD+3] = writeRequest.frame[POS_LENATTRIB];
        ack.frame[POS_SUBCMD+4] = writeRequest.frame[POS_CMD];
        return ack;
    }

    // takes the request packet as parameter
    public static GnProtocol nackFactor(GnProtocol request, byte error) {
        // NACK is one byte longer than ACK (11) because the error code takes index 5 and the
        // echoed header moves to indexes 6 to 10.
        GnProtocol nack = new GnProtocol(request.getFrom(),request.getTo(),GNP_NACK_CMD,request.getTo(),ATTRIB_RESPONSE,(byte)(LEN_BASIC+5));
        nack.frame[POS_SUBCMD] = error;
        nack.frame[POS_SUBCMD+1] = request.frame[POS_TO];
        nack.frame[POS_SUBCMD+2] = request.frame[POS_FROM];
        nack.frame[POS_SUBCMD+3] = request.frame[POS_SEQUENCE];
        nack.frame[POS_SUBCMD+4] = request.frame[POS_LENATTRIB];
        nack.frame[POS_SUBCMD+5] = request.frame[POS_CMD];
        return nack;
    }

    /**
     * Returns the same array as getFrame, not a copy.
     */
    public byte[] getByte() {
        return frame;
    }

    /**
     * Copies just the data bytes, LEN_BASIC onward for getDataLen bytes. A length-6 frame yields
     * an empty array.
     */
    public byte[] getData() {
        byte[] d = new byte[this.getDataLen()];
        System.arraycopy(this.frame,LEN_BASIC,d,0,this.getDataLen());
        return d;
    }

    public byte getTo() {
        return frame[POS_TO];
    }

    public byte getFrom() {
        return frame[POS_FROM];
    }

    public byte getSequence() {
        return frame[POS_SEQUENCE];
    }

    /**
     * Masks the top two bits of the len/attrib byte and shifts them down. The sign extension of
     * the byte is removed by the mask.
     */
    public byte getAttr() {
        return (byte)((frame[POS_LENATTRIB] & 0xc0) >> 6);
    }

    public byte getCmd() {
        return frame[POS_CMD];
    }

    public byte getSubCmd() {
        return frame[POS_SUBCMD];
    }

    /**
     * offset is relative to the data area, so offset 0 reads frame index 6.
     */
    public byte getDataByte(byte offset) {
        return frame[offset+LEN_BASIC];
    }

    public short getDataShort(byte offsetHigh, byte offsetLow) {
        byte high = frame[offsetHigh+LEN_BASIC];
        byte low = frame[offsetLow+LEN_BASIC];
        // Combines big-endian. Masking each byte with 0xFF stops sign extension: high 0x01 and low
        // 0x90 give 0x0190 = 400, not a negative value.
        return (short)((high & 0xFF)<<8 | (low & 0xFF));
    }

    /**
     * Decodes from the data offset to the end of the declared length. If offset equals getDataLen,
     * the string is empty.
     */
    public String getDataString(int offset) {
        byte[] d = new byte[this.getDataLen()-offset];
        System.arraycopy(this.frame,LEN_BASIC+offset,d,0,this.getDataLen()-offset);
        String s;
        try {
            // Falls back to the platform default charset if the "UTF8" name is rejected.
            s = new String(d, "UTF8");
        } catch (UnsupportedEncodingException ex) {
            s = new String(d);
        }
        return s;
    }

    /**
     * Reads exactly length bytes with the platform default charset, whatever the declared frame
     * length is.
     */
    public String getDataString(int offset, int length) {
        byte[] d = new byte[length];
        System.arraycopy(this.frame,LEN_BASIC+offset,d,0,length);
        return new String(d);
    }

    public void setDataByte(int offset, byte value) {
        frame[offset+LEN_BASIC] = value;
    }

    /**
     * Big-endian split, the inverse of getDataShort: 400 writes 0x01 at offsetHigh and 0x90 at
     * offsetLow.
     */
    public void setDataShort(int offsetHigh, int offsetLow, short value) {
        frame[offsetHigh+LEN_BASIC] = (byte)((value & 0xFF00)>>8);
        frame[offsetLow+LEN_BASIC] = (byte)(value & 0xFF);
    }

    /**
     * Copies the whole array into the data area from index 6. A payload longer than frame length
     * minus 6 makes arraycopy throw.
     */
    public void setPayload(byte[] value) {
        System.arraycopy(value,0,this.frame,LEN_BASIC,value.length);
    }

    /**
     * The low six bits of header byte 3 hold the total frame length, header included.
     */
    public byte getLen() {
        return (byte)(frame[POS_LENATTRIB] & 0x3f);
    }

    /**
     * Total length minus the 6 header bytes (written as 5+1): length 10 leaves 4 data bytes.
     */
    public byte getDataLen() {
        return (byte)(this.getLen()-5- 1);
    }
//------------------------------------------------------------------------------

    static byte[] parseBuffer;
    /**
     * Static reassembly state shared across all callers. parseBufferLen counts the valid bytes,
     * which may be fewer than parseBuffer.length.
     */
    static int    parseBufferLen = 0;

    /**
     * Drops all pending bytes; parse calls this after a bad length or after consuming the last
     * complete frame.
     */
    public static void flushParseBuffer() {
        parseBuffer = null;
        parseBufferLen = 0;
    }

//------------------------------------------------------------------------------
    public static void setupParse(int len, byte[] readBuf) {
        // With pending bytes, a new array is built holding the old bytes followed by the first len
        // bytes of readBuf, so a frame split across reads becomes contiguous.
        if (parseBufferLen != 0) {
            byte[] buf = new byte[parseBufferLen+len];
            System.arraycopy(parseBuffer,0,buf,0,parseBufferLen);
            System.arraycopy(readBuf,0,buf,parseBufferLen,len);
            parseBuffer = buf;
            parseBufferLen += len;
        }
        else {
            // With nothing pending, readBuf itself is kept, not a copy, and only its first len
            // bytes count. Changes to that array before parse runs change what parse sees.
            parseBuffer = readBuf;
            parseBufferLen = len;
        }
    }
//------------------------------------------------------------------------------
    // parse input stream. If input provides a valid gn-protocol packet return it else null
    public static GnProtocol parse() {
        // Call after setupParse. Each call removes at most one frame, so repeated calls until null
        // drain every complete frame now buffered.
        GnProtocol newPacket;

        // Fewer than 6 bytes cannot hold a header; the bytes stay buffered for the next
        // setupParse.
        if (parseBufferLen < LEN_BASIC) {
            newPacket = null;
        }
        else if (parseBufferLen < (parseBuffer[POS_LENATTRIB] & 0x3F)) {
            newPacket = null;
        }
        else {
            // The packet wraps the buffer array itself, so any bytes after this frame are still in
            // its array; getLen marks where the frame ends.
            newPacket = new GnProtocol(parseBuffer);
            // A declared length under 6 cannot be a frame, and there is no way to resync, so all
            // buffered bytes are thrown away.
            if ((newPacket.getLen() > MAX_FRAME) || (newPacket.getLen() < LEN_BASIC)) {
                flushParseBuffer();
                newPacket = null;
            }
            else if (parseBufferLen == newPacket.getLen()) {
                flushParseBuffer();
            }
            else {
                // shorten parse buffer:
                parseBufferLen -= newPacket.getLen();
                // Moves the leftover bytes into a new array so the returned packet's array is not
                // changed. For example, 14 buffered bytes with a frame length of 10 leave the last
                // 4 bytes pending.
                byte[] buf = new byte[parseBufferLen];
                System.arraycopy(parseBuffer,newPacket.getLen(),buf,0,parseBufferLen);
                parseBuffer = buf;
            }
        }
        // null means no complete frame, or a bad frame that was discarded.
        return newPacket;
    }

}
