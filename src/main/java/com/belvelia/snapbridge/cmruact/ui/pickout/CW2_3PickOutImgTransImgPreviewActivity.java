/*
 * Shows a swipeable full-screen preview of the sorted media list and lets the user send the camera
 * image on screen to the gallery at a chosen size. It starts at the item and position recorded in
 * a shared ImageGridAdapter session. onCreate must run first, because it sets currentItem, the
 * dialogs and the pager that the menu, tap and page callbacks rely on. Paging updates currentItem
 * and the action bar title. The pick-out menu opens a popup whose option views are wired by
 * bindOptionClick and end in pickOut. A play request from the pager records the item in the
 * session and opens the movie or 360 image preview.
 */
package com.belvelia.snapbridge.cmruact.ui.pickout;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.belvelia.snapbridge.cmruact.media.ImageGridAdapter;
import com.belvelia.snapbridge.cmruact.media.ImageItem;
import com.belvelia.snapbridge.cmruact.media.MediaLibrary;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.settings.PopupHelper;
import com.belvelia.snapbridge.cmruact.ui.settings.PreviewSettings;
import com.belvelia.snapbridge.cmruact.ui.widget.AlbumViewPager;
import com.belvelia.snapbridge.cmruact.ui.widget.MatrixImageView;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.List;

public class CW2_3PickOutImgTransImgPreviewActivity extends BaseActivity implements MatrixImageView.OnSingleTapListener, AlbumViewPager.OnPlayVideoListener {
    public final String simpleName = getClass().getSimpleName();
    /**
     * The session is fetched once, when the activity object is constructed. onCreate reads its
     * lastClicked and lastPosition, and onPlayVideo writes lastClicked back for the next screen.
     */
    private final ImageGridAdapter session = CW1PickOutImgTransActivity.postNfcTagEvent();
    private ImageItem currentItem = null;

    private PreviewSettings previewSettings;
    ProgressDialog2 sizeDialog;

    private AlbumViewPager albumPager = null;
    private ActionBar actionBar = null;
    private List<ImageItem> items = new ArrayList<ImageItem>();

    private Boolean selected = false;

    private int position = 0;

    private Dialog pickOutDialog = null;
    private Activity activity = null;
    private Context baseContext3 = null;
    private PopupHelper sizeMenu = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cw2_3_pick_out_img_trans_img_preview);

        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#800E0E0E")));

        // Until the first page change, currentItem is the session's last clicked item, and pickOut
        // uses that item; onPageSelected later replaces it with items.get(i).
        currentItem = session.lastClicked;
        String title = currentItem.fileName;
        actionBar.setTitle(title);

        pickOutDialog = new Dialog(this);
        // Android requires the window feature to be requested before the dialog gets content, so
        // it is done here once rather than each time the popup is shown.
        pickOutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sizeMenu = new PopupHelper();
        previewSettings = new PreviewSettings();

        sizeDialog = new ProgressDialog2(this);
        activity = this;

        baseContext3 = this.getBaseContext();

        albumPager = (AlbumViewPager) findViewById(R.id.ablum_viewpager);
        albumPager.addOnPageChangeListener(pageChangeListener);
        albumPager.setOnSingleTapListener(this);
        albumPager.setOnPlayVideoListener(this);

        MediaLibrary mediaLibrary = MediaLibrary.getInstance(this);
        items = mediaLibrary.getSortedMedia();

        // The start page comes from the session. setCurrentItem follows setAdapter so the pager
        // already has pages to move to.
        int position = session.lastPosition;
        // PageAdapter is an inner class of AlbumViewPager, so it is created through the pager
        // instance with albumPager.new.
        albumPager.setAdapter(albumPager.new PageAdapter(items));
        albumPager.setCurrentItem(position);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cw_image_preview_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_pickout) {
            // The popup is shown before its option views are bound, because bindOptionClick looks
            // those views up inside pickOutDialog.
            PopupHelper.showPopup(pickOutDialog, R.layout.pickout_size, R.id.pickoutSize, activity);
            bindOptionClick(R.id.two_mpSize);
            bindOptionClick(R.id.originalSize);
            bindOptionClick(R.id.CancelMenu);

        }
        // Both the home and pick-out branches still fall through to the superclass, and its return
        // value is passed on.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Looks viewId up inside pickOutDialog and sets a click listener that switches on the same id.
     * 2 MP transfers at once, original size asks for confirmation first, and cancel only hides the
     * popup.
     */
    private void bindOptionClick(final int viewId) {
        View progressBar = findViewById(R.id.progressBar);
        final View backGroundImg = findViewById(R.id.backGroundImg);
        pickOutDialog.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (viewId) {
                    case R.id.two_mpSize:
                        pickOutDialog.hide();
                        // The progress dialog is shown and dismissed around pickOut in the same
                        // click, so it only brackets the synchronous requestTransfer call on the
                        // UI thread.
                        sizeDialog.show();
                        pickOut(1);
                        sizeDialog.dismiss();
                        break;
                    case R.id.originalSize:
                        pickOutDialog.hide();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CW2_3PickOutImgTransImgPreviewActivity.this).setMessage(R.string.M_732);
                        // Original size is only requested from the positive button. The negative
                        // button has no listener, so it just closes the dialog without a transfer.
                        alertDialogBuilder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pickOut(0);
                            }
                        });

                        alertDialogBuilder.setNegativeButton(R.string.I_4718, null);
                        DialogOrientationLock.showLockedDialog(alertDialogBuilder, CW2_3PickOutImgTransImgPreviewActivity.this);

                        break;
                    case R.id.CancelMenu:
                        pickOutDialog.hide();
                        break;

                }
            }
        });
    }


    /** The camera image shown goes to the gallery through the service, at this size (1 2 MP, 0 original). */
    private void pickOut(int size) {
        // imageId is parsed from a string to an int and wrapped in a one-element list, so each
        // call requests exactly one image; size is passed through unchanged. A
        // NumberFormatException from the parse or a RemoteException from the service is caught
        // here, and the method then returns without any message to the user.
        try {
            app.backgroundService.requestTransfer(java.util.Collections.singletonList(
                    new com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder(Integer.parseInt(currentItem.imageId))), size, false);
        } catch (android.os.RemoteException | RuntimeException e) {
            e.getMessage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // returnToHome is inherited from BaseActivity and is set back to true every time this
        // screen resumes.
        returnToHome = true;
    }

    @Override
    public void onPlayVideo(int position) {
        // The chosen item is stored in the shared session before the next preview starts. Movies
        // open the movie preview, and every other item opens the 360 image preview.
        session.lastClicked = items.get(position);
        if (items.get(position).isMovie) {
            Intent intent;
            intent = new Intent(this, CW2_3PickOutImgTransMoviePreviewActivity.class);
            startActivity(intent);
        } else {
            Intent intent;
            intent = new Intent(this, CW2_3PickOutImgTrans360ImgPreviewActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onSingleTap() {
        // A single tap toggles the action bar, so the image can be viewed without the overlay.
        if (actionBar.isShowing()) {
            actionBar.hide();
        }
        else {
            actionBar.show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {

        super.onStop();

    }

    @Override
    public void onDestroy() {
        // The popup is dismissed here so its window is not left attached to an activity being
        // destroyed.
        if (pickOutDialog != null) {
            pickOutDialog.dismiss();
        }
        super.onDestroy();
    }

    //Change title according to page selected.
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // currentItem follows the selected page, so a later pick-out sends the image on screen
            // rather than the one first opened.
            currentItem = items.get(i);
            String title = items.get(i).fileName;
            actionBar.setTitle(title);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

}
