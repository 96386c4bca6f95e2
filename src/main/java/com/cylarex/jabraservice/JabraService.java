package com.cylarex.jabraservice;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cylarex.jabraservice.commands.ICommandController;
import com.cylarex.jabraservice.controller.BluetoothCommHandler;
import com.cylarex.jabraservice.controller.CommandControllerImpl;
import com.cylarex.jabraservice.controller.ConnectionBroadcastReceiver;
import com.cylarex.jabraservice.controller.IncomingBoundClientHandler;
import com.cylarex.jabraservice.controller.InternalMessageHandlerImpl;
import com.cylarex.jabraservice.fwu.FileBtPeerDownloadManager;
import com.cylarex.jabraservice.fwu.FileBtPeerDownloadManagerImpl;
import com.cylarex.jabraservice.fwu.ImageFileCache;
import com.cylarex.jabraservice.fwu.ImageFileCacheImpl;
import com.cylarex.jabraservice.fwu.ImageFileIntegrityChecker;
import com.cylarex.jabraservice.fwu.ImageFileIntegrityCheckerImpl;
import com.cylarex.jabraservice.internal.IAppLauncher;
import com.cylarex.jabraservice.internal.IBtPeerCache;
import com.cylarex.jabraservice.internal.IButtonHighStateHolder;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IConnector;
import com.cylarex.jabraservice.internal.IGaiaCommandSender;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;
import com.cylarex.jabraservice.internal.IMmiButtonEventConverter;
import com.cylarex.jabraservice.internal.IReplyToMessenger;
import com.cylarex.jabraservice.internal.impl.AppLauncherImpl;
import com.cylarex.jabraservice.internal.impl.BodyMonitorConfiguratorImpl;
import com.cylarex.jabraservice.internal.impl.BtPeerCacheImpl;
import com.cylarex.jabraservice.internal.impl.ButtonHighStateHolderImpl;
import com.cylarex.jabraservice.internal.impl.ClientBroadcasterImpl;
import com.cylarex.jabraservice.internal.impl.ConnectorImpl;
import com.cylarex.jabraservice.internal.impl.GaiaCommandSenderImpl;
import com.cylarex.jabraservice.internal.impl.MmiButtonEventConverterImpl;
import com.cylarex.jabraservice.internal.impl.ReplyToMessengerImpl;

import java.util.List;

/**
 * This is the main service for talking to Jabra bluetooth device. After starting and binding client to this service
 * it is possible to use full functionality (read/write commands and listen broadcasted information) of Jabra device
 * from the client.
 * 
 */
public class JabraService extends Service {
	
	/**
	 * When false, every if(D) block is skipped, including building its log string.
	 */
	private static final boolean D = BuildConfig.LOGCAT;

	private static final String TAG = "JabraService";
	
	/** Use this address when there is no address */
	public static final String NO_ADDRESS = "00:00:00:00:00:00";
	
	public static final long DEFAULT_CACHE_EXPIRY_HOURS = -1;
	/** Use this key to select the root file. */
	public static final String KEY_ROOTURL = "root";
	/** Use this key to set the full or partial fw root URL. */
	public static final String KEY_FWROOT = "com.cylarex.jabraservice.fwr";
	/** Use this key to set cache expiry hours. */
	public static final String KEY_CACHE_EXPIRY_HOURS = "com.cylarex.jabraservice.ceh";
	/** Use this key to set release level. */
	public static final String KEY_RELEASELEVEL = "level";
	
	/** Reference handler to perform delayed actions */
	private final Handler mHandler = new Handler(); 
	
	
	//////////////// APIs for different services/modules
	
	/** Holder of button HIGH state */
	private static final IButtonHighStateHolder BUTTON_HIGH_STATE = new ButtonHighStateHolderImpl();
	
	/** Holder of peer specific information that requires to be 
	 * retained over disconnections */
	private final IBtPeerCache mPeerCache = new BtPeerCacheImpl();
	
	/**
	 * Static, but assigned per service instance in onCreate, so a newer instance replaces it. It
	 * is set only when a Bluetooth adapter exists.
	 */
	private static BoundClientHandler mBoundClientHandler;
	
	private final IClientBroadcaster mClientBroadcaster = 
			new ClientBroadcasterImpl();
	
	private final IConnector mConnector = new ConnectorImpl();
	
	private final IAppLauncher mAppLauncher = new AppLauncherImpl(this);
	
	/**
	 * Shared single instance. The download manager and integrity checker below receive this same
	 * cache.
	 */
	private final ImageFileCache imageFileCache = ImageFileCacheImpl
			.getInstance();
	
	private final IGaiaCommandSender gaiaCommandSender = 
			new GaiaCommandSenderImpl();
	
	private final IMmiButtonEventConverter mmiButtonEventConverter = 
			new MmiButtonEventConverterImpl();
	
	private final IReplyToMessenger mReplyToMessenger =
			new ReplyToMessengerImpl();
	
	private final FileBtPeerDownloadManager mBtPeerDownloadManager = 
			new FileBtPeerDownloadManagerImpl(imageFileCache);
	
	private final ImageFileIntegrityChecker mFileIntegrityChecker =
			new ImageFileIntegrityCheckerImpl(imageFileCache);
	
	/**
	 * Fields initialize in declaration order. Every component passed to a constructor here must be
	 * declared above it, or it is passed as null.
	 */
	private final IInternalMessageHandler internalMsgHandler =
			new InternalMessageHandlerImpl(
					imageFileCache, 
					gaiaCommandSender, 
					mPeerCache, 
					mClientBroadcaster,
					BUTTON_HIGH_STATE, 
					mBtPeerDownloadManager, 
					mFileIntegrityChecker,
					mConnector);
	
	private final ICommandController mCommandController =
			new CommandControllerImpl(
					mReplyToMessenger, 
					mClientBroadcaster, 
					mmiButtonEventConverter, 
					internalMsgHandler, 
					mBtPeerDownloadManager, 
					gaiaCommandSender, 
					imageFileCache, 
					mAppLauncher, 
					mFileIntegrityChecker, 
					BUTTON_HIGH_STATE);
	
	private final ConnectionBroadcastReceiver mIntentReceiver = 
			new ConnectionBroadcastReceiver(
					gaiaCommandSender, 
					mClientBroadcaster, 
					internalMsgHandler, 
					mPeerCache, 
					mConnector);
	
	
	/////////////// APIs for different services/modules end
	
	
	/** Handler of event, message and error notifications from Bluetooth interface */
	private final Handler mBluetoothCommHandler = new BluetoothCommHandler(
			this, 
			mPeerCache, 
			internalMsgHandler, 
			mClientBroadcaster, 
			gaiaCommandSender, 
			BUTTON_HIGH_STATE,
			mCommandController);
	
	/** Bind client handler listener. */
	private BoundClientHandler.BoundClientListener mBoundClientListener =
			new BoundClientHandler.BoundClientListener() {
		// When a bound client goes away, this releases each exclusive feature it owned on its
		// peer. For MMI and body monitor, the write request is sent before the owner is cleared.
		@Override
		public void onClientGone(BoundClientHandler.BoundClient bc) {
			BtPeer btp = bc.getBtPeer(); 
			if(btp != null) {
				// clean up after MMI client
				if(btp.ownsFeature(BtPeer.ExclusiveFeature.MMI, bc.getClient())) {
					if(D) Log.d(TAG, "MMI defocus bcs owning client gone "+
							(btp.mHeadset != null ? btp.mHeadset.bluetoothAddress : ""));
					
					// mHandler only supplies the Message object. The message is handed straight to
					// clientWriteRequest and is not sent to mHandler. It carries the owner, whom the
					// handler checks.
					Message mmiDefocus = 
							mHandler.obtainMessage(MSG_DEREGISTER_MMIFOCUS, MMI_EVENT_ALL, 0);
					mmiDefocus.replyTo = bc.getClient();
					
					mCommandController.clientWriteRequest(btp, mmiDefocus);
					
					btp.clearFeatureOwner(BtPeer.ExclusiveFeature.MMI);
					btp.clearRegisteredMmiEvents();
				}
				
				// clean up after body monitor client
				if(btp.ownsFeature(BtPeer.ExclusiveFeature.BODYMONITOR, bc.getClient())) {
					if(D) Log.d(TAG, "Stopping body monitor - owner gone");
					
					// Same pattern as the MMI case: the message is passed to the command
					// controller, not to mHandler.
					Message stop = mHandler.obtainMessage(MSG_SET_BODY_MONITOR_STOP, 0, 0);
					stop.replyTo = bc.getClient();
					
					mCommandController.clientWriteRequest(btp, stop);
					
					btp.clearFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR);
				}
				
				// clean up after FWU client
				if(btp.ownsFeature(BtPeer.ExclusiveFeature.FWU, bc.getClient())) {
					// FWU ownership is released without any device command.
					btp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
				}
			}
		}
	};
	
	/** Messenger instance held classes used by clients */
	private Messenger mMessenger;
	
	/** Reference to Bluetooth adapter */
	private BluetoothAdapter mBluetoothAdapter;
			
	/** Preferences */
	private SharedPreferences mPrefs;
	
	private Runnable mScanLogFiles = new Runnable() {
		
		@Override
		public void run() {
		}
	};
	
	/**
	 * Sets up the components used by this service when Bluetooth is available.
	 */
	@Override
	public void onCreate() {
		if(D) Log.d(TAG, "onCreate");
		// Without an adapter, onCreate returns early. mPrefs, mBoundClientHandler and mMessenger
		// then stay unset, and no receiver is registered.
		if(mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		
		if (mBluetoothAdapter == null) {
			if(D) Log.d(TAG, "Bluetooth is not available");
			return;
		}
		else {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Must exist before ClientBroadcasterImpl.init and IncomingBoundClientHandler below,
			// since both receive it.
			mBoundClientHandler = new BoundClientHandler(mBoundClientListener);
			
			// start listening to device
			((ConnectorImpl)mConnector).init(this, mBluetoothAdapter, mPrefs, mAppLauncher);
			
			((ClientBroadcasterImpl)mClientBroadcaster).init(this, mBoundClientHandler, 
					mCommandController, mHandler);
	
			
			// All client messages arrive through this handler. onBind hands out this Messenger's
			// binder.
			mMessenger = new Messenger(new IncomingBoundClientHandler(this,
					mReplyToMessenger, mBoundClientHandler, mCommandController,
					internalMsgHandler, mClientBroadcaster, mConnector,
					mFileIntegrityChecker, mBtPeerDownloadManager,
					mPeerCache, imageFileCache, mBluetoothAdapter, 
					mPrefs, mBluetoothCommHandler, 
					new BodyMonitorConfiguratorImpl()));
	
			IntentFilter intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction(BROADCAST_DISCONNECT_HEADSET);
			intentToReceiveFilter.addAction(BROADCAST_CONNECT_HEADSET);
		    intentToReceiveFilter.addAction(BROADCAST_JABRA_STATE_CHANGED);
	        
		    // Passing mHandler makes onReceive run on the thread that owns mHandler.
		    registerReceiver(mIntentReceiver, intentToReceiveFilter, null, mHandler);
	        
		    mScanLogFiles.run();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(D) Log.d(TAG, "onStartCommand");
		
		// START_STICKY has the system recreate the service after it is killed, possibly calling
		// this with a null intent. The intent is not read here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mScanLogFiles);
		
		// clean up
		mPeerCache.destroy();

		// Without an adapter onCreate registered no receiver and set up no clients.
		if (mMessenger != null) {
			unregisterReceiver(mIntentReceiver);
			
			mBoundClientHandler.deregisterAllClients();
		}

		if(D) Log.d(TAG, "JabraService has stopped");
	}

	@Override
	public IBinder onBind(Intent intent) {
		if(D) Log.d(TAG, "onBind");
		// Every bound client gets the binder of the same Messenger; without an adapter there is
		// none and the bind is refused.
		return mMessenger == null ? null : mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if(D) Log.d(TAG, "onUnbind");
		
		// With false, later binds for the same intent reuse the binder from the first onBind
		// without any callback.
		return false; // onRebind is not wanted
	}

	
	/**
	 * Using an ActivityManager, gets the top task off the stack, gets the
	 * ComponentName for that task, and then gets the literal string package
	 * name of that app.
	 * 
	 * @param PackageName
	 *            Name of the Package to lookup.
	 * @return boolean
	 */
	private boolean isForeground(String PackageName) {
		// Looks only at the single top task and compares its package name exactly.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
		ComponentName componentInfo = task.get(0).topActivity;
		return componentInfo.getPackageName().equals(PackageName);
	}
}
