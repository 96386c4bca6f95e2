package com.cylarex.jabraservice.commands.readrequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

/**
 * Builds the fixed list of read handlers. Each one pairs a client message code with a command byte
 * and a sub-command byte.
 */
public class ClientReadRequestFactory {

    /**
     * Message codes are all distinct because handle() matches on the code alone, and a repeated
     * code would let two handlers claim the same message. Entries that are not
     * NoPayloadReadRequest add data bytes. GeneratedGnpReadRequestHandler takes no command pair
     * because the client supplies its whole frame. A new array is returned on every call.
     */
    public ClientReadRequestHandler[] createHandlers() {
        return new ClientReadRequestHandler[]{
                new NoPayloadReadRequest(MSG_GET_CONFIG_SOUNDMODE, (byte) 19, (byte) 56),
                new NoPayloadReadRequest(MSG_GET_IDENT_VERSION, (byte) 2, (byte) 3),
                new NoPayloadReadRequest(MSG_GET_CONFIG_INTELLITONE, (byte) 19, (byte) 1),
                new NoPayloadReadRequest(MSG_GET_CONFIG_MUTE_REMINDER, (byte) 19, (byte) 30),
                new NoPayloadReadRequest(MSG_GET_CONFIG_PANIC, (byte) 19, (byte) 16),
                new NoPayloadReadRequest(MSG_GET_BATTERY_STATUS, (byte) 18, (byte) 2),
                new NoPayloadReadRequest(MSG_GET_CONFIG_ANC_GAIN, (byte) 19, (byte) 55),
                new NoPayloadReadRequest(MSG_GET_CONFIG_BUSYLIGHT, (byte) 19, (byte) 57),
                new NoPayloadReadRequest(MSG_GET_CONFIG_VOICEPROMPTS, (byte) 19, (byte) 58),
                new NoPayloadReadRequest(MSG_GET_CONFIG_VOICE_VARIANT, (byte) 19, (byte) 67),
                new GetConfigMotionSensorRequestHandler(MSG_GET_CONFIG_MOTION_SENOR, (byte) 19, (byte) 59),
                new NoPayloadReadRequest(MSG_GET_IDENT_AVAILABLE_LANGUAGES, (byte) 2, (byte) 8),
                new NoPayloadReadRequest(MSG_GET_IDENT_NAME, (byte) 2, (byte) 0),
                new NoPayloadReadRequest(MSG_GET_IDENT_TYPE, (byte) 2, (byte) 2),
                new NoPayloadReadRequest(MSG_GET_IDENT_PID, (byte) 2, (byte) 17),
                new NoPayloadReadRequest(MSG_GET_IDENT_SERIAL, (byte) 2, (byte) 1),
                new NoPayloadReadRequest(MSG_GET_IDENT_FWU_PROTOCOL, (byte) 2, (byte) 20),
                new NoPayloadReadRequest(MSG_GET_CONFIG_AUTO_REJECT_BG_WAITING, (byte) 19, (byte) 60),
                new ResoundReadRequestHandler(MSG_RESOUND_READ, (byte) 28, (byte) 1),
                new GetBodyMonitorRequestHandler(MSG_GET_BODY_MONITOR_READ_CMD, (byte) 32, (byte) 5),
                new NoPayloadReadRequest(MSG_GET_COOKIE, (byte) 31, (byte) 0),
                new NoPayloadReadRequest(MSG_GET_ANC_LED, (byte) 19, (byte) 82),
                new NoPayloadReadRequest(MSG_GET_ANC_MONITOR_LED, (byte) 19, (byte) 83),
                new NoPayloadReadRequest(MSG_GET_OTA_SOFTWARE_VERSION, (byte) 15, (byte) 30),
                new NoPayloadReadRequest(MSG_GET_CONFIG_MUTE, (byte) 19, (byte) 87),
                new NoPayloadReadRequest(MSG_GET_CONFIG_VIBRA, (byte) 19, (byte) 88),
                new NoPayloadReadRequest(MSG_GET_CONFIG_IN_EAR_DETECT, (byte) 19, (byte) 89),
                new NoPayloadReadRequest(MSG_GET_CONFIG_VOICE_DIAL, (byte) 19, (byte) 90),
                new NoPayloadReadRequest(MSG_GET_CONFIG_BUTTON_SWAP_FUNCTION, (byte) 19, (byte) 92),
                new NoPayloadReadRequest(MSG_GET_CONFIG_NDAVC, (byte) 19, (byte) 93),
                new NoPayloadReadRequest(MSG_GET_CONFIG_HEAR_THROUGH, (byte) 19, (byte) 118),
                new NoPayloadReadRequest(MSG_GET_CONFIG_CALL_ID_PROMPT, (byte) 19, (byte) 119),
                new NoPayloadReadRequest(MSG_GET_CONFIG_SIDE_TONE, (byte) 19, (byte) 124),
                new GetConfigBandEqParametersReadRequestHandler(MSG_GET_CONFIG_BAND_EQ_PARAMETERS, (byte) 19, (byte) 125),
                new NoPayloadReadRequest(MSG_GET_CONFIG_BAND_EQ_ENABLED, (byte) 19, (byte) 126),
                new GeneratedGnpReadRequestHandler(MSG_CLIENT_GENERATED_GNP_READ_COMMAND),
                new NoPayloadReadRequest(MSG_GET_CONFIG_SKU, (byte) 19, (byte) 29),
        };
    }
}
