/*
 * Generic handler for write commands that need no special follow-up: success replies come from the
 * base class, and a NACK sends the unsupported reply with the same reply id.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class NoPayloadWriteResponseHandler extends AbstractClientWriteResponseHandler{

    public NoPayloadWriteResponseHandler(int msg, int response) {
        super(msg, response);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) throws RemoteException {
        handleReplyToUnsupported(btp, rwReq, btgn);
    }
}
