/*
 * Sends a panic config value from arg1 to the peer as a one-data-byte GN frame through the shared
 * writeRequest path.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

/**
 * Writes the value in arg1; the headset holds no cached field for it.
 */
class SetConfigPanicWriteRequestHandler extends AbstractClientWriteRequestHandler {

	public SetConfigPanicWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
		super(clientGetMessage, gnCommand, gnSubCommand);
	}

	@Override
	public void handleRequest( @NonNull BtPeer btp, @NonNull Message msg ) {
		// Seven is six plus the one data byte, the same six-plus-payload sizing the cookie and
		// transparent handlers use; only the low eight bits of arg1 reach the frame.
		GnProtocol gnP = createGnProtocol(7);
		gnP.setDataByte(0, (byte) msg.arg1);
		writeRequest(btp, msg, gnP);
	}

}
