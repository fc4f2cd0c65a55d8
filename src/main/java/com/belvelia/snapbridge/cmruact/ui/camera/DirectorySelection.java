package com.belvelia.snapbridge.cmruact.ui.camera;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;

/**
 * index starts at -1, and info and data start null.
 */
public final class DirectorySelection {
    int index = -1;

    ShootingInfo info;
    RawDataBlock data;
    /**
     * Transfer state of the image on the like screen (1 and 3 are the states it tests).
     */
    int state;
}
