/*
 * Routes device notifications from a headset peer to bound clients. Device events and
 * voice-assistant events are each handed on with the raw notification data, without touching the
 * peer's headset record; any other sub-command has no effect.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

class DeviceCommandEventResponseHandler extends AbstractClientEventResponseHandler {

    public DeviceCommandEventResponseHandler(byte gnCommand, IClientBroadcaster clientBroadcaster) {
        super(gnCommand, clientBroadcaster);
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull GnProtocol notification) throws RemoteException {
        switch(notification.getSubCmd()) {
            case GNP_DEVICE_EVENTS:
                // The payload is passed through unparsed.
                BoundClientHandler.distributeDeviceEvent(btp, notification.getData());
                break;
            case GNP_DEVICE_VOICE_ASSISTANT:
                BoundClientHandler.distributeVoiceAssistantEvent(btp, notification.getData());
                break;
        }
    }

}
