/*
 * Turns a client Message into a GN protocol read request queued on a BtPeer. Each handler is bound
 * to one client message code and one command/sub-command pair. handle() matches on msg.what, and
 * handleRequest() asks the subclass for a frame, wraps it with the code and msg.replyTo, and
 * passes it to the peer.
 */
package com.cylarex.jabraservice.commands.readrequest;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

abstract class AbstractClientReadRequestHandler
        implements ClientReadRequestHandler {

    protected static final String TAG = "ClientReadRequestHan";

    /**
     * Int flags that subclasses compare against the headset's int select fields.
     */
    protected static int
            FALSE = 0,
            TRUE = 1;

    private final int mClientGetMessage;
    private final byte mGnCommand;
    private final byte mGnSubCommand;

    public AbstractClientReadRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
        mClientGetMessage = clientGetMessage;
        mGnCommand = gnCommand;
        mGnSubCommand = gnSubCommand;
    }

    @Override
    public boolean handle(@NonNull Message msg) {
        return msg.what == getClientGetMessage();
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg, int seq) {
        byte cmd = mGnCommand;
        byte subCmd = mGnSubCommand;

        GnProtocol gnP = createGnProtocol(btp, msg, cmd, subCmd);

        // A null from the subclass means no extra data, so a basic read frame of length LEN_BASIC
        // is built from the stored pair.
        if (gnP == null) gnP = GnProtocol.cmdFactor(cmd, subCmd, ATTRIB_READ, LEN_BASIC);

        BtPeer.RwReq readRequest = new BtPeer.RwReq(msg.what, gnP, msg.replyTo);
        readRequest.seq = seq;

        btp.serviceRwRequests(readRequest);
    }

    protected int getClientGetMessage() {
        return mClientGetMessage;
    }

    @Nullable
    protected abstract GnProtocol createGnProtocol(@NonNull BtPeer btp, @NonNull Message msg, byte cmd, byte subCmd);
}
