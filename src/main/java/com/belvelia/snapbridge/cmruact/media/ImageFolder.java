/*
 * Plain holder for a media folder. imageCount is stored apart from images and starts at zero.
 */
package com.belvelia.snapbridge.cmruact.media;

import java.util.List;

public final class ImageFolder {
    public String displayName;
    public String path;
    public List<ImageItem> images;
    public int imageCount = 0;
}
