/*
 * Starts body monitoring for one client. If that client may control the exclusive body-monitor
 * feature, it becomes the owner and a write is sent whose data bytes list the selected
 * measurements. Otherwise the request gets a busy reply naming the current owner's uid. The
 * selection lives in flags and an int array on btp.mHeadset. bodyMonitorDataSelectCount sizes the
 * packet from that state, and handleRequest then fills it from the same state.
 */
package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

class SetBodyMonitorStartWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetBodyMonitorStartWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex, IReplyToMessenger replyToMessenger) {
        super(getRequestId, cmdHex, scmdHex);
        mReplyToMessenger = replyToMessenger;
    }

    /**
     * Used only on the rejection path, to answer through the request's replyTo.
     */
    private final IReplyToMessenger mReplyToMessenger;

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        if (btp.canControlFeature(BtPeer.ExclusiveFeature.BODYMONITOR, msg.replyTo)) {
            // The owner is recorded before the write is sent; after this, the stop handler passes
            // only for this same replyTo or for a message with none.
            btp.setFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR, msg.replyTo);
            // The argument is 6 more than the number of data bytes written below, the same pattern
            // as the 7 used by handlers that write one byte. The count must agree with the flag
            // checks that follow.
            final GnProtocol gnP = createGnProtocol(bodyMonitorDataSelectCount(btp) + 6);
            // cnt is the next free data index, and each selected measurement appends its own fixed
            // code. The order on the wire therefore follows the order of these checks. Example:
            // with only RRI and step rate selected, data is 0x0D at 0 and 0x01 at 1, and the size
            // is 8.
            int cnt = 0;
            if (TRUE == btp.mHeadset.bodyMonitorDataRRISelect) {
                gnP.setDataByte(cnt++, (byte) 0x0D);
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataHeartRateSelect) {
                gnP.setDataByte(cnt++, (byte) 0x00);
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataStepRateSelect) {
                gnP.setDataByte(cnt++, (byte) 0x01);
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataSignQualitySelect) {
                gnP.setDataByte(cnt++, (byte) 0x02);
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataFitOkSelect) {
                gnP.setDataByte(cnt++, (byte) 0x03);
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataTotalDistanceSelect) {
                gnP.setDataByte(cnt++, (byte) 0x04);
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataVo2Select) {
                gnP.setDataByte(cnt++, (byte) 0x05);
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataCaloriesRateSelect) {
                gnP.setDataByte(cnt++, (byte) 0x06);
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataCaloriesTotalSelect) {
                gnP.setDataByte(cnt++, (byte) 0x07);
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataSpeedSelect) {
                gnP.setDataByte(cnt++, (byte) 0x09);
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataTotalStepsSelect) {
                gnP.setDataByte(cnt++, (byte) 0x0C);
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataHeartRateMinSelect) {
                gnP.setDataByte(cnt++, (byte) (0x10));
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataHeartRateMaxSelect) {
                gnP.setDataByte(cnt++, (byte) (0x11));
            }
            if (TRUE == btp.mHeadset.bodyMonitorDataVo2MaxSessionSelect) {
                gnP.setDataByte(cnt++, (byte) (0x12));
            }
            // Repetition-count entries follow the fixed codes, each cast to a byte so only its low
            // 8 bits go out; an entry of 300 is sent as 44. A null or empty array adds nothing.
            if (btp.mHeadset.bodyMonitorDataRepetitionCountSelect != null && btp.mHeadset.bodyMonitorDataRepetitionCountSelect.length > 0) {
                for (int s : btp.mHeadset.bodyMonitorDataRepetitionCountSelect) {
                    gnP.setDataByte(cnt++, (byte) s);
                }
            }
            if (BuildConfig.LOGCAT) {
                Log.v("BODYMON", "BodyMonitor started");
            }
            writeRequest(btp, msg, gnP);
        } else {
            if (BuildConfig.LOGCAT) {
                Log.v("BODYMON", "start rejected, not owner, owner is uid " + btp.getUidOfFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR));
            }
            // The busy reply carries the owner's uid under KEY_OWNER_UID.
            Bundle b = new Bundle();
            b.putInt(KEY_OWNER_UID, btp.getUidOfFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR));
            mReplyToMessenger.handleGenericMessageReply(msg, b, ST_BUSY);
        }
    }

    /**
     * Counts the data bytes the start packet needs: what bodyMonitorSelectCount gives for the same
     * fourteen flags checked in handleRequest, plus one per repetition-count entry. Adding a
     * measurement means changing both places.
     */
    private int bodyMonitorDataSelectCount(BtPeer btp) {
        int cnt = bodyMonitorSelectCount(btp.mHeadset.bodyMonitorDataRRISelect,
                                         btp.mHeadset.bodyMonitorDataHeartRateSelect,
                                         btp.mHeadset.bodyMonitorDataStepRateSelect,
                                         btp.mHeadset.bodyMonitorDataSignQualitySelect,
                                         btp.mHeadset.bodyMonitorDataFitOkSelect,
                                         btp.mHeadset.bodyMonitorDataTotalDistanceSelect,
                                         btp.mHeadset.bodyMonitorDataVo2Select,
                                         btp.mHeadset.bodyMonitorDataCaloriesRateSelect,
                                         btp.mHeadset.bodyMonitorDataCaloriesTotalSelect,
                                         btp.mHeadset.bodyMonitorDataSpeedSelect,
                                         btp.mHeadset.bodyMonitorDataTotalStepsSelect,
                                         btp.mHeadset.bodyMonitorDataHeartRateMinSelect,
                                         btp.mHeadset.bodyMonitorDataHeartRateMaxSelect,
                                         btp.mHeadset.bodyMonitorDataVo2MaxSessionSelect);
        if(btp.mHeadset.bodyMonitorDataRepetitionCountSelect != null && btp.mHeadset.bodyMonitorDataRepetitionCountSelect.length > 0) {
            cnt += btp.mHeadset.bodyMonitorDataRepetitionCountSelect.length;
        }
        return cnt;
    }
}
