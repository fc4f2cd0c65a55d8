/*
 * Public-field holder with no behaviour. Its object fields start null and nothing in this class
 * fills them, so whoever builds one must allocate the ShortPoint, RangePair and BytePair members
 * before use.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

public final class CameraSettings {
    public byte[] rawData;
    public int size;
    public ShortPoint position;
    public ShortPoint offset;
    public ShortPoint origin;
    public ShortPoint extent;
    public RangePair range;
    public byte mode;
    public byte level;
    public byte state;
    public short code;
    public byte type;
    public byte format;
    public int width;
    public int height;
    public int interval;
    public int duration;
    public byte quality;
    public byte priority;
    public byte status;
    public byte option;
    public RangePair[] ranges;
    public BytePair primaryPair;
    public BytePair secondaryPair;
    public byte primaryFlag;
    public byte secondaryFlag;
    public int count;
}
