/*
 * Sends side-tone status from arg1 and level from arg2 as the two data bytes of a GN frame, caches
 * both on the peer's headset, then writes the frame.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigSideToneWriteRequestHandler extends AbstractClientWriteRequestHandler {

	public SetConfigSideToneWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
		super(clientGetMessage, gnCommand, gnSubCommand);
	}
	
	@Override
	public void handleRequest( @NonNull BtPeer btp, @NonNull Message msg ) {
		// Eight is six plus the two data bytes; for example, status 1 with level 3 gives data
		// bytes 1 and 3.
		GnProtocol gnP = createGnProtocol(8);
		gnP.setDataByte(0, (byte) msg.arg1);
		gnP.setDataByte(1, (byte) msg.arg2);
		btp.mHeadset.sideToneStatus = msg.arg1;
		btp.mHeadset.sideToneLevel = msg.arg2;
		writeRequest(btp, msg, gnP);
	}

}
