/*
 * Handles MMI notifications from a headset peer: button events and app-launch requests. A button
 * event is mapped by the converter to a service constant and sent to the bound client chosen for
 * that event. High and low events also drive a one-minute delayed button-low timeout and the
 * shared high-state holder. An app launch reads a package name from the data, passes it through a
 * translation table and asks the launcher to start it.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IAppLauncher;
import com.cylarex.jabraservice.internal.IButtonHighStateHolder;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;
import com.cylarex.jabraservice.internal.IMmiButtonEventConverter;

import java.util.HashMap;

class MmiCommandEventResponseHandler extends AbstractClientEventResponseHandler {
    private final static String TAG = "ClientEventResponseHand";

    /**
     * Maps a package name sent by the headset to the one launched; names not in the table pass
     * through unchanged. It holds one entry, put in the constructor.
     */
    private final HashMap<String, String> pkgTranslation = new HashMap<>();

    private final IInternalMessageHandler internalMsgHandler;

    private final IButtonHighStateHolder buttonHighStateHolder;

    private final IMmiButtonEventConverter mmiButtonEventConverter;

    private final IAppLauncher appLauncher;

    public MmiCommandEventResponseHandler(byte gnCommand, IClientBroadcaster clientBroadcaster,
                                          IMmiButtonEventConverter mmiButtonEventConverter, IInternalMessageHandler internalMsgHandler,
                                          IButtonHighStateHolder buttonHighStateHolder, IAppLauncher appLauncher) {
        super(gnCommand, clientBroadcaster);

        this.mmiButtonEventConverter = mmiButtonEventConverter;

        this.internalMsgHandler = internalMsgHandler;

        this.buttonHighStateHolder = buttonHighStateHolder;

        this.appLauncher = appLauncher;

        pkgTranslation.clear();
        pkgTranslation.put("com.jabra.sound.free", "com.jabra.sound");
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull GnProtocol notification) throws RemoteException {
        switch(notification.getSubCmd()) {
            case GNP_MMI_CMD_BUTTON_EVENT:
                buttonEvent(btp, notification);
                break;
            case GNP_MMI_CMD_APP_LAUNCH:
                appLaunch(notification);
                break;
        }
    }

    private void buttonEvent(@NonNull BtPeer btp, @NonNull GnProtocol notification) {
        // A null result, like a null client, skips everything below except the log line.
        Integer evt = mmiButtonEventConverter.buttonEventToServiceConstant(
                notification.getDataByte(GNP_MMI_CMD_BUTTON_EVENT_OFFSET_BUTTON),
                notification.getDataByte(GNP_MMI_CMD_BUTTON_EVENT_OFFSET_EVENT));

        BoundClientHandler.BoundClient client = BoundClientHandler.clientFromMmiEvent(btp, evt);

        if(BuildConfig.LOGCAT) Log.d(TAG, "GNP_MMI_CMD_BUTTON_EVENT: "
                + notification.getDataByte(GNP_MMI_CMD_BUTTON_EVENT_OFFSET_BUTTON) + ", "
                + notification.getDataByte(GNP_MMI_CMD_BUTTON_EVENT_OFFSET_EVENT) + ", " + evt);

        if(evt != null && client != null) {
            // Inform the bound client about the event
            Message m = Message.obtain(null, MSG_BUTTON_EVENT, evt.intValue(), 0);

            Bundle b = new Bundle();
            b.putSerializable(KEY_HEADSET, btp.mHeadset);

            m.setData(b);

            client.send(m);

            // Schedule a delayed restore and remember the high state
            if(notification.getDataByte(GNP_MMI_CMD_BUTTON_EVENT_OFFSET_EVENT) == GNP_MMI_EVENT_HIGH) {
                // Removing any pending button low timeout first keeps at most one restore queued.
                // The new one fires after 60000 ms, one minute.
                internalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_BUTTON_LOW_TIMEOUT);

                // The timeout message is built with the peer's Bluetooth address.
                internalMsgHandler.sendMessageDelayed(internalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_BUTTON_LOW_TIMEOUT, btp.mHeadset.bluetoothAddress), 60000L);

                // The stored value is the service constant plus one; for example, an event mapped
                // to 7 stores 8.
                buttonHighStateHolder.setButtonHighState(evt+1);
            }

            // Cancel the pending restore and clear the high state
            if(notification.getDataByte(GNP_MMI_CMD_BUTTON_EVENT_OFFSET_EVENT) == GNP_MMI_EVENT_LOW) {
                // A low event cancels the timer at once, so a release within the minute leaves no
                // timeout queued.
                internalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_BUTTON_LOW_TIMEOUT);

                buttonHighStateHolder.unset();
            }
        }
    }

    private void appLaunch(@NonNull GnProtocol notification) {
        // The package name is read as a string from data offset 0; a null result skips the launch.
        String pkg = notification.getDataString(0);

        if(BuildConfig.LOGCAT) Log.d(TAG, "GNP_MMI_CMD_APP_LAUNCH = " + pkg);

        if(pkg != null) {
            // Only the key put in the constructor is replaced by its mapped name; any other
            // package is launched as received.
            if(pkgTranslation.containsKey(pkg))
                pkg = pkgTranslation.get(pkg);

            if(BuildConfig.LOGCAT) Log.d(TAG, "Launching:" + pkg);

            // A false result from the launcher is only logged; nothing is sent back to the headset
            // or client.
            boolean ok = appLauncher.launchIntentForPackage(pkg);
            if(!ok && BuildConfig.LOGCAT)
                Log.w(TAG, "unable to launch:" + pkg);
        }
    }
}
