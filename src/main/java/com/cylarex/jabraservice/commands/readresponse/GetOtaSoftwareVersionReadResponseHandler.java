/*
 * Marks the headset as supporting OTA update when it answers the OTA software version read, and
 * formats five data bytes into a dash-separated version string on the Headset. A NACK marks OTA
 * update unsupported, and both paths log only when BuildConfig.LOGCAT is set.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetOtaSoftwareVersionReadResponseHandler extends AbstractClientReadResponseHandler {

	public GetOtaSoftwareVersionReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
		super(clientRequestMessage, clientReplyMessage);
	}

	@Override
	public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		if (BuildConfig.LOGCAT) Log.d("ClientReadResponseHandl", "MSG_GET_OTA_SOFTWARE_VERSION_REPLY");
		// Headset supports ota update.
		btp.mHeadset.otaUpdateSupport = Headset.Supported.YES;
		// Data bytes 4 and 3 form one number, with byte 4 as the high part, using the byte values
		// as read. For example, 0x01 and 0x02 give 258.
		int languageCode = (gnProtocol.getDataByte((byte) 0x04) << 8) + gnProtocol.getDataByte((byte) 0x03);
		// With data bytes 1, 2 and 3 in front, that example yields "1-2-3-258-0". The last field
		// is always the literal 0.
		btp.mHeadset.otaUpdateSoftwareVersion =
				(int) (gnProtocol.getDataByte((byte) 0x00)) + "-" + (int) (gnProtocol.getDataByte((byte) 0x01)) + "-" + (int) (gnProtocol.getDataByte((byte) 0x02)) + "-"
						+ languageCode + "-" + "0";
		handleReplyToSuccess(req, btp);
	}

	@Override
	public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		if (BuildConfig.LOGCAT) Log.d("ClientReadResponseHandl", "MSG_GET_OTA_SOFTWARE_VERSION - NACK");
		btp.mHeadset.otaUpdateSupport = Headset.Supported.NO;
		handleReplyToUnsupported(btp, req, gnProtocol);
	}
}
