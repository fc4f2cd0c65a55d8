/*
 * Full-screen image viewer activity built on a ViewPager and a GalleryPagerAdapter, keeping one
 * persisted flag that decides whether page info text is shown. The flag is read from the int
 * preference act_key_full_screen_info_show in onCreate and onStart, flipped and saved by
 * toggleInfo, and applied to the current page and its two neighbours. setForegroundDispatch ties
 * the page overlays to action bar visibility, and onDestroy drops the pager and adapter links.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryItem;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryPagerAdapter;
import com.belvelia.snapbridge.cmruact.ui.gallery.ImagePageFragment;
import com.belvelia.snapbridge.sb360170.R;

public class ImageViewerActivity extends BaseActivity implements ImagePageFragment.PageHost {


    protected final int viewMode = 1;
    public GalleryPagerAdapter adapter;
    public ViewPager pager;
    /**
     * Index of the page shown (the one opened with, then the one swiped to).
     */
    public int pageIndex = 0;
    private boolean showInfo = false;

    /**
     * A missing preference reads as 1, so info shows by default; any stored value other than 1
     * hides it.
     */
    private void postNfcTagEvent() {
        this.showInfo = getIntPrefOr("act_key_full_screen_info_show", 1) == 1;
    }

    /**
     * The base versions here return no item, no 360 flag and no bitmap.
     */
    @Override
    public GalleryItem getPageItem(int position) {
        return null;
    }

    @Override
    public Boolean is360Page(int position) {
        return Boolean.FALSE;
    }

    @Override
    public Bitmap loadBitmap(GalleryItem item) {
        return null;
    }

    protected final void updateMenu(Menu menu) {
        updateInfoIcon(menu.findItem(R.id.gs_info_btn));
    }

    protected final void updateInfoIcon(MenuItem menuItem) {
        // gs_7a marks info shown, gs_7b info hidden.
        menuItem.setIcon(this.showInfo ? R.drawable.gs_7a : R.drawable.gs_7b);
    }

    protected void onPageChanged(int position) {
    }

    /**
     * When bars are shown, info text follows showInfo while the 360 icon and bottom bar become
     * visible; otherwise all three are hidden. Example: on page 0 the loop asks for pages -1, 0
     * and 1, and any null fragment is skipped.
     */
    @Override
    public final void setForegroundDispatch(boolean displayCustomGs) {
        int currentItem = this.pager.getCurrentItem();
        // Update the current page and its neighbours.
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            ImagePageFragment fragmentAt = (ImagePageFragment) this.adapter.getFragmentAt(this.pager, i);
            if (fragmentAt != null) {
                boolean infoShown = this.showInfo;
                // Fragments whose views are not yet created are left alone.
                if (!(fragmentAt.infoText == null || fragmentAt.icon360 == null || fragmentAt.bottomBar == null)) {
                    if (displayCustomGs) {
                        if (infoShown) {
                            fragmentAt.infoText.setVisibility(View.VISIBLE);
                        } else {
                            fragmentAt.infoText.setVisibility(View.INVISIBLE);
                        }
                        fragmentAt.icon360.setVisibility(View.VISIBLE);
                        fragmentAt.bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        fragmentAt.infoText.setVisibility(View.INVISIBLE);
                        fragmentAt.icon360.setVisibility(View.INVISIBLE);
                        fragmentAt.bottomBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Forwards the current page to onPageChanged, which is empty in this class.
     */
    @Override
    public void hasLocationPermission() {
        onPageChanged(this.pager.getCurrentItem());
    }

    @Override
    public void proceedWithLocation() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.backToHome = false;
        postNfcTagEvent();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            // Together with setDisplayUseLogoEnabled(false), this leaves the bar with no icon
            // beside the up arrow.
            actionBar.setIcon(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the current page under PAGE_NUM; pager must already be set when this runs.
        bundle.putInt("PAGE_NUM", this.pager.getCurrentItem());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GalleryPagerAdapter galleryPagerAdapter = this.adapter;
        if (galleryPagerAdapter != null) {
            // Clears the adapter's fields so it holds no fragments or pager after the activity is
            // gone.
            galleryPagerAdapter.currentFragment = null;
            galleryPagerAdapter.previousFragment = null;
            galleryPagerAdapter.pager = null;
            galleryPagerAdapter.setPager(null);
        }
        if (this.pager != null) {
            // Listeners are removed before the pager reference is dropped.
            this.pager.clearOnPageChangeListeners();
            this.pager.setOnTouchListener(null);
            this.pager = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rereads the preference on each start, applies it to the overlays, and asks for the menu
        // to be rebuilt so the info icon matches.
        postNfcTagEvent();
        syncInfoWithActionBar();
        invalidateOptionsMenu();
    }

    /**
     * Exposes the info flag through the PageHost interface.
     */
    @Override
    public final boolean processNextRequest() {
        return this.showInfo;
    }

    public final void toggleInfo() {
        if (this.showInfo) {
            this.showInfo = false;
            putIntPref("act_key_full_screen_info_show", 0);
        } else {
            this.showInfo = true;
            putIntPref("act_key_full_screen_info_show", 1);
        }
        // Only the current page and its neighbours are updated, as in setForegroundDispatch.
        int currentItem = this.pager.getCurrentItem();
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            ImagePageFragment imagePageFragment = (ImagePageFragment) this.adapter.getFragmentAt(this.pager, i);
            if (imagePageFragment != null) {
                imagePageFragment.setInfoVisible(this.showInfo);
            }
        }
    }

    public final void syncInfoWithActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Without an action bar the overlays are left as they are.
            setForegroundDispatch(actionBar.isShowing());
        }
    }

    protected Point getDisplaySize() {
        Point point = new Point();
        ((WindowManager) getSystemService("window")).getDefaultDisplay().getSize(point);
        return point;
    }
}
