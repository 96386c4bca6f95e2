/*
 * Contract for write handlers: handle tells whether a client message is meant for this handler,
 * and handleRequest then sends it to the given peer.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;

public interface ClientWriteRequestHandler {
    boolean handle(@NonNull Message msg);
    void handleRequest(@NonNull BtPeer peer,@NonNull Message msg);
}
