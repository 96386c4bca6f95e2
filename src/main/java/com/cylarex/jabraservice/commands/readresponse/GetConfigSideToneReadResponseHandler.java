/*
 * Stores a two-byte sidetone reply on the peer's Headset and replies to the client. A response
 * marks support YES and takes the status from data byte 0 and the level from byte 1; a NACK marks
 * support NO, keeps both stored values and replies as unsupported.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetConfigSideToneReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetConfigSideToneReadResponseHandler(final int clientReqMessage,
                                                final int clientReplyMessage) {
        super(clientReqMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp,
                               @NonNull BtPeer.RwReq req,
                               @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.sideToneSupport = Headset.Supported.YES;
        btp.mHeadset.sideToneStatus = gnProtocol.getDataByte((byte) 0);
        // A reply of {1, 5} stores status 1 and level 5; the level is not checked against any
        // range.
        btp.mHeadset.sideToneLevel = gnProtocol.getDataByte((byte) 1);
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp,
                           @NonNull BtPeer.RwReq req,
                           @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.sideToneSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
