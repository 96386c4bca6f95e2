/*
 * Handles replies to the panic config write; only the nack path is overridden, and it changes no
 * headset support flag.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigPanicWriteResponseHandler extends AbstractClientWriteResponseHandler {
    public SetConfigPanicWriteResponseHandler(final int clientRequestMessage, final int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }
    /**
     * A nack is logged with the request's message only when BuildConfig.LOGCAT is set, and then
     * goes to the shared unsupported-reply handling.
     */
    @Override
    public void handleNack(@NonNull BtPeer btp, BtPeer.RwReq req, GnProtocol gnProtocol) throws RemoteException {
        // The log tag is fixed and the message is appended, so the entry shows which request was
        // refused.
        if(BuildConfig.LOGCAT) {
            Log.d("ClientWriteResponseHand", "Not implemeted yet!!" + req.msg);
        }
        // For now treat it as a non supported command
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
