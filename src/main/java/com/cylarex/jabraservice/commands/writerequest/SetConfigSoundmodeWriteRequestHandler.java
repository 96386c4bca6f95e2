/*
 * Writes a sound-mode config taken from a serialized Headset in the message bundle, either as a
 * single sound-mode value or as a run of equalizer bands. The number of parameters sets both the
 * frame size and which bands are copied. Each copied value is also cached on the peer's headset.
 * An unsupported count is answered through the reply messenger and nothing is written.
 */
package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

class SetConfigSoundmodeWriteRequestHandler extends AbstractClientWriteRequestHandler {

	private final IReplyToMessenger mReplyToMessenger;

	public SetConfigSoundmodeWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand, IReplyToMessenger replyToMessenger) {
		super(clientGetMessage, gnCommand, gnSubCommand);
		mReplyToMessenger = replyToMessenger;
	}

	@Override
	public void handleRequest( @NonNull BtPeer btp, @NonNull Message msg ) {
		Headset h = (Headset) msg.getData().getSerializable(KEY_HEADSET);
		// The size is six plus the count plus one, so a count of 3 gives a 10-byte frame and a
		// count of 1 gives 8.
		GnProtocol gnP = createGnProtocol(6 + h.soundModeNumberParam+1);
		// A count of exactly 1 means a plain sound mode, so case 1 in the switch below is reached
		// only by falling through from a higher count.
		if (h.soundModeNumberParam == 1) {
			gnP.setDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_1, (byte) h.soundMode);
			btp.mHeadset.soundMode = h.soundMode;
		} else {
			// Bands are written from the highest requested one down to band 1
			switch (h.soundModeNumberParam) {
			case 7: {
				gnP.setDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_7, (byte) h.soundModeEqBand7);
				btp.mHeadset.soundModeEqBand7 = h.soundModeEqBand7;
			}
			case 6: {
				gnP.setDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_6, (byte) h.soundModeEqBand6);
				btp.mHeadset.soundModeEqBand6 = h.soundModeEqBand6;
			}
			case 5: {
				gnP.setDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_5, (byte) h.soundModeEqBand5);
				btp.mHeadset.soundModeEqBand5 = h.soundModeEqBand5;
			}
			case 4: {
				gnP.setDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_4, (byte) h.soundModeEqBand4);
				btp.mHeadset.soundModeEqBand4 = h.soundModeEqBand4;
			}
			case 3: {
				gnP.setDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_3, (byte) h.soundModeEqBand3);
				btp.mHeadset.soundModeEqBand3 = h.soundModeEqBand3;
			}
			case 2: {
				gnP.setDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_2, (byte) h.soundModeEqBand2);
				btp.mHeadset.soundModeEqBand2 = h.soundModeEqBand2;
			}
			case 1: {
				gnP.setDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_PARAM_1, (byte) h.soundModeEqBand1);
				btp.mHeadset.soundModeEqBand1 = h.soundModeEqBand1;
				break;
			}
			// A count of 0 copies no bands, but the frame is still written, carrying only the
			// count byte.
			case 0:
				break;
			// Any count above 7 or below 0 gets ST_UNSUPPORTED, and the early return skips the
			// count byte and writeRequest.
			default:
				mReplyToMessenger.handleGenericMessageReply(msg, ST_UNSUPPORTED);
				return;
			}
		}
		// The count byte is written on every path that reaches here, after the parameter bytes.
		gnP.setDataByte(GnProtocol.GNP_CONFIG_SOUND_MODE_OFFSET_WRITE_NUMBER_PARAM, (byte) h.soundModeNumberParam);
		writeRequest(btp, msg, gnP);
	}

}
