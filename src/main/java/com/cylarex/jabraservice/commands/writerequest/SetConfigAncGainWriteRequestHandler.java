/*
 * Sets the active-noise-cancellation gain: arg1 is cached on mHeadset and sent as a single byte.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigAncGainWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetConfigAncGainWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        final GnProtocol gnP = createGnProtocol(7);
        // The byte goes at the protocol's gain offset rather than index 0. The cache keeps the
        // full int, so an arg1 of 300 is stored as 300 but sent as 44.
        gnP.setDataByte(GnProtocol.GNP_CONFIG_ANC_GAIN_OFFSET_WRITEGAIN, (byte) msg.arg1);
        btp.mHeadset.activeNoiseCancellationGain = msg.arg1;
        writeRequest(btp, msg, gnP);
    }

}
