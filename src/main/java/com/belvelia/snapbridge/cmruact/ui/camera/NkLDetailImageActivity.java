/*
 * Shows every gallery image full screen in a ViewPager, one page per item. onCreate counts the
 * items of all groups and wires a GalleryPagerAdapter over the same galleryItems. The pages then
 * come back through getPageItem, which maps a pager position to its item. loadBitmap decodes that
 * item's file and turns it upright.
 */
package com.belvelia.snapbridge.cmruact.ui.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.belvelia.snapbridge.cmruact.ui.common.ImageViewerActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryGroup;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryItem;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryPagerAdapter;
import com.belvelia.snapbridge.sb360170.R;

import java.io.IOException;

/**
 * Detail viewer of the local gallery items, laid out as FullScreenActivity: one page per item,
 * each picture loaded when its page is built and turned upright by its EXIF orientation.
 * ImagePageFragment reads imageCount and the action bar title from it.
 */
public class NkLDetailImageActivity extends ImageViewerActivity {
    /**
     * Summed once in onCreate, so nothing in this class updates it if galleryItems changes later.
     */
    public int imageCount = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        // Takes the same lock as getPageItem, so the count sees the group list in one consistent
        // state.
        synchronized (galleryItems) {
            for (final GalleryGroup group : galleryItems) {
                imageCount += group.images.size();
            }
        }
        pager = (ViewPager) findViewById(R.id.fullscreen_pager);
        adapter = new GalleryPagerAdapter(getSupportFragmentManager(), galleryItems);
        pager.setAdapter(adapter);
        adapter.setPager(pager);
    }

    @Override
    public final GalleryItem getPageItem(final int position) {
        synchronized (galleryItems) {
            for (final GalleryGroup group : galleryItems) {
                for (final GalleryItem item : group.images) {
                    if (item.index == position) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final Bitmap loadBitmap(final GalleryItem item) {
        final String path = item.folderPath + "/" + item.fileName;
        final Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // A missing tag reads as 1, the normal orientation. Flipped or transposed orientations
            // fall to default and stay unrotated.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            degrees = 0;
        }
        // With no rotation the decoded bitmap is returned as it is, and no copy is made.
        if (degrees == 0) {
            return bitmap;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
