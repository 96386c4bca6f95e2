/*
 * Assembles the set of handlers that turn client write messages into GN protocol write frames for
 * a peer. Each handler is bound to a client message code and to the command and subcommand bytes
 * of the frame it sends. The base class matches a message on msg.what, and handleRequest then
 * builds the frame and queues it on the BtPeer. Service collaborators are supplied once to
 * createHandlers and handed only to the handlers that take them. Adding a handler means adding an
 * entry here with its message constant, command bytes and dependencies.
 */
package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

import com.cylarex.jabraservice.fwu.FileBtPeerDownloadManager;
import com.cylarex.jabraservice.fwu.ImageFileIntegrityChecker;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IGaiaCommandSender;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;
import com.cylarex.jabraservice.internal.IMmiButtonEventConverter;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

/**
 * Holds no state of its own: every createHandlers call builds a new array of new handler
 * instances. The collaborators passed in are shared by reference among the handlers that receive
 * them. Most config entries share GNP_CONFIG_CMD and differ only in the subcommand byte, so the
 * client message constant is what tells them apart when handle is called.
 */
public class ClientWriteRequestFactory {
    /**
     * Creates the sequence of {@link ClientWriteRequestHandler}s.
     *
     * @param mReplyToMessenger required for replying to requests explicit
     * @param internalMsgHandler required for sending reentrant messages
     * @param btPeerDownloadManager needed by {@code OtaUpdateStartWriteRequestHandler}
     */
    public ClientWriteRequestHandler[] createHandlers(IClientBroadcaster clientBroadcaster, IReplyToMessenger mReplyToMessenger, IInternalMessageHandler internalMsgHandler, FileBtPeerDownloadManager btPeerDownloadManager, IGaiaCommandSender gaiaCommandSender, IMmiButtonEventConverter mmiButtonEventConverter, ImageFileIntegrityChecker fileIntegrityChecker) {

        // The reply messenger goes to the soundmode, OTA execute and MMI register handlers and to
        // the four body-monitor handlers. OTA start gets the internal message handler and the
        // download manager. Both MMI focus handlers get the Gaia sender and button event
        // converter, and vibra gets the Gaia sender alone. The OTA software version handler gets
        // the integrity checker. Factory defaults has no handler class of its own and uses the
        // generic payload-free handler. The client-generated handler takes only a message code,
        // since its frame arrives whole from the client.
        return new ClientWriteRequestHandler[]{
          new SetConfigSoundmodeWriteRequestHandler(MSG_SET_CONFIG_SOUNDMODE, GNP_CONFIG_CMD, GNP_CONFIG_SOUND_MODE_2, mReplyToMessenger),
          new SetConfigIntellitoneWriteRequestHandler(MSG_SET_CONFIG_INTELLITONE, GNP_CONFIG_CMD, GNP_CONFIG_INTELLITONE_LEVEL),
          new SetConfigMuteReminderWriteRequestHandler(MSG_SET_CONFIG_MUTE_REMINDER, GNP_CONFIG_CMD, GNP_CONFIG_MUTE_REMINDER_INTERVAL),
          new SetConfigPanicWriteRequestHandler(MSG_SET_CONFIG_PANIC, GNP_CONFIG_CMD, GNP_CONFIG_PANIC),
          new OtaUpdateStartWriteRequestHandler(MSG_OTA_UPDATE_START, GNP_FWU_CMD, GNP_FWU_BC_OTA_SELECT_PARTITION, internalMsgHandler, btPeerDownloadManager),
          new OtaUpdateExecuteFwuWriteRequestHandler(MSG_OTA_UPDATE_EXECUTE_FWU, GNP_FWU_CMD, GNP_FWU_BC_OTA_DFU_FROM_SQIF, mReplyToMessenger),
          new RegisterMMIFocusWriteRequestHandler(MSG_REGISTER_MMIFOCUS, GNP_MMI_CMD, GNP_MMI_CMD_GET_FOCUS, gaiaCommandSender, mmiButtonEventConverter, mReplyToMessenger),
          new DeRegisterMMIFocusWriteRequestHandler(MSG_DEREGISTER_MMIFOCUS, GNP_MMI_CMD, GNP_MMI_CMD_RELEASE_FOCUS, gaiaCommandSender, mmiButtonEventConverter),
          new SetConfigAncGainWriteRequestHandler(MSG_SET_CONFIG_ANC_GAIN, GNP_CONFIG_CMD, GNP_CONFIG_ANC_GAIN),
          new SetConfigBusylightWriteRequestHandler(MSG_SET_CONFIG_BUSYLIGHT, GNP_CONFIG_CMD, GNP_CONFIG_BUSYLIGHT),
          new SetConfigVoicePromptsWriteRequestHandler(MSG_SET_CONFIG_VOICEPROMPTS, GNP_CONFIG_CMD, GNP_CONFIG_HS_VOICE_PROMPTS),
          new SetConfigVoiceVariantWriteRequestHandler(MSG_SET_CONFIG_VOICE_VARIANT, GNP_CONFIG_CMD, GNP_CONFIG_HS_VOICE_VARIANT),
          new SetConfigMotionSensorWriteRequestHandler(MSG_SET_CONFIG_MOTION_SENSOR, GNP_CONFIG_CMD, GNP_CONFIG_HS_MOTION_SENSOR),
          new SetConfigAutoRejectBgWriteRequestHandler(MSG_SET_CONFIG_AUTO_REJECT_BG_WAITING, GNP_CONFIG_CMD, GNP_CONFIG_AUTO_REJECT_BG_WAITING),
          new ResoundWriteRequestHandler(MSG_RESOUND_WRITE, GNP_TRANSPARENT_CMD, GNP_TRANSPARENT_RESOUND),
          new TransparentWriteRequestHandler(MSG_TRANSPARENT_WRITE, GNP_TRANSPARENT_CMD, GNP_TRANSPARENT_DSP),
          new SetBodyMonitorConfigDataWriteRequestHandler(MSG_SET_BODY_MONITOR_CONFIG_DATA, GNP_BODY_MONITOR_CMD, GNP_BODY_MONITOR_CMD_CONFIG, mReplyToMessenger),
          new SetBodyMonitorStartWriteRequestHandler(MSG_SET_BODY_MONITOR_START, GNP_BODY_MONITOR_CMD, GNP_BODY_MONITOR_CMD_START, mReplyToMessenger),
          new SetBodyMonitorStopWriteRequestHandler(MSG_SET_BODY_MONITOR_STOP, GNP_BODY_MONITOR_CMD, GNP_BODY_MONITOR_CMD_STOP, mReplyToMessenger),
          new SetBodyMonitorResetWriteRequestHandler(MSG_SET_BODY_MONITOR_RESET, GNP_BODY_MONITOR_CMD, GNP_BODY_MONITOR_CMD_RESET, mReplyToMessenger),
          new SetMMIAppLaunchNameWriteRequestHandler(MSG_SET_MMI_APP_LAUNCH_NAME, GNP_MMI_CMD, GNP_MMI_CMD_APP_LAUNCH_NAME),
          new SetCookieWriteRequestHandler(MSG_SET_COOKIE, GNP_COOKIE_CMD, GNP_COOKIE_CMD_SET),
          new SetAncLedWriteRequestHandler(MSG_SET_ANC_LED, GNP_CONFIG_CMD, GNP_CONFIG_ANC_LED),
          new SetAncMonitorLedWriteRequestHandler(MSG_SET_ANC_MONITOR_LED, GNP_CONFIG_CMD, GNP_CONFIG_ANC_MONITOR_LED),
          new SetRemoteAvrcpFunctionWriteRequestHandler(MSG_SET_REMOTE_AVRCP_FUNCTION, GNP_AVRCP_CMD, GNP_AVRCP_BASIC_FUNCTION),
          new SetOtaSoftwareVersionWriteRequestHandler(MSG_SET_OTA_SOFTWARE_VERSION, GNP_FWU_CMD, GNP_FWU_BC_OTA_SOFTWARE_VERSION, fileIntegrityChecker),
          new SetRfTestModeWriteRequestHandler(MSG_SET_RF_TEST_MODE, GNP_HWTEST_CMD, GNP_HWTEST_RF_TEST_MODE_CMD),
          new SetConfigMuteWriteRequestHandler(MSG_SET_CONFIG_MUTE, GNP_CONFIG_CMD, GNP_CONFIG_MUTE),
          new SetConfigVibraWriteRequestHandler(MSG_SET_CONFIG_VIBRA, GNP_CONFIG_CMD, GNP_CONFIG_VIBRA, gaiaCommandSender),
          new SetConfigInEarDetectWriteRequestHandler(MSG_SET_CONFIG_IN_EAR_DETECT, GNP_CONFIG_CMD, GNP_CONFIG_IN_EAR_DETECT),
          new SetConfigVoiceDialWriteRequestHandler(MSG_SET_CONFIG_VOICE_DIAL, GNP_CONFIG_CMD, GNP_CONFIG_VOICE_DIAL),
          new SetConfigButtonSwapFunctionWriteRequestHandler(MSG_SET_CONFIG_BUTTON_SWAP_FUNCTION, GNP_CONFIG_CMD, GNP_CONFIG_BUTTON_SWAP_FUNCTION),
          new SetConfigNdavcWriteRequestHandler(MSG_SET_CONFIG_NDAVC, GNP_CONFIG_CMD, GNP_CONFIG_NDAVC),
          new SetConfigHearThroughWriteRequestHandler(MSG_SET_CONFIG_HEAR_THROUGH, GNP_CONFIG_CMD, GNP_CONFIG_HEAR_THROUGH),
          new SetConfigCallIdPromptWriteRequestHandler(MSG_SET_CONFIG_CALL_ID_PROMPT, GNP_CONFIG_CMD, GNP_CONFIG_CALL_ID_PROMPT),
          new SetConfigSideToneWriteRequestHandler(MSG_SET_CONFIG_SIDE_TONE, GNP_CONFIG_CMD, GNP_CONFIG_SIDE_TONE),
          new SetConfigBandEqParametersWriteRequestHandler(MSG_SET_CONFIG_BAND_EQ_PARAMETERS, GNP_CONFIG_CMD, GNP_CONFIG_EQUALIZER),
          new SetConfigBandEqEnabledWriteRequestHandler(MSG_SET_CONFIG_BAND_EQ_ENABLED, GNP_CONFIG_CMD, GNP_CONFIG_EQUALIZER_ENABLE),
          new ClientGeneratedGnpWriteRequestHandler(MSG_CLIENT_GENERATED_GNP_WRITE_COMMAND),
          new NoPayloadWriteRequestHandler(MSG_SET_FACTORY_DEFAULTS, GNP_DEVICE_CMD, GNP_DEVICE_FACTORY_DEFAULT),
          new EndConfigModeWriteRequestHandler(MSG_END_CONFIG_MODE, GNP_DEVICE_CMD, GNP_DEVICE_END_CONFIG_MODE)
        };
    }
}
