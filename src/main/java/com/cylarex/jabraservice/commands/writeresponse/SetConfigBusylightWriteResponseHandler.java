/*
 * Handles a headset nack for the busylight config write by recording busylight as unsupported on
 * the peer's headset record.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class SetConfigBusylightWriteResponseHandler extends AbstractClientWriteResponseHandler {
    public SetConfigBusylightWriteResponseHandler(final int clientRequestMessage, final int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    /**
     * The flag is set to NO before delegating, so anything reached through
     * handleReplyToUnsupported already sees busylight as unsupported.
     */
    @Override
    public void handleNack(@NonNull BtPeer btp, BtPeer.RwReq req, GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.busylightSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
