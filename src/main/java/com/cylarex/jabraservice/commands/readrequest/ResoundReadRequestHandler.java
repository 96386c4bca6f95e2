/*
 * Forwards client bytes from KEY_RESOUND_DATA as the payload of a read frame addressed to
 * ADDR_BASE. The frame length is LEN_BASIC plus the payload length.
 */
package com.cylarex.jabraservice.commands.readrequest;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

class ResoundReadRequestHandler
        extends AbstractClientReadRequestHandler {

    public ResoundReadRequestHandler(int getMessage, byte gnCommand, byte gnSubCommand) {
        super(getMessage, gnCommand, gnSubCommand);
    }

    @Nullable
    @Override
    protected GnProtocol createGnProtocol(@NonNull BtPeer btp, @NonNull Message msg, byte cmd, byte subCmd) {
        byte[] ba = msg.getData().getByteArray(KEY_RESOUND_DATA);
        // A missing array is treated as empty, so the request still goes out as a basic-length
        // frame with no payload.
        if (ba == null) {
            if (BuildConfig.LOGCAT) Log.d(TAG, "no data passed in Resound read request");
            ba = new byte[0];
        }
        // For example, 3 bytes of data give a length of LEN_BASIC + 3.
        GnProtocol gnP = GnProtocol.cmdFactor(ADDR_BASE, cmd, subCmd, ATTRIB_READ, (byte) (ba.length + LEN_BASIC));
        gnP.setPayload(ba);
        return gnP;
    }
}
