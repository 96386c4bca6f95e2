/*
 * Applies battery notifications from a headset peer. It marks battery status as supported, stores
 * the estimated percent and the charging and critical flags, then updates the client and
 * broadcasts. Other sub-commands are ignored.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

class StatusCommandEventResponseHandler extends AbstractClientEventResponseHandler {

    public StatusCommandEventResponseHandler(byte gnCommand, IClientBroadcaster clientBroadcaster) {
        super(gnCommand, clientBroadcaster);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull GnProtocol notification) throws RemoteException {
        switch(notification.getSubCmd()) {
            case GNP_STATUS_HS_BATTERY:
                btp.mHeadset.batteryStatusSupport = Headset.Supported.YES;
                // The raw percent byte goes through the peer's estimateBatteryPct and is not
                // stored directly.
                btp.mHeadset.batteryPercent = btp.estimateBatteryPct(notification.getDataByte(GNP_STATUS_BATTERY_PERCENT_OFFSET));
                // Charging and critical are tested with separate masks on the same status byte, so
                // both can be true at once.
                btp.mHeadset.charging       = ( notification.getDataByte(GNP_STATUS_BATTERY_STATUS_OFFSET) & GNP_STATUS_BATTERY_CHARGING ) != 0;
                btp.mHeadset.batteryCritical= ( notification.getDataByte(GNP_STATUS_BATTERY_STATUS_OFFSET) & GNP_STATUS_BATTERY_LOW ) != 0;
                updateClientAndBroadcast(btp);
                break;
        }
    }

}
