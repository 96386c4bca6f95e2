/*
 * Handles commands that carry no data. Returning null makes the base class send cmdFactor(cmd,
 * subCmd, ATTRIB_EVENT, LEN_BASIC), and the message's args and data are ignored.
 */
package com.cylarex.jabraservice.commands.eventRequest;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class NoPayloadEventRequest extends AbstractClientEventRequestHandler {
    public NoPayloadEventRequest(int clientEventMessage, byte gnCommand, byte gnSubCommand) {
        super(clientEventMessage, gnCommand, gnSubCommand);
    }

    @Nullable
    @Override
    protected GnProtocol createGnProtocol(@NonNull BtPeer btp, @NonNull Message msg, byte cmd, byte subCmd) {
        return null;
    }
}
