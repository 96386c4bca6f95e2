/*
 * Sends arg1 as one data byte; unlike most handlers here, nothing is cached on mHeadset.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigIntellitoneWriteRequestHandler extends AbstractClientWriteRequestHandler {
    public SetConfigIntellitoneWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        final GnProtocol gnP = createGnProtocol(7);
        // Only arg1's low 8 bits are sent; arg2 is not read.
        gnP.setDataByte(0, (byte) msg.arg1);
        writeRequest(btp, msg, gnP);
    }
}
