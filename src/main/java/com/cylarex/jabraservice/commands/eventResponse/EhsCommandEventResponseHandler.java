/*
 * Applies EHS notifications from a headset peer to its headset record and then pushes the record
 * out through updateClientAndBroadcast. handleResponse picks a private method by sub-command.
 * Focus sets the target phone. For call status and caller ID, a phone byte in the data decides
 * whether the local mobile or the remote side is written. Hook events set the remote's connection
 * state and device type.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

class EhsCommandEventResponseHandler extends AbstractClientEventResponseHandler {
    private final static String TAG = "ClientEventResponseHand";

    public EhsCommandEventResponseHandler(byte gnCommand, IClientBroadcaster clientBroadcaster) {
        super(gnCommand, clientBroadcaster);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull GnProtocol notification) throws RemoteException {
        if(BuildConfig.LOGCAT) Log.d(TAG, "GNP_EHS_CMD, subCmd: " + notification.getSubCmd());
        switch(notification.getSubCmd()) {
            case GNP_EHS_SET_FOCUS:
                setFocus(btp, notification);
                break;
            case GNP_EHS_CALLSTATUS:
                callStatus(btp, notification);
                break;
            // Both hook sub-commands share one method, which checks the sub-command again: plugged
            // marks the remote connected, unplugged not connected.
            case GNP_EHS_HOOK_UNPLUGGED: // fall-through
            case GNP_EHS_HOOK_PLUGGED:
                hook(btp, notification);
                break;
            case GNP_EHS_CALLER_ID:
                callerID(btp, notification);
                break;
        }
    }

    /**
     * Stores the data byte at the set-phone offset as the target phone; no other field changes.
     */
    private void setFocus(@NonNull BtPeer btp, @NonNull GnProtocol notification) {
        btp.mHeadset.targetPhone = notification.getDataByte(GNP_EHS_SET_PHONE_OFFSET);
        updateClientAndBroadcast(btp);
    }

    private void callStatus(@NonNull BtPeer btp, @NonNull GnProtocol notification) {
        if(notification.getDataByte(GNP_EHS_CALLSTATUS_PHONE_OFFSET) == GNP_EHS_LOCALMOBILE)
            btp.mHeadset.callStatus      = notification.getDataByte(GNP_EHS_CALLSTATUS_STATUS_OFFSET);
        else
            btp.mHeadset.callStatusRemote = notification.getDataByte(GNP_EHS_CALLSTATUS_STATUS_OFFSET);

        // Both sides are checked, not only the one just written, so a caller ID on either side is
        // emptied once its status lacks the 4 bit. Example: a callStatus of 0x04 keeps
        // callCallerId, while 0x01 sets it to an empty string.
        if(( btp.mHeadset.callStatusRemote & 4 ) == 0x00)
            btp.mHeadset.callCallerIdRemote = "";
        if(( btp.mHeadset.callStatus & 4 ) == 0x00 )
            btp.mHeadset.callCallerId = "";
        btp.mHeadset.callStatusSupport = Headset.Supported.YES;
        updateClientAndBroadcast(btp);
    }

    private void hook(@NonNull BtPeer btp, @NonNull GnProtocol notification) {
        btp.mHeadset.connectedRemote = notification.getSubCmd() == GNP_EHS_HOOK_PLUGGED ? Headset.ConnectStatus.CONNECTED : Headset.ConnectStatus.NOTCONNECTED;
        btp.mHeadset.deviceTypeRemote = notification.getDataByte(GNP_EHS_HOOK_PLUGGED_PHONE_OFFSET);
        if(BuildConfig.LOGCAT) Log.d(TAG, "Remote type is: " + notification.getDataByte(GNP_EHS_HOOK_PLUGGED_PHONE_OFFSET));
        updateClientAndBroadcast(btp);
    }

    /**
     * The split matches call status: the local mobile writes callCallerId, and any other phone
     * byte writes callCallerIdRemote.
     */
    private void callerID(@NonNull BtPeer btp, @NonNull GnProtocol notification) {
        if(notification.getDataByte(GNP_EHS_CALLER_ID_PHONE_OFFSET) == GNP_EHS_LOCALMOBILE)
            btp.mHeadset.callCallerId = notification.getDataString(GNP_EHS_CALLER_ID_STRING_OFFSET);
        else
            btp.mHeadset.callCallerIdRemote = notification.getDataString(GNP_EHS_CALLER_ID_STRING_OFFSET);

        updateClientAndBroadcast(btp);
    }

}
