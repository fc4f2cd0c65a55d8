/*
 * Forwards a TransferState as message 33685514, with arg1 its receiving flag and arg2 its chunk
 * index. A null param sends 1 and 0 instead, and the state is then reset to 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ClmSignInHandler implements EventHandler {
    ClmSignInHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        int value1 = 1;
        int value2 = 0;
        TransferState state2 = (TransferState) param;
        if (state2 != null) {
            value1 = LSBackgroundService.boolToInt(state2.receiving);
            value2 = state2.chunkIndex;
        }
        bgSvc.postToHandler(33685514, value1, value2, state2);
        state.state = 0;
        return false;
    }
}
