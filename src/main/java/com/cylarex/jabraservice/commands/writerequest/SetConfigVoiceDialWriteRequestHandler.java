/*
 * Handles a client request to set the voice-dial config: the low byte of arg1 becomes the single
 * data byte of a seven-byte GN frame, the value is cached on the peer's headset, and the frame is
 * written.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigVoiceDialWriteRequestHandler extends AbstractClientWriteRequestHandler {

	public SetConfigVoiceDialWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
		super(clientGetMessage, gnCommand, gnSubCommand);
	}
	
	@Override
	public void handleRequest( @NonNull BtPeer btp, @NonNull Message msg ) {
		GnProtocol gnP = createGnProtocol(7);
		gnP.setDataByte(0, (byte) msg.arg1);
			
		btp.mHeadset.voiceDial = msg.arg1;
		writeRequest(btp, msg, gnP);
	}

}
