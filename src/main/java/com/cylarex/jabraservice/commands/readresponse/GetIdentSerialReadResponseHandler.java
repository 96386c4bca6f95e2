/*
 * Stores the headset's serial from an ident reply on the Headset record and sends the success
 * reply. A NACK is logged as unexpected and answered as unsupported.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class GetIdentSerialReadResponseHandler extends AbstractClientReadResponseHandler {

	public GetIdentSerialReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
		super(clientRequestMessage, clientReplyMessage);
	}

	@Override
	public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		// The text is read from data offset 1, with the value of data byte 0 passed as the other
		// argument to getDataString.
		String serial = gnProtocol.getDataString(1, gnProtocol.getDataByte((byte) 0));
		btp.mHeadset.serial = serial;
		handleReplyToSuccess(req, btp);
	}

	@Override
	public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		// No support flag on the Headset is changed on this path.
		logShouldNotHappenNack();
		handleReplyToUnsupported(btp, req, gnProtocol);
	}
}
