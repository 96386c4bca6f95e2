package com.cylarex.jabraservice;

import android.os.Message;

import com.cylarex.jabraservice.stubs.SimulatedHeadset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The start (README): runs the service in Robolectric, joins the simulated headset to the RFCOMM
 * socket, selects it (500), registers (300), reads its name (182) and version (100) and prints
 * what came back. Not one of the tests: run it with mvn test -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        final ServiceHarness h = new ServiceHarness();
        final SimulatedHeadset headset = new SimulatedHeadset()
                .hold(2, 0, lengthPrefixed("Example Headset"))
                .hold(2, 3, lengthPrefixed("1.2.3"));
        h.connect(headset);

        h.send(182, 0, 0, null);
        final Message name = h.await(183);
        h.send(100, 0, 0, null);
        final Message version = h.await(101);

        System.out.println("name    (183, arg2 " + name.arg2 + "): "
                + ((Headset) name.getData().getSerializable("com.cylarex.jabraservice.headset")).name);
        System.out.println("version (101, arg2 " + version.arg2 + "): "
                + version.getData().getString("com.cylarex.jabraservice.GnProtocol.GNP_IDENT_VERSION"));
    }

    static byte[] lengthPrefixed(String s) {
        final byte[] text = s.getBytes(StandardCharsets.UTF_8);
        final byte[] data = new byte[text.length + 1];
        data[0] = (byte) text.length;
        System.arraycopy(text, 0, data, 1, text.length);
        return data;
    }
}
