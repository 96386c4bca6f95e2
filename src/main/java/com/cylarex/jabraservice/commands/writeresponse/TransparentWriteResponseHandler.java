package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

/**
 * Response handler for messages that are simply transported as is without needing special treatment.
 */
class TransparentWriteResponseHandler extends AbstractClientWriteResponseHandler {

    public TransparentWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    /**
     * Every NACK is answered as unsupported, whatever its status; no headset support flag is
     * touched, since these messages get no special treatment.
     */
    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // TODO: inspect which NACK-status was given!
        if (BuildConfig.LOGCAT) {
            Log.d("ClientWriteResponseHand", "Received NACK for transparent write response");
        }
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
