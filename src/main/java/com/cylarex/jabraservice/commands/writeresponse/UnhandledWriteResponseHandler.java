/*
 * Fallback handler for client request codes that no specific handler covers. It stores each
 * request's code in a field that its overridden getters read, and derives the reply code as that
 * code plus one. Its handle method always throws, so the class is called directly rather than
 * picked by matching.
 */
package com.cylarex.jabraservice.commands.writeresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

/**
 * Failover write response handler when no other handlers are able to handle the incoming request's
 */
class UnhandledWriteResponseHandler extends AbstractClientWriteResponseHandler {

    /**
     * Overwritten by each beforeReply or handleNack call, so the getters always reflect the most
     * recent request only.
     */
    private int mClientRequestCode;

    public UnhandledWriteResponseHandler() {
        // Both codes are passed as 0 because the getters below replace them with values taken from
        // each request.
        super(0, 0);
    }

    @Override
    public boolean handle(@NonNull BtPeer.RwReq req) {
        throw new UnsupportedOperationException("This response handler is only a fallback mechanism and is not guaranteed to respond is a correct");
    }

    @Override
    protected void beforeReply(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) {
        mClientRequestCode = req.msg;
        if (BuildConfig.LOGCAT) {
            Log.e("ClientWriteResponseHand", "unknown clientWriteRequestResponse : " + req.msg + ", default to ST_SUCCESS reply to client");
        }
    }

    @Override
    protected int getClientReplyMessage() {
        // For example, a request code of 40 yields a reply code of 41.
        return mClientRequestCode + 1;
    }

    @Override
    protected int getClientRequestMessage() {
        return mClientRequestCode;
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // Stored before the inherited reply runs, so the getters return this request's code rather
        // than one left from an earlier request.
        mClientRequestCode = req.msg;
        if (BuildConfig.LOGCAT) {
            Log.e("ClientWriteResponseHand", "unknown client{Read/Write}-NACK-Response for : " + req.msg + ", default to ST_UNSUPPORTED reply to client");
        }
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
