/*
 * Grants MMI button focus to the requesting client and subscribes the headset to the button event
 * named by msg.arg1. The client is identified by its replyTo messenger, and canControlFeature
 * decides whether it may take the MMI exclusive feature. On GAIA-category headsets the
 * subscription is a GAIA register notification for USER_ACTION. Other headsets get a GN frame
 * whose two data bytes are the button and event that the converter derives from arg1. A client
 * that may not take MMI gets an ST_BUSY reply carrying the current owner's uid, and nothing is
 * sent to the headset.
 */
package com.cylarex.jabraservice.commands.writerequest;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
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
import com.cylarex.jabraservice.internal.IReplyToMessenger;

class RegisterMMIFocusWriteRequestHandler extends AbstractClientWriteRequestHandler {

    private final IMmiButtonEventConverter mMmiButtonEventConverter;
    private final IGaiaCommandSender mGaiaCommandSender;

    private final IReplyToMessenger mReplyToMessenger;

    public RegisterMMIFocusWriteRequestHandler(int clientGetMessage, byte gnCommand,
                                               byte gnSubCommand, IGaiaCommandSender gaiaCommandSender, IMmiButtonEventConverter mmiButtonEventConverter,
                                               IReplyToMessenger replyTo) {
        super(clientGetMessage, gnCommand, gnSubCommand);
        this.mGaiaCommandSender = gaiaCommandSender;
        this.mMmiButtonEventConverter = mmiButtonEventConverter;
        mReplyToMessenger = replyTo;
    }

    @Override
    public void handleRequest(@NonNull final BtPeer btp, @NonNull final Message msg) {
        // Ownership is checked and recorded per reply messenger, so a later request from the same
        // messenger passes this check through whatever canControlFeature decides for the current
        // owner.
        if (btp.canControlFeature(BtPeer.ExclusiveFeature.MMI, msg.replyTo)) {
            btp.setFeatureOwner(BtPeer.ExclusiveFeature.MMI, msg.replyTo);
            // Registration happens before the headset-specific branch, so the peer records the
            // event even when the GAIA send below throws.
            btp.registerMmiEvent(msg.arg1);
            if (BuildConfig.LOGCAT) {
                Log.d("AbstractClientWriteRequ", "MMI focus: " + msg.arg1);
            }

            if (btp.getHsCategory() == BtPeer.HS_category.GAIA) {
                if (BuildConfig.LOGCAT) {
                    Log.d("AbstractClientWriteRequ", "sendGaiaRegisterNotification : USER_ACTION");
                }
                try {
                    // Both exceptions are printed and swallowed, so owner and event registration
                    // stay in place and no reply is sent from this branch.
                    mGaiaCommandSender.sendGaiaRegisterNotification(btp, GaiaProtocol.EventId.USER_ACTION, 24768);
                    // Reached only when the notification call returned without throwing.
                    btp.registerMmiEvent(msg.arg1);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // Length 8 holds two data bytes, the button and then the event.
                final GnProtocol gnP = createGnProtocol(8);
                // arg1 is narrowed to a byte, so only its low 8 bits reach the converter, and the
                // same value yields both the button and the event.
                gnP.setDataByte(0, mMmiButtonEventConverter.serviceConstantToButton((byte) msg.arg1));
                gnP.setDataByte(1, mMmiButtonEventConverter.serviceConstantToEvent((byte) msg.arg1));
                writeRequest(btp, msg, gnP);
            }
        } else {
            if (BuildConfig.LOGCAT) {
                Log.d("AbstractClientWriteRequ", "MMI focus: " + msg.arg1 + " rejected - busy, owner is uid " + btp.getUidOfFeatureOwner(BtPeer.ExclusiveFeature.MMI));
            }
            final Bundle b = new Bundle();
            // The busy reply tells the client which uid holds MMI focus.
            b.putInt(KEY_OWNER_UID, btp.getUidOfFeatureOwner(BtPeer.ExclusiveFeature.MMI));
            mReplyToMessenger.handleGenericMessageReply(msg, b, ST_BUSY);
        }
    }
}
