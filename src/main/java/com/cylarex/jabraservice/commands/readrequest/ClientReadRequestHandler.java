/*
 * Read handler contract: handle() claims a client Message, and handleRequest() sends its read with
 * a sequence number.
 */
package com.cylarex.jabraservice.commands.readrequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;

public interface ClientReadRequestHandler {
    boolean handle(@NonNull Message msg);

    void handleRequest(@NonNull BtPeer btp, @NonNull Message msg, int seq);
}
