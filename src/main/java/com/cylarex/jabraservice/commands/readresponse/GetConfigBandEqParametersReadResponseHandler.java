/*
 * Decodes a device reply describing equalizer bands. The band count and per-band max gain go on
 * the peer's Headset, while master gain and per-band frequency, gain and Q go to the client as an
 * EqualizerParameters in a Bundle. handleResponse picks the supported or unsupported path from
 * byte 0, and handleNack sets the same unsupported state. Each path replaces equalizerSupport and
 * equalizerBands, so they reflect only the latest reply.
 */
package com.cylarex.jabraservice.commands.readresponse;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.EqualizerParameters;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

class GetConfigBandEqParametersReadResponseHandler extends AbstractClientReadResponseHandler {

    /**
     * Raw fields are divided by these as floats; e.g. a raw gain of 120 gives 120 / 60 = 2.0 and a
     * raw Q of 4096 gives 1.0.
     */
    private static final int GAIA_FACTOR_GAIN = 60;
    private static final int GAIA_FACTOR_FREQUENCY = 3;
    private static final int GAIA_FACTOR_Q = 4096;
    private static final int FACTOR_MAX_GAIN = 4;

    public GetConfigBandEqParametersReadResponseHandler(final int clientReqMessage,
                                                        final int clientReplyMessage) {
        super(clientReqMessage, clientReplyMessage);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp,
                               @NonNull BtPeer.RwReq req,
                               @NonNull GnProtocol gnProtocol) throws RemoteException {

        final byte numFilters = gnProtocol.getDataByte((byte) 0);

        Message msg2Reply;
        final Bundle bundle = new Bundle();

        // Byte 0 is signed, so counts 0 and 1 and raw values of 0x80 and above all take the
        // unsupported branch.
        if( ((int)numFilters) > 1 ) {
            btp.mHeadset.equalizerSupport = Headset.Supported.YES;
            btp.mHeadset.equalizerBands = new float[numFilters];

            final EqualizerParameters eqParams = new EqualizerParameters();
            eqParams.masterGain = gnProtocol.getDataShort(
                    (byte) 1, (byte) 2) / (float)GAIA_FACTOR_GAIN;

            // Each band occupies 7 bytes: max gain, frequency (2), gain (2), Q (2)
            byte gaiaDataArrayIndex = 3;
            for( int i = 0; i < numFilters; i++ )
            {
                // Band i starts at 3 + 7*i (band 0 uses bytes 3-9, band 1 starts at 10); its max
                // gain byte is divided by 4, so a raw 8 gives 2.0.
                btp.mHeadset.equalizerBands[i] = gnProtocol.getDataByte(gaiaDataArrayIndex) / (float)FACTOR_MAX_GAIN;
                EqualizerParameters.Parameter param = new EqualizerParameters.Parameter((byte)(i + 1));
                // The quotient is truncated by the long cast: a raw 3001 gives 1000.33, stored as
                // 1000.
                param.frequency = (long) (gnProtocol.getDataShort(
                        (byte) (gaiaDataArrayIndex + 1), (byte) (gaiaDataArrayIndex + 2)) / (float)GAIA_FACTOR_FREQUENCY);
                param.gain = gnProtocol.getDataShort(
                        (byte) (gaiaDataArrayIndex + 3), (byte) (gaiaDataArrayIndex + 4)) / (float)GAIA_FACTOR_GAIN;
                param.quality = gnProtocol.getDataShort(
                        (byte) (gaiaDataArrayIndex + 5), (byte) (gaiaDataArrayIndex + 6)) / (float)GAIA_FACTOR_Q;
                eqParams.parameters.add(param);

                gaiaDataArrayIndex += 7;
            }

            bundle.putSerializable(KEY_BAND_EQ_PARAMS, eqParams);
            msg2Reply = mReplyToMessenger.obtainMessageSimpleSuccess(getClientReplyMessage());
        }
        else {
            btp.mHeadset.equalizerSupport = Headset.Supported.NO;
            btp.mHeadset.equalizerBands = new float[0];
            msg2Reply = mReplyToMessenger.obtainMessageSimpleUnsupported(getClientReplyMessage());
        }

        // The bundle goes out on both paths and is empty when the equalizer is unsupported.
        mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg2Reply, bundle, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp,
                           @NonNull BtPeer.RwReq req,
                           @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.equalizerSupport = Headset.Supported.NO;
        btp.mHeadset.equalizerBands = new float[0];

        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
