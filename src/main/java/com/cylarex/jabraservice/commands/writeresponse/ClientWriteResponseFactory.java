package com.cylarex.jabraservice.commands.writeresponse;

import com.cylarex.jabraservice.internal.IClientBroadcaster;

/**
 * Builds the fixed set of write-response handlers. Each call returns new instances.
 */
public class ClientWriteResponseFactory {

    public ClientWriteResponseHandler createNackHandler() {
        return new UnhandledWriteResponseHandler();
    }

    /**
     * Each entry pairs a client request id with the reply id sent back. Usually the reply is the
     * request plus one, e.g. 200 gives 201. Request ids must stay unique because handlers match on
     * id alone.
     */
    public ClientWriteResponseHandler[] createHandlers(IClientBroadcaster clientBroadcaster) {

        // Exceptions to that pairing: the raw handler matches -9999 and has reply id 0. Deregister
        // MMI focus (306) answers with 305, the same reply id as register (304). Only the raw
        // handler gets the broadcaster, which it uses to update bound clients from decoded ACK and
        // NAK data.
        return new ClientWriteResponseHandler[]{
                new RawGnpMessageWriteResponseHandler(-9999, clientBroadcaster),
                new SetConfigSoundmodeWriteResponseHandler(
                        200,
                        201
                ),
                new SetConfigIntellitoneWriteResponseHandler(
                        202,
                        203
                ),
                new SetConfigMuteReminderWriteResponseHandler(
                        204,
                        205
                ),
                new SetConfigPanicWriteResponseHandler(
                        206,
                        207
                ),
                new OtaUpdateStartWriteResponseHandler(
                        700,
                        701
                ),
                new OtaUpdateExecuteFwuWriteResponseHandler(
                        712,
                        713
                ),
                new RegisterMMIFocusWriteResponseHandler(
                        304,
                        305
                ),
                new DeRegisterMMIFocusWriteResponseHandler(
                        306,
                        305
                ),
                new SetConfigAncGainWriteResponseHandler(
                        208,
                        209
                ),
                new SetConfigBusylightWriteResponseHandler(
                        210,
                        211
                ),
                new SetConfigVoicePromptsWriteResponseHandler(
                        212,
                        213
                ),
                new SetConfigVoiceVariantWriteResponseHandler(
                        218,
                        219
                ),
                new SetConfigMotionSensorWriteResponseHandler(
                        214,
                        215
                ),
                new SetConfigAutoRejectBgWriteResponseHandler(
                        216,
                        217
                ),
                new ResoundWriteResponseHandler(
                        804,
                        805
                ),
                new TransparentWriteResponseHandler(
                        816,
                        817
                ),
                new SetBodyMonitorConfigDataWriteResponseHandler(
                        220,
                        221
                ),
                new SetBodyMonitorStartWriteResponseHandler(
                        222,
                        223
                ),
                new SetBodyMonitorStopWriteResponseHandler(
                        224,
                        225
                ), new SetBodyMonitorResetWriteResponseHandler(
                234,
                235
        ),
                new SetMMIAppLaunchNameWriteResponseHandler(
                        226,
                        227
                ),
                new SetCookieWriteResponseHandler(
                        228,
                        229
                ),
                new SetAncLedWriteResponseHandler(
                        230,
                        231
                ),
                new SetAncMonitorLedWriteResponseHandler(
                        232,
                        233
                ),
                new SetRemoteAvrcpFunctionWriteResponseHandler(
                        236,
                        237
                ),
                new SetOtaSoftwareVersionWriteResponseHandler(
                        238,
                        239
                ),
                new SetRfTestModeWriteResponseHandler(
                        240,
                        241
                ),
                new SetConfigMuteWriteResponseHandler(
                        242,
                        243
                ),
                new SetConfigVibraWriteResponseHandler(
                        244,
                        245
                ),
                new SetConfigInEarDetectWriteResponseHandler(
                        246,
                        247
                ),
                new SetConfigVoiceDialWriteResponseHandler(
                        248,
                        249
                ),
                new SetConfigButtonSwapFunctionWriteResponseHandler(
                        250,
                        251
                ),
                new SetConfigNdavcWriteResponseHandler(
                        252,
                        253
                ),
                new SetConfigHearThroughWriteResponseHandler(
                        254,
                        255
                ),

                new SetConfigCallIdPromptWriteResponseHandler(
                        256,
                        257
                ),
                new SetConfigSideToneWriteResponseHandler(
                        258,
                        259
                ),
                new SetConfigBandEqParametersWriteResponseHandler(
                        260,
                        261
                ),
                new SetConfigBandEqEnabledWriteResponseHandler(
                        262,
                        263
                ),
                new ClientGeneratedGnpWriteResponseHandler(
                        2002,
                        2003
                ),
                new NoPayloadWriteResponseHandler(
                516,
                517
                ),
                new EndConfigModeWriteResponseHandler(
                188,
                189)
        };
    }
}
