/*
 * Runs a firmware update over the air (OTA) for a list of firmware binaries, one partition at a
 * time, as a state machine driven by headset replies. startFWU checks the FWU protocol, then for
 * each binary selects its partition and reads its OTA version. Depending on the Mode it skips the
 * binary, records the version, or erases and uploads. An upload writes the CRC, streams chunks
 * when the device asks for them, and writes the new OTA version once the device confirms the CRC.
 * Replies to requests come back through mMessenger to OtaMessagehandler, while unsolicited FWU
 * events arrive through onGnpFwuEvent. Both share mState, mCurrentBinary, mPartitionVersions and
 * mImageUploadData, and progress goes to the client through the wrapping mListener.
 */
package com.cylarex.jabraservice.fwu;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.FirmwareInfo;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.OtaProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtaManager {
    private static final String TAG = "OtaManager";
    /**
     * Matches only a full version made of five dash-separated digit groups, such as 1-2-3-4-5; the
     * first three groups are later compared with the headset version.
     */
    private static Pattern sRegexpVersionNumber = Pattern.compile("(\\d+)-(\\d+)-(\\d+)-(\\d+)-(\\d+)");
    private static final boolean D = BuildConfig.LOGCAT;
    /**
     * Binaries of the running update, in upload order; mCurrentBinary indexes into this list and
     * into mPartitionVersions.
     */
    private List<FirmwareUpdateManager.FirmwareFileInfo> mBinaries;
    private Listener mClientListener;
    private OtaMessagehandler mOtaMessagehandler;
    private int mDbgChunksSent = 0;
    private int mDbgBytesSent = 0;
    /**
     * Each step sets the matching state before it sends its request, and each reply or event is
     * acted on only when the state still matches. Any failure returns to IDLE, which also makes
     * onGnpFwuEvent ignore later events.
     */
    private final State mState = new State();
    private final BtPeer mBtPeer;
    private final Set<Messenger> mClients = new HashSet<>();
    private final Messenger mMessenger;
    /**
     * Index of the binary being processed; -1 when no update has started or after reset, and equal
     * to mBinaries.size() once every partition is done.
     */
    private int mCurrentBinary = -1;
    /**
     * One entry per binary, holding the OTA version found on or written to that partition;
     * startFWU fills it with empty strings so set(index) works for every index.
     */
    private List<String> mPartitionVersions = new ArrayList<>();
    private FirmwareUpdateManager.ProductInfoUpdateResult mProdInfo;
    public static final int DEFAULT_PRELOAD_COUNT = 100;
    /**
     * Largest number of chunks sent in answer to one "more packets" event; it is also sent to the
     * device in the write-CRC payload.
     */
    private int mPreloadCount;
    private static final int BEZOS_PRELOAD_COUNT = 32;
    /**
     * Data bytes per upload chunk; each transmitted chunk adds a 4-byte header in front of these.
     */
    private static final int CHUNK_SIZE = 52;
    private Mode mMode;
    private boolean mPartitionsSupported;
    /**
     * Upload state of the current binary, replaced on each erase confirmation; its stream is
     * closed on success, on verification failure, on error during writing and on reset.
     */
    private ImageUploadData mImageUploadData;
    /**
     * Request code for the write-CRC request; its reply is handled as this value plus one.
     */
    private static final int MSG_INTERNAL_SEND_WRITE_CRC_COMMAND = 1004;
    /**
     * Internal listener that every step reports to: it logs and forwards each callback to the
     * client listener when one is set, and drops repeated identical progress values.
     */
    private Listener mListener = new Listener() {

        int mLastProgress = -1;

        @Override
        public void onEraseStarted(int fileNo, int fileCount) {
            if (D)
                Log.d(TAG, "onEraseStarted: " + fileNo + "/" + fileCount);
            // Resets the last reported percentage so the first progress value of the new file is
            // always forwarded, even if it equals the value last sent for the previous file.
            mLastProgress = -1;
            if (mClientListener != null) {
                mClientListener.onEraseStarted(fileNo, fileCount);
            }
        }

        @Override
        public void onEraseCompleted(int fileNo, int fileCount) {
            if (D) {
                Log.d(TAG, "onEraseCompleted: " + fileNo + "/" + fileCount);
            }
            if (mClientListener != null) {
                mClientListener.onEraseCompleted(fileNo, fileCount);
            }
        }

        @Override
        public void onUploadProgress(int fileNo, int fileCount, int pct) {
            // Forwards only when the percentage changed, so a burst of chunk events at the same
            // percentage gives one client callback.
            if (pct != mLastProgress) {
                if (D) {
                    Log.d(TAG, "onUploadProgress: " + fileNo + "/" + fileCount + ": " + pct + "%");
                }
                if (mClientListener != null) {
                    mClientListener.onUploadProgress(fileNo, fileCount, pct);
                }
            }
            mLastProgress = pct;
        }

        @Override
        public void onUploadVerified(int fileNo, int fileCount) {
            if (D) {
                Log.d(TAG, "onUploadVerified: " + fileNo + "/" + fileCount);
            }
            if (mClientListener != null) {
                mClientListener.onUploadVerified(fileNo, fileCount);
            }
        }

        @Override
        public void onAllUploadsCompleted() {
            if (D) {
                Log.d(TAG, "onAllUploadsCompleted: ");
            }
            if (mClientListener != null) {
                mClientListener.onAllUploadsCompleted();
            }
        }

        @Override
        public void onVersionCheckCompleted(boolean ok) {
            if (D) {
                Log.d(TAG, "onVersionCheckCompleted: " + ok);
            }
            if (mClientListener != null) {
                mClientListener.onVersionCheckCompleted(ok);
            }
        }

        @Override
        public void onError(OtaProgress.Error e) {
            if (D) {
                Log.w(TAG, "onError: " + e);
            }
            if (mClientListener != null) {
                mClientListener.onError(e);
            }
        }
    };

    public interface Listener {
        void onEraseStarted(int fileNo, int fileCount);

        void onEraseCompleted(int fileNo, int fileCount);

        void onUploadProgress(int fileNo, int fileCount, int percentage);

        void onUploadVerified(int fileNo, int fileCount);

        void onAllUploadsCompleted();

        void onVersionCheckCompleted(boolean filesUpToDate);

        void onError(OtaProgress.Error error);

    }


    /**
     * UPLOAD_IF_DIFFERENT uploads only binaries whose partition needs it, FORCE_UPLOAD uploads
     * every binary, and JUST_CHECK_VERSION reads every partition version and uploads nothing.
     */
    public enum Mode {
        UPLOAD_IF_DIFFERENT,
        FORCE_UPLOAD,
        JUST_CHECK_VERSION;
    }

    /**
     * Holds the current step; get and set lock the same object, so a read never sees a half-done
     * set, and each change is logged.
     */
    private static class State {
        enum States {
            IDENTIFYING_PROTOCOL,
            SELECT_PARTITION,
            GETTING_OTA_VERSION,
            WAITING_FOR_ERASE,
            WRITING_CRC,
            WRITING_FILE,
            SETTING_OTA_VERSION,
            IDLE,
        }
        private volatile States mState = States.IDLE;

        private synchronized void set(States s) {
            mState = s;
            if (D) {
                Log.i(TAG, "setState " + s);
            }
        }

        private synchronized States get() {
            return mState;
        }
    }

    /**
     * Handles replies to requests queued through BtPeer.RwReq; the case labels are one above the
     * request codes used (8 to 9, 9 to 10, 1004 to 1005), while the others use the GnProtocol
     * reply constants.
     */
    private class OtaMessagehandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // For each reply, arg2 equal to 0 is treated as success (ACK) and any other value as
            // failure (NAK).
            switch (msg.what) {
                case 9: // select partition response
                    if (mState.get() == OtaManager.State.States.SELECT_PARTITION) {
                        // A successful select-partition reply marks partitions as supported.
                        // Without that support, only a binary for partition 0 may go on; any other
                        // partition aborts with UNABLE_TO_SELECT_PARTITION.
                        mPartitionsSupported = (msg.arg2 == 0);
                        if (!mPartitionsSupported
                                && (mBinaries.get(mCurrentBinary).partition != 0)) {
                            if (D) {
                                Log.w(TAG, "Attempting to set unsupported partition "
                                        + mBinaries.get(mCurrentBinary).partition
                                        + " - aborting");
                            }
                            mListener.onError(
                                    OtaProgress.Error.UNABLE_TO_SELECT_PARTITION);
                            mState.set(OtaManager.State.States.IDLE);
                        } else {
                            sendGetOtaVersion();
                        }
                    }
                    break;
                case MSG_GET_OTA_SOFTWARE_VERSION_REPLY: // get OTA version response
                    if (mState.get() == OtaManager.State.States.GETTING_OTA_VERSION) {
                        if (msg.arg2 == 0) {
                            Headset h =
                                    (Headset) (msg.getData().getSerializable(KEY_HEADSET));
                            switch (mMode) {
                                case UPLOAD_IF_DIFFERENT:
                                    // Exact match between the version stored on the partition and
                                    // the version of the binary to upload.
                                    boolean sameVersion = h.otaUpdateSoftwareVersion.equals(
                                            mBinaries.get(mCurrentBinary).getOtaVersion());
                                    // A binary flagged canBeSkipped is also skippable when its
                                    // partition reads 0-0-0-0-0, or when the partition version's
                                    // first three groups equal the headset version (for example
                                    // 1-2-3-4-5 against 1.2.3).
                                    boolean skippableNonLanguage =
                                            mBinaries.get(mCurrentBinary).canBeSkipped
                                                    &&
                                                    (h.otaUpdateSoftwareVersion.equals("0-0-0-0-0")
                                                            || isSameAsHeadsetVersion(
                                                            h.otaUpdateSoftwareVersion));
                                    // Uploads when partial updates are not allowed, whatever the
                                    // versions; otherwise it skips only when the version matches
                                    // or the binary is skippable.
                                    if (!mProdInfo.mIsPartialUpdateAllowed
                                            || !(sameVersion || skippableNonLanguage)) {
                                        if (D) {
                                            Log.i(TAG,
                                                    "Uploading, version: "
                                                            + h.otaUpdateSoftwareVersion
                                                            + " new version: "
                                                            + mBinaries
                                                            .get(mCurrentBinary)
                                                            .getOtaVersion()
                                                            + " part "
                                                            + mBinaries
                                                            .get(mCurrentBinary).partition);
                                        }
                                        sendStartOtaCommand();
                                    } else {
                                        // Partition is already uploaded or may be skipped
                                        mPartitionVersions.set(mCurrentBinary,
                                                h.otaUpdateSoftwareVersion);
                                        if (D) {
                                            Log.d(TAG,
                                                    "Skipping upload, "
                                                            + h.otaUpdateSoftwareVersion
                                                            + (sameVersion
                                                            ? " already uploaded "
                                                            : " skippableNonLanguage ")
                                                            + " part "
                                                            + mBinaries
                                                            .get(mCurrentBinary).partition);
                                        }
                                        // A skipped partition is reported as 100 percent uploaded,
                                        // then the same next-partition step used after a real
                                        // upload runs.
                                        mListener.onUploadProgress(mCurrentBinary,
                                                mBinaries.size(), 100);
                                        boolean done = nextPartition();
                                        if (done) {
                                            onAllPartitionsDone();
                                        } else {
                                            sendSelectPartition();
                                        }
                                    }
                                    break;
                                // Records what the partition holds and moves on without erasing or
                                // uploading; the final verdict is made in onAllPartitionsDone.
                                case JUST_CHECK_VERSION:
                                    mPartitionVersions.set(mCurrentBinary,
                                            h.otaUpdateSoftwareVersion);
                                    boolean done = nextPartition();
                                    if (done) {
                                        onAllPartitionsDone();
                                    } else {
                                        sendSelectPartition();
                                    }
                                    break;
                                // Starts the erase without looking at the reported version.
                                case FORCE_UPLOAD:
                                    if (D) {
                                        Log.d(TAG, "Forcing upload");
                                    }
                                    sendStartOtaCommand();
                                    break;
                            }
                        } else {
                            mListener.onError(
                                    OtaProgress.Error.GET_VERSION_FAILED);
                            mState.set(OtaManager.State.States.IDLE);
                        }
                    }
                    break;
                case MSG_GET_IDENT_FWU_PROTOCOL_REPLY: // get FWU protocol response
                    if (mState.get() == OtaManager.State.States.IDENTIFYING_PROTOCOL) {
                        if (msg.arg2 == 0) {
                            if (D) {
                                Log.d(TAG, "MSG_GET_IDENT_FWU_PROTOCOL ACK");
                            }
                            Headset h =
                                    (Headset) (msg.getData().getSerializable(
                                            KEY_HEADSET));
                            // Only FWU protocol 7, reported as supported, starts the per-partition
                            // loop; any other value or a NAK ends with BAD_OTA_PROTOCOL.
                            if (h.fwuProtocolSupport == Headset.Supported.YES
                                    && h.fwuProtocol == 7) {
                                sendSelectPartition();
                            } else {
                                if (D) {
                                    Log.d(TAG, "Bad OTA protocol: "
                                            + h.fwuProtocol + " " + h.fwuProtocolSupport);
                                }
                                mListener.onError(OtaProgress.Error.BAD_OTA_PROTOCOL);
                                mState.set(OtaManager.State.States.IDLE);
                            }
                        } else {
                            if (D) {
                                Log.d(TAG, "MSG_GET_IDENT_FWU_PROTOCOL NAK");
                            }
                            mListener.onError(OtaProgress.Error.BAD_OTA_PROTOCOL);
                            mState.set(OtaManager.State.States.IDLE);
                        }
                    }
                    break;
                // This reply only acknowledges the start command; the erase itself is confirmed
                // later by event 24 in onGnpFwuEvent, which moves the upload on.
                case 10: // start OTA response
                    if (msg.arg2 == 0) {
                        if (D) {
                            Log.d(TAG, "MSG_INTERNAL_SEND_OTA_START_CMD "
                                    + " ACK");
                        }
                        mListener.onEraseStarted(mCurrentBinary, mBinaries.size());
                    } else {
                        if (D) {
                            Log.d(TAG, "MSG_INTERNAL_SEND_OTA_START_CMD "
                                    + " NAK");
                        }
                        mListener.onError(OtaProgress.Error.UNABLE_TO_START_OTA);
                        mState.set(OtaManager.State.States.IDLE);
                    }
                    break;
                // After the device accepts the CRC, the state moves to WRITING_FILE before the
                // first chunk is sent, so the "more packets" and CRC-result events that follow are
                // accepted.
                case MSG_INTERNAL_SEND_WRITE_CRC_COMMAND + 1: // write CRC response
                    if (mState.get() == OtaManager.State.States.WRITING_CRC) {
                        if (msg.arg2 == 0) {
                            mState.set(OtaManager.State.States.WRITING_FILE);
                            sendNextFileChunk();
                        } else {
                            mListener.onError(
                                    OtaProgress.Error.WRITE_CRC_FAILED);
                            mState.set(OtaManager.State.States.IDLE);
                        }
                    }
                    break;
                case MSG_SET_OTA_SOFTWARE_VERSION_REPLY: // write OTA version response
                    if (mState.get() == OtaManager.State.States.SETTING_OTA_VERSION) {
                        if (msg.arg2 == 0) {
                            Headset headset =
                                    (Headset) (msg.getData().getSerializable(KEY_HEADSET));
                            // After the version is written, the binary's own OTA version is
                            // recorded as the partition's version, so the final consistency check
                            // sees it.
                            mPartitionVersions.set(mCurrentBinary,
                                    mBinaries.get(mCurrentBinary).getOtaVersion());
                            if (D) {
                                Log.v(TAG,
                                        "VER:" + Arrays.toString(mPartitionVersions.toArray()));
                            }
                            boolean done = nextPartition();
                            if (done) {
                                onAllPartitionsDone();
                            } else {
                                sendSelectPartition();
                            }
                        } else {
                            mListener.onError(
                                    OtaProgress.Error.SET_VERSION_FAILED);
                            mState.set(OtaManager.State.States.IDLE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Holds one binary's upload data: the file, its CRC, the chunk count, a reused transmit
     * buffer, the lazily opened input stream and the version bytes to write after a verified
     * upload.
     */
    private static class ImageUploadData {
        private final File file;
        private final long length;
        private final long crc;
        private final int chunks;
        private int currentChunk;
        private byte[] buffer;
        private final byte[] versionAsBytes = new byte[8];
        private InputStream is = null;
        
        ImageUploadData(FirmwareUpdateManager.FirmwareFileInfo ffi) {
            file = ffi.file;
            length = file.length();
            // Rounds up, so a partly filled last chunk is counted: a 1000-byte file gives (1000 +
            // 51) / 52 = 20 chunks, the last holding 1000 - 19 * 52 = 12 bytes.
            chunks = (int) ((length + CHUNK_SIZE - 1) / CHUNK_SIZE);
            currentChunk = 0;
            // 4 header bytes followed by up to CHUNK_SIZE data bytes; prepareNextChunk reads file
            // data at offset 4.
            buffer = new byte[CHUNK_SIZE + 4];
            // The CRC skips the number of leading bytes the file info asks for; it is computed
            // once here, before sendCrcCommand reads it.
            crc = Crc.calc(file, ffi.getBytesToSkipForCrcCalc());
            String s[] = ffi.getOtaVersion().split("-");
            // Converts the first four dash-separated groups of the OTA version to bytes 0 to 3,
            // and the fifth group is not used. Integer.decode reads a leading 0x as hex and a
            // leading 0 as octal. On a parse error the bytes set so far stay, and the rest stay
            // zero.
            if (s.length >= 4) {
                try {
                    versionAsBytes[0] = (byte) (Integer.decode(s[0]) & 0xFF);
                    versionAsBytes[1] = (byte) (Integer.decode(s[1]) & 0xFF);
                    versionAsBytes[2] = (byte) (Integer.decode(s[2]) & 0xFF);
                    versionAsBytes[3] = (byte) (Integer.decode(s[3]) & 0xFF);
                    // Byte 4 carries bits 8 to 15 of the fourth group, so a fourth group of 300
                    // gives byte 3 = 44 and byte 4 = 1; bytes 5 to 7 stay zero.
                    versionAsBytes[4] = (byte) (Integer.decode(s[3]) >>> 8);
                }
                catch (NumberFormatException e) {
                    if (D)
                        Log.e(TAG, "Parsing version " + ffi.getOtaVersion(), e);
                }
            } else if (D) {
                Log.w(TAG, "Suspicious version " + ffi.getOtaVersion());
            }
        }
        
        /**
         * Opens the file on first use and fills the buffer with the next chunk behind a 4-byte
         * header. It returns header plus data length, so a full chunk gives 56 and the 12-byte
         * last chunk of a 1000-byte file gives 16.
         */
        int prepareNextChunk() {
            int len = 0;
            if (is == null) {
                try {
                    is = new FileInputStream(file);
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    len = is.read(buffer, 4, CHUNK_SIZE);
                    // Header: chunk index as a 16-bit little-endian value in bytes 0 and 1, data
                    // length in byte 2, and zero in byte 3.
                    buffer[0] = (byte) (currentChunk & 0xFF);
                    buffer[1] = (byte) (currentChunk >>> 8);
                    buffer[2] = (byte) (len);
                    buffer[3] = 0;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The index advances even when opening or reading failed, so remainingChunks still
            // counts down and a failed read goes out as a header-only chunk of length 4.
            ++currentChunk;
            return len + 4;
        }
        
        void close() {
            try {
                if (is != null) {
                    is.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        public int remainingChunks() {
            return chunks - currentChunk;
        }

        public byte[] getVersionAsByteArray() {
            return versionAsBytes;
        }

        /**
         * Shorter chunks are sent as a trimmed copy; a full-length chunk returns the shared buffer
         * itself, which the next prepareNextChunk overwrites.
         */
        public byte[] getBufferForTx(int length) {
            return (length < buffer.length) ? Arrays.copyOf(buffer, length) : buffer;
        }

        public int getProgress() {
            // currentChunk counts the chunks sent. The integer division runs before Math.round, so
            // the value is already truncated: with 20 chunks and currentChunk 11, 11 * 100 / 20 =
            // 55; all sent gives 100.
            return Math.round((currentChunk * 100) / chunks);
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so replies sent to
     * mMessenger are handled on that thread.
     */
    public OtaManager(BtPeer btp) {
        mBtPeer = btp;
        mOtaMessagehandler = new OtaMessagehandler();
        mMessenger = new Messenger(mOtaMessagehandler);
        mPreloadCount = DEFAULT_PRELOAD_COUNT;
    }

    /**
     * Closes any open upload stream and returns to IDLE without notifying the listener; a
     * following startFWU can then begin a new run.
     */
    public void reset() {
        if (mImageUploadData != null) mImageUploadData.close();
        mState.set(OtaManager.State.States.IDLE);
        mCurrentBinary = -1;
        if (D) {
            Log.d(TAG, "Reset");
        }
    }

    /**
     * Starts a run only when idle and given a non-empty list, and returns false otherwise. On
     * true, results arrive only through the listener callbacks, ending in onAllUploadsCompleted,
     * onVersionCheckCompleted or onError.
     */
    public boolean startFWU(List<FirmwareUpdateManager.FirmwareFileInfo> binaries,
                            FirmwareUpdateManager.ProductInfoUpdateResult prodInfo,
                            Mode mode, Listener listener) {
        boolean result = false;
        if (mState.get() == OtaManager.State.States.IDLE && binaries != null && !binaries.isEmpty()) {
            // Product id 9342 uses a fixed preload of 32 chunks; every other headset uses the
            // maximum burst length from the product info.
            mPreloadCount = (mBtPeer.mHeadset.pid == 9342)
                    ? BEZOS_PRELOAD_COUNT : prodInfo.mMaxBurstLength;
            mCurrentBinary = 0;
            mBinaries = binaries;
            mMode = mode;
            mProdInfo = prodInfo;
            mPartitionsSupported = false;
            mPartitionVersions.clear();
            // One empty-string placeholder per binary, so a partition that was never read or
            // written keeps "" for the final check.
            for (int n = 0; n < mBinaries.size(); ++n) {
                mPartitionVersions.add("");
            }
            mClientListener = listener;
            if (D) {
                Log.d(TAG, "startFWU " + binaries.size() + " binaries, mode: " + mMode
                        + " maxBurstLen:" + prodInfo.mMaxBurstLength + " allowPartialUpdate:"
                        + prodInfo.mIsPartialUpdateAllowed);
            }
            // The first request of the chain; every later request is sent from a reply handler or
            // from onGnpFwuEvent.
            sendGetFwuProtocolCommand();
            result = true;
        } else {
            if (D) {
                Log.w(TAG, "unable to startFWU : state=" + mState.get());
            }
        }
        return result;
    }

    /**
     * Null until a run has supplied product info carrying info.
     */
    public FirmwareInfo getFirmwareInfo() {
        return (mProdInfo == null || mProdInfo.info == null)
                ? null : mProdInfo.info.userInfo;
    }
    /**
     * Any constant other than the forced and check-only ones selects UPLOAD_IF_DIFFERENT.
     */
    public static Mode getModeFromConstant(int cmdParam) {
        Mode mode;
        switch (cmdParam) {
            case MSG_FWU_OTA_UPDATE_MODE_FORCED:
                mode = Mode.FORCE_UPLOAD;
                break;
            case MSG_FWU_OTA_UPDATE_MODE_CHECK_VERSION_ONLY:
                mode = Mode.JUST_CHECK_VERSION;
                break;
            default:
                mode = Mode.UPLOAD_IF_DIFFERENT;
                break;
        }
        return mode;
    }

    /**
     * Starts work on the binary at mCurrentBinary and resets the debug byte and chunk counters for
     * it.
     */
    private void sendSelectPartition() {
        mState.set(OtaManager.State.States.SELECT_PARTITION);
        if (D) {
            Log.d(TAG, "sendSelectPartition " + mBinaries.get(mCurrentBinary).partition);
        }
        mDbgBytesSent = 0;
        mDbgChunksSent = 0;
        // Target: 0xF 0x2D 0x02
        GnProtocol gnP = GnProtocol.cmdFactor(GNP_FWU_CMD,
                GNP_FWU_BC_OTA_SELECT_PARTITION, ATTRIB_WRITE, (byte) 7);
        // Data byte 0 carries the partition number of the current binary.
        gnP.setDataByte(0, (byte) mBinaries.get(mCurrentBinary).partition);
        // Request code 8; its reply is handled as what 9.
        BtPeer.RwReq wrRequest = new BtPeer.RwReq(8, gnP,
                mMessenger);
        mBtPeer.serviceRwRequests(wrRequest);
    }

    private void sendGetOtaVersion() {
        mState.set(OtaManager.State.States.GETTING_OTA_VERSION);
        if (D) {
            Log.d(TAG, "sendGetOtaVersion");
        }
        // Target: 0xF 0x1E 0x01
        GnProtocol gnP = GnProtocol.cmdFactor(GNP_FWU_CMD, GNP_FWU_BC_OTA_SOFTWARE_VERSION, ATTRIB_READ,
                LEN_BASIC);
        BtPeer.RwReq wrRequest = new BtPeer.RwReq(MSG_GET_OTA_SOFTWARE_VERSION, gnP, mMessenger);
        mBtPeer.serviceRwRequests(wrRequest);
    }

    /**
     * Asks the device to start OTA for the selected partition; the device erases it before asking
     * for data.
     */
    private void sendStartOtaCommand() {
        mState.set(OtaManager.State.States.WAITING_FOR_ERASE);
        if (D) {
            Log.d(TAG, "sendStartOtaCommand");
        }
        // Target: 0xF 0x17 0x02
        GnProtocol gnP = GnProtocol.cmdFactor(GNP_FWU_CMD, GNP_FWU_BC_OTA_START, ATTRIB_WRITE,
                LEN_BASIC);
        // Request code 9; its reply is handled as what 10.
        BtPeer.RwReq wrRequest = new BtPeer.RwReq(9, gnP, mMessenger);
        mBtPeer.serviceRwRequests(wrRequest);
    }

    private void prepareForNewBinaryUpload() {
        FirmwareUpdateManager.FirmwareFileInfo ffi = mBinaries.get(mCurrentBinary);
        mImageUploadData = new ImageUploadData(ffi);
    }

    /**
     * Final check over all partitions: true when every recorded version is equal, or else when
     * each one is 0-0-0-0-0 or matches the headset version. It is false when the list is empty or
     * its size differs from the binary list.
     */
    private boolean isAllRequiredDataPresentInDevice() {
        // check equal partition versions
        boolean match = true;
        if (mBinaries == null || mPartitionVersions.isEmpty() ||
                mPartitionVersions.size() != mBinaries.size()) {
            match = false;
        } else {
            if (D) {
                Log.v(TAG, "isAllRequiredDataPresentInDevice: flash: "
                        + Arrays.toString(mPartitionVersions.toArray()));
            }
            // Example: [1-2-3-4-5, 1-2-3-4-5] matches here, while [1-2-3-4-5, 0-0-0-0-0] falls
            // through to the second test and matches only if the headset version is 1.2.3.
            String firstPartitionVersion = mPartitionVersions.get(0);
            for (String pv : mPartitionVersions) {
                match &= pv.equals(firstPartitionVersion);
            }
            if (!match) {
                // Differing versions are accepted only if each partition is
                // either 0-0-0-0-0 or matches the headset version.
                match = true;
                for (int n = 0; n < mPartitionVersions.size(); ++n) {
                    match &= mPartitionVersions.get(n).equals("0-0-0-0-0") ||
                            isSameAsHeadsetVersion(mPartitionVersions.get(n));
                }
            }
        }
        if (D) {
            Log.v(TAG, "isAllRequiredDataPresentInDevice match: " + match);
        }
        return match;
    }

    private void sendGetFwuProtocolCommand() {
        mState.set(OtaManager.State.States.IDENTIFYING_PROTOCOL);
        if (D) {
            Log.d(TAG, "sendGetFwuProtocolCommand");
        }
        GnProtocol gnP = GnProtocol.cmdFactor(GNP_IDENT_CMD, GNP_IDENT_FWU_PROTOCOL, ATTRIB_READ,
                LEN_BASIC);
        BtPeer.RwReq wrRequest = new BtPeer.RwReq(MSG_GET_IDENT_FWU_PROTOCOL, gnP, mMessenger);
        mBtPeer.serviceRwRequests(wrRequest);
    }

    /**
     * Sends a 10-byte payload: the file CRC, the chunk count and the preload count, with bytes 8
     * and 9 left zero. It needs mImageUploadData, so prepareForNewBinaryUpload must run first.
     */
    private void sendCrcCommand() {
        mState.set(OtaManager.State.States.WRITING_CRC);
        if (D) {
            Log.d(TAG, "sendCrcCommand, preload:" + mPreloadCount);
        }
        byte[] payload = new byte[10];
        // The CRC goes high 16 bits first, each half low byte first: a CRC of 0x11223344 is sent
        // as 22 11 44 33.
        payload[0] = (byte) (mImageUploadData.crc >>> 16);
        payload[1] = (byte) (mImageUploadData.crc >>> 24);
        payload[2] = (byte) mImageUploadData.crc;
        payload[3] = (byte) (mImageUploadData.crc >>> 8);
        // number of chunks
        payload[4] = (byte) mImageUploadData.chunks;
        payload[5] = (byte) (mImageUploadData.chunks >>> 8);
        // preload count
        payload[6] = (byte) mPreloadCount;
        payload[7] = (byte) (mPreloadCount >>> 8);
        GnProtocol gnP = GnProtocol.cmdFactor(GNP_FWU_CMD, GNP_FWU_BC_OTA_WRITE_CRC,
                ATTRIB_WRITE, (byte) (payload.length + LEN_BASIC));
        gnP.setPayload(payload);
        // Queued with code 1004, so the reply lands in the handler case
        // MSG_INTERNAL_SEND_WRITE_CRC_COMMAND + 1.
        BtPeer.RwReq wrRequest = new BtPeer.RwReq(MSG_INTERNAL_SEND_WRITE_CRC_COMMAND,
                gnP, mMessenger);
        mBtPeer.serviceRwRequests(wrRequest);
    }

    /**
     * Sends one chunk as a FWU write-block event; it moves the chunk index on by one.
     */
    private void sendNextFileChunk() {
        int length = mImageUploadData.prepareNextChunk();
        GnProtocol gnp = GnProtocol.cmdFactor(GNP_FWU_CMD, GNP_FWU_BC_OTA_WRITE_BLOCK,
                ATTRIB_EVENT, (byte) (length + LEN_BASIC));
        gnp.setPayload(mImageUploadData.getBufferForTx(length));
        // Written straight to the peer rather than queued as a request, so no reply comes back;
        // pacing comes only from the device's "more packets" events and the final CRC-result
        // event.
        mBtPeer.write(gnp.getByte());
        if (D) {
            ++mDbgChunksSent;
            // Counts data bytes only, leaving out the 4-byte header.
            mDbgBytesSent += length - 4;
        }
    }

    /**
     * Writes the 8 version bytes built from the binary's OTA version; the reply moves on to the
     * next partition.
     */
    private void sendWriteOtaVersion() {
        mState.set(OtaManager.State.States.SETTING_OTA_VERSION);
        byte[] buffer = mImageUploadData.getVersionAsByteArray();
        if (D) {
            Log.d(TAG, "sendWriteOtaVersion " + Arrays.toString(buffer));
        }
        // Target: 0xF 0x1E 0x02
        GnProtocol gnP = GnProtocol.cmdFactor(GNP_FWU_CMD, GNP_FWU_BC_OTA_SOFTWARE_VERSION, ATTRIB_WRITE,
                (byte) (buffer.length + LEN_BASIC));
        gnP.setPayload(buffer);
        BtPeer.RwReq wrRequest = new BtPeer.RwReq(MSG_SET_OTA_SOFTWARE_VERSION, gnP, mMessenger);
        mBtPeer.serviceRwRequests(wrRequest);
    }

    /**
     * Advances to the next binary; true means the last binary has been handled.
     */
    private boolean nextPartition() {
        mCurrentBinary++;
        return mCurrentBinary >= mBinaries.size();
    }

    /**
     * In check-only mode it reports the consistency result. Otherwise a consistent set finishes
     * the upload, and an inconsistent one gives PARTITION_NUMBER_MISMATCH. Every path ends in
     * IDLE.
     */
    private void onAllPartitionsDone() {
        if (mMode == Mode.JUST_CHECK_VERSION) {
            mListener.onVersionCheckCompleted(isAllRequiredDataPresentInDevice());
        } else if (isAllRequiredDataPresentInDevice()) {
            mListener.onAllUploadsCompleted();
        } else {
            mListener.onError(OtaProgress.Error.PARTITION_NUMBER_MISMATCH);
        }
        mState.set(OtaManager.State.States.IDLE);
    }

    /**
     * True only when a headset is known, the partition version fully matches the five-group
     * pattern, and its first three groups joined with dots equal the headset version string.
     */
    private boolean isSameAsHeadsetVersion(String partitionVersion) {
        boolean result = false;
        if (mBtPeer != null && mBtPeer.mHeadset != null) {
            Matcher m = sRegexpVersionNumber.matcher(partitionVersion);
            if (m.matches()) {
                String shortPartitionVersion = m.group(1) + "." + m.group(2) + "." + m.group(3);
                if (D) {
                    Log.v(TAG, "short part ver: " + shortPartitionVersion + ", HS ver: "
                            + mBtPeer.mHeadset.version);
                }
                result = shortPartitionVersion.equals(mBtPeer.mHeadset.version);
            } else {
                if (D) {
                    Log.v(TAG,
                            "no match for Vpart " + partitionVersion + ", HS ver: "
                                    + mBtPeer.mHeadset.version);
                }
            }
        }
        return result;
    }

    /**
     * Handles unsolicited FWU events while a run is active and returns true when one was used;
     * events in a non-matching state, and error events, return false.
     */
    public boolean onGnpFwuEvent(GnProtocol gnpEvent) {
        boolean consumed = false;
        if (mState.get() != OtaManager.State.States.IDLE && gnpEvent.getCmd() == GNP_FWU_CMD) {
            switch (gnpEvent.getSubCmd()) {
                // A device error reports the error that fits the current step (some steps report
                // none), closes the stream if a file was being written, and always ends the run in
                // IDLE.
                case -2: // error
                    switch (mState.get()) {
                        case IDLE:
                            break;
                        case SELECT_PARTITION:
                            break;
                        case GETTING_OTA_VERSION:
                            mListener.onError(OtaProgress.Error.GET_VERSION_FAILED);
                            break;
                        case IDENTIFYING_PROTOCOL:
                            break;
                        case WAITING_FOR_ERASE:
                            mListener.onError(OtaProgress.Error.ERASE_FAILED);
                            break;
                        case WRITING_CRC:
                            mListener.onError(OtaProgress.Error.WRITE_CRC_FAILED);
                            break;
                        case WRITING_FILE:
                            mListener.onError(OtaProgress.Error.UPLOAD_FAILED);
                            mImageUploadData.close();
                            break;
                        case SETTING_OTA_VERSION:
                            mListener.onError(OtaProgress.Error.SET_VERSION_FAILED);
                            break;
                    }
                    mState.set(OtaManager.State.States.IDLE);
                    break;
                // The erase is done: the upload data (CRC and chunk count) is built before
                // sendCrcCommand reads it, then 0 percent is reported for this file.
                case 24: // erase confirmed
                    if (mState.get() == OtaManager.State.States.WAITING_FOR_ERASE) {
                        consumed = true;
                        mListener.onEraseCompleted(mCurrentBinary, mBinaries.size());
                        prepareForNewBinaryUpload();
                        sendCrcCommand();
                        mListener.onUploadProgress(mCurrentBinary, mBinaries.size(), 0);
                    }
                    break;
                case 27: // device requests more packets
                    if (mState.get() == OtaManager.State.States.WRITING_FILE) {
                        consumed = true;
                        // Sends at most the preload count per event and never past the last chunk:
                        // with a preload of 32 and 20 chunks left, 20 are sent.
                        int chunks = Math.min(mPreloadCount, mImageUploadData.remainingChunks());
                        for (int n = 0; n < chunks; ++n) {
                            sendNextFileChunk();
                        }
                        mListener.onUploadProgress(mCurrentBinary, mBinaries.size(),
                                mImageUploadData.getProgress());
                    }
                    break;
                case 28: // CRC validation result
                    if (mState.get() == OtaManager.State.States.WRITING_FILE) {
                        consumed = true;
                        // Data byte 0 equal to 0 means the device's CRC check passed; the version
                        // write then runs from the upload data, whose stream is no longer needed.
                        if (gnpEvent.getDataByte((byte) 0) == 0) {
                            mListener.onUploadVerified(mCurrentBinary, mBinaries.size());
                            sendWriteOtaVersion();
                            mImageUploadData.close();
                        } else {
                            if (D) {
                                Log.w(TAG, "Upload verification failed: "
                                        + gnpEvent.getDataByte((byte) 0));
                            }
                            mListener.onError(OtaProgress.Error.UPLOAD_VERIFICATION_FAILED);
                            mImageUploadData.close();
                            mState.set(OtaManager.State.States.IDLE);
                        }
                    }
                    break;
            }
        }
        return consumed;
    }
}
