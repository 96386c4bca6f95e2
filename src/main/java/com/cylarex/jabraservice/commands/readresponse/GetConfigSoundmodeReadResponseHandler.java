/*
 * Parses the headset's reply to a sound mode configuration read into the peer's Headset record and
 * answers the requesting client. handleResponse stores the step range and the parameter count,
 * then either one sound mode value or up to seven equalizer bands, and replies only for a request
 * whose seq is 0. handleNack marks sound mode unsupported and sends the base class's unsupported
 * reply.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetConfigSoundmodeReadResponseHandler extends AbstractClientReadResponseHandler {

	public GetConfigSoundmodeReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
		super(clientRequestMessage, clientReplyMessage);

	}

	@Override
	public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
		// The success message is built before any parsing, but it is sent at the end only when the
		// request's seq is 0.
		Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
		// Get Parameter
		btp.mHeadset.soundModeSupport = Headset.Supported.YES;
		btp.mHeadset.soundModeMin = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_STEP_MIN);
		btp.mHeadset.soundModeCenter = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_STEP_CENTER);
		btp.mHeadset.soundModeMax = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_STEP_MAX);
		btp.mHeadset.soundModeNumberParam = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_NUMBER_PARAM);
		if (BuildConfig.LOGCAT)
			Log.d("ClientReadResponseHandl", "soundmode:" + btp.mHeadset.soundModeNumberParam + ", " + gnProtocol.getDataByte((byte) 0x04));
		// A count of exactly 1 means the single parameter is the sound mode itself, read from the
		// same offset that band 1 uses in the equalizer case.
		if (btp.mHeadset.soundModeNumberParam == 1) {
			btp.mHeadset.soundMode = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_1);
		} else {
			// Equalizer bands: fall through so every band up to the reported count is read
			switch (btp.mHeadset.soundModeNumberParam) {
			// For example, a count of 3 enters at case 3 and reads bands 3, 2 and 1. A count of 0,
			// a negative count or one above 7 matches no case, so no band is written and the
			// earlier band values stay.
			case 7:
				btp.mHeadset.soundModeEqBand7 = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_7);
			case 6:
				btp.mHeadset.soundModeEqBand6 = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_6);
			case 5:
				btp.mHeadset.soundModeEqBand5 = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_5);
			case 4:
				btp.mHeadset.soundModeEqBand4 = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_4);
			case 3:
				btp.mHeadset.soundModeEqBand3 = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_3);
			case 2:
				btp.mHeadset.soundModeEqBand2 = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_2);
			case 1:
				btp.mHeadset.soundModeEqBand1 = gnProtocol.getDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_READ_PARAM_1);
			}
		}
		// The Headset fields above are updated even when no reply is sent.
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
