/*
 * Sets the vibra config: arg1 is cached on the peer's headset and sent as one data byte of a
 * seven-byte GN frame. For GAIA-category peers, a GAIA command is sent first, with its value
 * chosen by whether arg1 is 1.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IGaiaCommandSender;

class SetConfigVibraWriteRequestHandler extends AbstractClientWriteRequestHandler {

	private final IGaiaCommandSender mGaiaCommandSender;

	public SetConfigVibraWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand, IGaiaCommandSender gaiaCommandSender) {
		super(clientGetMessage, gnCommand, gnSubCommand);
		mGaiaCommandSender = gaiaCommandSender;
	}

	@Override
	public void handleRequest( @NonNull BtPeer btp, @NonNull Message msg ) {
		GnProtocol gnP = createGnProtocol(7);
		gnP.setDataByte(0, (byte) msg.arg1);
		btp.mHeadset.vibra = msg.arg1;

		// The GAIA command is sent before the GN write. A RemoteException from it is only printed,
		// so the GN frame is still written.
		if (btp.getHsCategory() == BtPeer.HS_category.GAIA) {
			try {
				mGaiaCommandSender.sendGaiaCommand(btp, 10, 0x0210, new int[] { msg.arg1 == 1 ? 0xC3 : 0xC2, });
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		writeRequest(btp, msg, gnP);
	}

}
