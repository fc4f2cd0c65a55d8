/*
 * Starts a chunked object transfer for the request the Dispatcher last took. It picks a chunk
 * size, reuses or creates an ObjectCacheEntry and files it in pendingTransactions under the
 * request's transaction id. It then clears the current entry and sends the operation through the
 * state machine. ResponseMatchHandler later moves the entry back to the current slot using the
 * same id.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import android.os.Build;

public final class GetPartialObjectHandler implements PtpStateMachine.ResponseHandler {
    @Override
    public void onResponse(final CameraSession session) {
        new StringBuilder("GenGetPartialObjectInner")
            .append(String.format("0x%08X 0x%04X 0x%08X 0x%08X 0x%08X",
                session.currentTransaction.transactionId,
                session.currentTransaction.code,
                session.currentTransaction.param1,
                session.currentTransaction.param2,
                session.currentTransaction.param3));
        // 0x100000 is 1 MiB; on API 19 and below with a busy transport, it drops to 0x40000, which
        // is 256 KiB.
        int chunkSize = 0x0100000;
        final int transactionId = session.currentTransaction.transactionId;
        
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && session.transport.isBusy()) {
            // KitKat 以前でこの条件の場合は小さいチャンクで取得する
            chunkSize = 0x0040000;
        }
        switch(session.currentTransaction.code){
            case 0x0102:
            case 0x1009:
                ObjectCacheEntry s = null;
                // A nonzero param2 continues the current entry and keeps its offset, so the next
                // chunk follows on. Otherwise a new entry starts at offset 0 with sizeLeft set to
                // chunkSize. Both 0x0102 and 0x1009 are sent as 0x0102.
                if(session.currentTransaction.param2 != 0 && session.state.session != null){
                    s = session.state.session;
                    s.handle = transactionId;
                    s.format = (short) session.currentTransaction.code;
                    s.size = session.currentTransaction.param1;
                    s.ready = false;
                }else{
                	s = new ObjectCacheEntry(transactionId, (short)session.currentTransaction.code, session.currentTransaction.param1, chunkSize, 0);
                }
                session.state.session = null;
                session.state.pendingTransactions.put(transactionId, s);
               session.state.sendOperation(session.currentTransaction.transactionId, 0x0102, session.currentTransaction.param1, s.offset, chunkSize, session.transport);
                break;
            case 0x0108:
                ObjectCacheEntry ss = null;
                // Here param4 decides reuse; a new entry has sizeLeft 0 and totalLength set to
                // param2, and the entry is marked completed before it is sent.
                if(session.currentTransaction.param4 != 0 && session.state.session != null){
                    ss = session.state.session;
                    ss.handle = transactionId;
                    ss.format = (short) session.currentTransaction.code;
                    ss.size = session.currentTransaction.param1;
                    ss.ready = false;
                }else{
                	ss = new ObjectCacheEntry(transactionId, (short)session.currentTransaction.code, session.currentTransaction.param1, 0, session.currentTransaction.param2);
                }
                ss.completed = true;
                session.state.session = null;
                session.state.pendingTransactions.put(transactionId, ss);
               session.state.sendOperation(session.currentTransaction.transactionId, 0x0108, session.currentTransaction.param1, session.currentTransaction.param2, ss.offset, session.transport);
                break;
            default:
        }
        return;
    }
}
