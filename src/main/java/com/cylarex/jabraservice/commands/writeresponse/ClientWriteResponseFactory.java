/*
 * Builds the set of write-response handlers the service uses, plus one fallback handler for NACKs.
 * Each call to createHandlers returns a new array of new instances. Every entry pairs the client
 * request id it answers with the reply id it sends back. The raw GN protocol handler is the only
 * entry that gets the broadcaster, and it gets no reply id. All entries match on request id alone.
 * Their NACK behaviour differs by type: some only send the unsupported reply, some first mark a
 * headset feature as unsupported, and the client-generated frame handler forwards the frame on
 * both outcomes.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

/**
 * Holds no state, so callers can create it freely; handler objects, each with its own reply
 * messenger, are not shared between calls.
 */
public class ClientWriteResponseFactory {

    /**
     * Fallback for NACKs that no specific handler claims; a new instance is built on each call and
     * nothing is cached.
     */
    public ClientWriteResponseHandler createNackHandler() {
        return new UnhandledWriteResponseHandler();
    }

    /**
     * The broadcaster goes only to the raw GN protocol handler, which uses it to push updated peer
     * state to bound clients after IDENT or SYSMON answers.
     */
    public ClientWriteResponseHandler[] createHandlers(IClientBroadcaster clientBroadcaster) {

        // Each entry is built with the request id it matches and the reply id it answers with;
        // most pair MSG_X with MSG_X_REPLY. The raw entry matches BtPeer.RwReq.RAW_GNP_MESSAGE,
        // and its own constructor sets its reply id to 0. On NACK, the OTA, ANC LED and body
        // monitor entries set a support flag on the headset to NO before replying unsupported. The
        // client-generated GNP entry forwards the received frame whether the write was ACKed or
        // NACKed.
        return new ClientWriteResponseHandler[]{
                new RawGnpMessageWriteResponseHandler(BtPeer.RwReq.RAW_GNP_MESSAGE, clientBroadcaster),
                new SetConfigSoundmodeWriteResponseHandler(
                        MSG_SET_CONFIG_SOUNDMODE,
                        MSG_SET_CONFIG_SOUNDMODE_REPLY
                ),
                new SetConfigIntellitoneWriteResponseHandler(
                        MSG_SET_CONFIG_INTELLITONE,
                        MSG_SET_CONFIG_INTELLITONE_REPLY
                ),
                new SetConfigMuteReminderWriteResponseHandler(
                        MSG_SET_CONFIG_MUTE_REMINDER,
                        MSG_SET_CONFIG_MUTE_REMINDER_REPLY
                ),
                new SetConfigPanicWriteResponseHandler(
                        MSG_SET_CONFIG_PANIC,
                        MSG_SET_CONFIG_PANIC_REPLY
                ),
                new OtaUpdateStartWriteResponseHandler(
                        MSG_OTA_UPDATE_START,
                        MSG_OTA_UPDATE_START_REPLY
                ),
                new OtaUpdateExecuteFwuWriteResponseHandler(
                        MSG_OTA_UPDATE_EXECUTE_FWU,
                        MSG_OTA_UPDATE_EXECUTE_FWU_REPLY
                ),
                new RegisterMMIFocusWriteResponseHandler(
                        MSG_REGISTER_MMIFOCUS,
                        MSG_REGISTER_MMIFOCUS_REPLY
                ),
                new DeRegisterMMIFocusWriteResponseHandler(
                        MSG_DEREGISTER_MMIFOCUS,
                        MSG_REGISTER_MMIFOCUS_REPLY
                ),
                new SetConfigAncGainWriteResponseHandler(
                        MSG_SET_CONFIG_ANC_GAIN,
                        MSG_SET_CONFIG_ANC_GAIN_REPLY
                ),
                new SetConfigBusylightWriteResponseHandler(
                        MSG_SET_CONFIG_BUSYLIGHT,
                        MSG_SET_CONFIG_BUSYLIGHT_REPLY
                ),
                new SetConfigVoicePromptsWriteResponseHandler(
                        MSG_SET_CONFIG_VOICEPROMPTS,
                        MSG_SET_CONFIG_VOICEPROMPTS_REPLY
                ),
                new SetConfigVoiceVariantWriteResponseHandler(
                        MSG_SET_CONFIG_VOICE_VARIANT,
                        MSG_SET_CONFIG_VOICE_VARIANT_REPLY
                ),
                new SetConfigMotionSensorWriteResponseHandler(
                        MSG_SET_CONFIG_MOTION_SENSOR,
                        MSG_SET_CONFIG_MOTION_SENSOR_REPLY
                ),
                new SetConfigAutoRejectBgWriteResponseHandler(
                        MSG_SET_CONFIG_AUTO_REJECT_BG_WAITING,
                        MSG_SET_CONFIG_AUTO_REJECT_BG_WAITING_REPLY
                ),
                new ResoundWriteResponseHandler(
                        MSG_RESOUND_WRITE,
                        MSG_RESOUND_WRITE_REPLY
                ),
                new TransparentWriteResponseHandler(
                        MSG_TRANSPARENT_WRITE,
                        MSG_TRANSPARENT_WRITE_REPLY
                ),
                new SetBodyMonitorConfigDataWriteResponseHandler(
                        MSG_SET_BODY_MONITOR_CONFIG_DATA,
                        MSG_SET_BODY_MONITOR_CONFIG_DATA_REPLY
                ),
                new SetBodyMonitorStartWriteResponseHandler(
                        MSG_SET_BODY_MONITOR_START,
                        MSG_SET_BODY_MONITOR_START_REPLY
                ),
                new SetBodyMonitorStopWriteResponseHandler(
                        MSG_SET_BODY_MONITOR_STOP,
                        MSG_SET_BODY_MONITOR_STOP_REPLY
                ), new SetBodyMonitorResetWriteResponseHandler(
                MSG_SET_BODY_MONITOR_RESET,
                MSG_SET_BODY_MONITOR_RESET_REPLY
        ),
                new SetMMIAppLaunchNameWriteResponseHandler(
                        MSG_SET_MMI_APP_LAUNCH_NAME,
                        MSG_SET_MMI_APP_LAUNCH_NAME_REPLY
                ),
                new SetCookieWriteResponseHandler(
                        MSG_SET_COOKIE,
                        MSG_SET_COOKIE_REPLY
                ),
                new SetAncLedWriteResponseHandler(
                        MSG_SET_ANC_LED,
                        MSG_SET_ANC_LED_REPLY
                ),
                new SetAncMonitorLedWriteResponseHandler(
                        MSG_SET_ANC_MONITOR_LED,
                        MSG_SET_ANC_MONITOR_LED_REPLY
                ),
                new SetRemoteAvrcpFunctionWriteResponseHandler(
                        MSG_SET_REMOTE_AVRCP_FUNCTION,
                        MSG_SET_REMOTE_AVRCP_FUNCTION_REPLY
                ),
                new SetOtaSoftwareVersionWriteResponseHandler(
                        MSG_SET_OTA_SOFTWARE_VERSION,
                        MSG_SET_OTA_SOFTWARE_VERSION_REPLY
                ),
                new SetRfTestModeWriteResponseHandler(
                        MSG_SET_RF_TEST_MODE,
                        MSG_SET_RF_TEST_MODE_REPLY
                ),
                new SetConfigMuteWriteResponseHandler(
                        MSG_SET_CONFIG_MUTE,
                        MSG_SET_CONFIG_MUTE_REPLY
                ),
                new SetConfigVibraWriteResponseHandler(
                        MSG_SET_CONFIG_VIBRA,
                        MSG_SET_CONFIG_VIBRA_REPLY
                ),
                new SetConfigInEarDetectWriteResponseHandler(
                        MSG_SET_CONFIG_IN_EAR_DETECT,
                        MSG_SET_CONFIG_IN_EAR_DETECT_REPLY
                ),
                new SetConfigVoiceDialWriteResponseHandler(
                        MSG_SET_CONFIG_VOICE_DIAL,
                        MSG_SET_CONFIG_VOICE_DIAL_REPLY
                ),
                new SetConfigButtonSwapFunctionWriteResponseHandler(
                        MSG_SET_CONFIG_BUTTON_SWAP_FUNCTION,
                        MSG_SET_CONFIG_BUTTON_SWAP_FUNCTION_REPLY
                ),
                new SetConfigNdavcWriteResponseHandler(
                        MSG_SET_CONFIG_NDAVC,
                        MSG_SET_CONFIG_NDAVC_REPLY
                ),
                new SetConfigHearThroughWriteResponseHandler(
                        MSG_SET_CONFIG_HEAR_THROUGH,
                        MSG_SET_CONFIG_HEAR_THROUGH_REPLY
                ),

                new SetConfigCallIdPromptWriteResponseHandler(
                        MSG_SET_CONFIG_CALL_ID_PROMPT,
                        MSG_SET_CONFIG_CALL_ID_PROMPT_REPLY
                ),
                new SetConfigSideToneWriteResponseHandler(
                        MSG_SET_CONFIG_SIDE_TONE,
                        MSG_SET_CONFIG_SIDE_TONE_REPLY
                ),
                new SetConfigBandEqParametersWriteResponseHandler(
                        MSG_SET_CONFIG_BAND_EQ_PARAMETERS,
                        MSG_SET_CONFIG_BAND_EQ_PARAMETERS_REPLY
                ),
                new SetConfigBandEqEnabledWriteResponseHandler(
                        MSG_SET_CONFIG_BAND_EQ_ENABLED,
                        MSG_SET_CONFIG_BAND_EQ_ENABLED_REPLY
                ),
                new ClientGeneratedGnpWriteResponseHandler(
                        MSG_CLIENT_GENERATED_GNP_WRITE_COMMAND,
                        MSG_CLIENT_GENERATED_GNP_WRITE_COMMAND_REPLY
                ),
                new NoPayloadWriteResponseHandler(
                MSG_SET_FACTORY_DEFAULTS,
                517
                ),
                new EndConfigModeWriteResponseHandler(
                MSG_END_CONFIG_MODE,
                MSG_END_CONFIG_MODE_REPLY)
        };
    }
}
