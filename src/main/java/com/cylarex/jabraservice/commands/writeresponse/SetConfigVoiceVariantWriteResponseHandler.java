/*
 * Handles a headset nack for the voice variant config write by recording the variant setting as
 * unsupported on the peer's headset.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class SetConfigVoiceVariantWriteResponseHandler extends AbstractClientWriteResponseHandler {
    public SetConfigVoiceVariantWriteResponseHandler(final int clientRequestMessage, final int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    /**
     * The flag becomes NO before handleReplyToUnsupported, so that call and anything it reaches
     * see the updated support state.
     */
    @Override
    public void handleNack(@NonNull BtPeer btp, BtPeer.RwReq req, GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.voiceVariantSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
