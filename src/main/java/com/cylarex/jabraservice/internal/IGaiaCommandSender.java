/*
 * Sends GAIA commands, notification registrations, no-op and battery queries, and acknowledgements
 * to a peer. It also holds the battery polling, button timeout, start delay and critical battery
 * level constants that its users share. Interface fields are implicitly public static final, so
 * each value here is a compile-time constant.
 */
package com.cylarex.jabraservice.internal;

import android.os.RemoteException;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GaiaProtocol;

import java.io.IOException;

public interface IGaiaCommandSender {
    /**
     * The polling interval for battery level updates
     */
    long BATTERY_POLL_PERIOD = 600;
    /**
     * The fast period sits beside the regular 600 period, with a threshold and an initial period
     * listed next to it.
     */
    long BATTERY_POLL_PERIOD_FAST = 60;
    long BATTERY_POLL_PERIOD_FAST_TRESHOLD = 25;
    long BATTERY_POLL_PERIOD_INIT = 5;
    long BUTTON_LOW_TIMEOUT = 60;
    long GAIA_START_DELAY = 1;
    int GAIA_BATTERY_CRITICAL_LEVEL = 3500;

    /**
     * This overload takes the payload as separate int arguments; the next one takes raw bytes.
     */
    void sendGaiaCommand(BtPeer btp, int vendorId, int command, int... payloadArgs) throws RemoteException;

    void sendGaiaCommand(BtPeer btp, int vendorId, int command, byte[] bytes) throws RemoteException;

    /**
     * Both registration send methods and this deregistration method declare
     * IllegalArgumentException as well as RemoteException.
     */
    void sendGaiaDeRegisterNotification(BtPeer btp, GaiaProtocol.EventId gaiaEventID) throws IllegalArgumentException, RemoteException;

    /**
     * Unlike the send variants around it, this registration method declares no checked exception.
     */
    void registerGaiaNotification(BtPeer btp);

    void sendGaiaRegisterNotification(BtPeer btp, GaiaProtocol.EventId gaiaEventID) throws IllegalArgumentException, RemoteException;

    void sendGaiaRegisterNotification(BtPeer btp, GaiaProtocol.EventId gaiaEventID, int extraData) throws IllegalArgumentException, RemoteException;

    void sendGaiaNopCommand(BtPeer btp) throws IOException, RemoteException;

    void sendGaiaGetBatteryLevel(BtPeer btp) throws IOException, RemoteException;

    /**
     * Each acknowledgement overload adds one more leading field: first an explicit command, then a
     * sub-command, always followed by the status and trailing int parameters.
     */
    void sendAcknowledgement(BtPeer btp, GaiaProtocol.Status status, int... params) throws RemoteException;

    void sendAcknowledgement(BtPeer btp, int command, GaiaProtocol.Status status, int... params) throws RemoteException;

    void sendAcknowledgement(BtPeer btp, int command, int subCommand, GaiaProtocol.Status status, int... params) throws RemoteException;
}
