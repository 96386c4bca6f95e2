/*
 * Handles the reply to the ANC monitor LED write. A NACK sets ancMonitorLedSupport to NO on the
 * peer's headset, then replies unsupported; an ACK leaves the flag alone and uses the base success
 * path.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class SetAncMonitorLedWriteResponseHandler extends AbstractClientWriteResponseHandler {

    public SetAncMonitorLedWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) throws RemoteException {
        btp.mHeadset.ancMonitorLedSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, rwReq, btgn);
    }
}
