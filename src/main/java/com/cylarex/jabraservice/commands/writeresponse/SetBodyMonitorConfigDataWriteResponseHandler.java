/*
 * Handles the reply to the body monitor config-data write. A NACK sets bodyMonitorSupport to NO,
 * the same flag the reset handler sets, so a refusal of either command marks body monitoring
 * unsupported as a whole.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class SetBodyMonitorConfigDataWriteResponseHandler extends AbstractClientWriteResponseHandler{

    public SetBodyMonitorConfigDataWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage,clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) throws RemoteException {
        btp.mHeadset.bodyMonitorSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp,rwReq,btgn);
    }
}
