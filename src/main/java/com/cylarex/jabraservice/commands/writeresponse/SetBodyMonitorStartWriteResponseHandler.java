/*
 * Handles the headset's reply to a body-monitor start write by updating the peer's monitoring
 * state, using the hooks of AbstractClientWriteResponseHandler for the success and nack cases.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class SetBodyMonitorStartWriteResponseHandler extends AbstractClientWriteResponseHandler {
    public SetBodyMonitorStartWriteResponseHandler(final int clientRequestMessage, final int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    /**
     * On success, sets the active flag first and then resets the RRI timers on the peer.
     */
    @Override
    protected void beforeReply(@NonNull BtPeer btp, BtPeer.RwReq req, GnProtocol gnProtocol) {
        btp.setBodyMonitorActive(true);
        btp.resetRRItimers();
    }
    /**
     * On a nack, clears the active flag and marks the feature NO before delegating, so the peer is
     * not left flagged active for a start the headset refused.
     */
    @Override
    public void handleNack(@NonNull BtPeer btp, BtPeer.RwReq req, GnProtocol gnProtocol) throws RemoteException {
        btp.setBodyMonitorActive(false);
        btp.mHeadset.bodyMonitorSupport= Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
