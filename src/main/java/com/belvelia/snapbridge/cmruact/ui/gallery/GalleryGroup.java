/*
 * Holds one gallery section: its image items, optional time and device labels, its index in the
 * group list and a count of images that failed to arrive.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import java.io.Serializable;
import java.util.ArrayList;

public final class GalleryGroup implements Serializable
{
    public ArrayList<GalleryItem> images = new ArrayList<GalleryItem>();
    String timeLabel;
    String deviceName; 
    int position;
    int failedCount;

    public GalleryGroup(final int position, final ArrayList<GalleryItem> items) {
        this.position = position;
        timeLabel = null;
        deviceName = null;
        
        this.images = items;
    }    
}
