/*
 * Reads the version string from an ident reply and stores it on the Headset with versionSupport
 * set. It returns the string to the client in a Bundle under GNP_IDENT_VERSION_KEY, with data byte
 * 0 in arg1, and a NACK marks version unsupported.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetIdentVersionReadResponseHandler extends AbstractClientReadResponseHandler {

	public GetIdentVersionReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
		super(clientRequestMessage, clientReplyMessage);
	}

	@Override
	public void handleResponse(	@NonNull final BtPeer btp, @NonNull final BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		// The text is read from data offset 1, with the value of data byte 0 as the other
		// argument; that same value is later copied into arg1.
		String version = gnProtocol.getDataString(1, gnProtocol.getDataByte((byte) 0));
		Bundle vBundle = new Bundle();
		vBundle.putString(GnProtocol.GNP_IDENT_VERSION_KEY, version);

		btp.mHeadset.version = version;
		btp.mHeadset.versionSupport = Headset.Supported.YES;

		Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
		msg.arg1 = gnProtocol.getDataByte((byte) 0);
		msg.setData(vBundle);
		// Only a request with seq 0 is answered, while the Headset fields are set either way.
		if (req.seq == 0)
			mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg, vBundle, btp);
	}

	@Override
	public void handleNack(	@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		btp.mHeadset.versionSupport = Headset.Supported.NO;
		handleReplyToUnsupported(btp, req, gnProtocol);
	}
}
