/*
 * Mutable result record that callers fill in through public fields. It is not Parcelable, and
 * entries stays null until something assigns a list.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

import java.util.ArrayList;

public final class ListResult {
    public boolean success = false;
    public int errorCode = 0;
    public int retryCount = 0;
    public String message = null;
    public ArrayList<ResultEntry> entries = null;
    public int total = 0;
}
