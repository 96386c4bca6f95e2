/*
 * Sends the service's Android broadcasts about a headset peer and keeps the bound client in step
 * with it. broadcastConnectionStatus and sendHsBroadCast read the context through a weak
 * reference, so once that context has been collected they only log and send nothing. Each method
 * uses fields set by the four-argument constructor or by init, so one of those must run before any
 * call; the no-argument constructor leaves every field null.
 */
package com.cylarex.jabraservice.internal.impl;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.commands.ICommandController;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

import java.lang.ref.WeakReference;

public class ClientBroadcasterImpl implements IClientBroadcaster {
	private static final String TAG = "ClientBroadcasterImpl";
	/**
	 * Held weakly so this object does not keep the context alive; each broadcast checks get() for
	 * null first.
	 */
	private WeakReference<Context> mContextWeakReference;
	private BoundClientHandler mBoundClientHandler;
	private ICommandController mCommandController;
	private Handler mHandler;


	public ClientBroadcasterImpl(){}
	
	public ClientBroadcasterImpl(Context c, 
			BoundClientHandler boundClientHandler,
			ICommandController commandController,
			Handler handler){
		mContextWeakReference = new WeakReference<Context>(c);
		mBoundClientHandler = boundClientHandler;
		mCommandController = commandController;
		mHandler = handler;
	}
	
	public void init(Context c, 
			BoundClientHandler boundClientHandler,
			ICommandController commandController,
			Handler handler){
		mContextWeakReference = new WeakReference<Context>(c);
		mBoundClientHandler = boundClientHandler;
		mCommandController = commandController;
		mHandler = handler;
	}

	/**
	 * Broadcast state to applications which listen for connection state.
	 */
	@Override
	public void broadcastConnectionStatus(BtPeer btp) {
		Context context = mContextWeakReference.get();
		if(context == null){
			Log.d(TAG,"Context not available");
		}else{
			// The peer decides through shouldBroadcastConnectionStateChange whether anything is
			// sent; when it returns false the call builds and sends nothing.
			if (btp.shouldBroadcastConnectionStateChange()) 
			{
				Intent bbint = new Intent(BCAST_CONNECTION_STATE);
				
				bbint.putExtra(BCAST_CONNECTION_STATE_KEY_ADDRESS, btp.mHeadset.bluetoothAddress);
				bbint.putExtra(BCAST_CONNECTION_STATE_KEY_NAME, btp.mHeadset.bluetoothName);
				bbint.putExtra(BCAST_CONNECTION_STATE_KEY_PID, btp.mHeadset.pid);
				// The primary link is sent as an int: 1 only for CONNECTED, 0 for every other
				// ConnectStatus.
				bbint.putExtra(BCAST_CONNECTION_STATE_KEY_BT_CONN, (btp.mHeadset.connected == Headset.ConnectStatus.CONNECTED) ? 1 : 0);

				// The secondary earbud value has three states: -1 when support is not YES, 0 when
				// support is YES but the earbud is not CONNECTED, and 1 when support is YES and it
				// is CONNECTED.
				int secondaryConnectedValue = -1; // means not supported
				if (btp.mHeadset.secondaryEarbudConnectionSupport == Headset.Supported.YES) {
					secondaryConnectedValue = 0; // means disconnected
					if (btp.mHeadset.secondaryEarbudConnection == Headset.ConnectStatus.CONNECTED) {
						secondaryConnectedValue = 1;
					}
				}
				bbint.putExtra(BCAST_CONNECTION_STATE_KEY_SEC_CONN, secondaryConnectedValue);

				Log.v("CONNSTATE",bbint.getExtras().toString());
				context.sendBroadcast(bbint);
			}

		}
	}

	/*
	 * Broadcast headset; send headset as serializable extra
	 */
	@Override
	public void sendHsBroadCast(BtPeer btp) {
		Context context = mContextWeakReference.get();
		if(context == null){
			Log.d(TAG,"Context not available");
		}else{
			Intent broadCastIntent = new Intent();
			broadCastIntent
			.setAction(BROADCAST_HS_UPDATE);

			Bundle b = new Bundle();
			// The whole Headset object travels as a Serializable extra under KEY_HEADSET, so a
			// receiver has to deserialize it with a matching Headset class.
			b.putSerializable(KEY_HEADSET,
					btp.mHeadset);
			broadCastIntent.putExtras(b);
			context.sendBroadcast(broadCastIntent);
		}
	}
	
	@Override
	public void updateBoundClient(BtPeer btp) {

		// The monitor is stopped only when the bound-client update returns false and body
		// monitoring is active. The feature owner is cleared first, then a
		// MSG_SET_BODY_MONITOR_STOP message with both args 0 goes to the command controller to be
		// written to the peer.
		if (!mBoundClientHandler.update(btp) && btp.isBodyMonitorActive()) {
			if (BuildConfig.LOGCAT) Log.d(TAG, "Stopping body monitor");
			btp.clearFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR);
			Message m = mHandler.obtainMessage(
					MSG_SET_BODY_MONITOR_STOP, 0, 0);
			mCommandController.clientWriteRequest(btp, m);
		}
	}


}
