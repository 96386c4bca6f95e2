/*
 * Represents one Bluetooth headset peer. It owns the BluetoothComm link, a Headset snapshot, and
 * the OtaManager, Sysmon and BaseInfo drivers, each built with a reference back to this peer. GNP
 * read/write requests go through one FIFO queue: serviceRwRequests adds a request and writes the
 * head only when nothing is outstanding, and popFirstRwReq removes the head and clears that flag
 * so the next call can send. setCommState and setHsCategory drive resets, flush the queue and
 * start a periodic ping on a Handler tied to the constructing thread's Looper. It also tracks
 * which client Messenger owns each exclusive feature, the registered MMI event codes, and the
 * timing of body-monitor RR intervals.
 */
package com.cylarex.jabraservice;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.battery.DefaultGNPBatteryEstimator;
import com.cylarex.jabraservice.battery.DefaultGaiaBatteryEstimator;
import com.cylarex.jabraservice.battery.DummyBatteryEstimator;
import com.cylarex.jabraservice.battery.GaiaBatteryEstimator_AUDREY;
import com.cylarex.jabraservice.battery.GaiaBatteryEstimator_COPPOLA;
import com.cylarex.jabraservice.battery.GaiaBatteryEstimator_STORM;
import com.cylarex.jabraservice.battery.IBatteryEstimator;
import com.cylarex.jabraservice.drivers.BaseInfo;
import com.cylarex.jabraservice.drivers.Sysmon;
import com.cylarex.jabraservice.fwu.OtaManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class BtPeer {
	private static final String TAG = "BtPeer";
	/**
	 * Gates the debug logging in this class.
	 */
	private static final boolean D = BuildConfig.LOGCAT;
	private static final long REQUEST_TIMEOUT = 25000L;
	private static File logFolder = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

	/**
	 * Shared counter for all peers; the constructor pre-increments it, so the first peer gets id
	 * 1.
	 */
	private static int btPeerId = 0;
	private int id;
	private BluetoothComm mBtComm;

	// 0 = no connection, 3 = connected
	private int mBluetoothCommState = 0;
	// A buffer and clientRequestOutstanding for Read / Write request queueing.
	private final LinkedList<RwReq> mRWReqList = new LinkedList<RwReq>();
	/**
	 * Set when the head request's bytes are written and cleared only by popFirstRwReq; while it is
	 * true, serviceRwRequests only adds to the queue.
	 */
	private boolean mClientRequestOutstanding = false;

	// Body monitor member variables.
	private boolean mBodyMonitorActive;
	/**
	 * Absolute time of the previous RR marker, used to compute the next interval.
	 */
	private long mBodyMonitor_RRI_tLast = 0;
	/**
	 * Base time, advanced by 1000 on each incrementRRItimer call; marker offsets are added to it.
	 */
	private long mBodyMonitor_RRI_tI = 0;

	public Headset mHeadset;

	private File logFile;

	/**
	 * Set by changes to the headset or secondary-earbud connection and cleared by
	 * shouldBroadcastConnectionStateChange.
	 */
	private AtomicBoolean mConnectionStateChanged = new AtomicBoolean(false);
	private Handler mHandler = new Handler();

	/**
	 * The && short-circuits, so the flag is read and cleared only when the gate passes: either the
	 * comm state is 0, or secondary-earbud support is known and PID support is YES. A change made
	 * before the PID is known stays pending, and it reports true at most once per change.
	 */
	public boolean shouldBroadcastConnectionStateChange() {
		return ((mBluetoothCommState == 0) ||
				(mHeadset.secondaryEarbudConnectionSupport != Headset.Supported.UNKNOWN
				&& mHeadset.pidSupport == Headset.Supported.YES)) &&
				mConnectionStateChanged.getAndSet(false);
	}

	public void setPid(int pid) {
		mHeadset.pid = pid;
		// Marking PID support YES is one of the conditions the broadcast gate above needs.
		mHeadset.pidSupport = Headset.Supported.YES;
	}

	public void setVariantType(int major, int minor) {
		// For example, major 1 and minor 10 give "01-0A".
		mHeadset.variantType = String.format("%02X-%02X", major, minor);
		mHeadset.variantTypeSupport = Headset.Supported.YES;
	}

	/**
	 * Returns true only when the status really changes. Only CONNECTED and NOTCONNECTED raise the
	 * broadcast flag, and NOTCONNECTED also stops the pinger's self-rescheduling.
	 */
	public boolean setHeadsetConnectionState(Headset.ConnectStatus connectionState) {
		boolean debugPrint = false;
		if (mHeadset.connected != connectionState) {
			mHeadset.connected = connectionState;
			switch (mHeadset.connected) {
				case CONNECTED:
					mConnectionStateChanged.set(true);
					break;
				case NOTCONNECTED:
					mHandler.removeCallbacks(mPinger);
					mConnectionStateChanged.set(true);
					break;
				default:
					break;
			}
			debugPrint = true;
		}
		return debugPrint;
	}

	public boolean setSecondaryEarbudConnectionState(Headset.Supported _support, Headset.ConnectStatus _connectionState) {
		boolean debugPrint = false;
		// A change in either the support level or the status raises the broadcast flag.
		if ((mHeadset.secondaryEarbudConnection != _connectionState) ||
				(mHeadset.secondaryEarbudConnectionSupport != _support)) {
			mHeadset.secondaryEarbudConnection = _connectionState;
			mHeadset.secondaryEarbudConnectionSupport = _support;
			mConnectionStateChanged.set(true);
			debugPrint = true;
		}
		return debugPrint;
	}

	public void setCommState(int newState) {
		mBluetoothCommState = newState;
		// Only state 0 resets the OTA manager and clears feature owners and MMI registrations; any
		// other value is just stored.
		if (mBluetoothCommState == 0) {
			mOtaManager.reset();
			reset();
		}
	}

	public int getCommState() {
		return mBluetoothCommState;
	}

	public BluetoothComm getBtComm() {
		return mBtComm;
	}

	public void close() {
		if (D)
			Log.d(TAG, "Closing " + (mHeadset != null ? mHeadset.bluetoothAddress : "??"));
		mBtComm.kill();
		// UNKNOWN matches no case in setHsCategory, so this only stores the category and leaves
		// the queue and pinger as they are.
		setHsCategory(HS_category.UNKNOWN);
		// The fresh Headset does not carry the previous bluetoothAddress.
		mHeadset = new Headset();
		reset();
	}

	/**
	 * Clears ownership and MMI registrations but leaves the request queue as it is.
	 */
	private void reset() {
		if (D)
			Log.d(TAG, "Reset " + (mHeadset != null ? mHeadset.bluetoothAddress : "??"));
		mRegisteredMmiEvents.clear();
		mFeatureOwners.clear();
	}

	public int getId() {
		return id;
	}

	private OtaManager mOtaManager;

	public OtaManager getOtaManager() {
		return mOtaManager;
	}

	private Sysmon mSysmon;

	public Sysmon getSysmon() {
		return mSysmon;
	}

	private BaseInfo mBaseInfo;

	public BaseInfo getBaseInfo() {
		return mBaseInfo;
	}

	public enum ExclusiveFeature {
		 BODYMONITOR,
		 MMI,
		 FWU
	}

	public BtPeer(Handler messageHandler, String btAddr) {
		id = ++btPeerId;
		mBtComm = new BluetoothComm(messageHandler, id);
		mOtaManager = new OtaManager(this);
		mSysmon = new Sysmon(this);
		mBaseInfo = new BaseInfo(this);

		mHeadset = new Headset();
		mHeadset.bluetoothAddress = btAddr;
		// Bond status is read once, at construction.
		mHeadset.bonded = mBtComm.getBondStatus(btAddr);
		mBodyMonitorActive = false;

		if (BuildConfig.LOGCAT) {
			// logFile stays null when LOGCAT is off.
			logFile = new File(logFolder, "jabraservice-batt-" + mHeadset.bluetoothAddress + ".txt");
		}

		if (D)
			Log.d(TAG, "BtPeer created, address:" + btAddr + ", id:" + id);
	}

	/**
	 * HS_category describes the headset; GAIA, GNP or whatever.
	 */
	public enum HS_category {
		UNKNOWN, GNP, GAIA
	}

	/**
	 * Keep track of which clients have exclusive access to certain
	 * features. Only one client can own an individual feature.
	 */
	private HS_category mHsCategory = HS_category.UNKNOWN;
	/**
	 * popFirstRwReq removes all callbacks and messages from this handler whenever it drops a head
	 * request.
	 */
	private Handler mRequestHandler = new Handler();
	/**
	 * At most one owner Messenger per feature; reset() clears it.
	 */
	private Map<ExclusiveFeature, Messenger> mFeatureOwners = new HashMap<ExclusiveFeature, Messenger>();
	private Set<Integer> mRegisteredMmiEvents = new HashSet<Integer>();

	// Create a Runnable for pinging device periodically.
	private static final int PING_INTERVAL_MS = 14000;
	/**
	 * Runs every 14 s and reschedules itself each time until
	 * setHeadsetConnectionState(NOTCONNECTED) removes it. It sends a GNP echo read only when
	 * isBrokenSamsungDevice matches; otherwise it only reschedules. The echo goes through the
	 * queue, so it waits behind pending requests, and with no replyTo it gets no failure reply.
	 */
	private Runnable mPinger = new Runnable() {
		@Override
		public void run() {

			if (isBrokenSamsungDevice()) {
				GnProtocol gnp = GnProtocol.cmdFactor(
						GNP_ECHO_CMD,
						(byte) 0,
						ATTRIB_READ,
						LEN_BASIC
				);
				serviceRwRequests(new RwReq(gnp));
			}
			mHandler.postDelayed(mPinger, PING_INTERVAL_MS);
		}
	};

	/**
	 * GAIA drops every queued GNP request and clears the outstanding flag. GNP restarts the Sysmon
	 * and BaseInfo drivers and starts the pinger. UNKNOWN only stores the category.
	 */
	public void setHsCategory(HS_category hsCategory) {
		mHsCategory = hsCategory;
		switch (mHsCategory) {
			case GAIA:
				// Drop all pending requests.
				synchronized (mRWReqList) {
					mRWReqList.clear();
				}
				// Just to be sure reset..
				mClientRequestOutstanding = false;
				break;
			case GNP:
				// Get the drivers going again on the new connection.
				mSysmon.onConnected();
				mBaseInfo.onConnected();
				// And lets ping the headset in the background!
				mHandler.postDelayed(mPinger, PING_INTERVAL_MS);
				break;
		}
	}

	public HS_category getHsCategory() {
		return mHsCategory;
	}

	public boolean isBodyMonitorActive() {
		return mBodyMonitorActive;
	}

	public void setBodyMonitorActive(boolean bodyMonitorActive) {
		this.mBodyMonitorActive = bodyMonitorActive;
	}

	public void resetRRItimers() {
		mBodyMonitor_RRI_tI = 0;
		mBodyMonitor_RRI_tLast = 0;
	}

	public void incrementRRItimer() {
		// Per log line below, 60000 / tRR gives heart rate, so these values are handled as
		// milliseconds.
		mBodyMonitor_RRI_tI += 1000;
	}

	public Headset.RRIMarker updateRRI(short data) {
		// Example: data 0x83E8 has the high bit set, so reset is false, and the low bits are 1000.
		// With base 2000 and tLast 2200, tI is 3000 and tRR is 800 (hr 75), giving marker (3000,
		// 800). With the high bit clear the interval is reported as 0, but tLast still advances.
		boolean reset = (data & 0x8000) == 0; // Highest bit is ~reset
		long tI = mBodyMonitor_RRI_tI + (data & 0x7fff); // Mask off highest bit.
		long tRR = tI - mBodyMonitor_RRI_tLast;
		mBodyMonitor_RRI_tLast = tI;
		if (BuildConfig.LOGCAT) {
			Log.v("RRI", tRR + " t:" + (data & 0x7fff) + " tI:" + mBodyMonitor_RRI_tI + " tLast:" + mBodyMonitor_RRI_tLast + " (hr:" + (tRR != 0 ? 60000 / tRR : 0) + ") reset:" + reset);
        }

		return new Headset.RRIMarker(mBodyMonitor_RRI_tLast, (reset) ? 0 : tRR);
	}

	public File getLogFile() {
		return logFile;
	}

	public boolean canControlFeature(@NonNull ExclusiveFeature feature, @NonNull Messenger replyTo) {
		// A feature is controllable when it has no owner or when its owner equals this Messenger.
		return !mFeatureOwners.containsKey(feature) || mFeatureOwners.get(feature).equals(replyTo);
	}

	public boolean ownsFeature(@NonNull ExclusiveFeature feature, @NonNull Messenger replyTo) {
		// Unlike canControlFeature, an unowned feature returns false.
		return mFeatureOwners.containsKey(feature) && mFeatureOwners.get(feature).equals(replyTo);
	}

	public void setFeatureOwner(@NonNull ExclusiveFeature feature, @NonNull Messenger replyTo) {
		// Replaces any previous owner without checking it.
		mFeatureOwners.put(feature, replyTo);
	}

	public void clearFeatureOwner(@NonNull ExclusiveFeature feature) {
		mFeatureOwners.remove(feature);
	}

	/**
	 * Returns 0 when the feature has no owner or when the owner Messenger maps to no bound client.
	 */
	public int getUidOfFeatureOwner(@NonNull ExclusiveFeature feature) {
		int ret = 0;
		if (mFeatureOwners.containsKey(feature)) {
			BoundClientHandler.BoundClient bc = BoundClientHandler.clientFromReplyTo(mFeatureOwners.get(feature));
			if (bc != null) {
				ret = bc.getClientUID();
			}
		}
		return ret;
	}

	public void registerMmiEvent(int mmiEvent) {
		mRegisteredMmiEvents.add(mmiEvent);
	}

	public void unregisterMmiEvent(int mmiEvent) {
		// 0xff works as a wildcard that clears every registration.
		if (mmiEvent == 0xff)
			clearRegisteredMmiEvents();
		else
			mRegisteredMmiEvents.remove(mmiEvent);
		if (BuildConfig.LOGCAT) if (mRegisteredMmiEvents.isEmpty())
			Log.d(TAG, "no MMI events registered");
	}

	public boolean hasAnyMmiEvents() {
		if (BuildConfig.LOGCAT)
			Log.d(TAG, "MMI events: " + Arrays.toString(mRegisteredMmiEvents.toArray()));
		return !mRegisteredMmiEvents.isEmpty();
	}

	public void clearRegisteredMmiEvents() {
		mRegisteredMmiEvents.clear();
	}

	/**
	 * Handles Read and / or Write request for GNP protocol. Each request
	 * will only be handled when previous request has been honored or
	 * discarded. If newRequest is null only the pending requests are processed.
	 *
	 * @param newRequest The newRequest to handle.
	 */
	public void serviceRwRequests(RwReq newRequest) {
		if (BuildConfig.LOGCAT) Log.v(TAG, "serviceRwRequests " + mHeadset.bluetoothAddress +
				", mRWReqList:" + mRWReqList.size());

		// When not connected the new request is answered with failure, as are all pending ones.
		if (getCommState() != 3) {
			emptyReadWriteRequestList(newRequest); // Return failure to all

		} else if (getHsCategory() == HS_category.GAIA) {
			if (D) Log.d(TAG, "GAIA device, ignoring rw request");
			mClientRequestOutstanding = false; // Just to be sure reset..
			synchronized (mRWReqList) {
				mRWReqList.clear();
			}

		} else {
			// Add new request(s) to list
			if (newRequest != null) {
				synchronized (mRWReqList) {
					mRWReqList.add(newRequest);
				}
			}

			// Only one request is in flight at a time. The head stays in the list after writing,
			// so the reply handling must call popFirstRwReq before the next call can send.
			if (!mClientRequestOutstanding) {
				// No outstanding request, Check for the next pending request
				synchronized (mRWReqList) {
					if (!mRWReqList.isEmpty()) {
						RwReq req = mRWReqList.getFirst();
						mClientRequestOutstanding = true;
						mBtComm.write(req.gnProtocol.getByte());
					}
				}
			}
		}
	}

	/**
	 * Gets the first pending request, or null if none.
	 *
	 * @return the first pending request, or null
	 */
	public RwReq getNextRwReq() {
		synchronized (mRWReqList) {
			return (mRWReqList.isEmpty()) ? null : mRWReqList.getFirst();
		}
	}

	/**
	 * Will remove any top entry and reset flow control
	 */
	public void popFirstRwReq() {
		synchronized (mRWReqList) {
			if (!mRWReqList.isEmpty()) {
				mRWReqList.removeFirst();
				mClientRequestOutstanding = false;
				mRequestHandler.removeCallbacksAndMessages(null);
			}
		}
	}

	/**
	 * The caller holds the list lock, and the nested synchronized blocks in getNextRwReq and
	 * popFirstRwReq re-enter the same monitor. Example: with queue [A, B] and request C, the list
	 * becomes [A, B, C]; A, B and C each get a reply and are popped, and the method ends with an
	 * empty list and the flag cleared. Entries with a null replyTo, such as pings, are popped with
	 * no reply.
	 */
	public void emptyReadWriteRequestList(RwReq request) {
		synchronized (mRWReqList) {
			// A passed request joins the pending ones, so it is answered with them, in turn.
			if (request != null) {
				mRWReqList.add(request);
				request = null;
			}
			while (!mRWReqList.isEmpty()) {
				if (D)
					Log.d(TAG, "emptyReadWriteRequestList loop...");

				// Each iteration takes the current head.
				if (request == null)
					request = getNextRwReq();

				if (request != null && request.replyTo != null) {
					// Reply code is the request code + 1, arg1 0, arg2 ST_NO_CONNECTION, with the
					// headset snapshot attached.
					Message msg = Message.obtain(null, request.msg + 1, 0, ST_NO_CONNECTION);
					try {
						Bundle bundle = new Bundle();
						bundle.putSerializable(KEY_HEADSET, mHeadset);
						msg.setData(bundle);
						if (D) Log.d(TAG, "reply:" + msg.what + ", " + mHeadset.toString());
						request.replyTo.send(msg);
					} catch (RemoteException e) {
						Log.e(TAG, "client is gone - keep empting list", e);
					}
				}
				// Popping also clears the outstanding flag.
				popFirstRwReq();
				request = getNextRwReq();
			}
		}
	}

	/**
	 * Writes straight to the link, skipping the queue and the outstanding flag.
	 */
	public void write(byte[] gnp) {
		mBtComm.write(gnp);
	}

	public int estimateBatteryPct(int raw) {
		// A new estimator is built on every call from the current category and Bluetooth name.
		IBatteryEstimator batteryEstimator = getBatteryEstimator(mHsCategory, mHeadset.bluetoothName);
		return batteryEstimator.getRemainingTimePctFromRawValue(raw);
	}

	public String getBatteryEstimatorName() {
		return getBatteryEstimator(mHsCategory, mHeadset.bluetoothName)
				.getClass()
				.getSimpleName();
	}

	/**
	 * GNP always gets the default GNP estimator. GAIA picks one by name prefix, first match wins,
	 * and falls back to the default GAIA one. UNKNOWN, or GAIA with a null or empty name, keeps
	 * the dummy estimator.
	 */
	private IBatteryEstimator getBatteryEstimator(HS_category hsCategory, String bluetoothName) {
		IBatteryEstimator batteryEstimator = new DummyBatteryEstimator();

		switch (hsCategory) {
			case GNP:
				batteryEstimator = new DefaultGNPBatteryEstimator();
				break;
			case GAIA:
				if (bluetoothName == null || bluetoothName.isEmpty()) {
					if (D) Log.v(TAG, "Cannot set batteryestimator for " + bluetoothName);
					break;
				}

				if (bluetoothName.startsWith("Jabra STORM")) {
					batteryEstimator = new GaiaBatteryEstimator_STORM();
				} else if (bluetoothName.startsWith("Jabra Halo Smart") ||
						bluetoothName.startsWith("Jabra Elite 25e")) {
					batteryEstimator = new GaiaBatteryEstimator_AUDREY();
				} else if (bluetoothName.startsWith("Jabra Halo Free") ||
						bluetoothName.startsWith("Coppola")) {
					batteryEstimator = new GaiaBatteryEstimator_COPPOLA();
				} else {
					batteryEstimator = new DefaultGaiaBatteryEstimator();
				}
				break;
			case UNKNOWN:
			default:
				break;
		}
		return batteryEstimator;
	}


	public static class RwReq{
		/**
		 * Request code for internally made requests that have no client to reply to.
		 */
		public final static int RAW_GNP_MESSAGE = -9999;

		/**
		 * Request code; the failure reply uses msg + 1.
		 */
		public int msg;
		/**
		 * Both constructors set it to 0.
		 */
		public int seq;
		public Messenger replyTo;
		public GnProtocol gnProtocol;

		public RwReq(){

		}

		public RwReq(int request, GnProtocol gnp, Messenger replyTo) {
			this.msg = request;
			this.gnProtocol = gnp;
			this.replyTo = replyTo;
			this.seq = 0;
		}

		public RwReq(GnProtocol gnp) {
			this.msg = RAW_GNP_MESSAGE;
			this.gnProtocol = gnp;
			this.replyTo = null;
			this.seq = 0;
		}
	}

	private static boolean isBetweenAndroidVersions(int minSdkVersion, int maxSdkVersion) {
		// Both bounds are inclusive.
		return (Build.VERSION.SDK_INT >= minSdkVersion && Build.VERSION.SDK_INT <= maxSdkVersion);
	}

	private static boolean isBrokenSamsungDevice() {
		// Compares the manufacturer string case-insensitively.
		return Build.MANUFACTURER.equalsIgnoreCase("samsung");
	}
}
