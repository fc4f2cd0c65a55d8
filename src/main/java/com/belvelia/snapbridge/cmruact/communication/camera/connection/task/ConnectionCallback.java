/*
 * Receives connection-level outcomes as an event type, an integer result code and an optional data
 * object.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

public interface ConnectionCallback {
    void onResponse(CameraEventType cameraEventType, int result, Object data);
}
