/*
 * Answers resound requests without reading the payload: any response yields the success reply and
 * any NACK the unsupported reply, both with the reply message fixed at construction.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class ResoundReadResponseHandler extends AbstractClientReadResponseHandler {

    public ResoundReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
