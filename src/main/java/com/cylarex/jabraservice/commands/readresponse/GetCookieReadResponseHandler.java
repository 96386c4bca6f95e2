/*
 * Turns the headset's cookie reply into a string, stores it on the peer's Headset record and
 * returns it to the requesting client in a Bundle under KEY_COOKIE_NAME. A NACK instead marks
 * cookies unsupported and sends the base class's unsupported reply.
 */
package com.cylarex.jabraservice.commands.readresponse;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetCookieReadResponseHandler extends AbstractClientReadResponseHandler {

	public GetCookieReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
		super(clientRequestMessage, clientReplyMessage);
	}

	@Override
	public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		Bundle csBundle = new Bundle();
		String cookieStr = gnProtocol.getDataString(0);
		csBundle.putString(KEY_COOKIE_NAME, cookieStr);

		btp.mHeadset.cookieSupport = Headset.Supported.YES;
		btp.mHeadset.cookie = cookieStr;

		Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
		// arg1 carries the raw first data byte, which is also where the cookie string starts
		// reading.
		msg.arg1 = gnProtocol.getDataByte((byte) 0);
		msg.setData(csBundle);
		// Only a request with seq 0 gets a reply, while the Headset fields are updated either way;
		// the Bundle is passed along as well as being attached to the message.
		if (req.seq == 0)
			mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg, csBundle, btp);
	}

	@Override
	public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		btp.mHeadset.cookieSupport = Headset.Supported.NO;
		handleReplyToUnsupported(btp, req, gnProtocol);
	}
}
