package com.cylarex.jabraservice.commands.readrequest;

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
                new NoPayloadReadRequest(102, (byte) 19, (byte) 56),
                new NoPayloadReadRequest(100, (byte) 2, (byte) 3),
                new NoPayloadReadRequest(104, (byte) 19, (byte) 1),
                new NoPayloadReadRequest(106, (byte) 19, (byte) 30),
                new NoPayloadReadRequest(108, (byte) 19, (byte) 16),
                new NoPayloadReadRequest(112, (byte) 18, (byte) 2),
                new NoPayloadReadRequest(114, (byte) 19, (byte) 55),
                new NoPayloadReadRequest(120, (byte) 19, (byte) 57),
                new NoPayloadReadRequest(122, (byte) 19, (byte) 58),
                new NoPayloadReadRequest(128, (byte) 19, (byte) 67),
                new GetConfigMotionSensorRequestHandler(124, (byte) 19, (byte) 59),
                new NoPayloadReadRequest(116, (byte) 2, (byte) 8),
                new NoPayloadReadRequest(182, (byte) 2, (byte) 0),
                new NoPayloadReadRequest(186, (byte) 2, (byte) 2),
                new NoPayloadReadRequest(118, (byte) 2, (byte) 17),
                new NoPayloadReadRequest(180, (byte) 2, (byte) 1),
                new NoPayloadReadRequest(138, (byte) 2, (byte) 20),
                new NoPayloadReadRequest(126, (byte) 19, (byte) 60),
                new ResoundReadRequestHandler(806, (byte) 28, (byte) 1),
                new GetBodyMonitorRequestHandler(130, (byte) 32, (byte) 5),
                new NoPayloadReadRequest(132, (byte) 31, (byte) 0),
                new NoPayloadReadRequest(134, (byte) 19, (byte) 82),
                new NoPayloadReadRequest(136, (byte) 19, (byte) 83),
                new NoPayloadReadRequest(140, (byte) 15, (byte) 30),
                new NoPayloadReadRequest(142, (byte) 19, (byte) 87),
                new NoPayloadReadRequest(144, (byte) 19, (byte) 88),
                new NoPayloadReadRequest(146, (byte) 19, (byte) 89),
                new NoPayloadReadRequest(148, (byte) 19, (byte) 90),
                new NoPayloadReadRequest(150, (byte) 19, (byte) 92),
                new NoPayloadReadRequest(152, (byte) 19, (byte) 93),
                new NoPayloadReadRequest(154, (byte) 19, (byte) 118),
                new NoPayloadReadRequest(156, (byte) 19, (byte) 119),
                new NoPayloadReadRequest(158, (byte) 19, (byte) 124),
                new GetConfigBandEqParametersReadRequestHandler(160, (byte) 19, (byte) 125),
                new NoPayloadReadRequest(162, (byte) 19, (byte) 126),
                new GeneratedGnpReadRequestHandler(2004),
                new NoPayloadReadRequest(184, (byte) 19, (byte) 29),
        };
    }
}
