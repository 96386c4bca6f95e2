/*
 * Writes the OTA software version to the peer. The integrity checker fills the version identifiers
 * into a byte buffer and supplies a formatted form of them. The formatted string is cached on the
 * peer's headset, and the raw bytes become the GN payload.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.fwu.ImageFileIntegrityChecker;

class SetOtaSoftwareVersionWriteRequestHandler extends AbstractClientWriteRequestHandler {

	private final ImageFileIntegrityChecker mFileIntegrityChecker;

	public SetOtaSoftwareVersionWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand, ImageFileIntegrityChecker fileIntegrityChecker) {
		super(clientGetMessage, gnCommand, gnSubCommand);
		mFileIntegrityChecker = fileIntegrityChecker;
	}

	@Override
	public void handleRequest( @NonNull BtPeer btp, @NonNull Message msg ) {
		if (BuildConfig.LOGCAT) {
			Log.d("AbstractClientWriteRequ", "MSG_SET_OTA_SOFTWARE_VERSION");
		}
		// The checker is given a fresh eight-byte array, and the returned array is the one used as
		// the payload.
		byte[] buffer = mFileIntegrityChecker.fillDfuFileVersionIdents(new byte[8]);
		String strTmp = mFileIntegrityChecker.getFormattedDfuVersionIdentifier();
		btp.mHeadset.otaUpdateSoftwareVersion = strTmp;
		// The size comes from the returned buffer, so it is 14 when the buffer keeps its eight
		// bytes.
		GnProtocol gnP = createGnProtocol(buffer.length + 6);
		gnP.setPayload(buffer);
		writeRequest(btp, msg, gnP);
	}

}
