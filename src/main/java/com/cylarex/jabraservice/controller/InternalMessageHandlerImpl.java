/*
 * Runs internal, mostly per-headset, timed work through one private Android Handler. Callers build
 * messages whose Bundle carries a headset address and post them at once or delayed. The handler
 * then looks the peer up in the peer cache and acts on it. Startup schedules a GAIA no-op and then
 * a GNP echo for a headset, and each battery poll re-posts itself every five seconds. The
 * firmware-update cases queue partition-select, OTA-start and software-version writes on the peer.
 * The interned address kept as the message obj lets pending messages be cancelled per headset,
 * while cancelling by code alone drops them for every headset.
 */
package com.cylarex.jabraservice.controller;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.fwu.FileBtPeerDownloadManager;
import com.cylarex.jabraservice.fwu.ImageFileCache;
import com.cylarex.jabraservice.fwu.ImageFileIntegrityChecker;
import com.cylarex.jabraservice.internal.IBtPeerCache;
import com.cylarex.jabraservice.internal.IButtonHighStateHolder;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IConnector;
import com.cylarex.jabraservice.internal.IGaiaCommandSender;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;

import java.io.IOException;

public class InternalMessageHandlerImpl implements IInternalMessageHandler {
    private static final String TAG = "InternalMessageHandlerI";

    /**
     * Every posted message runs on this handler's Looper thread, so the cases below execute one at
     * a time and never at the same time as each other.
     */
    private final InternalHandler privateHandler;
    private final ImageFileCache imageFileCache;
    private final IGaiaCommandSender gaiaCommandSender;
    private final IBtPeerCache peerCache;
    private final IClientBroadcaster clientBroadcaster;
    private final IButtonHighStateHolder buttonHighState;
    private final FileBtPeerDownloadManager btPeerDownloadManager;
    private final ImageFileIntegrityChecker fileIntegrityChecker;
    private final IConnector connector;


    public InternalMessageHandlerImpl(final ImageFileCache imageFileCache,
                                      final IGaiaCommandSender gaiaCommandSender,
                                      final IBtPeerCache peerCache,
                                      final IClientBroadcaster clientBroadcaster,
                                      final IButtonHighStateHolder buttonHighState,
                                      final FileBtPeerDownloadManager btPeerDownloadManager,
                                      final ImageFileIntegrityChecker fileIntegrityChecker,
                                      final IConnector connector) {
        this.imageFileCache = imageFileCache;
        this.gaiaCommandSender = gaiaCommandSender;
        this.peerCache = peerCache;
        this.clientBroadcaster = clientBroadcaster;
        this.buttonHighState = buttonHighState;
        this.btPeerDownloadManager = btPeerDownloadManager;
        this.fileIntegrityChecker = fileIntegrityChecker;
        this.connector = connector;
        // The Handler is made with the no-argument constructor, which binds it to the Looper of
        // the constructing thread; constructing this class on a thread without a Looper throws.
        privateHandler = new InternalHandler();
   }

    @Override
    public boolean sendMessage(Message msg) {
        return privateHandler.sendMessage(msg);
    }

    @Override
    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        return privateHandler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void removeMessages(int what) {
        // Removes pending messages of this code for every headset, since no obj is compared.
        privateHandler.removeMessages(what);
    }

    /**
     * Removes only this headset's messages of the code: buildMessage keeps the interned address
     * as obj, which the Handler compares by identity.
     */
    @Override
    public void removeMessages(int what, String address) {
        // A null address passes a null object, which the Handler treats as matching any obj, so
        // every message of that code is removed.
        privateHandler.removeMessages(what, address == null ? null : address.intern());
    }

    @Override
    public void addStartupMessages(BtPeer btp) {
        if (BuildConfig.LOGCAT)
            Log.v(TAG, "addStartupMessages");
        // GAIA start fires after 1000 ms (500 * 2) and GNP start after 1500 ms (3 * 500), so the
        // GAIA no-op is handled 500 ms before the GNP echo.
        sendMessageDelayed(buildMessage(MSG_INTERNAL_GAIA_START,
                btp.mHeadset.bluetoothAddress),
                500 * 2);
        sendMessageDelayed(buildMessage(MSG_INTERNAL_GNP_START,
                btp.mHeadset.bluetoothAddress),
                3 * 500);
    }

    @Override
    public void removeStartupMessages() {
        if (BuildConfig.LOGCAT)
            Log.v(TAG, "removeStartupMessages");
        // Removal is by code only, so one call cancels the pending startup messages of every
        // headset, not just one.
        removeMessages(MSG_INTERNAL_GAIA_START);
        removeMessages(MSG_INTERNAL_GNP_START);
    }

    private class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // getData creates an empty Bundle when none was set, so address is null for messages
            // built without one rather than failing.
            Bundle data = msg.getData();

            // some messages may hold the address of a device
            String address = data.getString(KEY_HEADSET_ADDRESS);

            if (BuildConfig.LOGCAT)
                Log.d(TAG, "InternalMsgHandler:" + msg.what);

            switch (msg.what) {

                case MSG_INTERNAL_CLEANUP:
                    // The address is ignored; cleanup runs over the whole peer cache.
                    peerCache.removeUnreferencedPeers();
                    break;

                case MSG_INTERNAL_DO_RECONNECT:
                    if (address != null) {
                        BtPeer btp = peerCache.peerFromAddress(address);
                        if (BuildConfig.LOGCAT)
                            Log.d(TAG, "MSG_INTERNAL_DO_RECONNECT, address:" + address + ", peer:" + btp);

                        if (btp != null) {
                            // Try reseting category on reconnect
                            btp.setHsCategory(BtPeer.HS_category.UNKNOWN);

                            // Startup messages are rescheduled before the reconnect attempt, and
                            // the removal step also cancels startup messages queued for other
                            // headsets.
                            removeStartupMessages();
                            addStartupMessages(btp);

                            // Bound clients are told of the peer only when reconnect returns true;
                            // a failed attempt still leaves this headset's startup messages
                            // queued.
                            if (connector.reconnect(btp, false)) {
                                // could connect
                                clientBroadcaster.updateBoundClient(btp);
                            }
                        }
                    }
                    break;

                case MSG_INTERNAL_DO_DISCONNECT:
                    if (address != null){
                        BtPeer btp = peerCache.peerFromAddress(address);
                        if (BuildConfig.LOGCAT)
                            Log.d(TAG, "MSG_INTERNAL_DO_DISCONNECT, address:" + address + ", peer:" + btp);

                        if (btp != null) {
                            // Stops the current connection
                            btp.getBtComm().stop();
                        }
                    }
                    break;

                case MSG_INTERNAL_GAIA_START:
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "MSG_INTERNAL_GAIA_START");
                    if (address != null) {
                        BtPeer btp = peerCache.peerFromAddress(address);
                        if (btp != null) {
                            try {
                                // Send failures are only printed and nothing retries the no-op;
                                // the case does nothing when the address is missing or the peer is
                                // no longer cached.
                                gaiaCommandSender.sendGaiaNopCommand(btp);
                            } catch (final RemoteException e) {
                                e.printStackTrace();
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case MSG_INTERNAL_BATTERY_STATUS:
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "MSG_INTERNAL_BATTERY_STATUS");
                    // Removing this headset's pending polls first keeps a single battery poll
                    // queued for it; polls for other headsets stay.
                    removeMessages(MSG_INTERNAL_BATTERY_STATUS, address);
                    if (address != null) {
                        BtPeer btp = peerCache.peerFromAddress(address);
                        if (btp != null) {
                            try {
                                gaiaCommandSender.sendGaiaGetBatteryLevel(btp);
                            } catch (final RemoteException e) {
                                e.printStackTrace();
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The next poll is posted even when the peer lookup failed, so polling for
                        // an address goes on every 5000 ms until removeMessages cancels it by that
                        // address or by code.
                        sendMessageDelayed(buildMessage(MSG_INTERNAL_BATTERY_STATUS, address), 5000);
                    }
                    break;

                case MSG_INTERNAL_GNP_START:
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "MSG_INTERNAL_GNP_START");
                    if (address != null) {
                        BtPeer btp = peerCache.peerFromAddress(address);
                        if (btp != null) {
                            // Queues a GNP echo read with sub-command 0 and basic length; its
                            // RwReq carries no what or replyTo, unlike the firmware-update cases.
                            GnProtocol gnp = GnProtocol.cmdFactor(GNP_ECHO_CMD, (byte) 0, ATTRIB_READ, LEN_BASIC);
                            btp.serviceRwRequests(new BtPeer.RwReq(gnp));
                        }
                    }
                    break;

                case MSG_INTERNAL_BUTTON_LOW_TIMEOUT:
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "MSG_INTERNAL_BUTTON_LOW_TIMEOUT");
                    // Drops every pending button timeout, whatever its headset, before handling
                    // this one.
                    removeMessages(MSG_INTERNAL_BUTTON_LOW_TIMEOUT);
                    if (address != null) {
                        BtPeer btp = peerCache.peerFromAddress(address);
                        if (btp != null) {
                            // The stored state is forced to VCB_LOW first, so the client lookup
                            // and the arg1 of the outgoing MSG_BUTTON_EVENT both use that value.
                            buttonHighState.setButtonHighState(MMI_EVENT_VCB_LOW);
                            BoundClientHandler.BoundClient bc = BoundClientHandler.clientFromMmiEvent(btp, buttonHighState.getButtonHighState());
                            // When no bound client matches the event nothing is sent, but the
                            // state is still unset below.
                            if (bc != null) {
                                Message out = Message.obtain(null, MSG_BUTTON_EVENT, buttonHighState.getButtonHighState(), 0);
                                Bundle b = new Bundle();
                                b.putSerializable(KEY_HEADSET, btp.mHeadset);
                                out.setData(b);
                                bc.send(out);
                            }
                        }
                    }
                    // Runs for every timeout, including those with a missing address or peer, so
                    // the high state is always cleared once the timeout fires.
                    buttonHighState.unset();
                    break;

                case MSG_INTERNAL_SEND_SELECT_PARTITION_CMD: {
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "MSG_INTERNAL_SEND_SELECT_PARTITION_CMD");

                    // Cancels queued duplicates of this command for all headsets, so only the
                    // message now running sends it.
                    removeMessages(MSG_INTERNAL_SEND_SELECT_PARTITION_CMD);

                    BtPeer btp = peerCache.peerFromAddress(address);
                    // The write is skipped unless a peer is found and image files are cached.
                    if (btp != null && imageFileCache.hasFiles()) {
                        GnProtocol gnP = GnProtocol.cmdFactor(GNP_FWU_CMD, GNP_FWU_BC_OTA_SELECT_PARTITION, ATTRIB_WRITE, (byte) 7);
                        // The command has length 7, and data byte 0 holds the download manager's
                        // selected partition, cut to its low 8 bits by the cast.
                        gnP.setDataByte(0, (byte) btPeerDownloadManager.getSelectedPartition());
                        // msg.what and msg.replyTo go into the request, tying it to the sender of
                        // this internal message.
                        BtPeer.RwReq writeRequest = new BtPeer.RwReq(msg.what, gnP, msg.replyTo);
                        btp.serviceRwRequests(writeRequest);
                    }
                }
                break;

                case MSG_INTERNAL_SEND_OTA_START_CMD: {
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "MSG_INTERNAL_SEND_OTA_START_CMD");

                    removeMessages(MSG_INTERNAL_SEND_OTA_START_CMD);

                    BtPeer btP = peerCache.peerFromAddress(address);
                    // A missing peer ends the case before any client is updated.
                    if (btP == null) break;
                    // The erase-done marker is set to 0xff and broadcast to bound clients before
                    // the OTA start write is queued.
                    btP.mHeadset.otaUpdateEraseDone = 0xff;
                    clientBroadcaster.updateBoundClient(btP);
                    GnProtocol gnP = GnProtocol.cmdFactor(GNP_FWU_CMD, GNP_FWU_BC_OTA_START, ATTRIB_WRITE, LEN_BASIC);
                    BtPeer.RwReq wrRequest = new BtPeer.RwReq(msg.what, gnP, msg.replyTo);
                    btP.serviceRwRequests(wrRequest);

                }
                break;

                // Unlike the other firmware-update cases, this one does not cancel queued
                // duplicates before sending.
                case MSG_INTERNAL_SEND_OTA_SOFTWARE_VERSION_CMD: {
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "MSG_INTERNAL_SEND_OTA_SOFTWARE_VERSION_CMD");

                    final BtPeer btPeer = peerCache.peerFromAddress(address);
                    if (btPeer == null) break;
                    // The returned array becomes the payload, so the length field is buffer.length
                    // + LEN_BASIC, e.g. LEN_BASIC + 8 for an 8-byte array.
                    final byte[] buffer = fileIntegrityChecker.fillDfuFileVersionIdents(new byte[8]);
                    final String strTmp = fileIntegrityChecker.getFormattedDfuVersionIdentifier();
                    // The formatted version is stored on the headset but, unlike OTA start, not
                    // broadcast here.
                    btPeer.mHeadset.otaUpdateSoftwareVersion = strTmp;

                    final GnProtocol gnP = GnProtocol.cmdFactor(GNP_FWU_CMD, GNP_FWU_BC_OTA_SOFTWARE_VERSION, ATTRIB_WRITE,
                            (byte) (buffer.length + LEN_BASIC));
                    gnP.setPayload(buffer);
                    final BtPeer.RwReq wRequest = new BtPeer.RwReq(msg.what, gnP, msg.replyTo);
                    btPeer.serviceRwRequests(wRequest);
                }
                break;

                default:
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "unknown msg:" + msg.what);
                    break;
            }
        }
    }

    @Override
    public Message buildMessage(final int what, final String address) {
        // Built as a new Message rather than taken from the pool; the address travels twice, as
        // obj for cancellation and in the Bundle that handleMessage reads.
        final Message message = new Message();
        message.what = what;
        // Interning makes every message for the same address share one String instance, which
        // identity-based removal relies on; a null address stays null.
        message.obj = address == null ? null : address.intern();
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_HEADSET_ADDRESS, address);
        message.setData(bundle);
        return message;
    }
}
