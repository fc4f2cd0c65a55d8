/*
 * Handles a data result for the current camera transaction: a result whose transaction id does not
 * match is ignored, and nothing further is done unless the operation's response length is 8 or 9.
 * For any operation other than 260, the payload is added to the pending entry, either in its
 * in-memory buffer or in a temp file, and the session's count of bytes still expected goes down
 * until the entry is marked completed. For operation 260, any temp file is closed and deleted, and
 * the response code and first parameter go to the session callback before the entry is dropped.
 * Entries are found by transaction id in session.state.pendingTransactions, the same map
 * ErrResponseHandler re-registers entries in when it re-sends a request.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import android.os.StatFs;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.ptp.message.MessageTables;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class DataReceiveHandler implements PtpStateMachine.ResponseHandler {

    @Override
    public final void onResponse(CameraSession session) {
        // Handle received data
        if (session.currentResult.data.transactionId != session.currentTransaction.transactionId)
            return;

        // This is stored before the length check, so the transport slot holds the latest matching
        // result even when nothing else is done with it.
        session.state.transport = session.currentResult;
        int responseLength = session.getResponseLength(session.currentTransaction.code);
        if (responseLength != 8 && responseLength != 9)
            return;

        int datalen = session.currentResult.data.payload.length;
        ObjectCacheEntry cache = session.state.pendingTransactions.get(session.currentResult.data.transactionId);

        int operationCode = session.currentTransaction.code;
        // Every operation except 260 adds its payload to the entry; 260 only finishes the entry
        // and reports it.
        if ((operationCode != 260)) {
            if (cache == null) {
                return;
            }

            if (!session.currentTransaction.hasDataFlag) {
                // The buffer grows by copying. With offset 1000 and 500 new bytes, a 1500-byte
                // array gets the old bytes at 0..999 and the new ones at 1000..1499, and offset
                // becomes 1500. An empty payload leaves both buffer and offset unchanged.
                byte[] newData = new byte[cache.offset + datalen];

                if (cache.offset > 0)
                    System.arraycopy(cache.data, 0, newData, 0, cache.offset);
                if (datalen > 0) {
                    System.arraycopy(session.currentResult.data.payload, 0, newData, cache.offset, datalen);
                    cache.data = newData;
                    cache.offset = cache.offset + datalen;
                }
            } else {
                // Write the payload to a temp file if more than 100 MB are free
                try {
                    File tempDir = new File(MessageTables.appDirectory);

                    boolean dirReady;
                    // If the directory is missing and mkdirs fails, the space check is skipped and
                    // the entry is marked failed below.
                    if (!tempDir.exists()) {
                        dirReady = tempDir.mkdirs();
                    } else {
                        dirReady = true;
                    }

                    StringBuilder tempDirLog = new StringBuilder();
                    tempDirLog.append("tempdir: ").append(tempDir.getAbsolutePath());

                    boolean hasSpace = false;
                    if (dirReady) {
                        StatFs statFs = new StatFs(MessageTables.appDirectory);
                        long freeMegabytes = statFs.getAvailableBytes();
                        // Two divisions by 1024 give whole megabytes, rounded down: 150,000,000
                        // bytes becomes 146,484 KB, then 143 MB, which passes the check.
                        freeMegabytes = freeMegabytes / 1024L;
                        freeMegabytes = freeMegabytes / 1024L;
                        if (freeMegabytes > 100L) {
                            hasSpace = true;
                        }
                    }

                    if (!hasSpace) {
                        cache.failed = true;
                    } else {
                        // The temp file and its stream are created once per entry and then reused,
                        // so later chunks are appended after earlier ones in the order they
                        // arrive.
                        if (cache.tempFile == null)
                            cache.tempFile = File.createTempFile("NkL_", null, new File(MessageTables.appDirectory));

                        if (cache.tempFile.exists()) {
                            if (cache.output == null)
                                cache.output = new BufferedOutputStream(new FileOutputStream(cache.tempFile));

                            cache.output.write(session.currentResult.data.payload, 0, datalen);
                            // Flushing after each chunk keeps the file holding every byte received
                            // so far.
                            cache.output.flush();
                        }

                        // offset counts the bytes written so far; ErrResponseHandler sends it
                        // again when it retries the request.
                        if (datalen > 0)
                            cache.offset = cache.offset + datalen;
                    }

                } catch (IOException e) {
                    Log.getStackTraceString(e);
                    // An I/O failure marks the entry failed instead of passing the exception up.
                    cache.failed = true;
                }
            }

            // Bytes still expected for this transfer
            session.state.sender = session.state.sender - (long) datalen;
            StringBuilder sizeLog = new StringBuilder();
            sizeLog.append("receive file size = ").append(session.state.sender).append(" bytes");

            // With 4096 bytes still expected and a 4096-byte chunk, the count reaches 0 and the
            // entry is marked completed.
            if (session.state.sender <= 0L)
                cache.completed = true;
        } else {
            if (cache == null)
                return;

            if (cache.tempFile != null && cache.tempFile.exists()) {
                // The stream is closed before the file is deleted, so no open handle is left on
                // it.
                if (cache.output != null) {
                    try {
                        cache.output.close();
                    } catch (IOException e) {
                        Log.getStackTraceString(e);
                    }
                }
                cache.tempFile.delete();
            }

            // The size is checked before the removal below, so the next fetch is queued only when
            // this entry is the last one pending.
            if (session.state.pendingTransactions.size() == 1)
                session.queueGetData();

            short responseCode;
            int responsePayload;
            // With no response object, the callback gets code -1 and payload 0.
            if (session.currentResult.response != null) {
                responseCode = session.currentResult.response.code;
                responsePayload = 0;
                int[] responseParams = session.currentResult.response.params;
                if (responseParams != null && responseParams.length > 0)
                    responsePayload = responseParams[0];
            } else {
                responseCode = -1;
                responsePayload = 0;
            }

            session.callback.onResponse(
                    cache.format,
                    responseCode,
                    CameraSession.sessionId,
                    cache.handle,
                    responsePayload,
                    0,
                    null
            );

            // The entry is removed only after the callback has run.
            session.state.pendingTransactions.remove(session.currentResult.data.transactionId);
        }
    }
}
