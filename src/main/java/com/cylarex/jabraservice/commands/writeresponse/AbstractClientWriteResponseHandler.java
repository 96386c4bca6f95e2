/*
 * Base class for handlers that turn a headset's answer to a queued write request into a reply to
 * the client that asked for it. Each instance is tied to one client request id, which handle()
 * compares with the queued request, and to one reply id that is sent back to the client.
 * handleResponse fixes the order of steps: the beforeReply hook, the success reply, the afterReply
 * hook, a setting-change notification through BoundClientHandler, and then the peer's request
 * queue moves on. Subclasses must supply handleNack, and they may override the hooks or the reply
 * step.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IReplyToMessenger;
import com.cylarex.jabraservice.internal.impl.ReplyToMessengerImpl;

abstract class AbstractClientWriteResponseHandler implements ClientWriteResponseHandler {

    protected static final String TAG = "ClientWriteResponseHand";
    /**
     * Built once in the constructor and visible to subclasses, so they can build and send their
     * own replies through it.
     */
    protected final IReplyToMessenger mReplyToMessenger;
    /**
     * The request id is only used for matching in handle(); the reply id is used for both the
     * success and the unsupported replies.
     */
    private final int mClientRequestMessage;
    private final int mClientReplyMessage;

    public AbstractClientWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        mClientRequestMessage = clientRequestMessage;
        mClientReplyMessage = clientReplyMessage;

        mReplyToMessenger = new ReplyToMessengerImpl();
    }

    /**
     * Matching depending on client-message id only.
     */
    @Override
    public boolean handle(@NonNull BtPeer.RwReq rwReq) {
        // Nothing else in the request, such as its payload, is looked at.
        return rwReq.msg == getClientRequestMessage();
    }

    /**
     * Final, so no subclass can skip the queue steps at the end; subclasses change the behaviour
     * through beforeReply, handleReplyToSuccess and afterReply instead.
     */
    @Override
    public final void handleResponse(@NonNull BtPeer btp,
                                     @NonNull BtPeer.RwReq rwReq,
                                     @NonNull GnProtocol btgn) throws RemoteException {

        beforeReply(btp, rwReq, btgn);
        try {
            // A RemoteException here means the client's messenger is gone; it is swallowed so that
            // the hook, the notification and the queue steps below still run.
            handleReplyToSuccess(btp, rwReq, btgn, getClientReplyMessage());
        } catch (RemoteException e) {
            //Client is gone
            if (BuildConfig.LOGCAT) {
                Log.w(TAG, "handleResponse - client is gone, continuing to process RW list");
            }
        }
        // Runs even when the reply failed, so subclass state updates do not depend on the client
        // still being alive.
        afterReply(btp, rwReq, btgn);

        BoundClientHandler.distributeSettingChangeNotification(btp, rwReq.replyTo, rwReq.msg);

        //Remove the responded request and activate next (if any)
        btp.popFirstRwReq();
        btp.serviceRwRequests(null);
    }

    protected int getClientReplyMessage() {
        return mClientReplyMessage;
    }

    protected int getClientRequestMessage() {
        return mClientRequestMessage;
    }

    protected void beforeReply(@NonNull BtPeer btp,
                               @NonNull BtPeer.RwReq rwReq,
                               @NonNull GnProtocol btgn) {
    }

    /**
     * Send success reply to client.
     */
    protected void handleReplyToSuccess(@NonNull BtPeer btp,
                                        @NonNull BtPeer.RwReq rwReq,
                                        @NonNull GnProtocol btgn,
                                        int clientReplyMessage) throws RemoteException {

        // The reply carries only the reply id and a success status; the null argument below means
        // no Bundle is attached.
        Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(clientReplyMessage);

        mReplyToMessenger.replyUsingReplyTo(rwReq.replyTo,
                msg,
                null,
                btp);
    }

    protected void afterReply(@NonNull BtPeer btp,
                              @NonNull BtPeer.RwReq rwReq,
                              @NonNull GnProtocol btgn) {
    }

    /**
     * Send unsupported reply to client.
     */
    protected void handleReplyToUnsupported(@NonNull BtPeer btp,
                                            @NonNull BtPeer.RwReq rwReq,
                                            @NonNull GnProtocol btgn) throws RemoteException {
        // Same reply id as the success path; only the message built by
        // obtainMessageSimpleUnsupported differs.
        Message msg = mReplyToMessenger.obtainMessageSimpleUnsupported(getClientReplyMessage());

        mReplyToMessenger.replyUsingReplyTo(rwReq.replyTo, msg, null, btp);
    }

    /**
     * For subclasses whose command should always be ACKed; it logs both ids, but only when logging
     * is on in the build.
     */
    protected void logShouldNotHappenNack() {
        if (BuildConfig.LOGCAT) {
            Log.d(TAG, "NACK received for GN write commmand:" + getClientRequestMessage() +
                    ", which should never be possible, clientReply:" + getClientReplyMessage());
        }
    }
}
