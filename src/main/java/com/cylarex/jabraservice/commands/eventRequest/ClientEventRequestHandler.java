/*
 * Contract for handlers that match a client Message and send the matching request to a BtPeer.
 */
package com.cylarex.jabraservice.commands.eventRequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;

public interface ClientEventRequestHandler {

    boolean handle(@NonNull Message msg);

    void handleRequest(@NonNull BtPeer btp, @NonNull Message msg);

}
