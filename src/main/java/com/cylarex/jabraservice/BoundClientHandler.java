/*
 * Keeps a process-wide registry of Messenger clients bound to the service and routes messages from
 * headset peers to them. Each client is wrapped in a BoundClient that watches its binder for
 * death, remembers the peer it is bound to, and holds flags that select it for unsolicited status,
 * Resound or transparent traffic. Lookup methods pick clients by Messenger, peer or flag, and the
 * distribute and publish methods build one fresh Message per selected client. When a client dies,
 * a send fails, or it is removed, close() releases any exclusive feature locks it held on its peer
 * and drops it from the shared list.
 */
package com.cylarex.jabraservice;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoundClientHandler {
    private static final String TAG = "BoundClientHandler";
    private static final boolean D = BuildConfig.LOGCAT;
    /**
     * Static and shared by every handler instance. CopyOnWriteArrayList lets a loop keep iterating
     * its snapshot while a failed send removes the dead client from the list.
     */
    private static List<BoundClient> boundClients = new CopyOnWriteArrayList<>();
    // message ids whose acks are not forwarded to other clients
    private static final List<Integer> irrelevantMsgIdsForNotification =
            Arrays.asList(MSG_SET_BODY_MONITOR_CONFIG_DATA, MSG_SET_BODY_MONITOR_RESET,
                    MSG_SET_BODY_MONITOR_START, MSG_SET_BODY_MONITOR_STOP, MSG_SET_OTA_SOFTWARE_VERSION);
    /**
     * Told about clients whose binder died or whose send failed; not called for removeClient or
     * deregisterAllClients.
     */
    private final BoundClientListener mBoundClientListener;

    public BoundClientHandler(BoundClientListener bcl) {
        mBoundClientListener = bcl;
    }

    /**
     * Matching uses Messenger.equals and returns the first hit; a null replyTo or an unknown one
     * yields null.
     */
    public static BoundClient clientFromReplyTo(Messenger replyTo) {
        if (replyTo != null) {
            for (BoundClient client : boundClients) {
                if (client != null && replyTo.equals(client.replyTo))
                    return client;
            }
        }
        if (D) Log.d(TAG, "clientFromReplyTo: " + replyTo + " not found");
        return null;
    }

    /**
     * The wrapper is returned even when it was not kept, so callers can test getClient() for null
     * to see whether registration took.
     */
    public BoundClient addNewClient(Messenger replyTo, int client_uid) {
        BoundClient bc = new BoundClient(replyTo, client_uid);
        // A client whose binder was already dead was closed in its constructor and is not kept.
        if (bc.getClient() != null) boundClients.add(bc);

        if (D) Log.d(TAG, "addNewClient: " + replyTo);

        return bc;
    }

    /**
     * Closes before removing, so the client's feature locks on its peer are released even though
     * it no longer receives the death callback.
     */
    public static void removeClient(Messenger replyTo) {
        BoundClient bc = clientFromReplyTo(replyTo);

        if (bc != null) {
            if (D) Log.d(TAG, "Removing client: " + replyTo);
            bc.close();
            boundClients.remove(bc);
        }
    }

    /**
     * True when at least one registered client is currently bound to this peer; false for a null
     * peer, since hasBtPeer rejects null.
     */
    public static boolean isBtPeerReferenced(BtPeer btPeer) {
        for (BoundClient bc : boundClients) {
            if (bc != null && bc.hasBtPeer(btPeer)) return true;
        }
        return false;
    }

    /**
     * Returns the first client that is bound to the peer and also owns the peer's MMI feature;
     * since ownership is exclusive, at most one such client is expected.
     */
    public static BoundClient clientFromMmiEvent(BtPeer btPeer, Integer event) {
        for (BoundClient client : boundClients) {
            if (client.hasBtPeer(btPeer) &&
                    btPeer.ownsFeature(BtPeer.ExclusiveFeature.MMI, client.replyTo)) {
                return client;
            }
        }

        if (D) Log.v(TAG, "No MMI client found for: " + btPeer.mHeadset.bluetoothAddress);
        return null;
    }

    /**
     * Collects every client bound to the peer that has enabled unsolicited messages; the returned
     * list is a new one, so it is not affected by later changes to the registry.
     */
    public static List<BoundClient> unsolicitedClientsFor(BtPeer btPeer) {
        List<BoundClient> result = new ArrayList<>();

        for (BoundClient bc : boundClients) {
            if (bc.hasBtPeer(btPeer) && bc.mUnsolicitedEnabled) result.add(bc);
        }

        if (result.isEmpty() && D) Log.v(TAG, "No unsolicited client found for: " + btPeer.mHeadset.bluetoothAddress);

        return result;
    }

    /**
     * First client bound to the peer with its Resound flag set, or null.
     */
    public static BoundClient resoundClient(BtPeer btp) {
        for (BoundClient client : boundClients) {

            if (client.hasBtPeer(btp) && client.hasResoundClient()) {
                return client;
            }
        }
        if (D) Log.d(TAG, "resoundClient - no MMI client found for");
        return null;

    }

    /**
     * First client bound to the peer with its transparent flag set, or null.
     */
    public static BoundClient transparentClient(BtPeer btp) {
        for (BoundClient client : boundClients) {
            if (client.hasBtPeer(btp) && client.hasTransparentClient()) {
                return client;
            }
        }

        if (D) Log.d(TAG, "No transparent client found for: " + btp.mHeadset.bluetoothAddress);
        return null;
    }

    /**
     * Closes each client, unlinking its death watch and releasing its locks, before clearing, so
     * no death callback or listener call follows for these clients.
     */
    public void deregisterAllClients() {
        for (BoundClient bc : boundClients) {
            bc.close();
        }

        boundClients.clear();

        if (D) Log.d(TAG, "All clients deregistered");
    }

    /**
     * Sends MSG_UNSOLICITED_STATUS with the serialized headset to every client that enabled
     * unsolicited messages for this peer. Returns false when no client received it.
     */
    public boolean update(BtPeer btPeer) {
        // The result reports whether any client was targeted, not whether each send succeeded; a
        // client that fails here is removed by send() but still counts.
        List<BoundClient> clients = unsolicitedClientsFor(btPeer);

        for (BoundClient bc : clients) {
            // A new Message is obtained for every client because a Message handed to
            // Messenger.send must not be reused.
            Message msg = Message.obtain(null, MSG_UNSOLICITED_STATUS, 0, 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_HEADSET, btPeer.mHeadset);
            msg.setData(bundle);
            if (D) Log.d(TAG, "Unsolicited msg to:" + bc.getClient());
            bc.send(msg);
        }

        return !clients.isEmpty();
    }

    /**
     * The reply id is the request id plus one and the reason goes in arg2, e.g. msg.what 40 with
     * reason 3 becomes a reply with what 41, arg2 3. The same bundle is attached to every reply.
     */
    public boolean publishOtaStatus(BtPeer btPeer, Message msg, Bundle bundle, int reason) {
        List<BoundClient> clients = unsolicitedClientsFor(btPeer);
        for (BoundClient bc : clients) {
            Message reply = Message.obtain(null, msg.what + 1, 0, reason);
            if (bundle != null) reply.setData(bundle);
            bc.send(reply);
        }
        return !clients.isEmpty();
    }

    /**
     * Tells every other client on the same peer which setting id changed (arg1) and who changed
     * it; ids in the skip list are dropped entirely.
     */
    public static void distributeSettingChangeNotification(@NonNull BtPeer btp, @Nullable Messenger owner, int msgId) {
        if (!irrelevantMsgIdsForNotification.contains(msgId)) {
            for (BoundClient bc : boundClients) {
                // The owner is excluded by reference comparison, so a null owner excludes no
                // client and every client bound to the peer is told.
                if (owner != bc.replyTo && bc.hasBtPeer(btp)) {
                    Bundle b = new Bundle();
                    Message msg = Message.obtain(null, MSG_NOTIFICATION_SETTING_CHANGED, msgId, 0);
                    b.putParcelable(KEY_OWNER_OF_CHANGED_SETTING, owner);
                    msg.setData(b);
                    bc.send(msg);
                }
            }
        } else {
            if (D) Log.d(TAG, "Skipping notification of ack to other clients");
        }
    }

    /**
     * The first payload byte becomes arg1 and the rest becomes the params array, e.g. {5, 1, 2}
     * gives arg1 5 and params {1, 2}; a one-byte payload gives empty params. An empty array throws
     * ArrayIndexOutOfBoundsException once a client bound to the peer is reached.
     */
    public static void distributeDeviceEvent(@NonNull BtPeer btp, byte[] msgPayload) {
        for (BoundClient bc : boundClients) {
            if (bc.hasBtPeer(btp)) {
                Bundle b = new Bundle();
                Message msg = Message.obtain(null, MSG_DEVICE_EVENT, msgPayload[0], 0); //Type
                b.putByteArray(KEY_DEVICE_EVENT_PARAMS, Arrays.copyOfRange(msgPayload, 1, msgPayload.length)); //Payload
                msg.setData(b);
                bc.send(msg);
            }
        }
    }

    /**
     * Splits the payload the same way as device events: byte 0 is the event type in arg1 and the
     * remaining bytes go under the voice assistant key.
     */
    public static void distributeVoiceAssistantEvent(@NonNull BtPeer btp, byte[] msgPayload) {
        Log.w(TAG, "distributeVoiceAssistantEvent" + msgPayload.toString());
        for (BoundClient bc : boundClients) {
            if (bc.hasBtPeer(btp)) {
                Bundle b = new Bundle();
                Message msg = Message.obtain(null, MSG_VOICE_ASSISTANT_EVENT, msgPayload[0], 0); //Type
                b.putByteArray(KEY_VOICE_ASSISTANT_EVENT_PARAMS, Arrays.copyOfRange(msgPayload, 1, msgPayload.length)); //Payload
                msg.setData(b);
                bc.send(msg);
            }
        }
    }

    public interface BoundClientListener {
        void onClientGone(BoundClient client);
    }

    /**
     * Inner (non-static) class, so each client reaches the listener of the handler that created
     * it, while sharing the static registry with all handlers.
     */
    public class BoundClient {
        private BtPeer btPeer;
        private Messenger replyTo;
        private int mClientUID;
        private boolean mUnsolicitedEnabled;
        private boolean mHasTransparentClient;
        private boolean mHasResoundClient;
        /**
         * Notifies the listener before close() so it still sees the client's Messenger and peer;
         * close() then clears them. Also called directly from the constructor and from send() on
         * RemoteException.
         */
        private IBinder.DeathRecipient mClientDeathHandler = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                final BoundClient bc = BoundClient.this;
                if (D) Log.w(TAG, "Elvis has left the building: " + bc.getClient());

                if (mBoundClientListener != null) mBoundClientListener.onClientGone(bc);

                bc.close();
                boundClients.remove(bc);
            }
        };

        BoundClient(Messenger peer, int client_uid) {
            replyTo = peer;
            mClientUID = client_uid;
            try {
                // Flags 0 is the only value used here; if the binder is already dead, linkToDeath
                // throws and the client is closed at once, leaving replyTo null.
                replyTo.getBinder().linkToDeath(mClientDeathHandler, 0); // see if client goes away
            } catch (RemoteException e) {
                if (D) Log.w(TAG, "peer already gone?");
                mClientDeathHandler.binderDied();
            }
        }

        public Messenger getClient() {
            return replyTo;
        }
        public int getClientUID() {
            return mClientUID;
        }
        public void setBtPeer(BtPeer p) {
            if (D) Log.v(TAG, "setting BtPeer: " + (p == null ? "null" : p));
            btPeer = p;
        }
        public BtPeer getBtPeer() {
            return btPeer;
        }
        /**
         * Compares with the argument's equals; a null argument or a client with no peer set gives
         * false.
         */
        public boolean hasBtPeer(BtPeer p) {
            return p != null && p.equals(btPeer);
        }
        /**
         * A failed send means the client is gone, so it is handled as its death: its feature
         * locks are released and it leaves the list.
         */
        public void send(Message msg) {
            // Reads the field once, so a close() that nulls replyTo cannot swap the target
            // mid-call; after close every send is silently dropped.
            final Messenger target = replyTo;
            if (target != null) {
                try {
                    target.send(msg);
                } catch (android.os.RemoteException e) {
                    if (D) Log.i(TAG, "Client " + target + " is gone..");
                    mClientDeathHandler.binderDied();
                }
            }
        }
        public void enableUnsolicited(boolean enable) {
            mUnsolicitedEnabled = enable;
        }
        public void setHasResoundClient(boolean hasClient) {
            mHasResoundClient = hasClient;
        }
        public void setHasTransparentClient(boolean hasClient) {
            mHasTransparentClient = hasClient;
        }
        public boolean hasResoundClient() {
            return mHasResoundClient;
        }
        public boolean hasTransparentClient() {
            return mHasTransparentClient;
        }
        /**
         * Safe to call again: after the first call replyTo is null, so the unlink and lock release
         * are skipped and only the reset of fields repeats.
         */
        void close() {
            if (replyTo != null) {
                // just to avoid receiving the callback...
                try {
                    // Unlinking stops a later binderDied from closing and removing this client a
                    // second time; a false result or NoSuchElementException only means there was
                    // nothing to unlink.
                    boolean unlinked = replyTo.getBinder().unlinkToDeath(mClientDeathHandler, 0);
                    if (!unlinked) {
                        if (D) Log.w(TAG, "peer already gone?");
                    }
                } catch (NoSuchElementException e) {
                    if (D) Log.w(TAG, "peer not registered?");
                }

                BtPeer btp = btPeer;
                if (btp != null) {
                    // remove feature locks...
                    if (btp.ownsFeature(BtPeer.ExclusiveFeature.MMI, replyTo)) {
                        btp.clearFeatureOwner(BtPeer.ExclusiveFeature.MMI);
                        btp.clearRegisteredMmiEvents();
                    }

                    if (btp.ownsFeature(BtPeer.ExclusiveFeature.BODYMONITOR, replyTo)) {
                        btp.clearFeatureOwner(BtPeer.ExclusiveFeature.BODYMONITOR);
                    }

                    if (btp.ownsFeature(BtPeer.ExclusiveFeature.FWU, replyTo)) {
                        btp.clearFeatureOwner(BtPeer.ExclusiveFeature.FWU);
                    }
                }
            }

            // Clearing all state afterwards makes the client match no peer and no flag lookup,
            // even if a stale reference remains in a snapshot being iterated.
            replyTo = null;
            btPeer = null;
            mUnsolicitedEnabled = false;
            mHasTransparentClient = false;
            mHasResoundClient = false;
        }

        @Override
        public String toString() {
            return (replyTo != null ? replyTo.toString() : "(null)") + ", " +
                    (btPeer == null ? "null" : btPeer.mHeadset.bluetoothAddress);
        }
    }
}
