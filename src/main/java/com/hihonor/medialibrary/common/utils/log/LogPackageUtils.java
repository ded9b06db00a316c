/*
 * Collects timestamped log entries in a per-instance StringBuffer, and resolves the text and .gz
 * files under the app's dataDir/files/log/ directory. Before an entry would push the buffer to
 * 2048 characters, appendLog calls saveToFile, which hands this instance to a ThreadPool task and
 * does not wait for it. gzipFile compresses a given file into a named .gz in that directory and
 * then deletes the source. The singleton reads GalleryUtils.sContext, so that context must be set
 * before the first getInstance call.
 */
package com.hihonor.medialibrary.common.utils.log;

import android.text.TextUtils;

import com.hihonor.medialibrary.common.utils.AwakeGalleryUtils;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.ThreadPool;
import com.hihonor.medialibrary.common.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

/**
 * Collects log lines in memory and flushes them to mediaLibraryLog.txt under dataDir/files/log/.
 * Before that file would pass 2 MiB it is compressed to one of four rotating .gz archives.
 */
public final class LogPackageUtils {
    public static final String TAG =
            Utils.appendedTag(
                    "SMediaLibrary__cloud", "LogPackageUtils");

    public static final String LINE_BREAK_STRING = System.getProperty("line.separator");

    /**
     * The field is volatile so the double-checked locking in getInstance never exposes a
     * half-built instance to another thread.
     */
    public static volatile LogPackageUtils sInstance;

    /**
     * Holds the directory path with a trailing slash. Both file getters rebuild it if it is empty.
     */
    public String mFilePath;

    public StringBuffer mStringBuffer;

    public static LogPackageUtils getInstance() {
        if (sInstance == null) {
            synchronized (LogPackageUtils.class) {
                if (sInstance == null) {
                    String dataDir = GalleryUtils.sContext
                            .getApplicationInfo()
                            .dataDir;
                    String logDir = dataDir + "/files/log/";
                    // Both fields are filled before sInstance is assigned, so readers never see
                    // null in either of them.
                    LogPackageUtils utils = new LogPackageUtils();
                    utils.mFilePath = logDir;
                    utils.mStringBuffer = new StringBuffer();
                    sInstance = utils;
                }
            }
        }
        return sInstance;
    }

    public final synchronized void appendLog(String tag, String text, String statement) {
        try {
            // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
            // thread-safe.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String time = df.format(new Date());
            // Estimates the entry size slightly high. For example, a 23-character time, a "\n"
            // separator, a 10-character tag, the statement "error" and 100 characters of text give
            // 24+2+11+6+100 = 143. The characters actually appended total 142. A null tag,
            // statement or text throws here; the exception is caught and the entry is dropped.
            int bufferLength =
                    (time.length() + 1)
                            + (LINE_BREAK_STRING == null ? 1 : LINE_BREAK_STRING.length() + 1)
                            + (tag.length() + 1)
                            + (statement.length() + 1)
                            + (text.length());
            // For example, with 1950 characters buffered and a 143-character entry, 2093 ≥ 2048,
            // so saveToFile runs first. Because that call only submits a task, the entry is still
            // appended to the buffer right after it.
            if (mStringBuffer.length() + bufferLength >= 2048) {
                saveToFile();
            }
            // The separator comes before each entry, not after it, so every entry starts on a new
            // line.
            mStringBuffer.append(LINE_BREAK_STRING);
            mStringBuffer.append(time);
            mStringBuffer.append(" ");
            mStringBuffer.append(tag);
            mStringBuffer.append(" ");
            mStringBuffer.append(statement);
            mStringBuffer.append(" ");
            mStringBuffer.append(text);
        } catch (Exception ignore) {
            GalleryLog.e(TAG, "unexpected exception occured when append log");
        }
    }

    public final File getGzipLogFile(String gZipName) {
        if (TextUtils.isEmpty(mFilePath)) {
            String dataDir = GalleryUtils.sContext
                    .getApplicationInfo()
                    .dataDir;
            this.mFilePath = dataDir + "/files/log/";
        }

        File file = null;
        try {
            // If canonicalization throws, the method returns null. If createNewFile throws, the
            // method still returns the file.
            file = new File(mFilePath, gZipName + ".gz").getCanonicalFile();
            // This method does not create the log directory. If the directory is missing,
            // createNewFile throws and is only logged.
            if (!file.exists() || !file.isFile()) {
                GalleryLog.w(TAG, "gzip file not exist.");
                boolean isCreated = file.createNewFile();
                GalleryLog.i(TAG, "gzip create file: " + isCreated);
            }
        } catch (IOException e) {
            GalleryLog.e(TAG, "gzip get log file fail.");
        }
        return file;
    }

    public final File getLogFile() {
        if (TextUtils.isEmpty(mFilePath)) {
            String dataDir = GalleryUtils.sContext
                    .getApplicationInfo()
                    .dataDir;
            this.mFilePath = dataDir + "/files/log/";
        }
        File directory = new File(mFilePath);
        // Returns null only when the directory is missing and cannot be created, or when
        // canonicalization fails.
        if (!directory.exists() && !directory.mkdirs()) {
            GalleryLog.e(TAG, "create directory fail.");
            return null;
        }
        File file = null;
        try {
            file = new File(mFilePath, "mediaLibraryLog.txt").getCanonicalFile();
            if (!file.exists() || !file.isFile()) {
                GalleryLog.w(TAG, "file not exist.");
                boolean fileFlag = file.createNewFile();
                GalleryLog.i(TAG, " create file: " + fileFlag);
            }
        } catch (IOException e) {
            GalleryLog.e(TAG, "get log file fail.");
        }
        return file;
    }

    /**
     * Copies in 1024-byte chunks. The source is deleted only after the whole copy and the gzip
     * trailer are written.
     */
    public final synchronized void gzipFile(File fileIn, String gZipName) {
        FileInputStream inputStream = null;
        GZIPOutputStream gzipOS = null;

        // An existing archive of the same name is truncated by the FileOutputStream below.
        File fileOut = getGzipLogFile(gZipName);
        if (fileOut == null) {
            GalleryLog.e(TAG, "target gz file is null");
            return;
        }
        try {
            // If the source is missing, the exception is logged and the empty .gz made by
            // getGzipLogFile is left behind.
            inputStream = new FileInputStream(fileIn);
            gzipOS = new GZIPOutputStream(new FileOutputStream(fileOut));
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = inputStream.read(buffer)) != -1) {
                gzipOS.write(buffer, 0, offset);
            }
            gzipOS.finish();
            boolean deleteFlag = fileIn.delete();
            GalleryLog.i(
                    TAG,
                    "gzip end, delete file:" + deleteFlag + " , fileName :" + gZipName);
        } catch (FileNotFoundException e) {
            GalleryLog.e(TAG, "close stream FileNotFoundException.");
        } catch (IOException e) {
            GalleryLog.e(TAG, "close stream fail, IOException.");
        } finally {
            Utils.closeSilently(inputStream);
            // Closing the gzip stream also closes the FileOutputStream it wraps.
            Utils.closeSilently(gzipOS);
        }
    }

    public final synchronized void saveToFile() {
        // Holds this instance's lock only while submitting the task. The buffer is not touched
        // here.
        ThreadPool.getInstance().execute(new AwakeGalleryUtils.TargetTask(4, this));
    }
}
