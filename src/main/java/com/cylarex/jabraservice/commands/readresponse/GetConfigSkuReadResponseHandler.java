/*
 * Reads the headset's SKU string from its reply, caches a trimmed copy on the peer's Headset and
 * replies to the client. A NACK marks skuSupport NO and leaves the last stored sku in place.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetConfigSkuReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetConfigSkuReadResponseHandler(final int clientReqMessage,
                                           final int clientReplyMessage) {
        super(clientReqMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp,
                               @NonNull BtPeer.RwReq req,
                               @NonNull GnProtocol gnProtocol) throws RemoteException {
        String tmp = gnProtocol.getDataString(0);
        // trim strips leading and trailing characters at or below U+0020, which covers NUL as well
        // as spaces, so padding on either side of the SKU is dropped before it is cached.
        btp.mHeadset.sku = tmp.trim();
        btp.mHeadset.skuSupport = Headset.Supported.YES;
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp,
                           @NonNull BtPeer.RwReq req,
                           @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.skuSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
