/*
 * Handles the reply to ending config mode: an ACK uses the base success reply and queue steps, and
 * a NACK only sends the unsupported reply, leaving the headset support flags unchanged.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

public class EndConfigModeWriteResponseHandler extends AbstractClientWriteResponseHandler{

    public EndConfigModeWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) throws RemoteException {
        handleReplyToUnsupported(btp, rwReq, btgn);
    }
}
