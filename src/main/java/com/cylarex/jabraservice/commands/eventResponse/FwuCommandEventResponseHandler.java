/*
 * Handles firmware-update notifications from a headset peer. Each one goes first to the peer's OTA
 * manager, and this handler acts on erase-done, verify-status and write-block-preload only when
 * that call returns false. Those steps set the OTA fields of the headset record, drive the shared
 * download manager and update the client. Verify status also removes the head of the image file
 * cache. While files remain, it queues internal messages to select the next partition and start
 * OTA again, so cache order sets the order in which images are written.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.fwu.FileBtPeerDownloadManager;
import com.cylarex.jabraservice.fwu.ImageFileCache;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;

class FwuCommandEventResponseHandler extends AbstractClientEventResponseHandler {
    private final static String TAG = "ClientEventResponseHand";

    private final FileBtPeerDownloadManager btPeerDownloadManager;

    private final ImageFileCache imageFileCache;

    private final IInternalMessageHandler internalMsgHandler;

    public FwuCommandEventResponseHandler(byte gnCommand, IClientBroadcaster clientBroadcaster,
                                          FileBtPeerDownloadManager btPeerDownloadManager, ImageFileCache imageFileCache,
                                          IInternalMessageHandler internalMsgHandler) {
        super(gnCommand, clientBroadcaster);

        this.btPeerDownloadManager = btPeerDownloadManager;

        this.imageFileCache = imageFileCache;

        this.internalMsgHandler = internalMsgHandler;
    }

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull GnProtocol notification) throws RemoteException {
        // A true return means the OTA manager took the event, so the switch below is skipped.
        if(!btp.getOtaManager().onGnpFwuEvent(notification))
		{
			switch(notification.getSubCmd()) {
				case GNP_FWU_BC_OTA_FLASH_ERASE_DONE:
					flashEraseDone(btp);
					break;
				case GNP_FWU_BC_OTA_VERIFY_STATUS:
					verifyStatus(btp, notification);
					break;
				case GNP_FWU_BC_OTA_WRITE_BLOCK_PRELOAD:
					writeBlockPreload(btp);
					break;
			}
		}
    }

    private void flashEraseDone(@NonNull BtPeer btp) {
        if(BuildConfig.LOGCAT) Log.d(TAG, "GNP_FWU_BC_OTA_FLASH_ERASE_DONE");
        // Progress goes to 0 and verify status to 0xFF before the download is set up, which clears
        // values left from an earlier file.
        btp.mHeadset.otaUpdateEraseDone    = 1;
        btp.mHeadset.otaUpdateWriteProgress = 0;
        btp.mHeadset.otaUpdateVerifyStatus  = 0xFF;

        btPeerDownloadManager.preDownloadSetup(btp);

        updateClient(btp);
    }

    private void writeBlockPreload(@NonNull BtPeer btp) {
        if(BuildConfig.LOGCAT) Log.d(TAG, "GNP_FWU_BC_OTA_WRITE_BLOCK_PRELOAD");
        // A preload clears the erase flag; progress is read from the download manager only after
        // updateWriteSuspend has run.
        btp.mHeadset.otaUpdateEraseDone = 0;

        btPeerDownloadManager.updateWriteSuspend(btp);

        btp.mHeadset.otaUpdateWriteProgress = btPeerDownloadManager.getChunkProgress();

        updateClient(btp);
    }

    private void verifyStatus(@NonNull BtPeer btp, @NonNull GnProtocol notification) {
        if(BuildConfig.LOGCAT) Log.d(TAG, "GNP_FWU_BC_OTA_VERIFY_STATUS = " + notification.getDataByte((byte) 0));
        btp.mHeadset.otaUpdateWriteProgress = 0;
        btp.mHeadset.otaUpdateVerifyStatus  = notification.getDataByte((byte) 0);
        // The name is read, and the client updated, before removeFirstEntry, so the report names
        // the image that was just verified rather than the next one.
        btp.mHeadset.otaUpdateActiveFile    = imageFileCache.getFirstEntryFileName();

        updateClient(btp);

        imageFileCache.removeFirstEntry();

        // With files still queued, the next partition is selected and the OTA start follows. In
        // both branches the OTA software version is sent only when verify status is 0.
        if(imageFileCache.hasFiles()) {
            if(btp.mHeadset.otaUpdateVerifyStatus == 0)
                internalMsgHandler.sendMessage(internalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_SEND_OTA_SOFTWARE_VERSION_CMD, btp.mHeadset.bluetoothAddress));

            btPeerDownloadManager.selectPartition(btp);

            internalMsgHandler.sendMessage(internalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_SEND_SELECT_PARTITION_CMD, btp.mHeadset.bluetoothAddress));
            internalMsgHandler.sendMessage(internalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_SEND_OTA_START_CMD, btp.mHeadset.bluetoothAddress));
        } else {
            if(btp.mHeadset.otaUpdateVerifyStatus == 0)
                internalMsgHandler.sendMessage(internalMsgHandler.buildMessage(IInternalMessageHandler.MSG_INTERNAL_SEND_OTA_SOFTWARE_VERSION_CMD, btp.mHeadset.bluetoothAddress));

            // Sets the field to this notification's verify byte, so the result of the last file
            // stays on the headset record.
            btp.mHeadset.otaUpdateVerifyStatus = notification.getDataByte((byte) 0);
        }
    }
}
