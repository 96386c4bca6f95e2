/*
 * Passes system-monitor notifications to the peer's sysmon object. Only when that call returns
 * true does it update the client and broadcast the peer's connection status; otherwise nothing is
 * sent.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

class SysmonCommandEventResponseHandler extends AbstractClientEventResponseHandler {

    public SysmonCommandEventResponseHandler(byte gnCommand, IClientBroadcaster clientBroadcaster) {
        super(gnCommand, clientBroadcaster);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull GnProtocol notification) throws RemoteException {
        if(btp.getSysmon().handleResponse(notification)) {
            updateClient(btp);
            broadcastConnectionStatus(btp);
        }
    }

}
