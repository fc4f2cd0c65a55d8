/*
 * Feeds the full-screen image pager one fragment per displayed image, counting images across every
 * group of a shared list. When FullScreenActivity.postNfcTagEvent() returns 1, getCount also
 * builds FullScreenActivity.displayIndexes, the flat indexes of the images to show, and
 * getFragmentAt then bounds positions by that list. getCount caches its total and recounts only
 * under the conditions it tests, calling notifyDataSetChanged itself when the total changes.
 * setPrimaryItem keeps the current and previous page fragments and hands each new current fragment
 * the pager set through setPager.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 詳細ページのアダプタです
 */
public final class GalleryPagerAdapter extends FragmentStatePagerAdapter
{
    public ViewPager pager;
    public ImagePageFragment currentFragment = null;
    public ImagePageFragment previousFragment = null;
    /**
     * Last computed page count, returned unchanged whenever a call does not recount or recounts to
     * zero.
     */
    int totalCount = 0;
    /**
     * Last value taken from FullScreenActivity.postNfcTagEvent(); 1 turns on filtering through
     * displayIndexes.
     */
    int mode = 0;
    List<GalleryGroup> groups;
    /**
     * Image count of lastGroup when it was last counted; a difference on a later getCount triggers
     * a recount.
     */
    int lastGroupSize;
    GalleryGroup lastGroup;
    /**
     * True until the first getCount call, which does a full count when the list is non-empty.
     */
    boolean dirty=true;
    /**
     * Set by notifyDataSetChanged and cleared by the next recount in getCount.
     */
    private boolean refreshPending = false;

    /**
     * コンストラクタです
     * @param fm FragmentManager
     * @param groups グループデータ
     */
    public GalleryPagerAdapter(FragmentManager fm, List<GalleryGroup> groups) {
        super(fm);
        this.groups = groups;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Each page is a new fragment given only its position; FragmentStatePagerAdapter calls
        // this when it holds no fragment for that position.
        return ImagePageFragment.newInstance(position);
    }

    public Fragment getFragmentAt(ViewPager viewPager, int position) {
        Fragment fragment = null;
        // Bounds follow displayIndexes when it is set, else the full count from getCount(); a position
        // out of range gives null.
        if (FullScreenActivity.displayIndexes != null) {
            if ((position < 0) || (FullScreenActivity.displayIndexes.size() <= position)) {
                return fragment;
            }
        } else {
            if ((position < 0) || (getCount() <= position)) {
                return fragment;
            }
        }
        // instantiateItem returns the fragment the adapter already holds for this position, or
        // creates one through getItem.
        fragment = (Fragment)instantiateItem((ViewGroup)viewPager, position);
        return fragment;
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
        if (currentFragment != null) {
            currentFragment.viewPager = pager;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Each destroyed page lowers the shared FullScreenActivity.stopState counter by one.
        FullScreenActivity.stopState = FullScreenActivity.stopState - 1;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // A null object is ignored entirely, so the base class is not told about it either.
        if (object != null) {
            if (currentFragment != object) {
                // previousFragment keeps the page just left; a repeat call with the same fragment
                // changes nothing here.
                previousFragment = currentFragment;
                currentFragment = (ImagePageFragment) object;
                currentFragment.viewPager = pager;
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    public int getCount() {
        // The first call counts everything. Later calls recount only when the mode turns from 0 to
        // 1, the last group's image count changes, or notifyDataSetChanged() was called. A size change in any earlier
        // group goes unseen until notifyDataSetChanged() is called.
        int newCount = 0;
        if (dirty) {
            dirty = false;
            if (groups != null) {
                // group setがある場合のみ
                synchronized (groups) {
                    // dirty is already cleared at this point, so an empty list leaves the first
                    // count at 0 and later calls take the incremental branch.
                    if (groups.size() == 0) { 
                        return totalCount;
                    }
                    mode = FullScreenActivity.postNfcTagEvent();
                    if (mode == 1) {
                        // Indexes run over every image of every group in order, but only kept
                        // images enter work: groups [A, B] and [C], with B of type 3 and its path
                        // unresolved, give indexes A=0, B=1, C=2, so work is [0, 2] and the count
                        // is 2.
                        ArrayList<Integer> work = new ArrayList<Integer>();
                        int index = 0;
                        for (GalleryGroup group: groups) {
                            for (GalleryItem item : group.images) {
                                // 種別3の項目はパスが解決できる場合のみ表示対象
                                if (item.mediaType == 3) { 
                                    if (FullScreenActivity.forwardToService(
                                            item.folderPath + "/" + item.fileName) != null) {
                                        work.add(index);
                                        newCount++;
                                    }
                                } else {
                                    work.add(index);
                                    newCount++;
                                }
                                index ++;
                            }
                            // Assigned once per group here, so after the loop these describe the
                            // final group even when it is empty.
                            lastGroupSize = group.images.size();
                            lastGroup = group;
                        }
                        FullScreenActivity.displayIndexes = work;
                    } else {
                        for (GalleryGroup group: groups) {
                            newCount += group.images.size();
                            lastGroupSize = group.images.size();
                            lastGroup = group;
                        }
                    }
                }
                totalCount = newCount;
            }
        } else {
            boolean forceUpdate = false;
            if (groups != null) {
                // group setがある場合のみ
                synchronized (groups) {
                    if (groups.size() == 0) { 
                        return totalCount;
                    }
                    int newMode = FullScreenActivity.postNfcTagEvent();
                    // This branch only moves mode from 0 to 1; a later 0 from postNfcTagEvent()
                    // leaves mode at 1, and filtering stays on.
                    if (mode == 0 && newMode == 1) {
                        mode = newMode;
                        ArrayList<Integer> work = new ArrayList<Integer>();
                        int index = 0;
                        for (GalleryGroup group: groups) {
                            for (GalleryItem item : group.images) {
                                if (item.mediaType == 3) { 
                                    if (FullScreenActivity.forwardToService(
                                            item.folderPath + "/" + item.fileName) != null) {
                                        work.add(index);
                                        newCount++;
                                    }
                                } else {
                                    work.add(index);
                                    newCount++;
                                }
                                index ++;
                                // Assigned once per image here, so a trailing empty group is not
                                // recorded and lastGroup stays on the last group that has images.
                                lastGroupSize = group.images.size();
                                lastGroup = group;
                            }
                        }
                        FullScreenActivity.displayIndexes = work;
                    } else {
                        // Only the recorded group's size is compared, which detects images
                        // appended to it: lastGroupSize 5 with that group now holding 6 triggers a
                        // full recount.
                        if (lastGroup == null || lastGroup.images.size() != lastGroupSize || refreshPending) {
                            refreshPending = false;
                            if (mode != 1) {
                                for (GalleryGroup group: groups) {
                                    newCount += group.images.size();
                                    lastGroupSize = group.images.size();
                                    lastGroup = group;
                                }
                            } else {
                                ArrayList<Integer> work = new ArrayList<Integer>();
                                int index = 0;
                                for (GalleryGroup group: groups) {
                                    for (GalleryItem item : group.images) {
                                        if (item.mediaType == 3) { 
                                            if (FullScreenActivity.forwardToService(
                                                    item.folderPath + "/" + item.fileName) != null) {
                                                work.add(index);
                                                newCount++;
                                            }
                                        } else {
                                            work.add(index);
                                            newCount++;
                                        }
                                        index ++;
                                        lastGroupSize = group.images.size();
                                        lastGroup = group;
                                    }
                                }
                                FullScreenActivity.displayIndexes = work;
                            }
                        }
                    }
                }
            }
            // A pass that did no recount leaves newCount at 0, so totalCount keeps its previous
            // value; a recount that truly yields 0 is ignored in the same way.
            if (newCount != 0) {
                if (totalCount != newCount) {
                    totalCount = newCount;
                    forceUpdate = true;
                }
            }
            // notifyDataSetChanged() sets refreshPending, so the next call recounts once more; that count matches,
            // and no further update follows.
            if (forceUpdate) {
                notifyDataSetChanged();
            }
        }
        return totalCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so after any data change every page is dropped and
        // rebuilt from its position.
        return -2;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Makes the next getCount() recount even when the last group's size is unchanged.
        refreshPending = true;
        super.notifyDataSetChanged();
    }
}
