/*
 * Changes up to three motion-sensor switches in one write. arg1 and arg2 are sent unchanged as two
 * data bytes, and the changed bits are mirrored into mHeadset.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigMotionSensorWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetConfigMotionSensorWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        final GnProtocol gnP = createGnProtocol(8);
        gnP.setDataByte(0, (byte) msg.arg1);
        gnP.setDataByte(1, (byte) msg.arg2);
        // arg1 selects which bits are being changed, arg2 holds their new values
        btp.mHeadset.motionsensorAnswercall = ((msg.arg1 & 1) == 0) ? btp.mHeadset.motionsensorAnswercall : ((msg.arg2 & 1) == 0 ? 0 : 1);
        btp.mHeadset.motionsensorEcoMode = ((msg.arg1 & 2) == 0) ? btp.mHeadset.motionsensorEcoMode : ((msg.arg2 & 2) == 0 ? 0 : 1);
        btp.mHeadset.motionsensorEnvironmentalMode = ((msg.arg1 & 4) == 0) ? btp.mHeadset.motionsensorEnvironmentalMode : ((msg.arg2 & 4) == 0 ? 0 : 1);
        writeRequest(btp, msg, gnP);
    }

}
