/*
 * Handles a headset NACK for an MMI app launch name write by logging it and passing the request to
 * the inherited unsupported-reply path. Unlike the sibling handlers, it stores no support flag on
 * the headset.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

/**
 * Handles responses for SET_MMI_APP_LAUNCH_NAME commands.
 */
class SetMMIAppLaunchNameWriteResponseHandler extends AbstractClientWriteResponseHandler {

    public SetMMIAppLaunchNameWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // The log runs only when BuildConfig.LOGCAT is true; the unsupported reply below is sent
        // either way.
        if (BuildConfig.LOGCAT) {
            Log.d("ClientWriteResponseHand", "MMI app launch name write not supported");
        }
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
