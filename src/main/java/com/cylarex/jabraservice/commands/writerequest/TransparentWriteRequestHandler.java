/*
 * Passes raw bytes from the message bundle through to the peer unchanged as a GN payload, with the
 * frame sized to six plus the data length. Nothing is cached on the headset.
 */
package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

class TransparentWriteRequestHandler extends AbstractClientWriteRequestHandler {

	public TransparentWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
		super(clientGetMessage, gnCommand, gnSubCommand);
	}

	@Override
	public void handleRequest( @NonNull BtPeer btp, @NonNull Message msg ) {
		byte[] ba = msg.getData().getByteArray(KEY_TRANSPARENT_DATA_02);
		// A missing byte array does not abort the request. It is logged only when LOGCAT is set,
		// then replaced with an empty one, so the write still goes out as a six-byte frame with no
		// payload.
		if (ba == null) {
			if (BuildConfig.LOGCAT) {
				Log.d("AbstractClientWriteRequ",
						"no data passed in transparent write request");
			}
			ba = new byte[0];
		}
		GnProtocol gnP = createGnProtocol(ba.length + 6);
		gnP.setPayload(ba);
		writeRequest(btp, msg, gnP);
	}

}
