/*
 * Fallback that answers read or write responses no dedicated handler claimed, replying success to
 * a response and unsupported to a NACK. It is built with zero message codes. It therefore copies
 * the request code from each incoming request into a field and overrides both getters, so the
 * reply uses that code.
 */
package com.cylarex.jabraservice.commands.readresponse;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

class UnhandledReadResponseHandler extends AbstractClientReadResponseHandler {

    /**
     * Holds the code of the most recently handled request; it is overwritten on each call, so one
     * instance can answer any request code.
     */
    private int mClientRequestCode;

    public UnhandledReadResponseHandler() {
        super(0, 0);
    }

    @Override
    public boolean handle(@NonNull BtPeer.RwReq req) {
        // handle always throws, so this handler can only be invoked directly and is never selected
        // by matching a request.
        throw new UnsupportedOperationException("This response handler is only a fallback mechanism and is not guaranteed to respond is a correct");
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        // Set before replying so the overridden getters report this request, e.g. request 40 gives
        // reply message 41.
        mClientRequestCode = req.msg;
        if (BuildConfig.LOGCAT) {
            Log.e("ClientReadResponseHandl", "unknown clientGetRequestResponse : " + req.msg + ", default to ST_SUCCESS reply to client");
        }
        handleReplyToSuccess(req, btp);
    }

    @Override
    protected int getClientReplyMessage() {
        // the reply message is the request message + 1
        return mClientRequestCode + 1;
    }

    @Override
    protected int getClientRequestMessage() {
        return mClientRequestCode;
    }

    @Override
    public void handleNack(@NonNull BtPeer btp, @NonNull BtPeer.RwReq req, @NonNull GnProtocol gnProtocol) throws RemoteException {
        mClientRequestCode = req.msg;
        if (BuildConfig.LOGCAT) {
            Log.e("ClientReadResponseHandl", "unknown client{Read/Write}-NACK-Response for : " + req.msg + ", default to ST_UNSUPPORTED reply to client");
        }
        handleReplyToUnsupported(btp, req, gnProtocol);
    }
}
