/*
 * Runs the service against a SimulatedHeadset that answers GNP reads from values it holds and
 * keeps what is written. Each test checks the frames the headset gets and the replies the bound
 * client receives. Requests go in through ServiceHarness.send, and await picks out replies by
 * code, mostly the request code plus one (110 gives 111, 244 gives 245). Covered are the initial
 * read sequence and how answers become Headset fields, nacked and raw reads and writes, and one
 * request in flight at a time. Also covered are dropping unasked answers, events both ways, focus
 * between two clients, and launching an app from a headset event.
 */
package com.cylarex.jabraservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.cylarex.jabraservice.stubs.SimulatedHeadset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 4, 5 and 6: GNP reads, writes and events both ways. */
@RunWith(RobolectricTestRunner.class)
public class GnpTest {
    private final ServiceHarness h = new ServiceHarness();

    @After
    public void tearDown() {
        h.close();
    }

    private static Headset headset(Message m) {
        // The Headset snapshot travels as a Serializable in the reply's data bundle.
        return (Headset) m.getData().getSerializable("com.cylarex.jabraservice.headset");
    }

    /** The command pairs of the reads the headset got from index on. */
    private static List<String> reads(SimulatedHeadset headset, int from) {
        final List<String> reads = new ArrayList<>();
        for (byte[] f : headset.received().subList(from, headset.received().size())) {
            // Non-GAIA frames whose byte 3 has 1 in its top two bits are reads; bytes 4 and 5 form
            // the command pair, as in "19/88".
            if (f[0] != (byte) 0xFF && ((f[3] & 0xC0) >> 6) == 1) {
                reads.add(f[4] + "/" + f[5]);
            }
        }
        return reads;
    }

    private SimulatedHeadset connectGnp(SimulatedHeadset headset) throws Exception {
        // Every GNP headset here answers read 2/17 with 0x4B, 0x83, which the service takes low
        // byte first as pid 0x834B.
        return h.connectGnp(headset.hold(2, 17, (byte) 0x4B, (byte) 0x83));
    }

    @Test
    public void initialReadSequenceReadsElevenSettingsInOrderAndEndsWith111() throws Exception {
        final SimulatedHeadset headset = connectGnp(new SimulatedHeadset()
                .hold(19, 29, "SKU-9 ".getBytes())
                .hold(19, 124, (byte) 1, (byte) 5)
                .hold(19, 118, (byte) 1, (byte) 2)
                .hold(19, 30, (byte) 3)
                .hold(19, 1, (byte) 2)
                .hold(2, 1, StartExample.lengthPrefixed("SN42"))
                .hold(2, 3, StartExample.lengthPrefixed("2.0"))
                .hold(19, 56, (byte) 0, (byte) 1, (byte) 2, (byte) 1, (byte) 1)
                .hold(2, 20, (byte) 3, (byte) 7)
                .hold(2, 8, (byte) 1, (byte) 0x09, (byte) 0x04));
        // Only frames from this index on count, which leaves out the reads made while connecting.
        final int from = headset.received().size();
        h.send(110, 0, 0, null);
        final Headset hs = headset(h.await(111));
        // Eleven reads go out in this fixed order, and reply 111 arrives only after the last.
        assertEquals(List.of("19/29", "19/124", "19/118", "19/30", "19/1", "2/1", "2/3", "19/56", "2/20", "2/17", "2/8"),
                reads(headset, from));
        // The trailing space of "SKU-9 " is trimmed. For two-byte answers such as 1, 5, the second
        // byte is the value. 1, 0x09, 0x04 gives 0x0409 low byte first, which becomes en_US.
        assertEquals("SKU-9", hs.sku);
        assertEquals(5, hs.sideToneLevel);
        assertEquals(2, hs.hearThroughFunction);
        assertEquals(3, hs.muteReminder);
        assertEquals(2, hs.intelliTone);
        assertEquals("SN42", hs.serial);
        assertEquals("2.0", hs.version);
        assertEquals(1, hs.soundMode);
        assertEquals(7, hs.fwuProtocol);
        assertEquals(0x834B, hs.pid);
        assertEquals(0x0409, hs.availableLanguages);
        assertEquals("en_US", hs.availableLanguagesStr);
    }

    @Test
    public void readNacksAndRawReads() throws Exception {
        final SimulatedHeadset headset = connectGnp(new SimulatedHeadset().hold(19, 16, (byte) 1));
        // The headset was given no version value, so the reply carries -2 in arg2, and
        // versionSupport becomes NO.
        h.send(100, 0, 0, null);
        final Message version = h.await(101);
        assertEquals(-2, version.arg2);
        assertEquals(Headset.Supported.NO, headset(version).versionSupport);

        // Read 108 takes 19/16, held as 1: the reply has 0 in arg2 and the value 1 in arg1.
        h.send(108, 0, 0, null);
        final Message panic = h.await(109);
        assertEquals(0, panic.arg2);
        assertEquals(1, panic.arg1);

        // The three raw requests without a bundle go first; the raw read that follows still gets
        // its own 2005 answer.
        h.send(2004, 0, 0, null);
        h.send(2006, 0, 0, null);
        h.send(2002, 0, 0, null);
        // A client-owned raw GNP frame: byte 2 (77) comes back in the answer, and bytes 4 and 5
        // name read 19/16, whose held value 1 appears at byte 6.
        final byte[] raw = {4, 9, 77, 0x46, 19, 16};
        final Bundle b = new Bundle();
        b.putByteArray("com.cylarex.jabraservice.client_owned", raw);
        h.send(2004, 0, 0, b);
        final byte[] answer = h.await(2005).getData().getByteArray("com.cylarex.jabraservice.client_owned");
        assertEquals(77, answer[2]);
        assertEquals(19, answer[4]);
        assertEquals(1, answer[6]);
    }

    @Test
    public void writesGoOutAndTheHeadsetKeepsThem() throws Exception {
        final SimulatedHeadset headset = connectGnp(new SimulatedHeadset());
        // 244 with 1 writes 19/88, 228 writes the cookie name to 31/1, and 206 with 1 writes
        // 19/16; the asserts below read back what the headset kept.
        h.send(244, 1, 0, null);
        assertEquals(0, h.await(245).arg2);
        final Bundle cookie = new Bundle();
        cookie.putString("com.cylarex.jabraservice.cookie_name", "crumb");
        h.send(228, 0, 0, cookie);
        h.await(229);
        h.send(206, 1, 0, null);
        h.await(207);
        h.send(188, 0, 0, null);
        assertEquals(0, h.await(189).arg2);

        assertArrayEquals(new byte[]{1}, headset.held(19, 88));
        assertArrayEquals(new byte[]{1}, headset.held(19, 16));
        assertArrayEquals("crumb".getBytes(), headset.held(31, 1));
        // Read 144 takes 19/88, so it returns the 1 just written as vibra.
        h.send(144, 0, 0, null);
        assertEquals(1, headset(h.await(145)).vibra);
        assertTrue(SessionTest.got(headset, 13, 18));
    }

    @Test
    public void writeNackAndLinkDownGiveFailureReplies() throws Exception {
        // refuse makes the headset nack writes to 19/88, so write 244 replies -2.
        final SimulatedHeadset headset = connectGnp(new SimulatedHeadset().refuse(19, 88));
        h.send(244, 1, 0, null);
        assertEquals(-2, h.await(245).arg2);

        // In the ack to this raw write, byte 2 (78) comes back and byte 4 is 0xFF.
        final byte[] raw = {4, 9, 78, (byte) 0x87, 19, 90, 1};
        final Bundle b = new Bundle();
        b.putByteArray("com.cylarex.jabraservice.client_owned", raw);
        h.send(2002, 0, 0, b);
        final byte[] ack = h.await(2003).getData().getByteArray("com.cylarex.jabraservice.client_owned");
        assertEquals((byte) 0xFF, ack[4]);
        assertEquals(78, ack[2]);

        headset.leave();
        ServiceHarness.pumpUntil(() -> h.connected().connected == Headset.ConnectStatus.NOTCONNECTED);
        // With the link down, a write fails with -1.
        h.send(248, 1, 0, null);
        assertEquals(-1, h.await(249).arg2);
    }

    @Test
    public void oneRequestIsOnTheAirAndTheRestFailWhenTheLinkDrops() throws Exception {
        // mute leaves 19/88 unanswered, so read 144 stays in flight.
        final SimulatedHeadset headset = connectGnp(new SimulatedHeadset().mute(19, 88).hold(2, 0, StartExample.lengthPrefixed("x")));
        final int from = headset.received().size();
        h.send(144, 0, 0, null);
        h.send(182, 0, 0, null);
        h.send(246, 1, 0, null);
        // After idling, only the 19/88 read and exactly one frame in all have gone out, so 182 and
        // 246 are waiting behind it.
        ServiceHarness.idleBriefly();
        assertEquals(List.of("19/88"), reads(headset, from));
        assertEquals(from + 1, headset.received().size());

        // Dropping the link fails the request in flight and both waiting ones with -1.
        headset.leave();
        assertEquals(-1, h.await(145).arg2);
        assertEquals(-1, h.await(183).arg2);
        assertEquals(-1, h.await(247).arg2);
    }

    @Test
    public void ghostAnswersAreDroppedAndAnswersMustMatchTheirRequest() throws Exception {
        final SimulatedHeadset headset = connectGnp(new SimulatedHeadset().hold(2, 0, StartExample.lengthPrefixed("name")));
        // An answer nobody asked for arrives before any request; it is dropped, so read 182 gets
        // the held name and not "ghost".
        headset.sendFrame(3, 2, 0, StartExample.lengthPrefixed("ghost"));
        ServiceHarness.idleBriefly();
        h.send(182, 0, 0, null);
        assertEquals("name", headset(h.await(183)).name);
    }

    @Test
    public void eventRequestsAndHeadsetEventsGoBothWays() throws Exception {
        final SimulatedHeadset headset = connectGnp(new SimulatedHeadset());
        // Requests 406, and 400 with 2, make the headset receive 5/20 and 22/6.
        h.send(406, 0, 0, null);
        h.send(400, 2, 0, null);
        ServiceHarness.pumpUntil(() -> SessionTest.got(headset, 5, 20) && SessionTest.got(headset, 22, 6));

        // Headset events are sent with 0 as the first argument. 18/2 with 1, 80 sets charging and
        // 80 percent, and 5/13 with 3, 1 sets callStatus 1.
        headset.sendFrame(0, 18, 2, (byte) 0x01, (byte) 80);
        ServiceHarness.pumpUntil(() -> h.connected().batteryPercent == 80);
        assertTrue(h.connected().charging);
        headset.sendFrame(0, 5, 13, (byte) 3, (byte) 1);
        ServiceHarness.pumpUntil(() -> h.connected().callStatus == 1);

        // Event 34/2 with 0x0a, 1, 0 marks the secondary earbud supported and broadcasts
        // CONNECTION_STATE; the last such intent must carry sec 1.
        headset.sendFrame(0, 34, 2, (byte) 0x0a, (byte) 1, (byte) 0);
        ServiceHarness.pumpUntil(() -> h.connected().secondaryEarbudConnectionSupport == Headset.Supported.YES);
        Intent state = null;
        for (Intent i : shadowOf(h.app).getBroadcastIntents()) {
            if ("com.cylarex.jabraservice.action.CONNECTION_STATE".equals(i.getAction())) {
                state = i;
            }
        }
        assertEquals(1, state.getIntExtra("sec", -1));

        // Event 13/76 reaches the client as reply 605, with the first byte in arg1 and the
        // remaining bytes as params.
        headset.sendFrame(0, 13, 76, (byte) 5, (byte) 1, (byte) 2);
        final Message device = h.await(605);
        assertEquals(5, device.arg1);
        assertArrayEquals(new byte[]{1, 2}, device.getData().getByteArray("com.cylarex.jabraservice.device_event_params"));
    }

    @Test
    public void mmiButtonEventsGoToTheClientHoldingFocus() throws Exception {
        final SimulatedHeadset headset = connectGnp(new SimulatedHeadset());
        final List<Message> second = new ArrayList<>();
        final Messenger other = ServiceHarness.collector(second);
        // Focus request 304 with 10 succeeds and writes 3, 1 to 26/0 on the headset.
        h.send(304, 10, 0, null);
        assertEquals(0, h.await(305).arg2);
        assertArrayEquals(new byte[]{3, 1}, headset.held(26, 0));

        // A second client selects the same headset with 500 and asks for focus, which the first
        // client holds, so it gets -4.
        h.post(other, 500, 0, 0, ServiceHarness.address(ServiceHarness.ADDRESS));
        h.post(other, 304, 10, 0, null);
        ServiceHarness.pump();
        assertEquals(-4, second.get(second.size() - 1).arg2);

        // Button event 3, 1 goes only to the first client, as 603 with arg1 10. 3, 3 gives 56, and
        // 60 seconds later 57 follows with no further frame.
        headset.sendFrame(0, 26, 2, (byte) 3, (byte) 1);
        assertEquals(10, h.await(603).arg1);
        assertTrue(second.stream().noneMatch(m -> m.what == 603));

        headset.sendFrame(0, 26, 2, (byte) 3, (byte) 3);
        assertEquals(56, h.await(603).arg1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(57, h.await(603).arg1);

        // Request 306 is answered with 305 and writes 3, 1 to 26/1; after it, the same button
        // event gives no 603 reply.
        h.send(306, 10, 0, null);
        h.await(305);
        assertArrayEquals(new byte[]{3, 1}, headset.held(26, 1));
        headset.sendFrame(0, 26, 2, (byte) 3, (byte) 1);
        ServiceHarness.idleBriefly();
        assertFalse(h.replies.stream().anyMatch(m -> m.what == 603));
    }

    @Test
    public void appLaunchEventStartsTheNamedApp() throws Exception {
        final SimulatedHeadset headset = connectGnp(new SimulatedHeadset());
        final ComponentName activity = new ComponentName("com.example.app", "com.example.app.Main");
        // The package manager must resolve a MAIN/LAUNCHER activity for the package, or there is
        // no launch intent to start.
        shadowOf(h.app.getPackageManager()).addActivityIfNotPresent(activity);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(h.app.getPackageManager()).addIntentFilterForActivity(activity, filter);

        // Event 26/4 carries the package name as its bytes.
        headset.sendFrame(0, 26, 4, "com.example.app".getBytes());
        ServiceHarness.pumpUntil(() -> shadowOf(h.app).peekNextStartedActivity() != null);
        assertEquals(activity, shadowOf(h.app).getNextStartedActivity().getComponent());
    }
}
