/*
 * Releases a client's MMI focus on one button event. Only the client owning the MMI feature may do
 * this. The event is unregistered, and ownership is cleared once no events remain. The headset is
 * then told through a Gaia notification or a GN write, depending on its category.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GaiaProtocol;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IGaiaCommandSender;
import com.cylarex.jabraservice.internal.IMmiButtonEventConverter;

class DeRegisterMMIFocusWriteRequestHandler extends AbstractClientWriteRequestHandler {
    private final IGaiaCommandSender mGaiaCommandSender;
    private final IMmiButtonEventConverter mMmiButtonEventConverter;

    public DeRegisterMMIFocusWriteRequestHandler(int clientGetMessage, byte gnCommand, byte gnSubCommand, IGaiaCommandSender gaiaCommandSender, IMmiButtonEventConverter mmiButtonEventConverter) {
        super(clientGetMessage, gnCommand, gnSubCommand);
        mGaiaCommandSender = gaiaCommandSender;
        mMmiButtonEventConverter = mmiButtonEventConverter;
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        // Ownership is matched against msg.replyTo; any other client's request is only logged,
        // with no write and no reply.
        if (btp.ownsFeature(BtPeer.ExclusiveFeature.MMI, msg.replyTo)) {
            // debug input
            if (BuildConfig.LOGCAT) {
                Log.d(TAG, "MMI defocus: " + msg.arg1);
            }
            btp.unregisterMmiEvent(msg.arg1);
            // Ownership is released only after the last registered event is removed, so a client
            // keeps MMI focus while it still has events.
            if (!btp.hasAnyMmiEvents()) {
                btp.clearFeatureOwner(BtPeer.ExclusiveFeature.MMI);
                if (BuildConfig.LOGCAT) {
                    Log.d(TAG, "MMI released");
                }
            }

            if (btp.getHsCategory() == BtPeer.HS_category.GAIA) {
                if (BuildConfig.LOGCAT) {
                    Log.d(TAG, "sendGaiaDeRegisterNotification : USER_ACTION");
                }
                // Both exceptions are printed and dropped, so a failed notification does not reach
                // the client.
                try {
                    mGaiaCommandSender.sendGaiaDeRegisterNotification(btp, GaiaProtocol.EventId.USER_ACTION);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // Length 8 is the 6 used for payload-free frames plus the two data bytes set
                // below; arg1 is cast to a byte, so values above 127 wrap before conversion.
                GnProtocol gnP = createGnProtocol(8);
                gnP.setDataByte(0, mMmiButtonEventConverter.serviceConstantToButton((byte) msg.arg1));
                gnP.setDataByte(1, mMmiButtonEventConverter.serviceConstantToEvent((byte) msg.arg1));
                writeRequest(btp, msg, gnP);
            }
        } else {
            if (BuildConfig.LOGCAT) {
                Log.d(TAG, "MMI defocus: " + msg.arg1 + " rejected - busy");
            }
        }
    }
}
