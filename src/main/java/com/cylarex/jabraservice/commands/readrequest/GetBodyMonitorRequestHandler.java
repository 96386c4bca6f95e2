/*
 * Builds the body-monitor read frame from the headset's per-metric select flags held on the
 * BtPeer. The frame length is LEN_BASIC plus the number of selected metrics. The payload lists one
 * data identifier per selected metric in a fixed order, so the count and the written bytes must
 * come from the same flags.
 */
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
        // The frame is addressed to ADDR_HEADSET and ignores the cmd/subCmd arguments, using the
        // body-monitor constants directly. For example, with heart rate and speed selected the
        // length is LEN_BASIC + 2.
        GnProtocol gnP = GnProtocol.cmdFactor(ADDR_HEADSET, GNP_BODY_MONITOR_CMD, GNP_BODY_MONITOR_CMD_READ, ATTRIB_READ, (byte) (LEN_BASIC + bodyMonitorReadSelectCount(btp)));
        // cnt advances only on a selected metric, so identifiers pack from data byte 0 without
        // gaps. With heart rate and speed selected, HEART_RATE lands at byte 0 and SPEED at byte
        // 1.
        if (TRUE == btp.mHeadset.bodyMonitorDataRRISelect) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_RRI_1);
        if (TRUE == btp.mHeadset.bodyMonitorDataHeartRateSelect) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_HEART_RATE);
        if (TRUE == btp.mHeadset.bodyMonitorDataStepRateSelect) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_STEP_RATE);
        if (TRUE == btp.mHeadset.bodyMonitorDataTotalDistanceSelect) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_TOTAL_DISTANCE);
        if (TRUE == btp.mHeadset.bodyMonitorDataVo2Select) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_VO2);
        if (TRUE == btp.mHeadset.bodyMonitorDataCaloriesRateSelect) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_CALORIES_RATE);
        if (TRUE == btp.mHeadset.bodyMonitorDataCaloriesTotalSelect) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_CALORIES_TOTAL);
        if (TRUE == btp.mHeadset.bodyMonitorDataSpeedSelect) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_SPEED);
        if (TRUE == btp.mHeadset.bodyMonitorDataTotalStepsSelect) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_TOTAL_STEPS);
        if (TRUE == btp.mHeadset.bodyMonitorDataHeartRateMinSelect) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_HEART_RATE_MIN);
        if (TRUE == btp.mHeadset.bodyMonitorDataHeartRateMaxSelect) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_HEART_RATE_MAX);
        if (TRUE == btp.mHeadset.bodyMonitorDataVo2MaxSessionSelect) gnP.setDataByte(cnt++, GNP_BODY_MONITOR_DATA_VO2_MAX);
        return gnP;
    }

    /**
     * Counts the same twelve flags that createGnProtocol() writes. A flag added in one place but
     * not the other makes the length disagree with the payload.
     */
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
     * Counts the arguments equal to TRUE, so any other value, FALSE included, counts as not
     * selected. With none selected it returns 0, which gives a LEN_BASIC frame with no metric
     * bytes.
     */
    private static int bodyMonitorSelectCount(int... selects) {
        int cnt = 0;
        for (int select : selects) {
            cnt = select == TRUE ? cnt + 1 : cnt;
        }
        return cnt;
    }

}
