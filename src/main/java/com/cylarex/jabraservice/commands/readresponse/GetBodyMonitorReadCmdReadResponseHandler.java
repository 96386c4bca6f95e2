/*
 * Decodes a body monitor read whose data holds a sequence of typed entries. Each entry's 16-bit
 * value is written into the matching field of the peer's headset state, a broadcast goes out, and
 * the bound client is updated. After all entries are handled, a single success reply goes to the
 * requester. On a NACK, body monitor support is marked NO and the requester gets an unsupported
 * reply instead.
 */
package com.cylarex.jabraservice.commands.readresponse;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

class GetBodyMonitorReadCmdReadResponseHandler extends AbstractClientReadResponseHandler {

    /**
     * Used for the per-entry broadcast and for updating the bound client.
     */
    private final IClientBroadcaster mBroadcaster;

    public GetBodyMonitorReadCmdReadResponseHandler(int clientRequestMessage, int clientReplyMessage,
            @NonNull IClientBroadcaster broadcaster) {
        super(clientRequestMessage, clientReplyMessage);
        mBroadcaster = broadcaster;
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException {
        // A local Headset that receives copies of the decoded values. It is separate from the
        // peer's headset state.
        Headset headset = new Headset();
        // Scratch space for one entry's three unsigned bytes, reused on every pass of the loop.
        int[] buffer = new int[3];
        btp.mHeadset.bodyMonitorSupport = Headset.Supported.YES;
        // Each entry is 3 bytes: type id followed by a little-endian 16-bit value
        for (int i = 0; i < gnProtocol.getDataLen(); i += 3) {
            // Masking with 0xFF turns each signed byte into 0..255, so a data byte of 0xFF gives
            // 255 and not -1.
            buffer[0] = (0xFF & gnProtocol.getDataByte((byte) i));
            buffer[1] = (0xFF & gnProtocol.getDataByte((byte) (i + 1)));
            buffer[2] = (0xFF & gnProtocol.getDataByte((byte) (i + 2)));
            // Low byte first: bytes 0x34 then 0x12 give (0x12 << 8) + 0x34 = 0x1234 = 4660. The
            // result always falls in 0..65535.
            int result = (buffer[2] << 8) + buffer[1];
            // A type id that matches no case changes no field, but that entry still triggers the
            // broadcast and client update below.
            switch (buffer[0]) {
                case GNP_BODY_MONITOR_DATA_HEART_RATE:
                    btp.mHeadset.bodyMonitorDataHeartRate = result;
                    headset.bodyMonitorDataHeartRate = btp.mHeadset.bodyMonitorDataHeartRate;
                    break;
                case GNP_BODY_MONITOR_DATA_STEP_RATE:
                    btp.mHeadset.bodyMonitorDataStepRate = result;
                    headset.bodyMonitorDataStepRate = btp.mHeadset.bodyMonitorDataStepRate;
                    break;
                case GNP_BODY_MONITOR_DATA_TOTAL_DISTANCE:
                    btp.mHeadset.bodyMonitorDataTotalDistance = result;
                    headset.bodyMonitorDataTotalDistance = btp.mHeadset.bodyMonitorDataTotalDistance;
                    break;
                case GNP_BODY_MONITOR_DATA_VO2:
                    btp.mHeadset.bodyMonitorDataVo2 = result;
                    headset.bodyMonitorDataVo2 = btp.mHeadset.bodyMonitorDataVo2;
                    break;
                case GNP_BODY_MONITOR_DATA_CALORIES_RATE:
                    btp.mHeadset.bodyMonitorDataCaloriesRate = result;
                    headset.bodyMonitorDataCaloriesRate = btp.mHeadset.bodyMonitorDataCaloriesRate;
                    break;
                case GNP_BODY_MONITOR_DATA_CALORIES_TOTAL:
                    btp.mHeadset.bodyMonitorDataCaloriesTotal = result;
                    headset.bodyMonitorDataCaloriesTotal = btp.mHeadset.bodyMonitorDataCaloriesTotal;
                    break;
                case GNP_BODY_MONITOR_DATA_SPEED:
                    btp.mHeadset.bodyMonitorDataSpeed = result;
                    headset.bodyMonitorDataSpeed = btp.mHeadset.bodyMonitorDataSpeed;
                    break;
                case GNP_BODY_MONITOR_DATA_TOTAL_STEPS:
                    btp.mHeadset.bodyMonitorDataTotalSteps = result;
                    headset.bodyMonitorDataTotalSteps = btp.mHeadset.bodyMonitorDataTotalSteps;
                    break;
                case GNP_BODY_MONITOR_DATA_HEART_RATE_MIN:
                    btp.mHeadset.bodyMonitorDataHeartRateMin = result;
                    headset.bodyMonitorDataCaloriesTotal = btp.mHeadset.bodyMonitorDataHeartRateMin;
                    break;
                case GNP_BODY_MONITOR_DATA_HEART_RATE_MAX:
                    btp.mHeadset.bodyMonitorDataHeartRateMax = result;
                    headset.bodyMonitorDataCaloriesTotal = btp.mHeadset.bodyMonitorDataHeartRateMax;
                    break;
                case GNP_BODY_MONITOR_DATA_VO2_MAX:
                    btp.mHeadset.bodyMonitorDataVo2Max = result;
                    headset.bodyMonitorDataCaloriesTotal = btp.mHeadset.bodyMonitorDataVo2Max;
                    break;
            }
            // These run once for every entry, so a read with four entries sends four broadcasts
            // and four client updates before the one reply.
            mBroadcaster.sendHsBroadCast(btp);
            mBroadcaster.updateBoundClient(btp);
        }
        // Reached after the last entry; with zero data bytes the loop does not run and only this
        // reply is sent.
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.bodyMonitorSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }

}
