package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;

/**
 * Handles the request only by logging when LOGCAT is enabled; no frame is written and the cached
 * headset state stays unchanged.
 */
class SetConfigPanicWriteRequestHandler extends AbstractClientWriteRequestHandler {

	public SetConfigPanicWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
		super(clientGetMessage, gnCommand, gnSubCommand);
	}

	@Override
	public void handleRequest( @NonNull BtPeer btp, @NonNull Message msg ) {
		if (BuildConfig.LOGCAT) {
			Log.d("AbstractClientWriteRequ", "Not implemeted yet!!" + msg.what);
		}
	}

}
