/*
 * Sends replies back to clients through a request's replyTo Messenger. It builds simple success or
 * unsupported messages, replies to a request with a status and optional Bundle, and forwards GN
 * protocol data to a bound client or to a peer transparently.
 */
package com.cylarex.jabraservice.internal;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

public interface IReplyToMessenger {

    /**
     * This overload accepts a nullable Messenger and may throw RemoteException, whereas the
     * int-what overload below requires a non-null Messenger and declares no exception.
     */
    void replyUsingReplyTo(@Nullable Messenger replyTo, Message responseMessage, Bundle responseData, BtPeer btp) throws RemoteException;

    @NonNull
    Message obtainMessageSimpleSuccess(int replyId);

    @NonNull
    Message obtainMessageSimpleUnsupported(int replyId);

    void replyUsingReplyTo(@NonNull Messenger replyTo, int whatId, BtPeer btp);

    void handleGenericMessageReply(Message request, final int status);

    void handleGenericMessageReply(@NonNull Message request, Bundle replyData, final int status);

    boolean forwardResoundData(@NonNull BoundClientHandler.BoundClient client, @NonNull GnProtocol protocol, final int what, final int msgResoundArg) throws RemoteException;

    void forwardTransparent(@NonNull BtPeer btp, @NonNull GnProtocol gnProtocol);
}
