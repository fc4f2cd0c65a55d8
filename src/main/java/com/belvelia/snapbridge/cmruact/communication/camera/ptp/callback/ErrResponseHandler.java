/*
 * Handles an error-type response that arrives while a transaction is in progress. After checking
 * the transaction id and building diagnostic text through MessageFormatter, it hands any response
 * length other than 8 or 9 to SessionResponseHandler. For lengths 8 and 9 it looks up the pending
 * entry and either finishes it (operations 260 and 266), finishes or retries it (264 and 265), or
 * re-issues it as operation 260 (4105, 258 and 259). A retried entry is put back under the new
 * transaction id, so its buffer, temp file and offset carry over. The lookup, removal and
 * re-registration all happen while holding the monitor of pendingTransactions.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.ptp.message.MessageTables;
import com.belvelia.snapbridge.cmruact.util.MessageFormatter;

import java.io.IOException;

public final class ErrResponseHandler extends SessionResponseHandler {

    @Override
    public final void onResponse(CameraSession session) {
        MessageFormatter.formatMessage("PTP", "NkLReceiveErrResponseInLoop");
        // When the ids differ, both are reported and no entry is touched.
        if (session.currentResult.response.transactionId != session.currentTransaction.transactionId) {
            StringBuilder mismatchLog = new StringBuilder();
            mismatchLog.append("TransactionID");
            mismatchLog.append("\u304c\u7570\u306a\u308b ResID:");
            mismatchLog.append(session.currentResult.response.transactionId);
            mismatchLog.append(" ,CoreID:");
            mismatchLog.append(session.currentTransaction.transactionId);
            MessageFormatter.formatPair("PTP", mismatchLog.toString());
            return;
        }

        // Without a callback, no entry is finished or re-sent.
        if (session.callback != null) {
            // Holding the map's monitor keeps the lookup, removal and put for one entry together
            // with respect to any code that also synchronizes on this map.
            synchronized (session.state.pendingTransactions) {
                int responseLength = session.getResponseLength(session.currentTransaction.code);
                StringBuilder eventLog = new StringBuilder();
                eventLog.append("NkLReceiveErrResponseInLoop");
                // The response length is printed in hex and also used as the key into
                // sessionMessages, so length 8 prints as 0x8.
                eventLog.append(" eventCode:0x").append(Integer.toHexString(responseLength)).append("[").append(MessageTables.sessionMessages.get(responseLength)).append("]");
                MessageFormatter.formatMessage("PTP", eventLog.toString());
                StringBuilder respLog = new StringBuilder();
                respLog.append("NkLReceiveErrResponseInLoop");
                respLog.append(" respCode:0x").append(Integer.toHexString(session.currentResult.response.code)).append("[").append(MessageTables.responseMessages.get(session.currentResult.response.code)).append("]");
                MessageFormatter.formatMessage("PTP", respLog.toString());
                // Only lengths 8 and 9 get the handling below; every other length gets the base
                // class's handling.
                if (responseLength != 8 && responseLength != 9) {
                    super.onResponse(session);
                    return;
                }

                ObjectCacheEntry cache = session.state.pendingTransactions.get(session.currentResult.response.transactionId);
                // A response whose transaction id has no pending entry produces no callback and no
                // re-send.
                if (cache != null) {
                    StringBuilder opLog = new StringBuilder();
                    opLog.append("NkLReceiveErrResponseInLoop");
                    opLog.append(" opID:0x").append(Integer.toHexString(session.currentTransaction.code));
                    int operationCode = session.currentTransaction.code;

                    short responseCode;
                    int responsePayload;
                    int newTransactionId;

                    // Operations 4105, 258 and 259 go to the else branch, and 260, 264, 265 and
                    // 266 are handled by the switch. Any other operation matches no case, so
                    // nothing happens.
                    if (operationCode != 4105 && operationCode != 258 && operationCode != 259) {
                        switch (operationCode) {
                            case 260:
                            case 266:
                                // These are the same finishing steps DataReceiveHandler uses for
                                // operation 260.
                                if (cache.tempFile != null && cache.tempFile.exists()) {
                                    if (cache.output != null) {
                                        try {
                                            cache.output.close();
                                        } catch (IOException e) {
                                            Log.getStackTraceString(e);
                                        }
                                    }
                                    cache.tempFile.delete();
                                }

                                // The size is checked before the removal below, so the fetch is
                                // queued only when this is the sole remaining entry.
                                if (session.state.pendingTransactions.size() == 1)
                                    session.queueGetData();

                                responseCode = session.currentResult.response.code;
                                responsePayload = 0;
                                int[] responseParams = session.currentResult.response.params;
                                if (responseParams != null && responseParams.length > 0)
                                    responsePayload = responseParams[0];

                                session.callback.onResponse(
                                        cache.format,
                                        responseCode,
                                        CameraSession.sessionId,
                                        cache.handle,
                                        responsePayload,
                                        0,
                                        null);

                                // The entry is removed only after the callback has been told.
                                session.state.pendingTransactions.remove(session.currentResult.response.transactionId);
                                break;

                            case 264:
                            case 265:
                                // Response code 0xA001 ends the request, any other code retries it as operation 266
                                if (session.currentResult.response.code == -24575) {
                                    session.callback.onResponse(
                                            cache.format,
                                            session.currentResult.response.code,
                                            CameraSession.sessionId,
                                            cache.handle,
                                            0,
                                            0,
                                            null);
                                    // Here the removal comes first and emptiness is checked after
                                    // it, so as on the other path the fetch is queued only when
                                    // this was the last entry.
                                    session.state.pendingTransactions.remove(session.currentResult.response.transactionId);

                                    if (session.state.pendingTransactions.isEmpty())
                                        session.queueGetData();

                                    return;

                                } else {
                                    // The old id is removed before the re-send, so the entry ends
                                    // up registered only under the id returned for the new
                                    // request.
                                    session.state.pendingTransactions.remove(session.currentResult.response.transactionId);
                                }
                                // the received offset is passed along so the new request carries the
                                // count of bytes already received. For example, 4096 received
                                // gives 4096 as that parameter.
                                newTransactionId = session.sendCommandWithData(
                                        266,
                                        cache.size,
                                        cache.totalLength,
                                        cache.offset,
                                        0,
                                        null);

                                // The same entry object keeps its buffer, temp file and
                                // the received offset across the re-send.
                                session.state.pendingTransactions.put(newTransactionId, cache);
                                // After the break, the entry waits under its new id for the next
                                // data or response.
                                break;
                        }
                    } else {
                        // Re-issue the request as operation 260
                        session.state.pendingTransactions.remove(session.currentResult.response.transactionId);

                        // This re-send also carries the received offset, but as the second parameter,
                        // with the chunk size third.
                        newTransactionId = session.sendCommandWithData(
                                260,
                                cache.size,
                                cache.offset,
                                cache.sizeLeft,
                                0,
                                null);

                        // A later data result carrying this new id finds the same entry through
                        // DataReceiveHandler's lookup and keeps adding at its current offset.
                        session.state.pendingTransactions.put(newTransactionId, cache);
                    }
                }
            }
        } else {
            // This branch does no handling at all; the pending entry stays in the map.
            MessageFormatter.formatPair("PTP", "no Callback");
        }
    }
}
