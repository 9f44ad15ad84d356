/*
 * Appends one encrypted log string to a log file on disk, either synchronously or on a worker
 * thread. The disk-operation entry points cast their input to a Context and delegate to writeLogs
 * or writeLogsAsync. Both paths funnel into appendEncryptedLog, which skips writing when the
 * context is null or memory is low. The file and text are fixed at construction, so each instance
 * writes the same text every time it runs.
 */
package com.instabug.library.logging.disklogs;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.instabug.library.diagnostics.IBGDiagnostics;
import com.instabug.library.encryption.EncryptionManager;
import com.instabug.library.internal.orchestrator.Action;
import com.instabug.library.internal.orchestrator.ActionsOrchestrator;
import com.instabug.library.internal.storage.operation.DiskOperation;
import com.instabug.library.internal.storage.operation.DiskOperationCallback;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.memory.MemoryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskLogWriter implements DiskOperation {
    private final File logFile;
    /**
     * Captured at construction and read by both the synchronous and the worker-thread path.
     */
    private String logs;

    DiskLogWriter(File logFile, String logs) {
        this.logFile = logFile;
        this.logs = logs;
    }

    @Override
    public Object execute(Object input) {
        // The input must be a Context, or this cast throws ClassCastException.
        Context context = (Context) input;
        return writeLogs(context);
    }

    @Override
    public void executeAsync(Object input, DiskOperationCallback callback) {
        Context context = (Context) input;
        writeLogsAsync(context, callback);
    }

    /**
     * Returns the file's Uri even when nothing was written, for example with a null context, low
     * memory or a failed encryption, so callers cannot read success from the result.
     */
    public Uri writeLogs(Context context) {
        try {
            appendEncryptedLog(logs, context);
        } catch (IOException e) {
            Log.e("IBG-Core", "Error while writing logsto disk: ", e);
        }
        return Uri.fromFile(logFile);
    }

    public void writeLogsAsync(final Context context, final DiskOperationCallback callback) {
        // The write runs later on an orchestrator worker thread, so this method returns before the
        // file is touched.
        ActionsOrchestrator
                .obtainOrchestrator()
                .addWorkerThreadAction(new Action() {
                    @Override
                    public void run() {
                        try {
                            appendEncryptedLog(logs, context);
                        } catch (IOException e) {
                            Log.e("IBG-Core", "Error while writing logs to disk: ", e);

                            if (callback != null) {
                                callback.onFailure(e);
                            }
                        }

                        // The callback is optional; with null passed, the write still happens but
                        // nobody is told.
                        if (callback != null){
                            callback.onSuccess(Uri.fromFile(logFile));
                        }
                    }
                })
                .orchestrate();
    }

    /**
     * Only IOException from opening or closing the stream reaches the caller; anything thrown
     * while encrypting or writing is caught and logged below.
     */
    private void appendEncryptedLog(String log, Context context) throws IOException {
        if (context == null) {
            Log.e("IBG-Core", "Couldn't write logs to disk due to null context");
        } else if (MemoryUtils.isLowMemory(context)) {
            Log.e("IBG-Core", "Couldn't write logs to disk due to low memory");
        } else {
            // Append mode keeps earlier entries, so repeated calls add one encrypted entry each to
            // the same file.
            FileOutputStream fos = new FileOutputStream(logFile, true);
            try {
                String encryptedLog = EncryptionManager.encryptWithStaticKey(log);
                if (encryptedLog != null) {
                    fos.write(encryptedLog.getBytes("UTF-8"));
                    // The separator follows each encrypted entry so that a reader can split the
                    // file back into individual entries.
                    fos.write("\n\r".getBytes("UTF-8"));
                } else {
                    // When encryption yields null, nothing is written for this entry and a
                    // non-fatal diagnostic is reported instead.
                    IBGDiagnostics.reportNonFatal(new Exception("Error writing logs exception"), "Couldn't write logs to file due to error in encryption");
                }
            } catch (Throwable e) {
                InstabugSDKLogger.e("IBG-Core", "Error while attamp to write log disk operator" + e.getMessage());
                Log.e("IBG-Core", "Couldn't write logs to disk due to " + e.getMessage());
            } finally {
                // Closes the stream on every path, including after a caught Throwable.
                fos.close();
            }
        }
    }
}
