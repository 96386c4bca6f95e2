/*
 * Tests resound and transparent data in both directions over a connected GNP headset. Clients
 * register and unregister with request codes, and the headset sends frames with sendFrame. Writes
 * from the headset come back as 811 or 821 replies when a client is registered. Each write is
 * answered to the headset with an ack, whose first data byte is 0xFF, or a nack, 0xFE followed by
 * a code. Client writes are checked against the values the headset holds or the frames it
 * receives.
 */
package com.cylarex.jabraservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import com.cylarex.jabraservice.stubs.SimulatedHeadset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 10: resound and transparent data between clients and the headset. */
@RunWith(RobolectricTestRunner.class)
public class TransparentDataTest {
    private final ServiceHarness h = new ServiceHarness();

    @After
    public void tearDown() {
        h.close();
    }

    private static Bundle bytes(String key, byte... data) {
        final Bundle b = new Bundle();
        b.putByteArray(key, data);
        return b;
    }

    /** The answers (attribute 3) the headset got to its own frames: command byte, then data. */
    private static List<byte[]> answers(SimulatedHeadset headset) {
        final List<byte[]> found = new ArrayList<>();
        for (byte[] f : headset.received()) {
            // Keeps frames whose byte 3 has 3 in its top two bits; with byte 3 at 0xC5, (0xC5 &
            // 0xC0) >> 6 = 3, so it is kept.
            if (f[0] != (byte) 0xFF && ((f[3] & 0xC0) >> 6) == 3) {
                found.add(java.util.Arrays.copyOfRange(f, 4, f.length));
            }
        }
        return found;
    }

    @Test
    public void resoundClientGetsWhatTheHeadsetWritesAndTheHeadsetIsAcked() throws Exception {
        final SimulatedHeadset headset = h.connectGnp(new SimulatedHeadset());
        // 800 registers this client for resound data; the headset's write to 28/1 then reaches it
        // as 811 with arg1 2, and the headset gets one ack.
        h.send(800, 0, 0, null);
        headset.sendFrame(2, 28, 1, (byte) 7, (byte) 8);
        final Message data = h.await(811);
        assertEquals(2, data.arg1);
        assertArrayEquals(new byte[]{7, 8}, data.getData().getByteArray("com.cylarex.jabraservice.resounddata"));
        ServiceHarness.pumpUntil(() -> answers(headset).size() == 1);
        assertEquals((byte) 0xFF, answers(headset).get(0)[0]);
    }

    @Test
    public void headsetWritesAreNackedWithTheCodeForWhatIsWrong() throws Exception {
        final SimulatedHeadset headset = h.connectGnp(new SimulatedHeadset());
        // No client is registered, so each write is nacked. Writes to 28/1, 28/2 and 19/1 get
        // codes -12, -1 and -10, in that order.
        headset.sendFrame(2, 28, 1, (byte) 1);
        headset.sendFrame(2, 28, 2, (byte) 1);
        headset.sendFrame(2, 19, 1, (byte) 1);
        ServiceHarness.pumpUntil(() -> answers(headset).size() == 3);
        final List<Byte> codes = new ArrayList<>();
        for (byte[] a : answers(headset)) {
            assertEquals((byte) 0xFE, a[0]);
            codes.add(a[1]);
        }
        assertEquals(List.of((byte) -12, (byte) -1, (byte) -10), codes);

        h.send(800, 0, 0, null);
        // 802 undoes 800's registration, so a new write to 28/1 is nacked with -12 again.
        h.send(802, 0, 0, null);
        headset.sendFrame(2, 28, 1, (byte) 1);
        ServiceHarness.pumpUntil(() -> answers(headset).size() == 4);
        assertEquals(-12, answers(headset).get(3)[1]);
    }

    @Test
    public void clientDataGoesToTheHeadsetAndTransparentDataComesBack() throws Exception {
        final SimulatedHeadset headset = h.connectGnp(new SimulatedHeadset()).hold(28, 1, (byte) 3);
        h.send(804, 0, 0, bytes("com.cylarex.jabraservice.resounddata", (byte) 1, (byte) 2));
        assertEquals(0, h.await(805).arg2);
        // 816 writes {9} to 28/2, which the headset then holds.
        h.send(816, 0, 0, bytes("com.cylarex.jabraservice.transparentdata_02", (byte) 9));
        assertEquals(0, h.await(817).arg2);
        assertArrayEquals(new byte[]{9}, headset.held(28, 2));
        h.send(806, 0, 0, bytes("com.cylarex.jabraservice.resounddata", (byte) 4));
        assertEquals(0, h.await(807).arg2);
        h.send(808, 0, 0, bytes("com.cylarex.jabraservice.resounddata", (byte) 5));
        // 808 and 820 are not awaited; the test waits instead for frames reaching the headset, one
        // to 28/2 and one with 1 at byte 0, 28 at byte 4 and 5 at byte 6.
        h.send(820, 0, 0, bytes("com.cylarex.jabraservice.transparentdata_02", (byte) 6));
        ServiceHarness.pumpUntil(() -> SessionTest.got(headset, 28, 2) && headset.received().stream()
                .anyMatch(f -> f[0] == 1 && f[4] == 28 && f[6] == 5));

        h.send(812, 0, 0, null);
        headset.sendFrame(0, 28, 2, (byte) 4, (byte) 2);
        final Message transparent = h.await(821);
        assertArrayEquals(new byte[]{4, 2}, transparent.getData().getByteArray("com.cylarex.jabraservice.transparentdata_02"));
        h.send(814, 0, 0, null);
        headset.sendFrame(0, 28, 2, (byte) 1);
        // 814 unregisters, and an absence cannot be awaited, so the test runs about 200 ms and
        // then checks that no 821 reply came.
        ServiceHarness.idleBriefly();
        assertTrue(h.replies.stream().noneMatch(m -> m.what == 821));
    }
}
