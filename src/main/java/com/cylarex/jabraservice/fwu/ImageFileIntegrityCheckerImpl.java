/*
 * Checks a firmware image file picked by a bound client, replies with an accept or reject message,
 * caches accepted paths, and parses a version and optional language from the file name. The branch
 * is chosen by extension. lng and bin files are accepted outright. dfu files are accepted only
 * when a 16-byte trailer matches the connected headset's pid and a fixed value, and any other
 * extension is rejected. The parsed numbers are kept in instance fields that
 * fillDfuFileVersionIdents and getFormattedDfuVersionIdentifier read, so those only reflect a file
 * after handleImageFile has run for it.
 */
package com.cylarex.jabraservice.fwu;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.util.Log;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one parsed version at a time; each handleImageFile call overwrites what the previous call
 * parsed.
 */
@Deprecated
public class ImageFileIntegrityCheckerImpl implements ImageFileIntegrityChecker {
    /**
     * Receives accepted file paths and supplies the extension lookup that picks the branch in
     * handleImageFile.
     */
    private final ImageFileCache imageFileCache;
    private int mDfuFileVersionMajor = 0;
    private int mDfuFileVersionMinor = 0;
    private int mDfuFileVersionPatch = 0;
    /**
     * Low and high byte of the numeric language code; only a successful language lookup in
     * handleMatcher sets them, and handleImageFile does not reset them, so a name without a known
     * language keeps the previous bytes.
     */
    private int mDfuFileVersionLangLsb = 0;
    private int mDfuFileVersionLangMsb = 0;
    /**
     * Uppercased language text from the file name; being non-null also means a language pattern
     * has already matched, which stops the later, shorter patterns.
     */
    private String mDfuFileVersionLang = null;

    public ImageFileIntegrityCheckerImpl(ImageFileCache imageFileCache) {
        this.imageFileCache = imageFileCache;
    }

    /**
     * Every extension branch sends the client exactly one reply when bc is non-null; parsed
     * version data goes to the fields, not into the reply.
     */
    @Override
    public void handleImageFile(BtPeer btp, BoundClientHandler.BoundClient bc, String imageFileString) {
        File mFile = new File(imageFileString);
        int mFileSize= 0;
        String mImageFileName;
        int extensionIndex;
        Matcher matcher;
        // Reset so that a name with no parsable version reports 0, 0, 0.
        mDfuFileVersionMajor = 0;
        mDfuFileVersionMinor = 0;
        mDfuFileVersionPatch = 0;
        mDfuFileVersionLang = null;

        if (imageFileString != null) {
            mImageFileName = mFile.getName();
            String ext = imageFileCache.getFileExtension(mImageFileName);
            // lng and bin names go through identical steps: reply OK, cache the path, then parse
            // the name; the reply is sent before parsing, so it never depends on whether a version
            // was found.
            if (ext.contentEquals("lng")) {
                if (bc != null) {
                    // The reply reports the check result in arg1: accepted, unsupported extension
                    // (no DFU) or PID/VID mismatch (ID failed).
                    Message msg = Message.obtain(null, MSG_HANDLE_DFU_FILE_REPLY, MSG_HANDLE_DFU_FILE_OK, 0);
                    bc.send(msg);
                }
                imageFileCache.addFileToArray(imageFileString);
                mImageFileName.trim();
                extensionIndex = mImageFileName.lastIndexOf(".");
                // Drops the extension and any "-default" marker, e.g. "fw-1.2.3-default.bin"
                // becomes "fw-1.2.3".
                mImageFileName = mImageFileName.substring(0, extensionIndex ).replace("-default", "");
                if (BuildConfig.LOGCAT) Log.d("ContentValues", "mDfuFileVersion = " + mImageFileName);
                // Patterns run from the longest language suffix down to none, because find() with
                // a shorter pattern would also match a prefix of a longer name: for "1.2.3-en-us"
                // the one-word pattern would stop at "en". The separator class accepts a dot,
                // underscore, hyphen or a literal pipe.
                matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([a-zA-Z]+[\\.|_|-][a-zA-Z]+[\\.|_|-][a-zA-Z]+)").matcher(mImageFileName);
                boolean match = handleMatcher(matcher,true);
                if (match) return;

                // Reached when the first pattern failed or its language was unknown; in the
                // unknown case the language string is already set, so this and the later patterns
                // are skipped and the parsed numbers stay.
                if (mDfuFileVersionLang == null) {
                    matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([a-zA-Z]+[\\.|_|-][a-zA-Z]+)").matcher(mImageFileName);
                    match = handleMatcher(matcher,true);
                    if (match) return;
                }
                if (mDfuFileVersionLang == null) {
                    matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([a-zA-Z]+)").matcher(mImageFileName);
                    match = handleMatcher(matcher,true);
                    if (match) return;
                }

                if (mDfuFileVersionLang == null) {
                    // Version only: "fw-1.2.3" yields major 1, minor 2 and patch 3, and the
                    // language fields keep their values.
                    matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)").matcher(mImageFileName);
                    handleMatcher(matcher,false);
                }
            } else if (ext.contentEquals("bin")) {
                if (bc != null) {
                    Message msg = Message.obtain(null, MSG_HANDLE_DFU_FILE_REPLY, MSG_HANDLE_DFU_FILE_OK, 0);
                    bc.send(msg);
                }
                imageFileCache.addFileToArray(imageFileString);

                mImageFileName.trim();
                extensionIndex = mImageFileName.lastIndexOf(".");
                mImageFileName = mImageFileName.substring(0, extensionIndex ).replace("-default", "");
                if (BuildConfig.LOGCAT) Log.d("ContentValues", "mDfuFileVersion = " + mImageFileName);

                // Full information available?: major, minor, patch, language:
                matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([a-zA-Z]+[\\.|_|-][a-zA-Z]+[\\.|_|-][a-zA-Z]+)").matcher(mImageFileName);
                // full info available
                boolean match = handleMatcher(matcher,true);
                if (match) return;

                if (mDfuFileVersionLang == null) {
                    matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([a-zA-Z]+[\\.|_|-][a-zA-Z]+)").matcher(mImageFileName);
                    match = handleMatcher(matcher,true);
                    if (match) return;
                }

                if (mDfuFileVersionLang == null) {
                    matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([a-zA-Z]+)").matcher(mImageFileName);
                    match = handleMatcher(matcher,true);
                    if (match) return;
                }

                if (mDfuFileVersionLang == null) {
                    matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)").matcher(mImageFileName);
                    handleMatcher(matcher,false);
                }
            } else if (ext.contentEquals("dfu")) {
                mFileSize = (int) mFile.length();
                byte[] buffer = new byte[16];
                // Read the last 16 bytes of the file, which hold the product and vendor ids
                try {
                    FileInputStream mStream = new FileInputStream(mFile);
                    // Skipping length minus 16 places the stream on the trailer; if opening or
                    // reading throws, the exception is only printed and the buffer stays
                    // zero-filled, which fails the check below because 0 never equals 2830.
                    mStream.skip(mFileSize - 16);
                    mStream.read(buffer, 0, 16);
                    mStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Byte pairs are read little-endian, so bytes 0x34 then 0x12 give 0x1234. The
                // first pair must equal the headset's pid and the second the fixed value 2830;
                // either mismatch rejects the file without caching it or parsing its name.
                if ((((buffer[2] & 0xFF) + ((buffer[3] & 0xFF) << 8)) != btp.mHeadset.pid)
                        || (((buffer[4] & 0xFF) + ((buffer[5] & 0xFF) << 8)) != 2830)) {
                    if (BuildConfig.LOGCAT) Log.d("ContentValues", "PID/VID do NOT match ");
                    if (bc != null) {
                        Message msg = Message.obtain(null, MSG_HANDLE_DFU_FILE_REPLY, MSG_HANDLE_DFU_FILE_ID_FAILED, 0);
                        bc.send(msg);
                    }
                } else {
                    if (bc != null) {
                        Message msg = Message.obtain(null, MSG_HANDLE_DFU_FILE_REPLY, MSG_HANDLE_DFU_FILE_OK, 0);
                        bc.send(msg);
                    }

                    imageFileCache.addFileToArray(imageFileString);
                    mImageFileName.trim();
                    extensionIndex = mImageFileName.lastIndexOf(".");
                    mImageFileName = mImageFileName.substring(0, extensionIndex ).replace("-default", "");
                    if (BuildConfig.LOGCAT) Log.d("ContentValues", "mDfuFileVersion = " + mImageFileName);
                    // Full information available?: major, minor, patch, language:
                    matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([a-zA-Z]+[\\.|_|-][a-zA-Z]+[\\.|_|-][a-zA-Z]+)").matcher(mImageFileName);
                    // full info available
                    boolean match = handleMatcher(matcher,true);
                    if (match) return;

                    if (mDfuFileVersionLang == null) {
                        matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([a-zA-Z]+[\\.|_|-][a-zA-Z]+)").matcher(mImageFileName);
                        match = handleMatcher(matcher,true);
                        if (match) return;
                    }

                    if (mDfuFileVersionLang == null) {
                        matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([a-zA-Z]+)").matcher(mImageFileName);
                        match = handleMatcher(matcher,true);
                        if (match) return;
                    }

                    if (mDfuFileVersionLang == null) {
                        matcher = Pattern.compile("([0-9]+)([\\.|_|-])([0-9]+)([\\.|_|-])([0-9]+)").matcher(mImageFileName);
                        handleMatcher(matcher,false);
                    }
                }
            } else {
                // Unknown extensions are rejected and not cached, and the version fields stay at
                // their reset values.
                if (bc != null) {
                    // Notify client: CMD failed:
                    Message msg = Message.obtain(null, MSG_HANDLE_DFU_FILE_REPLY, MSG_HANDLE_DFU_FILE_NO_DFU, 0);
                    bc.send(msg);
                }
            }
        }
    }

    // Fills the dfu file version identifiers:
    // {major, minor, patch, language (16 bit)}; the remaining bytes are left untouched
    @Override
    public byte[] fillDfuFileVersionIdents(@Size(8) byte[] buffer) {
        // Each value is masked to its low byte, so a major of 300 is sent as 44.
        buffer[0] = (byte) (mDfuFileVersionMajor & 0xFF);  // Version:  Major
        buffer[1] = (byte) (mDfuFileVersionMinor & 0xFF);  // Version:  Minor
        buffer[2] = (byte) (mDfuFileVersionPatch & 0xFF);  // Version:  Patch
        /**
         *  To decompose a language code:
         *  mDfuFileVersionLangLsb = (mDfuFileVersionLang & 0xFF);
         *  mDfuFileVersionLangMsb = (mDfuFileVersionLang & 0xFF00) >> 8;
         *
         *  To pack a language code:
         *  mDfuFileVersionLang = mDfuFileVersionLangLsb + (mDfuFileVersionLangMsb << 8);
         */
        buffer[3] = (byte) (mDfuFileVersionLangLsb & 0xFF);  // Language code low byte
        buffer[4] = (byte) (mDfuFileVersionLangMsb & 0xFF);  // Language code high byte

        return buffer;
    }

    @NonNull
    @Override
    public String getFormattedDfuVersionIdentifier() {
        // The language code is rebuilt from its two bytes, e.g. Msb 0x01 and Lsb 0x09 give 265, so
        // version 1.2.3 prints "1-2-3-265-0"; Locale.US keeps the digits ASCII whatever the device
        // locale.
        String formatted = java.lang.String.format(Locale.US, "%d-%d-%d-%d-0",
                mDfuFileVersionMajor,
                mDfuFileVersionMinor,
                mDfuFileVersionPatch,
                (mDfuFileVersionLangMsb << 8) | mDfuFileVersionLangLsb);
        return formatted;
    }


    /**
     * Reads groups 1, 3 and 5 as version numbers and, when lang is set, group 7 as the language
     * text; the numbers are stored even if the language lookup then fails, and a digit run beyond
     * int range makes parseInt throw NumberFormatException.
     */
    private boolean handleMatcher(Matcher matcher, boolean lang) {
        if (matcher.find()) {
            mDfuFileVersionMajor = Integer.parseInt(matcher.group(1));
            mDfuFileVersionMinor = Integer.parseInt(matcher.group(3));
            mDfuFileVersionPatch = Integer.parseInt(matcher.group(5));
            if (lang) {
                mDfuFileVersionLang = matcher.group(7).toUpperCase(Locale.getDefault());
                // The lookup reports failure with this sentinel string; otherwise its result goes
                // through Integer.decode, so a 0x prefix is read as hexadecimal, and bits 0-7 and
                // 8-15 become the two language bytes.
                if (LanguageCodeUtil.getLanguageCode(mDfuFileVersionLang).equals("no language found"))
                    return false;
                mDfuFileVersionLangLsb = Integer.decode(LanguageCodeUtil.getLanguageCode(mDfuFileVersionLang)) & 0xFF;
                mDfuFileVersionLangMsb = (Integer.decode(LanguageCodeUtil.getLanguageCode(mDfuFileVersionLang)) & 0xFF00) >> 8;
            }
            return true;
        }
        return false;
    }
}
