/*
 * Forwards data byte 0 of the headset's reply to the client as arg1 of a success message. The
 * reply is sent for every response, with none of the seq check some sibling handlers use. A NACK
 * is logged as unexpected and then answered through handleReplyToUnsupported.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

/**
 * No Headset field is written on either path of this handler; the value read goes to the client in
 * arg1.
 */
class GetConfigPanicReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetConfigPanicReadResponseHandler(final int clientReqMessage,
                                             final int clientReplyMessage) {
        super(clientReqMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp,
                               @NonNull BtPeer.RwReq req,
                               @NonNull GnProtocol gnProtocol) throws RemoteException {
        final Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
        // The byte is widened to int with its sign, so a raw 0xFF arrives in arg1 as -1.
        msg.arg1 = gnProtocol.getDataByte((byte) 0);
        mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg, null, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp,
                           @NonNull BtPeer.RwReq req,
                           @NonNull GnProtocol gnProtocol) throws RemoteException {
        logShouldNotHappenNack();
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
