/*
 * Sends a remote AVRCP target from arg1 and a function from arg2 as the two data bytes of an
 * eight-byte GN frame, caches both on the peer's headset, and writes the frame.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetRemoteAvrcpFunctionWriteRequestHandler extends AbstractClientWriteRequestHandler {

	public SetRemoteAvrcpFunctionWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
		super(clientGetMessage, gnCommand, gnSubCommand);
	}
	
	@Override
	public void handleRequest( @NonNull BtPeer btp, @NonNull Message msg ) {
		GnProtocol gnP = createGnProtocol(8);
		gnP.setDataByte(0, (byte) msg.arg1);
		gnP.setDataByte(1, (byte) msg.arg2);
		btp.mHeadset.remoteAvrcpTarget = msg.arg1;
		btp.mHeadset.remoteAvrcpFunction = msg.arg2;
		switch ( msg.arg2 )
		{
			default:
		}

		writeRequest(btp, msg, gnP);
	}

}
