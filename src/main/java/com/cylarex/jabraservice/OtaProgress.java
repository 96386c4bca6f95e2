/*
 * A plain serializable holder with public fields and no logic: an item number and item count, a
 * percentage, a stage from Status and a cause from Error.
 */
package com.cylarex.jabraservice;

import java.io.Serializable;

/**
 * Progress report of an OTA firmware update, sent to the client that runs it.
 */
public class OtaProgress implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Status {
        ERASING, ERASED, UPLOADING, UPLOADED, COMPLETED, ERROR
    }

    public enum Error {
        NONE,
        UNABLE_TO_SELECT_PARTITION,
        GET_VERSION_FAILED,
        BAD_OTA_PROTOCOL,
        UNABLE_TO_START_OTA,
        ERASE_FAILED,
        WRITE_CRC_FAILED,
        UPLOAD_FAILED,
        UPLOAD_VERIFICATION_FAILED,
        SET_VERSION_FAILED,
        PARTITION_NUMBER_MISMATCH
    }

    public int itemNumber;
    public int itemCount;
    /**
     * The tests check that every reported value is at most 100.
     */
    public int progressPct;
    public Status status;
    public Error error;
}
