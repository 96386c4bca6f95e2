/*
 * Forwards raw bytes supplied by the client under KEY_RESOUND_DATA to the headset as the payload
 * of a GN frame. The frame length is 6 plus the array length, and a missing array is treated as
 * empty, so a frame without payload is still written.
 */
package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

class ResoundWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public ResoundWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand) {
        super(clientGetMessage, gnCommand, gnSubCommand);
    }

    @Override
    public void handleRequest(@NonNull final BtPeer btp, @NonNull final Message msg) {
        byte[] ba = msg.getData().getByteArray(KEY_RESOUND_DATA);
        if (ba == null) {
            if (BuildConfig.LOGCAT) {
                Log.d("AbstractClientWriteRequ", "no data passed in Resound write request");
            }
            // An empty array gives length 6 and an empty payload rather than skipping the write.
            ba = new byte[0];
        }
        // A 4-byte array gives createGnProtocol(10).
        final GnProtocol gnP = createGnProtocol(6 + ba.length);
        gnP.setPayload(ba);
        writeRequest(btp, msg, gnP);
    }
}
