/*
 * Replies to frames that clients build themselves. ACK and NACK are answered the same way: a
 * success-status message whose Bundle carries the received frame under
 * KEY_CLIENT_GENERATED_GNP_COMMAND.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

/**
 * Write response for clients sending their own rich gnp packets.
 * clients are responsible for checking on the ack.
 * we distribute both negative and positive acks
 */

class ClientGeneratedGnpWriteResponseHandler extends AbstractClientWriteResponseHandler {

    public ClientGeneratedGnpWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    protected void handleReplyToSuccess(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn, int clientReplyMessage) throws RemoteException {
        if (BuildConfig.LOGCAT) {
            Log.d(TAG, "MSG_CLIENT_GENERATED_GNP_WRITE_COMMAND response");
        }
        // Reached from the base handleResponse, so after an ACK the queue still moves on once this
        // reply has been sent.
        respond(btp, rwReq, btgn);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) throws RemoteException {
        if (BuildConfig.LOGCAT) {
            Log.d(TAG, "MSG_CLIENT_GENERATED_GNP_WRITE_COMMAND NAK response");
        }
        // A NACK also gets a success-status message; the client must read the attached frame to
        // see that the write was refused.
        respond(btp, rwReq, btgn);
    }

    private void respond(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) throws RemoteException {
        Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
        Bundle b = new Bundle();
        // The whole frame passed in for this response is copied into the Bundle, so the client can
        // inspect the outcome itself.
        b.putByteArray(KEY_CLIENT_GENERATED_GNP_COMMAND, btgn.getFrame());
        mReplyToMessenger.replyUsingReplyTo(rwReq.replyTo, msg, b, btp);
    }
}
