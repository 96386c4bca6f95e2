/*
 * Turns the band equalizer on or off with a one-byte write; nothing is cached on mHeadset.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigBandEqEnabledWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetConfigBandEqEnabledWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        final GnProtocol gnP = createGnProtocol(7);
        // Only an arg1 of exactly 1 sends 1; any other value, such as 2 or -1, sends 0.
        gnP.setDataByte(0, (byte) (msg.arg1 == 1 ? 1 : 0));
        writeRequest(btp, msg, gnP);

    }

}
