/*
 * Receives an event type with an optional data object, without a result code.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

public interface ResultCallback {
    void onResult(CameraEventType cameraEventType, Object data);
}
