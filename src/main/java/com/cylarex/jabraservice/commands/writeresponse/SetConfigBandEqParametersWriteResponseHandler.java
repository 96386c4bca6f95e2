/*
 * Handles a headset nack for the band equalizer parameter write by marking the equalizer
 * unsupported and dropping its known bands.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class SetConfigBandEqParametersWriteResponseHandler extends AbstractClientWriteResponseHandler {
    public SetConfigBandEqParametersWriteResponseHandler(final int clientRequestMessage, final int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    /**
     * Replaces the bands with an empty array rather than null, so readers get length 0; both
     * fields change before the shared unsupported reply.
     */
    @Override
    public void handleNack(@NonNull BtPeer btp, BtPeer.RwReq req, GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.equalizerSupport = Headset.Supported.NO;
        btp.mHeadset.equalizerBands = new float[]{};
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
