/*
 * Drives the service through ServiceHarness with one SimulatedHeadset connected over GNP and
 * checks the body monitor end to end. Client messages go in. Frames the headset holds or receives
 * are compared byte for byte. Frames the headset sends are read back from the connected Headset
 * fields. Each test gets a fresh harness, which is closed after it. The client that sent 222 first
 * keeps being answered, while a second Messenger gets replies with arg2 -4.
 */
package com.cylarex.jabraservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.cylarex.jabraservice.stubs.SimulatedHeadset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 9: the body monitor, an exclusive feature of a peer. */
@RunWith(RobolectricTestRunner.class)
public class BodyMonitorTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own harness and no service
     * state carries over.
     */
    private final ServiceHarness h = new ServiceHarness();

    @After
    public void tearDown() {
        h.close();
    }

    @Test
    public void ownerStartsTheMonitorAndReceivesTheHeartRate() throws Exception {
        final SimulatedHeadset headset = h.connectGnp(new SimulatedHeadset());
        h.send(980, 1, 0, null);
        h.send(982, 1, 0, null);
        h.send(222, 1, 0, null);
        // The reply to 222 must carry arg2 0, and by then the headset holds the two bytes 0x00,
        // 0x01 under the pair 32, 0.
        assertEquals(0, h.await(223).arg2);
        assertArrayEquals(new byte[]{0x00, 0x01}, headset.held(32, 0));

        // The expected heart rate 0x133 (307) is the byte pair 0x33, 0x01 read low byte first, and
        // the step rate 160 is the later byte; the wait lasts until the service has parsed the
        // frame.
        headset.sendFrame(0, 32, 4, (byte) 0, (byte) 0x33, (byte) 1, (byte) 1, (byte) 160, (byte) 0);
        ServiceHarness.pumpUntil(() -> h.connected().bodyMonitorDataHeartRate == 0x133);
        assertEquals(160, h.connected().bodyMonitorDataStepRate);
    }

    @Test
    public void otherClientsAreRefusedAndTheMonitorStopsWhenNobodyListens() throws Exception {
        final SimulatedHeadset headset = h.connectGnp(new SimulatedHeadset());
        h.send(222, 0, 0, null);
        h.await(223);
        final List<Message> second = new ArrayList<>();
        final Messenger other = ServiceHarness.collector(second);
        // Six messages come from a second Messenger, each carrying the connected address.
        for (int what : new int[]{500, 222, 224, 234, 220, 900}) {
            h.post(other, what, 1, 0, ServiceHarness.address(ServiceHarness.ADDRESS));
        }
        ServiceHarness.pump();
        // Five replies come back in order and 900 gets none; every reply after the one to 500
        // carries arg2 -4.
        assertEquals(List.of(501, 223, 225, 235, 221), second.stream().map(m -> m.what).toList());
        assertTrue(second.stream().skip(1).allMatch(m -> m.arg2 == -4));
        // The refused 900 left the owner's setting at 0.
        assertEquals(0, h.connected().bodyMonitorConfigAgeSelect);

        h.send(234, 1, 0, null);
        assertEquals(0, h.await(235).arg2);
        // The owner's 234 with arg1 1 still works and reaches the headset as the single byte 1
        // under 32, 6.
        assertArrayEquals(new byte[]{1}, headset.held(32, 6));

        h.send(312, 0, 0, null);
        headset.sendFrame(0, 32, 3, (byte) 1);
        // After 312 the headset sends a 32, 3 frame holding 1, and the test waits until the
        // service has written a 32, 1 frame.
        ServiceHarness.pumpUntil(() -> headset.held(32, 1) != null);
    }

    @Test
    public void configurationIsWrittenWithItsArcSounds() throws Exception {
        final SimulatedHeadset headset = h.connectGnp(new SimulatedHeadset());
        h.send(900, 1, 0, null);
        h.send(940, 300, 0, null);
        h.send(918, 1, 0, null);
        h.send(958, 3, 0, null);
        h.send(919, 1, 0, null);
        final ArrayList<ArcSoundSpec> sounds = new ArrayList<>();
        sounds.add(new ArcSoundSpec(2, 37, 5));
        sounds.add(new ArcSoundSpec(1, 3, 260));
        final Bundle b = new Bundle();
        b.putSerializable("com.cylarex.jabraservice.arc_sounds", sounds);
        h.send(959, 0, 0, b);
        h.send(220, 0, 0, null);
        assertEquals(0, h.await(221).arg2);
        // The first seven bytes are the same in both writes below, so only the sound list changes
        // the tail, here 0x5A, 5, 0x2D, 0x31, 4.
        assertArrayEquals(new byte[]{0x28, 0x2C, 0x01, 0x27, 3, 0, 0x2C, 0x5A, 5, 0x2D, 0x31, 4},
                headset.held(32, 2));

        h.send(959, 0, 0, new Bundle());
        h.send(220, 0, 0, null);
        h.await(221);
        // A bundle without the arc_sounds key makes the tail 0xFF, 0xFF.
        assertArrayEquals(new byte[]{0x28, 0x2C, 0x01, 0x27, 3, 0, 0x2C, (byte) 0xFF, (byte) 0xFF},
                headset.held(32, 2));
    }

    @Test
    public void rrIntervalsAndTheReadAreTurnedIntoHeadsetValues() throws Exception {
        final SimulatedHeadset headset = h.connectGnp(new SimulatedHeadset());
        h.send(222, 0, 0, null);
        h.await(223);
        // Two samples in one frame: the second marker's RRI is the gap between the two times, 1800
        // - 1336 = 464, while the first marker's RRI equals its own time.
        headset.sendFrame(0, 32, 4, (byte) 19, (byte) 0x50, (byte) 0x81, (byte) 20, (byte) 0x20, (byte) 0x83);
        ServiceHarness.pumpUntil(() -> h.connected().mBodyMonitorRRImarker != null);
        final Headset.RRIMarker[] rri = h.connected().mBodyMonitorRRImarker;
        assertEquals(1336, rri[0].t);
        assertEquals(1336, rri[0].RRI);
        assertEquals(1800, rri[1].t);
        assertEquals(464, rri[1].RRI);

        // A later frame with one sample gives a new array whose first marker has t 1016 and RRI 0,
        // not a gap from the earlier 1800.
        headset.sendFrame(0, 32, 4, (byte) 21, (byte) 0x10, (byte) 0x00);
        ServiceHarness.pumpUntil(() -> h.connected().mBodyMonitorRRImarker[0].t == 1016);
        assertEquals(0, h.connected().mBodyMonitorRRImarker[0].RRI);

        h.send(980, 1, 0, null);
        // The held 32, 5 reply lets 130 read the heart rate 90 from its second byte.
        headset.hold(32, 5, (byte) 0, (byte) 90, (byte) 0);
        h.send(130, 0, 0, null);
        assertEquals(0, h.await(131).arg2);
        assertEquals(90, h.connected().bodyMonitorDataHeartRate);
        assertFalse(h.connected().bodyMonitorSupport == Headset.Supported.NO);
    }
}
