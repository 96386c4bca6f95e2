/*
 * Reacts to a headset's NACK of a cookie write. It marks cookie support as NO on the peer's
 * headset, then hands the request to the inherited unsupported-reply path.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

/**
 * Handles responses for SET_COOKIE commands.
 */
class SetCookieWriteResponseHandler extends AbstractClientWriteResponseHandler {

    public SetCookieWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // The flag is set before the inherited reply runs, so the headset state already shows
        // cookie support as NO by then.
        btp.mHeadset.cookieSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
