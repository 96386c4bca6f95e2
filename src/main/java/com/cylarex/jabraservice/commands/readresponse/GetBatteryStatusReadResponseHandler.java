/*
 * Decodes the battery status read into the peer's headset state, giving a percentage plus charging
 * and critical flags, then replies with success. A NACK marks battery status as unsupported.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetBatteryStatusReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetBatteryStatusReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.batteryStatusSupport = Headset.Supported.YES;
        // The raw percent byte is passed through estimateBatteryPct on the peer rather than stored
        // directly.
        btp.mHeadset.batteryPercent = btp.estimateBatteryPct(gnProtocol.getDataByte(GnProtocol.GNP_STATUS_BATTERY_PERCENT_OFFSET));
        // Charging and critical come from the same status byte under different masks, so a byte
        // with both bits set makes both flags true.
        btp.mHeadset.charging = (gnProtocol.getDataByte(GnProtocol.GNP_STATUS_BATTERY_STATUS_OFFSET) & GnProtocol.GNP_STATUS_BATTERY_CHARGING) != 0;
        btp.mHeadset.batteryCritical = (gnProtocol.getDataByte(GnProtocol.GNP_STATUS_BATTERY_STATUS_OFFSET) & GnProtocol.GNP_STATUS_BATTERY_LOW) != 0;
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.batteryStatusSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }

}
