/*
 * Turns each firmware-update listener event into a new OtaProgress record and hands it to the
 * single Callback given at construction. Per-item events carry the item number and count; the
 * percentage is 0 for erase events and 100 once an upload is verified. Whole-run events and errors
 * set all three numbers to -1. Every record starts with error NONE, except error events and a
 * version check in which not every item was verified.
 */
package com.cylarex.jabraservice.fwu;

import com.cylarex.jabraservice.OtaProgress;
import com.cylarex.jabraservice.internal.Callback;

public class BaseOtaListener implements OtaManager.Listener {

    private final Callback<OtaProgress> mProgressCallback;

    public BaseOtaListener(Callback<OtaProgress> callback) {
        mProgressCallback = callback;
    }

    @Override
    public void onEraseStarted(int itemNumber, int itemCount) {
        OtaProgress progress = createProgress(itemNumber, itemCount, 0, OtaProgress.Status.ERASING);
        send(progress);
    }

    @Override
    public void onEraseCompleted(int itemNumber, int itemCount) {
        OtaProgress progress = createProgress(itemNumber, itemCount, 0, OtaProgress.Status.ERASED);
        send(progress);
    }

    @Override
    public void onUploadProgress(int itemNumber, int itemCount, int progressPct) {
        OtaProgress progress = createProgress(itemNumber, itemCount, progressPct, OtaProgress.Status.UPLOADING);
        send(progress);
    }

    @Override
    public void onUploadVerified(int itemNumber, int itemCount) {
        // A verified item is fully uploaded, so the percentage is fixed at 100 instead of
        // repeating the last reported value.
        OtaProgress progress = createProgress(itemNumber, itemCount, 100, OtaProgress.Status.UPLOADED);
        send(progress);
    }

    @Override
    public void onAllUploadsCompleted() {
        OtaProgress progress = createProgress(-1, -1, -1, OtaProgress.Status.COMPLETED);
        send(progress);
    }

    @Override
    public void onVersionCheckCompleted(boolean allVerified) {
        // Both outcomes report COMPLETED, so only the error field separates a failed check from a
        // passed one.
        OtaProgress progress = createProgress(-1, -1, -1, OtaProgress.Status.COMPLETED);
        if (!allVerified) {
            progress.error = OtaProgress.Error.PARTITION_NUMBER_MISMATCH;
        }
        send(progress);
    }

    @Override
    public void onError(OtaProgress.Error error) {
        OtaProgress progress = createError(error);
        send(progress);
    }

    private void send(OtaProgress progress) {
        mProgressCallback.deliver(progress);
    }

    private OtaProgress createProgress(int itemNumber, int itemCount, int progressPct, OtaProgress.Status status) {
        OtaProgress progress = new OtaProgress();
        progress.itemNumber = itemNumber;
        progress.itemCount = itemCount;
        progress.progressPct = progressPct;
        progress.status = status;
        progress.error = OtaProgress.Error.NONE;
        return progress;
    }

    /**
     * No item position or percentage applies here, so each numeric field is -1 and only status and
     * error carry information.
     */
    private OtaProgress createError(OtaProgress.Error error) {
        OtaProgress progress = new OtaProgress();
        progress.itemNumber = -1;
        progress.itemCount = -1;
        progress.progressPct = -1;
        progress.status = OtaProgress.Status.ERROR;
        progress.error = error;
        return progress;
    }
}
