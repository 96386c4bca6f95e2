/*
 * Handles the reply to the OTA update start command; an ACK takes the base success path unchanged.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class OtaUpdateStartWriteResponseHandler  extends AbstractClientWriteResponseHandler {

    public OtaUpdateStartWriteResponseHandler(int clientRequestMessage,
                                              int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) throws RemoteException {
        // Same as the execute handler: a NACK sets OTA support to NO, then the unsupported reply
        // is sent with the same reply id as success.
        btp.mHeadset.otaUpdateSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, rwReq, btgn);
    }
}
