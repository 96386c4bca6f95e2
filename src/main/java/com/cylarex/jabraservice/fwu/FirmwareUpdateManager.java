package com.cylarex.jabraservice.fwu;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.FirmwareInfo;
import com.cylarex.jabraservice.LanguageDefinition;
import com.cylarex.jabraservice.xml.XmlHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Gets fw info from jabra.com
 * Downloads fw files from jabra.com
 * Caches the downloaded files
 * Call this from UI thread.
 */
@SuppressWarnings("WeakerAccess")
public class FirmwareUpdateManager
{
    @SuppressWarnings("PointlessBooleanExpression")
    private final static boolean D = BuildConfig.LOGCAT && true;

    private static final String DEFAULT_BASE_URL = "https://www.jabra.com";
    private static final String INFO_FILENAME = "info.xml";
    private final static long MAX_AGE_OF_FIRMWAREINFO_IN_HOURS = 24;

    private static final String TAG = "FirmwareUpdateManager";

    private final String mBaseUrl;
    private final Context mContext;
    private Handler mWorker;
    private File mOtaDir;
    private int mPid;
    private String mFwTopInfoName;
    private File mFwTopInfo;
    private State mState = State.IDLE;
    private final Object mStateLock = new Object();

    /**
     * Constructor
     *
     * @param context Android context. Required to access storage.
     * @param pid     headset PID.
     * @param baseUrl If null, the default base URL will be used.
     */
    public FirmwareUpdateManager(Context context, int pid, String baseUrl)
    {
        mContext = context;
        mBaseUrl = baseUrl == null ? DEFAULT_BASE_URL : baseUrl;

        HandlerThread t = new HandlerThread("OtaWorker", Thread.MAX_PRIORITY);
        t.start();
        mWorker = new Handler(t.getLooper());

        setPid(pid);
    }

    /**
     * See {@link #FirmwareUpdateManager(Context, int, String)}.
     *
     * @param context Android context. Required to access storage.
     * @param pid     headset PID.
     */
    public FirmwareUpdateManager(Context context, int pid)
    {
        this(context, pid, null);
    }

    /**
     * Sets PID for which fw info should be fetched. Used when the constructor is called with PID=0 (or if other
     * PID is wanted).
     * Must be called from the UI thread.
     * Can only be called when the object is in the idle state.
     *
     * @param pid
     * @return true if pid was set.
     */
    public boolean setPid(int pid)
    {
        boolean success = true;
        if (getState() == State.IDLE)
        {
            mPid = pid;
            // PID as four upper-case hex digits; for example, 255 gives "00FF" and the cache
            // folder "ota/00FF".
            String pidInHex = String.format("%04X", pid);

            String devdirname =  "ota/" + pidInHex;
            if (!mBaseUrl.equalsIgnoreCase(DEFAULT_BASE_URL)){
                // A non-default server gets its own cache subfolder, so prerelease files never mix
                // with files from the default site. The match is exact apart from case, so a
                // trailing slash also counts as non-default.
                devdirname += "/prerelease";
            }

            mOtaDir = new File(mContext.getFilesDir(), devdirname);
            // The folder is created here so later downloads and unzips can write into it.
            mOtaDir.mkdirs();

            // The top-level info file name is the same on the server and in the cache.
            mFwTopInfoName = "firmwareinfo_" + pidInHex + ".xml";
            mFwTopInfo = new File(mOtaDir, mFwTopInfoName);
        }
        else
        {
            success = false;
        }

        return success;
    }

    /**
     * @return current state.
     */
    @NonNull
    public State getState()
    {
        synchronized (mStateLock)
        {
            // State is read on the caller's thread and written on the worker thread, so both sides
            // go through this lock.
            return mState;
        }
    }

    /**
     * Posts a new task to a worker thread to get the latest firmware version info for the headset with currently
     * set pid from jabra.com. Whether the product info file is older than 1 day (24 hours) will be checked.
     * Updates firmwareinfo_xxxx.xml in the local storage. Call from UI thread.
     *
     * @param listener Listener object.
     * @return If false, no task was posted and no callback will be made.
     */
    public boolean getProductInfo(@NonNull ProductInfoUpdateListener listener)
    {
        return getProductInfo(listener, false, -1);
    }

    /**
     * Posts a new task to a worker thread to get the latest firmware version info for the headset with currently
     * set pid from jabra.com.
     * Updates firmwareinfo_xxxx.xml in the local storage. See later comments regarding the checks made before a
     * server query is performed. Call from UI thread.
     *
     * @param listener     Listener object.
     * @param forceFetch   If true, the cached files will be deleted and the product info fetching will not be
     *                     postponed based on last modified date or version comparison
     * @param maxAgeOfFw_h The document is deemed too old if the specified number of hours has elapsed since it was last modified
     * @return If false, no task was posted and no callback will be made.
     */
    public boolean getProductInfo(@NonNull final ProductInfoUpdateListener listener, final boolean forceFetch, final long maxAgeOfFw_h)
    {
        boolean posted = false;
        // A request is accepted only while IDLE; the busy state is set before posting, so later
        // calls are refused until the worker finishes.
        if (getState() == State.IDLE)
        {
            setState(State.REFRESHING_PRODUCT_INFO);
            mWorker.post(new Runnable()
            {
                @Override
                public void run()
                {
                    ProductInfoUpdateResult result = doGetProductInfo(forceFetch, maxAgeOfFw_h);
                    // State returns to IDLE before the listener runs, so the callback can post the
                    // next request at once. The callback runs on the worker thread, not the UI
                    // thread.
                    setState(State.IDLE);
                    listener.onResult(result);
                }
            });
            posted = true;
        }

        return posted;
    }

    /**
     * Posts a new task to the worker thread to get the firmware zip file for the headset with currently set pid.
     * The server is contacted only if there is a new fw available, or if the file was missing in cache.
     * Call from UI thread.
     *
     * @param listener Listener object.
     * @return If false, no task was posted and no callback will be made.
     */
    public boolean getProductFirmware(@NonNull SimpleResultListener listener)
    {
        return getProductFirmware(listener, false);
    }

    /**
     * Posts a new task to the worker thread to get the firmware zip file for the headset with currently set pid.
     * The server is contacted only if there is a fw version change, or if the file was missing in the cache.
     * Zip file will be stored in cache. Info file will be unpacked from the zip file.
     * Call from UI thread.
     *
     * @param listener   Listener object
     * @param forceFetch If true, the zip file and contents will be deleted and downloaded again from jabra.com.
     * @return If false, no task was posted.
     */
    public boolean getProductFirmware(@NonNull SimpleResultListener listener, final boolean forceFetch)
    {
        boolean posted = false;
        if (getState() == State.IDLE)
        {
            setState(State.FETCHING_FW);
            final SimpleResultListener fListener = listener;
            mWorker.post(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean result = doGetFirmwareZip(forceFetch);
                    setState(State.IDLE);
                    fListener.onResult(result);
                }
            });
            posted = true;
        }

        return posted;
    }

    /**
     * Posts a new task to the worker thread to get firmware info file(s) for the headset with currently set pid.
     * The server is contacted only if there is a fw version change, or if the files were missing in cache.
     * Call from the UI thread. Uses product info found in info.xml in local storage.
     *
     * @param listener     Listener object.
     * @param languageCode The language to report, PID has no effect on the number of returned firmware files.
     *                     See {@link LanguageDefinition#code}.
     * @param mode         The required files are deleted first. In any case if the files don't exist
     *                     or if an update is available they are downloaded. If not, no action is performed.
     * @return If false, no task was posted and no callback will be made.
     */
    public boolean getFirmwareForLanguage(@NonNull final FirmwareFileInfoListener listener, final int languageCode, final OtaManager.Mode mode)
    {
        boolean posted = false;
        if (getState() == State.IDLE)
        {
            setState(State.GETTING_FW_INFO);
            mWorker.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // FORCE_UPLOAD deletes the cached top-level info first, so the server is
                    // always queried.
                    ProductInfoUpdateResult res = doGetProductInfo(mode == OtaManager.Mode.FORCE_UPLOAD);
                    List<FirmwareFileInfo> ffiList;

                    if (mode == OtaManager.Mode.JUST_CHECK_VERSION)
                    {
                        // This mode only reports versions, so it reads the file list for a fixed
                        // language code and downloads nothing.
                        ParsedInfoXml parsedInfoXml = parseInfoXml(1033);
                        ffiList = parsedInfoXml.files;
                        res.mMaxBurstLength = parsedInfoXml.mMaxBurstLength;
                        res.mIsPartialUpdateAllowed = parsedInfoXml.mIsPartialUpdateAllowed;
                    }
                    else
                    {
                        ParsedInfoXml parsedInfoXml = parseInfoXml(languageCode);
                        ffiList = parsedInfoXml.files;
                        res.mMaxBurstLength = parsedInfoXml.mMaxBurstLength;
                        res.mIsPartialUpdateAllowed = parsedInfoXml.mIsPartialUpdateAllowed;
                        if (!ffiList.isEmpty())
                        {
                            // On failure the listener gets an empty list, but the result object
                            // still comes from the product info step.
                            if (!doGetFirmwareForLanguage(ffiList,
                                    (mode == OtaManager.Mode.FORCE_UPLOAD) ? true : false)){
                                // Error, return empty list.
                                ffiList.clear();
                            }
                        }
                    }

                    setState(State.IDLE);
                    listener.onResult(ffiList, res);
                }
            });
            posted = true;
        }

        return posted;
    }

    /**
     * Removes all the cached firmware files.
     */
    public void removeAllFiles()
    {
        if (D) Log.v(TAG, "deleting " + mOtaDir);
        // Only direct entries are deleted. A non-empty subfolder, such as the prerelease folder
        // under the default one, cannot be removed this way and stays.
        String[] files = mOtaDir.list(null);
        if (files != null)
        {
            for (String f : files)
            {
                new File(mOtaDir, f).delete();
            }
        }
    }

    private void setState(State state)
    {
        synchronized (mStateLock)
        {
            mState = state;
        }
    }

    /**
     * If no cache exists, download it. If exists, perform the necessary checks.
     *
     * @param forceFetch If true, the local cache is removed first.
     * @return The result.
     * @see FirmwareUpdateManager#doGetProductInfo(boolean, long)
     */
    @NonNull
    private ProductInfoUpdateResult doGetProductInfo(boolean forceFetch)
    {
        return doGetProductInfo(forceFetch, -1);
    }

    /**
     * If no cache exists, download it. If exists, perform the necessary checks.
     * Deletes the existing cached info in following cases:
     * 1) forcefetch is set
     * 2) the document is too old as specified by the max age or
     * 3) parsing it failed
     * 4) version is different from the one on server
     *
     * @param forceFetch  If true, the local cache is removed first.
     * @param maxAgeOfFw_h The document is deemed too old if the specified number of hours has elapsed since it was last modified
     * @return The result.
     */
    @NonNull
    private ProductInfoUpdateResult doGetProductInfo(boolean forceFetch, long maxAgeOfFw_h)
    {
        ProductInfoUpdateResult result;

        if (forceFetch)
        {
            // Deleting the file both invalidates the cached info and resets its age, so the server
            // is always queried.
            mFwTopInfo.delete();
        }

        FirmwareInfoInt fiOld = getFirmwareInfoFromInfoXml(mFwTopInfo);

        // A negative age means the default of 24 hours.
        if(maxAgeOfFw_h < 0){
            maxAgeOfFw_h = MAX_AGE_OF_FIRMWAREINFO_IN_HOURS;
        }

        // Age is measured from the file's last-modified time. A missing file reports 0, so it
        // always counts as old. The arithmetic is done in long because maxAgeOfFw_h is long; for
        // example, 24 h gives 3600 * 24 * 1000 = 86,400,000 ms.
        boolean firmWareInfoIsOld = (System.currentTimeMillis() - mFwTopInfo.lastModified())>(3600 * maxAgeOfFw_h * 1000);

        // The cached top-level info is reused without any network access only while it parses as
        // valid and is younger than the max age.
        if (fiOld.isValid() && !firmWareInfoIsOld)
        {
            if (D) Log.d(TAG, "reusing " + mFwTopInfo.getName() + " no check needed");
            result = new ProductInfoUpdateResult(ProductInfoUpdateResult.Status.CHECK_NOT_NEEDED, fiOld);
        }
        else
        {
            String url = mBaseUrl + "/" + mFwTopInfoName;
            if (getFileSync(url, mFwTopInfo))
            {
                FirmwareInfoInt fiWeb = getFirmwareInfoFromInfoXml(mFwTopInfo);
                if (fiWeb.isValid())
                {
                    // The version string alone decides whether the server has something new. The
                    // downloaded file has already overwritten the cache, but the older parsed info
                    // is returned.
                    if (fiOld.isValid() && fiWeb.userInfo.version.equals(fiOld.userInfo.version))
                    {
                        if (D) Log.d(TAG,"reusing " + mFwTopInfo.getName());
                        result = new ProductInfoUpdateResult(ProductInfoUpdateResult.Status.VERSION_NOT_CHANGED, fiOld); // same version
                    }
                    else if (fiWeb.supportsOTA())
                    {
                        // info.xml lives in the folder named after the zip, next to the per-file
                        // downloads that doGetFirmwareForLanguage fetches.
                        url = getBaseUrlFromDownloadUrl(fiWeb.downloadUrl) + INFO_FILENAME;
                        // Get info.xml.
                        if (url != null && getFileSync(url, new File(mOtaDir, INFO_FILENAME)))
                        {
                            result = new ProductInfoUpdateResult(ProductInfoUpdateResult.Status.VERSION_CHANGED, fiWeb);
                        }
                        else
                        {
                            result = new ProductInfoUpdateResult(ProductInfoUpdateResult.Status.ERROR);
                        }
                    }
                    else
                    {
                        // No OTA support
                        result = new ProductInfoUpdateResult(ProductInfoUpdateResult.Status.VERSION_CHANGED, fiWeb);
                    }
                }
                else
                {
                    if (D) Log.w(TAG, "failed to parse " + url);
                    // An unparseable download is deleted so that the next call fetches again
                    // instead of reusing it.
                    mFwTopInfo.delete();
                    result = new ProductInfoUpdateResult(ProductInfoUpdateResult.Status.ERROR);
                }
            }
            else
            {
                if (D) Log.w(TAG, "failed to fetch " + url);
                // A failed download may leave a partial file behind; it is removed here.
                mFwTopInfo.delete();
                result = new ProductInfoUpdateResult(ProductInfoUpdateResult.Status.ERROR);
            }
        }

        return result;
    }

    /**
     * Function which parses download url to get the base url for the fw files.
     *
     * @param downloadUrl String containing download url names as written in xml file.
     * @return base url
     */
    private String getBaseUrlFromDownloadUrl(String downloadUrl)
    {
        final String EXT = ".zip";
        String baseUrl = null;
        if (downloadUrl.endsWith(EXT))
        {
            // The files are in a folder named after the zip file, remove .zip and add /.
            baseUrl = downloadUrl.substring(0, downloadUrl.length() - EXT.length()) + "/";
        }
        return baseUrl;
    }

    /**
     * @param forceFetch
     * @see FirmwareUpdateManager#getProductFirmware(SimpleResultListener)
     */
    private boolean doGetFirmwareZip(boolean forceFetch)
    {
        boolean result = false;
        boolean doFetch = false;
        ProductInfoUpdateResult pi = doGetProductInfo(forceFetch);

        /* Parse the name of the zip file. */
        String zipname = Uri.parse(pi.info.downloadUrl).getLastPathSegment();
        if (zipname == null)
        {
            // No download URL, nothing to fetch.
            return false;
        }
        File zipFile = new File(mOtaDir, zipname);
        switch (pi.status)
        {
            case CHECK_NOT_NEEDED:
            case VERSION_NOT_CHANGED:
                // Fetch zip if needed or missing.
                doFetch = forceFetch || !zipFile.exists() ? true : false;
                if (!doFetch)
                {
                    // We have the latest version.
                    result = true;
                }
                break;
            case VERSION_CHANGED:
                doFetch = true;
                break;
            case ERROR:
                // Nothing to do.
                break;
        }

        if (doFetch)
        {
            if (getFileSync(pi.info.downloadUrl, zipFile))
            {
                // Zip downloaded, now unzip info file.
                result = unzipFileToDir(zipFile, INFO_FILENAME, mOtaDir);
            }
        }

        // Any failure, including an ERROR status, removes the zip so a damaged copy is never
        // reused.
        if (!result)
        {
            // Failed. Remove the zip file.
            zipFile.delete();
        }

        return result;
    }

    /**
     * @param forceFetch
     * @return true if all the files were successfully downloaded and unpacked or were already on local storage
     * and the new version wasn't detected.
     * @see FirmwareUpdateManager#getFirmwareForLanguage
     */
    private boolean doGetFirmwareForLanguage(List<FirmwareFileInfo> requiredFiles, boolean forceFetch)
    {
        boolean result = false;
        boolean doFetch = false;
        ProductInfoUpdateResult pi = doGetProductInfo(forceFetch);

        // Delete old copies of the required files when a new version replaces them.
        for (FirmwareFileInfo ffi : requiredFiles)
        {
            File f = new File(mOtaDir, ffi.fileName);
            if (pi.status == ProductInfoUpdateResult.Status.VERSION_CHANGED) f.delete();
        }

        switch (pi.status)
        {
            case CHECK_NOT_NEEDED:
            case VERSION_NOT_CHANGED:
                // Fetch files if needed or missing.
                doFetch = forceFetch || !allFilesExist(mOtaDir, requiredFiles) ? true : false;
                if (!doFetch)
                {
                    // We have the latest version. Files are already on the local storage.
                    result = true;
                }
                break;
            case VERSION_CHANGED:
                doFetch = true;
                break;
            case ERROR:
                // Nothing to do.
                break;
        }

        // Without OTA support, or when nothing needs fetching, the result set by the switch above
        // is kept.
        if (pi.info.supportsOTA() && doFetch)
        {
            String zipname = Uri.parse(pi.info.downloadUrl).getLastPathSegment();
            File zipFile = new File(mOtaDir, zipname);
            boolean haveFiles = false;
            // A cached zip is tried first. Only if it is missing or one entry fails to unzip are
            // the files downloaded one by one.
            if (zipFile.exists())
            {
                haveFiles = true;
                // Unzip from zip file.
                for (FirmwareFileInfo ffi : requiredFiles)
                {
                    File dst = new File(mOtaDir, ffi.fileName);
                    if (forceFetch || !dst.exists())
                    {
                        // Unzip.
                        haveFiles &= unzipFileToDir(zipFile, ffi.fileName, mOtaDir);
                        if (!haveFiles)
                        {
                            // One failed.
                            break;
                        }
                    }
                }
            }

            // At this point if haveFiles is true, we have unzipped all the files. If not, try downloading them.
            if (!haveFiles)
            {
                // The download pass starts over as successful and again skips files that already
                // exist, unless forceFetch is set.
                haveFiles = true;
                // Download the files from the server.
                for (FirmwareFileInfo ffi : requiredFiles)
                {
                    // Need to get the URL from cached info xml.
                    String url = getBaseUrlFromDownloadUrl(pi.info.downloadUrl) + ffi.fileName;
                    File dst = new File(mOtaDir, ffi.fileName);
                    if (forceFetch || !dst.exists())
                    {
                        // Download.
                        haveFiles &= getFileSync(url, dst);
                        if (!haveFiles)
                        {
                            // One failed.
                            break;
                        }
                    }
                }
            }

            if (haveFiles)
            {
                // If crc was included with the info, use it.
                for (FirmwareFileInfo ffi : requiredFiles)
                {
                    // Only files whose info gave a CRC are checked. On a mismatch the files are
                    // left on disk, but the result is false.
                    if (ffi.crc != FirmwareFileInfo.NO_CRC)
                    {
                        File f = new File(mOtaDir, ffi.fileName);
                        // Signed files leave their leading bytes out of the CRC; see
                        // getBytesToSkipForCrcCalc.
                        long crc = Crc.calc(f, ffi.getBytesToSkipForCrcCalc());
                        haveFiles &= ffi.crc == crc;
                        if (ffi.crc != crc)
                        {
                            Log.w(TAG, "CRC mismatch for " + ffi.fileName +  ", calc: 0x" + Long.toHexString(crc) + ", expected: 0x" + Long.toHexString(ffi.crc));
                        }
                        if (!haveFiles)
                        {
                            // At least one CRC mismatch
                            break;
                        }
                    }
                }
            }
            else
            {
                // On error delete the required files.
                for (FirmwareFileInfo ffi : requiredFiles)
                {
                    File f = new File(mOtaDir, ffi.fileName);
                    f.delete();
                }
            }

            result = haveFiles;
        }

        return result;
    }

    /**
     * Parse local info.xml file to get all FirmwareFileInfo for the specific language and all
     * files with unspecified language.
     *
     * @param languageId
     * @return All firmwarefileinfo objects that apply to specified language and unspecified languages.
     */
    private ParsedInfoXml parseInfoXml(int languageId)
    {
        ParsedInfoXml result = new ParsedInfoXml();
        File info = new File(mOtaDir, INFO_FILENAME);
        // A missing or unparseable info.xml gives an empty file list with the defaults of 100 and
        // true.
        if (info.exists())
        {
            try
            {
                InputStream in = new FileInputStream(info);
                InfoXmlParser ixp = new InfoXmlParser(in);
                ixp.run();
                if (ixp.isSuccessful())
                {
                    result.files.addAll(ixp.getFirmwareFilesForLanguage(languageId));
                    result.mIsPartialUpdateAllowed = ixp.isPartialUpdateAllowed;
                    result.mMaxBurstLength = ixp.maxBurstLength;
                }

                in.close();

                Log.v(TAG, "parsed " + info.getName());
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    private boolean allFilesExist(File dir, List<FirmwareFileInfo> files)
    {
        boolean exists = true;
        for (FirmwareFileInfo ffi : files)
        {
            if (!new File(dir, ffi.fileName).exists())
            {
                exists = false;
                break;
            }
        }

        return exists;
    }

    private FirmwareInfoInt getFirmwareInfoFromInfoXml(File f)
    {
        FirmwareInfoInt fi = new FirmwareInfoInt();
        if (f.exists())
        {
            if (D) Log.v(TAG, "parsing " + f.getName());
            try
            {
                InputStream in = new FileInputStream(f);
                FirmwareVersionInfoParser fip = new FirmwareVersionInfoParser(in);
                fip.run();
                if (fip.isSuccessful())
                {
                    // Otherwise an empty, invalid FirmwareInfoInt is returned, never null.
                    fi = fip.getFirmwareInfo();
                }

                in.close();

                Log.v(TAG, "parsed " + f.getName() + " : " + fi.isValid() + " fi:" + fi);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            if (D) Log.w(TAG, "unable to open " + f.getName());
        }

        return fi;
    }

    private boolean unzipFileToDir(File zipFile, String fname, File dir)
    {
        boolean result = false;
        try
        {
            if (D) Log.v(TAG, "unzipping " + fname + " from " + zipFile.getName() + " to " + dir.getName());

            ZipFile zf = new ZipFile(zipFile);
            ZipEntry ze = zf.getEntry(fname);
            File outFile = new File(dir, fname);
            // An entry whose name would resolve outside dir, for example one containing "..", is
            // not extracted, and the call returns false.
            if (ze != null && isInsideDir(dir, outFile))
            {
                InputStream is = zf.getInputStream(ze);
                OutputStream os = new FileOutputStream(outFile);

                byte[] buffer = new byte[10000];
                int count;
                // The copy stops when read returns 0 or -1.
                while ((count = is.read(buffer)) > 0)
                {
                    os.write(buffer, 0, count);
                }

                os.close();
                is.close();

                result = true;
            }
            zf.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        if (D) Log.v(TAG, result ? "unzipped" : "unzip failed");

        return result;
    }

    private boolean unzipAllToDir(File zipFile, File dir)
    {
        boolean result = false;
        try
        {
            if (D)
                Log.v(TAG, "unzipping " + zipFile.getCanonicalPath() + " to " + dir.getCanonicalPath());

            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null)
            {
                File of = new File(dir, ze.getName());
                // The first entry that would land outside dir aborts the whole extraction. Entries
                // written before it stay on disk.
                if (!isInsideDir(dir, of))
                {
                    throw new IOException("zip entry not in " + dir + ": " + ze.getName());
                }
                if (D) Log.v(TAG, "unzipping to " + of.getCanonicalPath());

                OutputStream os = new FileOutputStream(of);
                byte[] buffer = new byte[10000];
                int count;
                while ((count = zis.read(buffer)) > 0)
                {
                    os.write(buffer, 0, count);
                }

                os.close();
            }

            zis.close();

            result = true;
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    private boolean getFileSync(String url, File dst)
    {
        boolean result = true;
        try
        {
            // The destination is checked before any network access, so no download can write
            // outside the cache folder.
            if (!isInsideDir(mOtaDir, dst))
            {
                throw new IOException("destination not in " + mOtaDir + ": " + dst);
            }
            if (D)
                Log.v(TAG, "downloading " + url + " to " + dst.getCanonicalPath());

            HttpURLConnection conn;
            conn = (HttpURLConnection) (new URL(url).openConnection());
            // HTTP caching is turned off so every call reads from the server, not from a stored
            // response.
            conn.setUseCaches(false);
            int contentLength = conn.getContentLength();

            // A non-success HTTP reply throws here and ends as a false result.
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buffer = new byte[contentLength >= 1000000 ? 100000 : 10000];
            int nSum = 0;
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
                nSum += n;
                if (D) Log.v(TAG, "rx " + nSum + " of " + contentLength + " bytes");
            }
            in.close();
            out.close();
            conn.disconnect();

            if (D) Log.v(TAG, "downloaded");
        } catch (MalformedURLException e)
        {
            result = false;
            e.printStackTrace();
        } catch (IOException e)
        {
            result = false;
            e.printStackTrace();
        }

        if (D && !result) Log.v(TAG, "download failed");

        return result;
    }

    private static boolean isInsideDir(File dir, File f)
    {
        try
        {
            // The separator is appended so that a sibling such as "ota/00FF2" does not pass as
            // inside "ota/00FF", and so that the directory itself never counts as inside.
            // Canonical paths resolve ".." and symlinks before the prefix test. Any IOException
            // counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e)
        {
            return false;
        }
    }

    private int tryParseStringAsInt(String s, int def)
    {
        int result = def;
        try
        {
            // Integer.decode accepts "0x"/"#" hex and treats a leading 0 as octal; for example,
            // "010" is 8. Text that is not a number, or a missing attribute (null), returns def.
            result = Integer.decode(s);
        } catch (NumberFormatException | NullPointerException e)
        {
        }

        return result;
    }

    private long tryParseStringAsLong(String s, long def)
    {
        long result = def;
        try
        {
            // Same rules as tryParseStringAsInt, in long range, so CRCs up to 0xFFFFFFFF stay
            // positive.
            result = Long.decode(s);
        } catch (NumberFormatException e)
        {
        }

        return result;
    }

    private class ParsedInfoXml
    {
        List<FirmwareFileInfo> files = new ArrayList<>();
        boolean mIsPartialUpdateAllowed = true;
        int mMaxBurstLength = 100;
    }

    /**
     * Parser.
     */
    private class InfoXmlParser extends XmlHelper.PullParserTraverser
    {

        List<FirmwareFileInfo> fwFileInfo = new ArrayList<FirmwareFileInfo>();
        FirmwareFileInfo mCurrentFirmwareFileInfo = null;
        boolean isPartialUpdateAllowed = true;
        int maxBurstLength = 100;

        public InfoXmlParser(InputStream xmlStream)
        {
            super(xmlStream);
        }

        @Override
        protected void visitTagElementWithContent(XmlPullParser parser, XmlHelper.XmlPath currentPath)
                throws IOException, XmlPullParserException
        {
            if (currentPath.isCurrentPathEqual(4, "/buildVector/files/file/updateOrder"))
            {
                if (mCurrentFirmwareFileInfo != null)
                {
                    mCurrentFirmwareFileInfo.updateOrder = tryParseStringAsInt(parser.getText(), 0);
                }
            }
            else if (currentPath.isCurrentPathEqual(4, "/buildVector/files/file/partition"))
            {
                if (mCurrentFirmwareFileInfo != null)
                {
                    mCurrentFirmwareFileInfo.partition = tryParseStringAsInt(parser.getText(), 0);
                }
            }
            else if (currentPath.isCurrentPathEqual(4, "/buildVector/files/file/crc"))
            {
                if (mCurrentFirmwareFileInfo != null)
                {
                    mCurrentFirmwareFileInfo.crc = tryParseStringAsLong(parser.getText(), FirmwareFileInfo.NO_CRC);
                }
            }
            else if (currentPath.isCurrentPathEqual(4, "/buildVector/files/file/version"))
            {
                if (mCurrentFirmwareFileInfo != null)
                {
                    mCurrentFirmwareFileInfo.version = parser.getText();
                }
            }
            else if (currentPath.isCurrentPathEqual(4, "/buildVector/files/file/content"))
            {
                if (mCurrentFirmwareFileInfo != null)
                {
                    mCurrentFirmwareFileInfo.setContentTypeFromString(parser.getText());
                }
            }
            else if (currentPath.isCurrentPathEqual(4, "/buildVector/files/file/language"))
            {
                if (mCurrentFirmwareFileInfo != null)
                {
                    mCurrentFirmwareFileInfo.language.name = parser.getText();
                }
            }
            else if (currentPath.isCurrentPathEqual(2, "/buildVector/partialUploadAllowed"))
            {
                // Anything other than "false", ignoring case, allows partial updates.
                isPartialUpdateAllowed = parser.getText().toLowerCase().equals("false") == false;
            }
            else if (currentPath.isCurrentPathEqual(2, "/buildVector/maxPreloadCount"))
            {
                try
                {
                    // A value that does not parse keeps the default of 100.
                    maxBurstLength = Integer.parseInt(parser.getText());
                }
                catch (NumberFormatException nfe)
                {
                    // Could not parse. Keeping default value.
                }
            }
        }

        @Override
        protected void visitTagElementWithAttributes(XmlPullParser parser, XmlHelper.XmlPath currentPath)
                throws IOException, XmlPullParserException
        {
            if (currentPath.isCurrentPathEqual(3, "/buildVector/files/file"))
            {
                // Each file element starts a new entry. The entry is dropped if its name would
                // resolve outside the cache folder, and child tags are ignored while it is null.
                mCurrentFirmwareFileInfo = new FirmwareFileInfo();
                mCurrentFirmwareFileInfo.fileName = parser.getAttributeValue(null, "name");
                mCurrentFirmwareFileInfo.pid = mPid;
                mCurrentFirmwareFileInfo.file = new File(mOtaDir, mCurrentFirmwareFileInfo.fileName);
                if (!isInsideDir(mOtaDir, mCurrentFirmwareFileInfo.file))
                {
                    Log.w(TAG, "ignoring file entry: " + mCurrentFirmwareFileInfo.fileName);
                    mCurrentFirmwareFileInfo = null;
                }
            }
            else if (currentPath.isCurrentPathEqual(4, "/buildVector/files/file/content"))
            {
                if (mCurrentFirmwareFileInfo != null)
                {
                    // Both this attribute and a content text of "gnsigned" set the signed flag;
                    // whichever is visited last wins.
                    mCurrentFirmwareFileInfo.setContentIsSigned("true".equalsIgnoreCase(parser.getAttributeValue(null, "gnsigned")));
                }
            }
            else if (currentPath.isCurrentPathEqual(4, "/buildVector/files/file/language"))
            {
                if (mCurrentFirmwareFileInfo != null)
                {
                    String attr = parser.getAttributeValue(null, "id");
                    mCurrentFirmwareFileInfo.language.code = tryParseStringAsInt(attr, 0);
                }
            }
        }

        @Override
        protected void visitTagElementEnd(XmlPullParser parser, XmlHelper.XmlPath currentPath)
                throws IOException, XmlPullParserException
        {
            if (currentPath.isCurrentPathEqual(3, "/buildVector/files/file"))
            {
                if (mCurrentFirmwareFileInfo != null)
                {
                    // An invalid language is replaced by a fresh default definition, which the
                    // code treats as unspecified language.
                    if (!mCurrentFirmwareFileInfo.language.isValid())
                    {
                        // Set to unspecified.
                        mCurrentFirmwareFileInfo.language = new LanguageDefinition();
                    }
                    fwFileInfo.add(mCurrentFirmwareFileInfo);
                }
                mCurrentFirmwareFileInfo = null;
            }
        }

        @Override
        protected void postTraversal()
        {
            if (!isSuccessful())
            {
                // A failed parse leaves no entries behind, so a partly read file never yields a
                // partial list.
                fwFileInfo.clear();
            }
        }

        /**
         * @param languageCode
         * @return A list of firmwarefileinfo objects with specified language or unspecified language.
         * The list is sorted by the update order.
         */
        List<FirmwareFileInfo> getFirmwareFilesForLanguage(int languageCode)
        {
            List<FirmwareFileInfo> result = new ArrayList<>();

            // Add all files for specified language, or with language unspecified.
            for (FirmwareFileInfo ffi : fwFileInfo)
            {
                // Code 0 means unspecified language; such files are included for every requested
                // language.
                if (ffi.language.code == 0 || ffi.language.code == languageCode)
                {
                    result.add(ffi);
                }
            }

            // Sort by update order.
            Collections.sort(result, new Comparator<FirmwareFileInfo>()
            {
                @Override
                public int compare(FirmwareFileInfo lhs, FirmwareFileInfo rhs)
                {
                    return lhs.updateOrder - rhs.updateOrder;
                }
            });

            return result;
        }
    }

    /**
     * PullParser to traverse firmwareinfo_xxxx.xml.
     */
    private class FirmwareVersionInfoParser extends XmlHelper.PullParserTraverser
    {
        private FirmwareInfoInt mFi;
        private LanguageDefinition mLanguageDefinition;

        public FirmwareVersionInfoParser(InputStream xmlStream)
        {
            super(xmlStream);
            mFi = new FirmwareInfoInt();
        }

        @Override
        protected void visitTagElementWithContent(XmlPullParser parser, XmlHelper.XmlPath currentPath)
                throws IOException, XmlPullParserException
        {
            if (currentPath.isCurrentPathEqual(2, "/firmwareVersionInfo/version"))
            {
                mFi.userInfo.version = parser.getText();
            }
            else if (currentPath.isCurrentPathEqual(2, "/firmwareVersionInfo/downloadUrl"))
            {
                mFi.downloadUrl = parser.getText();
                // The presence of a download URL is what marks the firmware as OTA capable.
                mFi.userInfo.supportsOTA = true;
            }
            else if (currentPath.isCurrentPathEqual(2, "/firmwareVersionInfo/supportUrl"))
            {
                mFi.userInfo.supportUrl = parser.getText();
            }
            else if (currentPath.isCurrentPathEqual(2, "/firmwareVersionInfo/releaseNotesUrl"))
            {
                mFi.userInfo.releaseNotesUrl = parser.getText();
            }
            else if (currentPath.isCurrentPathEqual(2, "/firmwareVersionInfo/productName"))
            {
                mFi.userInfo.productName = parser.getText();
            }
            else if (currentPath.isCurrentPathEqual(2, "/firmwareVersionInfo/releaseDate"))
            {
                mFi.userInfo.releaseDate = parser.getText();
            }
            else if (currentPath.isCurrentPathEqual(3, "/firmwareVersionInfo/headsetLanguages/language"))
            {
                // The definition is created on demand, whether text or attributes are seen first.
                if (mLanguageDefinition == null)
                {
                    mLanguageDefinition = new LanguageDefinition();
                }
                mLanguageDefinition.name = parser.getText();
            }
            else if (currentPath.isCurrentPathEqual(2, "/firmwareVersionInfo/releaseLevel"))
            {
                String level = parser.getText().toUpperCase();
                try
                {
                    // Matching ignores case. An unknown level keeps the default RELEASED.
                    mFi.releaseLevel = FirmwareInfoInt.ReleaseLevel.valueOf(level);
                }
                catch (IllegalArgumentException iae)
                {
                    Log.w(TAG, "unrecognized release level:" + level);
                }
            }
        }

        @Override
        protected void visitTagElementWithAttributes(XmlPullParser parser, XmlHelper.XmlPath currentPath)
                throws IOException, XmlPullParserException
        {
            if (currentPath.isCurrentPathEqual(3, "/firmwareVersionInfo/headsetLanguages/language"))
            {
                String attr = parser.getAttributeValue(null, "id");
                int code = tryParseStringAsInt(attr, 0); // 0 if failed.
                // A missing or unparseable id leaves the definition without a code.
                if (code != 0)
                {
                    if (mLanguageDefinition == null)
                    {
                        mLanguageDefinition = new LanguageDefinition();
                    }
                    mLanguageDefinition.code = code;
                }
            }
        }

        @Override
        protected void visitTagElementEnd(XmlPullParser parser, XmlHelper.XmlPath currentPath)
                throws IOException, XmlPullParserException
        {
            if (currentPath.isCurrentPathEqual(3, "/firmwareVersionInfo/headsetLanguages/language"))
            {
                // Only definitions valid at the end tag are added to the language list.
                if (mLanguageDefinition != null && mLanguageDefinition.isValid())
                {
                    mFi.userInfo.languages.add(mLanguageDefinition);
                    mLanguageDefinition = null;
                }
            }
        }

        @Override
        protected void postTraversal()
        {
            if (!isSuccessful())
            {
                // A failed parse leaves null; getFirmwareInfoFromInfoXml reads it only after a
                // successful run.
                mFi = null;
            }
        }

        FirmwareInfoInt getFirmwareInfo()
        {
            return mFi;
        }
    }

    /**
     * Extension for FirmwareInfo. So far not public.
     */
    @SuppressWarnings("SameParameterValue")
    public static class FirmwareInfoInt implements Serializable{
        private static final long serialVersionUID = -415488874745853032L;

        public enum ReleaseLevel {DEVELOPMENT, TESTING, RELEASED}

        public FirmwareInfo userInfo = new FirmwareInfo();
        public String downloadUrl = "";
        public ReleaseLevel releaseLevel = ReleaseLevel.RELEASED;

        public boolean isValid(){
            return userInfo.isValid();
        }
        public boolean supportsOTA(){
            // OTA needs a valid version info, the flag set by a downloadUrl tag, and a non-empty
            // URL.
            return isValid() && userInfo.supportsOTA && FirmwareInfo.isSet(downloadUrl);
        }
    }

    /**
     * Information about firmware file required to perform updates.
     */
    public static class FirmwareFileInfo
    {
        /**
         * -1 marks an absent CRC and is also the fallback when the crc text does not parse.
         */
        public static final int NO_CRC = -1;
        public int pid = 0;
        public String fileName = "";
        public String version = "";
        public LanguageDefinition language = new LanguageDefinition();
        public int updateOrder = 0;
        public int partition = 0;
        public long crc = NO_CRC;
        public File file;
        public boolean canBeSkipped = false;
        protected boolean isSigned = false;
        public enum Content // Content type of this file.
        {
            UNKNOWN, FIRMWARE, LANGUAGE
        }
        public Content content = Content.UNKNOWN;

        public boolean isValid()
        {
            // A file entry is valid only with a name and a positive PID.
            return !fileName.isEmpty() && pid > 0;
        }

        public String getOtaVersion()
        {
            String otaVer = "";
            String[] verInfo = version.split("\\.");
            if (verInfo.length == 3)
            {
                String regex = "\\.";
                // Only three-part versions are converted; for example, "1.2.3" with language code
                // 9 gives "1-2-3-9-0". Other forms give "".
                otaVer = version.replaceAll(regex, "-");
                otaVer += "-" + language.code;
                otaVer += "-" + "0";
            }
            return otaVer;
        }

        public int getBytesToSkipForCrcCalc()
        {
            // Signed files exclude their first 52 bytes from the CRC.
            return isSigned ? 52 : 0;
        }

        @Override
        public String toString(){
            return (isValid() ? "" : "(invalid) ")   +
                    "pid:" + pid +
                    " lang:" + language.name + "/" + language.code +
                    " file:" + fileName +
                    " order:" + updateOrder +
                    " part:" + partition +
                    " isSigned:" + isSigned
                    ;
        }

        void setContentTypeFromString(String tag)
        {
            // "language" and "langpack" are aliases. "gnsigned" marks signed firmware, and any
            // other value resets the content type to UNKNOWN.
            switch (tag.toLowerCase()){
                case "firmware":
                    this.content = Content.FIRMWARE;
                    break;
                case "language":
                case "langpack":
                    this.content = Content.LANGUAGE;
                    break;
                case "gnsigned":
                    this.content = Content.FIRMWARE;
                    this.isSigned = true;
                    break;
                default:
                    content = Content.UNKNOWN;
            }
        }

        void setContentIsSigned(boolean signed)
        {
            this.isSigned = signed;
        }

    }

    /**
     * Listener for basic success criteria.
     */
    public interface SimpleResultListener
    {
        void onResult(boolean success);
    }

    /**
     * Listener for product info fetch result.
     */
    public interface ProductInfoUpdateListener
    {
        void onResult(ProductInfoUpdateResult result);
    }

    /**
     * Listener for method call that returns information about files to be uploaded.
     */
    public interface FirmwareFileInfoListener
    {
        void onResult(@NonNull List<FirmwareFileInfo> ffi, ProductInfoUpdateResult res);
    }

    /**
     * Object instances of which are returned in callback from {@link FirmwareUpdateManager#getProductInfo(ProductInfoUpdateListener)}.
     */
    public static class ProductInfoUpdateResult
    {
        /**
         * Possible status codes when updating product info.
         */
        public enum Status
        {
            VERSION_NOT_CHANGED, VERSION_CHANGED, ERROR, CHECK_NOT_NEEDED
        }

        public final Status status;
        public final FirmwareInfoInt info;
        /**
         * Only getFirmwareForLanguage fills these two; other results keep 0 and false.
         */
        public int mMaxBurstLength;
        public boolean mIsPartialUpdateAllowed;

        public ProductInfoUpdateResult(Status status, FirmwareInfoInt firmwareInfo)
        {
            this.status = status;
            info = firmwareInfo;
        }

        public ProductInfoUpdateResult(Status status)
        {
            this.status = status;
            // Error results carry an empty, invalid info, so callers can read info without a null
            // check.
            info = new FirmwareInfoInt();
        }
    }

    /**
     * State of the manager.
     */
    public enum State
    {
        IDLE,
        REFRESHING_PRODUCT_INFO,
        GETTING_FW_INFO,
        FETCHING_FW
    }
}
