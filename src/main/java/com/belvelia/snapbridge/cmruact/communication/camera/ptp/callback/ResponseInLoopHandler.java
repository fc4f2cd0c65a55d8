/*
 * Processes responses inside the transfer loop, where the session state's pendingTransactions map
 * ties each outstanding transaction id to a cache entry. For a matching id with event code 8 or 9,
 * the entry either finishes, reporting its data, a temp file path or failure to the callback, or
 * sends the next command and is stored again under that command's id. Other codes go to the parent
 * handler, and an emptied map queues another get-data request.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.ptp.message.MessageTables;
import com.belvelia.snapbridge.cmruact.util.MessageFormatter;

import java.io.IOException;

public final class ResponseInLoopHandler extends SessionResponseHandler {
    @Override // com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.ResponseHandler, com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.PtpStateMachine.ResponseHandler
    public final void onResponse(CameraSession transaction) {
        MessageFormatter.formatMessage("PTP", "NkLReceiveResponseInLoop");
        int transactionId = transaction.currentResult.response.transactionId;
        // Mismatched responses are only logged, and the pending map is left as it is.
        if (transactionId != transaction.currentTransaction.transactionId) {
            MessageFormatter.formatPair("PTP", "TransactionIDが異なる");
        } else if (transaction.callback == null) {
            MessageFormatter.formatPair("PTP", "no Callback");
        } else {
            int eventCode = transaction.getResponseLength(transaction.currentTransaction.code);
            MessageFormatter.formatMessage("PTP", "NkLReceiveResponseInLoop eventCode:0x" + Integer.toHexString(eventCode) + ("[" + MessageTables.sessionMessages.get(eventCode) + "]"));
            // Only event codes 8 and 9 use the pending-entry logic below; every other code goes to
            // SessionResponseHandler.
            if (eventCode != 8 && eventCode != 9) {
                super.onResponse(transaction);
                return;
            }
            synchronized (transaction.state.pendingTransactions) {
                ObjectCacheEntry cache = transaction.state.pendingTransactions.get(transactionId);
                int[] params = transaction.currentResult.response.params;
                if (cache != null && params != null && params.length > 0) {
                    // An entry finishes when it is marked completed or the first response
                    // parameter is 0; for example params {0} ends it even while completed is
                    // false.
                    if (cache.completed || params[0] == 0) {
                        if (!transaction.currentTransaction.hasDataFlag) {
                            transaction.callback.onResponse(cache.format, transaction.currentResult.response.code, CameraSession.sessionId, cache.handle, 0, 16408, cache.data);
                        } else {
                            try {
                                boolean done = false;
                                // The path is reported only when the temp file exists and its
                                // stream is still open; nulling output after closing it keeps the
                                // later cleanup from closing it twice.
                                if (cache.tempFile != null && cache.tempFile.exists() && cache.output != null) {
                                    cache.output.close();
                                    cache.output = null;
                                    done = true;
                                }
                                if (done) {
                                    transaction.callback.onResponse(cache.format, transaction.currentResult.response.code, CameraSession.sessionId, cache.handle, 0, 16408, cache.tempFile.getAbsolutePath());
                                } else {
                                    transaction.callback.onResponse(cache.format, 8194, CameraSession.sessionId, cache.handle, 0, 16408, null);
                                }
                            } catch (IOException e) {
                                Log.getStackTraceString(e);
                                transaction.callback.onResponse(cache.format, 8194, CameraSession.sessionId, cache.handle, 0, 16408, null);
                            }
                        }
                        // The finished entry is dropped; an empty map means no transfer is
                        // outstanding, so the session queues its next get-data request.
                        transaction.state.pendingTransactions.remove(Integer.valueOf(transactionId));
                        if (transaction.state.pendingTransactions.isEmpty()) {
                            transaction.queueGetData();
                        }
                    } else {
                        // The entry is removed under its old id before any new command is sent, so
                        // it can be stored again under the id that command returns.
                        transaction.state.pendingTransactions.remove(Integer.valueOf(transactionId));
                        if (!cache.ready) {
                            // request the next chunk and track it under the new transaction id
                            Boolean bool = null;
                            // Format 264 continues with command 265 using size, totalLength and
                            // offset; formats 258 and 4105 continue with command 259 using size,
                            // offset and sizeLeft, passing Boolean.TRUE only when the data flag is
                            // set, otherwise null.
                            switch (cache.format) {
                                case 264:
                                    transactionId = transaction.sendCommandWithData(265, cache.size, cache.totalLength, cache.offset, 0, null);
                                    break;
                                case 258:
                                case 4105:
                                    if (transaction.currentTransaction.hasDataFlag) {
                                        bool = Boolean.TRUE;
                                    }
                                    transactionId = transaction.sendCommandWithData(259, cache.size, cache.offset, cache.sizeLeft, 0, bool);
                                    break;
                            }
                            // For any other format transactionId keeps the received id, so the
                            // entry goes back under the same key.
                            transaction.state.pendingTransactions.put(transactionId, cache);
                        } else {
                            // A ready entry is abandoned: its open stream is closed with errors
                            // only logged, and the partial temp file is deleted before failure is
                            // reported.
                            if (cache.tempFile != null && cache.tempFile.exists()) {
                                if (cache.output != null) {
                                    try {
                                        cache.output.close();
                                    } catch (IOException e2) {
                                        Log.getStackTraceString(e2);
                                    }
                                }
                                cache.tempFile.delete();
                            }
                            transaction.state.session = cache;
                            if (transaction.state.pendingTransactions.isEmpty()) {
                                transaction.queueGetData();
                            }
                            transaction.callback.onResponse(cache.format, 8194, CameraSession.sessionId, cache.handle, 0, 16408, null);
                        }
                    }
                }
            }
        }
    }
}
