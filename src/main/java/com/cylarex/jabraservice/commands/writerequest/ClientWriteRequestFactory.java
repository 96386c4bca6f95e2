package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import com.cylarex.jabraservice.fwu.FileBtPeerDownloadManager;
import com.cylarex.jabraservice.fwu.ImageFileIntegrityChecker;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IGaiaCommandSender;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;
import com.cylarex.jabraservice.internal.IMmiButtonEventConverter;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

/**
 * Builds the write request handlers, each bound to one client message code.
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

        // Each entry pairs a client message code (msg.what) with the GN command and subcommand it
        // is sent as. Every code in the array is distinct, so only one handler matches a message,
        // whatever the order. Many configuration handlers share command 19 and differ only by
        // subcommand; the body monitor handlers share command 32. Only the handlers that take the
        // reply messenger can answer a client directly. The client-generated entry takes no
        // command bytes, since the client supplies the whole frame. A new array of new handler
        // instances is built on every call, so no handler state is shared between calls.
        return new ClientWriteRequestHandler[]{
          new SetConfigSoundmodeWriteRequestHandler(MSG_SET_CONFIG_SOUNDMODE, (byte) 19, (byte) 56, mReplyToMessenger),
          new SetConfigIntellitoneWriteRequestHandler(MSG_SET_CONFIG_INTELLITONE, (byte) 19, (byte) 1),
          new SetConfigMuteReminderWriteRequestHandler(MSG_SET_CONFIG_MUTE_REMINDER, (byte) 19, (byte) 30),
          new SetConfigPanicWriteRequestHandler(MSG_SET_CONFIG_PANIC, (byte) 19, (byte) 16),
          new OtaUpdateStartWriteRequestHandler(MSG_OTA_UPDATE_START, (byte) 15, (byte) 45, internalMsgHandler, btPeerDownloadManager),
          new OtaUpdateExecuteFwuWriteRequestHandler(MSG_OTA_UPDATE_EXECUTE_FWU, (byte) 15, (byte) 29, mReplyToMessenger),
          new RegisterMMIFocusWriteRequestHandler(MSG_REGISTER_MMIFOCUS, (byte) 26, (byte) 0, gaiaCommandSender, mmiButtonEventConverter, mReplyToMessenger),
          new DeRegisterMMIFocusWriteRequestHandler(MSG_DEREGISTER_MMIFOCUS, (byte) 26, (byte) 1, gaiaCommandSender, mmiButtonEventConverter),
          new SetConfigAncGainWriteRequestHandler(MSG_SET_CONFIG_ANC_GAIN, (byte) 19, (byte) 55),
          new SetConfigBusylightWriteRequestHandler(MSG_SET_CONFIG_BUSYLIGHT, (byte) 19, (byte) 57),
          new SetConfigVoicePromptsWriteRequestHandler(MSG_SET_CONFIG_VOICEPROMPTS, (byte) 19, (byte) 58),
          new SetConfigVoiceVariantWriteRequestHandler(MSG_SET_CONFIG_VOICE_VARIANT, (byte) 19, (byte) 67),
          new SetConfigMotionSensorWriteRequestHandler(MSG_SET_CONFIG_MOTION_SENSOR, (byte) 19, (byte) 59),
          new SetConfigAutoRejectBgWriteRequestHandler(MSG_SET_CONFIG_AUTO_REJECT_BG_WAITING, (byte) 19, (byte) 60),
          new ResoundWriteRequestHandler(MSG_RESOUND_WRITE, (byte) 28, (byte) 1),
          new TransparentWriteRequestHandler(MSG_TRANSPARENT_WRITE, (byte) 28, (byte) 2),
          new SetBodyMonitorConfigDataWriteRequestHandler(MSG_SET_BODY_MONITOR_CONFIG_DATA, (byte) 32, (byte) 2, mReplyToMessenger),
          new SetBodyMonitorStartWriteRequestHandler(MSG_SET_BODY_MONITOR_START, (byte) 32, (byte) 0, mReplyToMessenger),
          new SetBodyMonitorStopWriteRequestHandler(MSG_SET_BODY_MONITOR_STOP, (byte) 32, (byte) 1, mReplyToMessenger),
          new SetBodyMonitorResetWriteRequestHandler(MSG_SET_BODY_MONITOR_RESET, (byte) 32, (byte) 6, mReplyToMessenger),
          new SetMMIAppLaunchNameWriteRequestHandler(MSG_SET_MMI_APP_LAUNCH_NAME, (byte) 26, (byte) 5),
          new SetCookieWriteRequestHandler(MSG_SET_COOKIE, (byte) 31, (byte) 1),
          new SetAncLedWriteRequestHandler(MSG_SET_ANC_LED, (byte) 19, (byte) 82),
          new SetAncMonitorLedWriteRequestHandler(MSG_SET_ANC_MONITOR_LED, (byte) 19, (byte) 83),
          new SetRemoteAvrcpFunctionWriteRequestHandler(MSG_SET_REMOTE_AVRCP_FUNCTION, (byte) 30, (byte) 2),
          new SetOtaSoftwareVersionWriteRequestHandler(MSG_SET_OTA_SOFTWARE_VERSION, (byte) 15, (byte) 30, fileIntegrityChecker),
          new SetRfTestModeWriteRequestHandler(MSG_SET_RF_TEST_MODE, (byte) 4, (byte) 35),
          new SetConfigMuteWriteRequestHandler(MSG_SET_CONFIG_MUTE, (byte) 19, (byte) 87),
          new SetConfigVibraWriteRequestHandler(MSG_SET_CONFIG_VIBRA, (byte) 19, (byte) 88, gaiaCommandSender),
          new SetConfigInEarDetectWriteRequestHandler(MSG_SET_CONFIG_IN_EAR_DETECT, (byte) 19, (byte) 89),
          new SetConfigVoiceDialWriteRequestHandler(MSG_SET_CONFIG_VOICE_DIAL, (byte) 19, (byte) 90),
          new SetConfigButtonSwapFunctionWriteRequestHandler(MSG_SET_CONFIG_BUTTON_SWAP_FUNCTION, (byte) 19, (byte) 92),
          new SetConfigNdavcWriteRequestHandler(MSG_SET_CONFIG_NDAVC, (byte) 19, (byte) 93),
          new SetConfigHearThroughWriteRequestHandler(MSG_SET_CONFIG_HEAR_THROUGH, (byte) 19, (byte) 118),
          new SetConfigCallIdPromptWriteRequestHandler(MSG_SET_CONFIG_CALL_ID_PROMPT, (byte) 19, (byte) 119),
          new SetConfigSideToneWriteRequestHandler(MSG_SET_CONFIG_SIDE_TONE, (byte) 19, (byte) 124),
          new SetConfigBandEqParametersWriteRequestHandler(MSG_SET_CONFIG_BAND_EQ_PARAMETERS, (byte) 19, (byte) 125),
          new SetConfigBandEqEnabledWriteRequestHandler(MSG_SET_CONFIG_BAND_EQ_ENABLED, (byte) 19, (byte) 126),
          new ClientGeneratedGnpWriteRequestHandler(MSG_CLIENT_GENERATED_GNP_WRITE_COMMAND),
          new NoPayloadWriteRequestHandler(MSG_SET_FACTORY_DEFAULTS, (byte) 13, (byte) 19),
          new EndConfigModeWriteRequestHandler(MSG_END_CONFIG_MODE, (byte) 13, (byte) 18)
        };
    }
}
