/*
 * Disconnects or reconnects a peer; reconnect reports its outcome as a boolean. Also exposes two
 * delay constants, both 4000.
 */
package com.cylarex.jabraservice.internal;

import com.cylarex.jabraservice.BtPeer;

public interface IConnector {
    public static final int CONNECT_DELAY = 4000;
    public static final int DISCONNECT_DELAY = 4000;

    void disconnect(BtPeer btp);

    boolean reconnect(BtPeer btp, boolean forceRefresh);
}
