/*
 * Builds Android Message replies and sends them to clients over Messenger. Replies go either to a
 * request's replyTo Messenger or to a BoundClient. Simple messages put the reply id in what and a
 * status in arg2. Generic replies answer with the request's what plus one. Resound and transparent
 * payloads are forwarded as byte arrays in a Bundle. Some methods pass on RemoteException from a
 * departed client, while others catch it and log it.
 */
package com.cylarex.jabraservice.internal.impl;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

/**
 * See {@link com.cylarex.jabraservice.internal.IReplyToMessenger} for details.
 */
public class ReplyToMessengerImpl implements IReplyToMessenger {

    private static final String TAG = "ReplyToMessengerImpl";

    @NonNull
    @Override
    public Message obtainMessageSimpleSuccess(int replyId) {
        // arg1 starts at 0 and arg2 is ST_SUCCESS; the forward methods overwrite arg1 after
        // obtaining the message.
        return Message.obtain(null, replyId, 0, ST_SUCCESS);
    }

    @NonNull
    @Override
    public Message obtainMessageSimpleUnsupported(int replyId) {
        // arg2 of ST_UNSUPPORTED marks the request as unsupported, where the success variant
        // leaves arg2 at ST_SUCCESS; what and arg1 carry over the same way.
        return Message.obtain(null, replyId, 0, ST_UNSUPPORTED);
    }

    @Override
    public void replyUsingReplyTo(@Nullable Messenger replyTo, Message msg, Bundle data, BtPeer btp)
        throws RemoteException {
        // With no replyTo the reply is logged and dropped, never sent.
        if(replyTo == null) {
            if (BuildConfig.LOGCAT) {
                Log.e(TAG, "replyTo == null for reply:" + msg.what + ", " + btp.mHeadset.toString());
            }
            return;
        }

        // A fresh Bundle is made so the headset can still be attached when the caller passes no
        // data.
        if(data == null) {
            data = new Bundle();
        }

        // Every sent reply carries the peer's headset, replacing any KEY_HEADSET entry already in
        // the caller's Bundle.
        data.putSerializable(KEY_HEADSET, btp.mHeadset);
        msg.setData(data);
        if (BuildConfig.LOGCAT) {
            Log.d(TAG, "reply:" + msg.what + ", " + btp.mHeadset.toString());
        }
        replyTo.send(msg);
    }

    @Override
    public void replyUsingReplyTo(@NonNull Messenger replyTo, int replyWhat, BtPeer btp ) {
        // Both arg1 and arg2 are 0 here, unlike the simple success and unsupported messages.
        Message replyMsg = Message.obtain(null, replyWhat, 0, 0);
        try {
            replyUsingReplyTo(replyTo, replyMsg, null, btp);
        } catch (RemoteException rex) {
            // The exception is only printed, so callers of this overload never learn that the send
            // failed.
            rex.printStackTrace();
            // client's gone
        }
    }

    @Override
    public void handleGenericMessageReply(Message msg, int status) {
        handleGenericMessageReply(msg, null, status);
    }

    @Override
    public void handleGenericMessageReply(@NonNull Message msg, Bundle data, int status) {
        // A request without replyTo gets no reply at all.
        if (null != msg.replyTo) {

            // For example, a request with what 40 and arg1 7 gets the reply what 41, arg1 7, with
            // the status in arg2.
            Message reply = Message.obtain(null, msg.what + 1, msg.arg1, status);
            if (null != data) {
                // TODO: make sure bundle does not contain any Parcelables at this point
                reply.setData(data);
            }

            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                Log.i(TAG, "Client is gone: " + msg.replyTo);
            }
        }
    }

    @Override
    public boolean forwardResoundData(@NonNull BoundClientHandler.BoundClient bc, @NonNull GnProtocol gnProtocol, int what
        , int msgResoundArg) throws RemoteException {
        // The result is true only when the payload was handed to a resound client, and false when
        // bc is null or has none.
        boolean rc = false;
        if ( bc != null && bc.hasResoundClient()) {
            Message msg = obtainMessageSimpleSuccess(what);
            msg.arg1 = msgResoundArg;

            Bundle b = new Bundle();
            b.putByteArray(KEY_RESOUND_DATA, gnProtocol.getData());
            msg.setData(b);
            bc.send(msg);
            rc = true;
            if (BuildConfig.LOGCAT) {
                Log.d(TAG, "Forward Resound data, arg1:" + msg.arg1 + ", bytes: " + gnProtocol.getData().length);
            }
        }
        return rc;
    }

    @Override
    public void forwardTransparent(@NonNull BtPeer btp, @NonNull GnProtocol gnProtocol) {
        // If no transparent client exists for this peer, the data is dropped without any log.
        BoundClientHandler.BoundClient bc = BoundClientHandler.transparentClient(btp);
        if (bc != null) {
            Message msg = obtainMessageSimpleSuccess(MSG_TRANSPARENT_DATA);
            msg.arg1 = MSG_TRANSPARENT_EVENT;

            Bundle b = new Bundle();
            b.putByteArray(KEY_TRANSPARENT_DATA_02, gnProtocol.getData());
            msg.setData(b);
            bc.send(msg);
            if (BuildConfig.LOGCAT) {
                Log.d(TAG, "Forward transparent data, arg1:" + msg.arg1 + ", bytes: " + gnProtocol.getData().length);
            }
        }
    }
}
