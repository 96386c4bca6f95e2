/*
 * Opens and closes the link to a known headset peer. reconnect goes ahead only when the adapter is
 * present and enabled and the peer's comm state is 0. It then connects only when the caller asks
 * to create the link or when the address is already in the ACL-connected list. disconnect writes a
 * protocol disconnect command only when the comm state is 3.
 */
package com.cylarex.jabraservice.internal.impl;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cylarex.jabraservice.BootBroadcastReceiver;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.internal.IAppLauncher;
import com.cylarex.jabraservice.internal.IConnector;

import java.lang.ref.WeakReference;

public class ConnectorImpl implements IConnector {
	private static final String TAG = "ConnectorImpl";
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice mBluetoothDevice;
	private SharedPreferences mPrefs;
	private IAppLauncher mAppLauncher;
	/**
	 * Starts as an empty reference, so isAclUp returns false when only the three-argument
	 * constructor was used; reconnect then attempts a connection only if createAcl is true.
	 */
	private WeakReference<Context> mContextWeakReference = new WeakReference<Context>(null);
	
	
	public ConnectorImpl(){}
	
	public ConnectorImpl(BluetoothAdapter bluetoothAdapter, 
			SharedPreferences prefs, IAppLauncher appLauncher){
		mBluetoothAdapter = bluetoothAdapter;
		mPrefs = prefs;
		mAppLauncher = appLauncher;
	}
	
	public void init(Context c, BluetoothAdapter bluetoothAdapter, 
			SharedPreferences prefs, IAppLauncher appLauncher){
		mContextWeakReference = new WeakReference<Context>(c);
		mBluetoothAdapter = bluetoothAdapter;
		mPrefs = prefs;
		mAppLauncher = appLauncher;
	}
	
	
	/*
	 * Reconnect connects to a currently known headset.
	 */
	@Override
	public boolean reconnect(BtPeer btp, boolean createAcl) {
		if (BuildConfig.LOGCAT) Log.d(TAG, "Reconnect, createAcl:" + createAcl);
		boolean status = false;
	
		if (mBluetoothAdapter == null || (!mBluetoothAdapter.isEnabled())) 
		{
			if (BuildConfig.LOGCAT) Log.d(TAG, "abort reconnect, no BT");
		} else if (btp.getCommState() != 0) 
		{
			if (BuildConfig.LOGCAT) Log.d(TAG,
					"aborting reconnect, state is: " + btp.getCommState());
		} else {
			// Kept in a field so the log lines below can read its name and address; it is replaced
			// on each reconnect that gets past the guards.
			mBluetoothDevice = mBluetoothAdapter
					.getRemoteDevice(btp.mHeadset.bluetoothAddress);

			if (BuildConfig.LOGCAT) Log.d(TAG, "is ACL up:" + isAclUp(btp.mHeadset.bluetoothAddress));
			
			if (createAcl || isAclUp(btp.mHeadset.bluetoothAddress))	
			{
				// The app launcher is asked to start before the connection attempt, with
				// EVENT_NONE as the event.
				mAppLauncher.requestStart(btp.mHeadset.bluetoothAddress, EVENT_NONE);
				if (BuildConfig.LOGCAT) Log.d(TAG,"Trying to establish connection to:"
						+ mBluetoothDevice.getName() + " ("
						+ mBluetoothDevice.getAddress() + ")");
				
				status = btp.getBtComm().connect(mBluetoothDevice);
				// A successful connect resets the headset category to UNKNOWN; a failed one
				// returns false and leaves the category untouched.
				if(status){
					btp.setHsCategory(BtPeer.HS_category.UNKNOWN);
				}
				
			} else {
				if (BuildConfig.LOGCAT) Log.d(TAG,"NOT trying to establish connection to:"
						+ mBluetoothDevice.getName() + " ("
						+ mBluetoothDevice.getAddress() + ")");
			}

		}
		return status;
	}
	
	@Override
	public void disconnect(BtPeer btp){
			// send disconnect if connected.
			GnProtocol msg = GnProtocol.cmdFactor(
					GNP_EHS_CMD,
					GNP_EHS_DISCONNECT, ATTRIB_EVENT,
					LEN_BASIC);
			// The command is built on every call but written only in comm state 3; in any other
			// state the call has no effect.
			if (btp.getCommState() == 3) {
				btp.write(msg.getByte());
			}
		
		
	}
	
	/**
	 * True only when a context is still reachable and BootBroadcastReceiver's ACL-connected
	 * collection contains this exact address string.
	 */
	private boolean isAclUp(String address) {
		return(mContextWeakReference.get() != null 
				&&
				BootBroadcastReceiver
				.getAclConnectedDevices(mContextWeakReference.get())
				.contains(address));

	}
}
