package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetMMIAppLaunchNameWriteRequestHandler extends AbstractClientWriteRequestHandler {

	public SetMMIAppLaunchNameWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
		super(clientGetMessage, gnCommand, gnSubCommand);
	}
	
	@Override
	public void handleRequest( @NonNull BtPeer btp, @NonNull Message msg ) {
		String appNameStr = msg.getData().getString(KEY_APP_LAUNCH_NAME);
		byte[] appNameArray = appNameStr.getBytes();
		// Length is six plus the encoded name length, e.g. an 8-character ASCII app name makes a
		// 14-byte frame.
		GnProtocol gnP = createGnProtocol(appNameArray.length + 6);
		gnP.setPayload(appNameArray);
		writeRequest(btp, msg, gnP);
	}

}
