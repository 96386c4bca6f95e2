/*
 * Reads the mute reminder setting from a headset reply, caches it on the peer's Headset and passes
 * it to the client in arg1 of its own success message. The cache is updated whether or not a reply
 * is sent. A NACK marks support NO and calls handleReplyToUnsupported without the seq check used
 * in handleResponse.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetConfigMuteReminderReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetConfigMuteReminderReadResponseHandler(final int clientReqMessage,
                                                    final int clientReplyMessage) {
        super(clientReqMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp,
                               @NonNull BtPeer.RwReq req,
                               @NonNull GnProtocol gnProtocol) throws RemoteException {

        final Message msg2Reply = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
        // arg1 and muteReminder both take data byte 0, so the client sees the same value the
        // Headset caches.
        msg2Reply.arg1 = gnProtocol.getDataByte((byte) 0);

        btp.mHeadset.muteReminder = gnProtocol.getDataByte((byte) 0);
        btp.mHeadset.muteReminderSupport = Headset.Supported.YES;

        // Reply only when the request carries no sequence tag
        if(req.seq == 0)
            mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg2Reply, null, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp,
                           @NonNull BtPeer.RwReq req,
                           @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.muteReminderSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
