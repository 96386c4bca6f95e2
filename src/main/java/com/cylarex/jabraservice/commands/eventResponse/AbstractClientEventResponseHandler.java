/*
 * Base class for handlers of event frames that arrive from the headset. handle() matches a frame
 * only by its command byte against the one given at construction, and sub-command dispatch is left
 * to subclasses. The helpers let subclasses push the peer's updated state to clients through the
 * shared IClientBroadcaster, either to bound clients alone or also as a headset broadcast.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

abstract class AbstractClientEventResponseHandler implements
        ClientEventResponseHandler {
    protected static final String TAG = "ClientEventResponseHand";
    private final byte mGnCommand;
    private final IClientBroadcaster mClientBroadcaster;

    public AbstractClientEventResponseHandler(byte gnCommand,
            IClientBroadcaster clientBroadcaster) {
        mGnCommand = gnCommand;
        mClientBroadcaster = clientBroadcaster;
    }

    @Override
    public boolean handle(@NonNull GnProtocol gnProtocol) {
        return gnProtocol.getCmd() == getGnCommand();
    }

    protected byte getGnCommand() {
        return mGnCommand;
    }

    /**
     * Sends the headset broadcast first and then updates the bound client, for the same peer.
     */
    protected void updateClientAndBroadcast(@NonNull BtPeer btp) {
        mClientBroadcaster.sendHsBroadCast(btp);
        mClientBroadcaster.updateBoundClient(btp);
    }

    protected void updateClient(@NonNull BtPeer btp) {
        mClientBroadcaster.updateBoundClient(btp);
    }

    protected void broadcastConnectionStatus(@NonNull BtPeer btp) {
        mClientBroadcaster.broadcastConnectionStatus(btp);
    }
}
