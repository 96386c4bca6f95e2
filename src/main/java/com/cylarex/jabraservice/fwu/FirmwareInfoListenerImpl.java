/*
 * Checks the firmware files found for a device and starts an over-the-air update, relaying its
 * progress to the client who asked for it. The product info's language list is first cut down to
 * the requested language code. If no files were found, the original request gets a -3 reply.
 * Otherwise a listener is set on the peer's OtaManager, and each OTA event is sent back against
 * the same request message as a bundle with the progress and firmware info. The update is started
 * only after that, and whether it was accepted is published through the bound client handler.
 */
package com.cylarex.jabraservice.fwu;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.LanguageDefinition;
import com.cylarex.jabraservice.OtaProgress;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

import java.util.ArrayList;
import java.util.List;

public class FirmwareInfoListenerImpl implements FirmwareUpdateManager.FirmwareFileInfoListener {

    private final int langCode;
    private final BtPeer fbtp;
    private final BoundClientHandler boundClientHandler;
    /**
     * Request message that every reply from this listener and its OTA callbacks is addressed to.
     */
    private final Message msgCopy;
    private final OtaManager.Mode mode;
    private final IReplyToMessenger replyToMessenger;

    public FirmwareInfoListenerImpl(int langCode,
                             BtPeer fbtp,
                             BoundClientHandler boundClientHandler,
                             Message msgCopy, OtaManager.Mode mode,
                             IReplyToMessenger replyToMessenger) {
        this.langCode = langCode;
        this.fbtp = fbtp;
        this.boundClientHandler = boundClientHandler;
        this.msgCopy = msgCopy;
        this.mode = mode;
        this.replyToMessenger = replyToMessenger;
    }

    @Override
    public void onResult(@NonNull List<FirmwareUpdateManager.FirmwareFileInfo> info, FirmwareUpdateManager.ProductInfoUpdateResult prodInfo) {
        // remove languages that are irrelevant for this fwu.
        final ArrayList<LanguageDefinition> langs = new ArrayList<>();
        // For example, with langCode 3 and languages with codes 1, 3 and 3, both code-3 entries
        // are kept. If none match, the list ends up empty.
        for (LanguageDefinition ld : prodInfo.info.userInfo.languages) {
            if (ld.code == langCode) {
                langs.add(ld);
            }
        }
        // Replaces the list on the caller's prodInfo object itself, so the firmware info sent with
        // each progress bundle carries only the kept languages.
        prodInfo.info.userInfo.languages = langs;
        if (info.isEmpty()) {
            replyToMessenger.handleGenericMessageReply(msgCopy, -3);
        } else {
            // The listener is set before startFWU is called, so it is already in place when the
            // update begins.
            fbtp.getOtaManager().setListener(new OtaManager.Listener() {

                // One Bundle and one OtaProgress are shared by all callbacks. Each event
                // overwrites p's fields and puts the same instances into the bundle again.
                Bundle b = new Bundle();
                OtaProgress p = new OtaProgress();

                @Override
                public void onEraseStarted(int fileNo, int fileCount) {
                    p.itemNumber = fileNo;
                    p.itemCount = fileCount;
                    p.progressPct = 0;
                    p.status = OtaProgress.Status.ERASING;
                    p.error = OtaProgress.Error.NONE;
                    send(-5);
                }

                @Override
                public void onEraseCompleted(int fileNo, int fileCount) {
                    p.itemNumber = fileNo;
                    p.itemCount = fileCount;
                    p.progressPct = 0;
                    p.status = OtaProgress.Status.ERASED;
                    p.error = OtaProgress.Error.NONE;
                    send(-5);
                }

                @Override
                public void onUploadProgress(int fileNo, int fileCount, int pct) {
                    p.itemNumber = fileNo;
                    p.itemCount = fileCount;
                    p.progressPct = pct;
                    p.status = OtaProgress.Status.UPLOADING;
                    p.error = OtaProgress.Error.NONE;
                    send(-5);
                }

                @Override
                public void onUploadVerified(int fileNo, int fileCount) {
                    p.itemNumber = fileNo;
                    p.itemCount = fileCount;
                    p.progressPct = 100;
                    p.status = OtaProgress.Status.UPLOADED;
                    p.error = OtaProgress.Error.NONE;
                    send(-5);
                }

                @Override
                public void onAllUploadsCompleted() {
                    // A value of -1 marks the item and percentage fields as not applicable once
                    // the whole update has finished.
                    p.itemNumber = -1;
                    p.itemCount = -1;
                    p.progressPct = -1;
                    p.status = OtaProgress.Status.COMPLETED;
                    p.error = OtaProgress.Error.NONE;
                    send(0);
                }

                @Override
                public void onError(OtaProgress.Error error) {
                    p.itemNumber = -1;
                    p.itemCount = -1;
                    p.progressPct = -1;
                    p.status = OtaProgress.Status.ERROR;
                    p.error = error;
                    send(-6);
                }

                // A version mismatch is still reported with status COMPLETED and reply code 0.
                // Only the error field, PARTITION_NUMBER_MISMATCH, tells it apart from success.
                @Override
                public void onVersionCheckCompleted(boolean allPartitionsHaveNewestVersionReadyForFWU) {
                    p.itemNumber = -1;
                    p.itemCount = -1;
                    p.progressPct = -1;
                    p.status = OtaProgress.Status.COMPLETED;
                    p.error = allPartitionsHaveNewestVersionReadyForFWU ?
                            OtaProgress.Error.NONE : OtaProgress.Error.PARTITION_NUMBER_MISMATCH;
                    send(0);
                }


                // Per-file events reply with -5, completion and version check with 0, and errors
                // with -6.
                private void send(int status) {
                    b.putSerializable("com.cylarex.jabraservice.dfu_ota_progress", p);
                    b.putSerializable("com.cylarex.jabraservice.dfu_firmware_info", prodInfo.info.userInfo);
                    replyToMessenger.handleGenericMessageReply(msgCopy,b, status);
                }
            });

            // Publishes -5 if the OTA manager accepted the start and -4 if it refused.
            boolean accepted = fbtp.getOtaManager().startFWU(info, mode);
            boundClientHandler.publishOtaStatus(fbtp, msgCopy, null,
                    accepted ? -5 : -4);
        }
    }


}
