/*
 * Asks the headset to execute a firmware update that has already been transferred, then gives up
 * the FWU exclusive feature for the peer. The request is a GN frame with no data bytes, handed to
 * the shared writeRequest path together with the client's message.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

class OtaUpdateExecuteFwuWriteRequestHandler extends AbstractClientWriteRequestHandler {

    private final IReplyToMessenger mReplyToMessenger;

    public OtaUpdateExecuteFwuWriteRequestHandler(int clientGetMessage, byte gnCommand,
                                                  byte gnSubCommand, IReplyToMessenger replyToMessenger) {
        super(clientGetMessage, gnCommand, gnSubCommand);
        this.mReplyToMessenger = replyToMessenger;
    }

    @Override
    public void handleRequest(@NonNull final BtPeer btp, @NonNull final Message msg) {
        if (BuildConfig.LOGCAT) {
            Log.d("AbstractClientWriteRequ", "MSG_OTA_UPDATE_EXECUTE_FWU");
        }
        // Length 6 carries no data bytes. The Resound handler sizes its frame as 6 plus the
        // payload length, and the one-byte handlers use 7.
        final GnProtocol gnP = createGnProtocol(6);
        writeRequest(btp, msg, gnP);
        // The FWU owner is cleared only after the execute frame has been handed to writeRequest,
        // whatever the outcome of that write.
        btp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
    }
}
