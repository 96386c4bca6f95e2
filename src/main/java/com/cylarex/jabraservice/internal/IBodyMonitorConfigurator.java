/*
 * Applies body-monitor configuration and data-selection requests from a client Message to the
 * given peer.
 */
package com.cylarex.jabraservice.internal;

import android.os.Message;

import com.cylarex.jabraservice.BtPeer;

public interface IBodyMonitorConfigurator {
    void clientBodyMonitorConfigSelectRequest(BtPeer btp, Message msg);

    void clientBodyMonitorConfigDataRequest(BtPeer btp, Message msg);

    void clientBodyMonitorDataSelectRequest(BtPeer btp, Message msg);
}
