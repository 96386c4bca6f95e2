/*
 * Android Handler that receives per-peer messages from the Bluetooth layer, using msg.arg2 to find
 * the BtPeer. A what of 1 reports a connection state change: it updates or resets the peer's
 * Headset, queues startup messages on connect, and notifies clients. A what of 2 carries received
 * bytes. The first data on a connection picks GNP or GAIA, and later packets are sent to the
 * command controller (GNP) or handled inline (GAIA). The inline GAIA handling updates headset
 * fields, reschedules battery polls and button timeouts on the internal message handler, and
 * acknowledges events. Both parsers are driven through static setupParse and parse calls, so each
 * buffer is set up right before its parse loop.
 */
package com.cylarex.jabraservice.controller;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.cylarex.jabraservice.BluetoothComm;
import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GaiaProtocol;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.commands.ICommandController;
import com.cylarex.jabraservice.internal.IBtPeerCache;
import com.cylarex.jabraservice.internal.IButtonHighStateHolder;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IGaiaCommandSender;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;

import java.lang.ref.WeakReference;

public class BluetoothCommHandler extends Handler {

    private static final String TAG = "BTCommHandler";

    /**
     * Held weakly so this handler does not keep the Context alive; it is used only to send the
     * disconnect broadcast.
     */
    private final WeakReference<Context> mContextWeakReference;
    private final IBtPeerCache mPeerCache;
    private final IInternalMessageHandler mInternalMsgHandler;
    private final IClientBroadcaster mClientBroadcaster;
    private final IGaiaCommandSender mGaiaCommandSender;
    private final IButtonHighStateHolder mButtonHighStateHolder;
    private final ICommandController mCommandController;

    public BluetoothCommHandler(Context context,
                                IBtPeerCache peerCache,
                                IInternalMessageHandler internalMsgHandler,
                                IClientBroadcaster clientBroadcaster,
                                IGaiaCommandSender gaiaCommandSender,
                                IButtonHighStateHolder buttonHighStateHolder,
                                ICommandController commandController) {
        // The no-argument Handler constructor binds to the Looper of the constructing thread. That
        // thread must have a Looper, and handleMessage runs on it.
        super();
        this.mContextWeakReference = new WeakReference<>(context);
        this.mPeerCache = peerCache;
        this.mInternalMsgHandler = internalMsgHandler;
        this.mClientBroadcaster = clientBroadcaster;
        this.mGaiaCommandSender = gaiaCommandSender;
        this.mButtonHighStateHolder = buttonHighStateHolder;
        this.mCommandController = commandController;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.arg2 carries the peer id. Messages for unknown peers, or for peers without a
        // Headset, are only logged and dropped.
        BtPeer btp = mPeerCache.peerFromId(msg.arg2);
        if (btp == null) {
            if (BuildConfig.LOGCAT) {
                Log.i(TAG, "handleMessage - peer not found dumping:" + msg.what + ", id:" + msg.arg2);
            }
            return;
        } else if (btp.mHeadset == null) {
            if (BuildConfig.LOGCAT) {
                Log.i(TAG, "handleMessage - mHeadset is null dumping:" + msg.what + ", id:" + msg.arg2);
            }
            return;
        }

        if (BuildConfig.LOGCAT) {
            Log.v(TAG, "mBluetoothCommHandler, " + btp.mHeadset.bluetoothAddress + ", " + msg.what);
        }

        // Only what values 1 and 2 are handled; any other value does nothing after the log above.
        switch (msg.what) {
            case 1: // connection state change
                int readBufSz;
                byte[] readBuf;

                // msg.arg1 carries the new BluetoothComm state.
                switch (msg.arg1) {
                    case BluetoothComm.STATE_NONE:
                        // The ACL_DISCONNECTED intent goes out only when the link drops while
                        // still CONNECTING. A drop from CONNECTED gets only the general headset
                        // broadcast at the end of this case.
                        if (btp.mHeadset.connected == Headset.ConnectStatus.CONNECTING) {
                            Intent intent = new Intent();

                            intent.setAction(BROADCAST_JABRA_STATE_CHANGED);
                            intent.putExtra(BROADCAST_JABRA_STATE_CHANGED_DEVICE, btp.mHeadset.bluetoothAddress);
                            intent.putExtra(BROADCAST_JABRA_STATE_CHANGED_EVENT, ACL_DISCONNECTED);

                            mContextWeakReference.get().sendBroadcast(intent);
                        }
                        btp.setHeadsetConnectionState(Headset.ConnectStatus.NOTCONNECTED);
                        // The new Headset keeps only the battery fields, address and name. Every
                        // other field starts from Headset's defaults, so support flags learned on
                        // the last connection are forgotten.
                        Headset headset = new Headset();
                        headset.batteryCritical = btp.mHeadset.batteryCritical;
                        headset.batteryPercent = btp.mHeadset.batteryPercent;
                        headset.batteryStatusSupport = btp.mHeadset.batteryStatusSupport;
                        headset.charging = btp.mHeadset.charging;

                        headset.bluetoothAddress = btp.mHeadset.bluetoothAddress;
                        headset.bluetoothName = btp.mHeadset.bluetoothName;

                        btp.mHeadset = headset;
                        // Pending read/write requests for this peer are cleared, with null passed
                        // as the argument.
                        btp.emptyReadWriteRequestList(null);
                        // Bond status is read again because the fresh Headset does not carry it
                        // over.
                        headset.bonded = btp.getBtComm().getBondStatus(headset.bluetoothAddress);
                        break;
                    case BluetoothComm.STATE_CONNECTING:
                        btp.setHeadsetConnectionState(Headset.ConnectStatus.CONNECTING);
                        // OTA write progress restarts at 0 for each new connection attempt.
                        btp.mHeadset.otaUpdateWriteProgress = 0;
                        break;
                    case BluetoothComm.STATE_CONNECTED:
                        btp.setHeadsetConnectionState(Headset.ConnectStatus.CONNECTED);
                        // Resetting the category to UNKNOWN makes the first data on this
                        // connection run protocol detection again.
                        btp.setHsCategory(BtPeer.HS_category.UNKNOWN);
                        // Startup messages are queued here and removed once detectProtocolAndStart
                        // recognises either protocol.
                        mInternalMsgHandler.addStartupMessages(btp);
                        break;
                    // State value 4 sets the headset to CONNECTING like STATE_CONNECTING does, but
                    // leaves OTA write progress untouched.
                    case 4:
                        btp.setHeadsetConnectionState(Headset.ConnectStatus.CONNECTING);
                        break;
                }

                // The raw arg1 is stored for every value, including ones the switch above does not
                // handle, and both client notifications follow each time.
                btp.setCommState(msg.arg1);
                if (BuildConfig.LOGCAT) {
                    Log.d(TAG, "mBluetoothCommState:" + btp.getCommState());
                }
                mClientBroadcaster.sendHsBroadCast(btp);
                mClientBroadcaster.updateBoundClient(btp);
                break;

            case 2: // incoming data
                // msg.obj is the byte buffer and msg.arg1 the number of valid bytes in it.
                readBuf = (byte[]) msg.obj;
                readBufSz = msg.arg1;
                switch (btp.getHsCategory()) {
                    case UNKNOWN:
                        // After detection, the same buffer is processed by the chosen protocol, so
                        // the packet used for detection is not lost. If neither protocol matched,
                        // the buffer is dropped with a warning, and the next buffer tries
                        // detection again.
                        detectProtocolAndStart(btp, readBuf, readBufSz);
                        switch (btp.getHsCategory()) {
                            case GAIA:
                                processIncomingGaiaData(btp, readBuf, readBufSz);
                                break;
                            case GNP:
                                processIncomingGnpData(btp, readBuf, readBufSz);
                                break;
                            case UNKNOWN:
                                Log.w("JabraService", "unable to determine protocol for " + btp.mHeadset.bluetoothName + " [" + btp.mHeadset.bluetoothAddress + "]");
                                break;
                        }
                        break;
                    case GAIA:
                        processIncomingGaiaData(btp, readBuf, readBufSz);
                        break;
                    case GNP:
                        processIncomingGnpData(btp, readBuf, readBufSz);
                        break;
                }
                break;
        }
    }

    /**
     * Tries GNP first and GAIA only when the first GNP parse yields nothing. Only the first packet
     * decides the category, and it stays UNKNOWN if neither parser accepts it. Both parsers are
     * left advanced, so callers must set them up again before reading packets.
     */
    private void detectProtocolAndStart(BtPeer btp, byte[] readBuf, int readBufSz) {
        GnProtocol.setupParse(readBufSz, readBuf);
        if (GnProtocol.parse() != null) {
            // we see a valid GNP packet. Assume GNP protocol
            if (BuildConfig.LOGCAT) {
                Log.d(TAG, "Using GNP");
            }
            // Startup messages are removed in both branches once a protocol is found.
            mInternalMsgHandler.removeStartupMessages();
            btp.setHsCategory(BtPeer.HS_category.GNP);
        } else {
            GaiaProtocol.setupParse(readBufSz, readBuf);
            if (GaiaProtocol.parse() != null) {
                if (BuildConfig.LOGCAT) {
                    Log.d(TAG, "Using GAIA");
                }
                btp.setHsCategory(BtPeer.HS_category.GAIA);
                mInternalMsgHandler.removeStartupMessages();
                // Any pending battery request for this address is removed first, so only the
                // immediate one sent next stays queued.
                mInternalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_BATTERY_STATUS, btp.mHeadset.bluetoothAddress);
                mInternalMsgHandler.sendMessage(mInternalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_BATTERY_STATUS, btp.mHeadset.bluetoothAddress));  // fetch battery from headset
                // GAIA notifications are registered only on GAIA detection; the GNP branch does
                // nothing similar.
                mGaiaCommandSender.registerGaiaNotification(btp);
            }
        }
    }

    private void processIncomingGnpData(BtPeer btp, byte[] readBuf, int readBufSz) {
        GnProtocol gnp;

        // Set up again here because detection has already advanced the parser past the first
        // packet.
        GnProtocol.setupParse(readBufSz, readBuf);
        // Every packet in the buffer is handled. Exceptions are caught per packet so one bad
        // packet does not stop the rest. Attributes other than event, write and response are
        // skipped.
        while ((gnp = GnProtocol.parse()) != null) {
            try {
                switch (gnp.getAttr()) {
                    case GnProtocol.ATTRIB_EVENT:
                        mCommandController.handleEvent(btp, gnp);
                        break;

                    case GnProtocol.ATTRIB_WRITE:
                        mCommandController.handleWrite(btp, gnp);
                        break;

                    case GnProtocol.ATTRIB_RESPONSE:
                        mCommandController.handleResponse(btp, gnp);
                        break;

                    default:
                        continue;
                }
            } catch (RemoteException re) { // failed to send call from service to client over binder
                Log.e(TAG, "Client is gone!", re);
            } catch (Exception e) {
                Log.e(TAG, "Bad reply received for req:", e);
            }
        }
    }

    /**
     * Handles every GAIA packet in the buffer. Non-acknowledgement packets are handled only if
     * their command id is 16387; acknowledgements are handled only when their status is SUCCESS.
     * Everything else is skipped.
     */
    private void processIncomingGaiaData(final BtPeer btp, byte[] readBuf, int readBufSz) {
        GaiaProtocol gp;

        GaiaProtocol.setupParse(readBufSz, readBuf);
        while ((gp = GaiaProtocol.parse()) != null) {
            // The status is captured per packet, before the acknowledgement check, and is used
            // only in the acknowledgement branch.
            GaiaProtocol.Status status = GaiaProtocol.getStatus();
            if (!GaiaProtocol.isAcknowledgement()) {
                if (GaiaProtocol.getCommandId() == 16387) {
                    final GaiaProtocol.EventId event_id = GaiaProtocol.getEventId();
                    if (BuildConfig.LOGCAT) {
                        Log.d(TAG, "Gaia Event " + event_id.toString());
                    }
                    switch (event_id) {
                        case BATTERY_LOW_THRESHOLD:
                            if (BuildConfig.LOGCAT) {
                                Log.d(TAG, "BATTERY_LOW_THRESHOLD");
                            }
                            // Set only here and cleared only by a charger connection below or by
                            // the battery-reply threshold check.
                            btp.mHeadset.batteryCritical = true;
                            mClientBroadcaster.sendHsBroadCast(btp);
                            mClientBroadcaster.updateBoundClient(btp);
                            break;

                        case CHARGER_CONNECTION:
                            if (BuildConfig.LOGCAT) {
                                Log.d(TAG, "CHARGER_CONNECTION");
                            }
                            // A byte of 1 sets charging and clears the critical flag. Any other
                            // value only clears charging and leaves the critical flag as it was.
                            if (GaiaProtocol.getByte() == 1) {
                                btp.mHeadset.batteryCritical = false;
                                btp.mHeadset.charging = true;
                            } else {
                                btp.mHeadset.charging = false;
                            }
                            mClientBroadcaster.sendHsBroadCast(btp);
                            mClientBroadcaster.updateBoundClient(btp);
                            break;

                        case USER_ACTION:
                            byte[] response = GaiaProtocol.getPayload();
                            // -1 means no button message is sent. It stays -1 for 24775, for
                            // unlisted values, and for 24772 when no high state was set.
                            int event = -1;
                            // Joins payload bytes 1 and 2 big-endian, so the payload must hold at
                            // least three bytes. For example, bytes 0x60 and 0xC0 give 96 × 256 +
                            // 192 = 24768, which maps to MMI_EVENT_VCB_TAP.
                            int val = (response[1] & 0xff) << 8 | response[2] & 0xff;
                            switch (val) {
                                case 24768:
                                    if (BuildConfig.LOGCAT) {
                                        Log.d(TAG, "COMMAND_USER_EVENT_1");
                                    }
                                    event = MMI_EVENT_VCB_TAP;
                                    break;
                                case 24769:
                                    if (BuildConfig.LOGCAT) {
                                        Log.d(TAG, "COMMAND_USER_EVENT_2");
                                    }
                                    event = MMI_EVENT_VCB_PRESS;
                                    break;
                                case 24770:
                                    if (BuildConfig.LOGCAT) {
                                        Log.d(TAG, "COMMAND_USER_EVENT_3");
                                    }
                                    event = MMI_EVENT_VCB_DOUBLE;
                                    break;
                                case 24771:
                                    if (BuildConfig.LOGCAT) {
                                        Log.d(TAG, "COMMAND_USER_EVENT_4");
                                    }
                                    // Starts a 60000 ms (60 s) button low timeout, removing the
                                    // previous one first so a repeat press restarts the timer.
                                    mButtonHighStateHolder.setButtonHighState(MMI_EVENT_VCB_HIGH);
                                    mInternalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_BUTTON_LOW_TIMEOUT);
                                    mInternalMsgHandler.sendMessageDelayed(mInternalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_BUTTON_LOW_TIMEOUT, btp.mHeadset.bluetoothAddress), 60000L);
                                    event = MMI_EVENT_VCB_HIGH;
                                    break;
                                case 24772:
                                    if (BuildConfig.LOGCAT) {
                                        Log.d(TAG, "COMMAND_USER_EVENT_5");
                                    }

                                    // The timer is always cancelled, but the low event is sent
                                    // only if a high state was actually set.
                                    mInternalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_BUTTON_LOW_TIMEOUT);
                                    if (!mButtonHighStateHolder.isUnset()) {
                                        mButtonHighStateHolder.unset();
                                        event = MMI_EVENT_VCB_LOW;
                                    }
                                    break;
                                case 24773:
                                    if (BuildConfig.LOGCAT) {
                                        Log.d(TAG, "COMMAND_USER_EVENT_6");
                                    }
                                    event = MMI_EVENT_EARBUDS_JOINED;
                                    // Either earbud event also proves that the headset supports
                                    // earbuds-joined reporting.
                                    btp.mHeadset.earbudsJoinedSupport = Headset.Supported.YES;
                                    btp.mHeadset.earbudsJoined = true;
                                    break;
                                case 24774:
                                    if (BuildConfig.LOGCAT) {
                                        Log.d(TAG, "COMMAND_USER_EVENT_7");
                                    }
                                    event = MMI_EVENT_EARBUDS_SEPARATED;
                                    btp.mHeadset.earbudsJoinedSupport = Headset.Supported.YES;
                                    btp.mHeadset.earbudsJoined = false;
                                    break;
                                case 24775:
                                    if (BuildConfig.LOGCAT) {
                                        Log.d(TAG, "COMMAND_USER_EVENT_8");
                                    }
                                    break;
                            }
                            // The client is looked up even when event is -1. A message goes out
                            // only when a client is found and an event was set, while the two
                            // broadcasts below run for every USER_ACTION.
                            BoundClientHandler.BoundClient bc = BoundClientHandler.clientFromMmiEvent(btp, event);
                            if (bc != null) {
                                if (event != -1) {
                                    // The message carries the event in arg1 and 0 in arg2, and the
                                    // whole Headset is serialised into the Bundle under
                                    // KEY_HEADSET.
                                    Message msgTmp = Message.obtain(null, MSG_BUTTON_EVENT, event, 0);
                                    Bundle b = new Bundle();
                                    b.putSerializable(KEY_HEADSET, btp.mHeadset);
                                    msgTmp.setData(b);
                                    bc.send(msgTmp);
                                }
                            }
                            mClientBroadcaster.sendHsBroadCast(btp);
                            mClientBroadcaster.updateBoundClient(btp);
                            break;
                    }
                    try {
                        // Every packet with command id 16387 is acknowledged with SUCCESS after
                        // the switch, including event ids the switch ignores. The event's ordinal
                        // is sent as the payload, and a RemoteException is only printed.
                        mGaiaCommandSender.sendAcknowledgement(btp, GaiaProtocol.Status.SUCCESS, new int[]{event_id.ordinal()});
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Acknowledgements with any status other than SUCCESS are ignored.
                if (status == GaiaProtocol.Status.SUCCESS) {
                    if (BuildConfig.LOGCAT) {
                        Log.d(TAG, "ACK, vendor : " + Integer.toHexString(GaiaProtocol.getVendorId()) + " : " + Integer.toHexString(GaiaProtocol.getCommandId()) + " = " + GaiaProtocol.getPayload().length
                                + " getCommand() " + Integer.toHexString(GaiaProtocol.getCommand()));
                    }
                    switch (GaiaProtocol.getCommand()) {
                        case 770: // battery voltage reply
                            // The log prints this sample in mV. Support is set to YES, the
                            // percentage comes from the peer's estimator, and the critical flag is
                            // recomputed from the raw sample against the GAIA threshold.
                            int sample = GaiaProtocol.getShort(1);
                            btp.mHeadset.batteryStatusSupport = Headset.Supported.YES;
                            btp.mHeadset.batteryPercent = btp.estimateBatteryPct(sample);
                            if (BuildConfig.LOGCAT) {
                                Log.d(TAG, "Battery\t" + sample + "\tmV\t" + btp.mHeadset.batteryPercent + "\t%\t" + btp.getBatteryEstimatorName());
                            }
                            btp.mHeadset.batteryCritical = (sample < IGaiaCommandSender.GAIA_BATTERY_CRITICAL_LEVEL);
                            // Removing the pending request before scheduling keeps only one
                            // battery poll queued per address. The fast period applies below the
                            // percentage threshold, and the period constants are multiplied by
                            // 1000L into milliseconds.
                            mInternalMsgHandler.removeMessages(IInternalMessageHandler.MSG_INTERNAL_BATTERY_STATUS, btp.mHeadset.bluetoothAddress);
                            mInternalMsgHandler.sendMessageDelayed(
                                    mInternalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_BATTERY_STATUS, btp.mHeadset.bluetoothAddress),
                                    (btp.mHeadset.batteryPercent < IGaiaCommandSender.BATTERY_POLL_PERIOD_FAST_TRESHOLD
                                            ? IGaiaCommandSender.BATTERY_POLL_PERIOD_FAST
                                            : IGaiaCommandSender.BATTERY_POLL_PERIOD) * 1000L);
                            mClientBroadcaster.sendHsBroadCast(btp);
                            mClientBroadcaster.updateBoundClient(btp);
                            break;
                        case 1792:
                            // An acknowledgement of command 1792 triggers an immediate battery
                            // status request, without removing one that may already be queued.
                            mInternalMsgHandler.sendMessage(mInternalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_BATTERY_STATUS, btp.mHeadset.bluetoothAddress));
                            break;
                        case 16385:
                            try {
                                // Only byte value 11 leads to a follow-up command; any other value
                                // does nothing.
                                switch (GaiaProtocol.getByte(1)) {
                                    case 11:
                                        if (BuildConfig.LOGCAT) {
                                            Log.v(TAG, "requesting earbud status");
                                        }
                                        mGaiaCommandSender.sendGaiaCommand(
                                                btp, 10, 528, new int[]{199});
                                        break;
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }
        }
    }


}
