/*
 * Tests a client's session with JabraService through ServiceHarness. Each test binds the service
 * and sends request codes from one or more client Messengers. It then checks the replies, the
 * unsolicited 601 updates, the broadcasts, the shared peer cache and the frames the
 * SimulatedHeadset receives. Each reply checked here carries its request's code plus one, with a
 * status in arg2 (0 on success, -1 or -2 on refusal). Link threads and delayed work finish after a
 * request is sent, so many checks run the looper with pumpUntil or advance its clock.
 */
package com.cylarex.jabraservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.cylarex.jabraservice.internal.impl.BtPeerCacheImpl;
import com.cylarex.jabraservice.stubs.SimulatedHeadset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Job 3: a client's session with the service and the headset link under it. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * A second headset address with the same leading three bytes as ADDRESS; 720 lists it beside
     * ADDRESS.
     */
    private static final String OTHER = "50:C9:71:00:00:02";
    /**
     * JUnit creates a new instance for each test, so each test gets its own harness and bound
     * service.
     */
    private final ServiceHarness h = new ServiceHarness();

    @After
    public void tearDown() {
        // Runs even after a failed test, so peers, clients and half-parsed frames held in the
        // static parse buffers do not leak into the next test.
        h.close();
    }

    /**
     * True once the headset has received a frame with cmd at byte 4 and subCmd at byte 5, skipping
     * frames whose first byte is 0xFF; a frame with 0x05 at byte 4 and 0x1E at byte 5 matches
     * got(headset, 5, 30).
     */
    static boolean got(SimulatedHeadset headset, int cmd, int subCmd) {
        for (byte[] f : headset.received()) {
            if (f[0] != (byte) 0xFF && f[4] == (byte) cmd && f[5] == (byte) subCmd) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the service's record for the client by its replyTo Messenger; a client with no record
     * makes this throw NullPointerException.
     */
    private static BtPeer peerOf(Messenger client) {
        return BoundClientHandler.clientFromReplyTo(client).getBtPeer();
    }

    /**
     * Runs only the work already queued and does not wait for the 501 reply, so a test can select
     * for clients other than h.client.
     */
    private void select(Messenger client, String address) throws Exception {
        h.post(client, 500, 0, 0, ServiceHarness.address(address));
        ServiceHarness.pump();
    }

    @Test
    public void clientSeesTheLinkComeUpAndGoDown() throws Exception {
        final SimulatedHeadset headset = h.connect(new SimulatedHeadset());
        assertEquals(ServiceHarness.ADDRESS, h.connected().bluetoothAddress);
        // connect() also leads to a started service intent whose event extra is 255.
        assertEquals(255, shadowOf(h.app).getNextStartedService().getIntExtra("com.cylarex.jabraservice.event", -1));

        // After the headset leaves, the latest 601 update says NOTCONNECTED but still carries the
        // address and the name set in device().
        headset.leave();
        ServiceHarness.pumpUntil(() -> h.connected().connected == Headset.ConnectStatus.NOTCONNECTED);
        assertEquals(ServiceHarness.ADDRESS, h.connected().bluetoothAddress);
        assertEquals("Jabra Headset", h.connected().bluetoothName);
    }

    @Test
    public void connectionStateIsBroadcastOncePidAndEarbudSupportAreKnown() throws Exception {
        // The headset holds bytes 0x4B, 0x83 for command 2, sub 0x11; the service reads the pid
        // low byte first, giving 0x834B.
        h.connect(new SimulatedHeadset().hold(2, 0x11, (byte) 0x4B, (byte) 0x83));
        ServiceHarness.pumpUntil(() -> h.connected().pid == 0x834B
                && h.connected().secondaryEarbudConnectionSupport == Headset.Supported.NO);
        Intent state = null;
        // Asserting null before each assignment fails the test if a second CONNECTION_STATE
        // broadcast is seen.
        for (Intent i : shadowOf(h.app).getBroadcastIntents()) {
            if ("com.cylarex.jabraservice.action.CONNECTION_STATE".equals(i.getAction())) {
                assertNull("sent once", state);
                state = i;
            }
        }
        assertEquals(0x834B, state.getIntExtra("pid", 0));
        assertEquals(1, state.getIntExtra("bt", 0));
        // The test expects sec to be -1 while secondary earbud support is NO.
        assertEquals(-1, state.getIntExtra("sec", 0));
    }

    @Test
    public void addressesAreValidatedAndRequestsNeedAPeer() throws Exception {
        // Binds without selecting a headset, so the 182 request has no peer and is refused with
        // -1.
        h.bind();
        h.send(182, 0, 0, null);
        assertEquals(-1, h.await(183).arg2);
        // After 312 the service keeps no record for this client.
        h.send(312, 0, 0, null);
        assertNull(BoundClientHandler.clientFromReplyTo(h.client));
        // Both a malformed address and 00:00:00:00:00:00 are refused with -2 in 501.
        h.send(500, 0, 0, ServiceHarness.address("not an address"));
        assertEquals(-2, h.await(501).arg2);
        h.send(500, 0, 0, ServiceHarness.address("00:00:00:00:00:00"));
        assertEquals(-2, h.await(501).arg2);

        // The address is taken out of surrounding text and lower case, and the peer stores it as
        // ADDRESS in upper case.
        h.send(500, 0, 0, ServiceHarness.address("addr 50:c9:71:00:00:01"));
        assertEquals(ServiceHarness.ADDRESS, peerOf(h.client).mHeadset.bluetoothAddress);
        // Even an unknown request code gets a reply, its code plus one, with -2.
        h.send(12345, 0, 0, null);
        assertEquals(-2, h.await(12346).arg2);
    }

    @Test
    public void peersAreReusedAndDroppedWhenNoClientUsesThem() throws Exception {
        h.bind();
        final List<Message> second = new ArrayList<>();
        final Messenger other = ServiceHarness.collector(second);
        select(h.client, ServiceHarness.ADDRESS);
        final BtPeer first = peerOf(h.client);
        // A second client that selects the same address shares the first client's BtPeer and gets
        // 501 with 0.
        select(other, ServiceHarness.ADDRESS);
        assertSame(first, peerOf(other));
        assertEquals(501, second.get(0).what);
        assertEquals(0, second.get(0).arg2);

        // Cleared first, so the empty check below covers only the repeated select: selecting the
        // address already chosen sends no reply and keeps the same peer.
        h.replies.clear();
        select(h.client, ServiceHarness.ADDRESS);
        assertTrue(h.replies.isEmpty());
        assertSame(first, peerOf(h.client));

        select(h.client, OTHER);
        assertEquals(OTHER, peerOf(h.client).mHeadset.bluetoothAddress);
        // A fresh BtPeerCacheImpl sees the peers the service made, so the cache is shared across
        // instances; the first peer stays while the other client still uses it.
        assertSame(first, new BtPeerCacheImpl().peerFromAddress(ServiceHarness.ADDRESS));
        select(other, OTHER);
        // It leaves the cache once the last client using it has moved to OTHER.
        assertNull(new BtPeerCacheImpl().peerFromAddress(ServiceHarness.ADDRESS));

        // The 312 is posted without running the looper; the 302 sent next runs both, after which
        // neither client has a record.
        h.post(other, 312, 0, 0, null);
        h.send(302, 0, 0, null);
        assertNull(BoundClientHandler.clientFromReplyTo(other));
        assertNull(BoundClientHandler.clientFromReplyTo(h.client));
        assertNotNull(new BtPeerCacheImpl().peerFromAddress(OTHER));
        // The OTHER peer outlives its last client until 2000 ms of looper clock pass; idleFor runs
        // the delayed work that drops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(new BtPeerCacheImpl().peerFromAddress(OTHER));
    }

    @Test
    public void pendingRequestsFailWhenTheLinkDrops() throws Exception {
        final SimulatedHeadset headset = h.connect(new SimulatedHeadset());
        h.send(182, 0, 0, null);
        h.send(100, 0, 0, null);
        // The link drops while the 182 and 100 requests are in flight; 100 is answered with -1 in
        // 101.
        headset.leave();
        assertEquals(-1, h.await(101).arg2);
        assertEquals(Headset.ConnectStatus.NOTCONNECTED, h.connected().connected);
    }

    @Test
    public void connectAndDisconnectIntentsDriveTheLink() throws Exception {
        final SimulatedHeadset headset = new SimulatedHeadset();
        h.device(ServiceHarness.ADDRESS, "Jabra Headset");
        headset.join();
        // Without the ACL broadcast that connect() sends, registering with 300 leaves the headset
        // NOTCONNECTED.
        h.bind();
        h.send(500, 0, 0, ServiceHarness.address(ServiceHarness.ADDRESS));
        h.send(300, 0, 0, null);
        assertEquals(Headset.ConnectStatus.NOTCONNECTED, h.connected().connected);

        // A connect broadcast naming the address brings the link up.
        h.app.sendBroadcast(new Intent("com.cylarex.jabraservice.broadcast_connect_headset")
                .putExtra("com.cylarex.jabraservice.headsetaddress", ServiceHarness.ADDRESS));
        ServiceHarness.pumpUntil(() -> h.connected().connected == Headset.ConnectStatus.CONNECTED);

        // The disconnect broadcast names no address; the test passes once the headset receives
        // command 5, sub-command 30, the same frame 514 leads to below.
        h.app.sendBroadcast(new Intent("com.cylarex.jabraservice.broadcast_disconnect_headset"));
        ServiceHarness.pumpUntil(() -> got(headset, 5, 30));
    }

    @Test
    public void stateChangedEventsReachThePeer() throws Exception {
        h.connect(new SimulatedHeadset());
        // Event 5 for this address makes the next update show DEVICE_BONDING.
        h.app.sendBroadcast(new Intent("com.cylarex.jabraservice.action.STATE_CHANGED")
                .putExtra("com.cylarex.jabraservice.device", ServiceHarness.ADDRESS)
                .putExtra("com.cylarex.jabraservice.event", 5));
        ServiceHarness.pump();
        assertEquals(Headset.DEVICE_BONDING, h.connected().bonded);

        h.app.sendBroadcast(new Intent("com.cylarex.jabraservice.action.STATE_CHANGED")
                .putExtra("com.cylarex.jabraservice.device", ServiceHarness.ADDRESS)
                .putExtra("com.cylarex.jabraservice.event", 7));
        ServiceHarness.pump();
        // A throwaway client selects OTHER so that event 9 names an address the service has a peer
        // for; the headset at ADDRESS stays CONNECTED right after it.
        select(ServiceHarness.collector(new ArrayList<>()), OTHER);
        h.app.sendBroadcast(new Intent("com.cylarex.jabraservice.action.STATE_CHANGED")
                .putExtra("com.cylarex.jabraservice.device", OTHER)
                .putExtra("com.cylarex.jabraservice.event", 9));
        ServiceHarness.pump();
        assertEquals(Headset.ConnectStatus.CONNECTED, h.connected().connected);
        // The link goes NOTCONNECTED only after 4000 ms of looper clock pass; pumpUntil then lets
        // the link threads finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        ServiceHarness.pumpUntil(() -> h.connected().connected == Headset.ConnectStatus.NOTCONNECTED);
    }

    @Test
    public void clientBondsUnbondsAndListsHeadsets() throws Exception {
        final SimulatedHeadset headset = h.connect(new SimulatedHeadset());
        final BluetoothDevice device = h.adapter.getRemoteDevice(ServiceHarness.ADDRESS);
        // Makes the shadow device's createBond succeed, so 510 reports DEVICE_BONDING.
        shadowOf(device).setCreatedBond(true);
        h.send(510, 0, 0, null);
        assertEquals(Headset.DEVICE_BONDING,
                ((Headset) h.await(511).getData().getSerializable("com.cylarex.jabraservice.headset")).bonded);
        h.send(512, 0, 0, null);
        assertEquals(Headset.DEVICE_UNBONDING,
                ((Headset) h.await(513).getData().getSerializable("com.cylarex.jabraservice.headset")).bonded);

        // Of the four bonded devices, two share the leading bytes of ADDRESS; 721's list must hold
        // exactly two entries.
        shadowOf(h.adapter).setBondedDevices(Set.of(device, h.device(OTHER, "GN iH 1"),
                h.device("00:11:22:33:44:55", "Speaker"), h.adapter.getRemoteDevice("00:11:22:33:44:77")));
        h.send(720, 0, 0, null);
        assertEquals(2, ((List<?>) h.await(721).getData()
                .getSerializable("com.cylarex.jabraservice.jabra_device_list")).size());

        // 514 leads to the same command 5, sub-command 30 frame as the disconnect broadcast.
        h.send(514, 0, 0, null);
        ServiceHarness.pumpUntil(() -> got(headset, 5, 30));
    }

    @Test
    public void aClientThatGoesAwayReleasesWhatItOwned() throws Exception {
        final SimulatedHeadset headset = h.connect(new SimulatedHeadset());
        final BtPeer btp = peerOf(h.client);
        // 304 with arg1 0x31 makes this client MMI owner and 222 makes it BODYMONITOR owner; FWU
        // ownership is set on the peer directly, and the 32/0 frame shows 222 reached the headset.
        h.send(304, 0x31, 0, null);
        h.send(222, 0, 0, null);
        btp.setFeatureOwner(BtPeer.ExclusiveFeature.FWU, h.client);
        ServiceHarness.pumpUntil(() -> got(headset, 32, 0));
        assertTrue(btp.ownsFeature(BtPeer.ExclusiveFeature.MMI, h.client));
        assertTrue(btp.ownsFeature(BtPeer.ExclusiveFeature.BODYMONITOR, h.client));

        // Calls the client's death recipient by reflection, as if its process had died, with no
        // real binder death.
        final Field death = BoundClientHandler.BoundClient.class.getDeclaredField("mClientDeathHandler");
        death.setAccessible(true);
        ((IBinder.DeathRecipient) death.get(BoundClientHandler.clientFromReplyTo(h.client))).binderDied();
        // Afterwards the headset gets frames 26/1 and 32/1, an unrelated Messenger may control
        // every feature the client held, and its record is gone.
        ServiceHarness.pumpUntil(() -> got(headset, 26, 1) && got(headset, 32, 1));
        final Messenger nobody = new Messenger(new Handler(Looper.getMainLooper()));
        assertTrue(btp.canControlFeature(BtPeer.ExclusiveFeature.MMI, nobody));
        assertTrue(btp.canControlFeature(BtPeer.ExclusiveFeature.BODYMONITOR, nobody));
        assertTrue(btp.canControlFeature(BtPeer.ExclusiveFeature.FWU, nobody));
        assertNull(BoundClientHandler.clientFromReplyTo(h.client));
    }

    @Test
    public void aClientThatCannotBeReachedReleasesWhatItOwned() throws Exception {
        h.connect(new SimulatedHeadset());
        final BtPeer btp = peerOf(h.client);
        // Every transact throws DeadObjectException, so each send to this Messenger fails. equals
        // and hashCode go by identity so the service can find the client again by its replyTo.
        // Other boolean methods answer true.
        final Messenger dead = new Messenger((IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[]{IBinder.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transact": throw new DeadObjectException();
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                }));
        select(dead, ServiceHarness.ADDRESS);
        // Replies to this client cannot be delivered, yet its 304 still makes it MMI owner.
        h.post(dead, 304, 0x31, 0, null);
        ServiceHarness.pumpUntil(() -> btp.ownsFeature(BtPeer.ExclusiveFeature.MMI, dead));

        // Once h.client's 244 with arg1 1 is answered, the test waits until MMI is free for
        // h.client and the dead client's record has been removed.
        h.send(244, 1, 0, null);
        h.await(245);
        ServiceHarness.pumpUntil(() -> btp.canControlFeature(BtPeer.ExclusiveFeature.MMI, h.client));
        assertNull(BoundClientHandler.clientFromReplyTo(dead));
    }

    @Test
    public void withoutBluetoothTheServiceRefusesBindsAndStopsCleanly() {
        // With Bluetooth marked unsupported, the service is still created but must refuse the bind
        // with a null binder and be destroyed without throwing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        final ServiceController<JabraService> service = Robolectric.buildService(JabraService.class).create();
        assertNull(service.get().onBind(new Intent(h.app, JabraService.class)));
        service.destroy();
    }
}
