/*
 * Contract for finishing a read request: handle picks the handler by request, then handleResponse
 * or handleNack deals with the headset's answer.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

public interface ClientReadResponseHandler {

    /**
     * @return true if handled
     */
    boolean handle(@NonNull BtPeer.RwReq req);

    /**
     * Both callbacks may throw RemoteException when replying to the client fails.
     */
    void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException;

    void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol)throws RemoteException;
}
