package com.cylarex.jabraservice.commands;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

/**
 * Dispatch point between bound clients and the headset link; every call names the BtPeer the
 * message or frame belongs to.
 */
public interface ICommandController {
    /*
     * A client has sent a MSG_CLIENT_READ with a parameter indicating what we
     * should do
     */
    public abstract void clientReadRequest(BtPeer btp, Message msg,
            int typeOfRead);

    /*
     * a client has sent a MSG_CLIENT_WRITE we need to forward the call to the
     * headset
     */
    public abstract void clientWriteRequest(BtPeer btp, Message msg);

    /*
     * a client has sent a MSG_CLIENT_EVENT_REQUEST with a parameter indicating
     * what we should do
     */
    public abstract void clientEventRequest(BtPeer btp, Message msg);

    /*
     * a remote device has sent us an Event Response we should parse this and
     * handle it
     */
    public abstract void handleEvent(BtPeer btp, GnProtocol gnp)
            throws RemoteException;

    /*
     * a remote device has sent us a Response the expectation is that we used
     * this response to perform the next operation
     */
    public abstract void handleResponse(BtPeer btp, GnProtocol gnp)
            throws RemoteException;

    /*
     * A client that has just registered and connected wants the initial
     * series of reads from the headset to begin
     */
    void beginInitialReadSequence(BtPeer btp, Messenger msger);

    /**
     * Takes a parsed GnProtocol frame for btp and, like the other frame handlers, may throw
     * RemoteException.
     */
    void handleWrite(BtPeer btp, GnProtocol gnp) throws RemoteException;
}
