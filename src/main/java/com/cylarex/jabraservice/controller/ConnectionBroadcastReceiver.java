/*
 * Reacts to connection broadcasts for every headset peer held in the peer cache. Connect and
 * disconnect broadcasts go to the connector for the peers matching the supplied address, while
 * state-change broadcasts update the matching peer's connection, bond, category and battery fields
 * and schedule internal handler messages. For profile events, each one first removes any pending
 * disconnect and reconnect message for that device and then schedules its own 4000 ms later. After
 * any state-change event for a matching device, bound clients are told to update.
 */
package com.cylarex.jabraservice.controller;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.internal.IBtPeerCache;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IConnector;
import com.cylarex.jabraservice.internal.IGaiaCommandSender;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;

public class ConnectionBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionBroadcastRe";
    private final IClientBroadcaster mClientBroadcaster;
    private final IBtPeerCache mPeerCache;
    private final IInternalMessageHandler mInternalMsgHandler;
    private final IConnector mConnector;
    private final IGaiaCommandSender mGaiaCommandSender;

    public ConnectionBroadcastReceiver(final IGaiaCommandSender gaiaCommandSender,
                                       final IClientBroadcaster clientBroadcaster,
                                       final IInternalMessageHandler internalMsgHandler,
                                       final IBtPeerCache peerCache,
                                       final IConnector connector) {
        this.mGaiaCommandSender = gaiaCommandSender;
        this.mClientBroadcaster = clientBroadcaster;
        this.mInternalMsgHandler = internalMsgHandler;
        this.mPeerCache = peerCache;
        this.mConnector = connector;
    }

    /**
     * The action checks run inside the per-peer loop, so with an empty peer cache a broadcast has
     * no effect, and with several peers the action is applied to each one that matches.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String mAction = intent.getAction();
        final Bundle b = intent.getExtras();
        if (BuildConfig.LOGCAT) {
            Log.d(TAG, "Got Broadcast:" + mAction);
        }
        for (final BtPeer btp : mPeerCache.listBtPeers()) {
            if (mAction.equals(BROADCAST_DISCONNECT_HEADSET) ||
                    mAction.equals(BROADCAST_CONNECT_HEADSET)) {
                String address = intent.getStringExtra(KEY_HEADSET_ADDRESS);
                // A missing or empty address applies to every peer; otherwise only the matching
                // headset is handled.
                if (address == null || address.length() == 0 || address.equals(btp.mHeadset.bluetoothAddress)) {
                    if (mAction.equals(BROADCAST_DISCONNECT_HEADSET)) {
                        mConnector.disconnect(btp);
                    } else {
                        // A connect broadcast always calls reconnect with true; the disconnect
                        // path calls disconnect with no extra arguments.
                        mConnector.reconnect(btp, true);
                    }
                }
            }

            if (mAction.equals(BROADCAST_JABRA_STATE_CHANGED)) {
                // The device address comes from the extras bundle and the event from a
                // serializable extra unboxed to int; both are read once per peer in the loop.
                String device = b.getString(BROADCAST_JABRA_STATE_CHANGED_DEVICE);
                int event = (Integer) intent.getSerializableExtra(BROADCAST_JABRA_STATE_CHANGED_EVENT);
                if (BuildConfig.LOGCAT) {
                    Log.d(TAG, "BROADCAST_JABRA_STATE_CHANGED, " + device + ", " + event);
                }
                // A null device matches no peer, so neither the switch nor the bound client update
                // below runs.
                if (device != null && device.equals(btp.mHeadset.bluetoothAddress)) {
                    switch (event) {
                        case ACL_DISCONNECTED:
                            // The secondary earbud state is reset along with the headset, and
                            // battery is zeroed before the status broadcast so clients never see a
                            // stale level.
                            btp.setSecondaryEarbudConnectionState(btp.mHeadset.secondaryEarbudConnectionSupport, Headset.ConnectStatus.NOTCONNECTED);
                            btp.setHeadsetConnectionState(Headset.ConnectStatus.NOTCONNECTED);
                            btp.mHeadset.batteryPercent = 0;
                            mClientBroadcaster.broadcastConnectionStatus(btp);
                            break;
                        // ACL connects change no field here, but still reach updateBoundClient
                        // below.
                        case ACL_CONNECTED:
                        case ACL_CONNECTED_AFTER_BONDING:
                            break;
                        // The three bond events only set the headset's bonded field.
                        case BOND_NONE:
                            btp.mHeadset.bonded = Headset.DEVICE_NOTBONDED;
                            break;
                        case BONDING:
                            btp.mHeadset.bonded = Headset.DEVICE_BONDING;
                            break;
                        case BONDED:
                            btp.mHeadset.bonded = Headset.DEVICE_BONDED;
                            break;
                        case HS_PROF_DISCONNECTED:
                        case A2DP_PROF_DISCONNECTED:
                            // Replace any pending delayed message with a disconnect for this device
                            mInternalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_DO_DISCONNECT, device);
                            mInternalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_DO_RECONNECT, device);
                            // Example: a profile disconnect followed 1000 ms later by a profile
                            // connect removes the pending disconnect, so only the reconnect
                            // remains, firing 4000 ms after the connect.
                            mInternalMsgHandler.sendMessageDelayed(mInternalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_DO_DISCONNECT, device), 4000);
                            // The battery status poll is cancelled and the category reset to
                            // UNKNOWN. After this, a profile connect event polls the battery again
                            // only once the category is GAIA.
                            mInternalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_BATTERY_STATUS, device);
                            btp.setHsCategory(BtPeer.HS_category.UNKNOWN);
                            btp.mHeadset.batteryPercent = 0;
                            break;
                        case HS_PROF_CONNECTED:
                        case A2DP_PROF_CONNECTED:
                            // Replace any pending delayed message with a reconnect for this device
                            mInternalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_DO_DISCONNECT, device);
                            mInternalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_DO_RECONNECT, device);
                            // Scheduled before the category check, so a reconnect is queued even
                            // for peers not categorised as GAIA.
                            mInternalMsgHandler.sendMessageDelayed(mInternalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_DO_RECONNECT, device), 4000);
                            // The battery status poll and notification registration are sent
                            // only for peers already categorised as GAIA.
                            if (btp.getHsCategory() == BtPeer.HS_category.GAIA) {
                                mInternalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_BATTERY_STATUS, device);
                                mInternalMsgHandler.sendMessage(mInternalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_BATTERY_STATUS, device));
                                // Also request notification registration from headset
                                mGaiaCommandSender.registerGaiaNotification(btp);
                                // The critical-battery flag is cleared only in this GAIA branch;
                                // other peers keep its previous value.
                                btp.mHeadset.batteryCritical = false;
                            }
                            break;
                        default:
                            if (BuildConfig.LOGCAT) {
                                Log.d(TAG, "Unknown event:" + event);
                            }
                            break;
                    }
                     // Runs for every event matching this device, including the no-op ACL connects
                     // and unknown events.
                     mClientBroadcaster.updateBoundClient(btp);
                }
            }
        }
    }
}
