/*
 * Sends a transparent data event built from the client's byte array under KEY_TRANSPARENT_DATA_02.
 * The payload is copied into a frame whose length byte is the payload length plus LEN_BASIC, built
 * with the cmdFactor overload that takes no address. If the key is absent, an empty payload is
 * sent rather than the request being dropped.
 */
package com.cylarex.jabraservice.commands.eventRequest;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

class TransparentEventRequest extends AbstractClientEventRequestHandler {

    public TransparentEventRequest(int clientEventMessage, byte gnCommand, byte gnSubCommand) {
        super(clientEventMessage, gnCommand, gnSubCommand);
    }

    @Nullable
    @Override
    protected GnProtocol createGnProtocol(@NonNull BtPeer btp, @NonNull Message msg, byte cmd, byte subCmd) {
        byte[] ba = msg.getData().getByteArray(KEY_TRANSPARENT_DATA_02);
        if (ba == null) {
            if (BuildConfig.LOGCAT) Log.d(TAG, "no data passed in Resound event");
            // This will probably result in an error message from the peer, but it's really not our problem
            // - the client is broken.
            ba = new byte[] {};
        }
        // The length must be set to match the payload before setPayload is called; a one-byte cast
        // limits the total to 255.
        GnProtocol gnP = GnProtocol.cmdFactor(cmd, subCmd, ATTRIB_EVENT, (byte) (ba.length + LEN_BASIC) );
        gnP.setPayload(ba);
        return gnP;
    }
}
