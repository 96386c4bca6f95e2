/*
 * Declares handling of a chosen image file for a peer and bound client, and access to the image's
 * version identifier as text and as eight bytes.
 */
package com.cylarex.jabraservice.fwu;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;

@Deprecated
public interface ImageFileIntegrityChecker {

    void handleImageFile(BtPeer btp, BoundClientHandler.BoundClient client, String selectedFile);

    @NonNull
    String getFormattedDfuVersionIdentifier();

    byte[] fillDfuFileVersionIdents(@Size(8L) byte[] versionIdents);
}
