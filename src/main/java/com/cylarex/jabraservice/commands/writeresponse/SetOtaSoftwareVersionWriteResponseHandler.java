/*
 * Handles a headset NACK for an OTA software version write. It logs the NACK, sets the headset's
 * OTA update support to NO, then passes the request to the inherited unsupported-reply path.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

/**
 * Handles responses for SET_OTA_SOFTWARE_VERSION commands.
 */
class SetOtaSoftwareVersionWriteResponseHandler extends AbstractClientWriteResponseHandler {

    public SetOtaSoftwareVersionWriteResponseHandler(int clientRequestMessage, int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // This if has no braces, so it guards only the log call; the flag update and reply below
        // always run.
        if (BuildConfig.LOGCAT)
            Log.d("ClientWriteResponseHand", "MSG_SET_OTA_SOFTWARE_VERSION - NACK");
        btp.mHeadset.otaUpdateSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
