/*
 * Sets the ANC monitor LED. The low byte of msg.arg1 is sent as one data byte, and the full int is
 * stored on the headset beforehand.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetAncMonitorLedWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetAncMonitorLedWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
        super(clientGetMessage, gnCommand, gnSubCommand);
    }

    @Override
    public void handleRequest(@NonNull final BtPeer btp, @NonNull final Message msg) {
        final GnProtocol gnP = createGnProtocol(7);
        gnP.setDataByte(0, (byte) msg.arg1);
        // Cached before writeRequest, so the stored value changes even if the write fails, and it
        // is not truncated the way the sent byte is.
        btp.mHeadset.ancMonitorLed = msg.arg1;
        writeRequest(btp, msg, gnP);
    }
}
