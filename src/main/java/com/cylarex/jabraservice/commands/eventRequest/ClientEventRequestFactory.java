package com.cylarex.jabraservice.commands.eventRequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

public class ClientEventRequestFactory {
    public ClientEventRequestHandler[] createHandlers() {
        // Each entry pairs a client msg.what value with a command and sub-command. Handlers match
        // on what alone, so keep each what value unique in this list.
        return new ClientEventRequestHandler[] {
            /* Conventional Gnp Event */
            new PhoneOffsetEventRequest(MSG_ANSWERCALL, (byte)22, (byte)6),
            new PhoneOffsetEventRequest(MSG_REJECTCALL, (byte)22, (byte)4),
            new PhoneOffsetEventRequest(MSG_ENDACTIVE, (byte)22, (byte)7),
            new PhoneOffsetEventRequest(MSG_FLASH, (byte)22, (byte)3),
            new NoPayloadEventRequest(MSG_CHANGE_FOCUS, (byte)5, (byte)20),
            new NoPayloadEventRequest(MSG_VOL_UP, (byte)5, (byte)37),
            new NoPayloadEventRequest(MSG_VOL_DOWN, (byte)5, (byte)38),
            new NoPayloadEventRequest(MSG_POWEROFF_HEADSET, (byte)12, (byte)5),
            new NoPayloadEventRequest(MSG_STARTPAIR_HEADSET, (byte)5, (byte)14),
            /* Resound */
            new ResoundEventRequest(MSG_RESOUND_EVENT, (byte)28, (byte)1),//0x1c: GNP_TRANSPARENT_DATA
            /* Transparent */
            new TransparentEventRequest(MSG_TRANSPARENT_EVENT, (byte)28, (byte)2),
            /* Generated GNP*/
            new GeneratedGnpEventRequestHandler(MSG_CLIENT_GENERATED_GNP_EVENT_COMMAND),
            new MmiSetPriorityEventRequest(MSG_MMI_SET_PRIORITY, 
                    (byte)26, (byte)3)
        };
    }
}
