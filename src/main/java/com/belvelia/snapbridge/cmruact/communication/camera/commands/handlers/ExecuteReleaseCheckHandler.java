/*
 * Decides whether a release request may go ahead. It sets processor state 5 and combines a
 * supported-list check on p.timers with the enabled, locked and mode fields of p.timers.frameState
 * into a code x. It then either reports release result 2 and returns true, or sends command 37383
 * and returns false with the command at state 3.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CameraSettings;

final class ExecuteReleaseCheckHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        p.state = 5;
        boolean isSupported = ResultCodeUtils.isInSupportedList(p.timers,
            (short) -28155);

        CameraSettings s = p.timers.frameState;
        new EmptyMarker();
        
        // 1 continues with the request below, any other value fails the release
        int x;
        // Unsupported case: a disabled setting passes, and enabled plus locked gives 3. Enabled
        // but unlocked passes only when mode is 2, so mode 5 gives 0 and the release is refused.
        if (!isSupported) {
            if (!s.enabled) {
                x = 1;
            } else {
                if (!s.locked) {
                    if (2 == s.mode) {
                        x = 1;
                    } else {
                        x = 0;
                    }
                } else {
                    x = 3;
                }
            }
        } else {
            // Supported case: only the enabled-and-locked combination blocks, and mode is not
            // read.
            if (s.enabled && s.locked) {
                x = 3;
            } else {
                x = 1;
            }
        }

        // Codes 0 and 3 both end here with the same result 2, and the processor state stays 5.
        if (1 != x) {
            CameraSession s2 = p.findSession(c.param1);
            if (null != s2) {
                s2.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 2, null);
            }
            c.state = 0;
            return true;
        }

        int r = p.connection.sendCommandWithData(37383, -1, 0, 0, 0, null);
        c.result = 37383;
        c.progress = r;
        c.state = 3;

        return false;
    }
}
