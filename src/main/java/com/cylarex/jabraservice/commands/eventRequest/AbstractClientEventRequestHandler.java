/*
 * Base class for handlers that turn a client's event-request Message into a GN protocol frame and
 * write it to the peer. A handler claims a message when msg.what equals the code it was built
 * with. handleRequest asks the subclass for a frame built from the stored command and sub-command,
 * and writes whatever frame results through btp.write.
 */
package com.cylarex.jabraservice.commands.eventRequest;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

abstract class AbstractClientEventRequestHandler implements
        ClientEventRequestHandler {
    protected static final String TAG = "ClientEventRequestH";
    private final int mClientEventMessage;
    private final byte mGnCommand;
    private final byte mGnSubCommand;

    public AbstractClientEventRequestHandler(int clientEventMessage,
            byte gnCommand, byte gnSubCommand) {
        mClientEventMessage = clientEventMessage;
        mGnCommand = gnCommand;
        mGnSubCommand = gnSubCommand;
    }

    @Override
    public boolean handle(@NonNull Message msg) {
        return msg.what == getClientEventMessage();
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        byte cmd = mGnCommand;
        byte subCmd = mGnSubCommand;
        GnProtocol gnP = createGnProtocol(btp, msg, cmd, subCmd);
        // A null from the subclass means the request needs no payload, so a basic event frame of
        // length LEN_BASIC is built from the same command and sub-command.
        if (gnP == null) {
            gnP = GnProtocol.cmdFactor(cmd, subCmd, ATTRIB_EVENT, LEN_BASIC);
        }
        btp.write(gnP.getByte());
    }

    protected int getClientEventMessage() {
        return mClientEventMessage;
    }

    /**
     * May return null to ask for the default frame; the cmd and subCmd arguments are the values
     * given to the constructor.
     */
    @Nullable
    protected abstract GnProtocol createGnProtocol(@NonNull BtPeer btp,
            @NonNull Message msg, byte cmd, byte subCmd);
}
