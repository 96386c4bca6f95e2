/*
 * Writes the in-ear detection setting from arg1 as one data byte and caches arg1 in
 * mHeadset.inEarDetect.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigInEarDetectWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetConfigInEarDetectWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        final GnProtocol gnP = createGnProtocol(7);
        gnP.setDataByte(0, (byte) msg.arg1);
        // Set before the write is sent and with the untruncated int, so values outside 0 to 255
        // differ from what goes in the packet.
        btp.mHeadset.inEarDetect = msg.arg1;
        writeRequest(btp, msg, gnP);
    }

}
