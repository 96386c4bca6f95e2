/*
 * Writes the busylight setting from arg1 as one data byte and caches the same arg1 in
 * mHeadset.busylight before sending.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigBusylightWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetConfigBusylightWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        final GnProtocol gnP = createGnProtocol(7);
        // The cast keeps only the low 8 bits, so 255 and -1 both send 0xFF, while the cache keeps
        // them apart.
        gnP.setDataByte(0, (byte) msg.arg1);
        btp.mHeadset.busylight = msg.arg1;
        writeRequest(btp, msg, gnP);
    }

}
