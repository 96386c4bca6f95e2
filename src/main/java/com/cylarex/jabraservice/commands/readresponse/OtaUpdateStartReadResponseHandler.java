/*
 * Turns the headset's answer to an OTA update start write into a client reply. On a normal
 * response the client gets the configured reply message as a success, with arg1 fixed at 99 and
 * arg2 holding the first payload byte. On a NACK, the peer's headset is marked as not supporting
 * OTA update and the access-denied state is recorded. The bound client is then refreshed with that
 * headset state, and the unsupported reply goes out last.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

class OtaUpdateStartReadResponseHandler extends AbstractClientReadResponseHandler {
    private final IClientBroadcaster mClientBroadcaster;

    public OtaUpdateStartReadResponseHandler(int clientRequestMessage, int clientReplyMessage, IClientBroadcaster broadcaster) {
        super(clientRequestMessage, clientReplyMessage);
        mClientBroadcaster = broadcaster;
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        if (BuildConfig.LOGCAT) {
            Log.d("ClientReadResponseHandl", "MSG_OTA_UPDATE_START_REPLY");
        }
        Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
        msg.arg1 = 99;
        // Only payload byte 0 is read; any later bytes are not passed to the client.
        msg.arg2 = gnProtocol.getDataByte((byte) 0);

        mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg, null, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        if (BuildConfig.LOGCAT) {
            Log.d("ClientReadResponseHandl", "MSG_OTA_UPDATE_START - NACK = " + gnProtocol.getSubCmd());
        }
        btp.mHeadset.otaUpdateSupport = Headset.Supported.NO;
        // An access-denied NACK code is kept in otaUpdateAllowed; any other NACK code stores 0.
        if (gnProtocol.getSubCmd() == GnProtocol.GNP_NACK_ACCESS_DENIED) {
            btp.mHeadset.otaUpdateAllowed = GnProtocol.GNP_NACK_ACCESS_DENIED;
        } else {
            btp.mHeadset.otaUpdateAllowed = 0;
        }

        // Runs before handleReplyToUnsupported, so the headset fields set above are already in
        // place when the bound client is updated.
        mClientBroadcaster.updateBoundClient(btp);

        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
