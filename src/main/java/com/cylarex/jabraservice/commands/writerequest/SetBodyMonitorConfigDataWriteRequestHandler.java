/*
 * Sends the body-monitor configuration held on the headset state to the device, but only for a
 * client allowed to control the BODYMONITOR exclusive feature. Each of ten value fields whose
 * select flag equals TRUE becomes a 3-byte record: input id, low byte, high byte. The records
 * follow in a fixed order, and when sounds are selected the ARC sound entries come last.
 * bodyMonitorConfigSelectCount sizes the frame from the same flags and list, so the two methods
 * must change together or the bytes written will not match the length. Other clients get an
 * ST_BUSY reply carrying the owner's uid.
 */
package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.ArcSoundSpec;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

import java.util.List;

class SetBodyMonitorConfigDataWriteRequestHandler extends AbstractClientWriteRequestHandler {

    private final IReplyToMessenger mReplyToMessenger;

    public SetBodyMonitorConfigDataWriteRequestHandler(int clientGetMessage, byte gnCommand,
                                                       byte gnSubCommand, IReplyToMessenger replyTo) {
        super(clientGetMessage, gnCommand, gnSubCommand);
        this.mReplyToMessenger = replyTo;
    }

    @Override
    public void handleRequest(@NonNull final BtPeer btp, @NonNull final Message msg) {
        // Control is decided per reply messenger, the same identity the reset handler checks.
        if (btp.canControlFeature(BtPeer.ExclusiveFeature.BODYMONITOR, msg.replyTo)) {
            // Length is the basic length plus the data byte count from
            // bodyMonitorConfigSelectCount.
            final GnProtocol gnP = createGnProtocol(GnProtocol.LEN_BASIC + bodyMonitorConfigSelectCount(btp));
            // Index of the next data byte. Each record advances it by 3, and it should end equal
            // to bodyMonitorConfigSelectCount.
            int cnt = 0;
            // Flags are compared with the TRUE constant, so any other value skips the field. The
            // value is sent little-endian in 16 bits: 300 (0x012C) becomes 0x2C then 0x01, and
            // bits above 15 are dropped.
            if (TRUE == btp.mHeadset.bodyMonitorConfigAgeSelect) {
                gnP.setDataByte(cnt++, GnProtocol.GNP_BODY_MONITOR_INPUT_AGE);
                gnP.setDataByte(cnt++, (byte) (btp.mHeadset.bodyMonitorConfigAgeData & 255));
                gnP.setDataByte(cnt++, (byte) ((btp.mHeadset.bodyMonitorConfigAgeData & 65280) >> 8));
            }

            // Same three-byte record layout as age, and the same fixed position in the sequence.
            if (TRUE == btp.mHeadset.bodyMonitorConfigGenderSelect) {
                gnP.setDataByte(cnt++, GnProtocol.GNP_BODY_MONITOR_INPUT_GENDER);
                gnP.setDataByte(cnt++, (byte) (btp.mHeadset.bodyMonitorConfigGenderData & 255));
                gnP.setDataByte(cnt++, (byte) ((btp.mHeadset.bodyMonitorConfigGenderData & 65280) >> 8));
            }

            if (TRUE == btp.mHeadset.bodyMonitorConfigWeightSelect) {
                gnP.setDataByte(cnt++, GnProtocol.GNP_BODY_MONITOR_INPUT_WEIGHT);
                gnP.setDataByte(cnt++, (byte) (btp.mHeadset.bodyMonitorConfigWeightData & 255));
                gnP.setDataByte(cnt++, (byte) ((btp.mHeadset.bodyMonitorConfigWeightData & 65280) >> 8));
            }

            if (TRUE == btp.mHeadset.bodyMonitorConfigHeightSelect) {
                gnP.setDataByte(cnt++, GnProtocol.GNP_BODY_MONITOR_INPUT_HEIGHT);
                gnP.setDataByte(cnt++, (byte) (btp.mHeadset.bodyMonitorConfigHeightData & 255));
                gnP.setDataByte(cnt++, (byte) ((btp.mHeadset.bodyMonitorConfigHeightData & 65280) >> 8));
            }

            if (TRUE == btp.mHeadset.bodyMonitorConfigHeartRateRestingSelect) {
                gnP.setDataByte(cnt++, GnProtocol.GNP_BODY_MONITOR_INPUT_HR_RESTING);
                gnP.setDataByte(cnt++, (byte) (btp.mHeadset.bodyMonitorConfigHeartRateRestingData & 255));
                gnP.setDataByte(cnt++, (byte) ((btp.mHeadset.bodyMonitorConfigHeartRateRestingData & 65280) >> 8));
            }

            if (TRUE == btp.mHeadset.bodyMonitorConfigHeartRateMaxSelect) {
                gnP.setDataByte(cnt++, GnProtocol.GNP_BODY_MONITOR_INPUT_HR_MAX);
                gnP.setDataByte(cnt++, (byte) (btp.mHeadset.bodyMonitorConfigHeartRateMaxData & 255));
                gnP.setDataByte(cnt++, (byte) ((btp.mHeadset.bodyMonitorConfigHeartRateMaxData & 65280) >> 8));
            }

            if (TRUE == btp.mHeadset.bodyMonitorConfigActivityModeSelect) {
                gnP.setDataByte(cnt++, GnProtocol.GNP_BODY_MONITOR_INPUT_ACTIVITY_MODE);
                gnP.setDataByte(cnt++, (byte) (btp.mHeadset.bodyMonitorConfigActivityModeData & 255));
                gnP.setDataByte(cnt++, (byte) ((btp.mHeadset.bodyMonitorConfigActivityModeData & 65280) >> 8));
            }

            if (TRUE == btp.mHeadset.bodyMonitorConfigWalkCalSelect) {
                gnP.setDataByte(cnt++, GnProtocol.GNP_BODY_MONITOR_INPUT_WALK_CAL);
                gnP.setDataByte(cnt++, (byte) (btp.mHeadset.bodyMonitorConfigWalkCalData & 255));
                gnP.setDataByte(cnt++, (byte) ((btp.mHeadset.bodyMonitorConfigWalkCalData & 65280) >> 8));
            }

            if (TRUE == btp.mHeadset.bodyMonitorConfigRunCalSelect) {
                gnP.setDataByte(cnt++, GnProtocol.GNP_BODY_MONITOR_INPUT_RUN_CAL);
                gnP.setDataByte(cnt++, (byte) (btp.mHeadset.bodyMonitorConfigRunCalData & 255));
                gnP.setDataByte(cnt++, (byte) ((btp.mHeadset.bodyMonitorConfigRunCalData & 65280) >> 8));
            }

            // Update rate is the last of the ten value records, and its position matches the last
            // flag passed to bodyMonitorSelectCount.
            if (TRUE == btp.mHeadset.bodyMonitorConfigUpdateRateSelect) {
                gnP.setDataByte(cnt++, GnProtocol.GNP_BODY_MONITOR_INPUT_UPDATE_RATE);
                gnP.setDataByte(cnt++, (byte) (btp.mHeadset.bodyMonitorConfigUpdateRateData & 255));
                gnP.setDataByte(cnt++, (byte) ((btp.mHeadset.bodyMonitorConfigUpdateRateData & 65280) >> 8));
            }

            // Sound entries follow the value records, and their bytes are counted separately in
            // bodyMonitorConfigSelectCount.
            if (TRUE == btp.mHeadset.bodyMonitorConfigArcCountSoundsSelect) {
                if ((btp.mHeadset.bodyMonitorConfigArcCountSounds != null) && (!btp.mHeadset.bodyMonitorConfigArcCountSounds.isEmpty())) {
                    // Entry ids are consecutive from ARC_SOUND1 in list order: the first sound
                    // gets ARC_SOUND1, the second ARC_SOUND1 + 1.
                    int offset = 0;
                    if (BuildConfig.LOGCAT) {
                        Log.v("ARC", "beeps:" + btp.mHeadset.bodyMonitorConfigArcCountSounds.toString());
                    }
                    for (final ArcSoundSpec soundSpec : btp.mHeadset.bodyMonitorConfigArcCountSounds) {
                        final byte sound = (byte) (GnProtocol.GNP_BODY_MONITOR_INPUT_ARC_SOUND1 + offset++);
                        // sound number in bits 0-1, low delay bits in 4-7, high delay bits in 2-3
                        final byte beepSpec = (byte) ((soundSpec.getSoundNumber() & 0x03) |
                                ((soundSpec.getDelayInDeciSeconds() & 0x0F) << 4) |
                                ((soundSpec.getDelayInDeciSeconds() & 0x30) >> 2));
                        // With sound 2 and a delay of 37 (0x25), beepSpec above is 0x02 | 0x50 |
                        // 0x08 = 0x5A. Delays above 63 lose their high bits. The repetition number
                        // keeps only its low 8 bits.
                        final byte beepRep = (byte) (soundSpec.getPlayAtRepetitionNumber() & 0xFF);
                        // Three bytes per entry, matching the 3 per sound added in the count.
                        gnP.setDataByte(cnt++, sound);
                        gnP.setDataByte(cnt++, beepSpec);
                        gnP.setDataByte(cnt++, beepRep);
                        if (BuildConfig.LOGCAT) {
                            Log.v("ARC", "beep " + sound + " " + Integer.toHexString(beepSpec) + " " + beepRep);
                        }
                    }
                } else {
                    // A null or empty list still writes one entry, which the count sizes as a
                    // single sound.
                    if (BuildConfig.LOGCAT) {
                        Log.v("ARC", "beeps off");
                    }

                    // a first beep entry with all bits set turns the beeps off
                    gnP.setDataByte(cnt++, GnProtocol.GNP_BODY_MONITOR_INPUT_ARC_SOUND1);
                    gnP.setDataByte(cnt++, (byte) 0xFF);
                    gnP.setDataByte(cnt++, (byte) 0xFF);
                }
            }
            // Called only after every counted byte has been filled.
            writeRequest(btp, msg, gnP);
        } else {
            if (BuildConfig.LOGCAT) {
                Log.v("BODYMON", "config rejected, not owner, owner is uid " + btp.getUidOfFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR));
            }

            // Non-owners get the owner's uid so they can tell who holds the feature.
            final Bundle b = new Bundle();
            b.putInt(KEY_OWNER_UID, btp.getUidOfFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR));

            mReplyToMessenger.handleGenericMessageReply(msg, b, ST_BUSY);
        }
    }

    /**
     * Counts data bytes: three per selected flag among the ten value fields. When sounds are
     * selected, it adds three per sound entry, or three for the off entry if the list is null or
     * empty, as handleRequest writes them.
     */
    private int bodyMonitorConfigSelectCount(final BtPeer btp) {
        // The ten flags are passed in the same order handleRequest writes their records.
        int i = bodyMonitorSelectCount(
                btp.mHeadset.bodyMonitorConfigAgeSelect,
                btp.mHeadset.bodyMonitorConfigGenderSelect,
                btp.mHeadset.bodyMonitorConfigWeightSelect,
                btp.mHeadset.bodyMonitorConfigHeightSelect,
                btp.mHeadset.bodyMonitorConfigHeartRateRestingSelect,
                btp.mHeadset.bodyMonitorConfigHeartRateMaxSelect,
                btp.mHeadset.bodyMonitorConfigActivityModeSelect,
                btp.mHeadset.bodyMonitorConfigWalkCalSelect,
                btp.mHeadset.bodyMonitorConfigRunCalSelect,
                btp.mHeadset.bodyMonitorConfigUpdateRateSelect);
        // If bodyMonitorSelectCount gives 2, for example age and weight, this yields 6 data bytes.
        i *= 3;
        if (TRUE == btp.mHeadset.bodyMonitorConfigArcCountSoundsSelect) {
            final List<ArcSoundSpec> soundSpec = btp.mHeadset.bodyMonitorConfigArcCountSounds;
            // Four sounds add 12 bytes. With age and weight also selected, the total is 18 and the
            // frame length is LEN_BASIC + 18.
            i += 3 * ((soundSpec != null) && (!soundSpec.isEmpty()) ?
                    soundSpec.size() : 1);
        }
        return i;
    }
}
