/*
 * Only while background notifications are enabled and the app isn't in the foreground, it records
 * which of the codes 65543, 65544 or 65545 arrived in the matching pending flag and posts message
 * 67178498 with 1 as its second argument. Any other code still triggers the post, but sets no
 * flag.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ModeFlagHandler implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(final LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object extra, int paramMessage) {
        if (lsBackgroundService.backgroundNotifyEnabled && !lsBackgroundService.isAppForeground()) {
            if (65543 == paramMessage) {
                lsBackgroundService.pending65543 = true;
            } else if (65544 == paramMessage) {
                lsBackgroundService.pending65544 = true;
            } else if (65545 == paramMessage) {
                lsBackgroundService.pending65545 = true;
            }
            lsBackgroundService.postToHandler(67178498, 0, 1, null);
        }
        return false;
    }
}
