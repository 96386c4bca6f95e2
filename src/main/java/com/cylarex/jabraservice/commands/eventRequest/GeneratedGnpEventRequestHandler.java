/*
 * Forwards a frame the client built itself. createGnProtocol wraps the byte array stored under
 * KEY_CLIENT_GENERATED_GNP_COMMAND in a GnProtocol and returns it without changing it.
 * handleRequest checks that the array is present first, so createGnProtocol is only reached when
 * the array is non-null and the base class never falls back to its default frame.
 */
package com.cylarex.jabraservice.commands.eventRequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

import java.util.Arrays;

class GeneratedGnpEventRequestHandler extends AbstractClientEventRequestHandler {

    public GeneratedGnpEventRequestHandler(int clientEventMessage) {
        // The zero command and sub-command are never placed in a frame, because createGnProtocol
        // always returns a frame made from the client bytes.
        super(clientEventMessage, (byte)0, (byte)0);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        // Without the frame in the data nothing is written and the request is only logged.
        if (msg.getData().getByteArray(KEY_CLIENT_GENERATED_GNP_COMMAND) != null) super.handleRequest(btp, msg);
        else if (BuildConfig.LOGCAT) Log.w(TAG, "MSG_CLIENT_GENERATED_GNP_EVENT_COMMAND missing payload");
    }

    @Override
    protected GnProtocol createGnProtocol(@NonNull BtPeer btp,
            @NonNull Message msg, byte cmd, byte subCmd) {
        // The bytes are read again here rather than passed in by handleRequest, because the base
        // class calls this method with a fixed signature.
        byte[] rawMsg = msg.getData().getByteArray(
                KEY_CLIENT_GENERATED_GNP_COMMAND);
        GnProtocol gnP = new GnProtocol(rawMsg);
        if (BuildConfig.LOGCAT) Log.d(TAG, "MSG_CLIENT_GENERATED_GNP_EVENT_COMMAND:"
                + Arrays.toString(rawMsg));
        return gnP;
    }
}
