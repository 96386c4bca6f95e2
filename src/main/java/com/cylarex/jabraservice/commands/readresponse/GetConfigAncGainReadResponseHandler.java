/*
 * Stores the headset's active noise cancellation gain together with its minimum, center and
 * maximum steps when the read succeeds, then replies with success. A NACK marks ANC as
 * unsupported.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetConfigAncGainReadResponseHandler extends AbstractClientReadResponseHandler {

    public GetConfigAncGainReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException {
        // Support is set to YES before the values are stored. Gain and the three steps are read
        // from fixed data offsets defined in GnProtocol.
        btp.mHeadset.activeNoiseCancellationSupport = Headset.Supported.YES;
        btp.mHeadset.activeNoiseCancellationGain = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_ANC_GAIN_OFFSET_GAIN);
        btp.mHeadset.activeNoiseCancellationMin = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_ANC_GAIN_OFFSET_MINSTEP);
        btp.mHeadset.activeNoiseCancellationCenter = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_ANC_GAIN_OFFSET_CENTERSTEP);
        btp.mHeadset.activeNoiseCancellationMax = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_ANC_GAIN_OFFSET_MAXSTEP);
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // Only the support flag changes here; the earlier gain and step values are left as they
        // were.
        btp.mHeadset.activeNoiseCancellationSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }

}
