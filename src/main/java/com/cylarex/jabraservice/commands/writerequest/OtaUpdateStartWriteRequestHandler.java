/*
 * Starts an over-the-air update for one peer. The download manager first chooses a partition for
 * that peer, and its number goes into the single data byte of the GN frame. Before the frame is
 * written, an internal message with code 9 and the headset's Bluetooth address is posted. The
 * manager's partition state is shared with the rest of the update flow, so the select-then-read
 * order matters.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.fwu.FileBtPeerDownloadManager;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;

class OtaUpdateStartWriteRequestHandler extends AbstractClientWriteRequestHandler {

    private final IInternalMessageHandler mInternalMessageHandler;
    private final FileBtPeerDownloadManager mBtPeerDownloadManager;

    public OtaUpdateStartWriteRequestHandler(int clientGetMessage, byte gnCommand,
                                             byte gnSubCommand, IInternalMessageHandler mInternalMessageHandler, FileBtPeerDownloadManager mDownloadManager) {
        super(clientGetMessage, gnCommand, gnSubCommand);
        this.mInternalMessageHandler = mInternalMessageHandler;
        this.mBtPeerDownloadManager = mDownloadManager;
    }

    @Override
    public void handleRequest(@NonNull final BtPeer btp, @NonNull final Message msg) {
        if (BuildConfig.LOGCAT) {
            Log.d("AbstractClientWriteRequ", "MSG_OTA_UPDATE_START");
        }
        // Must run before getSelectedPartition below, or the frame would carry whatever partition
        // was selected earlier.
        mBtPeerDownloadManager.selectPartition(btp);
        final GnProtocol gnP = createGnProtocol(7);
        // Only the low 8 bits of the partition number fit in the data byte.
        gnP.setDataByte(0, (byte) mBtPeerDownloadManager.getSelectedPartition());
        // The internal handler is notified before the frame is written, so it sees the update
        // start even if the write later fails.
        mInternalMessageHandler.sendMessage(mInternalMessageHandler.buildMessage(
                9, btp.mHeadset.bluetoothAddress));
        writeRequest(btp, msg, gnP);
    }
}
