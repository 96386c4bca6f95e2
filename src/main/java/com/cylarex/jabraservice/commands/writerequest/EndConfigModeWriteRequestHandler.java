/*
 * Sends the end-config-mode command as a frame with no data bytes, using the same length 6 as the
 * payload-free handler.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

public class EndConfigModeWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public EndConfigModeWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
        super(clientGetMessage, gnCommand, gnSubCommand);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        // Logs on every call, unlike the handlers that check BuildConfig.LOGCAT first.
        Log.d("EndConfigModeWRH", "handleRequest");
        GnProtocol gnP = createGnProtocol(6);
        writeRequest(btp, msg, gnP);
    }
}
