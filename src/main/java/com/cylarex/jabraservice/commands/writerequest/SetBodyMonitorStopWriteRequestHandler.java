/*
 * Stops body monitoring. When the stop is allowed, the feature owner is cleared, local active
 * state is turned off and a one-byte write is sent. Otherwise a busy reply names the owner, unless
 * the owner uid reads 0.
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

/**
 * Stops body monitoring. Unlike start, only the current owner passes, not any client that can
 * control the feature; the service's own stop, which has no replyTo, passes too.
 */
class SetBodyMonitorStopWriteRequestHandler extends AbstractClientWriteRequestHandler{

    public SetBodyMonitorStopWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex, IReplyToMessenger replyToMessenger) {
        super(getRequestId, cmdHex, scmdHex);
        mReplyToMessenger = replyToMessenger;
    }

    private final IReplyToMessenger mReplyToMessenger;

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        if (msg.replyTo == null || btp.ownsFeature(BtPeer.ExclusiveFeature.BODYMONITOR, msg.replyTo)) {
            // Ownership is released before the write, so the start handler's next
            // canControlFeature check sees no owner recorded by this request.
            btp.clearFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR);
            final GnProtocol gnP = createGnProtocol(7);
            // Unlike start, the data is only arg1 truncated to one byte.
            gnP.setDataByte(0, (byte) msg.arg1);
            btp.setBodyMonitorActive(false);
            if (BuildConfig.LOGCAT) {
                Log.v("BODYMON", "BodyMonitor stopped");
            }
            writeRequest(btp, msg, gnP);
        } else {
            int uidOfOwner = btp.getUidOfFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR);
            if (BuildConfig.LOGCAT) {
                Log.v("BODYMON", "stop rejected, not owner, owner is uid " + uidOfOwner);
            }
            // An owner uid of 0 produces no reply at all, so the caller gets neither a write nor a
            // busy answer.
            if(uidOfOwner != 0) {
                Bundle b = new Bundle();
                b.putInt(KEY_OWNER_UID, btp.getUidOfFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR));
                mReplyToMessenger.handleGenericMessageReply(msg, b, ST_BUSY);
            }
        }
    }
}
