/*
 * Sends the equalizer parameter read with a one-byte request value of 0, in a frame whose length
 * byte is 7.
 */
package com.cylarex.jabraservice.commands.readrequest;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class GetConfigBandEqParametersReadRequestHandler
        extends AbstractClientReadRequestHandler {

    public GetConfigBandEqParametersReadRequestHandler(int getMessage, byte gnCommand, byte gnSubCommand) {
        super(getMessage, gnCommand, gnSubCommand);
    }

    @Nullable
    @Override
    protected GnProtocol createGnProtocol(@NonNull BtPeer btp, @NonNull Message msg, byte cmd, byte subCmd) {
        // The length is a fixed 7 rather than one derived from LEN_BASIC, and only data byte 0 is
        // set, to 0, before the frame is returned.
        GnProtocol gnP = GnProtocol.cmdFactor(cmd, subCmd, ATTRIB_READ, (byte) 7);
        gnP.setDataByte(0, (byte) 0);
        return gnP;
    }
}
