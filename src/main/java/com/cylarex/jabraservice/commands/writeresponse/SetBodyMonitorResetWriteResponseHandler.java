/*
 * Handles the reply to the body monitor reset. A NACK sets the shared bodyMonitorSupport flag to
 * NO, as the config-data handler does, and then sends the unsupported reply; an ACK takes the base
 * path.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class SetBodyMonitorResetWriteResponseHandler extends AbstractClientWriteResponseHandler{

    public SetBodyMonitorResetWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage,clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) throws RemoteException {
        btp.mHeadset.bodyMonitorSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp,rwReq,btgn);
    }
}
