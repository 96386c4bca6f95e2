/*
 * Builds the read-response handlers the service uses to finish read requests. createHandlers
 * returns one handler per supported read command, and each handler pairs a client request constant
 * with the reply constant it answers with, so a request whose message code matches that request
 * constant is decoded by that entry and answered with its reply code. createNackHandler supplies a
 * separate handler object, kept apart from that list. Four entries, the raw GNP message handler
 * and the PID, body monitor and OTA update start handlers, also get the client broadcaster so they
 * can push headset state beyond the single requester.
 */
package com.cylarex.jabraservice.commands.readresponse;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

public class ClientReadResponseFactory {

    /**
     * Returns a new UnhandledReadResponseHandler on every call, separate from the array built by
     * createHandlers.
     */
    public ClientReadResponseHandler createNackHandler() {
        return new UnhandledReadResponseHandler();
    }

    /**
     * Each call builds a fresh array of fresh handlers, and each handler creates its own reply-to
     * messenger helper in the base constructor, so callers that need one shared set should keep
     * the result. Supporting a new read command means adding an entry here with its request and
     * reply constants.
     */
    public ClientReadResponseHandler[] createHandlers(IClientBroadcaster clientBroadcaster) {
        // The raw GNP entry is keyed by BtPeer.RwReq.RAW_GNP_MESSAGE rather than a client message
        // constant. Matching is by request code alone, so if two entries shared a request
        // constant, handle() would return true for both and the caller's search would decide which
        // one runs.
        return new ClientReadResponseHandler[]{
                new RawGnpMessageReadResponseHandler(BtPeer.RwReq.RAW_GNP_MESSAGE, clientBroadcaster),
                new GetConfigSoundmodeReadResponseHandler(MSG_GET_CONFIG_SOUNDMODE, MSG_GET_CONFIG_SOUNDMODE_REPLY),
                new GetIdentVersionReadResponseHandler(MSG_GET_IDENT_VERSION, MSG_GET_IDENT_VERSION_REPLY),
                new GetConfigIntellitoneReadResponseHandler(MSG_GET_CONFIG_INTELLITONE, MSG_GET_CONFIG_INTELLITONE_REPLY),
                new GetConfigMuteReminderReadResponseHandler(MSG_GET_CONFIG_MUTE_REMINDER, MSG_GET_CONFIG_MUTE_REMINDER_REPLY),
                new GetConfigPanicReadResponseHandler(MSG_GET_CONFIG_PANIC, MSG_GET_CONFIG_PANIC_REPLY),
                new GetBatteryStatusReadResponseHandler(MSG_GET_BATTERY_STATUS, MSG_GET_BATTERY_STATUS_REPLY),
                new GetConfigAncGainReadResponseHandler(MSG_GET_CONFIG_ANC_GAIN, MSG_GET_CONFIG_ANC_GAIN_REPLY),
                new GetConfigBusylightReadResponseHandler(MSG_GET_CONFIG_BUSYLIGHT, MSG_GET_CONFIG_BUSYLIGHT_REPLY),
                new GetConfigVoicePromptsReadResponseHandler(MSG_GET_CONFIG_VOICEPROMPTS, MSG_GET_CONFIG_VOICEPROMPTS_REPLY),
                new GetConfigVoiceVariantReadResponseHandler(MSG_GET_CONFIG_VOICE_VARIANT, MSG_GET_CONFIG_VOICE_VARIANT_REPLY),
                new GetConfigMotionSensorReadResponseHandler(MSG_GET_CONFIG_MOTION_SENOR, MSG_GET_CONFIG_MOTION_SENSOR_REPLY),
                new GetIdentAvailableLanguagesReadResponseHandler(MSG_GET_IDENT_AVAILABLE_LANGUAGES, MSG_GET_IDENT_AVAILABLE_LANGUAGES_REPLY),
                new GetIdentNameReadResponseHandler(MSG_GET_IDENT_NAME, MSG_GET_IDENT_NAME_REPLY),
                new GetIdentTypeReadResponseHandler(MSG_GET_IDENT_TYPE, MSG_GET_IDENT_TYPE_REPLY),
                new GetIdentPidReadResponseHandler(MSG_GET_IDENT_PID, MSG_GET_IDENT_PID_REPLY, clientBroadcaster),
                new GetIdentSerialReadResponseHandler(MSG_GET_IDENT_SERIAL, MSG_GET_IDENT_SERIAL_REPLY),
                new GetIdentFwuProtocolReadResponseHandler(MSG_GET_IDENT_FWU_PROTOCOL, MSG_GET_IDENT_FWU_PROTOCOL_REPLY),
                new GetConfigAutoRejectBgWaitingReadResponseHandler(MSG_GET_CONFIG_AUTO_REJECT_BG_WAITING, MSG_GET_CONFIG_AUTO_REJECT_BG_WAITING_REPLY),
                new ResoundReadResponseHandler(MSG_RESOUND_READ, MSG_RESOUND_READ_REPLY),
                new GetBodyMonitorReadCmdReadResponseHandler(MSG_GET_BODY_MONITOR_READ_CMD, MSG_GET_BODY_MONITOR_READ_CMD_REPLY, clientBroadcaster),
                new GetCookieReadResponseHandler(MSG_GET_COOKIE, MSG_GET_COOKIE_REPLY),
                new GetAncLedReadResponseHandler(MSG_GET_ANC_LED, MSG_GET_ANC_LED_REPLY),
                new GetAncMonitorLedReadResponseHandler(MSG_GET_ANC_MONITOR_LED, MSG_GET_ANC_MONITOR_LED_REPLY),
                new OtaUpdateStartReadResponseHandler(MSG_OTA_UPDATE_START, MSG_OTA_UPDATE_START_REPLY, clientBroadcaster),
                new GetOtaSoftwareVersionReadResponseHandler(MSG_GET_OTA_SOFTWARE_VERSION, MSG_GET_OTA_SOFTWARE_VERSION_REPLY),
                new GetConfigMuteReadResponseHandler(MSG_GET_CONFIG_MUTE, MSG_GET_CONFIG_MUTE_REPLY),
                new GetConfigVibraReadResponseHandler(MSG_GET_CONFIG_VIBRA, MSG_GET_CONFIG_VIBRA_REPLY),
                new GetConfigInEarDetectReadResponseHandler(MSG_GET_CONFIG_IN_EAR_DETECT, MSG_GET_CONFIG_IN_EAR_DETECT_REPLY),
                new GetConfigVoiceDialReadResponseHandler(MSG_GET_CONFIG_VOICE_DIAL, MSG_GET_CONFIG_VOICE_DIAL_REPLY),
                new GetConfigButtonSwapFunctionReadResponseHandler(MSG_GET_CONFIG_BUTTON_SWAP_FUNCTION, MSG_GET_CONFIG_BUTTON_SWAP_FUNCTION_REPLY),
                new GetConfigNdavcReadResponseHandler(MSG_GET_CONFIG_NDAVC, MSG_GET_CONFIG_NDAVC_REPLY),
                new GetConfigHearThroughReadResponseHandler(MSG_GET_CONFIG_HEAR_THROUGH, MSG_GET_CONFIG_HEAR_THROUGH_REPLY),
                new GetConfigCallIdPromptReadResponseHandler(MSG_GET_CONFIG_CALL_ID_PROMPT, MSG_GET_CONFIG_CALL_ID_PROMPT_REPLY),
                new GetConfigSideToneReadResponseHandler(MSG_GET_CONFIG_SIDE_TONE, MSG_GET_CONFIG_SIDE_TONE_REPLY),
                new GetConfigBandEqParametersReadResponseHandler(MSG_GET_CONFIG_BAND_EQ_PARAMETERS, MSG_GET_CONFIG_BAND_EQ_PARAMETERS_REPLY),
                new GetConfigBandEqEnabledReadResponseHandler(MSG_GET_CONFIG_BAND_EQ_ENABLED, MSG_GET_CONFIG_BAND_EQ_ENABLED_REPLY),
                new ClientGeneratedGnpReadCmdReadResponseHandler(MSG_CLIENT_GENERATED_GNP_READ_COMMAND, MSG_CLIENT_GENERATED_GNP_READ_COMMAND_REPLY),
                new GetConfigSkuReadResponseHandler(MSG_GET_CONFIG_SKU, MSG_GET_CONFIG_SKU_REPLY),
        };
    }
}
