/*
 * Sends arg1 as the single data byte of a button-swap write and records it in
 * mHeadset.buttonSwapFunction.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigButtonSwapFunctionWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetConfigButtonSwapFunctionWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        final GnProtocol gnP = createGnProtocol(7);
        gnP.setDataByte(0, (byte) msg.arg1);
        // The recorded value is the full int while only its low byte is sent, so 256 is recorded
        // as 256 and sent as 0.
        btp.mHeadset.buttonSwapFunction = msg.arg1;
        writeRequest(btp, msg, gnP);
    }

}
