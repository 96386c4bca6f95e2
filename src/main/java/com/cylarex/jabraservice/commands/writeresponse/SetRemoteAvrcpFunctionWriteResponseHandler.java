/*
 * Reacts to a headset NACK of a remote AVRCP function write by setting remote AVRCP support to NO
 * on the peer's headset and replying through the inherited unsupported path.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

/**
 * Handles responses for SET_REMOTE_AVRCP_FUNCTION commands.
 */
class SetRemoteAvrcpFunctionWriteResponseHandler extends AbstractClientWriteResponseHandler {

    public SetRemoteAvrcpFunctionWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // Stored before the inherited reply is handled, so the NO flag is already in place when
        // that code runs.
        btp.mHeadset.remoteAvrcpSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
