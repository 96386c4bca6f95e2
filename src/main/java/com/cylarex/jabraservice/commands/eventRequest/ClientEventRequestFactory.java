package com.cylarex.jabraservice.commands.eventRequest;

public class ClientEventRequestFactory {
    public ClientEventRequestHandler[] createHandlers() {
        // Each entry pairs a client msg.what value with a command and sub-command. Handlers match
        // on what alone, so keep each what value unique in this list.
        return new ClientEventRequestHandler[] {
            /* Conventional Gnp Event */
            new PhoneOffsetEventRequest(400, (byte)22, (byte)6),
            new PhoneOffsetEventRequest(402, (byte)22, (byte)4),
            new PhoneOffsetEventRequest(404, (byte)22, (byte)7),
            new PhoneOffsetEventRequest(412, (byte)22, (byte)3),
            new NoPayloadEventRequest(406, (byte)5, (byte)20),
            new NoPayloadEventRequest(408, (byte)5, (byte)37),
            new NoPayloadEventRequest(410, (byte)5, (byte)38),
            new NoPayloadEventRequest(504, (byte)12, (byte)5),
            new NoPayloadEventRequest(506, (byte)5, (byte)14),
            /* Resound */
            new ResoundEventRequest(808, (byte)28, (byte)1),//0x1c: GNP_TRANSPARENT_DATA
            /* Transparent */
            new TransparentEventRequest(820, (byte)28, (byte)2),
            /* Generated GNP*/
            new GeneratedGnpEventRequestHandler(2006),
            new MmiSetPriorityEventRequest(350, 
                    (byte)26, (byte)3)
        };
    }
}
