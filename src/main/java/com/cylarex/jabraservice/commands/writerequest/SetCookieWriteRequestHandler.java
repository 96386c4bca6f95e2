/*
 * Reads a cookie name string from the message bundle, encodes it to bytes and writes those bytes
 * as the whole payload of a GN frame sized to fit them. Nothing is cached on the headset.
 */
package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetCookieWriteRequestHandler extends AbstractClientWriteRequestHandler {

	public SetCookieWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
		super(clientGetMessage, gnCommand, gnSubCommand);
	}
	
	@Override
	public void handleRequest( @NonNull BtPeer btp, @NonNull Message msg ) {
		String cookieStr = msg.getData().getString(KEY_COOKIE_NAME);
		// getBytes uses the platform default charset, so the frame size counts encoded bytes, not
		// characters; a non-ASCII character can add more than one byte.
		byte[] cookieArray = cookieStr.getBytes();
		// Frame length is six plus the encoded length, e.g. a 5-character ASCII cookie name gives
		// 11.
		GnProtocol gnP = createGnProtocol(cookieArray.length + 6);
		gnP.setPayload(cookieArray);
		writeRequest(btp, msg, gnP);
	}

}
