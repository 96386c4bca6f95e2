/*
 * Sends the motion sensor configuration read with data byte 0 set to 0xFF, in a frame whose length
 * byte is fixed at 7.
 */
package com.cylarex.jabraservice.commands.readrequest;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class GetConfigMotionSensorRequestHandler
        extends AbstractClientReadRequestHandler {

    public GetConfigMotionSensorRequestHandler(int getMessage, byte gnCommand, byte gnSubCommand) {
        super(getMessage, gnCommand, gnSubCommand);
    }

    @Nullable
    @Override
    protected GnProtocol createGnProtocol(@NonNull BtPeer btp, @NonNull Message msg, byte cmd, byte subCmd) {
        GnProtocol gnP = GnProtocol.cmdFactor(cmd, subCmd, ATTRIB_READ, (byte) 7);
        // The frame has the same shape as the band equalizer read and differs only in this first
        // data byte.
        gnP.setDataByte(0, (byte) 0xFF);
        return gnP;
    }
}
