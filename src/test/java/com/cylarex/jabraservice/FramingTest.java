/*
 * Checks, without Android, how GnProtocol and GaiaProtocol cut a byte stream into frames. A frame
 * split over two reads is held until it is complete, and two frames in one read come out one per
 * parse call. Bytes that cannot start a frame are dropped, so the next good frame still parses.
 * Both parsers keep static state: setupParse feeds it, and parse drains it, returning null when no
 * whole frame is left.
 */
package com.cylarex.jabraservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/** The framing rules every job rests on: GNP and GAIA frames over the RFCOMM byte stream. */
public class FramingTest {

    /**
     * Both parse buffers are static and outlive a test, so bytes left by one test would otherwise
     * be read as the start of the next test's first frame.
     */
    @Before
    public void flush() {
        GnProtocol.flushParseBuffer();
        GaiaProtocol.flushParseBuffer();
    }

    /**
     * Builds a complete GNP response frame; the length given to cmdFactor is the header size plus
     * the payload, so three data bytes give LEN_BASIC + 3.
     */
    private static byte[] gnp(int cmd, int subCmd, int... data) {
        final GnProtocol p = GnProtocol.cmdFactor((byte) cmd, (byte) subCmd, GnProtocol.ATTRIB_RESPONSE,
                (byte) (GnProtocol.LEN_BASIC + data.length));
        for (int i = 0; i < data.length; i++) {
            p.setDataByte(i, (byte) data[i]);
        }
        return p.getFrame();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // Arrays.copyOf extends a with zeros to the combined length, and arraycopy then fills that
        // tail with b.
        final byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    public void gnpFrameSplitOverTwoReadsIsJoined() {
        final byte[] frame = gnp(2, 0, 7, 8, 9);
        // Only the first four bytes arrive, too few for a frame, so parse keeps them and returns
        // null.
        GnProtocol.setupParse(4, Arrays.copyOfRange(frame, 0, 4));
        assertNull(GnProtocol.parse());
        // The second read supplies the rest, and parse joins it to the four held bytes.
        GnProtocol.setupParse(frame.length - 4, Arrays.copyOfRange(frame, 4, frame.length));
        final GnProtocol p = GnProtocol.parse();
        assertEquals(2, p.getCmd());
        // getAttr gives back 3, the ATTRIB_RESPONSE value the frame was built with.
        assertEquals(3, p.getAttr());
        assertArrayEquals(new byte[]{7, 8, 9}, p.getData());
        // Taking the frame emptied the buffer, so another parse finds nothing.
        assertNull(GnProtocol.parse());
    }

    @Test
    public void gnpTwoFramesInOneReadAreBothParsed() {
        final byte[] both = concat(gnp(2, 0, 1), gnp(19, 56, 2, 3));
        GnProtocol.setupParse(both.length, both);
        // Each parse call returns the next frame in order: the first has sub-command 0, the second
        // 56.
        assertEquals(0, GnProtocol.parse().getSubCmd());
        final GnProtocol second = GnProtocol.parse();
        assertEquals(56, second.getSubCmd());
        assertArrayEquals(new byte[]{2, 3}, second.getData());
        assertNull(GnProtocol.parse());
    }

    @Test
    public void gnpLengthBelowHeaderDropsTheBuffer() {
        // The expected outcome for this malformed frame is null from parse, with nothing kept, so
        // the good frame that follows parses from its own first byte.
        final byte[] bad = {9, 4, 1, (byte) 0xC3, 2, 0, 1, 2};
        GnProtocol.setupParse(bad.length, bad);
        assertNull(GnProtocol.parse());
        final byte[] good = gnp(2, 3, 5);
        GnProtocol.setupParse(good.length, good);
        assertEquals(3, GnProtocol.parse().getSubCmd());
    }

    @Test
    public void gaiaFrameCarriesVendorCommandAndPayload() throws Exception {
        final byte[] f = GaiaProtocol.frame(10, 0x8302, new byte[]{0, 0x0F, (byte) 0xA0});
        // The expected bytes show the layout: 0xFF, then 1, 0, the payload length 3, vendor id 10
        // in two bytes, command 0x8302 in two bytes, then the payload.
        assertArrayEquals(new byte[]{(byte) 0xFF, 1, 0, 3, 0, 10, (byte) 0x83, 2, 0, 0x0F, (byte) 0xA0}, f);
        GaiaProtocol.setupParse(f.length, f);
        GaiaProtocol.parse();
        assertEquals(10, GaiaProtocol.getVendorId());
        // The 0x8000 bit of the command marks an acknowledgement and getCommand masks it off, so
        // 0x8302 reads as 0x302; payload byte 0 is the SUCCESS status.
        assertTrue(GaiaProtocol.isAcknowledgement());
        assertEquals(0x302, GaiaProtocol.getCommand());
        assertEquals(GaiaProtocol.Status.SUCCESS, GaiaProtocol.getStatus());
        // getShort(1) reads payload bytes 1 and 2 big-endian: 0x0F, 0xA0 gives 4000.
        assertEquals(4000, GaiaProtocol.getShort(1));
    }

    @Test
    public void gaiaFrameSplitOverTwoReadsAndTwoInOneRead() throws Exception {
        final byte[] event = GaiaProtocol.frame(10, 0x4003, new byte[]{9, 1});
        // Five bytes are not a whole frame, so parse holds them.
        GaiaProtocol.setupParse(5, Arrays.copyOfRange(event, 0, 5));
        assertNull(GaiaProtocol.parse());
        // The rest of the first event and a whole second event arrive together in one read.
        final byte[] rest = concat(Arrays.copyOfRange(event, 5, event.length), GaiaProtocol.frame(10, 0x4003, new byte[]{3}));
        GaiaProtocol.setupParse(rest.length, rest);
        assertTrue(GaiaProtocol.parse() != null);
        assertFalse(GaiaProtocol.isAcknowledgement());
        // Command 0x4003 lacks the 0x8000 bit, so it is an event; payload byte 9 gives
        // CHARGER_CONNECTION, and getByte returns the 1 after it.
        assertEquals(GaiaProtocol.EventId.CHARGER_CONNECTION, GaiaProtocol.getEventId());
        assertEquals(1, GaiaProtocol.getByte());
        assertTrue(GaiaProtocol.parse() != null);
        assertEquals(GaiaProtocol.EventId.BATTERY_LOW_THRESHOLD, GaiaProtocol.getEventId());
        assertNull(GaiaProtocol.parse());
    }

    @Test
    public void bytesThatStartNoGaiaFrameAreDropped() throws Exception {
        final byte[] gnpFrame = gnp(2, 0, 1);
        // A GNP frame does not start with 0xFF, so the GAIA parser drops those bytes instead of
        // waiting for more.
        GaiaProtocol.setupParse(gnpFrame.length, gnpFrame);
        assertNull(GaiaProtocol.parse());
        final byte[] f = GaiaProtocol.frame(10, 0x8700, new byte[]{0});
        GaiaProtocol.setupParse(f.length, f);
        assertTrue(GaiaProtocol.parse() != null);
        assertEquals(0x700, GaiaProtocol.getCommand());
    }
}
