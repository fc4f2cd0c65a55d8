/*
 * Holds text values that MetadataReader reads from an image; each field stays empty when its tag
 * is missing or cannot be read.
 */
package com.belvelia.snapbridge.cmruact.metadata;

// 読み込んだメタデータ
public final class MetadataInfo {
    public String model = "";
    public String copyright = "";
    public String comment = "";
    public String focalLength = "";
    String extra = "";
    public String exposureTime = "";
    public String fNumber = "";
    public String artist = "";
    public String dateTimeOriginal = "";
}
