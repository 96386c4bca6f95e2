/*
 * Handles the headset's reply to a body-monitor stop write, clearing the peer's active flag on
 * both the success path and the nack path.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class SetBodyMonitorStopWriteResponseHandler extends AbstractClientWriteResponseHandler {
    public SetBodyMonitorStopWriteResponseHandler(final int clientRequestMessage, final int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    /**
     * On success, only the active flag is cleared; the RRI timers are left alone, unlike in the
     * start handler.
     */
    @Override
    protected void beforeReply(@NonNull BtPeer btp, BtPeer.RwReq req, GnProtocol gnProtocol) {
        btp.setBodyMonitorActive(false);
    }

    /**
     * On a nack, marks the feature NO and also clears the active flag, so a refused stop still
     * leaves monitoring recorded as inactive.
     */
    @Override
    public void handleNack(@NonNull BtPeer btp, BtPeer.RwReq req, GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.bodyMonitorSupport= Headset.Supported.NO;
        btp.setBodyMonitorActive(false);
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
