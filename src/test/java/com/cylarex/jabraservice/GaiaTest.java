/*
 * Drives the service against a SimulatedHeadset that speaks GAIA, and checks both what the headset
 * receives and what the bound client sees. ServiceHarness binds a client, connects the headset and
 * pumps the main looper. Each test then filters the received GAIA frames by command and reads the
 * client's Headset state. Covered are: the battery percentage and critical flag from a voltage
 * read, the choice of estimator by Bluetooth name, the one-minute poll, notifications and their
 * acknowledgements, button events routed to the focus client, and registration again after the
 * headset profile comes up.
 */
package com.cylarex.jabraservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cylarex.jabraservice.stubs.SimulatedHeadset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 7: headsets that speak GAIA. */
@RunWith(RobolectricTestRunner.class)
public class GaiaTest {
    private final ServiceHarness h = new ServiceHarness();

    @After
    public void tearDown() {
        h.close();
    }

    /** The payloads of the GAIA frames with this command id that the headset got. */
    private static List<byte[]> gaia(SimulatedHeadset headset, int command) {
        final List<byte[]> found = new ArrayList<>();
        for (byte[] f : headset.received()) {
            // Keeps only frames starting with 0xFF and reads the command from bytes 6 and 7
            // big-endian, the layout FramingTest checks; bytes 8 onward are the payload.
            if (f[0] == (byte) 0xFF && ((f[6] & 0xFF) << 8 | (f[7] & 0xFF)) == command) {
                found.add(Arrays.copyOfRange(f, 8, f.length));
            }
        }
        return found;
    }

    private SimulatedHeadset connectGaia(int millivolts) throws Exception {
        final SimulatedHeadset headset = h.connect(new SimulatedHeadset().gaia(millivolts));
        // By the time batteryStatusSupport turns YES, the first voltage read has been answered and
        // batteryPercent is set, so callers can assert on it at once.
        ServiceHarness.pumpUntil(() -> h.connected().batteryStatusSupport == Headset.Supported.YES);
        return headset;
    }

    @Test
    public void gaiaHeadsetIsDetectedAndItsBatteryReachesTheClient() throws Exception {
        final SimulatedHeadset headset = connectGaia(4000);
        // With the headset at 4000 mV, the client sees 74 percent, not critical.
        assertEquals(74, h.connected().batteryPercent);
        assertFalse(h.connected().batteryCritical);
        assertEquals(BtPeer.HS_category.GAIA,
                BoundClientHandler.clientFromReplyTo(h.client).getBtPeer().getHsCategory());
        // Three registrations are expected, for event ids 3, 9 and 11. The first also carries
        // 0x0DAC, which is 3500, after the id. FramingTest decodes id 3 as BATTERY_LOW_THRESHOLD
        // and id 9 as CHARGER_CONNECTION.
        ServiceHarness.pumpUntil(() -> gaia(headset, 0x4001).size() == 3);
        assertArrayEquals(new byte[]{3, 0x0D, (byte) 0xAC}, gaia(headset, 0x4001).get(0));
        assertArrayEquals(new byte[]{9}, gaia(headset, 0x4001).get(1));
        assertArrayEquals(new byte[]{11}, gaia(headset, 0x4001).get(2));
    }

    @Test
    public void estimatorIsChosenByNameAndGivesItsPercentage() {
        final BtPeer btp = new BtPeer(new Handler(Looper.getMainLooper()), ServiceHarness.ADDRESS);
        btp.setHsCategory(BtPeer.HS_category.GAIA);
        // Each row holds the Bluetooth name, the expected estimator class name, the millivolts and
        // the expected percent; a null name gives DummyBatteryEstimator, which answers 0.
        final Object[][] cases = {
                {"Jabra STORM", "GaiaBatteryEstimator_STORM", 4115, 99},
                {"Jabra Halo Smart", "GaiaBatteryEstimator_AUDREY", 3701, 8},
                {"Jabra Elite 25e", "GaiaBatteryEstimator_AUDREY", 4300, 100},
                {"Coppola 2", "GaiaBatteryEstimator_COPPOLA", 3699, 10},
                {"Jabra Halo Free", "GaiaBatteryEstimator_COPPOLA", 3000, 0},
                {"Jabra Elite 65t", "DefaultGaiaBatteryEstimator", 3650, 17},
                {"Jabra Elite 65t", "DefaultGaiaBatteryEstimator", 4300, 100},
                {"Jabra Elite 65t", "DefaultGaiaBatteryEstimator", 3000, 0},
                {null, "DummyBatteryEstimator", 4000, 0},
        };
        // One BtPeer is reused and only its name changes, so the estimator is chosen afresh from
        // the name on each call.
        for (Object[] c : cases) {
            btp.mHeadset.bluetoothName = (String) c[0];
            assertEquals(c[1], btp.getBatteryEstimatorName());
            assertEquals(c[0] + " at " + c[2], c[3], btp.estimateBatteryPct((Integer) c[2]));
        }
        // For a GNP headset, the value passes through unchanged.
        btp.setHsCategory(BtPeer.HS_category.GNP);
        assertEquals(42, btp.estimateBatteryPct(42));
    }

    @Test
    public void lowBatteryIsCriticalAndPolledEveryMinute() throws Exception {
        final SimulatedHeadset headset = connectGaia(3400);
        // At 3400 mV the headset reads as 6 percent and critical.
        assertTrue(h.connected().batteryCritical);
        assertEquals(6, h.connected().batteryPercent);
        final int reads = gaia(headset, 0x0302).size();
        // From here on, the headset answers voltage reads with 3900 mV.
        headset.gaia(3900);
        // After 59 seconds, no new 0x0302 read has gone out; the short real-time sleep gives any
        // frame already sent time to reach the headset before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        Thread.sleep(50);
        assertEquals(reads, gaia(headset, 0x0302).size());
        // Two more seconds pass the one-minute mark, so the read goes out; 3900 mV gives 62
        // percent and clears the critical flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ServiceHarness.pumpUntil(() -> !h.connected().batteryCritical);
        assertEquals(62, h.connected().batteryPercent);
    }

    @Test
    public void notificationsChangeTheBatteryStateAndAreAcknowledged() throws Exception {
        final SimulatedHeadset headset = connectGaia(4000);
        // Event 3 alone sets batteryCritical.
        headset.sendNotification(3);
        ServiceHarness.pumpUntil(() -> h.connected().batteryCritical);
        // Event 9 with 1 sets charging and clears batteryCritical; with 0 it clears charging.
        headset.sendNotification(9, (byte) 1);
        ServiceHarness.pumpUntil(() -> h.connected().charging);
        assertFalse(h.connected().batteryCritical);
        headset.sendNotification(9, (byte) 0);
        ServiceHarness.pumpUntil(() -> !h.connected().charging);
        // Each notification is acknowledged with 0xC003, the event command with the 0x8000 bit
        // set, whose payload is 0 followed by the event id.
        ServiceHarness.pumpUntil(() -> gaia(headset, 0xC003).size() == 3);
        assertArrayEquals(new byte[]{0, 3}, gaia(headset, 0xC003).get(0));
        assertArrayEquals(new byte[]{0, 9}, gaia(headset, 0xC003).get(2));
    }

    @Test
    public void userActionsGoToTheMmiClientAndVibraIsAGaiaCommand() throws Exception {
        final SimulatedHeadset headset = connectGaia(4000);
        // Request 304 with 10 adds a fourth 0x4001 registration: event 11 with two extra bytes.
        h.send(304, 10, 0, null);
        ServiceHarness.pumpUntil(() -> gaia(headset, 0x4001).size() == 4);
        assertArrayEquals(new byte[]{11, 0x60, (byte) 0xC0}, gaia(headset, 0x4001).get(3));

        // Each event 11 notification gives reply 603 with a code in arg1. 0xC0 gives 9, and 0xC3
        // gives 56, followed 60 seconds later by 57 with no further frame. 0xC5 gives 68 and sets
        // earbudsJoined.
        headset.sendNotification(11, (byte) 0x60, (byte) 0xC0);
        assertEquals(9, h.await(603).arg1);
        headset.sendNotification(11, (byte) 0x60, (byte) 0xC3);
        assertEquals(56, h.await(603).arg1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(57, h.await(603).arg1);
        headset.sendNotification(11, (byte) 0x60, (byte) 0xC5);
        assertEquals(68, h.await(603).arg1);
        assertTrue(h.connected().earbudsJoined);
        ServiceHarness.pumpUntil(() -> gaia(headset, 0xC003).size() == 3);

        // Request 306 sends a 0x4002 frame carrying event id 11.
        h.send(306, 10, 0, null);
        ServiceHarness.pumpUntil(() -> gaia(headset, 0x4002).size() == 1);
        assertArrayEquals(new byte[]{11}, gaia(headset, 0x4002).get(0));

        // On a GAIA headset, request 244 goes out as command 0x0210 with a payload starting 0xC3.
        h.send(244, 1, 0, null);
        ServiceHarness.pumpUntil(() -> gaia(headset, 0x0210).stream().anyMatch(p -> p[0] == (byte) 0xC3));
    }

    @Test
    public void headsetProfileUpRestartsBatteryFetchAndRegistration() throws Exception {
        final SimulatedHeadset headset = connectGaia(4000);
        ServiceHarness.pumpUntil(() -> gaia(headset, 0x4001).size() == 3);
        final int reads = gaia(headset, 0x0302).size();
        // A STATE_CHANGED broadcast with event 8 for this headset makes the service send the three
        // 0x4001 registrations again and start a new voltage read.
        h.app.sendBroadcast(new Intent("com.cylarex.jabraservice.action.STATE_CHANGED")
                .putExtra("com.cylarex.jabraservice.device", ServiceHarness.ADDRESS)
                .putExtra("com.cylarex.jabraservice.event", 8));
        ServiceHarness.pumpUntil(() -> gaia(headset, 0x4001).size() == 6 && gaia(headset, 0x0302).size() > reads);
    }
}
