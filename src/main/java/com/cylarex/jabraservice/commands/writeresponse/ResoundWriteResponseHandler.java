/*
 * Handles the reply to the Resound write: an ACK uses the base success reply and queue steps,
 * while a NACK is logged when logging is on and answered with the unsupported reply, with no
 * headset flag changed.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

class ResoundWriteResponseHandler extends AbstractClientWriteResponseHandler{

    public ResoundWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) throws RemoteException {
        if (BuildConfig.LOGCAT) {
            Log.d(TAG,"ReSound write response not supported");
        }
        handleReplyToUnsupported(btp, rwReq, btgn);
    }
}
