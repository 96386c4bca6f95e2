package com.cylarex.jabraservice.commands.writerequest;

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
          new SetConfigSoundmodeWriteRequestHandler(200, (byte) 19, (byte) 56, mReplyToMessenger),
          new SetConfigIntellitoneWriteRequestHandler(202, (byte) 19, (byte) 1),
          new SetConfigMuteReminderWriteRequestHandler(204, (byte) 19, (byte) 30),
          new SetConfigPanicWriteRequestHandler(206, (byte) 19, (byte) 16),
          new OtaUpdateStartWriteRequestHandler(700, (byte) 15, (byte) 45, internalMsgHandler, btPeerDownloadManager),
          new OtaUpdateExecuteFwuWriteRequestHandler(712, (byte) 15, (byte) 29, mReplyToMessenger),
          new RegisterMMIFocusWriteRequestHandler(304, (byte) 26, (byte) 0, gaiaCommandSender, mmiButtonEventConverter, mReplyToMessenger),
          new DeRegisterMMIFocusWriteRequestHandler(306, (byte) 26, (byte) 1, gaiaCommandSender, mmiButtonEventConverter),
          new SetConfigAncGainWriteRequestHandler(208, (byte) 19, (byte) 55),
          new SetConfigBusylightWriteRequestHandler(210, (byte) 19, (byte) 57),
          new SetConfigVoicePromptsWriteRequestHandler(212, (byte) 19, (byte) 58),
          new SetConfigVoiceVariantWriteRequestHandler(218, (byte) 19, (byte) 67),
          new SetConfigMotionSensorWriteRequestHandler(214, (byte) 19, (byte) 59),
          new SetConfigAutoRejectBgWriteRequestHandler(216, (byte) 19, (byte) 60),
          new ResoundWriteRequestHandler(804, (byte) 28, (byte) 1),
          new TransparentWriteRequestHandler(816, (byte) 28, (byte) 2),
          new SetBodyMonitorConfigDataWriteRequestHandler(220, (byte) 32, (byte) 2, mReplyToMessenger),
          new SetBodyMonitorStartWriteRequestHandler(222, (byte) 32, (byte) 0, mReplyToMessenger),
          new SetBodyMonitorStopWriteRequestHandler(224, (byte) 32, (byte) 1, mReplyToMessenger),
          new SetBodyMonitorResetWriteRequestHandler(234, (byte) 32, (byte) 6, mReplyToMessenger),
          new SetMMIAppLaunchNameWriteRequestHandler(226, (byte) 26, (byte) 5),
          new SetCookieWriteRequestHandler(228, (byte) 31, (byte) 1),
          new SetAncLedWriteRequestHandler(230, (byte) 19, (byte) 82),
          new SetAncMonitorLedWriteRequestHandler(232, (byte) 19, (byte) 83),
          new SetRemoteAvrcpFunctionWriteRequestHandler(236, (byte) 30, (byte) 2),
          new SetOtaSoftwareVersionWriteRequestHandler(238, (byte) 15, (byte) 30, fileIntegrityChecker),
          new SetRfTestModeWriteRequestHandler(240, (byte) 4, (byte) 35),
          new SetConfigMuteWriteRequestHandler(242, (byte) 19, (byte) 87),
          new SetConfigVibraWriteRequestHandler(244, (byte) 19, (byte) 88, gaiaCommandSender),
          new SetConfigInEarDetectWriteRequestHandler(246, (byte) 19, (byte) 89),
          new SetConfigVoiceDialWriteRequestHandler(248, (byte) 19, (byte) 90),
          new SetConfigButtonSwapFunctionWriteRequestHandler(250, (byte) 19, (byte) 92),
          new SetConfigNdavcWriteRequestHandler(252, (byte) 19, (byte) 93),
          new SetConfigHearThroughWriteRequestHandler(254, (byte) 19, (byte) 118),
          new SetConfigCallIdPromptWriteRequestHandler(256, (byte) 19, (byte) 119),
          new SetConfigSideToneWriteRequestHandler(258, (byte) 19, (byte) 124),
          new SetConfigBandEqParametersWriteRequestHandler(260, (byte) 19, (byte) 125),
          new SetConfigBandEqEnabledWriteRequestHandler(262, (byte) 19, (byte) 126),
          new ClientGeneratedGnpWriteRequestHandler(2002),
          new NoPayloadWriteRequestHandler(516, (byte) 13, (byte) 19),
          new EndConfigModeWriteRequestHandler(188, (byte) 13, (byte) 18)
        };
    }
}
