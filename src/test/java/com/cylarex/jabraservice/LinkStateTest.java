/*
 * Checks how the receivers declared in the manifest turn the system's bond, ACL and profile
 * intents for matching devices into STATE_CHANGED broadcasts with an event number. It also checks
 * the list of ACL-connected devices they keep. Each system intent is broadcast and the looper
 * pumped; events() then collects the implicit STATE_CHANGED broadcasts since its previous call.
 * Covered are the event number per intent, counting of repeated ACL links, and a device seen while
 * bonding. Also covered are ignoring devices whose names don't match, clearing state on adapter
 * off and shutdown, and explicit copies to a receiver a client registered.
 */
package com.cylarex.jabraservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 1: the system's Bluetooth intents become STATE_CHANGED broadcasts, through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LinkStateTest {
    private final ServiceHarness h = new ServiceHarness();
    /**
     * Initialized after h, which is declared above it, so the harness exists when the device is
     * made.
     */
    private final BluetoothDevice headset = h.device(ServiceHarness.ADDRESS, "Jabra Headset");

    @After
    public void tearDown() {
        h.close();
    }

    private void system(String action, BluetoothDevice device, String extra, int state) {
        final Intent intent = new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // ACL intents carry no state extra.
        if (extra != null) {
            intent.putExtra(extra, state);
        }
        h.app.sendBroadcast(intent);
        ServiceHarness.pump();
    }

    /** The events of the STATE_CHANGED broadcasts sent since the last call, implicit ones only. */
    private List<Integer> events() {
        final List<Integer> events = new ArrayList<>();
        for (Intent i : shadowOf(h.app).getBroadcastIntents()) {
            // Explicit copies for client receivers have a component and are skipped; every
            // implicit one must name this headset.
            if ("com.cylarex.jabraservice.action.STATE_CHANGED".equals(i.getAction()) && i.getComponent() == null) {
                assertEquals(ServiceHarness.ADDRESS, i.getStringExtra("com.cylarex.jabraservice.device"));
                events.add(i.getIntExtra("com.cylarex.jabraservice.event", -1));
            }
        }
        // Clearing makes each call see only what was sent since the previous one.
        shadowOf(h.app).clearBroadcastIntents();
        return events;
    }

    @Test
    public void systemIntentsBecomeStateChangedEvents() {
        system(BluetoothDevice.ACTION_BOND_STATE_CHANGED, headset, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        system(BluetoothDevice.ACTION_ACL_CONNECTED, headset, null, 0);
        system(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, headset, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        system("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED", headset, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        system(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, headset, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        system("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED", headset, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        system(BluetoothDevice.ACTION_ACL_DISCONNECTED, headset, null, 0);
        system(BluetoothDevice.ACTION_BOND_STATE_CHANGED, headset, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        // Bond bonded gives 6, ACL up 2, headset profile up 8, A2DP up 10, headset profile down 7,
        // A2DP down 9, ACL down 1 and bond none 4.
        assertEquals(List.of(6, 2, 8, 10, 7, 9, 1, 4), events());
    }

    @Test
    public void aclLinksAreCountedAndOnlyTheFirstAndLastAreReported() {
        // Links are counted per device; only the step from 0 to 1 and the step from 1 to 0 are
        // reported, so the second connect and the first disconnect send nothing.
        system(BluetoothDevice.ACTION_ACL_CONNECTED, headset, null, 0);
        system(BluetoothDevice.ACTION_ACL_CONNECTED, headset, null, 0);
        assertEquals(List.of(2), events());
        assertEquals(List.of(ServiceHarness.ADDRESS), new ArrayList<>(BootBroadcastReceiver.getAclConnectedDevices(h.app)));
        system(BluetoothDevice.ACTION_ACL_DISCONNECTED, headset, null, 0);
        assertEquals(List.of(), events());
        system(BluetoothDevice.ACTION_ACL_DISCONNECTED, headset, null, 0);
        assertEquals(List.of(1), events());
        assertTrue(BootBroadcastReceiver.getAclConnectedDevices(h.app).isEmpty());
    }

    @Test
    public void deviceSeenOnAclWhileBondingWaitsForTheBond() {
        system(BluetoothDevice.ACTION_BOND_STATE_CHANGED, headset, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING);
        // ACL while bonding gives 5 and waits; the bond completing then gives 6 followed by 3, and
        // only then is the device listed.
        system(BluetoothDevice.ACTION_ACL_CONNECTED, headset, null, 0);
        assertEquals(List.of(5), events());
        system(BluetoothDevice.ACTION_BOND_STATE_CHANGED, headset, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        assertEquals(List.of(6, 3), events());
        assertEquals(List.of(ServiceHarness.ADDRESS), new ArrayList<>(BootBroadcastReceiver.getAclConnectedDevices(h.app)));
        system(BluetoothDevice.ACTION_ACL_DISCONNECTED, headset, null, 0);
        assertEquals(List.of(1), events());

        // If bonding ends in BOND_NONE instead, 5 is followed by 4, and the device is not listed.
        system(BluetoothDevice.ACTION_BOND_STATE_CHANGED, headset, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING);
        system(BluetoothDevice.ACTION_ACL_CONNECTED, headset, null, 0);
        system(BluetoothDevice.ACTION_BOND_STATE_CHANGED, headset, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        assertEquals(List.of(5, 4), events());
        assertTrue(BootBroadcastReceiver.getAclConnectedDevices(h.app).isEmpty());
    }

    @Test
    public void otherDevicesAreIgnoredAndAdapterOffClearsTheState() {
        final BluetoothDevice other = h.device("00:11:22:33:44:55", "Speaker");
        // "Speaker" doesn't match, so nothing is sent; "JABRA Other" is counted despite its
        // upper-case name.
        system(BluetoothDevice.ACTION_ACL_CONNECTED, other, null, 0);
        assertEquals(List.of(), events());

        final BluetoothDevice named = h.device("00:11:22:33:44:66", "JABRA Other");
        system(BluetoothDevice.ACTION_ACL_CONNECTED, named, null, 0);
        system(BluetoothDevice.ACTION_ACL_CONNECTED, headset, null, 0);
        assertEquals(2, BootBroadcastReceiver.getAclConnectedDevices(h.app).size());
        shadowOf(h.app).clearBroadcastIntents();

        // Adapter off empties the ACL list, and a shutdown broadcast does the same.
        h.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ServiceHarness.pump();
        assertTrue(BootBroadcastReceiver.getAclConnectedDevices(h.app).isEmpty());
        system(BluetoothDevice.ACTION_ACL_CONNECTED, headset, null, 0);
        h.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ServiceHarness.pump();
        assertTrue(BootBroadcastReceiver.getAclConnectedDevices(h.app).isEmpty());
    }

    @Test
    public void clientRegistersAnExplicitReceiverAndGetsTheAclList() throws Exception {
        h.bind();
        // The calling uid must map to a package so the service can address the client's receiver.
        shadowOf(h.app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), "com.example.client");
        final Bundle b = new Bundle();
        b.putString("com.cylarex.jabraservice.classname", "com.example.client.Receiver");
        // Request 1020 with a class name registers that receiver for explicit copies of each
        // event.
        h.send(1020, 0, 0, b);
        system(BluetoothDevice.ACTION_ACL_CONNECTED, headset, null, 0);

        Intent explicit = null;
        for (Intent i : shadowOf(h.app).getBroadcastIntents()) {
            if (i.getComponent() != null) {
                explicit = i;
            }
        }
        assertEquals("com.example.client.Receiver", explicit.getComponent().getClassName());
        assertEquals(2, explicit.getIntExtra("com.cylarex.jabraservice.event", -1));

        // Request 508 returns the ACL-connected addresses in reply 509.
        h.send(508, 0, 0, null);
        final Message acl = h.await(509);
        assertEquals(List.of(ServiceHarness.ADDRESS),
                acl.getData().getStringArrayList("com.cylarex.jabraservice.headset_acl_connected"));

        // 1020 with an empty bundle drops the registration, so later events go out only as
        // implicit broadcasts.
        h.send(1020, 0, 0, new Bundle());
        shadowOf(h.app).clearBroadcastIntents();
        system(BluetoothDevice.ACTION_ACL_DISCONNECTED, headset, null, 0);
        for (Intent i : shadowOf(h.app).getBroadcastIntents()) {
            assertNull(i.getComponent());
        }
    }
}
