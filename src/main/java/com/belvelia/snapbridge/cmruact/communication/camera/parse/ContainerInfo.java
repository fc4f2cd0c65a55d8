/*
 * Public-field holder for a container description and its ValueEntry list, plus two constant
 * 8-byte marker arrays.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.util.ArrayList;

public final class ContainerInfo {
    public static final byte[] LIST_START_TAG = {64, 78, 67, 76, 83, 76, 83, 84};
    public static final byte[] LIST_END_TAG = {64, 78, 67, 76, 83, 69, 78, 68};
    public int length;
    public byte type;
    public int version;
    public int count;
    public String name;
    public int flags;
    public ArrayList<ValueEntry> entries;
}
