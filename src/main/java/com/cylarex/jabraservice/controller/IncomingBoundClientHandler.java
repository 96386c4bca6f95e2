package com.cylarex.jabraservice.controller;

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
    private static final String TAG = "IncomingBoundClientHand";

    /**
     * Address accepted when selecting a headset without being validated
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    static final String TEST_BLUETOOTH_ADDRESS = "00:10:60:AA:36:F8";

    private final WeakReference<JabraService> mContextWeakReference;

    private final IReplyToMessenger mReplyToMessenger;
    private BluetoothAdapter mBluetoothAdapter;
    private final BoundClientHandler mBoundClientHandler;
    private final ICommandController mCommandController;
    private final IInternalMessageHandler internalMsgHandler;
    private final IClientBroadcaster mClientBroadcaster;
    private final IConnector mConnector;
    private final ImageFileIntegrityChecker mFileIntegrityChecker;
    private final FileBtPeerDownloadManager mBtPeerDownloadManager;
    private final IBtPeerCache mPeerCache;
    private final ImageFileCache imageFileCache;

    private final SharedPreferences mPrefs;
    private final Handler mBluetoothCommHandler;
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

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // stamp the calling uid so the owner of the request can be identified
        Bundle b = msg.getData();
        b.putInt("com.cylarex.jabraservice.owner_uid", Binder.getCallingUid());
        msg.setData(b);

        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void handleMessage(final Message msg) {
        if (BuildConfig.LOGCAT)
            Log.d(TAG, "handleMessage:" + msg.what + " replyto:"+msg.replyTo);

        if (null == mContextWeakReference.get()) {
            if (BuildConfig.LOGCAT) Log.w(TAG, "no service context");
            return;
        }

        if (null == mBluetoothAdapter) {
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
            mReplyToMessenger.handleGenericMessageReply(msg, -1);
            return;
        }

        // look up the bound client for this reply-to
        BoundClientHandler.BoundClient bc = BoundClientHandler.clientFromReplyTo(msg.replyTo);
        if (bc == null) {
            //there was no client with the given replyTo. Create new one
            if (BuildConfig.LOGCAT) {
                String name = "?";
                String[] packagesForUid = mContextWeakReference.get().getPackageManager().getPackagesForUid(msg.getData().getInt("com.cylarex.jabraservice.owner_uid", 0));
                if (packagesForUid != null && packagesForUid.length > 0) {
                    name = packagesForUid[0];
                }
                Log.d(TAG, "bound client not present - add new (" + name + ")");
            }
            bc = mBoundClientHandler.addNewClient(msg.replyTo, msg.getData().getInt("com.cylarex.jabraservice.owner_uid", 0));
        }

        // the Bluetooth peer selected by this client
        BtPeer btp = bc.getBtPeer();

        // these messages are accepted without a Bluetooth peer - everything else needs one
        if (btp == null &&
                (msg.what != 300 &&
                msg.what != 302 &&
                msg.what != 312 &&
                msg.what != 500 &&
                msg.what != 800 &&
                msg.what != 812 &&
                msg.what != 508 &&
                msg.what != 720 &&
                msg.what != 1020))
        {
            Log.e(TAG, "Bluetooth peer is null - dumping request:" + msg.what);
            mReplyToMessenger.handleGenericMessageReply(msg, -1);
            return;
        }

        switch (msg.what) {

            case 110:
                // start the client initial condition before anything else
                mCommandController.beginInitialReadSequence(btp, msg.replyTo);
                break;

            case 100:
            case 102:
            case 104:
            case 106:
            case 108:
            case 112:
            case 114:
            case 116:
            case 118:
            case 120:
            case 122:
            case 124:
            case 126:
            case 128:
            case 130:
            case 132:
            case 134:
            case 136:
            case 138:
            case 140:
            case 142:
            case 144:
            case 146:
            case 148:
            case 150:
            case 152:
            case 154:
            case 156:
            case 158:
            case 160:
            case 162:
            case 180:
            case 182:
            case 184:
            case 186:
            case 806:
            case 2004:
                mCommandController.clientReadRequest(btp, msg, 0);
                break;

            case 188:
            case 200:
            case 202:
            case 204:
            case 206:
            case 208:
            case 210:
            case 212:
            case 214:
            case 216:
            case 218:
            case 220:
            case 222:
            case 224:
            case 226:
            case 228:
            case 230:
            case 232:
            case 234:
            case 236:
            case 238:
            case 240:
            case 242:
            case 244:
            case 246:
            case 248:
            case 250:
            case 252:
            case 254:
            case 256:
            case 258:
            case 260:
            case 262:
            case 304:
            case 306:
            case 516:
            case 700:
            case 804:
            case 816:
            case 2002:
                mCommandController.clientWriteRequest(btp, msg);
                break;

            case 300:
                BoundClientHandler.BoundClient clientBc = BoundClientHandler.clientFromReplyTo(msg.replyTo);
                if (clientBc != null) {
                    clientBc.enableUnsolicited(true);
                }
                if (btp != null) {
                    // send the current peer state to the client
                    mClientBroadcaster.updateBoundClient(btp);
                    mConnector.reconnect(btp,false);
                }
                break;

            case 302:
                // removing the client handler first will remove the callback
                BoundClientHandler.removeClient(msg.replyTo);

                // send an internal message to say that we unregistered since some client handler need to know this
                Message m = new Message();
                m.what = 1;
                internalMsgHandler.sendMessageDelayed(m, 2000L);
                break;

            case 312:
                BoundClientHandler.removeClient(msg.replyTo);
                break;

            case 350:
            case 400:
            case 402:
            case 404:
            case 406:
            case 408:
            case 410:
            case 412:
            case 504:
            case 506:
            case 808:
            case 820:
            case 2006:
                mCommandController.clientEventRequest(btp, msg);
                break;

            case 500:
                String address = msg.getData().getString("com.cylarex.jabraservice.headsetaddress");
                if ((null != address) && !address.equals(TEST_BLUETOOTH_ADDRESS)) {
                    address = validateAddress(address);
                }
                if ((null == address) || address.equals("")) {
                    Log.e(TAG, "Invalid address in MSG_SELECT_HEADSET: " + msg.getData().getString("com.cylarex.jabraservice.headsetaddress"));
                    mReplyToMessenger.handleGenericMessageReply(msg, -2);
                    break;
                }
                if ((btp != null) && (btp.mHeadset.bluetoothAddress.equalsIgnoreCase(address))) {
                    //ignore duplicate selection
                    break;
                }

                final BoundClientHandler.BoundClient replyTo = BoundClientHandler.clientFromReplyTo(msg.replyTo);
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
                if (btp != null) {
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "re-using existing Bt peer");
                    if (replyTo != null) replyTo.setBtPeer(btp);
                    mReplyToMessenger.handleGenericMessageReply(msg, 0);

                    // since this already exists we start with the broadcaster client current condition
                    mClientBroadcaster.updateBoundClient(btp);

                    break;
                }
                btp = new BtPeer(mBluetoothCommHandler, address);
                mPeerCache.addPeer(btp);
                bc.setBtPeer(btp);

                boolean useStartImmediately = mPrefs.getString(btp.mHeadset.bluetoothAddress, "").equals(BluetoothDevice.ACTION_ACL_CONNECTED);
                mConnector.reconnect(btp, useStartImmediately);
                // update our client broadcaster with the current condition of the peer
                mClientBroadcaster.updateBoundClient(btp);
                btp.mHeadset.bluetoothName = mBluetoothAdapter.getRemoteDevice(address).getName();
                break;
            case 502:
                imageFileCache.clearAll();
                mConnector.reconnect(btp, true);
                break;
            case 514:
                imageFileCache.clearAll();
                mConnector.disconnect(btp);
                break;
            case 508:
                if (mContextWeakReference.get() != null) {
                    Bundle b = new Bundle();
                    ArrayList<String> al = new ArrayList<String>(BootBroadcastReceiver.getAclConnectedDevices(mContextWeakReference.get()));
                    b.putStringArrayList("com.cylarex.jabraservice.headset_acl_connected", al);
                    mReplyToMessenger.handleGenericMessageReply(msg, b, 0);
                } else {
                    mReplyToMessenger.handleGenericMessageReply(msg, null, -6);
                }
                break;
            case 510:
                btp.mHeadset.bonded = btp.getBtComm().bond(mBluetoothAdapter.getRemoteDevice(btp.mHeadset.bluetoothAddress));
                Bundle b = new Bundle();
                b.putSerializable("com.cylarex.jabraservice.headset", btp.mHeadset);
                mReplyToMessenger.handleGenericMessageReply(msg, b, 0);
                break;
            case 512:
                btp.mHeadset.bonded = btp.getBtComm().removeBond(mBluetoothAdapter.getRemoteDevice(btp.mHeadset.bluetoothAddress));
                Bundle bb = new Bundle();
                bb.putSerializable("com.cylarex.jabraservice.headset", btp.mHeadset);
                mReplyToMessenger.handleGenericMessageReply(msg, bb, 0);
                break;
            case 1020:
                //create string array of the packagenames of the sender
                String[] names = mContextWeakReference.get().getPackageManager().getPackagesForUid(bc.getClientUID());
                //get receiver to be called when bt is associated externally
                String bcastReceiverClassName = msg.getData().getString("com.cylarex.jabraservice.classname");
                if (mContextWeakReference.get() != null) {
                    for (String packagename :
                            names) {
                        BootBroadcastReceiver.registerConnectionBroadcastReceiver(mContextWeakReference.get(), packagename, bcastReceiverClassName);
                    }
                }
                break;
            case 706:
                mBtPeerDownloadManager.setDfuFileWriteSuspended(msg.arg1 != 0);
                mBtPeerDownloadManager.updateWriteSuspend(btp);
                break;
            case 712:
                if (btp.canControlFeature(BtPeer.ExclusiveFeature.FWU, msg.replyTo)) {
                    btp.setFeatureOwner(BtPeer.ExclusiveFeature.FWU, msg.replyTo);

                    final BtPeer fbtp = btp;

                    final Message msgCopy = Message.obtain(msg);
                    final OtaManager.Listener modeCheckListener =
                            new BaseOtaListener(progress -> {
                                Log.d(TAG, "FWU execute check " + progress.status.name());
                                switch (progress.status) {
                                    case ERROR:
                                        if (BuildConfig.LOGCAT)
                                            Log.d(TAG, "....." + progress.error.name());
                                        mReplyToMessenger.handleGenericMessageReply(msgCopy, -6);
                                        fbtp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
                                        break;
                                    case COMPLETED:
                                        if (progress.error == OtaProgress.Error.PARTITION_NUMBER_MISMATCH) {
                                            if (BuildConfig.LOGCAT)
                                                Log.d(TAG, ".....Flash versions not compatible");
                                            // send device not ready error and refuse to proceed
                                            mReplyToMessenger.handleGenericMessageReply(msgCopy, -6);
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
                    if (!opStarted) {
                        // Unlock FWU
                        btp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
                    }
                } else {
                    mReplyToMessenger.handleGenericMessageReply(msg, -4);
                }
                break;
            case 714:
                String imageFileString = msg.getData().getString("com.cylarex.jabraservice.dfu_file_name");
                Uri imageFileUri = msg.getData().getParcelable("com.cylarex.jabraservice.ota_file_uri");
                if(imageFileUri != null){
                    ContentResolver cr = mContextWeakReference.get().getContentResolver();
                    String fileName = imageFileUri.getLastPathSegment();
                    // keep only the file name so the copy stays inside the cache directory
                    File localFile = new File(mContextWeakReference.get().getCacheDir(), new File(fileName).getName());
                    try (InputStream is = cr.openInputStream(imageFileUri);
                         OutputStream os = new FileOutputStream(localFile)) {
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
            case 716:
                boolean force = msg.arg2 != 0;
                final Message msgCopy = Message.obtain(msg);
                String rootUrl = null;
                if (null != msg.getData()) {
                    rootUrl = msg.getData().getString("com.cylarex.jabraservice.fwr");
                }
                long ceh = -1;
                if (null != msg.getData()) {
                    ceh = msg.getData().getLong("com.cylarex.jabraservice.ceh", -1);
                }
                FirmwareUpdateManager fwum = new FirmwareUpdateManager(
                        mContextWeakReference.get(), btp.mHeadset.pid, rootUrl);
                fwum.getProductInfo(
                        new ProductInfoListenerImpl(mReplyToMessenger,
                                rootUrl,
                                msgCopy),
                        force, ceh);
                break;
            case 718:
                if (btp.canControlFeature(BtPeer.ExclusiveFeature.FWU, msg.replyTo)) {
                    btp.setFeatureOwner(BtPeer.ExclusiveFeature.FWU, msg.replyTo);

                    final OtaManager.Mode mode = OtaManager.getModeFromConstant(msg.arg2);
                    final BtPeer fbtp = btp;
                    final Message msgCopy1 = Message.obtain(msg);
                    final int langCode = ((0 != msg.arg1) ? msg.arg1 : btp.mHeadset.availableLanguages);
                    final OtaManager.Listener fwuListener = new BaseOtaListener(progress -> {
                        switch (progress.status) {
                            case COMPLETED:
                            case ERROR:
                                if(BuildConfig.LOGCAT) Log.d(TAG, "FWU update (" + mode.name() + ") " + progress.status.name());
                                fbtp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
                                break;
                        }

                        Bundle b1 = new Bundle();
                        b1.putSerializable("com.cylarex.jabraservice.dfu_ota_progress", progress);
                        b1.putSerializable("com.cylarex.jabraservice.dfu_firmware_info", fbtp.getOtaManager().getFirmwareInfo());
                        mReplyToMessenger.handleGenericMessageReply(msgCopy1, b1, reasonFromProgress(progress));
                    });

                    // if we can't start FWU for any reason, reset the ownership lock
                    boolean opStarted = startFwuOperation(btp, msg,mode,langCode,fwuListener);
                    mReplyToMessenger.handleGenericMessageReply(msg, opStarted ? -7 : -6);
                    if (!opStarted) {
                        // Unlock FWU
                        btp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
                    }
                } else {
                    mReplyToMessenger.handleGenericMessageReply(msg, -4);
                }
                break;
            case 720:
                final BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBtAdapter!=null) {
                    ArrayList<BluetoothDevice> jabraDevices = new ArrayList<>();
                    Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
                    if (!pairedDevices.isEmpty()) {
                        for (BluetoothDevice device : pairedDevices) {
                            // a device whose name is not known yet cannot be told apart
                            if (device.getName() == null) continue;
                            // keep only bonded devices whose name marks them as Jabra / GN devices
                            if (device.getName().toLowerCase().startsWith("jabra")) {
                                jabraDevices.add(device);
                            } else if(device.getName().toLowerCase().contains("gn ih")){
                                jabraDevices.add(device);
                            }
                        }
                        Bundle b1 = new Bundle();
                        b1.putSerializable("com.cylarex.jabraservice.jabra_device_list", jabraDevices);
                        mReplyToMessenger.handleGenericMessageReply(msg, b1, 0);
                    }
                }

                break;
            case 800:
                bc.setHasResoundClient(true);
                break;
            case 802:
                bc.setHasResoundClient(false);
                break;
            case 812:
                bc.setHasTransparentClient(true);
                break;
            case 814:
                bc.setHasTransparentClient(false);
                break;
            case 900:
            case 902:
            case 904:
            case 906:
            case 908:
            case 910:
            case 912:
            case 914:
            case 916:
            case 918:
            case 919:
                mBodyMonitorConfigurator.clientBodyMonitorConfigSelectRequest(btp, msg);
                break;
            case 940:
            case 942:
            case 944:
            case 946:
            case 948:
            case 950:
            case 952:
            case 954:
            case 956:
            case 958:
            case 959:
                mBodyMonitorConfigurator.clientBodyMonitorConfigDataRequest(btp, msg);
                break;
            case 978:
            case 980:
            case 982:
            case 984:
            case 986:
            case 988:
            case 990:
            case 992:
            case 994:
            case 996:
            case 998:
            case 1000:
            case 1002:
            case 1004:
            case 1010:
                mBodyMonitorConfigurator.clientBodyMonitorDataSelectRequest(btp, msg);
                break;
            default:
                Log.e(TAG, "IncomingBoundClientHandler unknown cmd: " + msg.what);
                mReplyToMessenger.handleGenericMessageReply(msg, -2);
                break;
        }
    }

    private static int reasonFromProgress(OtaProgress progress) {
        int result = -5;
        switch (progress.status) {
            case ERROR:
                result = -6;
                break;
            case COMPLETED:
                result = 0;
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
        String s = msg.getData() != null ? msg.getData().getString("com.cylarex.jabraservice.fwr") : null;
        FirmwareUpdateManager fwum = new FirmwareUpdateManager(
                mContextWeakReference.get(), btp.mHeadset.pid, s);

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
            prodInfo.info.userInfo.languages = langs;

            tagSkippableFilesIn(infoList, prodInfo, btp.mHeadset.version, langCode != btp.mHeadset.availableLanguages);

            boolean didStartFwu = false;

            // none of the image files to update is a fatal error unless we're doing a version check
            if (!(infoList.isEmpty() && mode != OtaManager.Mode.JUST_CHECK_VERSION)) {
                didStartFwu = btp.getOtaManager().startFWU(infoList, prodInfo, mode, fwuListener);
            }
            if (!didStartFwu)
                fwuListener.onError(OtaProgress.Error.UPLOAD_FAILED);
        };
        boolean operationStarted = fwum.getFirmwareForLanguage(fwuRequestListener, langCode, mode);
        return operationStarted;
    }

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
        if ("00:00:00:00:00:00".equals(address)) {
            return null;
        }
        // keep only the trailing address part - the 12 hex digits and the 5 :'s
        if (address.length() >= "00:00:00:00:00:00".length()) {
            address = address.substring(address.length() - "00:00:00:00:00:00".length());
        }

        Locale defloc = Locale.getDefault();
        address = address.toUpperCase(defloc);     // bluetooth address check requires capitals

        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return "";
        }

        return address;
    }
}
