/*
 * Pushes a peer's state out to bound clients, including its connection status.
 */
package com.cylarex.jabraservice.internal;

import com.cylarex.jabraservice.BtPeer;

public interface IClientBroadcaster {
    void updateBoundClient(BtPeer btPeer);

    void broadcastConnectionStatus(BtPeer btPeer);

    void sendHsBroadCast(BtPeer btPeer);
}
