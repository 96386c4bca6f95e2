/*
 * Handles config notifications from a headset peer. For the side tone and hear-through
 * sub-commands it marks the feature as supported on the peer's headset record, copies the first
 * two data bytes into it, and updates the client and broadcasts. It then tells bound clients which
 * setting changed. Other sub-commands are ignored.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

class ConfigCommandEventResponseHandler extends AbstractClientEventResponseHandler {

    public ConfigCommandEventResponseHandler(byte gnCommand, IClientBroadcaster clientBroadcaster) {
        super(gnCommand, clientBroadcaster);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull GnProtocol notification) throws RemoteException {
        switch(notification.getSubCmd()) {
            case GNP_CONFIG_SIDE_TONE:
                // Receiving this notification is treated as proof of support; byte 0 is stored as
                // status and byte 1 as level.
                btp.mHeadset.sideToneSupport = Headset.Supported.YES;
                btp.mHeadset.sideToneStatus  = notification.getDataByte((byte) 0);
                btp.mHeadset.sideToneLevel   = notification.getDataByte((byte) 1);
                updateClientAndBroadcast(btp);
                // This runs after the fields are written, so the notice follows the new values;
                // null is passed for the second argument.
                BoundClientHandler.distributeSettingChangeNotification(btp, null, MSG_SET_CONFIG_SIDE_TONE);
                break;
            case GNP_CONFIG_HEAR_THROUGH:
                btp.mHeadset.hearThroughSupport = Headset.Supported.YES;
                btp.mHeadset.hearThroughStatus   = notification.getDataByte((byte) 0);
                btp.mHeadset.hearThroughFunction = notification.getDataByte((byte) 1);
                updateClientAndBroadcast(btp);
                BoundClientHandler.distributeSettingChangeNotification(btp, null, MSG_SET_CONFIG_HEAR_THROUGH);
                break;
        }
    }

}
