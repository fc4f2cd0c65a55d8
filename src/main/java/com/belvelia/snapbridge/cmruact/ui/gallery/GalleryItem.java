/*
 * Holds one grid entry, which is either a camera-side item identified by index and cameraItemId or
 * a local file identified by folderPath and fileName. It also holds the static LRU imageCache,
 * which the grid adapter checks by index before opening an item. The index/id constructor leaves
 * the file fields null, notSelectable true and mediaType 1. The file constructor clears
 * notSelectable and takes mediaType from the caller.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.ui.camera.DirectorySelection;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GalleryItem implements Serializable {

    public String folderPath;
    public String fileName;
    public TransferSettings.ImageSize loadState = null;
    public int index;
    public boolean notSelectable = true;
    public int cameraItemId = 0;
    private boolean selected;
    public int mediaType = -1; // -1: unknown
    public RawDataBlock movieInfo;
    public ShootingInfo cameraInfo;

    /**
     * Because it is static, this cache is shared by every item and is not part of an item's
     * serialized form; its keys are item indexes.
     */
    public static Map<Integer, DirectorySelection> imageCache = new LruMap<Integer, DirectorySelection>();

    /**
     * Constructor
     *
     * @param index image index
     * @param id    camera item id
     */
    public GalleryItem(final int index, int id) {
        this.index = index;
        this.cameraItemId = id;
        this.mediaType = 1;
    }

    /**
     * Constructor
     *
     * @param fileName File name of image to be displayed
     * @param folderPath Folder path of image to be displayed
     */
    public GalleryItem(final String fileName, final String folderPath ,final int index, int mediaType) {
        this.fileName = fileName;
        this.folderPath = folderPath;
        this.selected = false;
        this.index = index;
        this.notSelectable = false;
        this.mediaType = mediaType;
    }

    /**
     * Access-ordered map that keeps at most 50 entries.
     */
    static final class LruMap<K, V> extends LinkedHashMap<K, V> {
        private final int maxSize;

        public LruMap() {
            // Capacity 15 and load factor 0.75; true turns on access order, so get and put move an
            // entry to the newest end, while containsKey does not.
            super(15, 0.75f, true);
            this.maxSize = 50;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // LinkedHashMap calls this after each insertion. When a put makes the size 51, the
            // least recently accessed entry is dropped, bringing the map back to 50.
            return size() > maxSize;
        }
    }

    public final void setSelected(final boolean isSelected) {
        if (this.selected != isSelected) {
            this.selected = isSelected;
        }
    }
}
