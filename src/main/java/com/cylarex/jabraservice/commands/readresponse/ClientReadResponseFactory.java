package com.cylarex.jabraservice.commands.readresponse;

import com.cylarex.jabraservice.internal.IClientBroadcaster;

/**
 * Builds the read-response handlers. Each call returns a new array of new instances, and a new
 * NACK handler per call.
 */
public class ClientReadResponseFactory {

    public ClientReadResponseHandler createNackHandler() {
        return new UnhandledReadResponseHandler();
    }

    /**
     * Each pair is (client request id, client reply id). The reply id is the request id plus one,
     * except for the raw GNP handler, which takes only -9999. Request ids must stay unique because
     * handle() matches on equality alone. The handlers given clientBroadcaster all share that one
     * instance.
     */
    public ClientReadResponseHandler[] createHandlers(IClientBroadcaster clientBroadcaster) {
        return new ClientReadResponseHandler[]{
                new RawGnpMessageReadResponseHandler(-9999, clientBroadcaster),
                new GetConfigSoundmodeReadResponseHandler(102, 103),
                new GetIdentVersionReadResponseHandler(100, 101),
                new GetConfigIntellitoneReadResponseHandler(104, 105),
                new GetConfigMuteReminderReadResponseHandler(106, 107),
                new GetConfigPanicReadResponseHandler(108, 109),
                new GetBatteryStatusReadResponseHandler(112, 113),
                new GetConfigAncGainReadResponseHandler(114, 115),
                new GetConfigBusylightReadResponseHandler(120, 121),
                new GetConfigVoicePromptsReadResponseHandler(122, 123),
                new GetConfigVoiceVariantReadResponseHandler(128, 129),
                new GetConfigMotionSensorReadResponseHandler(124, 125),
                new GetIdentAvailableLanguagesReadResponseHandler(116, 117),
                new GetIdentNameReadResponseHandler(182, 183),
                new GetIdentTypeReadResponseHandler(186, 187),
                new GetIdentPidReadResponseHandler(118, 119, clientBroadcaster),
                new GetIdentSerialReadResponseHandler(180, 181),
                new GetIdentFwuProtocolReadResponseHandler(138, 139),
                new GetConfigAutoRejectBgWaitingReadResponseHandler(126, 127),
                new ResoundReadResponseHandler(806, 807),
                new GetBodyMonitorReadCmdReadResponseHandler(130, 131, clientBroadcaster),
                new GetCookieReadResponseHandler(132, 133),
                new GetAncLedReadResponseHandler(134, 135),
                new GetAncMonitorLedReadResponseHandler(136, 137),
                new OtaUpdateStartReadResponseHandler(700, 701, clientBroadcaster),
                new GetOtaSoftwareVersionReadResponseHandler(140, 141),
                new GetConfigMuteReadResponseHandler(142, 143),
                new GetConfigVibraReadResponseHandler(144, 145),
                new GetConfigInEarDetectReadResponseHandler(146, 147),
                new GetConfigVoiceDialReadResponseHandler(148, 149),
                new GetConfigButtonSwapFunctionReadResponseHandler(150, 151),
                new GetConfigNdavcReadResponseHandler(152, 153),
                new GetConfigHearThroughReadResponseHandler(154, 155),
                new GetConfigCallIdPromptReadResponseHandler(156, 157),
                new GetConfigSideToneReadResponseHandler(158, 159),
                new GetConfigBandEqParametersReadResponseHandler(160, 161),
                new GetConfigBandEqEnabledReadResponseHandler(162, 163),
                new ClientGeneratedGnpReadCmdReadResponseHandler(2004, 2005),
                new GetConfigSkuReadResponseHandler(184, 185),
        };
    }
}
