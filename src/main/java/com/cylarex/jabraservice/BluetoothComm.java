package com.cylarex.jabraservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The RFCOMM link to one headset's serial port service. It posts to its handler what 1 for each
 * state change (arg1 the state: 0 none, 2 connecting, 3 connected) and what 2 for each read (obj
 * the bytes, arg1 their count); arg2 is always the peer id.
 */
public class BluetoothComm {
    private static final String TAG = "BluetoothComm";
    private static final boolean D = BuildConfig.LOGCAT;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private final int mPeerId;

    private int mState = STATE_NONE;
    private boolean mKilled = false;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;
    /** The thread of the current link; a thread that is no longer it posts nothing. */
    private Thread mLinkThread;

    public BluetoothComm(Handler handler, int peerId) {
        mHandler = handler;
        mPeerId = peerId;
    }

    /**
     * Opens the link off the calling thread. Returns whether the attempt started.
     */
    public synchronized boolean connect(final BluetoothDevice device) {
        if (mKilled || device == null) {
            return false;
        }
        closeSocket();
        setState(STATE_CONNECTING);
        mLinkThread = new Thread(() -> run(device), "BluetoothComm-" + mPeerId);
        mLinkThread.start();
        return true;
    }

    private void run(BluetoothDevice device) {
        try {
            final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (this) {
                if (!isCurrentLink()) {
                    return; // stopped before the socket was made
                }
                mSocket = socket;
            }
            socket.connect();
            final InputStream in = socket.getInputStream();
            synchronized (this) {
                if (!isCurrentLink()) {
                    return; // stopped while connecting
                }
                mOutStream = socket.getOutputStream();
                setState(STATE_CONNECTED);
            }
            while (true) {
                // A new buffer for each read: the parsers keep a reference to it.
                final byte[] buffer = new byte[1024];
                final int bytes = in.read(buffer);
                if (bytes < 0 || !isCurrentLink()) {
                    break;
                }
                mHandler.obtainMessage(2, bytes, mPeerId, buffer).sendToTarget();
            }
        } catch (IOException e) {
            if (D) Log.d(TAG, "link failed or lost", e);
        }
        linkEnded();
    }

    /**
     * A link that stop or a new connect has not already closed goes to state 0 here.
     */
    private synchronized void linkEnded() {
        if (isCurrentLink()) {
            closeSocket();
            setState(STATE_NONE);
        }
    }

    public synchronized void write(byte[] data) {
        if (mState != STATE_CONNECTED || mOutStream == null) {
            if (D) Log.d(TAG, "write dropped, not connected");
            return;
        }
        try {
            mOutStream.write(data);
            mOutStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    /**
     * Closes the link; the state goes to 0. A later connect opens it again.
     */
    public synchronized void stop() {
        closeSocket();
        setState(STATE_NONE);
    }

    /**
     * Ends the link for good: no further state is posted and connect is refused.
     */
    public synchronized void kill() {
        mKilled = true;
        closeSocket();
        mState = STATE_NONE;
    }

    private synchronized boolean isCurrentLink() {
        return mLinkThread == Thread.currentThread();
    }

    private void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                if (D) Log.d(TAG, "close failed", e);
            }
        }
        mSocket = null;
        mOutStream = null;
        mLinkThread = null;
    }

    private void setState(int state) {
        if (mState != state && !mKilled) {
            mState = state;
            mHandler.obtainMessage(1, state, mPeerId).sendToTarget();
        }
    }

    public int getBondStatus(String address) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return Headset.DEVICE_NOTBONDED;
        }
        return toHeadsetBondState(adapter.getRemoteDevice(address).getBondState());
    }

    public int bond(BluetoothDevice device) {
        if (device.createBond()) {
            return Headset.DEVICE_BONDING;
        }
        return toHeadsetBondState(device.getBondState());
    }

    /**
     * removeBond is hidden from apps, so it is called by name.
     */
    public int removeBond(BluetoothDevice device) {
        try {
            if ((Boolean) device.getClass().getMethod("removeBond").invoke(device)) {
                return Headset.DEVICE_UNBONDING;
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "removeBond failed", e);
        }
        return toHeadsetBondState(device.getBondState());
    }

    private static int toHeadsetBondState(int bondState) {
        switch (bondState) {
            case BluetoothDevice.BOND_BONDED:
                return Headset.DEVICE_BONDED;
            case BluetoothDevice.BOND_BONDING:
                return Headset.DEVICE_BONDING;
            default:
                return Headset.DEVICE_NOTBONDED;
        }
    }
}
