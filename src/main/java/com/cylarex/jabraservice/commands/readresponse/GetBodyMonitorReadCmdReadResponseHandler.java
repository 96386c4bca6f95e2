package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

/**
 * Parses a list of body monitor readings and pushes each one to clients as it is read.
 */
class GetBodyMonitorReadCmdReadResponseHandler extends AbstractClientReadResponseHandler {

    private final IClientBroadcaster mBroadcaster;

    public GetBodyMonitorReadCmdReadResponseHandler(int clientRequestMessage, int clientReplyMessage,
            @NonNull IClientBroadcaster broadcaster) {
        super(clientRequestMessage, clientReplyMessage);
        mBroadcaster = broadcaster;
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req,
            @NonNull GnProtocol gnProtocol) throws RemoteException {
        Headset headset = new Headset();
        int[] buffer = new int[3];
        // Support is set even when the payload is empty; then the loop does not run and a plain
        // success is still sent.
        btp.mHeadset.bodyMonitorSupport = Headset.Supported.YES;
        // Each entry is 3 bytes: type id followed by a little-endian 16-bit value
        for (int i = 0; i < gnProtocol.getDataLen(); i += 3) {
            // The 0xFF mask keeps the bytes unsigned. Without it, 0xC8 would read as -56.
            buffer[0] = (0xFF & gnProtocol.getDataByte((byte) i));
            buffer[1] = (0xFF & gnProtocol.getDataByte((byte) (i + 1)));
            buffer[2] = (0xFF & gnProtocol.getDataByte((byte) (i + 2)));
            // For example, bytes 0x2C, 0x01 give (1 << 8) + 44 = 300.
            int result = (buffer[2] << 8) + buffer[1];
            // An unlisted type id changes no field, but the broadcast below still fires for that
            // entry.
            switch ((int) buffer[0]) {
                case 0:
                    btp.mHeadset.bodyMonitorDataHeartRate = result;
                    headset.bodyMonitorDataHeartRate = btp.mHeadset.bodyMonitorDataHeartRate;
                    break;
                case 1:
                    btp.mHeadset.bodyMonitorDataStepRate = result;
                    headset.bodyMonitorDataStepRate = btp.mHeadset.bodyMonitorDataStepRate;
                    break;
                case 4:
                    btp.mHeadset.bodyMonitorDataTotalDistance = result;
                    headset.bodyMonitorDataTotalDistance = btp.mHeadset.bodyMonitorDataTotalDistance;
                    break;
                case 5:
                    btp.mHeadset.bodyMonitorDataVo2 = result;
                    headset.bodyMonitorDataVo2 = btp.mHeadset.bodyMonitorDataVo2;
                    break;
                case 6:
                    btp.mHeadset.bodyMonitorDataCaloriesRate = result;
                    headset.bodyMonitorDataCaloriesRate = btp.mHeadset.bodyMonitorDataCaloriesRate;
                    break;
                case 7:
                    btp.mHeadset.bodyMonitorDataCaloriesTotal = result;
                    headset.bodyMonitorDataCaloriesTotal = btp.mHeadset.bodyMonitorDataCaloriesTotal;
                    break;
                case 9:
                    btp.mHeadset.bodyMonitorDataSpeed = result;
                    headset.bodyMonitorDataSpeed = btp.mHeadset.bodyMonitorDataSpeed;
                    break;
                case 12:
                    btp.mHeadset.bodyMonitorDataTotalSteps = result;
                    headset.bodyMonitorDataTotalSteps = btp.mHeadset.bodyMonitorDataTotalSteps;
                    break;
                case 16:
                    btp.mHeadset.bodyMonitorDataHeartRateMin = result;
                    headset.bodyMonitorDataCaloriesTotal = btp.mHeadset.bodyMonitorDataHeartRateMin;
                    break;
                case 17:
                    btp.mHeadset.bodyMonitorDataHeartRateMax = result;
                    headset.bodyMonitorDataCaloriesTotal = btp.mHeadset.bodyMonitorDataHeartRateMax;
                    break;
                case 18:
                    btp.mHeadset.bodyMonitorDataVo2Max = result;
                    headset.bodyMonitorDataCaloriesTotal = btp.mHeadset.bodyMonitorDataVo2Max;
                    break;
            }
            // Broadcasts run once per entry, so clients may see a partial update before the whole
            // payload has been read.
            mBroadcaster.sendHsBroadCast(btp);
            mBroadcaster.updateBoundClient(btp);
        }
        handleReplyToSuccess(req, btp);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        btp.mHeadset.bodyMonitorSupport = Headset.Supported.NO;
        handleReplyToUnsupported(btp, req, gnProtocol);
    }

}
