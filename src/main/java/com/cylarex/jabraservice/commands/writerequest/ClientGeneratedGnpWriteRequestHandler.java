/*
 * Sends a frame that the client supplies whole as raw bytes, instead of building one from a fixed
 * command.
 */
package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

import java.util.Arrays;

class ClientGeneratedGnpWriteRequestHandler extends AbstractClientWriteRequestHandler {


    public ClientGeneratedGnpWriteRequestHandler(int clientGetMessage) {
        // Zero command and subcommand are passed because the frame comes from the client and
        // createGnProtocol is never called here.
        super(clientGetMessage, (byte) 0, (byte) 0);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        // Bundle returns null when the key is absent; nothing is written then, as for reads.
        byte[] rawMsg = msg.getData().getByteArray(KEY_CLIENT_GENERATED_GNP_COMMAND);
        if (rawMsg == null) return;
        // The client's bytes are wrapped as given and queued under the client's message code and
        // replyTo.
        GnProtocol gnP = new GnProtocol(rawMsg);
        if (BuildConfig.LOGCAT) {
            Log.d(TAG, "MSG_CLIENT_GENERATED_GNP_WRITE_COMMAND:" + Arrays.toString(rawMsg));
        }
        writeRequest(btp, msg, gnP);
    }
}
