/*
 * Handles replies to the ANC gain config write; only the nack path is overridden, and it changes
 * no headset support flag.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigAncGainWriteResponseHandler extends AbstractClientWriteResponseHandler {
    public SetConfigAncGainWriteResponseHandler(final int clientRequestMessage, final int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    /**
     * A nack goes straight to the shared unsupported-reply handling, so ANC gain support stays as
     * it was on the headset record.
     */
    @Override
    public void handleNack(@NonNull BtPeer btp, BtPeer.RwReq req, GnProtocol gnProtocol) throws RemoteException {
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
