/*
 * Handles answers to raw GN protocol requests and routes each result to the peer's base-info or
 * sysmon model. On ACK, the last byte of the answer data picks the model. On NACK, the command
 * byte of the original request picks it. When a model reports a change, bound clients are updated,
 * and on NACK the connection status is broadcast too. Because the handler is built with reply id
 * 0, its replies to the requester use that id.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

import java.util.Arrays;

class RawGnpMessageWriteResponseHandler extends AbstractClientWriteResponseHandler {

    @NonNull
    private final IClientBroadcaster mBroadcaster;

    public RawGnpMessageWriteResponseHandler(int clientRequestMessage, @NonNull IClientBroadcaster broadcaster) {
        super(clientRequestMessage, 0);
        mBroadcaster = broadcaster;

    }

    @Override
    protected void afterReply(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) {
        // Runs after the client reply but before the queue moves on in the base handleResponse, so
        // the model is updated before the next request starts.
        handleRawAck(btp, btgn);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq rwReq, @NonNull GnProtocol btgn) throws RemoteException {
        handleRawNak(btp, btgn, rwReq.gnProtocol);
        handleReplyToUnsupported(btp, rwReq, btgn);
    }

    private void handleRawAck(BtPeer btp, GnProtocol btgn) {
        //which cmd?
        byte[] data = btgn.getData();
        if (BuildConfig.LOGCAT) {
            Log.d(TAG, "raw ACK, subcmd: " + String.format("%02X", btgn.getSubCmd()) + " payload:" + Arrays.toString(data));
        }

        // An empty payload skips routing altogether; otherwise the last byte names the command
        // being answered, for example data ending in GNP_IDENT_CMD goes to base info, and any
        // other value is ignored.
        if (data.length > 0) {
            switch (data[data.length - 1]) {
                case GNP_IDENT_CMD:
                    if (btp.getBaseInfo().handleAck(btgn)) {
                        mBroadcaster.updateBoundClient(btp);
                    }
                    break;

                case GNP_SYSMON_CMD:
                    if (btp.getSysmon().handleAck(btgn)) {
                        mBroadcaster.updateBoundClient(btp);
                    }
                    break;
            }
        }
    }

    private void handleRawNak(BtPeer btp, GnProtocol writecmdBtgn, GnProtocol btgnReq) {

        writecmdBtgn.getData();
        if (BuildConfig.LOGCAT) {
            Log.d(TAG, "raw NAK, cmd was " + String.format("%02X", btgnReq.getCmd()) +
                    " subcmd: " + String.format("%02X", btgnReq.getSubCmd()));
        }

        //which cmd?
        switch (btgnReq.getCmd()) {
            // Unlike the ACK path, routing here uses the command byte of the queued request
            // (rwReq.gnProtocol), not the answer's payload; commands other than IDENT and SYSMON
            // are ignored.
            case GNP_IDENT_CMD:
                if (btp.getBaseInfo().handleNak(writecmdBtgn, btgnReq)) {
                    mBroadcaster.updateBoundClient(btp);
                    // Only the NACK path broadcasts the connection status as well as updating
                    // bound clients.
                    mBroadcaster.broadcastConnectionStatus(btp);
                }
                break;

            case GNP_SYSMON_CMD:
                if (btp.getSysmon().handleNak(writecmdBtgn, btgnReq)) {
                    mBroadcaster.updateBoundClient(btp);
                    mBroadcaster.broadcastConnectionStatus(btp);
                }
                break;
        }
    }

}
