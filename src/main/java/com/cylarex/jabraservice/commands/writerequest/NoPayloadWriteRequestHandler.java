/*
 * Uses only the command bytes fixed at construction. Nothing from the client message is read
 * except what and replyTo, which travel with the queued request.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

/**
 * Sends a GN protocol command without any payload.
 */
class NoPayloadWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public NoPayloadWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
        super(clientGetMessage, gnCommand, gnSubCommand);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        GnProtocol gnP = createGnProtocol(6);

        writeRequest(btp, msg, gnP);
    }
}
