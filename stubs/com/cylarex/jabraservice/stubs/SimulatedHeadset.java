package com.cylarex.jabraservice.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import static org.robolectric.Shadows.shadowOf;

import com.cylarex.jabraservice.fwu.Crc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for a Bluetooth headset (a device, which is not rebuilt here). It joins the RFCOMM
 * socket that Robolectric hands every caller, reads the frames the service writes and answers them
 * from the values it is given or that are written to it.
 *
 * GNP: a READ (attribute 1) gets a RESPONSE (attribute 3) that echoes command, sub-command and
 * sequence and carries the bytes held for that pair, or a NACK when it holds nothing for it; a
 * WRITE (attribute 2) is kept and ACKed. A refused pair is NACKed, a muted one never answered.
 * sendFrame sends a frame of its own, such as an EVENT (attribute 0).
 *
 * Firmware update (GNP command 15): it keeps an OTA version per partition (sub-command 30, read
 * and written) for the partition last selected (45); an OTA start (23) clears that partition and
 * is followed by the erase-confirmed event (24); after the CRC write (25) it keeps the blocks (26)
 * the service sends, asks for more (27) in bursts of the preload count, and when all have come
 * sends the CRC result (28): 0 when the CRC of what it keeps matches the one written, else 1.
 *
 * GAIA (after gaia()): it acknowledges every command with success, a battery level read
 * (0x0302) with the millivolts it holds and a notification (de)registration with the event id;
 * sendNotification sends an event notification (0x4003). It then ignores GNP.
 */
public class SimulatedHeadset {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final byte ADDR_MOBILE = 9;
    private static final byte ADDR_HEADSET = 4;
    private static final byte ACK = (byte) 0xFF;
    private static final byte NACK = (byte) 0xFE;
    private static final byte NACK_UNKNOWN_SUB_CMD = (byte) 0xFF;
    private static final byte[] LEAVE = new byte[0];

    private final Map<Integer, byte[]> mValues = new ConcurrentHashMap<>();
    private final Set<Integer> mRefused = ConcurrentHashMap.newKeySet();
    private final Set<Integer> mMuted = ConcurrentHashMap.newKeySet();
    private final List<byte[]> mReceived = new CopyOnWriteArrayList<>();
    private final BlockingQueue<byte[]> mOutgoing = new LinkedBlockingQueue<>();
    private byte mSequence = 1;
    private volatile boolean mGaia;
    private final Map<Integer, byte[]> mOtaVersions = new ConcurrentHashMap<>();
    private final Map<Integer, ByteArrayOutputStream> mImages = new ConcurrentHashMap<>();
    private int mPartition;
    private long mExpectedCrc;
    private int mChunks;
    private int mPreload;
    private int mReceivedChunks;
    private int mBurstLeft;
    private volatile boolean mFlashFaulty;
    private volatile int mBatteryMillivolts;

    /**
     * Makes this a GAIA headset whose battery reads the given millivolts.
     */
    public SimulatedHeadset gaia(int batteryMillivolts) {
        mBatteryMillivolts = batteryMillivolts;
        mGaia = true;
        return this;
    }

    /**
     * Sends a GAIA event notification: the event id, then its data.
     */
    public void sendNotification(int eventId, byte... data) {
        final byte[] payload = new byte[data.length + 1];
        payload[0] = (byte) eventId;
        System.arraycopy(data, 0, payload, 1, data.length);
        send(gaiaFrame(10, 0x4003, payload));
    }

    /**
     * Holds the data the headset answers a read of this command pair with.
     */
    public SimulatedHeadset hold(int cmd, int subCmd, byte... data) {
        mValues.put(key(cmd, subCmd), data);
        return this;
    }

    /**
     * Makes the headset NACK every read and write of this command pair.
     */
    public SimulatedHeadset refuse(int cmd, int subCmd) {
        mRefused.add(key(cmd, subCmd));
        return this;
    }

    /**
     * Makes the headset leave every read and write of this command pair unanswered.
     */
    public SimulatedHeadset mute(int cmd, int subCmd) {
        mMuted.add(key(cmd, subCmd));
        return this;
    }

    /**
     * What the headset holds for the pair, as given or as last written; null when nothing.
     */
    public byte[] held(int cmd, int subCmd) {
        return mValues.get(key(cmd, subCmd));
    }

    /**
     * Makes the headset's flash keep every uploaded block with its first byte inverted.
     */
    public SimulatedHeadset faultyFlash() {
        mFlashFaulty = true;
        return this;
    }

    /**
     * The image uploaded to this partition, or null when none was started.
     */
    public byte[] uploaded(int partition) {
        final ByteArrayOutputStream image = mImages.get(partition);
        return image == null ? null : image.toByteArray();
    }

    /**
     * Every frame the service wrote, in order.
     */
    public List<byte[]> received() {
        return mReceived;
    }

    /**
     * Takes the shared RFCOMM socket and starts answering on it.
     */
    public void join() throws IOException {
        final BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice("00:00:00:00:00:00").createRfcommSocketToServiceRecord(SERIAL_PORT);
        final InputStream fromService = shadowOf(socket).getOutputStreamSink();
        final OutputStream toService = shadowOf(socket).getInputStreamFeeder();

        // A pipe breaks once the thread that last wrote to it ends, so one thread writes
        // everything the headset sends, for as long as the link lasts.
        final Thread writer = new Thread(() -> {
            try {
                byte[] frame;
                while ((frame = mOutgoing.take()) != LEAVE) {
                    toService.write(frame);
                    toService.flush();
                }
                toService.close();
            } catch (IOException | InterruptedException e) {
                // link gone
            }
        }, "headset-writer");
        final Thread reader = new Thread(() -> readFrames(fromService), "headset-reader");
        writer.setDaemon(true);
        reader.setDaemon(true);
        writer.start();
        reader.start();
    }

    /**
     * Drops the link from the headset's side.
     */
    public void leave() {
        mOutgoing.add(LEAVE);
    }

    /**
     * Sends a GNP frame of the headset's own: attribute 0 is an event, 2 a write, 3 a response.
     */
    public synchronized void sendFrame(int attribute, int cmd, int subCmd, byte... data) {
        send(frame(ADDR_MOBILE, ADDR_HEADSET, mSequence++, attribute, (byte) cmd, (byte) subCmd, data));
    }

    private void send(byte[] frame) {
        mOutgoing.add(frame);
    }

    private void readFrames(InputStream in) {
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                pending.write(buffer, 0, n);
                byte[] bytes = pending.toByteArray();
                int start = 0;
                int len;
                while ((len = frameLength(bytes, start)) > 0 && start + len <= bytes.length) {
                    final byte[] frame = Arrays.copyOfRange(bytes, start, start + len);
                    mReceived.add(frame);
                    answer(frame);
                    start += len;
                }
                pending.reset();
                if (len >= 0) {
                    pending.write(bytes, start, bytes.length - start);
                }
            }
        } catch (IOException e) {
            // link gone
        }
    }

    /**
     * The length of the frame at start: 0 while its header is incomplete, -1 for bytes that
     * start no frame. A GAIA frame starts with 0xFF, a GNP frame holds its length in byte 3.
     */
    private static int frameLength(byte[] bytes, int start) {
        if (bytes.length - start < 4) {
            return 0;
        }
        if (bytes[start] == (byte) 0xFF) {
            return 8 + (bytes[start + 3] & 0xFF);
        }
        final int len = bytes[start + 3] & 0x3F;
        return (len < 6) ? -1 : len;
    }

    private void answer(byte[] frame) {
        if (frame[0] == (byte) 0xFF) {
            if (mGaia) {
                answerGaia(frame);
            }
            return;
        }
        if (mGaia) {
            return; // GNP is not spoken by a GAIA headset
        }
        final int attr = (frame[3] & 0xC0) >> 6;
        final byte cmd = frame[4];
        final byte subCmd = frame[5];
        final int key = key(cmd, subCmd);
        if (mMuted.contains(key) || (cmd == 15 && !mRefused.contains(key) && answerFwu(attr, subCmd, frame))) {
            return;
        }
        if (attr != 1 && attr != 2) {
            return; // events and answers to the headset's own frames are only kept
        }
        final byte[] value = held(cmd, subCmd);
        if (mRefused.contains(key) || (attr == 1 && value == null)) {
            send(frame(frame[1], frame[0], frame[2], 3, NACK, NACK_UNKNOWN_SUB_CMD,
                    frame[0], frame[1], frame[2], frame[3], cmd));
        } else if (attr == 1) { // READ
            send(frame(frame[1], frame[0], frame[2], 3, cmd, subCmd, value));
        } else { // WRITE
            hold(cmd, subCmd, Arrays.copyOfRange(frame, 6, frame.length));
            send(ack(frame));
        }
    }

    /**
     * The ACK of a write: the request's header echoed after the ACK command.
     */
    private static byte[] ack(byte[] request) {
        return frame(request[1], request[0], request[2], 3, ACK, request[0],
                request[1], request[2], request[3], request[4]);
    }

    /**
     * The firmware update exchange; false for what the plain read and write rules answer.
     */
    private boolean answerFwu(int attr, byte subCmd, byte[] frame) {
        final byte[] data = Arrays.copyOfRange(frame, 6, frame.length);
        if (attr == 1 && subCmd == 30) { // OTA version read
            final byte[] version = mOtaVersions.getOrDefault(mPartition, new byte[5]);
            send(frame(frame[1], frame[0], frame[2], 3, frame[4], subCmd, version));
            return true;
        }
        if (attr == 2) {
            switch (subCmd) {
                case 45: // select partition
                    mPartition = data[0] & 0xFF;
                    break;
                case 30: // OTA version write
                    mOtaVersions.put(mPartition, data);
                    break;
                case 23: // OTA start: erase the partition
                    mImages.put(mPartition, new ByteArrayOutputStream());
                    break;
                case 25: // CRC, chunk count and preload count
                    mExpectedCrc = (data[1] & 0xFFL) << 24 | (data[0] & 0xFFL) << 16
                            | (data[3] & 0xFFL) << 8 | (data[2] & 0xFFL);
                    mChunks = (data[4] & 0xFF) | (data[5] & 0xFF) << 8;
                    mPreload = (data[6] & 0xFF) | (data[7] & 0xFF) << 8;
                    mReceivedChunks = 0;
                    mBurstLeft = 1;
                    break;
                default:
                    return false;
            }
            send(ack(frame));
            if (subCmd == 23) {
                sendFrame(0, 15, 24);
            }
            return true;
        }
        if (attr == 0 && subCmd == 26) { // a block: index (2 bytes), length, 0, data
            final ByteArrayOutputStream image = mImages.get(mPartition);
            if (mFlashFaulty) {
                data[4] = (byte) ~data[4];
            }
            image.write(data, 4, data[2] & 0xFF);
            mReceivedChunks++;
            mBurstLeft--;
            if (mReceivedChunks == mChunks) {
                sendFrame(0, 15, 28, (byte) (crcOf(image.toByteArray()) == mExpectedCrc ? 0 : 1));
            } else if (mBurstLeft == 0) {
                mBurstLeft = Math.min(mPreload, mChunks - mReceivedChunks);
                sendFrame(0, 15, 27);
            }
            return true;
        }
        return false;
    }

    /**
     * The image CRC as the service computes it for a file.
     */
    private static long crcOf(byte[] image) {
        try {
            final File f = File.createTempFile("uploaded", ".img");
            Files.write(f.toPath(), image);
            final long crc = Crc.calc(f);
            f.delete();
            return crc;
        } catch (IOException e) {
            return -1;
        }
    }

    private void answerGaia(byte[] frame) {
        final int vendor = (frame[4] & 0xFF) << 8 | (frame[5] & 0xFF);
        final int command = (frame[6] & 0xFF) << 8 | (frame[7] & 0xFF);
        if ((command & 0x8000) != 0) {
            return; // the service acknowledges a notification: only kept
        }
        final byte[] payload;
        switch (command) {
            case 0x0302: // battery level
                payload = new byte[]{0, (byte) (mBatteryMillivolts >> 8), (byte) mBatteryMillivolts};
                break;
            case 0x4001: // register notification
            case 0x4002: // deregister notification
                payload = new byte[]{0, frame[8]};
                break;
            default:
                payload = new byte[]{0};
                break;
        }
        send(gaiaFrame(vendor, 0x8000 | command, payload));
    }

    private static byte[] gaiaFrame(int vendor, int command, byte... payload) {
        final byte[] f = new byte[8 + payload.length];
        f[0] = (byte) 0xFF;
        f[1] = 1;
        f[3] = (byte) payload.length;
        f[4] = (byte) (vendor >> 8);
        f[5] = (byte) vendor;
        f[6] = (byte) (command >> 8);
        f[7] = (byte) command;
        System.arraycopy(payload, 0, f, 8, payload.length);
        return f;
    }

    private static byte[] frame(byte to, byte from, byte seq, int attr, byte cmd, byte subCmd, byte... data) {
        final byte[] f = new byte[6 + data.length];
        f[0] = to;
        f[1] = from;
        f[2] = seq;
        f[3] = (byte) ((attr << 6) | f.length);
        f[4] = cmd;
        f[5] = subCmd;
        System.arraycopy(data, 0, f, 6, data.length);
        return f;
    }

    private static int key(int cmd, int subCmd) {
        return (cmd & 0xFF) << 8 | (subCmd & 0xFF);
    }
}
