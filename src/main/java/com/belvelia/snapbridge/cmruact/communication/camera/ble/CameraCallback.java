/*
 * Declares four notifications: completion, an integer error code, a list of integer IDs and a
 * UUID.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import java.util.ArrayList;
import java.util.UUID;

public interface CameraCallback {
    void onComplete();

    void onErrorCode(int i);

    void onIdList(ArrayList<Integer> arrayList);

    void onUuid(UUID uuid);
}
