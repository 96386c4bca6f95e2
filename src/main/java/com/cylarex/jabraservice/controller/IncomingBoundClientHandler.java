/*
 * Receives client requests delivered to the service as Android Messages, ties each request to a
 * bound client keyed by its reply-to Messenger, and routes it to the command controller,
 * connector, body-monitor configurator, firmware-update helpers or Bluetooth adapter.
 * sendMessageAtTime stamps the Binder calling uid into each queued message, and handleMessage uses
 * that uid when it first creates a bound client record. Every request needs a reply-to. All but a
 * short list of registration and selection requests also need the client to have selected a
 * Bluetooth peer, which MSG_SELECT_HEADSET sets up through the peer cache. Firmware-update
 * requests take an exclusive FWU lock on the peer and run startFwuOperation; the lock is released
 * by the progress listener on completion or error, or at once if the operation fails to start.
 */
package com.cylarex.jabraservice.controller;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.cylarex.jabraservice.BootBroadcastReceiver;
import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.JabraService;
import com.cylarex.jabraservice.LanguageDefinition;
import com.cylarex.jabraservice.OtaProgress;
import com.cylarex.jabraservice.commands.ICommandController;
import com.cylarex.jabraservice.fwu.BaseOtaListener;
import com.cylarex.jabraservice.fwu.FileBtPeerDownloadManager;
import com.cylarex.jabraservice.fwu.FirmwareUpdateManager;
import com.cylarex.jabraservice.fwu.ImageFileCache;
import com.cylarex.jabraservice.fwu.ImageFileIntegrityChecker;
import com.cylarex.jabraservice.fwu.OtaManager;
import com.cylarex.jabraservice.fwu.ProductInfoListenerImpl;
import com.cylarex.jabraservice.internal.IBodyMonitorConfigurator;
import com.cylarex.jabraservice.internal.IBtPeerCache;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IConnector;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Class which parses commands from client within the Service and dispatches them to class
 * appropriate to handle them
 */
public class IncomingBoundClientHandler extends Handler {
    /**
     * Kept to 23 characters, the log tag length limit on Android releases before API 24.
     */
    private static final String TAG = "IncomingBoundClientHand";

    /**
     * Address accepted when selecting a headset without being validated
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    static final String TEST_BLUETOOTH_ADDRESS = "00:10:60:AA:36:F8";

    /**
     * Held weakly so the handler does not keep the service alive; handleMessage drops every
     * message once the reference is cleared, and several cases call get() again for the package
     * manager, cache directory or content resolver.
     */
    private final WeakReference<JabraService> mContextWeakReference;

    private final IReplyToMessenger mReplyToMessenger;
    /**
     * Not final: when null it is filled from BluetoothAdapter.getDefaultAdapter() on the first
     * message, and every message is dropped while no adapter exists.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private final BoundClientHandler mBoundClientHandler;
    private final ICommandController mCommandController;
    private final IInternalMessageHandler internalMsgHandler;
    private final IClientBroadcaster mClientBroadcaster;
    /**
     * reconnect takes a boolean here: true from MSG_CONNECT_HEADSET, false on unsolicited
     * registration, and a value derived from the stored preference on headset selection.
     */
    private final IConnector mConnector;
    private final ImageFileIntegrityChecker mFileIntegrityChecker;
    /**
     * Holds the write-suspend flag that MSG_OTA_UPDATE_WRITE_SUSPEND sets before applying it to
     * the client's peer.
     */
    private final FileBtPeerDownloadManager mBtPeerDownloadManager;
    /**
     * Peers looked up by address for every client; selecting an address already in the cache
     * reuses that BtPeer instead of creating another one.
     */
    private final IBtPeerCache mPeerCache;
    /**
     * Cleared on every explicit connect and disconnect request.
     */
    private final ImageFileCache imageFileCache;

    /**
     * Read with the headset address as key; MSG_SELECT_HEADSET compares the stored string with
     * BluetoothDevice.ACTION_ACL_CONNECTED.
     */
    private final SharedPreferences mPrefs;
    /**
     * Passed to each BtPeer created here; peers reused from the cache keep the handler they were
     * built with.
     */
    private final Handler mBluetoothCommHandler;
    /**
     * Receives the three groups of body-monitor requests: config selects, config data and data
     * selects.
     */
    private final IBodyMonitorConfigurator mBodyMonitorConfigurator;

    /**
     * Constructor - the base handler class
     *
     * @param context the base context
     */
    public IncomingBoundClientHandler(JabraService context,
                                      IReplyToMessenger replyToMessenger,
                                      BoundClientHandler boundClientHandler,
                                      ICommandController commandController,
                                      IInternalMessageHandler internalMsgHandler,
                                      IClientBroadcaster clientBroadcaster,
                                      IConnector connector,
                                      ImageFileIntegrityChecker fileIntegrityChecker,
                                      FileBtPeerDownloadManager btPeerDownloadManager,
                                      IBtPeerCache peerCache,
                                      ImageFileCache imageFileCache,
                                      BluetoothAdapter bluetoothAdapter,
                                      SharedPreferences prefs,
                                      Handler bluetoothCommHandler, IBodyMonitorConfigurator bodyMonitorConfigurator) {
        // Only the service is held weakly; every collaborator is kept strongly for the handler's
        // lifetime, and a null bluetoothAdapter is accepted because handleMessage looks one up
        // later.
        mContextWeakReference = new WeakReference<>(context);
        mReplyToMessenger = replyToMessenger;
        mBoundClientHandler = boundClientHandler;
        mCommandController = commandController;
        this.internalMsgHandler = internalMsgHandler;
        mClientBroadcaster = clientBroadcaster;
        mConnector = connector;
        mFileIntegrityChecker = fileIntegrityChecker;
        mBtPeerDownloadManager = btPeerDownloadManager;
        mPeerCache = peerCache;
        this.imageFileCache = imageFileCache;
        this.mBluetoothAdapter = bluetoothAdapter;
        mPrefs = prefs;
        mBluetoothCommHandler = bluetoothCommHandler;
        mBodyMonitorConfigurator = bodyMonitorConfigurator;
    }

    /**
     * Handler's sendMessage, sendMessageDelayed and sendEmptyMessage variants all funnel into this
     * method, so the uid is stamped on those enqueue paths; sendMessageAtFrontOfQueue does not
     * pass through here.
     */
    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // stamp the calling uid so the owner of the request can be identified
        Bundle b = msg.getData();
        // When a client sends through a Messenger, the call arrives over Binder on the sending
        // thread, so getCallingUid is the client's uid; any KEY_OWNER_UID the client put in the
        // bundle is overwritten. getData creates an empty Bundle when the message has none.
        b.putInt(KEY_OWNER_UID, Binder.getCallingUid());
        msg.setData(b);

        // The stamped bundle travels with the message, and handleMessage reads the uid back under
        // KEY_OWNER_UID.
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    /**
     * Checks run in a fixed order before dispatch: live service, Bluetooth adapter, reply-to,
     * bound client, then peer. Each failed check returns early, and only the reply-to and peer
     * checks call handleGenericMessageReply, with ST_NO_CONNECTION. A client not seen before is
     * registered here with the stamped uid, or 0 when KEY_OWNER_UID is missing.
     */
    @Override
    public void handleMessage(final Message msg) {
        if (BuildConfig.LOGCAT)
            Log.d(TAG, "handleMessage:" + msg.what + " replyto:"+msg.replyTo);

        // Once the service has been collected nothing is answered, because later steps need it as
        // a Context.
        if (null == mContextWeakReference.get()) {
            if (BuildConfig.LOGCAT) Log.w(TAG, "no service context");
            return;
        }

        if (null == mBluetoothAdapter) {
            // Looked up lazily and cached in the field; without a default adapter the message is
            // dropped without a reply.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null == mBluetoothAdapter) {
                if (BuildConfig.LOGCAT) Log.d(TAG, "no bluetooth");
                return;
            }
        }

        // no point in continuing for anything with no reply-to
        if (msg.replyTo == null) {
            // can't respond to this message - everything from outside the service must have a reply-to set
            Log.e(TAG, "replyTo not present in request from client - dumping request:" + msg.what);
            mReplyToMessenger.handleGenericMessageReply(msg, ST_NO_CONNECTION);
            return;
        }

        // look up the bound client for this reply-to
        BoundClientHandler.BoundClient bc = BoundClientHandler.clientFromReplyTo(msg.replyTo);
        // A first message from an unknown Messenger creates its record, keyed by the reply-to and
        // tagged with the stamped uid.
        if (bc == null) {
            //there was no client with the given replyTo. Create new one
            if (BuildConfig.LOGCAT) {
                String name = "?";
                String[] packagesForUid = mContextWeakReference.get().getPackageManager().getPackagesForUid(msg.getData().getInt(KEY_OWNER_UID, 0));
                // Only the first package name for the uid is logged; a uid shared by several
                // packages reports just one of them.
                if (packagesForUid != null && packagesForUid.length > 0) {
                    name = packagesForUid[0];
                }
                Log.d(TAG, "bound client not present - add new (" + name + ")");
            }
            bc = mBoundClientHandler.addNewClient(msg.replyTo, msg.getData().getInt(KEY_OWNER_UID, 0));
        }

        // the Bluetooth peer selected by this client
        BtPeer btp = bc.getBtPeer();

        // these messages are accepted without a Bluetooth peer - everything else needs one
        if (btp == null &&
                (msg.what != MSG_REGISTER_UNSOLICITED &&
                msg.what != MSG_DEREGISTER_UNSOLICITED &&
                msg.what != MSG_DEREGISTER_UNSOLICITED_NO_DISCONNECT &&
                msg.what != MSG_SELECT_HEADSET &&
                msg.what != MSG_REGISTER_RESOUND &&
                msg.what != MSG_REGISTER_TRANSPARENT &&
                msg.what != MSG_QUERY_HEADSET_ACL &&
                msg.what != MSG_LIST_JABRA_DEVICES &&
                msg.what != MSG_REGISTER_FOR_CONNECTION_BCASTS))
        {
            // For example, MSG_GET_CONFIG from a client that has not yet sent MSG_SELECT_HEADSET
            // ends here with ST_NO_CONNECTION.
            Log.e(TAG, "Bluetooth peer is null - dumping request:" + msg.what);
            mReplyToMessenger.handleGenericMessageReply(msg, ST_NO_CONNECTION);
            return;
        }

        // btp can be null only in the exempt cases listed above, which either test it or do not
        // use it; every other case relies on the earlier check and uses it directly.
        switch (msg.what) {

            case MSG_GET_CONFIG:
                // start the client initial condition before anything else
                mCommandController.beginInitialReadSequence(btp, msg.replyTo);
                break;

            case MSG_GET_IDENT_VERSION:
            case MSG_GET_CONFIG_SOUNDMODE:
            case MSG_GET_CONFIG_INTELLITONE:
            case MSG_GET_CONFIG_MUTE_REMINDER:
            case MSG_GET_CONFIG_PANIC:
            case MSG_GET_BATTERY_STATUS:
            case MSG_GET_CONFIG_ANC_GAIN:
            case MSG_GET_IDENT_AVAILABLE_LANGUAGES:
            case MSG_GET_IDENT_PID:
            case MSG_GET_CONFIG_BUSYLIGHT:
            case MSG_GET_CONFIG_VOICEPROMPTS:
            case MSG_GET_CONFIG_MOTION_SENOR:
            case MSG_GET_CONFIG_AUTO_REJECT_BG_WAITING:
            case MSG_GET_CONFIG_VOICE_VARIANT:
            case MSG_GET_BODY_MONITOR_READ_CMD:
            case MSG_GET_COOKIE:
            case MSG_GET_ANC_LED:
            case MSG_GET_ANC_MONITOR_LED:
            case MSG_GET_IDENT_FWU_PROTOCOL:
            case MSG_GET_OTA_SOFTWARE_VERSION:
            case MSG_GET_CONFIG_MUTE:
            case MSG_GET_CONFIG_VIBRA:
            case MSG_GET_CONFIG_IN_EAR_DETECT:
            case MSG_GET_CONFIG_VOICE_DIAL:
            case MSG_GET_CONFIG_BUTTON_SWAP_FUNCTION:
            case MSG_GET_CONFIG_NDAVC:
            case MSG_GET_CONFIG_HEAR_THROUGH:
            case MSG_GET_CONFIG_CALL_ID_PROMPT:
            case MSG_GET_CONFIG_SIDE_TONE:
            case MSG_GET_CONFIG_BAND_EQ_PARAMETERS:
            case MSG_GET_CONFIG_BAND_EQ_ENABLED:
            case MSG_GET_IDENT_SERIAL:
            case MSG_GET_IDENT_NAME:
            case MSG_GET_CONFIG_SKU:
            case MSG_GET_IDENT_TYPE:
            case MSG_RESOUND_READ:
            case MSG_CLIENT_GENERATED_GNP_READ_COMMAND:
                // All of these reads go through one controller call that receives the full
                // message, so msg.what, its arguments and its bundle reach it unchanged; the
                // trailing argument is always 0 here.
                mCommandController.clientReadRequest(btp, msg, 0);
                break;

            case MSG_END_CONFIG_MODE:
            case MSG_SET_CONFIG_SOUNDMODE:
            case MSG_SET_CONFIG_INTELLITONE:
            case MSG_SET_CONFIG_MUTE_REMINDER:
            case MSG_SET_CONFIG_PANIC:
            case MSG_SET_CONFIG_ANC_GAIN:
            case MSG_SET_CONFIG_BUSYLIGHT:
            case MSG_SET_CONFIG_VOICEPROMPTS:
            case MSG_SET_CONFIG_MOTION_SENSOR:
            case MSG_SET_CONFIG_AUTO_REJECT_BG_WAITING:
            case MSG_SET_CONFIG_VOICE_VARIANT:
            case MSG_SET_BODY_MONITOR_CONFIG_DATA:
            case MSG_SET_BODY_MONITOR_START:
            case MSG_SET_BODY_MONITOR_STOP:
            case MSG_SET_MMI_APP_LAUNCH_NAME:
            case MSG_SET_COOKIE:
            case MSG_SET_ANC_LED:
            case MSG_SET_ANC_MONITOR_LED:
            case MSG_SET_BODY_MONITOR_RESET:
            case MSG_SET_REMOTE_AVRCP_FUNCTION:
            case MSG_SET_OTA_SOFTWARE_VERSION:
            case MSG_SET_RF_TEST_MODE:
            case MSG_SET_CONFIG_MUTE:
            case MSG_SET_CONFIG_VIBRA:
            case MSG_SET_CONFIG_IN_EAR_DETECT:
            case MSG_SET_CONFIG_VOICE_DIAL:
            case MSG_SET_CONFIG_BUTTON_SWAP_FUNCTION:
            case MSG_SET_CONFIG_NDAVC:
            case MSG_SET_CONFIG_HEAR_THROUGH:
            case MSG_SET_CONFIG_CALL_ID_PROMPT:
            case MSG_SET_CONFIG_SIDE_TONE:
            case MSG_SET_CONFIG_BAND_EQ_PARAMETERS:
            case MSG_SET_CONFIG_BAND_EQ_ENABLED:
            case MSG_REGISTER_MMIFOCUS:
            case MSG_DEREGISTER_MMIFOCUS:
            case MSG_SET_FACTORY_DEFAULTS:
            case MSG_OTA_UPDATE_START:
            case MSG_RESOUND_WRITE:
            case MSG_TRANSPARENT_WRITE:
            case MSG_CLIENT_GENERATED_GNP_WRITE_COMMAND:
                // Writes, including MSG_OTA_UPDATE_START, share one controller call;
                // MSG_OTA_UPDATE_EXECUTE_FWU also ends up here, but only after its version check
                // completes without a partition mismatch.
                mCommandController.clientWriteRequest(btp, msg);
                break;

            case MSG_REGISTER_UNSOLICITED:
                BoundClientHandler.BoundClient clientBc = BoundClientHandler.clientFromReplyTo(msg.replyTo);
                if (clientBc != null) {
                    // Unsolicited updates are enabled for this client before any state is pushed
                    // to it.
                    clientBc.enableUnsolicited(true);
                }
                if (btp != null) {
                    // send the current peer state to the client
                    mClientBroadcaster.updateBoundClient(btp);
                    mConnector.reconnect(btp,false);
                }
                break;

            case MSG_DEREGISTER_UNSOLICITED:
                // removing the client handler first will remove the callback
                BoundClientHandler.removeClient(msg.replyTo);

                // send an internal message to say that we unregistered since some client handler need to know this
                Message m = new Message();
                // A new Message is built because msg is recycled after dispatch; the internal
                // handler runs the cleanup 2000 ms later, after the client record has already been
                // removed.
                m.what = IInternalMessageHandler.MSG_INTERNAL_CLEANUP;
                internalMsgHandler.sendMessageDelayed(m, 2000L);
                break;

            case MSG_DEREGISTER_UNSOLICITED_NO_DISCONNECT:
                // Removes the client record only; no MSG_INTERNAL_CLEANUP is scheduled.
                BoundClientHandler.removeClient(msg.replyTo);
                break;

            case MSG_MMI_SET_PRIORITY:
            case MSG_ANSWERCALL:
            case MSG_REJECTCALL:
            case MSG_ENDACTIVE:
            case MSG_CHANGE_FOCUS:
            case MSG_VOL_UP:
            case MSG_VOL_DOWN:
            case MSG_FLASH:
            case MSG_POWEROFF_HEADSET:
            case MSG_STARTPAIR_HEADSET:
            case MSG_RESOUND_EVENT:
            case MSG_TRANSPARENT_EVENT:
            case MSG_CLIENT_GENERATED_GNP_EVENT_COMMAND:
                // Call-control, volume, power and pairing key events take the controller's event
                // path, separate from reads and writes.
                mCommandController.clientEventRequest(btp, msg);
                break;

            case MSG_SELECT_HEADSET:
                // Only validateAddress normalises the address; the test address skips it and is
                // kept exactly as sent.
                String address = msg.getData().getString(KEY_HEADSET_ADDRESS);
                if ((null != address) && !address.equals(TEST_BLUETOOTH_ADDRESS)) {
                    // Example: " 12:34:56:78:9a:bc" (18 characters) keeps its last 17, is
                    // upper-cased to 12:34:56:78:9A:BC and passes the check; a 16-character string
                    // is too short to trim, fails checkBluetoothAddress and comes back as "".
                    address = validateAddress(address);
                }
                // null covers a missing key and NO_ADDRESS, and "" covers an address that failed
                // the format check; both answer ST_UNSUPPORTED.
                if ((null == address) || address.equals("")) {
                    Log.e(TAG, "Invalid address in MSG_SELECT_HEADSET: " + msg.getData().getString(KEY_HEADSET_ADDRESS));
                    mReplyToMessenger.handleGenericMessageReply(msg, ST_UNSUPPORTED);
                    break;
                }
                // The comparison ignores case, so re-selecting the current headset changes nothing
                // and sends no reply.
                if ((btp != null) && (btp.mHeadset.bluetoothAddress.equalsIgnoreCase(address))) {
                    //ignore duplicate selection
                    break;
                }

                final BoundClientHandler.BoundClient replyTo = BoundClientHandler.clientFromReplyTo(msg.replyTo);
                // The old peer is detached from this client before removeUnreferencedPeer is
                // called, so the cache is asked only after this client no longer refers to it.
                if (btp != null) {
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "client switching peer");
                    // if we already have one connected we dispose of it - don't shutdown the thread since there may be
                    // other clients with the same address connected
                    if (replyTo != null) replyTo.setBtPeer(null);
                    mPeerCache.removeUnreferencedPeer(btp);
                    // we will replace the peer variable here
                }
                // see if our existing peer cache has this address in it - we will use that if we can
                btp = mPeerCache.peerFromAddress(address);
                // A cached peer is attached as is: ST_SUCCESS is replied and the state pushed,
                // with no reconnect request.
                if (btp != null) {
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "re-using existing Bt peer");
                    if (replyTo != null) replyTo.setBtPeer(btp);
                    mReplyToMessenger.handleGenericMessageReply(msg, ST_SUCCESS);

                    // since this already exists we start with the broadcaster client current condition
                    mClientBroadcaster.updateBoundClient(btp);

                    break;
                }
                // The new peer goes into the cache before it is attached, so later clients
                // selecting the same address reuse it; unlike the cached path, no ST_SUCCESS reply
                // is sent here.
                btp = new BtPeer(mBluetoothCommHandler, address);
                mPeerCache.addPeer(btp);
                bc.setBtPeer(btp);

                // The preference for this address holds a string; only a value equal to
                // ACTION_ACL_CONNECTED gives true, and a missing entry reads as "" and gives
                // false.
                boolean useStartImmediately = mPrefs.getString(btp.mHeadset.bluetoothAddress, "").equals(BluetoothDevice.ACTION_ACL_CONNECTED);
                mConnector.reconnect(btp, useStartImmediately);
                // update our client broadcaster with the current condition of the peer
                mClientBroadcaster.updateBoundClient(btp);
                // The name is read from the adapter after the reconnect request;
                // BluetoothDevice.getName can return null when the name is not yet known.
                btp.mHeadset.bluetoothName = mBluetoothAdapter.getRemoteDevice(address).getName();
                break;
            case MSG_CONNECT_HEADSET:
                // Connect and disconnect both clear the image file cache before acting on the
                // peer; connect asks for reconnect with true.
                imageFileCache.clearAll();
                mConnector.reconnect(btp, true);
                break;
            case MSG_DISCONNECT_HEADSET:
                imageFileCache.clearAll();
                mConnector.disconnect(btp);
                break;
            case MSG_QUERY_HEADSET_ACL:
                if (mContextWeakReference.get() != null) {
                    Bundle b = new Bundle();
                    // Copied into an ArrayList because Bundle.putStringArrayList takes only that
                    // type; a lost service context answers ST_FAILED with no bundle.
                    ArrayList<String> al = new ArrayList<String>(BootBroadcastReceiver.getAclConnectedDevices(mContextWeakReference.get()));
                    b.putStringArrayList(KEY_HEADSET_ACL_CONNECTED, al);
                    mReplyToMessenger.handleGenericMessageReply(msg, b, ST_SUCCESS);
                } else {
                    mReplyToMessenger.handleGenericMessageReply(msg, null, ST_FAILED);
                }
                break;
            case MSG_BOND_HEADSET:
                // The bond call's result is written into the headset record, and the whole record
                // is sent back with ST_SUCCESS, so the client reads the outcome from the bonded
                // field.
                btp.mHeadset.bonded = btp.getBtComm().bond(mBluetoothAdapter.getRemoteDevice(btp.mHeadset.bluetoothAddress));
                Bundle b = new Bundle();
                b.putSerializable(KEY_HEADSET, btp.mHeadset);
                mReplyToMessenger.handleGenericMessageReply(msg, b, ST_SUCCESS);
                break;
            case MSG_REMOVEBOND_HEADSET:
                btp.mHeadset.bonded = btp.getBtComm().removeBond(mBluetoothAdapter.getRemoteDevice(btp.mHeadset.bluetoothAddress));
                Bundle bb = new Bundle();
                bb.putSerializable(KEY_HEADSET, btp.mHeadset);
                mReplyToMessenger.handleGenericMessageReply(msg, bb, ST_SUCCESS);
                break;
            case MSG_REGISTER_FOR_CONNECTION_BCASTS:
                //create string array of the packagenames of the sender
                String[] names = mContextWeakReference.get().getPackageManager().getPackagesForUid(bc.getClientUID());
                //get receiver to be called when bt is associated externally
                String bcastReceiverClassName = msg.getData().getString(KEY_CLASSNAME);
                // One registration per package that shares the client's uid, each with the same
                // receiver class name from KEY_CLASSNAME.
                if (mContextWeakReference.get() != null) {
                    for (String packagename :
                            names) {
                        BootBroadcastReceiver.registerConnectionBroadcastReceiver(mContextWeakReference.get(), packagename, bcastReceiverClassName);
                    }
                }
                break;
            case MSG_OTA_UPDATE_WRITE_SUSPEND:
                // A non-zero arg1 suspends writes; the flag is set on the download manager and
                // then applied to this peer.
                mBtPeerDownloadManager.setDfuFileWriteSuspended(msg.arg1 != 0);
                mBtPeerDownloadManager.updateWriteSuspend(btp);
                break;
            case MSG_OTA_UPDATE_EXECUTE_FWU:
                // A client refused by canControlFeature gets ST_BUSY; otherwise this reply-to
                // becomes the FWU owner before the check starts, and each exit path below clears
                // it.
                if (btp.canControlFeature(BtPeer.ExclusiveFeature.FWU, msg.replyTo)) {
                    btp.setFeatureOwner(BtPeer.ExclusiveFeature.FWU, msg.replyTo);

                    final BtPeer fbtp = btp;

                    // Copied because the Looper recycles msg once handleMessage returns, while the
                    // listener runs later.
                    final Message msgCopy = Message.obtain(msg);
                    final OtaManager.Listener modeCheckListener =
                            new BaseOtaListener(progress -> {
                                Log.d(TAG, "FWU execute check " + progress.status.name());
                                switch (progress.status) {
                                    case ERROR:
                                        if (BuildConfig.LOGCAT)
                                            Log.d(TAG, "....." + progress.error.name());
                                        mReplyToMessenger.handleGenericMessageReply(msgCopy, ST_FAILED);
                                        fbtp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
                                        break;
                                    case COMPLETED:
                                        if (progress.error == OtaProgress.Error.PARTITION_NUMBER_MISMATCH) {
                                            if (BuildConfig.LOGCAT)
                                                Log.d(TAG, ".....Flash versions not compatible");
                                            // send device not ready error and refuse to proceed
                                            mReplyToMessenger.handleGenericMessageReply(msgCopy, ST_FAILED);
                                        } else {
                                            mCommandController.clientWriteRequest(fbtp, msgCopy);
                                        }

                                        fbtp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
                                        break;
                                }
                            });

                    // if we can't start FWU for any reason, reset the ownership lock
                    boolean opStarted = startFwuOperation(btp, msg,
                            OtaManager.Mode.JUST_CHECK_VERSION,
                            btp.mHeadset.availableLanguages,
                            modeCheckListener);
                    // availableLanguages is passed as langCode, so tagSkippableFilesIn sees no
                    // language change and marks nothing skippable for this check.
                    if (!opStarted) {
                        // Unlock FWU
                        btp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
                    }
                } else {
                    mReplyToMessenger.handleGenericMessageReply(msg, ST_BUSY);
                }
                break;
            case MSG_HANDLE_DFU_FILE:
                // A content URI takes precedence over a plain file name; with neither, nothing is
                // done and no reply is sent.
                String imageFileString = msg.getData().getString(KEY_DFU_FILE_NAME);
                Uri imageFileUri = msg.getData().getParcelable(KEY_OTA_FILE_URI);
                if(imageFileUri != null){
                    ContentResolver cr = mContextWeakReference.get().getContentResolver();
                    // Example: a last segment of "dl/fw.zip" becomes fw.zip in the cache
                    // directory, because File.getName drops everything before the last separator.
                    String fileName = imageFileUri.getLastPathSegment();
                    // keep only the file name so the copy stays inside the cache directory
                    File localFile = new File(mContextWeakReference.get().getCacheDir(), new File(fileName).getName());
                    try (InputStream is = cr.openInputStream(imageFileUri);
                         OutputStream os = new FileOutputStream(localFile)) {
                        // Streams in 1024-byte chunks; the integrity checker is called only after
                        // the whole copy, and an IOException skips that call and leaves only a log
                        // entry.
                        byte[] buffer = new byte[1024];
                        int n;
                        while ((n=is.read(buffer)) > 0){
                            os.write(buffer, 0, n);
                        }
                        os.close();
                        mFileIntegrityChecker.handleImageFile(btp, bc, localFile.getAbsolutePath());
                    } catch (IOException e) {
                        Log.e(TAG, "MSG_HANDLE_DFU_FILE failed", e);
                    }
                }else if (imageFileString != null) {
                    mFileIntegrityChecker.handleImageFile(btp, bc, imageFileString);
                }
                break;
            case MSG_FWU_GET_INFO:
                // A non-zero arg2 is passed to getProductInfo as the force flag; the optional
                // bundle supplies the firmware root URL and the cache expiry in hours, falling
                // back to DEFAULT_CACHE_EXPIRY_HOURS.
                boolean force = msg.arg2 != 0;
                // The copy outlives this call because the product info listener answers after
                // dispatch has finished.
                final Message msgCopy = Message.obtain(msg);
                String rootUrl = null;
                if (null != msg.getData()) {
                    rootUrl = msg.getData().getString(JabraService.KEY_FWROOT);
                }
                long ceh = JabraService.DEFAULT_CACHE_EXPIRY_HOURS;
                if (null != msg.getData()) {
                    ceh = msg.getData().getLong(JabraService.KEY_CACHE_EXPIRY_HOURS, JabraService.DEFAULT_CACHE_EXPIRY_HOURS);
                }
                // A new manager is built per request from the headset PID and root URL;
                // ProductInfoListenerImpl produces the reply using the copied message.
                FirmwareUpdateManager fwum = new FirmwareUpdateManager(
                        mContextWeakReference.get(), btp.mHeadset.pid, rootUrl);
                fwum.getProductInfo(
                        new ProductInfoListenerImpl(mReplyToMessenger,
                                rootUrl,
                                msgCopy),
                        force, ceh);
                break;
            case MSG_FWU_START_OTA_UPDATE:
                if (btp.canControlFeature(BtPeer.ExclusiveFeature.FWU, msg.replyTo)) {
                    btp.setFeatureOwner(BtPeer.ExclusiveFeature.FWU, msg.replyTo);

                    // arg2 selects the mode and arg1 the language code; an arg1 of 0 keeps the
                    // headset's current availableLanguages, which tagSkippableFilesIn treats as no
                    // language change.
                    final OtaManager.Mode mode = OtaManager.getModeFromConstant(msg.arg2);
                    final BtPeer fbtp = btp;
                    final Message msgCopy1 = Message.obtain(msg);
                    final int langCode = ((0 != msg.arg1) ? msg.arg1 : btp.mHeadset.availableLanguages);
                    // Every progress update is forwarded to the client with the progress and the
                    // current firmware info; COMPLETED and ERROR also clear the FWU lock first.
                    final OtaManager.Listener fwuListener = new BaseOtaListener(progress -> {
                        switch (progress.status) {
                            case COMPLETED:
                            case ERROR:
                                if(BuildConfig.LOGCAT) Log.d(TAG, "FWU update (" + mode.name() + ") " + progress.status.name());
                                fbtp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
                                break;
                        }

                        Bundle b1 = new Bundle();
                        b1.putSerializable(KEY_OTA_PROGRESS, progress);
                        b1.putSerializable(KEY_FWINFO, fbtp.getOtaManager().getFirmwareInfo());
                        mReplyToMessenger.handleGenericMessageReply(msgCopy1, b1, reasonFromProgress(progress));
                    });

                    // if we can't start FWU for any reason, reset the ownership lock
                    boolean opStarted = startFwuOperation(btp, msg,mode,langCode,fwuListener);
                    // The immediate reply is ST_GETTING_FW if the fetch started, else ST_FAILED;
                    // later updates arrive from the listener on the copied message.
                    mReplyToMessenger.handleGenericMessageReply(msg, opStarted ? ST_GETTING_FW : ST_FAILED);
                    if (!opStarted) {
                        // Unlock FWU
                        btp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
                    }
                } else {
                    mReplyToMessenger.handleGenericMessageReply(msg, ST_BUSY);
                }
                break;
            case MSG_LIST_JABRA_DEVICES:
                // Looks up the default adapter again rather than using the field.
                final BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBtAdapter!=null) {
                    ArrayList<BluetoothDevice> jabraDevices = new ArrayList<>();
                    Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
                    // A reply with ST_SUCCESS is sent only when the bonded set is non-empty; its
                    // list can still be empty if no name matches.
                    if (!pairedDevices.isEmpty()) {
                        for (BluetoothDevice device : pairedDevices) {
                            // a device whose name is not known yet cannot be told apart
                            if (device.getName() == null) continue;
                            // keep only bonded devices whose name marks them as Jabra / GN devices
                            if (device.getName().toLowerCase().startsWith("jabra")) {
                                // The name is lower-cased with the default locale; a name starting
                                // with the first string is kept whatever follows, and otherwise
                                // the second string may appear anywhere in it.
                                jabraDevices.add(device);
                            } else if(device.getName().toLowerCase().contains("gn ih")){
                                jabraDevices.add(device);
                            }
                        }
                        Bundle b1 = new Bundle();
                        b1.putSerializable(KEY_DEVICE_LIST, jabraDevices);
                        mReplyToMessenger.handleGenericMessageReply(msg, b1, ST_SUCCESS);
                    }
                }

                break;
            case MSG_REGISTER_RESOUND:
                // These register and deregister cases only change flags on the client record;
                // registering is allowed without a peer, while deregistering goes through the peer
                // check.
                bc.setHasResoundClient(true);
                break;
            case MSG_DEREGISTER_RESOUND:
                bc.setHasResoundClient(false);
                break;
            case MSG_REGISTER_TRANSPARENT:
                bc.setHasTransparentClient(true);
                break;
            case MSG_DEREGISTER_TRANSPARENT:
                bc.setHasTransparentClient(false);
                break;
            case MSG_BODY_MONITOR_CONFIG_AGE_SELECT:
            case MSG_BODY_MONITOR_CONFIG_GENDER_SELECT:
            case MSG_BODY_MONITOR_CONFIG_WEIGHT_SELECT:
            case MSG_BODY_MONITOR_CONFIG_HEIGHT_SELECT:
            case MSG_BODY_MONITOR_CONFIG_HEART_RATE_RESTING_SELECT:
            case MSG_BODY_MONITOR_CONFIG_HEART_RATE_MAX_SELECT:
            case MSG_BODY_MONITOR_CONFIG_ACTIVITY_MODE_SELECT:
            case MSG_BODY_MONITOR_CONFIG_WALK_CAL_SELECT:
            case MSG_BODY_MONITOR_CONFIG_RUN_CAL_SELECT:
            case MSG_BODY_MONITOR_CONFIG_UPDATE_RATE_SELECT:
            case MSG_BODY_MONITOR_CONFIG_ARC_COUNT_SOUNDS_SELECT:
                // Each group is passed whole to its own configurator method together with the
                // peer.
                mBodyMonitorConfigurator.clientBodyMonitorConfigSelectRequest(btp, msg);
                break;
            case MSG_BODY_MONITOR_CONFIG_AGE_DATA:
            case MSG_BODY_MONITOR_CONFIG_GENDER_DATA:
            case MSG_BODY_MONITOR_CONFIG_WEIGHT_DATA:
            case MSG_BODY_MONITOR_CONFIG_HEIGHT_DATA:
            case MSG_BODY_MONITOR_CONFIG_HEART_RATE_RESTING_DATA:
            case MSG_BODY_MONITOR_CONFIG_HEART_RATE_MAX_DATA:
            case MSG_BODY_MONITOR_CONFIG_ACTIVITY_MODE_DATA:
            case MSG_BODY_MONITOR_CONFIG_WALK_CAL_DATA:
            case MSG_BODY_MONITOR_CONFIG_RUN_CAL_DATA:
            case MSG_BODY_MONITOR_CONFIG_UPDATE_RATE_DATA:
            case MSG_BODY_MONITOR_CONFIG_ARC_COUNT_SOUNDS:
                mBodyMonitorConfigurator.clientBodyMonitorConfigDataRequest(btp, msg);
                break;
            case MSG_BODY_MONITOR_DATA_RRI_SELECT:
            case MSG_BODY_MONITOR_DATA_HEART_RATE_SELECT:
            case MSG_BODY_MONITOR_DATA_STEP_RATE_SELECT:
            case MSG_BODY_MONITOR_DATA_SIGN_QUALITY_SELECT:
            case MSG_BODY_MONITOR_DATA_FIT_OK_SELECT:
            case MSG_BODY_MONITOR_DATA_TOTAL_DISTANCE_SELECT:
            case MSG_BODY_MONITOR_DATA_VO2_SELECT:
            case MSG_BODY_MONITOR_DATA_CALORIE_RATE_SELECT:
            case MSG_BODY_MONITOR_DATA_CALORIE_TOTAL_SELECT:
            case MSG_BODY_MONITOR_DATA_SPEED_SELECT:
            case MSG_BODY_MONITOR_DATA_TOTAL_STEPS_SELECT:
            case MSG_BODY_MONITOR_DATA_HEART_RATE_MIN_SELECT:
            case MSG_BODY_MONITOR_DATA_HEART_RATE_MAX_SELECT:
            case MSG_BODY_MONITOR_DATA_VO2_MAX_SESSION_SELECT:
            case MSG_BODY_MONITOR_DATA_ARC_SELECT:
                mBodyMonitorConfigurator.clientBodyMonitorDataSelectRequest(btp, msg);
                break;
            default:
                Log.e(TAG, "IncomingBoundClientHandler unknown cmd: " + msg.what);
                // Any unrecognised what is logged and answered with ST_UNSUPPORTED.
                mReplyToMessenger.handleGenericMessageReply(msg, ST_UNSUPPORTED);
                break;
        }
    }

    /**
     * Maps a progress status to a reply status: ERROR gives ST_FAILED, COMPLETED gives ST_SUCCESS
     * and every other status ST_IN_PROGRESS, so a client sees in-progress replies until one of the
     * two end states arrives.
     */
    private static int reasonFromProgress(OtaProgress progress) {
        int result = ST_IN_PROGRESS;
        switch (progress.status) {
            case ERROR:
                result = ST_FAILED;
                break;
            case COMPLETED:
                result = ST_SUCCESS;
                break;
        }
        return result;
    }

    /**
     * Fetch and upload the requested FW image to the device, switching to update mode if necessary.
     * @param btp The BtPeer to perform the FWU on.
     * @param msg The msg from the client that originated the operation (corresponding reply will be sent after the operation is completed)
     * @param mode One of the defined modes for the operation (normal, test or just-check-version)
     * @param langCode The language code to find/fetch
     * @param fwuListener A listener for progress and result notifications
     * @return true if the operations was started, false if unable to start for any reason.
     */
    private boolean startFwuOperation(BtPeer btp, Message msg, OtaManager.Mode mode, int langCode, OtaManager.Listener fwuListener) {

        // root URL of the firmware server, if the client supplied one
        String s = msg.getData() != null ? msg.getData().getString(JabraService.KEY_FWROOT) : null;
        // msg is read only here, synchronously, and the callback below does not capture it; this
        // matters because the caller's msg is recycled after dispatch.
        FirmwareUpdateManager fwum = new FirmwareUpdateManager(
                mContextWeakReference.get(), btp.mHeadset.pid, s);

        // Runs once the firmware files are known. It narrows the product's language list to the
        // first entry whose code equals langCode, leaving an empty list when none matches, then
        // tags skippable images and starts the OTA on the peer's manager.
        FirmwareUpdateManager.FirmwareFileInfoListener fwuRequestListener = (infoList, prodInfo) -> {
            // if this is a fetch for specific language then clear out all the other languages
            ArrayList<LanguageDefinition> langs = new ArrayList<>();
            for (LanguageDefinition ld :
                    prodInfo.info.userInfo.languages) {
                if (ld.code == langCode) {
                    langs.add(ld);
                    break;
                }
            }
            // This replaces the list on prodInfo itself, so startFWU sees only the requested
            // language.
            prodInfo.info.userInfo.languages = langs;

            // A language change means any langCode that differs from the headset's
            // availableLanguages.
            tagSkippableFilesIn(infoList, prodInfo, btp.mHeadset.version, langCode != btp.mHeadset.availableLanguages);

            boolean didStartFwu = false;

            // none of the image files to update is a fatal error unless we're doing a version check
            if (!(infoList.isEmpty() && mode != OtaManager.Mode.JUST_CHECK_VERSION)) {
                // Example: an empty infoList with JUST_CHECK_VERSION still calls startFWU; with
                // any other mode the call is skipped and UPLOAD_FAILED is reported through the
                // listener.
                didStartFwu = btp.getOtaManager().startFWU(infoList, prodInfo, mode, fwuListener);
            }
            if (!didStartFwu)
                fwuListener.onError(OtaProgress.Error.UPLOAD_FAILED);
        };
        // Returns whether the firmware fetch could start; on false the caller clears the FWU lock
        // itself.
        return fwum.getFirmwareForLanguage(fwuRequestListener, langCode, mode);
    }

    /**
     * Marks every non-language image canBeSkipped only when partial updates are allowed, at least
     * one LANGUAGE image is present, a language change is requested, and the installed version
     * string equals the offered one. Example: three images, one of them LANGUAGE, equal versions
     * and a new language give nSkippable 2 and a log of 1 image to update. In every other case
     * nothing is changed and only a log line records why.
     */
    private void tagSkippableFilesIn(
            List<FirmwareUpdateManager.FirmwareFileInfo> ffiList,
            FirmwareUpdateManager.ProductInfoUpdateResult res,
            String currentFwVersion,
            boolean isLanguageChange)
    {
        if (res.mIsPartialUpdateAllowed) {
            // get current mainboard firmware version and compare to what we're getting
            boolean supportsLanguageOnlyUpdate = false;

            for (FirmwareUpdateManager.FirmwareFileInfo ffi : ffiList) {
                if (ffi.content == FirmwareUpdateManager.FirmwareFileInfo.Content.LANGUAGE) {
                    supportsLanguageOnlyUpdate = true;
                    break;
                }
            }

            Log.v(TAG, "langChangeSupported: " + supportsLanguageOnlyUpdate +
                    " langChangeRequested: " + isLanguageChange +
                    " currentFW:" + currentFwVersion +
                    " availFW:" + res.info.userInfo.version);

            // A null current version never matches, so an unknown installed version always leads
            // to the full set of images.
            if (supportsLanguageOnlyUpdate &&
                    isLanguageChange &&
                    (currentFwVersion != null && currentFwVersion.equals(res.info.userInfo.version)))
            {
                int nSkippable = 0;
                for (FirmwareUpdateManager.FirmwareFileInfo ffi : ffiList) {
                    if (ffi.content != FirmwareUpdateManager.FirmwareFileInfo.Content.LANGUAGE) {
                        ffi.canBeSkipped = true;
                        ++nSkippable;
                    }
                }

                // nSkippable is 0 only when every image is a LANGUAGE image, which the log reports
                // as a normal update.
                if (nSkippable > 0) {
                    Log.v(TAG, "Just updating language: " + (ffiList.size() - nSkippable) + " images");
                } else {
                    Log.v(TAG, "No language-only FW images - doing normal FWU: " + ffiList.size() + " images");
                }
            } else {
                Log.v(TAG, "Language-only update does not apply");
            }
        } else {
            Log.v(TAG, "Partial update not allowed");
        }
    }

    /**
     * Handles address mapping for 00:00:00:00:00:00 and guards against extra characters
     * in an address by taking only the last 17 characters
     *
     * @param address address to be checked
     * @return validated address, empty string if invalid, or null
     */
    private String validateAddress(String address) {
        // 00:00:00:00:00:00 is not a real address
        if (JabraService.NO_ADDRESS.equals(address)) {
            // Returns null, not "", for this address; the caller treats both as invalid.
            return null;
        }
        // keep only the trailing address part - the 12 hex digits and the 5 :'s
        if (address.length() >= JabraService.NO_ADDRESS.length()) {
            // Example: with the 17-character length given above, an 18-character input loses its
            // first character; a shorter input is left as is for the check below to reject.
            address = address.substring(address.length() - JabraService.NO_ADDRESS.length());
        }

        Locale defloc = Locale.getDefault();
        address = address.toUpperCase(defloc);     // bluetooth address check requires capitals

        // checkBluetoothAddress accepts only the 17-character colon-separated form with upper-case
        // hex digits.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return "";
        }

        return address;
    }
}
