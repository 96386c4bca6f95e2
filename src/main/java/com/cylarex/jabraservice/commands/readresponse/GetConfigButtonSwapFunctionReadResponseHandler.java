/*
 * Caches the headset's button swap function setting on the peer's Headset and answers the client.
 * A response marks support YES and copies data byte 0; a NACK marks support NO without clearing
 * the previously stored value, then replies as unsupported.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetConfigButtonSwapFunctionReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetConfigButtonSwapFunctionReadResponseHandler(final int clientReqMessage,
                                                          final int clientReplyMessage) {
        super(clientReqMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp,
                               @NonNull BtPeer.RwReq req,
                               @NonNull GnProtocol gnProtocol) throws RemoteException {
        // Support and value are set before the reply call, so the Headset already holds the new
        // state when handleReplyToSuccess receives btp.
        btp.mHeadset.buttonSwapFunctionSupport = Headset.Supported.YES;
        btp.mHeadset.buttonSwapFunction = gnProtocol.getDataByte((byte) 0);
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp,
                           @NonNull BtPeer.RwReq req,
                           @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.buttonSwapFunctionSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
