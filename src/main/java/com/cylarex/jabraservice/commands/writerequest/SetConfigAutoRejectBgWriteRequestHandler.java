/*
 * Writes the auto-reject setting from arg1 as one data byte and caches arg1 in
 * mHeadset.autoRejectBgWaiting.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigAutoRejectBgWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetConfigAutoRejectBgWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        final GnProtocol gnP = createGnProtocol(7);
        gnP.setDataByte(0, (byte) msg.arg1);
        // The cache is set before writeRequest is called and holds the untruncated int, not the
        // byte that is sent.
        btp.mHeadset.autoRejectBgWaiting = msg.arg1;
        writeRequest(btp, msg, gnP);
    }

}
