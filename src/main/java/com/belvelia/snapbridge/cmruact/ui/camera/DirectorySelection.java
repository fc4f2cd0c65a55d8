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
}
