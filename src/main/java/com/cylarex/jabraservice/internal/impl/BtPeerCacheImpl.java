/*
 * Keeps the known Bluetooth peers in a static CopyOnWriteArrayList. Every instance shares that one
 * list, and iteration works on a snapshot that concurrent adds or removes cannot disturb. Lookups
 * by address or by id return the first match, or null. Removal closes a peer only when
 * BoundClientHandler reports that no client references it. destroy closes every peer and then
 * clears the list.
 */
package com.cylarex.jabraservice.internal.impl;

import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.internal.IBtPeerCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BtPeerCacheImpl implements IBtPeerCache {
    private static final String TAG = "BtPeerCacheImpl";
    /**
     * Because the list is static, it outlives any one instance, and destroy on one instance
     * empties it for all of them.
     */
    private static List<BtPeer> mBtVector = new CopyOnWriteArrayList<>();

    @Override
    public void addPeer(@NonNull BtPeer btp) {
        // There is no duplicate check: adding a peer with an address already present leaves two
        // entries, and lookups return the earlier one.
        mBtVector.add(btp);
    }

    @Override
    public BtPeer peerFromAddress(String address) {
        // A null address returns null without logging.
        if (address != null) {
            for (BtPeer b : mBtVector) {
                if (address.equals(b.mHeadset.bluetoothAddress)) {
                    return b;
                }
            }
            if (BuildConfig.LOGCAT)
                Log.d(TAG, "peerFromAddress - no match on address:" + address);
        }
        return null;
    }

    @Override
    public BtPeer peerFromId(int id) {
        BtPeer btpRet = null;
        for (BtPeer b : mBtVector) {
            if (b.getId() == id) {
                btpRet = b;
                break;
            }
        }
        if (btpRet == null) {
            if (BuildConfig.LOGCAT)
                Log.d(TAG, "peerFromId - no match on id:" + id);
        }
        return btpRet;
    }

    @Override
    public void removeUnreferencedPeers() {
        List<BtPeer> toBeRemoved = new ArrayList<>();
        // Unreferenced peers are closed during the loop but collected and removed together
        // afterwards, so the list is copied once instead of once per removal.
        for (BtPeer btp : mBtVector) {
            if (!BoundClientHandler.isBtPeerReferenced(btp)) {
                toBeRemoved.add(btp);

                //disconnect from headset nicely
                btp.close();
            }
        }
        mBtVector.removeAll(toBeRemoved);
    }

    @Override
    public void removeUnreferencedPeer(@NonNull BtPeer btp) {
        if (!BoundClientHandler.isBtPeerReferenced(btp)) {
            if (BuildConfig.LOGCAT)
                Log.d(TAG, "BtPeer is unreferenced: " + btp.toString());
            // The peer is removed from the list before it is closed.
            mBtVector.remove(btp);


            //disconnect from headset nicely
            btp.close();
        }
    }

    /**
     * Get a copy (at time of call) of the BtPeers
     *
     * @return List
     */
    @Override
    public List<BtPeer> listBtPeers() {
        return new ArrayList<>(mBtVector);
    }

    @Override
    public void destroy() {
        for (BtPeer btp : mBtVector) {
            btp.close();
        }
        mBtVector.clear();
    }
}
