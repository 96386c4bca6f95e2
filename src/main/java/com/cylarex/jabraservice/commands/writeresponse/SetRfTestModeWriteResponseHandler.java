/*
 * Reacts to a headset NACK of an RF test mode write by setting RF test mode support to NO on the
 * peer's headset and then replying through the inherited unsupported path.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

/**
 * Handles responses for SET_RF_TEST_MODE commands.
 */
class SetRfTestModeWriteResponseHandler extends AbstractClientWriteResponseHandler {

    public SetRfTestModeWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // Set ahead of the reply, so the headset holds the NO flag before the inherited handler
        // runs.
        btp.mHeadset.rfTestModeSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
