/*
 * Runs the third stage of a BLE challenge-response exchange with the camera. It reads the
 * connection-parameter status frame and requires it to be of type 2. It then passes the frame's
 * first block (logged as the server nonce), the stored 8-byte client nonce and the frame's second
 * block (logged as the server ID) to the security library's Stage3rd, and sends the 8-byte answer
 * back as a type-3 status frame. If that send returns 0, the service state becomes 4 and a code is
 * scheduled for 10 s later. Every other outcome sets state 1, may disconnect a live link, and
 * posts two failure messages to the service handler.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.StatusFrame;
import com.belvelia.snapbridge.cmruact.security.SecurityContext;

final class AuthStage3Handler implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(final LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object extra, int bManualConnectionFlag) {
        // A non-zero return from readConnectionParams counts as failure; on success it has filled
        // bleManager.connectionParams, which is read below.
        boolean hasError1 = lsBackgroundService.bleManager.readConnectionParams() != 0;
        // Starts at 1 so that any failure before the send goes down the failure path; only a 0
        // returned by sendStatusFrame leads to state 4.
        int authResult = 1;
        boolean hasError3 = false;
        // The manager's keyBytes8 array serves as the client nonce; indices 0 to 7 are read below,
        // so it must hold at least 8 bytes.
        byte[] clientNonce = lsBackgroundService.bleManager.keyBytes8;
        // Output buffer that Stage3rd fills with the 8-byte answer sent in the type-3 frame.
        byte[] stage3Result = new byte[8];
        // Indices 0 to 7 of the client ID are read below, so it must hold at least 8 bytes.
        byte[] clientId = lsBackgroundService.bleManager.getClientId();

        if (!hasError1) {
            StatusFrame statusFrame = lsBackgroundService.bleManager.connectionParams;
            // Only a type-2 frame carries the blocks this stage needs; any other type fails the
            // stage without calling the security library.
            if (statusFrame.type != 2) {
                hasError1 = true;
            } else {
                StringBuilder localStringBuilder = new StringBuilder("serverNonce 0x");
                // Each byte is masked with 255 so that Integer.toHexString sees 0 to 255 rather
                // than a sign-extended value; for example, byte -1 gives "ff" instead of
                // "ffffffff".
                localStringBuilder.append(Integer.toHexString(statusFrame.firstBlock[0] & 255));
                localStringBuilder = new StringBuilder("serverNonce 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.firstBlock[1] & 255));
                localStringBuilder = new StringBuilder("serverNonce 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.firstBlock[2] & 255));
                localStringBuilder = new StringBuilder("serverNonce 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.firstBlock[3] & 255));
                localStringBuilder = new StringBuilder("serverNonce 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.firstBlock[4] & 255));
                localStringBuilder = new StringBuilder("serverNonce 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.firstBlock[5] & 255));
                localStringBuilder = new StringBuilder("serverNonce 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.firstBlock[6] & 255));
                localStringBuilder = new StringBuilder("serverNonce 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.firstBlock[7] & 255));
                localStringBuilder = new StringBuilder("clientNonce 0x");
                localStringBuilder.append(Integer.toHexString(clientNonce[0] & 255));
                localStringBuilder = new StringBuilder("clientNonce 0x");
                localStringBuilder.append(Integer.toHexString(clientNonce[1] & 255));
                localStringBuilder = new StringBuilder("clientNonce 0x");
                localStringBuilder.append(Integer.toHexString(clientNonce[2] & 255));
                localStringBuilder = new StringBuilder("clientNonce 0x");
                localStringBuilder.append(Integer.toHexString(clientNonce[3] & 255));
                localStringBuilder = new StringBuilder("clientNonce 0x");
                localStringBuilder.append(Integer.toHexString(clientNonce[4] & 255));
                localStringBuilder = new StringBuilder("clientNonce 0x");
                localStringBuilder.append(Integer.toHexString(clientNonce[5] & 255));
                localStringBuilder = new StringBuilder("clientNonce 0x");
                localStringBuilder.append(Integer.toHexString(clientNonce[6] & 255));
                localStringBuilder = new StringBuilder("clientNonce 0x");
                localStringBuilder.append(Integer.toHexString(clientNonce[7] & 255));
                localStringBuilder = new StringBuilder("serverID 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.secondBlock[0] & 255));
                localStringBuilder = new StringBuilder("serverID 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.secondBlock[1] & 255));
                localStringBuilder = new StringBuilder("serverID 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.secondBlock[2] & 255));
                localStringBuilder = new StringBuilder("serverID 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.secondBlock[3] & 255));
                localStringBuilder = new StringBuilder("serverID 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.secondBlock[4] & 255));
                localStringBuilder = new StringBuilder("serverID 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.secondBlock[5] & 255));
                localStringBuilder = new StringBuilder("serverID 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.secondBlock[6] & 255));
                localStringBuilder = new StringBuilder("serverID 0x");
                localStringBuilder.append(Integer.toHexString(statusFrame.secondBlock[7] & 255));
                // Any non-zero return from Stage3rd marks failure, and stage3Result is then not
                // sent.
                if (SecurityContext.getLsSec().Stage3rd(statusFrame.firstBlock, clientNonce, statusFrame.secondBlock, stage3Result)
                        != 0) {
                    hasError3 = true;
                }
            }
        }

        // The answer is sent only when the frame was read, had type 2 and Stage3rd succeeded;
        // otherwise authResult keeps its initial 1.
        if (!hasError1 && !hasError3) {
            StringBuilder localStringBuilder = new StringBuilder("clientAuthRes 0x");
            localStringBuilder.append(Integer.toHexString(stage3Result[0] & 255));
            localStringBuilder = new StringBuilder("clientAuthRes 0x");
            localStringBuilder.append(Integer.toHexString(stage3Result[1] & 255));
            localStringBuilder = new StringBuilder("clientAuthRes 0x");
            localStringBuilder.append(Integer.toHexString(stage3Result[2] & 255));
            localStringBuilder = new StringBuilder("clientAuthRes 0x");
            localStringBuilder.append(Integer.toHexString(stage3Result[3] & 255));
            localStringBuilder = new StringBuilder("clientAuthRes 0x");
            localStringBuilder.append(Integer.toHexString(stage3Result[4] & 255));
            localStringBuilder = new StringBuilder("clientAuthRes 0x");
            localStringBuilder.append(Integer.toHexString(stage3Result[5] & 255));
            localStringBuilder = new StringBuilder("clientAuthRes 0x");
            localStringBuilder.append(Integer.toHexString(stage3Result[6] & 255));
            localStringBuilder = new StringBuilder("clientAuthRes 0x");
            localStringBuilder.append(Integer.toHexString(stage3Result[7] & 255));
            localStringBuilder = new StringBuilder("clientID 0x");
            localStringBuilder.append(Integer.toHexString(clientId[0] & 255));
            localStringBuilder = new StringBuilder("clientID 0x");
            localStringBuilder.append(Integer.toHexString(clientId[1] & 255));
            localStringBuilder = new StringBuilder("clientID 0x");
            localStringBuilder.append(Integer.toHexString(clientId[2] & 255));
            localStringBuilder = new StringBuilder("clientID 0x");
            localStringBuilder.append(Integer.toHexString(clientId[3] & 255));
            localStringBuilder = new StringBuilder("clientID 0x");
            localStringBuilder.append(Integer.toHexString(clientId[4] & 255));
            localStringBuilder = new StringBuilder("clientID 0x");
            localStringBuilder.append(Integer.toHexString(clientId[5] & 255));
            localStringBuilder = new StringBuilder("clientID 0x");
            localStringBuilder.append(Integer.toHexString(clientId[6] & 255));
            localStringBuilder = new StringBuilder("clientID 0x");
            localStringBuilder.append(Integer.toHexString(clientId[7] & 255));
            // The frame is sent with type 3 and the client nonce, and the returned status replaces
            // authResult.
            authResult = lsBackgroundService.bleManager.sendStatusFrame(3, clientNonce, stage3Result);
        }

        if (authResult == 0) {
            // State 4 means the third stage was accepted and the exchange waits for its next step.
            serviceState.state = 4;

            synchronized (this) {
                // Posts to bleManager.handler, so sendCode runs on that handler's thread 10 000 ms
                // later, after this method has already returned false.
                lsBackgroundService.bleManager.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run()
                    {
                        lsBackgroundService.bleManager.sendCode(67178503);
                    }
                }, 10000L);
                return false;
            }
        }

        // Failure path, reached when any earlier check failed or the send returned non-zero.
        serviceState.state = 1;
        // The disconnect happens only when cameraLink reports state 3 and authResult is exactly 1.
        // That means the frame was never sent or sendStatusFrame returned 1; a send that returns
        // 2, for example, skips the disconnect.
        if ((lsBackgroundService.bleManager.cameraLink.getState() == 3) && (authResult == 1)) {
            int status = lsBackgroundService.bleManager.cameraLink.disconnect();
            if ((status == 0) || (status == 4)) {
                serviceState.state = 1;
            }
        }

        // ORing with 0x1000000 sets bit 24 on the caller's message code; for example, 0x10005
        // becomes 0x1010005. The 1 reports failure.
        lsBackgroundService.postToHandler(bManualConnectionFlag | 0x1000000, 1, 0, null);
        // A second message is posted with the platform constant android.R.attr.allowClearUserData
        // as its code, again with 1 as the result.
        lsBackgroundService.postToHandler(android.R.attr.allowClearUserData, 1, 0, null);
        return false;
    }
}
