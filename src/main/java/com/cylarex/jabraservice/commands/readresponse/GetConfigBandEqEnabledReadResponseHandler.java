/*
 * Reports whether the band equalizer is enabled through the reply's arg1 alone, without writing to
 * the peer's headset state. A NACK clears equalizer support and the band list, then replies as
 * unsupported.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetConfigBandEqEnabledReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetConfigBandEqEnabledReadResponseHandler(int clientRequestMessage,
            int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException {
        Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
        // Only a first data byte of exactly 0x01 gives arg1 = 1; 0x00, 0x02 or any other value
        // gives 0.
        msg.arg1 = (gnProtocol.getDataByte((byte) 0) != 0x01) ? 0 : 1;
        mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg, null, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // Support is set to NO and the bands to an empty array, not null, before the unsupported
        // reply is sent.
        btp.mHeadset.equalizerSupport = Headset.Supported.NO;
        btp.mHeadset.equalizerBands = new float[0];
        handleReplyToUnsupported(btp, req, gnProtocol);
    }

}
