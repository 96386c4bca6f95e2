/*
 * Contract for headset event handlers: handle() reports whether a frame belongs to this handler,
 * and handleResponse() applies that frame to the peer and its clients.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

public interface ClientEventResponseHandler {

    boolean handle(@NonNull GnProtocol gnProtocol);

    void handleResponse(@NonNull BtPeer btp, @NonNull GnProtocol gnProtocol) throws RemoteException;
}
