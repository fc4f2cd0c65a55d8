package com.belvelia.snapbridge.cmruact.communication.camera.dto;

/**
 * State gathered by NKL_GET_DSC_INFO (IndexedListCommand.info): which property groups the camera
 * reports and the values read for them.
 */
public final class ListInfo {
    public int apertureFlag;
    public int exposureFlag;
    public int isoFlag;
    public int shutterFlag;
    public boolean metaFlag;
    public int initFlag;
    public boolean listFlag;
    public int readyFlag;
    public int flag;
    public boolean pending;
    public int extendedValue;
    public int primaryValue;
    public int responseCount;
}
