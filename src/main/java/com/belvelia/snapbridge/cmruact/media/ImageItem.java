/*
 * Serializable record for one grid entry. folderName and thumbnailKey drive cache lookups and view
 * tags in ImageGridAdapter, the flags choose the KM360, video or still path, and isSelected and
 * isUploaded drive the overlay marks.
 */
package com.belvelia.snapbridge.cmruact.media;

import java.io.Serializable;

public final class ImageItem implements Serializable {
    public String imageId;
    String folderName;
    public String thumbnailKey;
    public String fileName;
    String mimeType;
    public boolean isMovie = false;
    public boolean isVideo = false;
    public boolean isDefault = false;
    boolean isSelected = false;
    boolean isUploaded = false;
    public boolean isKm360Image = false;
}
