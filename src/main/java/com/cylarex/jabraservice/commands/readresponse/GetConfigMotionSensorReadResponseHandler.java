/*
 * Decodes a bit-packed motion sensor setting from data byte 0 into three separate 0/1 fields on
 * the peer's Headset and replies to the client. A NACK only marks support NO, leaves the three
 * flags as they were and replies as unsupported.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetConfigMotionSensorReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetConfigMotionSensorReadResponseHandler(final int clientReqMessage,
                                                    final int clientReplyMessage) {
        super(clientReqMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp,
                               @NonNull BtPeer.RwReq req,
                               @NonNull GnProtocol gnProtocol) throws RemoteException {

        // Motion sensor settings, are:
        //
        // bit 0 = Answer/reject calls
        // bit 1 = Eco mode
        // bit 2 = Environment sensor

        btp.mHeadset.motionsensorSupport = Headset.Supported.YES;
        // Each flag masks one bit and maps any nonzero result to 1; e.g. byte 0x05 gives
        // answer-call 1, eco mode 0 and environmental mode 1. Bits above bit 2 are ignored.
        btp.mHeadset.motionsensorAnswercall = (gnProtocol.getDataByte((byte) 0) & 1) == 0 ? 0 : 1;
        btp.mHeadset.motionsensorEcoMode = (gnProtocol.getDataByte((byte) 0) & 2) == 0 ? 0 : 1;
        btp.mHeadset.motionsensorEnvironmentalMode = (gnProtocol.getDataByte((byte) 0) & 4) == 0 ? 0 : 1;
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp,
                           @NonNull BtPeer.RwReq req,
                           @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.motionsensorSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
