package com.cylarex.jabraservice;

import java.io.IOException;

/**
 * GAIA frame over RFCOMM: 0xFF, version 0x01, flags, payload length, vendor id (2 bytes), command
 * id (2 bytes), payload. Parsing works like GnProtocol's: the parse state is static, bytes are
 * kept across reads, and the static getters read the packet last parsed.
 */
public class GaiaProtocol {

    /**
     * Wire values of an acknowledgement's status byte: the ordinals.
     */
    public enum Status {
        SUCCESS,
        NOT_SUPPORTED,
        NOT_AUTHENTICATED,
        INSUFFICIENT_RESOURCES,
        AUTHENTICATING,
        INVALID_PARAMETER,
        INCORRECT_STATE,
        IN_PROGRESS
    }

    /**
     * Wire values of a notification's event id: the ordinals.
     */
    public enum EventId {
        START,
        RSSI_LOW_THRESHOLD,
        RSSI_HIGH_THRESHOLD,
        BATTERY_LOW_THRESHOLD,
        BATTERY_HIGH_THRESHOLD,
        DEVICE_STATE_CHANGED,
        PIO_CHANGED,
        DEBUG_MESSAGE,
        BATTERY_CHARGED,
        CHARGER_CONNECTION,
        CAPSENSE_UPDATE,
        USER_ACTION,
        SPEECH_RECOGNITION,
        AV_COMMAND,
        REMOTE_BATTERY_LEVEL
    }

    private static final int SOF = 0xFF;
    private static final int VERSION = 0x01;
    private static final int ACK_MASK = 0x8000;
    private static final int MAX_PAYLOAD = 0xFF;

    /**
     * Header size, which is also where the payload starts.
     */
    private static final int LEN_HEADER = 8;
    private static final int POS_LENGTH = 3;
    private static final int POS_VENDOR = 4;
    private static final int POS_COMMAND = 6;

    /**
     * A parsed packet; its fields are read through the static getters.
     */
    private GaiaProtocol() {
    }

    /**
     * Builds one frame; a null payload gives an empty one.
     */
    public static byte[] frame(int vendorId, int commandId, byte[] payload) throws IOException {
        int len = (payload == null) ? 0 : payload.length;
        if (len > MAX_PAYLOAD) {
            throw new IOException("GAIA payload too long: " + len);
        }
        byte[] f = new byte[LEN_HEADER + len];
        f[0] = (byte) SOF;
        f[1] = (byte) VERSION;
        f[2] = 0;
        f[POS_LENGTH] = (byte) len;
        f[POS_VENDOR] = (byte) (vendorId >>> 8);
        f[POS_VENDOR + 1] = (byte) vendorId;
        f[POS_COMMAND] = (byte) (commandId >>> 8);
        f[POS_COMMAND + 1] = (byte) commandId;
        if (len > 0) {
            System.arraycopy(payload, 0, f, LEN_HEADER, len);
        }
        return f;
    }

//------------------------------------------------------------------------------

    static byte[] parseBuffer;
    /**
     * Only the first parseBufferLen bytes of parseBuffer count.
     */
    static int parseBufferLen = 0;

    private static int sVendorId;
    private static int sCommandId;
    private static byte[] sPayload = new byte[0];

    public static void flushParseBuffer() {
        parseBuffer = null;
        parseBufferLen = 0;
    }

    public static void setupParse(int len, byte[] readBuf) {
        byte[] buf = new byte[parseBufferLen + len];
        if (parseBufferLen != 0) {
            System.arraycopy(parseBuffer, 0, buf, 0, parseBufferLen);
        }
        System.arraycopy(readBuf, 0, buf, parseBufferLen, len);
        parseBuffer = buf;
        parseBufferLen += len;
    }

    /**
     * Returns the next whole frame, or null while more bytes are needed. Bytes that do not start
     * a frame (start of frame or version wrong) are dropped with the whole buffer.
     */
    public static GaiaProtocol parse() {
        if (parseBufferLen == 0) {
            return null;
        }
        if ((parseBuffer[0] & 0xFF) != SOF || (parseBufferLen > 1 && parseBuffer[1] != VERSION)) {
            flushParseBuffer();
            return null;
        }
        if (parseBufferLen < LEN_HEADER) {
            return null;
        }
        int frameLen = LEN_HEADER + (parseBuffer[POS_LENGTH] & 0xFF);
        if (parseBufferLen < frameLen) {
            return null;
        }

        byte[] f = new byte[frameLen];
        System.arraycopy(parseBuffer, 0, f, 0, frameLen);
        parseBufferLen -= frameLen;
        if (parseBufferLen == 0) {
            flushParseBuffer();
        } else {
            byte[] rest = new byte[parseBufferLen];
            System.arraycopy(parseBuffer, frameLen, rest, 0, parseBufferLen);
            parseBuffer = rest;
        }

        sVendorId = (f[POS_VENDOR] & 0xFF) << 8 | (f[POS_VENDOR + 1] & 0xFF);
        sCommandId = (f[POS_COMMAND] & 0xFF) << 8 | (f[POS_COMMAND + 1] & 0xFF);
        sPayload = new byte[frameLen - LEN_HEADER];
        System.arraycopy(f, LEN_HEADER, sPayload, 0, sPayload.length);
        return new GaiaProtocol();
    }

//------------------------------------------------------------------------------

    public static int getVendorId() {
        return sVendorId;
    }

    /**
     * The command id as on the wire, the acknowledgement bit included.
     */
    public static int getCommandId() {
        return sCommandId;
    }

    /**
     * The command id without the acknowledgement bit.
     */
    public static int getCommand() {
        return sCommandId & ~ACK_MASK;
    }

    public static boolean isAcknowledgement() {
        return (sCommandId & ACK_MASK) != 0;
    }

    /**
     * An acknowledgement's first payload byte; null when there is none or it is no known status.
     */
    public static Status getStatus() {
        return byFirstByte(Status.values());
    }

    /**
     * A notification's first payload byte; null when there is none or it is no known event.
     */
    public static EventId getEventId() {
        return byFirstByte(EventId.values());
    }

    private static <E> E byFirstByte(E[] values) {
        if (sPayload.length == 0 || (sPayload[0] & 0xFF) >= values.length) {
            return null;
        }
        return values[sPayload[0] & 0xFF];
    }

    public static byte[] getPayload() {
        return sPayload;
    }

    /**
     * The first byte after the status or event id.
     */
    public static int getByte() {
        return getByte(1);
    }

    public static int getByte(int index) {
        return sPayload[index] & 0xFF;
    }

    /**
     * Two payload bytes from index on, big-endian.
     */
    public static int getShort(int index) {
        return (sPayload[index] & 0xFF) << 8 | (sPayload[index + 1] & 0xFF);
    }
}
