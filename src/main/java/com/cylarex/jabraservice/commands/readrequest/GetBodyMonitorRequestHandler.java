package com.cylarex.jabraservice.commands.readrequest;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class GetBodyMonitorRequestHandler
        extends AbstractClientReadRequestHandler {

    public GetBodyMonitorRequestHandler(int getMessage, byte gnCommand, byte gnSubCommand) {
        super(getMessage, gnCommand, gnSubCommand);
    }

    @Nullable
    @Override
    protected GnProtocol createGnProtocol(@NonNull BtPeer btp, @NonNull Message msg, byte cmd, byte subCmd) {
        int cnt = 0;
        // The command bytes 0x20 and 0x05 (32 and 5) are fixed here and cmd/subCmd are ignored, so
        // editing the factory entry alone changes nothing that is sent. The last argument is 6
        // plus one per selected field, so three selects give 9.
        GnProtocol gnP = GnProtocol.cmdFactor(ADDR_HEADSET, GNP_BODY_MONITOR_CMD, GNP_BODY_MONITOR_CMD_READ, ATTRIB_READ, (byte) (LEN_BASIC + bodyMonitorReadSelectCount(btp)));
        // Data bytes go to consecutive indexes in this fixed order. These tests must match
        // bodyMonitorReadSelectCount, or the length and the data disagree. With nothing selected,
        // no data bytes are written.
        if (TRUE == btp.mHeadset.bodyMonitorDataRRISelect) gnP.setDataByte(cnt++, (byte) 0x13);
        if (TRUE == btp.mHeadset.bodyMonitorDataHeartRateSelect) gnP.setDataByte(cnt++, (byte) 0x00);
        if (TRUE == btp.mHeadset.bodyMonitorDataStepRateSelect) gnP.setDataByte(cnt++, (byte) 0x01);
        if (TRUE == btp.mHeadset.bodyMonitorDataTotalDistanceSelect) gnP.setDataByte(cnt++, (byte) 0x04);
        if (TRUE == btp.mHeadset.bodyMonitorDataVo2Select) gnP.setDataByte(cnt++, (byte) 0x05);
        if (TRUE == btp.mHeadset.bodyMonitorDataCaloriesRateSelect) gnP.setDataByte(cnt++, (byte) 0x06);
        if (TRUE == btp.mHeadset.bodyMonitorDataCaloriesTotalSelect) gnP.setDataByte(cnt++, (byte) 0x07);
        if (TRUE == btp.mHeadset.bodyMonitorDataSpeedSelect) gnP.setDataByte(cnt++, (byte) 0x09);
        if (TRUE == btp.mHeadset.bodyMonitorDataTotalStepsSelect) gnP.setDataByte(cnt++, (byte) 0x0C);
        if (TRUE == btp.mHeadset.bodyMonitorDataHeartRateMinSelect) gnP.setDataByte(cnt++, (byte) 0x10);
        if (TRUE == btp.mHeadset.bodyMonitorDataHeartRateMaxSelect) gnP.setDataByte(cnt++, (byte) 0x11);
        if (TRUE == btp.mHeadset.bodyMonitorDataVo2MaxSessionSelect) gnP.setDataByte(cnt++, (byte) 0x12);
        return gnP;
    }

    private int bodyMonitorReadSelectCount(BtPeer btp) {
        int cnt = bodyMonitorSelectCount(
                btp.mHeadset.bodyMonitorDataRRISelect,
                btp.mHeadset.bodyMonitorDataHeartRateSelect,
                btp.mHeadset.bodyMonitorDataStepRateSelect,
                btp.mHeadset.bodyMonitorDataTotalDistanceSelect,
                btp.mHeadset.bodyMonitorDataVo2Select,
                btp.mHeadset.bodyMonitorDataCaloriesRateSelect,
                btp.mHeadset.bodyMonitorDataCaloriesTotalSelect,
                btp.mHeadset.bodyMonitorDataSpeedSelect,
                btp.mHeadset.bodyMonitorDataTotalStepsSelect,
                btp.mHeadset.bodyMonitorDataHeartRateMinSelect,
                btp.mHeadset.bodyMonitorDataHeartRateMaxSelect,
                btp.mHeadset.bodyMonitorDataVo2MaxSessionSelect);
        return cnt;
    }

    /**
     * Counts only values equal to TRUE, so any other nonzero value counts as unselected. The count
     * is at most 12, so the byte cast above cannot overflow.
     */
    private static int bodyMonitorSelectCount(int... selects) {
        int cnt = 0;
        for (int select : selects) {
            cnt = select == TRUE ? cnt + 1 : cnt;
        }
        return cnt;
    }

}
