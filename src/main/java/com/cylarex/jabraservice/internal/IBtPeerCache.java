package com.cylarex.jabraservice.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylarex.jabraservice.BtPeer;

import java.util.List;

public interface IBtPeerCache {

    void addPeer(@NonNull BtPeer btp);

    BtPeer peerFromAddress(@Nullable String address);

    BtPeer peerFromId(int id);

    void removeUnreferencedPeers(); //removes all peers without any client connected

    void removeUnreferencedPeer(@NonNull BtPeer btp);

    /**
     * Get a copy (at time of call) of the BtPeers
     *
     * @return List
     */
    List<BtPeer> listBtPeers();

    void destroy();
}
