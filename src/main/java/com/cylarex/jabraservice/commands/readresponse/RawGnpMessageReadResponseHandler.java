/*
 * Handles responses to 'raw' GN protocol requests, which have no client reply message of their
 * own. Responses are dispatched on their own command byte to the peer's base info, sysmon or
 * body-monitor state. NACKs are dispatched on the command byte of the original request instead.
 * When the base info or sysmon handler returns true, the bound client is updated and the
 * connection status is broadcast. After a NACK the unsupported reply path still runs.
 */
package com.cylarex.jabraservice.commands.readresponse;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

/**
 * Handle 'raw', GNP cmds
 */
class RawGnpMessageReadResponseHandler extends AbstractClientReadResponseHandler {
    @NonNull
    private final IClientBroadcaster mBroadcaster;

    public RawGnpMessageReadResponseHandler(int clientRequestMessage, @NonNull IClientBroadcaster broadcaster) {
        super(clientRequestMessage, 0); // no reply message for this
        mBroadcaster = broadcaster;
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        handleRawResponse(btp, gnProtocol);
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // Both the NACK frame and the original request frame are passed, since the dispatch in
        // handleRawNak keys on the request's command.
        handleRawNak(btp, gnProtocol, req.gnProtocol);
        // no ack for 'raw', let service fail
        handleReplyToUnsupported(btp, req, gnProtocol);
    }

    private  void handleRawResponse(BtPeer btp, GnProtocol gnP){
        switch (gnP.getCmd()) {
            case GNP_IDENT_CMD:
                // The client update and status broadcast run only when handleResponse returns
                // true; a false result sends nothing to clients.
                if (btp.getBaseInfo().handleResponse(gnP)) {
                    mBroadcaster.updateBoundClient(btp);
                    mBroadcaster.broadcastConnectionStatus(btp);
                }
                break;
            case GNP_BODY_MONITOR_CMD:
                switch (gnP.getSubCmd()) {
                    case GNP_BODY_MONITOR_CMD_READ:
                        // payload is a list of 3 byte entries: id, value low byte, value high byte
                        byte rspData[] = gnP.getData();
                        // Integer division drops a trailing partial entry, e.g. a 7 byte payload
                        // gives N = 2 and its last byte is ignored.
                        final int N = rspData.length / 3;
                        int i = 0;
                        for (int n = 0; n < N; n++) {
                            final int id = rspData[i];
                            // Little-endian unsigned 16 bit value: bytes id, 0x34, 0x12 give
                            // 0x1234 = 4660; the & 0xFF masks keep the Java byte sign out of the
                            // result.
                            final int v = ((rspData[i + 2] & 0xFF) << 8) + (rspData[i + 1] & 0xFF);
                            // Only the DC level id is stored; entries with any other id are
                            // skipped, while i still advances by 3.
                            switch (id) {
                                case GNP_BODY_MONITOR_DATA_OPT_DC_LEVEL:
                                    if (BuildConfig.LOGCAT) {
                                        Log.v("ClientReadResponseHandl", "DC level " + v);
                                    }
                                    btp.mHeadset.bodyMonitorDataReserved1 = v;
                                     break;
                            }
                            i += 3;
                        }
                        break;
                }
                break;
            case GNP_SYSMON_CMD:
                if (btp.getSysmon().handleResponse(gnP)) {
                    mBroadcaster.updateBoundClient(btp);
                    mBroadcaster.broadcastConnectionStatus(btp);
                }
                break;
        }
    }

    private void handleRawNak(BtPeer btp, GnProtocol nakResponse, GnProtocol request) {
        nakResponse.getData();
        if (BuildConfig.LOGCAT) {
            Log.d("ClientReadResponseHandl", "raw NAK, cmd was " + String.format("%02X", request.getCmd()) + " subcmd: " + String.format("%02X", request.getSubCmd()));
        }
        // Only ident and sysmon requests are handled on a NACK; a body-monitor NACK changes no
        // state here.
        switch (request.getCmd()) {
            case GNP_IDENT_CMD:
                if (btp.getBaseInfo().handleNak(nakResponse, request)) {
                    mBroadcaster.updateBoundClient(btp);
                    mBroadcaster.broadcastConnectionStatus(btp);
                }
                break;
            case GNP_SYSMON_CMD:
                if (btp.getSysmon().handleNak(nakResponse, request)) {
                    mBroadcaster.updateBoundClient(btp);
                    mBroadcaster.broadcastConnectionStatus(btp);
                }
                break;
        }
    }
}
