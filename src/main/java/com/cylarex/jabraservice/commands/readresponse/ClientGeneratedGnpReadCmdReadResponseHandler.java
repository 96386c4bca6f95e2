/*
 * Passes a raw frame back to a client that built its own GN read command, without decoding it. A
 * response and a NACK get the same treatment: each sends a success-coded reply to the requester
 * whose bundle holds the whole received frame, so the client reads the answer or the NACK from the
 * frame itself.
 */
package com.cylarex.jabraservice.commands.readresponse;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

class ClientGeneratedGnpReadCmdReadResponseHandler extends AbstractClientReadResponseHandler {

    public ClientGeneratedGnpReadCmdReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException {
        // With no reply-to messenger there is no one to tell, so the frame is dropped.
        if (req.replyTo == null)
            return;
        if (BuildConfig.LOGCAT)
            Log.d(TAG, "MSG_CLIENT_GENERATED_GNP_READ_COMMAND response");
        respond(btp, req, gnProtocol);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException {
        if (req.replyTo == null)
            return;
        if (BuildConfig.LOGCAT)
            Log.d(TAG, "MSG_CLIENT_GENERATED_GNP_READ_COMMAND NAK response");
        // A NACK is still reported as success; the frame in the bundle is what shows it was
        // refused.
        respond(btp, req, gnProtocol);
    }

    private void respond(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) {
        // The reply code is set here; the payload goes in the bundle under
        // KEY_CLIENT_GENERATED_GNP_COMMAND.
        Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
        try {
            Bundle b = new Bundle();
            b.putByteArray(KEY_CLIENT_GENERATED_GNP_COMMAND, gnProtocol.getFrame());
            mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg, b, btp);
        } catch (RemoteException e) {
            if (BuildConfig.LOGCAT)
                Log.w(TAG, "handleResponse - client is gone, continuing to process RW list");
        }
    }

}
