package com.belvelia.snapbridge.cmruact.communication.camera.dto;

/**
 * Live-view status snapshot kept by TimerController.heartbeat and notified as
 * NKL_NOTIFY_LIVE_VIEW_STATUS.
 */
public final class HeartbeatState {
    public int count;
    public int total;
    public int value;
    public int mode;
    public int area;
    public int flag;
    public int index;
    public int slot;
    public int state;
    public int level;
    public int frameCount;
    public int flags;
}
