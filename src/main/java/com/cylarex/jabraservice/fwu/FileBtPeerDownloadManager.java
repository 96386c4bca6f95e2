/*
 * Declares the steps for sending one image file to a headset in chunks: setup, per-chunk sends,
 * suspension control and progress queries.
 */
package com.cylarex.jabraservice.fwu;

import com.cylarex.jabraservice.BtPeer;

@Deprecated
public interface FileBtPeerDownloadManager {
    void preDownloadSetup(BtPeer btp);

    void downloadNextChunk(BtPeer btp);

    void calcFileCRC(String imageFileString);

    void updateWriteSuspend(BtPeer btp);

    void fileDownload(BtPeer btp);

    void selectPartition(BtPeer btp);

    int getSelectedPartition();

    int getChunkProgress();

    void setDfuFileWriteSuspended(boolean b);
}
