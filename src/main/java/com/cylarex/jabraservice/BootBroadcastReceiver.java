/*
 * Keeps a stored record of the Bluetooth bonding and ACL link state of devices that
 * Utils.isJabraDevice accepts, and turns system Bluetooth broadcasts into link-state events that
 * it sends to other apps. Each onReceive call reloads three JSON-encoded collections and the
 * registered receiver map from the default shared preferences. It then maps the incoming action to
 * a LinkEvent, updates the collections, writes them back and broadcasts the chosen events. No
 * state lives in fields, so each call relies on the previous call having stored its result. The
 * static helpers read and write the same preference keys, so other components can register
 * receivers or query connected addresses.
 */
package com.cylarex.jabraservice;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the Bluetooth link state of Jabra devices and rebroadcasts the changes
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BootBroadcastReceiver";
    private static final boolean D = BuildConfig.LOGCAT;
    /**
     * The action string is matched literally in onReceive and handled the same way as
     * BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.
     */
    public static final String BROADCAST_HEADSET_ACTION_STATE_CHANGED = "android.bluetooth.headset.action.STATE_CHANGED";

    /**
     * Preference keys for the stored state: a JSON object of address to link count, and two JSON
     * arrays of addresses. BCAST_RECEIVERS holds a JSON object of package name to receiver class
     * name and is shared with the static helpers below.
     */
    private static final String DEVICES_ACL_CONNECTED = "DEVICE_ACL_CONNECTED2";
    private static final String DEVICES_ACL_PENDING   = "DEVICE_ACL_PENDING2";
    private static final String DEVICES_BONDING       = "DEVICE_BONDING2";
    private static final String BCAST_RECEIVERS       = "BCAST_RECEIVERS";
    /**
     * Classifies one incoming broadcast and only drives the switch in onReceive; it is never sent
     * out, because the outgoing ids come from JabraServiceConstants.
     */
    private enum LinkEvent { UNKNOWN,
                             BONDING,
                             BONDED,
                             BOND_NONE,
                             ACL_CONNECTED,
                             ACL_DISCONNECTED,
                             HS_PROF_DISCONNECTED,
                             HS_PROF_CONNECTED,
                             A2DP_PROF_DISCONNECTED,
                             A2DP_PROF_CONNECTED
    }
    /**
     * Send a link state changed broadcast for each event
     * @param events - ids of the events
     */
    private void sendStateChangedBroadcast(String address, ArrayList<Integer> events, Context context, Map<String,String> bcastReceivers) {
        if (D) Log.v(TAG, "Broadcasting events:" + events.toString());

        // send an event for each event
        for (Integer event : events) {
            // Each event gets a new intent carrying the device address and the event id; with no
            // component set, the first send reaches any receiver registered for the action.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_JABRA_STATE_CHANGED);
            broadcastIntent.putExtra(BROADCAST_JABRA_STATE_CHANGED_DEVICE, address);
            broadcastIntent.putExtra(BROADCAST_JABRA_STATE_CHANGED_EVENT , event.intValue());

            context.sendBroadcast(broadcastIntent);

            // now send to the explicitly registered applications
            if ((bcastReceivers != null) && !bcastReceivers.isEmpty()) {
                // The same intent object is reused and its component is overwritten for each
                // registered package, so each event goes out once implicitly and once per entry;
                // two events and two registered receivers give 2 × (1 + 2) = 6 sendBroadcast
                // calls.
                for (Map.Entry<String,String> entry : bcastReceivers.entrySet()) {
                    Log.v(TAG, " ...explicitly to: "+entry.getKey()+"::"+entry.getValue());
                    broadcastIntent.setClassName(entry.getKey(), entry.getValue());
                    context.sendBroadcast(broadcastIntent);
                }
            }
        }
    }

    /**
     * Called every time a broadcast is received
     * @param context  context of broadcast
     * @param intent   intent describing broadcast details
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Without an action nothing can be classified, so the call returns before touching
        // preferences.
        if (action == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor collects every write of this call, including the per-address entry from the
        // BOND_NONE branch, and is applied once after the collections are serialised.
        SharedPreferences.Editor editor = prefs.edit();

        /* Load up information */
        Set<String> bondingDevices      = new HashSet<>();
        Set<String> pendingDevices      = new HashSet<>();
        Map<String,Integer> aclConnectedDevices = new HashMap<>();
        Map<String,String> bcastReceivers = new HashMap<>(); // package name -> class name


        // Each stored collection is parsed on its own; when the stored text is missing or
        // malformed, the JSONException is swallowed and the collection keeps whatever was read
        // before the failure, usually nothing.
        try
        {   // get all explicitly registered application receivers
            String json = prefs.getString(BCAST_RECEIVERS, "");
            JSONObject o = new JSONObject(json);
            Iterator<String> iter = o.keys();
            while (iter.hasNext())
            {
                String packageName = iter.next();
                String className = o.getString(packageName);
                bcastReceivers.put(packageName, className);
            }
        } catch (JSONException e) {
        }

        try
        {
            // Link counts per address: how many ACL connects have been counted for a device
            // without a matching disconnect.
            String json = prefs.getString(DEVICES_ACL_CONNECTED, "");
            JSONObject o = new JSONObject(json);
            Iterator<String> iter = o.keys();
            while (iter.hasNext())
            {
                String addr = iter.next();
                Integer cnt = o.getInt(addr);
                aclConnectedDevices.put(addr, cnt);
            }

        } catch (JSONException e) {
        }

        // Addresses that entered the bonding state and have not yet finished bonding.
        try
        {
            String json = prefs.getString(DEVICES_BONDING, "");
            JSONArray o = new JSONArray(json);
            for (int n = 0; n < o.length(); n++) {
                bondingDevices.add(o.getString(n));
            }
        } catch (JSONException e) {
        }

        try
        {
            // Addresses whose ACL link came up while they were bonding; they wait here until the
            // bond outcome is known.
            String json = prefs.getString(DEVICES_ACL_PENDING, "");
            JSONArray o = new JSONArray(json);
            for (int n = 0; n < o.length(); n++) {
                pendingDevices.add(o.getString(n));
            }
        } catch (JSONException e) {
        }

        if(D) {
            Log.d(TAG, "action:" + action);
            Log.d(TAG, "bondingDevices     : " + bondingDevices.toString());
            Log.d(TAG, "aclPendingDevices  : " + pendingDevices.toString());
            Log.d(TAG, "aclConnectedDevices: " + aclConnectedDevices.toString());
        }

        // event stays UNKNOWN for actions and states not matched below, so those broadcasts change
        // nothing and send nothing; device stays null for adapter, boot and shutdown actions.
        LinkEvent event = LinkEvent.UNKNOWN;
        ArrayList<Integer> broadcastEvents = new ArrayList<Integer>();
        BluetoothDevice device = null;

        if(action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            Bundle b = intent.getExtras();
            // Bundle.getInt returns 0 for a missing extra; any state other than the three bond
            // states leaves event as UNKNOWN.
            Integer state = b.getInt(BluetoothDevice.EXTRA_BOND_STATE);
            Integer previous_state = b.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (D)
                Log.d(TAG, "Bond change on " + device + ":" + previous_state + "->" + state);

            switch (state) {
                case BluetoothDevice.BOND_BONDING:
                    event = LinkEvent.BONDING;
                    break;
                case BluetoothDevice.BOND_BONDED:
                    event = LinkEvent.BONDED;
                    break;
                case BluetoothDevice.BOND_NONE:
                    event = LinkEvent.BOND_NONE;
                    break;
            }
        }
        else if(action.equals(BROADCAST_HEADSET_ACTION_STATE_CHANGED)){
            Bundle b = intent.getExtras();
            Integer state = b.getInt(BluetoothProfile.EXTRA_STATE);
            Integer previous_state = b.getInt(BluetoothProfile.EXTRA_PREVIOUS_STATE);
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (D)
                Log.d(TAG, "Headset state change: " + b + " " + state + " " + previous_state + " " + device);

            // Only the fully connected and fully disconnected states are reported; connecting and
            // disconnecting states fall through as UNKNOWN.
            switch (state) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    event = LinkEvent.HS_PROF_DISCONNECTED;
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    event = LinkEvent.HS_PROF_CONNECTED;
                    break;
            }
        }
        else if(action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            Bundle b = intent.getExtras();
            Integer state = b.getInt(BluetoothProfile.EXTRA_STATE);
            Integer previous_state = b.getInt(BluetoothProfile.EXTRA_PREVIOUS_STATE);
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (D)
                Log.d(TAG, "Headset Profile state change: " + state + " " + previous_state + " " + device);

            // Uses the same mapping as the legacy headset action above, so both actions yield
            // identical HS events.
            switch (state) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    event = LinkEvent.HS_PROF_DISCONNECTED;
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    event = LinkEvent.HS_PROF_CONNECTED;
                    break;
            }
        }
        else if(action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
            Bundle b = intent.getExtras();
            Integer state = b.getInt(BluetoothProfile.EXTRA_STATE);
            Integer previous_state = b.getInt(BluetoothProfile.EXTRA_PREVIOUS_STATE);
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (D)
                Log.d(TAG, "A2DP Profile state change: " + state + " " + previous_state + " " + device);

            // A2DP has its own pair of events, so clients can tell the media profile apart from
            // the headset profile.
            switch (state) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    event = LinkEvent.A2DP_PROF_DISCONNECTED;
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    event = LinkEvent.A2DP_PROF_CONNECTED;
                    break;
            }
        }
        else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) ||
                 action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) ||
                 action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {

            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The per-address preference entry is read here only for the log line; the BOND_NONE
            // branch is the one that writes it.
            String oldStat = prefs.getString(device.getAddress(), "");
            if(D) Log.d(TAG, "ACL state change on:" + device.getAddress() + ". " + oldStat + "->" + action);
            // ACTION_ACL_DISCONNECT_REQUESTED matches neither test, so it leaves event UNKNOWN and
            // changes no state.
            if (action.toString().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                event = LinkEvent.ACL_DISCONNECTED;
            }
            else if (action.toString().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                event = LinkEvent.ACL_CONNECTED;
            }
        }
        else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // Turning the adapter off drops every link, so all three collections are emptied and
            // other adapter states are ignored; device stays null here, so nothing is broadcast.
            switch(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                case BluetoothAdapter.STATE_OFF:
                    aclConnectedDevices.clear();
                    pendingDevices.clear();
                    bondingDevices.clear();
                    break;
            }
        }

        // check if device is a Jabra bluetooth
        if(device!=null)
        {
            // If Utils.isJabraDevice rejects the device, device is cleared, which skips both the
            // state update and the broadcast; the collections are still written back unchanged.
            final BluetoothDevice finalDevice = device; //the values passing to inner classes must be final
            if (!Utils.isJabraDevice(new IBluetoothInfoProvider()
            {
                @Override
                public String getAddress() { return finalDevice.getAddress(); }

                @Override
                public String getName()    { return finalDevice.getName(); }
            })
            ) device = null;
        }

        if (device!=null)
        {
            // The values added to broadcastEvents are the integer ids statically imported from
            // JabraServiceConstants, not LinkEvent constants, even where the names match.
            switch (event)
            {
                case UNKNOWN:
                    if (D) Log.d(TAG, "Unknown");
                    break;

                case BONDING:
                    if (D) Log.d(TAG, "Bonding");
                    // Marks the address so that an ACL connect arriving before bonding ends is
                    // parked in pendingDevices instead of being counted.
                    bondingDevices.add(device.getAddress());
                    broadcastEvents.add(BONDING);
                    break;

                case BONDED:
                    if (D) Log.d(TAG, "Bonded");
                    broadcastEvents.add(BONDED);

                    // A device parked during bonding gets two events in a fixed order, BONDED
                    // first and then ACL_CONNECTED_AFTER_BONDING.
                    if (pendingDevices.contains(device.getAddress())) {
                        pendingDevices.remove(device.getAddress());
                        if (D) Log.d(TAG, "Device has bonded - proceed");
                        broadcastEvents.add(ACL_CONNECTED_AFTER_BONDING);
                        // Its ACL link is up, so it is now counted like any other link.
                        aclConnectedDevices.put(device.getAddress(), 1);
                    }

                    // A device that bonds without a parked link gets only BONDED and is simply
                    // removed from the bonding set.
                    bondingDevices.remove(device.getAddress());
                    break;

                case BOND_NONE:
                    if (D) Log.d(TAG, "Bond none");

                    // A parked device whose bonding fails is dropped from pending without being
                    // counted, and its per-address preference entry is set instead.
                    if (pendingDevices.contains(device.getAddress())) {
                        pendingDevices.remove(device.getAddress());
                        if (D) Log.d(TAG, "Device has unbonded - proceed");
                        // TODO: what about the re-bonded devices?
                        // we assume a connection is in progress... so we update this
                        editor.putString(device.getAddress(), BluetoothDevice.ACTION_ACL_CONNECTED);
                    }
                    bondingDevices.remove(device.getAddress());
                    broadcastEvents.add(BOND_NONE);
                    break;

                case ACL_CONNECTED:
                    // The bonding check runs first, so a device that is still bonding is added to
                    // pending and the next test keeps it out of the count.
                    if (bondingDevices.contains(device.getAddress())) {
                        pendingDevices.add(device.getAddress());
                    }

                    // A device seen on the ACL link while it is still bonding is parked in the
                    // pending set and left out of the link count, so no event 2 goes out for it.
                    // Once bonding ends it is reported as event 3 and counted (BONDED), or dropped
                    // from pending without being counted (BOND_NONE).
                    if (!pendingDevices.contains(device.getAddress())) {
                        // Worked example: a first connect finds no entry, treats the count as 0,
                        // queues ACL_CONNECTED and stores 1; a second connect on the same address
                        // stores 2 and queues nothing.
                        Integer i = aclConnectedDevices.get(device.getAddress());
                        if (i == null) {i = 0; broadcastEvents.add(ACL_CONNECTED);}
                        aclConnectedDevices.put(device.getAddress(), i + 1);
                    }
                    break;

                case ACL_DISCONNECTED:
                    // only signal clients when the last ACL link is gone
                    Integer i = aclConnectedDevices.get(device.getAddress());
                    // Continuing the example, a disconnect at count 2 stores 1 with no event; the
                    // next disconnect at count 1, or one for an address never counted, removes the
                    // address from all three collections and queues ACL_DISCONNECTED.
                    if (i != null && i > 1) {
                        aclConnectedDevices.put(device.getAddress(), i - 1);
                    }
                    else {
                        aclConnectedDevices.remove(device.getAddress());
                        pendingDevices.remove(device.getAddress());
                        bondingDevices.remove(device.getAddress());
                        broadcastEvents.add(ACL_DISCONNECTED);
                    }
                    break;
                // Profile events have no stored state and are passed straight through to clients.
                case HS_PROF_DISCONNECTED:
                    if (D) Log.d(TAG, "Hs Prof Disconnected");
                    broadcastEvents.add(HS_PROF_DISCONNECTED);
                    break;
                case HS_PROF_CONNECTED:
                    if (D) Log.d(TAG, "Hs Prof Connected");
                    broadcastEvents.add(HS_PROF_CONNECTED);
                    break;
                case A2DP_PROF_DISCONNECTED:
                    if (D) Log.d(TAG, "A2DP Prof Disconnected");
                    broadcastEvents.add(A2DP_PROF_DISCONNECTED);
                    break;
                case A2DP_PROF_CONNECTED:
                    if (D) Log.d(TAG, "A2DP Prof Connected");
                    broadcastEvents.add(A2DP_PROF_CONNECTED);
                    break;
            }
        }

        // Shutdown clears everything just as adapter off does, so a fresh boot starts with no
        // links, pending or bonding devices; boot completed changes nothing beyond the write
        // below.
        if(action.equals(Intent.ACTION_SHUTDOWN)) {
            aclConnectedDevices.clear();
            pendingDevices.clear();
            bondingDevices.clear();
        }
        else if(action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (D) Log.d(TAG, "Boot completed");
        }

        /* Persist changes */
        JSONArray bondingO = new JSONArray();
        // All three collections are rewritten on every call, including calls where nothing
        // changed.
        for (String dev : bondingDevices) {
            bondingO.put(dev);
        }
        editor.putString(DEVICES_BONDING, bondingO.toString());

        JSONArray pendingO = new JSONArray();
        for (String dev : pendingDevices) {
            pendingO.put(dev);
        }
        editor.putString(DEVICES_ACL_PENDING, pendingO.toString());

        JSONObject aclO = new JSONObject();
        for (Map.Entry<String,Integer> dev : aclConnectedDevices.entrySet()) {
            // An entry whose put throws is skipped instead of stopping the save.
            try {
                aclO.put(dev.getKey(), dev.getValue());
            } catch (JSONException e) {
            }
        }

        editor.putString(DEVICES_ACL_CONNECTED, aclO.toString());
        // apply writes in the background; the broadcast below is built from the in-memory
        // collections and does not wait for the write.
        editor.apply();

        if(D) {
            Log.d(TAG, "out:");
            Log.d(TAG, "bondingDevices     : " + bondingDevices.toString());
            Log.d(TAG, "aclPendingDevices  : " + pendingDevices.toString());
            Log.d(TAG, "aclConnectedDevices: " + aclConnectedDevices.toString());
        }

        // broadcast the events
        if (device != null) {
            // Sends only for a device that passed the Utils.isJabraDevice check; when no event was
            // queued, the loop sends nothing.
            sendStateChangedBroadcast(device.getAddress(), broadcastEvents, context, bcastReceivers);
        }
    }

    /* helper functions */

    /**
     * Add an application to the Client Events listener list, or remove it when no class name is given.
     */
    public static void registerConnectionBroadcastReceiver(Context c, String aPackageName, String aClassName) {
        // This is a read-modify-write of the same BCAST_RECEIVERS map that onReceive reads; each
        // package maps to one class name, so registering a package again replaces its earlier
        // class.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        if (prefs != null) {
            Map<String,String> bcastReceivers = new HashMap<>(); // package name -> class name

            try
            {   // get all explicitly registered application receivers
                String json = prefs.getString(BCAST_RECEIVERS, "");
                JSONObject o = new JSONObject(json);
                Iterator<String> iter = o.keys();
                while (iter.hasNext())
                {
                    String packageName = iter.next();
                    String className = o.getString(packageName);
                    bcastReceivers.put(packageName, className);
                }
            } catch (JSONException e) {
            }

            // A null package name leaves the map unchanged, but the map is still serialised and
            // written back.
            if (aPackageName != null) {
                // if the className is null/empty, an existing receiver is removed from the list... not a big deal
                if ((aClassName != null) && !aClassName.isEmpty()) {
                    bcastReceivers.put(aPackageName, aClassName);
                }
                else {
                	bcastReceivers.remove(aPackageName);
                }
            }

            // The stored value is replaced by the full map rebuilt here.
            JSONObject jmap = new JSONObject();
            // put all registered receiver info into JSON map
            for (Map.Entry<String,String> entry : bcastReceivers.entrySet()) {
                try {
                    jmap.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // should never happen as key and value are strings
                }
            }
            
            // overwrite the client list stored in the preferences
            prefs.edit().putString(BCAST_RECEIVERS, jmap.toString()).apply();
        }
    }

    /**
     * Gets the list of connected Bluetooth devices
     * @param c the context of the caller
     * @return set with mac addresses of devices
     */
    public static Set<String> getAclConnectedDevices(Context c) {
        // Returns only the addresses from the stored link-count map, without their counts; the set
        // is empty when nothing is stored or the stored text does not parse.
        Set<String> devs = new HashSet<>();
        // load up
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            if (prefs != null) {
                String json = prefs.getString(DEVICES_ACL_CONNECTED, "");
                JSONObject o = new JSONObject(json);
                Iterator<String> iter = o.keys();
                while (iter.hasNext()) {
                    String addr = iter.next();
                    devs.add(addr);
                }
            }
        }
        catch (JSONException e) { }

        return devs;
    }
}
