/*
 * Declares an ordered collection of image file paths that is read and removed from the front, plus
 * a helper that gives a path's extension.
 */
package com.cylarex.jabraservice.fwu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@Deprecated
public interface ImageFileCache {
    void clearAll();

    void addFileToArray(String filePath);

    @Nullable
    String getFirstEntryFileName();

    void removeFirstEntry();

    boolean hasFiles();

    @NonNull
    String getFileExtension(@NonNull String filePath);
}
