/*
 * Records the auto-reject-while-busy-or-waiting setting when the read succeeds, and marks it
 * unsupported on a NACK, replying to the client in both cases.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetConfigAutoRejectBgWaitingReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetConfigAutoRejectBgWaitingReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.autoRejectBgWaitingSupport = Headset.Supported.YES;
        // The first data byte is stored as the setting, with no conversion.
        btp.mHeadset.autoRejectBgWaiting = gnProtocol.getDataByte((byte) 0);
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // A NACK means the headset cannot report this setting, so support becomes NO.
        btp.mHeadset.autoRejectBgWaitingSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }

}
