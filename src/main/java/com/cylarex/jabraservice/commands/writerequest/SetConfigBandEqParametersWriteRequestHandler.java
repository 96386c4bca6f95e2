/*
 * Sends equalizer band settings taken from the message's Bundle, either for one band or for all of
 * the headset's bands. The data holds the headset's band count, the single band number or 0, and
 * the master gain. After that come six bytes per band for frequency, gain and Q, each scaled and
 * stored as a short. A missing Bundle or parameters, an empty list, or a band count that is
 * neither 1 nor the headset's sends nothing and gets no reply here.
 */
package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.EqualizerParameters;
import com.cylarex.jabraservice.GnProtocol;

public class SetConfigBandEqParametersWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetConfigBandEqParametersWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        Bundle data = msg.getData();
        EqualizerParameters eqp = null;

        if (data != null) {
            eqp = (EqualizerParameters) data.getSerializable(KEY_BAND_EQ_PARAMS);
        }

        if (eqp != null) {
            int numberOfBands = eqp.parameters.size();
            final GnProtocol gnP = createGnProtocol(10 + 6 * numberOfBands); // 1 num bands total, 1 bands being set, 2 master gain, 6 per set

            gnP.setDataByte(0, (byte) btp.mHeadset.equalizerBands.length);
            if ((numberOfBands > 0) && ((numberOfBands == btp.mHeadset.equalizerBands.length) || (numberOfBands == 1))) {

                if (numberOfBands == 1) {
                    gnP.setDataByte(1, eqp.parameters.get(0).bandNo);
                } else {
                    gnP.setDataByte(1, (byte) 0); // not in use -> 0
                }

                // Integer.MIN_VALUE marks a value as unset and is sent as 0. Any other value is
                // multiplied by its factor, so a gain of 3 becomes 180.
                gnP.setDataShort(2, 3, (short) (eqp.masterGain == Integer.MIN_VALUE ? (short) 0 :
                                eqp.masterGain * GAIA_FACTOR_GAIN));

                int offsetCounter = 4;

                // Bands go out in list order from data byte 4. With two bands the data spans bytes
                // 0 to 15 and the packet size is 22.
                for (EqualizerParameters.Parameter p : eqp.parameters) {
                    gnP.setDataShort(offsetCounter, offsetCounter + 1,
                            p.frequency == Integer.MIN_VALUE ? (short) 0 : (short) (p.frequency * GAIA_FACTOR_FREQUENCY));
                    gnP.setDataShort(offsetCounter + 2, offsetCounter + 3,
                            p.gain == Integer.MIN_VALUE ? (short) 0 : (short) (p.gain * GAIA_FACTOR_GAIN));
                    gnP.setDataShort(offsetCounter + 4, offsetCounter + 5,
                            p.quality == Integer.MIN_VALUE ? (short) 0 : (short) (p.quality * GAIA_FACTOR_Q));

                    offsetCounter += 6;
                }
                writeRequest(btp, msg, gnP);

            }
        }

    }

    /**
     * Scaled values are cast to short, so a frequency above 10922 or a Q of 8 or more wraps. For
     * example, 11000 times 3 is 33000, which is sent as -32536.
     */
    private static final int GAIA_FACTOR_FREQUENCY = 3;
    private static final int GAIA_FACTOR_GAIN = 60;
    private static final int GAIA_FACTOR_Q = 4096;

}
