/*
 * Records the headset's ANC LED setting when the read succeeds, or marks the feature as
 * unsupported on a NACK, and answers the client either way.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetAncLedReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetAncLedReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.ancLedSupport = Headset.Supported.YES;
        // The setting is the first data byte, stored unconverted.
        btp.mHeadset.ancLed = gnProtocol.getDataByte((byte) 0);
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // A NACK means the headset lacks the feature, so support becomes NO.
        btp.mHeadset.ancLedSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }

}
