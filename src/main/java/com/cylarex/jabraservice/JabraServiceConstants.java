/*
 * Defines the shared vocabulary of a message-based headset service: integer message codes that
 * clients and the service exchange, status codes carried in replies, event codes for button,
 * device and voice assistant notifications, and string keys and action names for bundled data and
 * broadcasts. None of it executes; each value means something only to code that uses the same
 * number or string, so editing a value changes the protocol for both sides. Many commands come as
 * pairs where an even request code is followed by a reply code one higher. Most key and action
 * strings are built by appending a suffix to PACKAGE_NAME. A nested annotation with class-file
 * retention marks ints meant to hold the ARC exercise identifiers, and it is not visible through
 * reflection at runtime.
 */
package com.cylarex.jabraservice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Being final with a private constructor, the class cannot be subclassed or instantiated, so every
 * member is reached statically and each primitive or string constant is inlined by the compiler
 * into the classes that read it; callers must be recompiled to see a changed value.
 */
public final class JabraServiceConstants {

    /**
     * Prefix for most key and action strings below; for example KEY_HEADSET becomes PACKAGE_NAME
     * followed by ".headset". Changing it renames every derived string at once, but not the few
     * strings written out as full literals.
     */
    public static final String PACKAGE_NAME = "com.cylarex.jabraservice";

    // API version
    public static final int API_VERSION = 1081399;
    /**
     * Nothing in this class derives API_VERSION from this string or the other way round, so the
     * two are edited by hand and have to be kept consistent together.
     */
    public static final String API_VERSION_NAME = "1.8.13";

    // messages

    public static final int MSG_UNSOLICITED_STATUS = 601;

    // button messages
    public static final int MSG_BUTTON_EVENT = 603;
    /**
     * Event codes in the 600 range carry no reply partner, unlike the request/reply pairs
     * elsewhere; 605 and 606 are adjacent, so the odd-only spacing of 601 and 603 does not hold
     * for the whole group.
     */
    public static final int MSG_DEVICE_EVENT = 605;
    /**
     * Its payload is read with VA_EVENT_ARGS, and the app id sits at VA_EVENT_ARGS_APPID_INDEX.
     */
    public static final int MSG_VOICE_ASSISTANT_EVENT = 606;

    // notification
    public static final int MSG_NOTIFICATION_SETTING_CHANGED = 2001;

    /**
     * Returned to broadcast as {@link #BCAST_CONNECTION_STATE_KEY_BT_CONN} when ACL connection is disconnected.
     */
    public static final int ACL_DISCONNECTED = 1;
    /**
     * Returned to broadcast as {@link #BCAST_CONNECTION_STATE_KEY_BT_CONN} when ACL connection is established.
     */
    public static final int ACL_CONNECTED = 2;
    /**
     * Returned to broadcast as {@link #BCAST_CONNECTION_STATE_KEY_BT_CONN} when ACL connection is established,
     * reported with "new" bond.
     */
    public static final int ACL_CONNECTED_AFTER_BONDING = 3;

    /**
     * Bond states take 4 to 6, directly after the ACL states 1 to 3. The profile states continue
     * at 7 to 10, so every connection-related value in this file is distinct and a single int can
     * hold any of them without ambiguity.
     */
    public static final int BOND_NONE = 4;
    public static final int BONDING = 5;
    public static final int BONDED = 6;

    /**
     * Returned to broadcast as {@link #BCAST_CONNECTION_STATE_KEY_SEC_CONN} when Headset service is disconnected.
     */
    public static final int HS_PROF_DISCONNECTED = 7;

    /**
     * Returned to broadcast as {@link #BCAST_CONNECTION_STATE_KEY_SEC_CONN} when Headset service is connected.
     */
    public static final int HS_PROF_CONNECTED = 8;

    /**
     * A2DP profile is disconnected.
     */
    public static final int A2DP_PROF_DISCONNECTED = 9;
    /**
     * A2DP profile is connected.
     */
    public static final int A2DP_PROF_CONNECTED = 10;

    /**
     * Written as a full literal that starts with the same text as PACKAGE_NAME instead of being
     * built from it, so renaming PACKAGE_NAME leaves this action string unchanged.
     */
    public static final String BROADCAST_JABRA_STATE_CHANGED = "com.cylarex.jabraservice.action.STATE_CHANGED";
    /**
     * Extra keys for the state-changed broadcast, derived from PACKAGE_NAME, so they change
     * together with the package prefix.
     */
    public static final String BROADCAST_JABRA_STATE_CHANGED_DEVICE = PACKAGE_NAME + ".device";
    public static final String BROADCAST_JABRA_STATE_CHANGED_EVENT = PACKAGE_NAME + ".event";

    /**
     * when MSG_UNSOLICITED_STATUS is received this is the event
     */
    public static final int MMI_EVENT_MFB_TAP = 0;
    /**
     * Button events 0 to 26 are laid out in groups of three per button, ordered tap, press,
     * double. A value's group is value / 3 and its kind is value % 3; for example, 7 gives group
     * 2, volume down, and kind 1, press, which matches MMI_EVENT_VOLUME_DOWN_PRESS.
     */
    public static final int MMI_EVENT_MFB_PRESS = 1;
    public static final int MMI_EVENT_MFB_DOUBLE = 2;
    public static final int MMI_EVENT_VOLUME_UP_TAP = 3;
    public static final int MMI_EVENT_VOLUME_UP_PRESS = 4;
    public static final int MMI_EVENT_VOLUME_UP_DOUBLE = 5;
    public static final int MMI_EVENT_VOLUME_DOWN_TAP = 6;
    public static final int MMI_EVENT_VOLUME_DOWN_PRESS = 7;
    public static final int MMI_EVENT_VOLUME_DOWN_DOUBLE = 8;
    public static final int MMI_EVENT_VCB_TAP = 9;
    public static final int MMI_EVENT_VCB_PRESS = 10;
    public static final int MMI_EVENT_VCB_DOUBLE = 11;
    public static final int MMI_EVENT_APP_TAP = 12;
    public static final int MMI_EVENT_APP_PRESS = 13;
    public static final int MMI_EVENT_APP_DOUBLE = 14;
    public static final int MMI_EVENT_TR_FORW_TAP = 15;
    public static final int MMI_EVENT_TR_FORW_PRESS = 16;
    public static final int MMI_EVENT_TR_FORW_DOUBLE = 17;
    public static final int MMI_EVENT_TR_BACK_TAP = 18;
    public static final int MMI_EVENT_TR_BACK_PRESS = 19;
    public static final int MMI_EVENT_TR_BACK_DOUBLE = 20;
    public static final int MMI_EVENT_PLAY_TAP = 21;
    public static final int MMI_EVENT_PLAY_PRESS = 22;
    public static final int MMI_EVENT_PLAY_DOUBLE = 23;
    public static final int MMI_EVENT_MUTE_TAP = 24;
    public static final int MMI_EVENT_MUTE_PRESS = 25;
    public static final int MMI_EVENT_MUTE_DOUBLE = 26;
    /**
     * High/low events use consecutive pairs from 50 to 67, with the even value for high and the
     * odd value for low. The pairs run in a different button order from the tap/press/double
     * block, so no arithmetic maps one block onto the other.
     */
    public static final int MMI_EVENT_VOLUME_UP_HIGH = 52;
    public static final int MMI_EVENT_VOLUME_UP_LOW = 53;
    public static final int MMI_EVENT_VOLUME_DOWN_HIGH = 54;
    public static final int MMI_EVENT_VOLUME_DOWN_LOW = 55;
    public static final int MMI_EVENT_VCB_HIGH = 56;
    public static final int MMI_EVENT_VCB_LOW = 57;
    public static final int MMI_EVENT_APP_HIGH = 58;
    public static final int MMI_EVENT_APP_LOW = 59;
    public static final int MMI_EVENT_TR_FORW_HIGH = 60;
    public static final int MMI_EVENT_TR_FORW_LOW = 61;
    public static final int MMI_EVENT_TR_BACK_HIGH = 62;
    public static final int MMI_EVENT_TR_BACK_LOW = 63;
    public static final int MMI_EVENT_PLAY_HIGH = 64;
    public static final int MMI_EVENT_PLAY_LOW = 65;
    public static final int MMI_EVENT_MUTE_HIGH = 66;
    public static final int MMI_EVENT_MUTE_LOW = 67;
    /**
     * Listed after the others but numerically the first high/low pair; 50 and 51 take the slots
     * just below the volume-up pair at 52.
     */
    public static final int MMI_EVENT_MFB_HIGH = 50;
    public static final int MMI_EVENT_MFB_LOW = 51;
    /**
     * Earbud and hook events fill 68 to 72 right after the last high/low pair. PROG takes 70,
     * between the earbud and hook values, even though it is declared last.
     */
    public static final int MMI_EVENT_EARBUDS_JOINED = 68;
    public static final int MMI_EVENT_EARBUDS_SEPARATED = 69;
    public static final int MMI_EVENT_HOOK_OFF_TAP = 71;
    public static final int MMI_EVENT_HOOK_ON_TAP = 72;
    public static final int MMI_EVENT_PROG_TAP = 70;

    /**
     * 0xff is 255, well above every specific button event in this file, so it cannot collide with
     * one.
     */
    public static final int MMI_EVENT_ALL = 0xff;
    /**
     * Has the same value as MMI_EVENT_ALL, so a received 255 cannot tell "all events" from "no
     * event" by value alone; the meaning depends on which message field carries it.
     */
    public static final int EVENT_NONE = MMI_EVENT_ALL;

    /**
     * Voice assistant events continue at 73 and 74, just above the highest button event, 72, so
     * the two sets never share a value.
     */
    public static final int VA_EVENT_RELEASED = 73;
    public static final int VA_EVENT_CANCEL = 74;
    /**
     * Position of the app id inside the array stored under VA_EVENT_ARGS; index 0 means it is the
     * first element.
     */
    public static final int VA_EVENT_ARGS_APPID_INDEX = 0;
    /**
     * Unlike most keys here, this key is a bare literal without the PACKAGE_NAME prefix.
     */
    public static final String VA_EVENT_ARGS = "VA_EVENT_ARGS";
    // --------------------------------------------
    public static final String KEY_FWINFO = PACKAGE_NAME + ".dfu_firmware_info";
    /**
     * Bundle keys from here down are PACKAGE_NAME plus a suffix; each suffix must stay exactly as
     * written because a key is matched by its full string.
     */
    public static final String KEY_RESOUND_DATA = PACKAGE_NAME + ".resounddata";
    public static final String KEY_TRANSPARENT_DATA_02 = PACKAGE_NAME + ".transparentdata_02";
    public static final String KEY_HEADSET = PACKAGE_NAME + ".headset";
    public static final String KEY_HEADSET_ACL_CONNECTED = PACKAGE_NAME + ".headset_acl_connected";
    public static final String KEY_OTA_PROGRESS = PACKAGE_NAME + ".dfu_ota_progress";

    public static final String KEY_BAND_EQ_PARAMS = PACKAGE_NAME + ".band_eq_params";

    public static final String KEY_CLASSNAME = PACKAGE_NAME + ".classname";
    public static final String KEY_HEADSET_ADDRESS = PACKAGE_NAME + ".headsetaddress";

    /**
     * Carries a numeric user id as data; it is a key name, not the id itself.
     */
    public static final String KEY_OWNER_UID = PACKAGE_NAME + ".owner_uid";

    /**
     * Key for the owner of a setting that changed; it belongs with the notification message
     * MSG_NOTIFICATION_SETTING_CHANGED only through the shared vocabulary, since nothing here
     * links the two.
     */
    public static final String KEY_OWNER_OF_CHANGED_SETTING = PACKAGE_NAME + ".setting_owner";

    /**
     * Names the bundle entry for an ARC exercise list; the entries of such a list would be the
     * ARC_SELECT values further down.
     */
    public static final String KEY_ARC_EXERCISE_LIST = PACKAGE_NAME + ".arc_exercise_list";

    public static final String KEY_ARC_SOUNDS = PACKAGE_NAME + ".arc_sounds";

    // --------------------------------------------

    public static final String KEY_COOKIE_NAME = PACKAGE_NAME + ".cookie_name";

    /**
     * Client generated GNP read command.
     */
    public static final int MSG_CLIENT_GENERATED_GNP_READ_COMMAND = 2004;

    /**
     * Reply to {@link #MSG_CLIENT_GENERATED_GNP_READ_COMMAND}.
     */
    public static final int MSG_CLIENT_GENERATED_GNP_READ_COMMAND_REPLY = 2005;

    /**
     * Client generated GNP write command.
     */
    public static final int MSG_CLIENT_GENERATED_GNP_WRITE_COMMAND = 2002;

    /**
     * Reply to {@link #MSG_CLIENT_GENERATED_GNP_WRITE_COMMAND}.
     */
    public static final int MSG_CLIENT_GENERATED_GNP_WRITE_COMMAND_REPLY = 2003;
    /**
     * Client generated GNP event command.
     */
    public static final int MSG_CLIENT_GENERATED_GNP_EVENT_COMMAND = 2006;

    /**
     * MSG_SELECT_HEADSET
     */
    public static final int MSG_SELECT_HEADSET = 500;
    /**
     * MSG_SELECT_HEADSET_REPLY
     */
    public static final int MSG_SELECT_HEADSET_REPLY = 501;
    /**
     * MSG_CONNECT_HEADSET
     */
    public static final int MSG_CONNECT_HEADSET = 502;
    /**
     * MSG_CONNECT_HEADSET_REPLY
     */
    public static final int MSG_CONNECT_HEADSET_REPLY = 503;
    /**
     * MSG_POWEROFF_HEADSET
     */
    public static final int MSG_POWEROFF_HEADSET = 504;
    /**
     * MSG_STARTPAIR_HEADSET
     */
    public static final int MSG_STARTPAIR_HEADSET = 506;
    /**
     * MSG_QUERY_HEADSET_ACL
     */
    public static final int MSG_QUERY_HEADSET_ACL = 508;
    /**
     * MSG_QUERY_HEADSET_ACL_REPLY
     */
    public static final int MSG_QUERY_HEADSET_ACL_REPLY = 509;
    /**
     * MSG_BOND_HEADSET
     */
    public static final int MSG_BOND_HEADSET = 510;
    /**
     * MSG_BOND_HEADSET_REPLY
     */
    public static final int MSG_BOND_HEADSET_REPLY = 511;
    /**
     * MSG_REMOVEBOND_HEADSET
     */
    public static final int MSG_REMOVEBOND_HEADSET = 512;
    /**
     * MSG_REMOVEBOND_HEADSET_REPLY
     */
    public static final int MSG_REMOVEBOND_HEADSET_REPLY = 513;

    /**
     * Headset control requests in the 500 range use even codes, and only some have a reply at code
     * plus one; disconnect, power off, start pair and factory defaults have none defined here.
     */
    public static final int MSG_DISCONNECT_HEADSET = 514;

    /**
     * 516 continues the even spacing of the headset group after 514.
     */
    public static final int MSG_SET_FACTORY_DEFAULTS = 516;

    // --------------------------------------------------

    public static final int MSG_REGISTER_UNSOLICITED = 300;
    /**
     * Deregistration comes in two forms, 302 and 312; the second, by its name, leaves the
     * connection in place. Both differ from register, 300, so a handler has to check each value
     * separately.
     */
    public static final int MSG_DEREGISTER_UNSOLICITED = 302;
    /**
     * 312 lies outside the 300 to 306 block, so a range check over that block misses it.
     */
    public static final int MSG_DEREGISTER_UNSOLICITED_NO_DISCONNECT = 312;
    /**
     * 1020 is far from the other registration codes and sits between the body monitor data
     * selectors, which end at 1010, and the notification codes at 2001.
     */
    public static final int MSG_REGISTER_FOR_CONNECTION_BCASTS = 1020;

    /**
     * Unlike the unsolicited registration, this registration has a reply code, 305, one above the
     * request.
     */
    public static final int MSG_REGISTER_MMIFOCUS = 304;

    /**
     * MSG_REGISTER_MMIFOCUS_REPLY
     */
    public static final int MSG_REGISTER_MMIFOCUS_REPLY = 305;

    /**
     * Focus deregistration, 306, has no reply code defined.
     */
    public static final int MSG_DEREGISTER_MMIFOCUS = 306;

    // call control
    public static final int MSG_ANSWERCALL = 400;
    /**
     * Call control requests step by two from 400 to 412, with no reply codes defined for them.
     */
    public static final int MSG_REJECTCALL = 402;
    public static final int MSG_ENDACTIVE = 404;

    /**
     * MSG_CHANGE_FOCUS
     */
    public static final int MSG_CHANGE_FOCUS = 406;

    /**
     * Volume requests 408 and 410 follow MSG_CHANGE_FOCUS at 406 in the same step-by-two pattern.
     */
    public static final int MSG_VOL_UP = 408;
    public static final int MSG_VOL_DOWN = 410;

    /**
     * 412 is the last even code of the call control block.
     */
    public static final int MSG_FLASH = 412;

    /**
     * One below ST_FAILED, extending the negative status range declared further down; every
     * non-success status in this file is negative, so a value below zero marks a non-success
     * reply.
     */
    public static final int ST_GETTING_FW = -7;


    // -------------------- for backward compatibility
    @Deprecated
    public static final int MSG_OTA_UPDATE_START = 700;
    /**
     * Old OTA codes keep their numbers so older clients stay understood; 700 and 701 follow the
     * request/reply-plus-one rule.
     */
    @Deprecated
    public static final int MSG_OTA_UPDATE_START_REPLY = 701;
    /**
     * 706 has no reply partner in this file.
     */
    @Deprecated
    public static final int MSG_OTA_UPDATE_WRITE_SUSPEND = 706;

    /**
     * Only available for backward compatibility.
     * Use {@link #MSG_FWU_START_OTA_UPDATE}.
     */
    @Deprecated
    public static final int MSG_HANDLE_DFU_FILE = 714;
    /**
     * Reply codes for the old DFU command carry their own positive status values 0 to 4, separate
     * from the ST_ values, so a reader must know which command a status belongs to.
     */
    @Deprecated
    public static final int MSG_HANDLE_DFU_FILE_REPLY = 715;
    /**
     * reply status 0
     */
    @Deprecated
    public static final int MSG_HANDLE_DFU_FILE_OK = 0;
    /**
     * reply status 1
     */
    @Deprecated
    public static final int MSG_HANDLE_DFU_FILE_NO_DFU = 1;
    /**
     * reply status 2
     */
    @Deprecated
    public static final int MSG_HANDLE_DFU_FILE_CRC_FAILED = 2;
    /**
     * reply status 3, bad hardware id in file for the current headset
     */
    @Deprecated
    public static final int MSG_HANDLE_DFU_FILE_ID_FAILED = 3;
    /**
     * reply status 4
     */
    @Deprecated
    public static final int MSG_HANDLE_DFU_OTHER_ERROR = 4;

    // ------------ firmware update --------------------------
    public static final int MSG_OTA_UPDATE_EXECUTE_FWU = 712;
    /**
     * The current firmware update group runs from 712 to 721 in request/reply pairs, continuing
     * the numbering of the deprecated 700-range codes.
     */
    public static final int MSG_OTA_UPDATE_EXECUTE_FWU_REPLY = 713;

    /**
     * 720/721 sit in the firmware block but list devices; the reply's list goes under
     * KEY_DEVICE_LIST.
     */
    public static final int MSG_LIST_JABRA_DEVICES = 720;
    public static final int MSG_LIST_JABRA_DEVICES_REPLY = 721;

    /**
     * Info request 716 and reply 717 slot in just below the OTA start pair 718/719.
     */
    public static final int MSG_FWU_GET_INFO = 716;
    public static final int MSG_FWU_GET_INFO_REPLY = 717;

    /**
     * Its update mode is one of the three MSG_FWU_OTA_UPDATE_MODE values 0 to 2.
     */
    public static final int MSG_FWU_START_OTA_UPDATE = 718;
    public static final int MSG_FWU_START_OTA_UPDATE_REPLY = 719;

    // update modes for MSG_FWU_START_OTA_UPDATE
    public static final int MSG_FWU_OTA_UPDATE_MODE_IF_REQUIRED = 0;
    /**
     * Mode 0 updates only when needed, mode 1 always updates, and mode 2 only compares versions.
     */
    public static final int MSG_FWU_OTA_UPDATE_MODE_FORCED = 1;
    /**
     * 2 is the highest mode value defined; the three modes are not bit flags and cannot be
     * combined.
     */
    public static final int MSG_FWU_OTA_UPDATE_MODE_CHECK_VERSION_ONLY = 2;
    // -----------

    // Reply status.

    /**
     * Command executed successfully.
     */
    public final static int ST_SUCCESS = 0;

    /**
     * No connection.
     */
    public final static int ST_NO_CONNECTION = -1;

    /**
     * Operation is not supported.
     */
    public final static int ST_UNSUPPORTED = -2;

    /**
     * Operation is not allowed.
     */
    public final static int ST_NOT_ALLOWED = -3;

    /**
     * Busy.
     */
    public final static int ST_BUSY = -4;

    /**
     * Operation in progress.
     */
    public final static int ST_IN_PROGRESS = -5;

    /**
     * Operation failed.
     */
    public final static int ST_FAILED = -6;
    /**
     * BT address of the target headset.
     */
    public final static String BCAST_CONNECTION_STATE_KEY_ADDRESS = "addr";

    /**
     * Headset product ID
     */
    public final static String BCAST_CONNECTION_STATE_KEY_PID = "pid";
    /**
     * Headset name
     */
    public final static String BCAST_CONNECTION_STATE_KEY_NAME = "name";
    /**
     * BT logical connection state.
     * int {@link #ACL_DISCONNECTED}, {@link #ACL_CONNECTED},{@link #ACL_CONNECTED_AFTER_BONDING}
     */
    public final static String BCAST_CONNECTION_STATE_KEY_BT_CONN = "bt";

    /**
     * Headset profile state: {@link #HS_PROF_CONNECTED} or {@link #HS_PROF_DISCONNECTED}.
     */
    public final static String BCAST_CONNECTION_STATE_KEY_SEC_CONN = "sec";


    /**
     * An Action broadcast containing updates to the Bluetooth and Headset connection states.
     */
    public final static String BCAST_CONNECTION_STATE = JabraServiceConstants.PACKAGE_NAME
            + ".action.CONNECTION_STATE";

    /**
     * The qualified reference resolves to the same PACKAGE_NAME field, so this action follows the
     * package prefix like the unqualified ones.
     */
    public static final String BROADCAST_HS_UPDATE = JabraServiceConstants.PACKAGE_NAME
            + ".broadcast_hs_update";

    /**
     * Connect and disconnect actions differ only in their suffix, so the exact suffix text is what
     * tells a receiver which one arrived.
     */
    public static final String BROADCAST_CONNECT_HEADSET = JabraServiceConstants.PACKAGE_NAME
            + ".broadcast_connect_headset";
    public static final String BROADCAST_DISCONNECT_HEADSET = JabraServiceConstants.PACKAGE_NAME
            + ".broadcast_disconnect_headset";


    /**
     * Service name formed from PACKAGE_NAME plus ".JabraService"; it changes if the package prefix
     * changes.
     */
    public static final String HS_SERVICE = PACKAGE_NAME + ".JabraService";

    // -------------------- for backward compatibility
    @Deprecated
    public static final String KEY_DFU_FILE_NAME = PACKAGE_NAME + ".dfu_file_name";
    /**
     * Buffer
     */
    @Deprecated
    public static final String KEY_DFU_FILE_DATA = PACKAGE_NAME + ".dfu_file_data";
    /**
     * Deprecated together with the other DFU keys, yet still a PACKAGE_NAME-derived key, so older
     * senders keep matching.
     */
    @Deprecated
    public static final String KEY_OTA_FILE_URI = PACKAGE_NAME + ".ota_file_uri";

    /**
     * Another full literal starting with the package prefix text, and its suffix does not mention
     * GNP even though it is keyed for the GNP commands; changing PACKAGE_NAME leaves it as is.
     */
    public static final String KEY_CLIENT_GENERATED_GNP_COMMAND = "com.cylarex.jabraservice.client_owned";


    /**
     * Event parameter keys; each must match exactly on both sides of a message.
     */
    public static final String KEY_VOICE_ASSISTANT_EVENT_PARAMS = PACKAGE_NAME + ".voice_assistant_event_params";
    public static final String KEY_DEVICE_EVENT_PARAMS = PACKAGE_NAME + ".device_event_params";
    /**
     * Holds the device list returned with MSG_LIST_JABRA_DEVICES_REPLY, which is the only list
     * reply code in this file.
     */
    public static final String KEY_DEVICE_LIST = PACKAGE_NAME + ".jabra_device_list";

    /*--- Body monitor messages --- */
    /**
     * MSG_SET_BODY_MONITOR_CONFIG_DATA
     */
    public static final int MSG_SET_BODY_MONITOR_CONFIG_DATA = 220;
    /**
     * MSG_SET_BODY_MONITOR_CONFIG_DATA_REPLY
     */
    public static final int MSG_SET_BODY_MONITOR_CONFIG_DATA_REPLY = 221;
    /**
     * MSG_SET_BODY_MONITOR_START
     */
    public static final int MSG_SET_BODY_MONITOR_START = 222;
    /**
     * MSG_SET_BODY_MONITOR_START_REPLY
     */
    public static final int MSG_SET_BODY_MONITOR_START_REPLY = 223;
    /**
     * MSG_SET_BODY_MONITOR_STOP
     */
    public static final int MSG_SET_BODY_MONITOR_STOP = 224;
    /**
     * MSG_SET_BODY_MONITOR_STOP_REPLY
     */
    public static final int MSG_SET_BODY_MONITOR_STOP_REPLY = 225;

    /**
     * 130 and 131 also equal ARC_SELECT_SQUATS and ARC_SELECT_DIPS; message codes and exercise ids
     * are separate value spaces, so a value is read by the field it appears in.
     */
    public static final int MSG_GET_BODY_MONITOR_READ_CMD = 130;
    public static final int MSG_GET_BODY_MONITOR_READ_CMD_REPLY = 131;

    /**
     * Single data value, 1, for the clear-accumulated-data request; no other clear option is
     * defined here.
     */
    public static final int BODY_MONITOR_CLEAR_ACCUMULATED_DATA = 1;

    // fit group values
    public static final int BODY_MONITOR_FIT_GROUP_NOTGOOD = 0;
    /**
     * Fit quality is an ordered scale 0 to 2, so a larger value means a better fit.
     */
    public static final int BODY_MONITOR_FIT_GROUP_GOOD = 1;
    public static final int BODY_MONITOR_FIT_GROUP_VERYGOOD = 2;

    // body monitor config selectors
    public static final int MSG_BODY_MONITOR_CONFIG_AGE_SELECT = 900;
    /**
     * Config selectors step by two from 900 to 918. The matching data code is the selector plus
     * 40; for example, the age selector 900 pairs with the age data code 940.
     */
    public static final int MSG_BODY_MONITOR_CONFIG_GENDER_SELECT = 902;
    public static final int MSG_BODY_MONITOR_CONFIG_WEIGHT_SELECT = 904;
    public static final int MSG_BODY_MONITOR_CONFIG_HEIGHT_SELECT = 906;
    public static final int MSG_BODY_MONITOR_CONFIG_HEART_RATE_RESTING_SELECT = 908;
    public static final int MSG_BODY_MONITOR_CONFIG_HEART_RATE_MAX_SELECT = 910;
    public static final int MSG_BODY_MONITOR_CONFIG_ACTIVITY_MODE_SELECT = 912;
    public static final int MSG_BODY_MONITOR_CONFIG_WALK_CAL_SELECT = 914;
    public static final int MSG_BODY_MONITOR_CONFIG_RUN_CAL_SELECT = 916;
    public static final int MSG_BODY_MONITOR_CONFIG_UPDATE_RATE_SELECT = 918;
    /**
     * 919 breaks the step of two, yet still pairs with 959 under the plus-40 rule.
     */
    public static final int MSG_BODY_MONITOR_CONFIG_ARC_COUNT_SOUNDS_SELECT = 919;

    // body monitor config data
    public static final int MSG_BODY_MONITOR_CONFIG_AGE_DATA = 940;
    /**
     * The data codes 940 to 958 mirror the selectors 900 to 918 item for item.
     */
    public static final int MSG_BODY_MONITOR_CONFIG_GENDER_DATA = 942;
    public static final int MSG_BODY_MONITOR_CONFIG_WEIGHT_DATA = 944;
    public static final int MSG_BODY_MONITOR_CONFIG_HEIGHT_DATA = 946;
    public static final int MSG_BODY_MONITOR_CONFIG_HEART_RATE_RESTING_DATA = 948;
    public static final int MSG_BODY_MONITOR_CONFIG_HEART_RATE_MAX_DATA = 950;
    public static final int MSG_BODY_MONITOR_CONFIG_ACTIVITY_MODE_DATA = 952;
    public static final int MSG_BODY_MONITOR_CONFIG_WALK_CAL_DATA = 954;
    public static final int MSG_BODY_MONITOR_CONFIG_RUN_CAL_DATA = 956;
    public static final int MSG_BODY_MONITOR_CONFIG_UPDATE_RATE_DATA = 958;
    /**
     * 959 is the data code for the odd selector 919.
     */
    public static final int MSG_BODY_MONITOR_CONFIG_ARC_COUNT_SOUNDS = 959;

    // body monitor data selectors
    public static final int MSG_BODY_MONITOR_DATA_RRI_SELECT = 978;
    /**
     * Data selectors step by two from 978 to 1004, with ARC data at 1010 after a gap.
     */
    public static final int MSG_BODY_MONITOR_DATA_HEART_RATE_SELECT = 980;
    public static final int MSG_BODY_MONITOR_DATA_STEP_RATE_SELECT = 982;
    public static final int MSG_BODY_MONITOR_DATA_SIGN_QUALITY_SELECT = 984;
    public static final int MSG_BODY_MONITOR_DATA_FIT_OK_SELECT = 986;
    public static final int MSG_BODY_MONITOR_DATA_TOTAL_DISTANCE_SELECT = 988;
    public static final int MSG_BODY_MONITOR_DATA_VO2_SELECT = 990;
    public static final int MSG_BODY_MONITOR_DATA_CALORIE_RATE_SELECT = 992;
    public static final int MSG_BODY_MONITOR_DATA_CALORIE_TOTAL_SELECT = 994;
    public static final int MSG_BODY_MONITOR_DATA_SPEED_SELECT = 996;
    public static final int MSG_BODY_MONITOR_DATA_TOTAL_STEPS_SELECT = 998;
    public static final int MSG_BODY_MONITOR_DATA_HEART_RATE_MIN_SELECT = 1000;
    public static final int MSG_BODY_MONITOR_DATA_HEART_RATE_MAX_SELECT = 1002;
    public static final int MSG_BODY_MONITOR_DATA_VO2_MAX_SESSION_SELECT = 1004;
    /**
     * 1010 is above 1004, so a loop stepping by two from 978 to 1004 would not reach it.
     */
    public static final int MSG_BODY_MONITOR_DATA_ARC_SELECT = 1010;

    // ARC exercise identifiers
    public static final int ARC_SELECT_BURPEES = 128;
    /**
     * Exercise ids run consecutively from 128 to 147, twenty values; an id minus 128 gives a
     * zero-based index, for example 147 for wall ball gives 19.
     */
    public static final int ARC_SELECT_PUSHUPS = 129;
    public static final int ARC_SELECT_SQUATS = 130;
    public static final int ARC_SELECT_DIPS = 131;
    public static final int ARC_SELECT_JUMPROPES = 132;
    public static final int ARC_SELECT_THRUSTERS = 133;
    public static final int ARC_SELECT_KETTLEBELLSWINGS = 134;
    public static final int ARC_SELECT_LUNGES = 135;
    public static final int ARC_SELECT_PULLUPS = 136;
    public static final int ARC_SELECT_BACKEXTENSIONS = 137;
    public static final int ARC_SELECT_CRUNCHES = 138;
    public static final int ARC_SELECT_BOXJUMPS = 139;
    public static final int ARC_SELECT_CLEAN = 140;
    public static final int ARC_SELECT_DEADLIFT = 141;
    public static final int ARC_SELECT_DUMBBELLSNATCH = 142;
    public static final int ARC_SELECT_JUMPINGJACKS = 143;
    public static final int ARC_SELECT_OVERHEADPRESS = 144;
    public static final int ARC_SELECT_PUSHPRESS = 145;
    public static final int ARC_SELECT_SNATCH = 146;
    public static final int ARC_SELECT_WALLBALL = 147;

    /*--- Resound message ---*/
    /**
     * MSG_REGISTER_RESOUND
     */
    public static final int MSG_REGISTER_RESOUND = 800;
    /**
     * MSG_DEREGISTER_RESOUND
     */
    public static final int MSG_DEREGISTER_RESOUND = 802;
    /**
     * MSG_RESOUND_WRITE
     */
    public static final int MSG_RESOUND_WRITE = 804;
    /**
     * MSG_RESOUND_WRITE_REPLY
     */
    public static final int MSG_RESOUND_WRITE_REPLY = 805;
    /**
     * MSG_RESOUND_READ
     */
    public static final int MSG_RESOUND_READ = 806;
    /**
     * MSG_RESOUND_READ_REPLY
     */
    public static final int MSG_RESOUND_READ_REPLY = 807;
    /**
     * MSG_RESOUND_EVENT
     */
    public static final int MSG_RESOUND_EVENT = 808;
    /**
     * MSG_RESOUND_DATA
     */
    public static final int MSG_RESOUND_DATA = 811;


    /**
     * Event Type Resound message
     */
    public static final int MSG_RESOUND_DATA_EVENT = 1;
    /**
     * Read Type Resound message
     */
    public static final int MSG_RESOUND_DATA_READ = 3;
    /**
     * Write Type Resound message
     */
    public static final int MSG_RESOUND_DATA_WRITE = 2;

    /*--- Transparent Message ---*/

    public static final int MSG_REGISTER_TRANSPARENT = 812;
    /**
     * MSG_DEREGISTER_TRANSPARENT
     */
    public static final int MSG_DEREGISTER_TRANSPARENT = 814;
    /*
     * MSG_TRANSPARENT_DATA
     */
    public static final int MSG_TRANSPARENT_DATA = 821;
    /*
     * MSG_TRANSPARENT_WRITE
     */
    public static final int MSG_TRANSPARENT_WRITE = 816;
    /*
     * MSG_TRANSPARENT_WRITE_REPLY reply message.
     */
    public static final int MSG_TRANSPARENT_WRITE_REPLY = 817;
    /*
     * MSG_TRANSPARENT_EVENT
     */
    public static final int MSG_TRANSPARENT_EVENT = 820;


    /*----  set configuration Config Mode  ---- */
    /**
     * MSG_END_CONFIG_MODE
     * MSG_END_CONFIG_MODE_REPLY
     */
    public static final int MSG_END_CONFIG_MODE = 188;
    /**
     * Config set requests from 188 to 263 are even and each reply is the request plus one;
     * requests that share this span, such as the body monitor (220 to 225) and cookie (228/229),
     * interleave without repeating a value.
     */
    public static final int MSG_END_CONFIG_MODE_REPLY = 189;
    public static final int MSG_SET_CONFIG_SOUNDMODE = 200;
    public static final int MSG_SET_CONFIG_SOUNDMODE_REPLY = 201;
    public static final int MSG_SET_CONFIG_INTELLITONE = 202;
    public static final int MSG_SET_CONFIG_INTELLITONE_REPLY = 203;
    public static final int MSG_SET_CONFIG_MUTE_REMINDER = 204;
    public static final int MSG_SET_CONFIG_MUTE_REMINDER_REPLY = 205;
    public static final int MSG_SET_CONFIG_PANIC = 206;
    public static final int MSG_SET_CONFIG_PANIC_REPLY = 207;
    public static final int MSG_SET_CONFIG_ANC_GAIN = 208;
    public static final int MSG_SET_CONFIG_ANC_GAIN_REPLY = 209;
    public static final int MSG_SET_CONFIG_BUSYLIGHT = 210;
    public static final int MSG_SET_CONFIG_BUSYLIGHT_REPLY = 211;
    public static final int MSG_SET_CONFIG_VOICEPROMPTS = 212;
    public static final int MSG_SET_CONFIG_VOICEPROMPTS_REPLY = 213;
    public static final int MSG_SET_CONFIG_MOTION_SENSOR = 214;
    public static final int MSG_SET_CONFIG_MOTION_SENSOR_REPLY = 215;
    public static final int MSG_SET_CONFIG_AUTO_REJECT_BG_WAITING = 216;
    public static final int MSG_SET_CONFIG_AUTO_REJECT_BG_WAITING_REPLY = 217;
    public static final int MSG_SET_CONFIG_VOICE_VARIANT = 218;
    public static final int MSG_SET_CONFIG_VOICE_VARIANT_REPLY = 219;

    // motion sensor configuration bit masks
    public static final int MSG_CONFIG_MOTION_SENSOR_ANSWER_CALL_MASK = 1;
    /**
     * Masks are distinct bits, 1, 2 and 4, so they combine with bitwise OR; answer call plus
     * environmental mode gives 5, and testing with AND picks each one back out.
     */
    public static final int MSG_CONFIG_MOTION_SENSOR_ECO_MODE_MASK = 2;
    public static final int MSG_CONFIG_MOTION_SENSOR_ENVIRONMENTAL_MODE_MASK = 4;

    /**
     * 350 sits apart from the 300 to 306 registration codes; its data is one of the three priority
     * levels below.
     */
    public static final int MSG_MMI_SET_PRIORITY = 350;
    /**
     * Priority levels are ordered 0 low, 1 default, 2 high.
     */
    public static final int MSG_MMI_SET_PRIORITY_DATA_LOW = 0;
    public static final int MSG_MMI_SET_PRIORITY_DATA_DEFAULT = 1;
    public static final int MSG_MMI_SET_PRIORITY_DATA_HIGH = 2;
    /**
     * Remote function values 0 to 2 are used in MSG_SET_REMOTE_AVRCP_FUNCTION; they are separate
     * from the target value below even though both include 2.
     */
    public static final int MSG_SET_REMOTE_FUNCTION_PLAY = 0;
    public static final int MSG_SET_REMOTE_FUNCTION_PAUSE = 1;
    public static final int MSG_SET_REMOTE_FUNCTION_STOP = 2;
    /**
     * Shares the value 2 with MSG_SET_REMOTE_FUNCTION_STOP, so the two can only be told apart by
     * which argument slot they occupy.
     */
    public static final int MSG_SET_REMOTE_TARGET_THIS = 2;
    /**
     * MSG_SET_COOKIE
     */
    public static final int MSG_SET_COOKIE = 228;
    /**
     * MSG_SET_COOKIE_REPLY
     */
    public static final int MSG_SET_COOKIE_REPLY = 229;
    /**
     * MSG_SET_ANC_LED
     */
    public static final int MSG_SET_ANC_LED = 230;
    /**
     * MSG_SET_ANC_LED_REPLY
     */
    public static final int MSG_SET_ANC_LED_REPLY = 231;
    /**
     * MSG_SET_ANC_MONITOR_LED
     */
    public static final int MSG_SET_ANC_MONITOR_LED = 232;
    /**
     * MSG_SET_ANC_MONITOR_LED_REPLY
     */
    public static final int MSG_SET_ANC_MONITOR_LED_REPLY = 233;
    /**
     * More set pairs, 234 to 241, filling the gap between the ANC LED codes and the second config
     * block.
     */
    public static final int MSG_SET_BODY_MONITOR_RESET = 234;
    public static final int MSG_SET_BODY_MONITOR_RESET_REPLY = 235;
    public static final int MSG_SET_REMOTE_AVRCP_FUNCTION = 236;
    public static final int MSG_SET_REMOTE_AVRCP_FUNCTION_REPLY = 237;
    public static final int MSG_SET_OTA_SOFTWARE_VERSION = 238;
    public static final int MSG_SET_OTA_SOFTWARE_VERSION_REPLY = 239;
    public static final int MSG_SET_RF_TEST_MODE = 240;
    public static final int MSG_SET_RF_TEST_MODE_REPLY = 241;

    /**
     * Second config set block, 242 to 263; each request here is exactly 100 above its get
     * counterpart, for example mute 242 against 142.
     */
    public static final int MSG_SET_CONFIG_MUTE = 242;
    public static final int MSG_SET_CONFIG_MUTE_REPLY = 243;
    public static final int MSG_SET_CONFIG_VIBRA = 244;
    public static final int MSG_SET_CONFIG_VIBRA_REPLY = 245;
    public static final int MSG_SET_CONFIG_IN_EAR_DETECT = 246;
    public static final int MSG_SET_CONFIG_IN_EAR_DETECT_REPLY = 247;
    public static final int MSG_SET_CONFIG_VOICE_DIAL = 248;
    public static final int MSG_SET_CONFIG_VOICE_DIAL_REPLY = 249;
    public static final int MSG_SET_CONFIG_BUTTON_SWAP_FUNCTION = 250;
    public static final int MSG_SET_CONFIG_BUTTON_SWAP_FUNCTION_REPLY = 251;
    public static final int MSG_SET_CONFIG_NDAVC = 252;
    public static final int MSG_SET_CONFIG_NDAVC_REPLY = 253;
    public static final int MSG_SET_CONFIG_HEAR_THROUGH = 254;
    public static final int MSG_SET_CONFIG_HEAR_THROUGH_REPLY = 255;
    public static final int MSG_SET_CONFIG_CALL_ID_PROMPT = 256;
    public static final int MSG_SET_CONFIG_CALL_ID_PROMPT_REPLY = 257;
    public static final int MSG_SET_CONFIG_SIDE_TONE = 258;
    public static final int MSG_SET_CONFIG_SIDE_TONE_REPLY = 259;
    public static final int MSG_SET_CONFIG_BAND_EQ_PARAMETERS = 260;
    public static final int MSG_SET_CONFIG_BAND_EQ_PARAMETERS_REPLY = 261;
    public static final int MSG_SET_CONFIG_BAND_EQ_ENABLED = 262;
    public static final int MSG_SET_CONFIG_BAND_EQ_ENABLED_REPLY = 263;


    /**
     * Get requests from 100 to 187 are even with the reply one higher. Values 164 to 179 are
     * unassigned in this file, between band EQ enabled at 162/163 and identity serial at 180.
     */
    public static final int MSG_GET_IDENT_VERSION = 100;
    public static final int MSG_GET_IDENT_VERSION_REPLY = 101;
    public static final int MSG_GET_CONFIG_SOUNDMODE = 102;
    public static final int MSG_GET_CONFIG_SOUNDMODE_REPLY = 103;
    public static final int MSG_GET_CONFIG_INTELLITONE = 104;
    public static final int MSG_GET_CONFIG_INTELLITONE_REPLY = 105;
    public static final int MSG_GET_CONFIG_MUTE_REMINDER = 106;
    public static final int MSG_GET_CONFIG_MUTE_REMINDER_REPLY = 107;
    public static final int MSG_GET_CONFIG_PANIC = 108;
    public static final int MSG_GET_CONFIG_PANIC_REPLY = 109;
    public static final int MSG_GET_CONFIG = 110;
    public static final int MSG_GET_CONFIG_REPLY = 111;
    public static final int MSG_GET_BATTERY_STATUS = 112;
    public static final int MSG_GET_BATTERY_STATUS_REPLY = 113;
    public static final int MSG_GET_CONFIG_ANC_GAIN = 114;
    public static final int MSG_GET_CONFIG_ANC_GAIN_REPLY = 115;
    public static final int MSG_GET_IDENT_AVAILABLE_LANGUAGES = 116;
    public static final int MSG_GET_IDENT_AVAILABLE_LANGUAGES_REPLY = 117;
    public static final int MSG_GET_IDENT_PID = 118;
    public static final int MSG_GET_IDENT_PID_REPLY = 119;
    public static final int MSG_GET_CONFIG_BUSYLIGHT = 120;
    public static final int MSG_GET_CONFIG_BUSYLIGHT_REPLY = 121;
    public static final int MSG_GET_CONFIG_VOICEPROMPTS = 122;
    public static final int MSG_GET_CONFIG_VOICEPROMPTS_REPLY = 123;
    public static final int MSG_GET_CONFIG_MOTION_SENOR = 124;
    public static final int MSG_GET_CONFIG_MOTION_SENSOR_REPLY = 125;
    public static final int MSG_GET_CONFIG_AUTO_REJECT_BG_WAITING = 126;
    public static final int MSG_GET_CONFIG_AUTO_REJECT_BG_WAITING_REPLY = 127;
    /**
     * 128 and 129 also equal ARC_SELECT_BURPEES and ARC_SELECT_PUSHUPS; as message codes they
     * belong to a different value space.
     */
    public static final int MSG_GET_CONFIG_VOICE_VARIANT = 128;
    public static final int MSG_GET_CONFIG_VOICE_VARIANT_REPLY = 129;

    /**
     * This block, 142 to 163, mirrors the set block at 242 to 263: subtracting 100 from a set code
     * gives its get code, for example band EQ enabled 262 gives 162.
     */
    public static final int MSG_GET_CONFIG_MUTE = 142;
    public static final int MSG_GET_CONFIG_MUTE_REPLY = 143;
    public static final int MSG_GET_CONFIG_VIBRA = 144;
    public static final int MSG_GET_CONFIG_VIBRA_REPLY = 145;
    public static final int MSG_GET_CONFIG_IN_EAR_DETECT = 146;
    public static final int MSG_GET_CONFIG_IN_EAR_DETECT_REPLY = 147;
    public static final int MSG_GET_CONFIG_VOICE_DIAL = 148;
    public static final int MSG_GET_CONFIG_VOICE_DIAL_REPLY = 149;
    public static final int MSG_GET_CONFIG_BUTTON_SWAP_FUNCTION = 150;
    public static final int MSG_GET_CONFIG_BUTTON_SWAP_FUNCTION_REPLY = 151;
    public static final int MSG_GET_CONFIG_NDAVC = 152;
    public static final int MSG_GET_CONFIG_NDAVC_REPLY = 153;
    public static final int MSG_GET_CONFIG_HEAR_THROUGH = 154;
    public static final int MSG_GET_CONFIG_HEAR_THROUGH_REPLY = 155;
    public static final int MSG_GET_CONFIG_CALL_ID_PROMPT = 156;
    public static final int MSG_GET_CONFIG_CALL_ID_PROMPT_REPLY = 157;
    public static final int MSG_GET_CONFIG_SIDE_TONE = 158;
    public static final int MSG_GET_CONFIG_SIDE_TONE_REPLY = 159;
    public static final int MSG_GET_CONFIG_BAND_EQ_PARAMETERS = 160;
    public static final int MSG_GET_CONFIG_BAND_EQ_PARAMETERS_REPLY = 161;
    public static final int MSG_GET_CONFIG_BAND_EQ_ENABLED = 162;
    public static final int MSG_GET_CONFIG_BAND_EQ_ENABLED_REPLY = 163;

    /**
     * Identity requests 180 to 187 run up to MSG_END_CONFIG_MODE at 188, where the set range
     * begins.
     */
    public static final int MSG_GET_IDENT_SERIAL = 180;
    public static final int MSG_GET_IDENT_SERIAL_REPLY = 181;
    public static final int MSG_GET_IDENT_NAME = 182;
    public static final int MSG_GET_IDENT_NAME_REPLY = 183;
    public static final int MSG_GET_CONFIG_SKU = 184;
    public static final int MSG_GET_CONFIG_SKU_REPLY = 185;
    public static final int MSG_GET_IDENT_TYPE = 186;
    public static final int MSG_GET_IDENT_TYPE_REPLY = 187;


    /**
     * MSG_GET_ANC_LED
     * MSG_GET_ANC_LED_REPLY
     */
    public static final int MSG_GET_ANC_LED = 134;
    /**
     * LED get codes 134 to 137 sit 96 below their set codes 230 to 233, so the minus-100 rule of
     * the mute block does not apply here.
     */
    public static final int MSG_GET_ANC_LED_REPLY = 135;
    /**
     * MSG_GET_ANC_MONITOR_LED
     * MSG_GET_ANC_MONITOR_LED_REPLY
     */
    public static final int MSG_GET_ANC_MONITOR_LED = 136;
    /**
     * Monitor LED reply 137 is followed by the firmware protocol request at 138.
     */
    public static final int MSG_GET_ANC_MONITOR_LED_REPLY = 137;

    /**
     * 138/139 fills the gap between the LED gets and the OTA software version get.
     */
    public static final int MSG_GET_IDENT_FWU_PROTOCOL = 138;
    public static final int MSG_GET_IDENT_FWU_PROTOCOL_REPLY = 139;

    /**
     * MSG_GET_OTA_SOFTWARE_VERSION
     * MSG_GET_OTA_SOFTWARE_VERSION_REPLY
     */
    public static final int MSG_GET_OTA_SOFTWARE_VERSION = 140;
    /**
     * Matches the set pair 238/239; the get is 98 lower.
     */
    public static final int MSG_GET_OTA_SOFTWARE_VERSION_REPLY = 141;


    /**
     * MSG_SET_MMI_APP_LAUNCH_NAME
     * MSG_SET_MMI_APP_LAUNCH_NAME_REPLY
     */
    public static final int MSG_SET_MMI_APP_LAUNCH_NAME = 226;
    /**
     * Its name travels under KEY_APP_LAUNCH_NAME.
     */
    public static final int MSG_SET_MMI_APP_LAUNCH_NAME_REPLY = 227;

    /**
     * The key suffix must be kept character for character, since keys match only on the exact
     * string.
     */
    public static final String KEY_APP_LAUNCH_NAME = PACKAGE_NAME + ".app_lauch_name";

    /**
     * MSG_GET_COOKIE
     * MSG_GET_COOKIE_REPLY
     */
    public static final int MSG_GET_COOKIE = 132;
    /**
     * 132/133 collide in value with ARC_SELECT_JUMPROPES and ARC_SELECT_THRUSTERS but belong to
     * the message code space; the set counterpart is 228/229.
     */
    public static final int MSG_GET_COOKIE_REPLY = 133;

    /**
     * Private and empty, so no code outside the class can create an instance.
     */
    private JabraServiceConstants() {}

    /**
     * The set of ARC workout identifiers.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface ArcExerciseId {}
}
