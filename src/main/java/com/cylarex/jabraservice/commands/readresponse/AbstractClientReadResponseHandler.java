/*
 * Base class for the read-response handlers: each instance is bound to one client request code and
 * one reply code, and it claims a completed request when the request's message code matches.
 * Subclasses decode the headset's answer, then call the shared helpers, which build a success or
 * unsupported reply for the reply code and send it to the request's reply-to messenger through a
 * messenger helper each instance creates for itself.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IReplyToMessenger;
import com.cylarex.jabraservice.internal.impl.ReplyToMessengerImpl;

abstract class AbstractClientReadResponseHandler implements ClientReadResponseHandler {

    protected static final String TAG = "ClientReadResponseHandl";

    private final int mClientRequestMessage;
    private final int mClientReplyMessage;
    /**
     * Built once per handler in the constructor, so handlers do not share a messenger helper.
     */
    protected final IReplyToMessenger mReplyToMessenger;

    public AbstractClientReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        mClientRequestMessage = clientRequestMessage;
        mClientReplyMessage = clientReplyMessage;
        mReplyToMessenger = new ReplyToMessengerImpl();
    }

    @Override
    public boolean handle(@NonNull BtPeer.RwReq req) {
        // Matches only on the request code, so the request's reply-to and payload play no part in
        // choosing a handler.
        return req.msg == getClientRequestMessage();
    }

    /**
     * Sends a bare success reply with no bundle; any read values reach the client only through the
     * peer passed along.
     */
    protected void handleReplyToSuccess(@NonNull BtPeer.RwReq req, BtPeer btp)
            throws RemoteException {
        Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
        mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg, null, btp);
    }

    protected int getClientReplyMessage() {
        return mClientReplyMessage;
    }

    protected int getClientRequestMessage() {
        return mClientRequestMessage;
    }

    protected void handleReplyToUnsupported(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException {
        Message msg = mReplyToMessenger.obtainMessageSimpleUnsupported(getClientReplyMessage());
        mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg, null, btp);
    }

    /**
     * Logs only when the LOGCAT build flag is set.
     */
    protected void logShouldNotHappenNack() {
        if (BuildConfig.LOGCAT)
            Log.d(TAG, "NACK received for GN read commmand:" + getClientRequestMessage() +
                            ", which should never be possible, clientReply:" + getClientReplyMessage()
            );
    }

}
