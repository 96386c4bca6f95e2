/*
 * Handles the headset's answer to a voice dial configuration read. A response marks voice dial
 * supported, keeps data byte 0 as the setting and sends the base class's success reply, while a
 * NACK marks it unsupported and sends the unsupported reply.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetConfigVoiceDialReadResponseHandler extends AbstractClientReadResponseHandler {

	public GetConfigVoiceDialReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
		super(clientRequestMessage, clientReplyMessage);
	}

	@Override
	public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		btp.mHeadset.voiceDialSupport = Headset.Supported.YES;
		// Only data byte 0 is read, and any further bytes are ignored.
		btp.mHeadset.voiceDial = gnProtocol.getDataByte((byte) 0x00);
		handleReplyToSuccess(req, btp);
	}

	@Override
	public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		btp.mHeadset.voiceDialSupport = Headset.Supported.NO;
		handleReplyToUnsupported(btp, req, gnProtocol);
	}
}
