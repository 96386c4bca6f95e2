/*
 * Handles the reply to the firmware-update execute command; an ACK takes the base success path.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class OtaUpdateExecuteFwuWriteResponseHandler extends AbstractClientWriteResponseHandler {

    public OtaUpdateExecuteFwuWriteResponseHandler(int clientRequestMessage,
                                                   int clientReplyMessage) {
        super(clientRequestMessage, clientReplyMessage);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) throws RemoteException {
        // On NACK the headset is marked as having no OTA update support before the unsupported
        // reply is sent, so the flag is already set when the reply goes out.
        btp.mHeadset.otaUpdateSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, rwReq, btgn);
    }

}
