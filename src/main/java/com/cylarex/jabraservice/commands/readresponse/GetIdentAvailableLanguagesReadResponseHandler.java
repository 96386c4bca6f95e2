/*
 * Reads the headset's two-byte available-languages value and stores it both as a number and as the
 * code that LanguageCodeUtil maps from its hex text. It then marks the feature supported and sends
 * the success reply, while a NACK marks it unsupported.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.fwu.LanguageCodeUtil;

class GetIdentAvailableLanguagesReadResponseHandler extends AbstractClientReadResponseHandler {

	public GetIdentAvailableLanguagesReadResponseHandler(int clientRequestMessage, int clientReplyMessage) {
		super(clientRequestMessage, clientReplyMessage);
	}

	@Override
	public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		byte lang_low = gnProtocol.getDataByte(GnProtocol.GNP_GET_IDENT_AVAILABLE_LANGUAGES_OFFSET_LO);
		byte lang_high = gnProtocol.getDataByte(GnProtocol.GNP_GET_IDENT_AVAILABLE_LANGUAGES_OFFSET_HI);
		// Masking each byte with 0xff stops sign extension. For low 0x34 and high 0x12 the value
		// is 0x1234, or 4660, whereas an unmasked high byte of 0x80 would make the sum negative.
		btp.mHeadset.availableLanguages = ((lang_high & 0xff) << 8) + (lang_low & 0xff);
		// In the same example the lookup text is "0x1234", high byte first, each byte padded to
		// two hex digits.
		String strTmp = String.format("0x%02x%02x", lang_high & 0xff, lang_low & 0xff);
		btp.mHeadset.availableLanguagesStr = LanguageCodeUtil.getLanguageCode(strTmp);
		btp.mHeadset.availableLanguagesSupport = Headset.Supported.YES;
		handleReplyToSuccess(req, btp);
	}

	@Override
	public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol)
			throws RemoteException {
		btp.mHeadset.availableLanguagesSupport = Headset.Supported.NO;
		handleReplyToUnsupported(btp, req, gnProtocol);
	}
}
