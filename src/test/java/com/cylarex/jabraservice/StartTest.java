/*
 * Traces the start path end to end: the simulated headset holds a name under command 2, sub 0 and
 * a version under command 2, sub 3. The harness connects it, and requests 182 and 100 return them
 * in replies 183 and 101.
 */
package com.cylarex.jabraservice;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.cylarex.jabraservice.stubs.SimulatedHeadset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void clientSelectsHeadsetAndReadsItsNameAndVersion() throws Exception {
        final ServiceHarness h = new ServiceHarness();
        // Each held value is one length byte then UTF-8 text, so "4.5.6" is held as 5 followed by
        // its five characters.
        h.connect(new SimulatedHeadset()
                .hold(2, 0, StartExample.lengthPrefixed("Test Headset"))
                .hold(2, 3, StartExample.lengthPrefixed("4.5.6")));

        h.send(182, 0, 0, null);
        final Message name = h.await(183);
        h.send(100, 0, 0, null);
        final Message version = h.await(101);

        assertEquals(0, name.arg2);
        assertEquals("Test Headset",
                ((Headset) name.getData().getSerializable("com.cylarex.jabraservice.headset")).name);
        assertEquals("4.5.6", version.getData().getString("com.cylarex.jabraservice.GnProtocol.GNP_IDENT_VERSION"));
    }
}
