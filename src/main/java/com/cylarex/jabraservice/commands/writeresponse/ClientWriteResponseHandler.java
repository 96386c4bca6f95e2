package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

/**
 * One handler per client write command. handle selects the handler, then handleNack or
 * handleResponse answers the request.
 */
public interface ClientWriteResponseHandler {

    /**
     * handle the request or not.
     */
    boolean handle(@NonNull BtPeer.RwReq rwrq);

    /**
     * Unsuccessful write command. The right thing to do is most likely to reply to client with
     * Unsupported
     */
    void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwrq, @NonNull GnProtocol btgn) throws RemoteException;

    /**
     * Successful write command...well, at least from a GN protocol point of view. From the framework
     * perspective, the command was successfully queued to write.
     */
    void handleResponse(@NonNull BtPeer btp,
                        @NonNull BtPeer.RwReq rwrq,
                        @NonNull GnProtocol btgn) throws RemoteException;
}
