/*
 * Handles reads that carry no request data. It supplies no frame, so the base class sends the
 * basic read built from its command pair.
 */
package com.cylarex.jabraservice.commands.readrequest;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class NoPayloadReadRequest
        extends AbstractClientReadRequestHandler {

    public NoPayloadReadRequest(int getMessage, byte gnCommand, byte gnSubCommand) {
        super(getMessage, gnCommand, gnSubCommand);
    }

    @Nullable
    @Override
    protected GnProtocol createGnProtocol(@NonNull BtPeer btp, @NonNull Message msg, byte cmd, byte subCmd){
        // Null is the signal for the default frame.
        return null;
    }
}
