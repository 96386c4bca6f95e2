/*
 * Sets hear-through with two data bytes, arg1 at index 0 and arg2 at index 1, cached as
 * hearThroughStatus and hearThroughFunction.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigHearThroughWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetConfigHearThroughWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        // Size 8 is one more than the single-byte handlers' 7 because two data bytes are written;
        // each is truncated to its low 8 bits.
        final GnProtocol gnP = createGnProtocol(8);
        gnP.setDataByte(0, (byte) msg.arg1);
        gnP.setDataByte(1, (byte) msg.arg2);
        btp.mHeadset.hearThroughStatus = msg.arg1;
        btp.mHeadset.hearThroughFunction = msg.arg2;
        writeRequest(btp, msg, gnP);
    }

}
