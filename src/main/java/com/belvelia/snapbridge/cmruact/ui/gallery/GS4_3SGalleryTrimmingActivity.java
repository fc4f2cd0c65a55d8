/*
 * Shows a still image in a pannable, zoomable view and saves the framed part as a new picture. On
 * Run, saveCrop checks in turn that the source exists and that the disk has space, then draws the
 * view into a bitmap, encodes it as JPEG and stores it through ImageFileManager. Only after a
 * successful store is the new entry listed and the screen closed. A failure at any step shows a
 * dialog and leaves the screen open.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.widget.MatrixImageView;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Trimming of a flat still, the counterpart of GS4_3SGallery360TrimmingActivity (TrimMenuFragment
 * passes PATH and NAME; the ANGLE extras mean nothing for a flat picture). A pinch frames the
 * crop; Run saves what the screen shows as a new JPEG beside the original, listed first in
 * transferSettings.
 */
public class GS4_3SGalleryTrimmingActivity extends BaseActivity implements View.OnClickListener {
    private String mediaPath;
    private String mediaName;
    private MatrixImageView imageView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs4_3s_gallery_trimming);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.I_4927);
        }
        mediaPath = getIntent().getStringExtra("PATH");
        mediaName = getIntent().getStringExtra("NAME");
        imageView = (MatrixImageView) findViewById(R.id.gs4_3s_image);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half width and half height, a quarter of the pixels. For example, a 6000×4000
        // file becomes a 3000×2000 bitmap.
        options.inSampleSize = 2;
        imageView.setImageBitmap(BitmapFactory.decodeFile(mediaPath, options));
        findViewById(R.id.gs_viewReset_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Reset switches the scale type to FIT_CENTER, showing the whole picture centered again.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_run_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_run) {
            saveCrop();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveCrop() {
        final File source = new File(mediaPath);
        // If the file has gone, the warning dialog offers the way back to the gallery.
        if (!source.exists()) {
            GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
            return;
        }
        // More than 100000000 bytes must be free in the source's folder. Exactly that amount or
        // less shows the info dialog, and nothing is written.
        if (MediaFileUtil.availableBytes(source.getParentFile()) <= 100000000L) {
            GalleryDialogs.showInfoDialog(this);
            return;
        }
        showLoadingDialog();
        // The bitmap has the view's size and draw copies what the screen shows. The saved crop
        // therefore has screen resolution: a 1080×1440 view gives a 1080×1440 JPEG, whatever the
        // source size.
        final Bitmap crop = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(crop));
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        crop.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        final TransferSettings settings = new TransferSettings();
        // The new name is built from NAME in the source's folder, so the file is written beside
        // the original.
        settings.lastFileName = MediaFileUtil.buildUniqueFileName(source.getParent(), mediaName, MediaFileUtil.Mode.MODE_THREE);
        settings.imageSize = TransferSettings.ImageSize.NKL_ORI_JPEG;
        settings.transferMode = TransferSettings.TransferMode.NKL_MANUAL;
        final ImageFileManager store = new ImageFileManager();
        store.initialize(getApplicationContext());
        final boolean saved;
        try {
            saved = store.saveImageData(settings, jpeg.toByteArray());
        } finally {
            store.release();
        }
        hideLoadingDialog();
        // On failure the confirm dialog offers the way back to the gallery, and transferSettings
        // is left unchanged.
        if (!saved) {
            GalleryDialogs.showConfirmDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
            return;
        }
        // Inserting at index 0 under the list's own lock puts the new file first before the screen
        // closes.
        synchronized (transferSettings) {
            transferSettings.add(0, settings);
        }
        finish();
    }
}
