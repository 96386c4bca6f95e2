/*
 * Builds the product ID from two bytes of an ident reply, passes it to the peer's setPid, sends
 * the success reply and then broadcasts the peer's connection status through the injected
 * IClientBroadcaster. A NACK only marks the PID unsupported and broadcasts nothing.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

class GetIdentPidReadResponseHandler extends AbstractClientReadResponseHandler {

	/**
	 * Receives the peer only after setPid has run and the client reply has been sent.
	 */
	@NonNull
	private final IClientBroadcaster mBroadcaster;

	public GetIdentPidReadResponseHandler(int clientRequestMessage, int clientReplyMessage,
										  @NonNull final IClientBroadcaster broadcaster) {
		super(clientRequestMessage, clientReplyMessage);
		mBroadcaster = broadcaster;
	}

	@Override
	public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		byte pid_low = gnProtocol.getDataByte(GnProtocol.GNP_GET_IDENT_PID_OFFSET_LO);
		byte pid_high = gnProtocol.getDataByte(GnProtocol.GNP_GET_IDENT_PID_OFFSET_HI);
		// Both bytes are masked before they are combined: low 0xA0 and high 0x01 give 0x01A0, or
		// 416.
		btp.setPid(((pid_high & 0xff) << 8) + (pid_low & 0xff));

		handleReplyToSuccess(req, btp);
		mBroadcaster.broadcastConnectionStatus(btp);
	}

	@Override
	public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		btp.mHeadset.pidSupport = Headset.Supported.NO;
		handleReplyToUnsupported(btp, req, gnProtocol);
	}
}
