/*
 * Asks the headset to reset body-monitor data, sending the low byte of msg.arg1 as the only data
 * byte. As with the configuration handler, only a client whose reply messenger may control
 * BODYMONITOR gets the frame written. Any other client gets an ST_BUSY reply whose bundle names
 * the owner's uid under KEY_OWNER_UID, and nothing is sent to the headset.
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

class SetBodyMonitorResetWriteRequestHandler extends AbstractClientWriteRequestHandler {

    private final IReplyToMessenger mReplyToMessenger;

    public SetBodyMonitorResetWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand, IReplyToMessenger replyTo) {
        super(clientGetMessage, gnCommand, gnSubCommand);
        this.mReplyToMessenger = replyTo;
    }

    @Override
    public void handleRequest(@NonNull final BtPeer btp, @NonNull final Message msg) {
        if (btp.canControlFeature(BtPeer.ExclusiveFeature.BODYMONITOR, msg.replyTo)) {
            final GnProtocol gnP = createGnProtocol(7);
            // arg1 is narrowed to one byte, so values above 255 wrap.
            gnP.setDataByte(0, (byte) msg.arg1);
            writeRequest(btp, msg, gnP);
        } else {
            if (BuildConfig.LOGCAT) {
                Log.v("BODYMON", "reset rejected, not owner, owner is uid " + btp.getUidOfFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR));
            }

            // The owner uid is fetched again here, after the log line.
            final Bundle b = new Bundle();
            b.putInt(KEY_OWNER_UID, btp.getUidOfFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR));

            mReplyToMessenger.handleGenericMessageReply(msg, b, ST_BUSY);
        }
    }
}
