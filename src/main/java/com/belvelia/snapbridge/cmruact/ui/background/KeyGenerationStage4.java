/*
 * Runs the fourth pairing stage. It reads the connection-parameter status frame, requires type 4,
 * copies the frame's second block into the manager's nonce and asks the security library to
 * generate a key from it and the client ID. After a successful key generation it reads a series of
 * camera characteristics into manager fields and preferences. It then sets state 2 and autoConnect
 * on success, or state 1 on failure, forces failure if the link reports state 4, and posts two
 * result messages. Only on success does it start a daily timer, possibly request data, and process
 * the control point. Finally, connectionActive mirrors whether the link is in state 3.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.BatteryInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.CameraNameInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.CameraStatus2;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.CapabilityInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.DeviceInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.DeviceNameInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.NullTerminatedString;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.StatusFrame;
import com.belvelia.snapbridge.cmruact.security.SecurityContext;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Timer;

final class KeyGenerationStage4 implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(final LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object extra, int bManualConnectionFlag) {
        // true marks failure here; every check below sets it to true on error and never back to
        // false.
        boolean generateKeyStatus;
        if (lsBackgroundService.bleManager.readConnectionParams() != 0) {
            generateKeyStatus = true;
        } else {
            generateKeyStatus = false;
        }

        if (!generateKeyStatus) {
            StatusFrame statusFrame = lsBackgroundService.bleManager.connectionParams;
            // Only a type-4 frame is accepted at this stage.
            if (statusFrame.type != 4) {
                generateKeyStatus = true;
            } else {
                CameraPairing cameraPairingBleManager = lsBackgroundService.bleManager;
                byte[] serverId = statusFrame.secondBlock;
                // The copy happens only when the lengths match; an 8-byte block into an 8-byte
                // nonce is copied, while an 8-byte block against a 16-byte nonce leaves the nonce
                // unchanged.
                if (cameraPairingBleManager.nonce.length == serverId.length) {
                    System.arraycopy(serverId, 0, cameraPairingBleManager.nonce, 0, serverId.length);
                }

                // Indices 0 to 7 of the client ID are read below, so it must hold at least 8
                // bytes.
                byte[] clientId = lsBackgroundService.bleManager.getClientId();
                StringBuilder localStringBuilder = new StringBuilder("serverID 0x");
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
                // A zero return means the key was generated, and only then is the security context
                // loaded; any other value fails the stage.
                if (SecurityContext.getLsSec().GenerateKey(statusFrame.secondBlock, clientId, false) == 0) {
                    SecurityContext.loadContext();

                    CameraPairing cameraPairingBleManager2 = lsBackgroundService.bleManager;
                    ByteBuffer bStatus = ByteBuffer.allocate(512);
                    // Characteristic 9 is read into a 512-byte buffer, and its status decides
                    // whether the rest of the reads run.
                    int iStatus = cameraPairingBleManager2.cameraLink.readValue(9, bStatus);

                    // The first four bytes are read with ByteBuffer's default big-endian order;
                    // for example, 00 00 01 02 gives 258. The value is saved to the "act_admiral"
                    // preferences before iStatus is checked, so a failed read still stores
                    // whatever those four buffer bytes hold.
                    ByteBuffer bByteBuffer = ByteBuffer.allocate(4);
                    bByteBuffer.put(bStatus.get(0));
                    bByteBuffer.put(bStatus.get(1));
                    bByteBuffer.put(bStatus.get(2));
                    bByteBuffer.put(bStatus.get(3));
                    byte[] bytes = bByteBuffer.array();
                    int int32Bytes = ByteBuffer.wrap(bytes).getInt();

                    PreferencesStore.Editor editor = new PreferencesStore(cameraPairingBleManager2.backgroundService, "act_admiral")
                            .edit();
                    editor.putInt("act_key_camera_lssfeature_characteristic", ByteBuffer.wrap(bytes)
                            .getInt());
                    editor.apply();

                    // Parsed from the same buffer before the status check, so the manager's camera
                    // status is replaced even when the read failed.
                    cameraPairingBleManager2.cameraStatus = new CameraStatus2(bStatus);
                    if (iStatus == 0) {
                        CameraStatus2 bStatus2 = lsBackgroundService.bleManager.getCameraStatus();
                        // The feature flags are saved to preferences; the parsed fields below
                        // decide which optional steps run.
                        lsBackgroundService.setIntPref("act_key_camera_lss_feature", bStatus2.flags);
                        if (bStatus2.battery) {
                            lsBackgroundService.bleManager.readBatteryLevel2();
                        }
                        // When powerLevel is non-zero, the mode is read; if it is 0x01, mode
                        // command 3 is sent, falling back to command 2 when 3 fails. iStatus then
                        // carries the last result into the next check.
                        if (bStatus2.powerLevel != 0) {
                            iStatus = lsBackgroundService.bleManager.readModeInfo();
                            if (iStatus == 0 && lsBackgroundService.bleManager.getModeCommand().mode == 0x01) {
                                iStatus = lsBackgroundService.bleManager.sendModeCommand(3);
                                if (iStatus != 0) {
                                    iStatus = lsBackgroundService.bleManager.sendModeCommand(2);
                                }
                            }
                        }
                        // When powerLevel is 0, iStatus is still the 0 from the characteristic 9
                        // read, so this step depends only on clientSerial.
                        if ((iStatus == 0) && (bStatus2.clientSerial)) {
                            byte[] sendBuff = lsBackgroundService.bleManager.buildDeviceIdentifier();
                            if (lsBackgroundService.bleManager.sendRawCommand(sendBuff) == 0) {
                                lsBackgroundService.bleManager.readModelInfo();
                            }
                        }
                        CameraPairing cameraPairingBleManager3 = lsBackgroundService.bleManager;
                        ByteBuffer bStatus3 = ByteBuffer.allocate(512);
                        // The return values of the reads of characteristics 12 and 13 are ignored;
                        // the info objects are built from the buffers either way.
                        cameraPairingBleManager3.cameraLink.readValue(12, bStatus3);
                        cameraPairingBleManager3.capabilityInfo = new CapabilityInfo(bStatus3);

                        CameraPairing cameraPairingBleManager4 = lsBackgroundService.bleManager;
                        ByteBuffer bStatus4 = ByteBuffer.allocate(512);
                        cameraPairingBleManager4.cameraLink.readValue(13, bStatus4);
                        cameraPairingBleManager4.cameraNameInfo = new CameraNameInfo(bStatus4);

                        CameraPairing cameraPairingBleManager5 = lsBackgroundService.bleManager;
                        ByteBuffer bStatus5 = ByteBuffer.allocate(512);
                        iStatus = cameraPairingBleManager5.cameraLink.readValue(21, bStatus5);
                        cameraPairingBleManager5.deviceNameInfo = new DeviceNameInfo(bStatus5);
                        // Fall back to characteristic 14 when 21 cannot be read
                        if (iStatus != 0) {
                            CameraPairing cameraPairingBleManager6 = lsBackgroundService.bleManager;
                            ByteBuffer bStatus6 = ByteBuffer.allocate(512);
                            cameraPairingBleManager6.cameraLink.readValue(14, bStatus6);
                            cameraPairingBleManager6.deviceNameInfo = new DeviceNameInfo(bStatus6);
                        }
                        CameraPairing cameraPairingBleManager7 = lsBackgroundService.bleManager;
                        ByteBuffer byteBuffer = ByteBuffer.allocate(512);
                        // Characteristic 15 feeds settingsInfo, and characteristic 16 is read
                        // twice, each time into a fresh buffer, once parsed as DeviceInfo and once
                        // as NullTerminatedString.
                        cameraPairingBleManager7.cameraLink.readValue(15, byteBuffer);
                        cameraPairingBleManager7.settingsInfo = new BatteryInfo(byteBuffer);
                        CameraPairing cameraPairingBleManager7a = lsBackgroundService.bleManager;
                        ByteBuffer byteBufferz = ByteBuffer.allocate(512);
                        cameraPairingBleManager7a.cameraLink.readValue(16, byteBufferz);
                        cameraPairingBleManager7a.deviceInfo = new DeviceInfo(byteBufferz);

                        CameraPairing cameraPairingBleManager8 = lsBackgroundService.bleManager;
                        ByteBuffer byteBuffer2 = ByteBuffer.allocate(512);
                        cameraPairingBleManager8.cameraLink.readValue(16, byteBuffer2);
                        cameraPairingBleManager8.notificationInfo = new NullTerminatedString(byteBuffer2);
                    }
                } else {
                    generateKeyStatus = true;
                }
            }
        }

        int result;
        if (!generateKeyStatus) {
            // State 2 with result 0 marks a completed pairing.
            serviceState.state = 2;
            result = 0;
            // a paired camera is connected by itself from now on
            lsBackgroundService.autoConnect = true;
        } else {
            serviceState.state = 1;
            result = 1;
        }
        // A link in state 4 forces result 1 even after a successful key exchange. The state drops
        // to 1 only when disconnect returns 0 or 4, so another disconnect status leaves state 2 in
        // place.
        if (lsBackgroundService.bleManager.cameraLink.getState() == 4) {
            int status = lsBackgroundService.bleManager.cameraLink.disconnect();
            if ((status == 0) || (status == 4)) {
                serviceState.state = 1;
            }
            result = 1;
        }

        // ORing with 0x1000000 sets bit 24 on the caller's message code; result is 0 or 1 as
        // decided above.
        lsBackgroundService.postToHandler(bManualConnectionFlag | 0x1000000, result, 0, null);
        lsBackgroundService.postToHandler(android.R.attr.allowClearUserData, result, 0, null);
        if (!generateKeyStatus) {
            if (Boolean.TRUE) {
                // The timer is created only once per service; 86 400 000 ms is 24 × 60 × 60 ×
                // 1000, so the task first runs a day from now and then daily.
                if (lsBackgroundService.dailyTimer == null) {
                    lsBackgroundService.dailyTimer = new Timer();
                    lsBackgroundService.dailyTask = lsBackgroundService.new DailyTimerTask();
                    lsBackgroundService.dailyTimer.schedule(lsBackgroundService.dailyTask, 86400000L, 86400000L);
                }
            } else if (lsBackgroundService.dailyTimer != null) {
                lsBackgroundService.dailyTimer.cancel();
                lsBackgroundService.dailyTimer = null;
            }

            Date date = lsBackgroundService.transferSession.getLastUpdateDate();
            // Data is requested only when extra is non-null and the last update is more than a day
            // old; for example, 25 h gives 90 000 000 > 86 400 000. The date must be non-null.
            if ((extra != null) && (System.currentTimeMillis() - date.getTime() > 86400000)) {
                lsBackgroundService.sendRequestData();
            }
            lsBackgroundService.bleManager.processControlPoint();
        }
        // Runs on both paths, so connectionActive always reflects whether the link ended in state
        // 3.
        boolean gStatus = lsBackgroundService.bleManager.cameraLink.getState() == 3;
        lsBackgroundService.bleManager.connectionActive = gStatus;
        return false;
    }
}
