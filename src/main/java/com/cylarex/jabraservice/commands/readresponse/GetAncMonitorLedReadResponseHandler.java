/*
 * Records the headset's ANC monitor LED setting when the read succeeds, or marks that feature
 * unsupported on a NACK, and sends the client the matching reply.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetAncMonitorLedReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetAncMonitorLedReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.ancMonitorLedSupport = Headset.Supported.YES;
        // The value is taken from the first data byte, stored as it arrives.
        btp.mHeadset.ancMonitorLed = gnProtocol.getDataByte((byte) 0);
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // Support is set to NO before replying, so the peer's state is up to date when the client
        // is told.
        btp.mHeadset.ancMonitorLedSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }

}
