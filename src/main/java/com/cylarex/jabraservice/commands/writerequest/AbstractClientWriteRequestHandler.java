/*
 * Shared base for write handlers: each holds one client message code and the GN command and
 * subcommand bytes it writes. handle matches on msg.what, subclasses build a frame via
 * createGnProtocol, and writeRequest queues it on the peer.
 */
package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.Message;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

abstract class AbstractClientWriteRequestHandler implements ClientWriteRequestHandler {
    protected static final String TAG = "AbstractClientWriteRequ";
    protected static int FALSE = 0, TRUE =1;
    private final int mClientGetMessage;
    private final byte mGnCommand;
    private final byte mGnSubCommand;

    public AbstractClientWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
        mClientGetMessage = clientGetMessage;
        mGnCommand = gnCommand;
        mGnSubCommand = gnSubCommand;
    }

    @Override
    public boolean handle(@NonNull Message msg) {
        return msg.what == getClientGetMessage();
    }

    @Override
    public abstract void handleRequest(@NonNull BtPeer btp, @NonNull Message msg);

    protected void writeRequest(@NonNull BtPeer btp, @NonNull Message msg, @NonNull GnProtocol gnP) {
        // The request keeps msg.what and msg.replyTo so the peer's response can be routed back to
        // the requesting client.
        BtPeer.RwReq writeRequest = new BtPeer.RwReq(msg.what, gnP, msg.replyTo);
        btp.serviceRwRequests(writeRequest);
    }

    protected int getClientGetMessage() {
        return mClientGetMessage;
    }

    @NonNull
    protected GnProtocol createGnProtocol(@IntRange(from = Byte.MIN_VALUE, to = Byte.MAX_VALUE) int length) {
        return GnProtocol.cmdFactor(
          mGnCommand,
          mGnSubCommand,
          ATTRIB_WRITE,
          (byte) length
        );
    }

    /**
     * Counts arguments equal to TRUE, e.g. (1, 0, 1) gives 2; any value other than 1 is not
     * counted.
     */
    protected static int bodyMonitorSelectCount(int... selects) {
        int cnt = 0;
        for (int select : selects) {
            if (select == TRUE) {
                cnt ++;
            }
        }
        return cnt;
    }
}
