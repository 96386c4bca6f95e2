/*
 * Sends a read frame that the client built itself, carried as a byte array under
 * KEY_CLIENT_GENERATED_GNP_COMMAND in the message bundle. handleRequest() checks that the bytes
 * exist before taking the base path. The base path then calls createGnProtocol(), which wraps
 * those bytes.
 */
package com.cylarex.jabraservice.commands.readrequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

import java.util.Arrays;

class GeneratedGnpReadRequestHandler
        extends AbstractClientReadRequestHandler {

    public GeneratedGnpReadRequestHandler(int getMessage) {
        // The zero command pair is never sent, since createGnProtocol() never returns null.
        super(getMessage, (byte) 0, (byte) 0);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg, int seq) {
        final Bundle data = msg.getData();
        // getData never returns null, so the base send path runs only when the frame itself is
        // present.
        if (data.getByteArray(KEY_CLIENT_GENERATED_GNP_COMMAND) != null) {
            super.handleRequest(btp, msg, seq);
        } else {
            // Without the bytes no request is queued, and the message is dropped after the
            // warning.
            if (BuildConfig.LOGCAT) Log.w(TAG, "MSG_CLIENT_GENERATED_GNP_READ_COMMAND missing payload");
        }
    }

    @Override
    protected GnProtocol createGnProtocol(@NonNull BtPeer btp, @NonNull Message msg, byte cmd, byte subCmd) {
        final byte[] rawMsg = msg.getData().getByteArray(KEY_CLIENT_GENERATED_GNP_COMMAND);
        GnProtocol gnP = new GnProtocol(rawMsg);
        if (BuildConfig.LOGCAT) Log.d(TAG, "MSG_CLIENT_GENERATED_GNP_READ_COMMAND:" + Arrays.toString(rawMsg));
        return gnP;
    }
}
