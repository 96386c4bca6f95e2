/*
 * Writes the caller-ID prompt setting: arg1 becomes the only data byte and is copied into
 * mHeadset.callIdPrompt.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigCallIdPromptWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetConfigCallIdPromptWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        // Size 7 matches every handler here that writes one byte at index 0.
        final GnProtocol gnP = createGnProtocol(7);
        gnP.setDataByte(0, (byte) msg.arg1);
        btp.mHeadset.callIdPrompt = msg.arg1;
        writeRequest(btp, msg, gnP);
    }

}
