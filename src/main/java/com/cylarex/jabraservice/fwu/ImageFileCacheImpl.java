package com.cylarex.jabraservice.fwu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Single shared instance holding image file paths in upload order.
 */
@Deprecated
public class ImageFileCacheImpl implements ImageFileCache {

    private static ImageFileCacheImpl sInstance;

    private final ArrayList<String> imageFileNames;

    private ImageFileCacheImpl() {
        imageFileNames = new ArrayList<>();
    }

    public static ImageFileCacheImpl getInstance() {
        if (sInstance == null) {
            sInstance = new ImageFileCacheImpl();
        }
        return sInstance;
    }

    @Override
    public void clearAll() {
        imageFileNames.clear();
    }

    @Override
    public void addFileToArray(String filePath) {
        // A path already in the list is not added again.
        if (!imageFileNames.contains(filePath)) {
            imageFileNames.add(filePath);
        }
        // Moves dfu entries to the end of the list so that other files come first. A dfu file
        // already in the last position is left in place. Each entry is looked at once; after a
        // move the next entry has shifted into the same position.
        for (int cnt = 0, left = imageFileNames.size(); left > 0; left--) {
            String entry = imageFileNames.get(cnt);
            String imageExt = getFileExtension(entry.toString());
            if (imageExt.equals("dfu")) {  // if it is dfu file, put it at last position
                if (cnt < (imageFileNames.size() - 1)) {
                    imageFileNames.add(imageFileNames.get(cnt).toString());
                    imageFileNames.remove(cnt);
                }
            } else {
                cnt++;
            }
        }
    }

    @NonNull
    public String getFileExtension(@NonNull String imageFileName) {
        // A name without an extension gives "", which matches no supported type.
        String retValue = "";
        int i = imageFileName.lastIndexOf('.');
        if (i > 0 && i < imageFileName.length() - 1) {
            retValue = imageFileName.substring(i + 1).toLowerCase(Locale.getDefault());
        }
        return retValue;
    }

    public boolean hasFiles() {
        return imageFileNames.size() > 0;
    }

    @Nullable
    public String getFirstEntryFileName() {
        return hasFiles() ? imageFileNames.get(0) : null;
    }

    public void removeFirstEntry() {
        if (hasFiles()) imageFileNames.remove(0);
    }
}
