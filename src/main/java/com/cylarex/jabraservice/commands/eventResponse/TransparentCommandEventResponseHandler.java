/*
 * Forwards transparent notifications from a headset peer through the reply-to messenger without
 * changing the headset record. The resound sub-command goes to the bound client found for resound,
 * together with the resound data and data-event message codes. Every other sub-command is
 * forwarded with the peer itself.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

class TransparentCommandEventResponseHandler extends AbstractClientEventResponseHandler {

    private final IReplyToMessenger mReplyToMessenger;

    public TransparentCommandEventResponseHandler(byte gnCommand, IClientBroadcaster clientBroadcaster,
                                                  IReplyToMessenger replyToMessenger) {
        super(gnCommand, clientBroadcaster);

        this.mReplyToMessenger = replyToMessenger;
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull GnProtocol notification) throws RemoteException {
        if(notification.getSubCmd() == GnProtocol.GNP_TRANSPARENT_RESOUND) {
            // The client is looked up for each notification and passed on with no null check here.
            BoundClientHandler.BoundClient client = BoundClientHandler.resoundClient(btp);
            mReplyToMessenger.forwardResoundData(client, notification, MSG_RESOUND_DATA, MSG_RESOUND_DATA_EVENT);
        } else {
            mReplyToMessenger.forwardTransparent(btp, notification);
        }
    }

}
