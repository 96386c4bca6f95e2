/*
 * Records the headset's variant type from an ident reply when the data is long enough. Otherwise
 * it treats the reply like a NACK, marking variant type unsupported and sending the unsupported
 * reply.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetIdentTypeReadResponseHandler extends AbstractClientReadResponseHandler {

	public GetIdentTypeReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
		super(clientRequestMessage, clientReplyMessage);
	}

	@Override
	public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		// Math.max(1, 2) is 2, so at least three data bytes are needed. A two-byte reply takes the
		// unsupported branch even though it was not a NACK.
		if (gnProtocol.getDataLen() > Math.max(1, 2)) {
			btp.setVariantType(
					gnProtocol.getDataByte(GnProtocol.GNP_IDENT_TYPE_OFFSET_MAJOR),
					gnProtocol.getDataByte(GnProtocol.GNP_IDENT_TYPE_OFFSET_IDENT));
			handleReplyToSuccess(req, btp);
		} else {
			btp.mHeadset.variantTypeSupport = Headset.Supported.NO;
			handleReplyToUnsupported(btp, req, gnProtocol);
		}

	}

	@Override
	public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		btp.mHeadset.variantTypeSupport = Headset.Supported.NO;
		handleReplyToUnsupported(btp, req, gnProtocol);
	}
}
