package com.cylarex.jabraservice.commands.readresponse;

import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

/**
 * Reads the sound mode configuration: min, center and max from data bytes 0-2, the parameter count
 * from byte 3, and the values from byte 4 on.
 */
class GetConfigSoundmodeReadResponseHandler extends AbstractClientReadResponseHandler {

	public GetConfigSoundmodeReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
		super(clientRequestMessage, clientReplyMessage);

	}

	@Override
	public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
		Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
		// Get Parameter
		btp.mHeadset.soundModeSupport = Headset.Supported.YES;
		btp.mHeadset.soundModeMin = gnProtocol.getDataByte((byte) 0x00);
		btp.mHeadset.soundModeCenter = gnProtocol.getDataByte((byte) 0x01);
		btp.mHeadset.soundModeMax = gnProtocol.getDataByte((byte) 0x02);
		btp.mHeadset.soundModeNumberParam = gnProtocol.getDataByte((byte) 0x03);
		if (BuildConfig.LOGCAT)
			Log.d("ClientReadResponseHandl", "soundmode:" + btp.mHeadset.soundModeNumberParam + ", " + gnProtocol.getDataByte((byte) 0x04));
		// A count of 1 means byte 4 holds a single sound mode value, not equalizer bands.
		if (btp.mHeadset.soundModeNumberParam == 1) {
			btp.mHeadset.soundMode = gnProtocol.getDataByte((byte) 0x04);
		} else {
			// Equalizer bands: fall through so every band up to the reported count is read
			switch (btp.mHeadset.soundModeNumberParam) {
			// Count 7 reads bytes 0x0A down to 0x04 into bands 7 to 1. Counts outside 1-7, such as
			// 0 or 8, leave every band unchanged.
			case 7:
				btp.mHeadset.soundModeEqBand7 = gnProtocol.getDataByte((byte) 0x0A);
			case 6:
				btp.mHeadset.soundModeEqBand6 = gnProtocol.getDataByte((byte) 0x09);
			case 5:
				btp.mHeadset.soundModeEqBand5 = gnProtocol.getDataByte((byte) 0x08);
			case 4:
				btp.mHeadset.soundModeEqBand4 = gnProtocol.getDataByte((byte) 0x07);
			case 3:
				btp.mHeadset.soundModeEqBand3 = gnProtocol.getDataByte((byte) 0x06);
			case 2:
				btp.mHeadset.soundModeEqBand2 = gnProtocol.getDataByte((byte) 0x05);
			case 1:
				btp.mHeadset.soundModeEqBand1 = gnProtocol.getDataByte((byte) 0x04);
			}
		}
		// Only a request with seq 0 gets a reply. The headset fields above are updated either way.
		if (req.seq == 0)
			mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg, null, btp);
	}

	@Override
	public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		btp.mHeadset.soundModeSupport = Headset.Supported.NO;
		handleReplyToUnsupported(btp, req, gnProtocol);
	}
}
