/*
 * Wraps the client's byte array from KEY_RESOUND_DATA as the payload of a transparent event.
 * Unlike TransparentEventRequest, it uses the cmdFactor overload that takes ADDR_BASE. The frame
 * length is the payload length plus LEN_BASIC, so a missing array gives an empty payload and a
 * frame of length LEN_BASIC.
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

class ResoundEventRequest extends AbstractClientEventRequestHandler {
    public ResoundEventRequest(int clientEventMessage, byte gnCommand, byte gnSubCommand) {
        super(clientEventMessage, gnCommand, gnSubCommand);
    }

    @Nullable
    @Override
    protected GnProtocol createGnProtocol(@NonNull BtPeer btp, @NonNull Message msg, byte cmd, byte subCmd) {
        byte[] ba = msg.getData().getByteArray(KEY_RESOUND_DATA);
        if (ba == null) {
            if (BuildConfig.LOGCAT) Log.d(TAG, "no data passed in Resound event");
            // This will probably result in an error message from the peer, but hey.
            ba = new byte[] {};
        }
        // The length is cast to one byte, so it holds the sum only while ba.length + LEN_BASIC
        // stays within 0..255.
        GnProtocol gnP = GnProtocol.cmdFactor(ADDR_BASE, cmd, subCmd, ATTRIB_EVENT, (byte) (ba.length + LEN_BASIC));
        gnP.setPayload(ba);
        return gnP;
    }
}
