/*
 * Scans the data of a firmware-update protocol ident reply for the GNP_FWU_PROTOCOL_CSR_OTA_DFU
 * code and, if it is found, records it as the supported protocol on the Headset. The success reply
 * is sent whether or not a match was found, and a NACK marks the protocol unsupported.
 */
package com.cylarex.jabraservice.commands.readresponse;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetIdentFwuProtocolReadResponseHandler extends AbstractClientReadResponseHandler {

	public GetIdentFwuProtocolReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
		super(clientRequestMessage, clientReplyMessage);
	}

	@Override
	public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		final byte N = gnProtocol.getDataLen();
		// Every data byte is checked, so the code may sit at any position. Bytes with other values
		// are ignored and leave fwuProtocolSupport unchanged, as does an empty data block.
		for (byte n = 0; n < N; ++n) {
			int dataByte = gnProtocol.getDataByte(n);
			switch (dataByte) {
			case GNP_FWU_PROTOCOL_CSR_OTA_DFU:
				btp.mHeadset.fwuProtocol = GNP_FWU_PROTOCOL_CSR_OTA_DFU;
				btp.mHeadset.fwuProtocolSupport = Headset.Supported.YES;
			}
		}
		handleReplyToSuccess(req, btp);
	}

	@Override
	public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		btp.mHeadset.fwuProtocolSupport = Headset.Supported.NO;
		handleReplyToUnsupported(btp, req, gnProtocol);
	}
}
