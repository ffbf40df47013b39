/*
 * Runs one background thread that uploads the warning log file to a server in bounded snippets and
 * then cuts the uploaded bytes off the front of the file. Each pass of run checks for bytes past
 * startOffset, reads a snippet of about 10000 bytes extended to the next newline, and posts it
 * URL-encoded together with an environment summary. When the server accepts, startOffset advances
 * and the file is rewritten without the sent prefix; on failure the loop waits a delay that
 * doubles up to 600 seconds. wakeUploader ends a wait early and resets that delay. Reading,
 * trimming and deleting the files all synchronize on the static lock object, which getLockObject
 * exposes.
 */
package com.garnovan.taxi.android.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.garnovan.core.lib.api.IPreferences;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.MemoryLoggerHelper;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.R;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Body of the single uploader thread; apart from recentWakeUp, which doWakeUp sets from the UI
 * thread under the instance monitor, the instance fields are changed from that thread.
 */
public class LogUploader implements Runnable {

    /**
     * A single static SimpleDateFormat; the only use is in getEnvInfo on the uploader thread.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static final String FIRST_WARN_LOG_TIME_ = "FIRST_WARN_LOG_TIME_";
    /**
     * The first factor is long, so the product is computed in long arithmetic.
     */
    private static final long YEAR = 365L * 24 * 60 * 60 * 1000;
    /**
     * 86,400,000 ms; this still fits in an int before it is widened to long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000;
    /**
     * With doubling and the cap below, the waits after consecutive failures run 10, 20, 40, 80,
     * 160, 320 and then 600 seconds (640 is capped).
     */
    private static final int MIN_RETRY_TIME_SEC = 10;
    private static final int MAX_RETRY_TIME_SEC = 600;

    protected static final String newLine = "\n";

    /**
     * Shared monitor for every read, trim and delete of the log files done here.
     */
    private static Object lockObject = new Object();

    /**
     * This is a soft limit, because a snippet is extended past it to the end of the current line.
     */
    private static final int SINGLE_SNIPPET_SIZE = 10000;

    /**
     * In-memory buffer of upload failure messages. It is appended to the next upload's content and
     * cleared after a success or on every sixth failed attempt at one snippet.
     */
    protected static MemoryLoggerHelper mlog = new MemoryLoggerHelper();

    protected Context context;
    protected ICommunicator communicator;
    protected IPreferences preferences;

    public static Object getLockObject() {
        return lockObject;
    }

    /**
     * A non-null theThread marks the uploader as started, so any later startWarningsUpload call
     * does nothing.
     */
    private static LogUploader uploader; // single instance (singleton)
    private static Thread theThread;

    private long retryTimeoutSec = MIN_RETRY_TIME_SEC / 2; // doubled before each attempt, so the first wait is MIN_RETRY_TIME_SEC
    
    // cache of LogFileSnippet
    // copy startOffset of <LOG_FILE> up to $SINGLE_SNIPPET_SIZE bytes (< - < - <, chunks) - until end of the file
    // used for retries
    protected byte[] lastLogFileSnippet;
    /**
     * File length when the snippet was read; uploadCurrentSnippetToServerImpl compares it with the
     * snippet length to decide whether the upload is marked as trimmed.
     */
    protected long lastFileSize;

    /**
     * Count of bytes at the start of the file already accepted by the server and not yet cut off;
     * trimLogFileImpl or the delete in hasLogsForUploadImpl sets it back to 0.
     */
    private int startOffset = 0;
    /**
     * It only ever changes from false to true, so once upload is allowed a later change in
     * preferences is not seen.
     */
    private volatile boolean cachedisLogUploadAllowed; // updated in isLogUploadAllowed()
    private boolean localShouldEnableHttpFallback; // set after repeated failed attempts, cleared when there is nothing to upload

    /**
     * Attempts on the current snippet; reset to 0 when the server accepts it. The two totals are
     * never reset, and all three are reported in getEnvInfo.
     */
    private int counterStartUploadCurrentSnippet;
    private int counterStartUploadTotal;
    private int counterOkUploadTotal;

    /**
     * Read and cleared under the instance monitor at the start of the next upload attempt, which
     * resets the backoff.
     */
    private boolean recentWakeUp;

    private LogUploader(Context context, ICommunicator communicator, IPreferences preferences) {
        this.context = context;
        this.communicator = communicator;
        this.preferences = preferences;
    }

    /**
     * Static synchronization keeps two concurrent callers from starting two threads; the arguments
     * of any later call are ignored.
     */
    public static synchronized void startWarningsUpload(Context context, ICommunicator communicator, IPreferences preferences) {
        if (theThread != null) {
            return;
        }
        uploader = new LogUploader(context, communicator, preferences);
        theThread = new Thread(uploader, "LogUploader");
        theThread.start();
    }

    /**
     * Defers the wake to the UI thread by 2000 ms plus UA.randomInt(2000); it does nothing until
     * startWarningsUpload has created the uploader.
     */
    public static synchronized void wakeUploader() {
        if (uploader == null) {
            return; // uploader has not been started yet
        }
        long timeout = 2000 + UA.randomInt(2000);
        slog("schedule wake after: " + timeout);
        UA.postToUIThreadDelayed(new RunnableX() {
            @Override
            public void runx() {
                uploader.doWakeUp();
            }
        }, timeout);
    }

    /**
     * If the thread is not waiting, the notify has no effect, but recentWakeUp still resets the
     * backoff on the next attempt.
     */
    private void doWakeUp() {
        slog("notify");
        synchronized (this) {
            recentWakeUp = true;
            notify();
        }
    }

    @Override
    public void run() {
        L.registerThread("upwrn ");
        // The loop never ends; each Throwable is logged and the next iteration starts, so the
        // thread survives failures.
        while (true) {
            try {
                boolean wasUpLoadSuccessfull = false;
                slog("=== new loop ===");

                if (hasLogsForUpload()) {

                    slog("   doSingleUpload - call");
                    wasUpLoadSuccessfull = doSingleUpload();
                    slog("   doSingleUpload - wasSingleUploadSuccessfull: " + wasUpLoadSuccessfull);

                } else {
                    slog("   (!hasLogsForUpload())");
                }

                // WAIT PHASE: wait until: 1) wake 2) new warnings
                synchronized (this) { 
                    // The check is repeated under the monitor, so a doWakeUp that comes after it
                    // is not lost. With nothing left, the thread waits with no timeout until
                    // notified, and the HTTP fallback flag is cleared for the next batch of
                    // warnings.
                    if (!hasLogsForUpload()) {
                        localShouldEnableHttpFallback = false; // clear state
                        this.wait();
                    } else {
                        // After a success the loop goes straight on to the next snippet. After a
                        // failure the wait uses the value already doubled in this attempt, for
                        // example 10 s after the first failure, and doWakeUp can end it early.
                        if (wasUpLoadSuccessfull) {
                            // uploaded successfully
                            // fast process logs (schedule new check immediately without waiting) to upload all accumulated warnings
                        } else {
                            // upload failed, apply some delay
                            this.wait(retryTimeoutSec * 1_000);
                        }
                    }
                }
            } catch (Throwable e) {
                L.warn("duw74", e);
                mlog.warn("   ** [mlog_warn] duw74", e);
            }
        }
    }

    /**
     * Returns false when upload is not allowed, and also when the check throws, so an error sends
     * the loop into the untimed wait.
     */
    private boolean hasLogsForUpload() {
        
        if (!isLogUploadAllowed()) {
            return false;
        }

        try {
            boolean hasLogsForUpload;
            slog("hasLogsForUpload - enter");
            synchronized(getLockObject()) {
                hasLogsForUpload = hasLogsForUploadImpl();                
            }
            slog("hasLogsForUpload - res: " + hasLogsForUpload);
            return hasLogsForUpload;
        } catch (Throwable x) {
            L.warn("x in hasLogsForUpload", x);
            mlog.warn("   ** [mlog_warn] hlfu38 - x" + x);
            return false;
        }

    }
    
    /**
     * Reports pending bytes past startOffset. When the length equals startOffset the file is
     * deleted and the offset reset, and this includes an empty file with offset 0. For example,
     * offset 10117 on a 10117-byte file deletes it and returns false.
     */
    private boolean hasLogsForUploadImpl() throws Exception {

        String logFileName = FileLoggerHelper.getWarnLogFileName();
        
        if (logFileName == null) {
            return false; // no log file
        }

        File file = new File(logFileName);

        if (!file.exists()) {
            return false;
        }

        long fileLen = file.length();
        
        // HACK: delete processed file and reset startOffset
        // if startOffset and fileLen are equal
        if (fileLen == startOffset) {
            file.delete(); // just delete
            startOffset = 0;
            fileLen = 0;
        }
        
        if (fileLen > 0 && fileLen > startOffset) {
            return true; // there are logs to upload
        }
        
        return false;
    }

    /**
     * A read that yields no snippet counts as a failed upload, so the loop applies the retry wait.
     */
    private boolean doSingleUpload() {
        readLogSnippetFromFile(startOffset);
        if (lastLogFileSnippet == null) {
            return false;
        }
        return uploadCurrentSnippetToServer();
    }

    /**
     * The previous snippet is cleared first, so a failed or empty read leaves null and nothing
     * stale is sent again.
     */
    private void readLogSnippetFromFile(int startOffset) {
        try {
            synchronized(getLockObject()) {
                lastFileSize = 0; // unset 
                lastLogFileSnippet = null; // unset

                readLogSnippetFromFileImpl(startOffset);
            }
        } catch (Throwable x) {
            L.warn("x in readLogSnippetFromFile - x: " + x.getClass().getSimpleName());
            mlog.warn("   ** [mlog_warn] rlp71 - x: " + x.getClass().getSimpleName());
        }
    }

    /**
     * Reads 1024-byte chunks from the offset. Chunks are copied whole while the 10000-byte budget
     * lasts; once it runs out, copying goes on up to the first newline, even across later chunks,
     * or to end of file. For example, 9 full chunks use 9216 bytes and leave 784; with a newline
     * at index 900 of the tenth chunk, 117 more bytes are written, giving 10117.
     */
    private void readLogSnippetFromFileImpl(int startOffset) throws Exception {

        String logFileName = FileLoggerHelper.getWarnLogFileName();
        
        if (logFileName == null) {
            return; // no log file
        }
        
        File logFile = new File(logFileName);
        
        if (!logFile.exists()) {
            return;
        }
        
        long fileSize = logFile.length();
        byte[] readChunkBuf = new byte[1024];
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        int localSnippetSize = SINGLE_SNIPPET_SIZE;
        
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(logFile));
            // Positions the stream at the first byte not yet accepted by the server.
            in.skip(startOffset);
            
            // copy startOffset of <LOG_FILE> up to $SINGLE_SNIPPET_SIZE bytes (< - < - <, chunks) - until end of the file
            while (true) {
                int len = in.read(readChunkBuf);
                
                if (len <= 0) {
                    break;
                }
                
                // After the budget is used up, copyLen is 0, so the newline search below starts at
                // the beginning of each later chunk.
                int copyLen = Math.min(len, localSnippetSize);                
                if (copyLen > 0) {
                   bout.write(readChunkBuf, 0, copyLen);
                   localSnippetSize -= copyLen;
                }

                if (copyLen >= len) {
                    continue; // whole chunk copied - GOTO NEXT CHUNK
                }
                
                // snippet limit reached - copy the rest up to and including the next newline

                boolean foundNewline = false;
                // When no newline is found, the default takes the rest of the chunk.
                int newlinePos = len - 1;
                for (int i = copyLen; i < len; i++) { // search newline
                    if (readChunkBuf[i] == '\n') {        
                        newlinePos = i;
                        foundNewline = true;
                        break;
                    }
                }

                // write portion before newline including
                bout.write(readChunkBuf, copyLen, newlinePos + 1 - copyLen); 
                // With no newline found, the loop reads further chunks until one has a newline or
                // the file ends.
                if (foundNewline) {
                    break;
                }                
            }
            
        } finally {
            try { if (in != null) { in.close(); }} catch (Throwable e) { ; };
            in = null;
        }

        byte[] logFileSnippet = bout.toByteArray();

        // An empty read leaves lastLogFileSnippet null and lastFileSize 0.
        if (logFileSnippet.length == 0) {
            return;
        }
        
        this.lastFileSize = fileSize;
        this.lastLogFileSnippet = logFileSnippet;
    }

    /**
     * Returns true only when the Impl reports no error. On failure, the XXXX placeholder in the
     * message is replaced with network debug info taken before and after the attempt, the attempt
     * count and the elapsed time. The result goes into mlog, so it travels with the next upload.
     */
    private boolean uploadCurrentSnippetToServer() {
        String errMsg;
        long start = SystemClock.elapsedRealtime();
        String networkDebugInfoX;
        String networkDebugInfoX_ = NetworkMonitorHelper.getNetworkDebugInfoX();
        try {
            slog("uploadCurrentSnippetToServer - enter");
            errMsg = uploadCurrentSnippetToServerImpl();      
            slog("uploadCurrentSnippetToServer - errorMessage: " + errMsg);

        } catch (Throwable x) {
            // A thrown exception becomes an error message that carries the same placeholder.
            errMsg = "zzucs83 XXXX - x: " + UA.shortenExString(x);
        }
        
        if (errMsg != null) {
            try {
                long end = SystemClock.elapsedRealtime();
                
                // append debug info
                networkDebugInfoX = NetworkMonitorHelper.getNetworkDebugInfoX();
                errMsg = errMsg.replace("XXXX", "[" + networkDebugInfoX_ + " / " + networkDebugInfoX + "] [" + 
                     counterStartUploadCurrentSnippet + "] [time: " + (end-start) + "]");
                
            } catch (Throwable x2) {
                errMsg = "xxx: " + x2 + " / " + errMsg; // append exception
            }

            // On the 6th, 12th and later attempts at one snippet, the buffer is cleared before
            // this message is added, so it stays bounded while retries repeat.
            if (counterStartUploadCurrentSnippet % 6 == 0) {
                mlog.resetBuffer(); // prevent permanent growth
            }

            mlog.warn(errMsg);
            return false;
        }

        return true;
    }

    /**
     * @return error message - if upload failed, null - if success
     */
    private String uploadCurrentSnippetToServerImpl() throws Exception {
        
        // doWakeUp sets this flag under the same monitor. Resetting to 5 here makes the doubling
        // below give 10.
        synchronized(this) {
            if (recentWakeUp) { // reset only in sync
                recentWakeUp = false;
                retryTimeoutSec = MIN_RETRY_TIME_SEC / 2; // reset timeout
            }
        }

        counterStartUploadCurrentSnippet += 1;
        counterStartUploadTotal += 1;
        
        // adjust retry interval (exponentially increasing, with upper limit)
        retryTimeoutSec *= 2;
        
        // The delay is doubled before the request is made, so the wait after this attempt fails
        // already uses the new value.
        if (retryTimeoutSec > MAX_RETRY_TIME_SEC) { 
            retryTimeoutSec = MAX_RETRY_TIME_SEC; 
        }
        
        // It turns on from the sixth attempt at one snippet and stays on until run finds nothing
        // to upload.
        localShouldEnableHttpFallback = localShouldEnableHttpFallback || (counterStartUploadCurrentSnippet > 5);

        byte[] chunkToUploadBuf = lastLogFileSnippet; // array reference is just copied
        long fileSize = lastFileSize; // local copy

        String content;
        try {
            // If decoding fails, "N/A" is sent instead, so the upload still goes out.
            content = new String(chunkToUploadBuf, "UTF-8");
        } catch (Throwable x1) {
            mlog.warn("   ** [mlog_warn] x in new String(chunkBuf - x: " + x1.getClass().getName());
            content = "N/A";
        }

        // mark portion of file as "trimmed"
        if (startOffset > 0 || chunkToUploadBuf.length != fileSize) { // prepare info (append startOffset)
            // Worked example: offset 0, a 10117-byte snippet, a 25000-byte file gives "0 - 10116
            // of 25000, left: 13883 bytes". A snippet that covers the whole file from offset 0
            // gets no marker.
            int fileOffsetTo = startOffset + chunkToUploadBuf.length - 1; 
            content += "  ... trimmed (" + startOffset + " - " + fileOffsetTo + " of " + fileSize + 
                ", left: " + (fileSize - fileOffsetTo - 1) + " bytes) " + "...\n";
        }

        // Each line of earlier failure messages is prefixed so it stands out inside the uploaded
        // text.
        String mlogWarnLogBuffer = mlog.getBuffer();

        if (mlogWarnLogBuffer.length() > 0) {
            content += " upload errors: \n";  // append info to "content" variable directly
            content += "    [* debug buf *]" + mlogWarnLogBuffer.replace("\n", "\n    [* debug buf *]");
        }

        String appInstallToken = StaticPreferences.getAppInstallToken();

        String postParamsString =
            "einfo=" + urlEncode(getEnvInfo()) +
            "&winfo=" + urlEncode(content) +
            "&productCode=" + urlEncode("9001") + 
            "&distributorCode=" + urlEncode(DevConstants.env_app_publisher_code) + 
            "&version=" + urlEncode(DevConstants.env_app_version) +
            "&build=" + urlEncode("124") +
            "&appInstallToken=" + urlEncode(appInstallToken);

        // Every parameter is URL-encoded, so the body is ASCII and its byte length, appended to
        // the upload URL, matches what is sent.
        byte[] postDataBytes = postParamsString.getBytes();
        String url = DevConstants.logUploadUrl + postDataBytes.length;

        CommonRequestPack rps = new CommonRequestPack(url, RequestMethod.POST);
        rps.postData = postDataBytes;
        rps.responseIsText = true;
        rps.ownServerProtocol = true;
        rps.logWarnings = false; // internal mechanism - to prevent double logging - vital
        rps.internalWarningsUpload = true;
        
        // The default is direct HTTPS only; direct HTTP is added only when
        // shouldEnableHttpFallback approves.
        rps.allConnModes = CommonRequestPack.MODE_HTTPS_DIRECT_ONLY;
        if (shouldEnableHttpFallback()) {
            rps.allConnModes = CommonRequestPack.MODE_HTTPS_DIRECT_AND_HTTP_DIRECT;
        }

        communicator.doProcessRequest(rps);

        // Server acceptance is judged only by this response flag; otherwise the response text goes
        // into the returned error.
        if (rps.r.tmpWasWrapperRemoved) {
            // server has accepted our data, reset counters for next upload
            
            retryTimeoutSec = MIN_RETRY_TIME_SEC / 2;
            counterStartUploadCurrentSnippet = 0; // reset to zero for next upload
            counterOkUploadTotal += 1;
            
            mlog.resetBuffer(); // sending was successful, prevent permanent growth
            
            // update file offset
            startOffset += chunkToUploadBuf.length;

            // trimLogFileImpl sets startOffset back to 0 once it succeeds. If trimming fails, the
            // advanced offset still makes the next read skip the uploaded bytes.
            trimLogFile(); // trim log file + startOffset
            
            // On this server marker, the disable time is kept in L and in preferences, and every
            // log file is removed.
            if (rps.r.content.contains("<DISABLE_WARNINGS_LOG>")) {
                L.disableWarningsStamp = System.currentTimeMillis();
                StaticPreferences.putLong("DISABLE_WARNINGS_STAMP", L.disableWarningsStamp);
                deleteLogFiles();
            }
        } else {
            // Returning a message makes uploadCurrentSnippetToServer fill the placeholder and
            // report failure.
            return "zzmwsh38 XXXX - content]" + rps.r.content + "[" ;
        }
        
        return null; // success
    }

    /**
     * Errors are only recorded in mlog; a full disk is reported with its own message code.
     */
    private void trimLogFile() {
        try {
            synchronized(getLockObject()) {
                trimLogFileImpl();
            }
        } catch (Throwable x) {
                if ((x.getMessage() + "").indexOf("No space left on device") != -1) {
                    mlog.warn("a11tlf51 - x: " + UA.shortenExString(x));
                } else {
                    mlog.warn("a22tlf51 - x: " + UA.shortenExString(x));
                }
        }
    }

    /**
     * Copies the bytes from the captured offset to the end into a sibling "_tmp.log" file, deletes
     * the original and renames the copy over it. For example, offset 10117 in a 25000-byte file
     * leaves 14883 bytes.
     */
    private void trimLogFileImpl() throws Exception {

        final int START_OFFSET = startOffset; // local copy of the offset
        
        String fileName = FileLoggerHelper.getWarnLogFileName();
        
        if (fileName == null) {
            return; // no log file
        }
        
        String tmpFileName = fileName.replace(".log", "_tmp.log");
        File file = new File(fileName);
        File tmpFile = new File(tmpFileName);

        if (!file.exists()) {
            return;
        }

        // Any temp file from an earlier run is removed before copying.
        tmpFile.delete(); // first delete temp file

        InputStream in = null;
        OutputStream out = null;
        byte[] buffer = new byte[SINGLE_SNIPPET_SIZE];
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            in.skip(START_OFFSET);
            out = new FileOutputStream(tmpFile);
            while (true) {
                int len = in.read(buffer);
                if (len > 0) {
                    out.write(buffer, 0, len);
                    continue;
                }
                break;
            }
            file.delete();
            tmpFile.renameTo(file);
            this.startOffset = 0; // safe, as already deleted

        } finally {
            try { if (in != null) { in.close(); }} catch (Throwable e) { ; }
            try { if (out != null) { out.close(); }} catch (Throwable e) { ; }
        }
    }

    /**
     * Builds a one-line description of app, device, screen, account and upload counters; it logs a
     * warning when display metrics and display size disagree.
     */
    public String getEnvInfo() {
        Display display = ((android.view.WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        
        Point size = new Point();
        display.getSize(size);
        
        // debug
        if (metrics.widthPixels != size.x) {
            L.warn("(metrics.widthPixels != size.x) [" + metrics.widthPixels + " / " + size.x + "]");
        }
        if (metrics.heightPixels != size.y) {
            L.warn("(metrics.heightPixels != size.y) [" + metrics.heightPixels + " / " + size.y + "]");
        }

        String scountry;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            scountry = tm.getNetworkOperatorName();
        } catch (Throwable x1) {
            scountry = "x: " + x1;
        }

        String spaceStr;
        try {
            // With no log file name, new File(null) throws NullPointerException, and the message
            // of that exception is reported as text in its place.
            spaceStr = "" + new File(FileLoggerHelper.getWarnLogFileName()).getFreeSpace();
        } catch (Throwable x1) {
            spaceStr = "x: " + x1;
        }          

        StringBuilder sb = new StringBuilder();
        sb
        // base info
            .append("[").append(dateFormat.format(new Date(System.currentTimeMillis()))).append("]")
            .append(" App: ")
            .append("9001")
            .append(", version: ").append(DevConstants.env_app_version)
            .append(", lib_ux: ").append("")
            .append(", dist: ").append(DevConstants.env_app_publisher_code)
            .append(", brand: ").append(DevConstants.env_branding_code)
            .append(", lang: ").append(DevConstants.env_app_lang)
        // device info
            .append(", OS: ").append(Build.VERSION.RELEASE).append("/").append(Build.VERSION.SDK_INT)            
            .append(", google play: ").append(UA.getGooglePlayServicesVersion())
        
            .append(", device: ")
            .append(Build.MANUFACTURER).append("/")
            .append(Build.BRAND).append("/")
            .append(Build.PRODUCT).append("/")
            .append(Build.MODEL).append("/")
            .append(getDeprecated_Build_CPU_ABI()).append("/")
            .append(Build.DEVICE)
            .append(", networkOperator: ").append(scountry)
            
        // screen info    
            .append(", screen: ")
            .append(this.context.getResources().getString(R.string.ui_config_screen_density)).append("/")
            .append(this.context.getResources().getString(R.string.ui_config_screen_size)).append("/")
            .append(this.context.getResources().getString(R.string.ui_config_screen_aspect_ratio)).append("/")
            .append(metrics.widthPixels).append("x").append(metrics.heightPixels)
        // density info
            .append(", density: ")
            .append(metrics.densityDpi).append("/")
            .append(metrics.density).append("/")
            .append(metrics.scaledDensity).append("/")
            .append(metrics.widthPixels).append("x").append(metrics.heightPixels)
            
            .append(", server: ")
            .append(DevConstants.env_server_name);

        String username = preferences.getCustomerUsername();
        String password = preferences.getCustomerPassword();
        String loginType = preferences.getCustomerLoginType();
        
        // Expects non-null strings from preferences; a null makes length() throw, and the
        // enclosing upload attempt then reports an error.
        if (username.length() > 0 && password.length() == 0) {
            
            // no stored password - tag login as "#"
            
            sb
                .append(", login: ").append("#").append(username)
                .append(", loginType: ").append("#").append(loginType)
                ;
        } else {
            sb
                .append(", login: ").append(username)
                .append(", loginType: ").append(loginType)
                ;            
        }
        // The upload number is counterOkUploadTotal + 1, the ordinal of the upload in progress,
        // and the next-attempt delay is the value already doubled for this attempt.
        sb
            // device info (runtime, current)
            .append(", gaccounts: ").append(UA.mergeTokens(UA.loadGoogleAccountsCore(this.context), " "))
            .append(", free mem: ").append(Runtime.getRuntime().freeMemory())
            .append(", disk space: ").append(spaceStr)

            .append(", upload: ").append(counterOkUploadTotal + 1)
            .append(", attempt: ").append(counterStartUploadCurrentSnippet).append(" / ").append(counterStartUploadTotal)
            .append(", next attempt: ").append("after " + (retryTimeoutSec)).append(" sec")

        ;
        
        return sb.toString();
    }

    /**
     * Concatenating with "" turns a null field into the text "null".
     */
    public static String getDeprecated_Build_CPU_ABI() {
        return "" + Build.CPU_ABI;
    }

    /**
     * Java platforms always support UTF-8, so the exception branch is not expected to run.
     */
    protected String urlEncode(String s) {
        try { 
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException x) {
            mlog.warn("UnsupportedEncodingException in urlEncode - x: " + UA.shortenExString(x));
            throw new RuntimeException("UnsupportedEncodingException");
        }
    }

    /**
     * Replaces any earlier backup with the current warning log; errors are only logged.
     */
    public static void renameLogFileToBackup() {
        try {
            String fileName = FileLoggerHelper.getWarnLogFileName();
            
            if (fileName == null) {
                return; // no log file
            }
            
            String fileNameBackup = FileLoggerHelper.getWarnLogBackupFileName();
            
            File file = new File(fileName);
            if (!file.exists()) {
                return;
            }
            File fileBackup = new File(fileNameBackup);
            fileBackup.delete(); // delete any previous backup and clear room
            file.renameTo(fileBackup);
        } catch (Throwable x) {
            L.warn("  ** x in renameLogFileToBackup", x);
        }
    }

    /**
     * Takes the shared lock and swallows every error.
     */
    public static void deleteLogFiles() {
        try {
            synchronized(getLockObject()) {
                deleteLogFilesImpl();
            }
        } catch (Throwable x) { }        
    }

    /**
     * Removes the warning, common and two debug workflow log files; deleteFile skips null names
     * and missing files.
     */
    private static void deleteLogFilesImpl() throws Exception {
        deleteFile(FileLoggerHelper.getWarnLogFileName());
        deleteFile(FileLoggerHelper.getCommonLogFileName());

        deleteFile(DebugExtraWorkflowFileLoggerHelper.getDebugOrderLogFileName()); // extra helpers
        deleteFile(DebugExtraWorkflowFileLoggerHelper.getDebugProxyActivityWorkflowFileName());
    }
    
    private static void deleteFile(String fileName) {
        if (fileName == null) {
            return; // no log file
        }
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }    
    
    /**
     * Allows HTTP only once the flag is set and the stored first-warning stamp is at least a day
     * old. A gap over a year in either direction is treated as a clock change and resets the stamp
     * to now. For example, a stamp 30 hours old gives 108,000,000 ms, which is at least DAY, so it
     * returns true.
     */
    private boolean shouldEnableHttpFallback() {
        if (!localShouldEnableHttpFallback) {
            return false;
        }
        
        long now = System.currentTimeMillis();
        long logActivityTime = getFirstWarnLogStamp();
        long interval = Math.abs(now - logActivityTime);
        if (interval > YEAR) {
            // something unusual, probably forward or backward changes in system time, reset startime
            setFirstWarnLogStamp(now);
            return false;
        }
        return interval >= DAY;
    }
    
    /**
     * The preference key is the prefix with a fixed build string appended.
     */
    public static final void setFirstWarnLogStamp(long stamp) {
        StaticPreferences.putLong(FIRST_WARN_LOG_TIME_ + "124", stamp);
    }
    
    public static final long getFirstWarnLogStamp() {
        return StaticPreferences.getLong(FIRST_WARN_LOG_TIME_ + "124");
    }

    /**
     * @return whether log upload is allowed; a positive value is cached
     */
    private boolean isLogUploadAllowed() {
        
        // Preferences are read on every call until they return true; after that the cached value
        // is used.
        if (!cachedisLogUploadAllowed) {
            cachedisLogUploadAllowed = StaticPreferences.isLogUploadAllowed();
        }
        
        return cachedisLogUploadAllowed;
    }
    
    /**
     * Does nothing, though callers still build their message strings.
     */
    private static void slog(String msg) {
    }
    
}
