/*
 * Builds the fixed table of client event-request handlers, each binding one client message code to
 * the GN command and sub-command it sends. Handlers are grouped by how they fill the frame: one
 * takes a phone offset from arg1, one sends no payload, two copy a client byte array, one forwards
 * a client-built frame, and one sets the MMI priority. handle() on each entry compares only
 * msg.what, so the message code decides which entry applies.
 */
package com.cylarex.jabraservice.commands.eventRequest;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

public class ClientEventRequestFactory {
    public ClientEventRequestHandler[] createHandlers() {
        // A new array with new handler instances is returned on every call; none of these request
        // handlers keep state between requests.
        return new ClientEventRequestHandler[] {
            /* Conventional Gnp Event */
            new PhoneOffsetEventRequest(MSG_ANSWERCALL, GNP_CC_CMD, GNP_CC_ANSWER_CALL_CMD),
            new PhoneOffsetEventRequest(MSG_REJECTCALL, GNP_CC_CMD, GNP_CC_REJECT_CALL_CMD),
            new PhoneOffsetEventRequest(MSG_ENDACTIVE, GNP_CC_CMD, GNP_CC_END_CALL_CMD),
            new PhoneOffsetEventRequest(MSG_FLASH, GNP_CC_CMD, GNP_CC_FLASH_CMD),
            new NoPayloadEventRequest(MSG_CHANGE_FOCUS, GNP_EHS_CMD, GNP_EHS_CHANGE_FOCUS),
            new NoPayloadEventRequest(MSG_VOL_UP, GNP_EHS_CMD, GNP_EHS_VOL_UP),
            new NoPayloadEventRequest(MSG_VOL_DOWN, GNP_EHS_CMD, GNP_EHS_VOL_DOWN),
            new NoPayloadEventRequest(MSG_POWEROFF_HEADSET, GNP_BT_PROD_TEST, GNP_BT_PROD_TEST_POWER_OFF_CMD),
            new NoPayloadEventRequest(MSG_STARTPAIR_HEADSET, GNP_EHS_CMD, (byte)14),
            /* Resound */
            new ResoundEventRequest(MSG_RESOUND_EVENT, GNP_TRANSPARENT_CMD, GNP_TRANSPARENT_RESOUND),
            /* Transparent */
            new TransparentEventRequest(MSG_TRANSPARENT_EVENT, GNP_TRANSPARENT_CMD, GNP_TRANSPARENT_DSP),
            /* Generated GNP*/
            new GeneratedGnpEventRequestHandler(MSG_CLIENT_GENERATED_GNP_EVENT_COMMAND),
            new MmiSetPriorityEventRequest(MSG_MMI_SET_PRIORITY, 
                    GNP_MMI_CMD, GNP_MMI_CMD_SET_PRIORITY)
        };
    }
}
