/*
 * Builds the table of read-request handlers, one per supported client "get" message. Each entry
 * ties a client message code to the command and sub-command the headset expects. Most entries use
 * NoPayloadReadRequest, which sends only the basic read frame. The body monitor, motion sensor,
 * band equalizer, Resound and client-generated entries build their own frames.
 */
package com.cylarex.jabraservice.commands.readrequest;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

/**
 * Holds no state, so each call to createHandlers builds a new, independent set of handler objects.
 */
public class ClientReadRequestFactory {

    /**
     * Returns 37 handlers. For each one, the first constructor argument is the msg.what value its
     * handle() accepts, and the pair after it is the command and sub-command written into the
     * outgoing frame. For example, MSG_GET_BATTERY_STATUS is read with GNP_STATUS_CMD and
     * GNP_STATUS_HS_BATTERY. Adding a read means adding one entry here, using NoPayloadReadRequest
     * unless the device needs request data.
     */
    public ClientReadRequestHandler[] createHandlers() {
        // Configuration reads share GNP_CONFIG_CMD and identity reads share GNP_IDENT_CMD,
        // differing only in sub-command. The client-generated entry takes only a message code,
        // because its frame comes whole from the message bundle rather than from a command pair.
        // Each message code appears once in the list, so a given msg.what is matched by a single
        // handler here.
        return new ClientReadRequestHandler[]{
                new NoPayloadReadRequest(MSG_GET_CONFIG_SOUNDMODE, GNP_CONFIG_CMD, GNP_CONFIG_SOUND_MODE_2),
                new NoPayloadReadRequest(MSG_GET_IDENT_VERSION, GNP_IDENT_CMD, GNP_IDENT_VERSION),
                new NoPayloadReadRequest(MSG_GET_CONFIG_INTELLITONE, GNP_CONFIG_CMD, GNP_CONFIG_INTELLITONE_LEVEL),
                new NoPayloadReadRequest(MSG_GET_CONFIG_MUTE_REMINDER, GNP_CONFIG_CMD, GNP_CONFIG_MUTE_REMINDER_INTERVAL),
                new NoPayloadReadRequest(MSG_GET_CONFIG_PANIC, GNP_CONFIG_CMD, GNP_CONFIG_PANIC),
                new NoPayloadReadRequest(MSG_GET_BATTERY_STATUS, GNP_STATUS_CMD, GNP_STATUS_HS_BATTERY),
                new NoPayloadReadRequest(MSG_GET_CONFIG_ANC_GAIN, GNP_CONFIG_CMD, GNP_CONFIG_ANC_GAIN),
                new NoPayloadReadRequest(MSG_GET_CONFIG_BUSYLIGHT, GNP_CONFIG_CMD, GNP_CONFIG_BUSYLIGHT),
                new NoPayloadReadRequest(MSG_GET_CONFIG_VOICEPROMPTS, GNP_CONFIG_CMD, GNP_CONFIG_HS_VOICE_PROMPTS),
                new NoPayloadReadRequest(MSG_GET_CONFIG_VOICE_VARIANT, GNP_CONFIG_CMD, GNP_CONFIG_HS_VOICE_VARIANT),
                new GetConfigMotionSensorRequestHandler(MSG_GET_CONFIG_MOTION_SENOR, GNP_CONFIG_CMD, GNP_CONFIG_HS_MOTION_SENSOR),
                new NoPayloadReadRequest(MSG_GET_IDENT_AVAILABLE_LANGUAGES, GNP_IDENT_CMD, GNP_IDENT_GET_AVAILABLE_LANGUAGES),
                new NoPayloadReadRequest(MSG_GET_IDENT_NAME, GNP_IDENT_CMD, GNP_IDENT_NAME),
                new NoPayloadReadRequest(MSG_GET_IDENT_TYPE, GNP_IDENT_CMD, GNP_IDENT_TYPE),
                new NoPayloadReadRequest(MSG_GET_IDENT_PID, GNP_IDENT_CMD, GNP_IDENT_GET_PID),
                new NoPayloadReadRequest(MSG_GET_IDENT_SERIAL, GNP_IDENT_CMD, GNP_IDENT_ID),
                new NoPayloadReadRequest(MSG_GET_IDENT_FWU_PROTOCOL, GNP_IDENT_CMD, GNP_IDENT_FWU_PROTOCOL),
                new NoPayloadReadRequest(MSG_GET_CONFIG_AUTO_REJECT_BG_WAITING, GNP_CONFIG_CMD, GNP_CONFIG_AUTO_REJECT_BG_WAITING),
                new ResoundReadRequestHandler(MSG_RESOUND_READ, GNP_TRANSPARENT_CMD, GNP_TRANSPARENT_RESOUND),
                new GetBodyMonitorRequestHandler(MSG_GET_BODY_MONITOR_READ_CMD, GNP_BODY_MONITOR_CMD, GNP_BODY_MONITOR_CMD_READ),
                new NoPayloadReadRequest(MSG_GET_COOKIE, GNP_COOKIE_CMD, GNP_COOKIE_CMD_GET),
                new NoPayloadReadRequest(MSG_GET_ANC_LED, GNP_CONFIG_CMD, GNP_CONFIG_ANC_LED),
                new NoPayloadReadRequest(MSG_GET_ANC_MONITOR_LED, GNP_CONFIG_CMD, GNP_CONFIG_ANC_MONITOR_LED),
                new NoPayloadReadRequest(MSG_GET_OTA_SOFTWARE_VERSION, GNP_FWU_CMD, GNP_FWU_BC_OTA_SOFTWARE_VERSION),
                new NoPayloadReadRequest(MSG_GET_CONFIG_MUTE, GNP_CONFIG_CMD, GNP_CONFIG_MUTE),
                new NoPayloadReadRequest(MSG_GET_CONFIG_VIBRA, GNP_CONFIG_CMD, GNP_CONFIG_VIBRA),
                new NoPayloadReadRequest(MSG_GET_CONFIG_IN_EAR_DETECT, GNP_CONFIG_CMD, GNP_CONFIG_IN_EAR_DETECT),
                new NoPayloadReadRequest(MSG_GET_CONFIG_VOICE_DIAL, GNP_CONFIG_CMD, GNP_CONFIG_VOICE_DIAL),
                new NoPayloadReadRequest(MSG_GET_CONFIG_BUTTON_SWAP_FUNCTION, GNP_CONFIG_CMD, GNP_CONFIG_BUTTON_SWAP_FUNCTION),
                new NoPayloadReadRequest(MSG_GET_CONFIG_NDAVC, GNP_CONFIG_CMD, GNP_CONFIG_NDAVC),
                new NoPayloadReadRequest(MSG_GET_CONFIG_HEAR_THROUGH, GNP_CONFIG_CMD, GNP_CONFIG_HEAR_THROUGH),
                new NoPayloadReadRequest(MSG_GET_CONFIG_CALL_ID_PROMPT, GNP_CONFIG_CMD, GNP_CONFIG_CALL_ID_PROMPT),
                new NoPayloadReadRequest(MSG_GET_CONFIG_SIDE_TONE, GNP_CONFIG_CMD, GNP_CONFIG_SIDE_TONE),
                new GetConfigBandEqParametersReadRequestHandler(MSG_GET_CONFIG_BAND_EQ_PARAMETERS, GNP_CONFIG_CMD, GNP_CONFIG_EQUALIZER),
                new NoPayloadReadRequest(MSG_GET_CONFIG_BAND_EQ_ENABLED, GNP_CONFIG_CMD, GNP_CONFIG_EQUALIZER_ENABLE),
                new GeneratedGnpReadRequestHandler(MSG_CLIENT_GENERATED_GNP_READ_COMMAND),
                new NoPayloadReadRequest(MSG_GET_CONFIG_SKU, GNP_CONFIG_CMD, GNP_CONFIG_SKU),
        };
    }
}
