/*
 * Sends one image file to a headset over a BtPeer as numbered blocks. preDownloadSetup must run
 * first. It takes the first path from the ImageFileCache, computes the checksum and chunk count,
 * opens the file stream, announces the checksum and count in one command and sends block 0. Later
 * blocks go through downloadNextChunk, which advances the shared chunksDone counter before
 * fileDownload reads the next 52 bytes from the same stream. updateWriteSuspend sends a batch of
 * these blocks unless sending is suspended.
 */
package com.cylarex.jabraservice.fwu;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public class FileBtPeerDownloadManagerImpl implements FileBtPeerDownloadManager {
    private static final String TAG = "FileBtPeerDownloadManag";
    private static final int BUFFER_SIZE = 56;
    private static final int CHUNK_SIZE = 52;
    private final int preloadCount;
    private int chunksTotal;
    /**
     * Index of the block that fileDownload labels and sends next. It is also the numerator in
     * getChunkProgress.
     */
    private int chunksDone;
    private File mImageFile;
    private int selectPartition;
    /**
     * Checksum with its 16-bit halves swapped by calcFileCRC, or 0 when Crc.calc produced 0.
     */
    private long mCrc;
    private int mCrcSize;
    private boolean mDfuFileWriteSuspend;
    private InputStream fileStream;
    private ImageFileCache imageFileCache;

    public FileBtPeerDownloadManagerImpl(@NonNull final ImageFileCache imageFileCache) {
        preloadCount = 100;
        chunksTotal = 0;
        chunksDone = 0;
        mImageFile = null;
        selectPartition = 0;
        mCrc = 0;
        mCrcSize = 0;
        mDfuFileWriteSuspend = false;
        this.imageFileCache = imageFileCache;
    }

    @Override
    public void preDownloadSetup(BtPeer btp) {
        mImageFile = new File(imageFileCache.getFirstEntryFileName());
        calcFileCRC(imageFileCache.getFirstEntryFileName());
        try {
            mCrcSize = (int) mImageFile.length();
            if (BuildConfig.LOGCAT) Log.d(TAG, "mCrcSize = " + mCrcSize);
            // Ceiling division, so a partial last chunk is counted. For example, a 105-byte file
            // gives (105 + 51) / 52 = 3 chunks.
            chunksTotal = (mCrcSize + CHUNK_SIZE - 1) / CHUNK_SIZE;
            if (BuildConfig.LOGCAT) Log.d(TAG, "chunks_total = " + chunksTotal);
            chunksDone = 0;
            fileStream = new FileInputStream(mImageFile);
            // Layout: bytes 0-3 hold the checksum low byte first, bytes 4-5 hold the chunk count
            // low byte first, byte 6 is 100, and bytes 7-9 are 0.
            byte payload[] = new byte[10];
            payload[0] = (byte) mCrc;
            payload[1] = (byte) (mCrc >>> 8);
            payload[2] = (byte) (mCrc >>> 16);
            payload[3] = (byte) (mCrc >>> 24);
            payload[4] = (byte) chunksTotal;
            payload[5] = (byte) (chunksTotal >>> 8);
            payload[6] = (byte) 100;
            payload[7] = (byte) 0;
            GnProtocol gnP = GnProtocol.cmdFactor(ADDR_HEADSET, GNP_FWU_CMD, GNP_FWU_BC_OTA_WRITE_CRC, ATTRIB_WRITE, (byte) (payload.length + LEN_BASIC));
            gnP.setPayload(payload);
            btp.write(gnP.getByte());

            // Sends block 0, because chunksDone was just reset.
            fileDownload(btp);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downloadNextChunk(BtPeer btp) {
        chunksDone++;
        fileDownload(btp);
    }

    @Override
    public void calcFileCRC(String imageFileString) {
        File mFile = new File(imageFileString);
        mCrc = Crc.calc(mFile);
        if (mCrc != 0) {
            // Swaps the two 16-bit halves. For example, 0x12345678 becomes 0x56781234.
            mCrc = ((mCrc & 0xFFFF) << 16) | (((mCrc & 0xFFFF0000L) >> 16));
            if (BuildConfig.LOGCAT) Log.d(TAG, "mCrc = " + Long.toHexString(mCrc));
        }
    }

    /**
     * Remainder kept in 0..m-1 even for negative n. For example, modulo(-1, 256) is 255.
     */
    private int modulo(int n, int m) {
        int mod = n % m;
        if (mod < 0)
            mod = mod + m;
        return mod;
    }

    @Override
    public void fileDownload(BtPeer btp) {
        byte[] buffer, chunk;

        chunk = new byte[CHUNK_SIZE];


        try {
            // Reads up to 52 bytes from the stream opened in preDownloadSetup. It returns -1 once
            // the file is exhausted.
            int length = fileStream.read(chunk);
            buffer = new byte[Math.max(length, 0) + 4];
            // Four-byte header: block index low byte, then high byte, then data length, then 0.
            // For example, chunksDone 300 gives bytes 44 and 1.
            buffer[1] = (byte) (chunksDone / 256);
            buffer[0] = (byte) modulo(chunksDone, 256);
            buffer[2] = (byte) (length);
            buffer[3] = (byte) (0x00);
            if (length > 0) {
                int cnt;
                for (cnt = 0; cnt < length; cnt++) {
                    buffer[cnt + 4] = chunk[cnt];
                }
                GnProtocol gnp = GnProtocol.cmdFactor(GNP_FWU_CMD, GNP_FWU_BC_OTA_WRITE_BLOCK, ATTRIB_EVENT, (byte) (buffer.length + LEN_BASIC));
                gnp.setPayload(buffer);
                btp.write(gnp.getByte());
            } else {
                if (BuildConfig.LOGCAT) Log.d(TAG, "DFU sent");
                fileStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectPartition(BtPeer btp) {
        // Maps dfu to 0, bin to 1 and lng to 2. Any other extension keeps the previous value,
        // while an empty cache resets it to 0.
        if (imageFileCache.hasFiles()) {
            String fileExtension = imageFileCache.getFileExtension(imageFileCache.getFirstEntryFileName());
            if (fileExtension.equals("dfu")) {
                selectPartition = 0;
            } else if (fileExtension.equals("bin")) {
                selectPartition = 1;
            } else if (fileExtension.equals("lng")) {
                selectPartition = 2;
            }
            btp.mHeadset.otaUpdateActiveFile = imageFileCache.getFirstEntryFileName();
        } else {
            selectPartition = 0;
        }

    }

    @Override
    public void updateWriteSuspend(BtPeer btp) {
        if (!mDfuFileWriteSuspend) {
            // Sends up to 100 more blocks, or one fewer than the remaining count when at most 100
            // remain. For example, with 3 chunks and block 0 sent, remaining is 3 and two more
            // calls send blocks 1 and 2. With nothing remaining the count is -1 and no block is
            // sent.
            int remainingOffloaded = 100;
            final int remainingChunks = chunksTotal - chunksDone;
            if (remainingChunks <= 100) {
                remainingOffloaded = remainingChunks - 1;
            }
            for (int cnt = 0; cnt < remainingOffloaded; cnt++) {
                downloadNextChunk(btp);
            }
        }
    }

    @Override
    public int getChunkProgress() {
        // Integer percentage that rounds down; for example, 26 of 52 gives 50. It returns 0 before
        // setup, while chunksTotal is still 0.
        return chunksTotal == 0 ? 0 : chunksDone * 100 / chunksTotal;
    }

    @Override
    public int getSelectedPartition() {
        return selectPartition;
    }

    @Override
    public void setDfuFileWriteSuspended(boolean mDfuFileWriteSuspend) {
        this.mDfuFileWriteSuspend = mDfuFileWriteSuspend;
    }
}
