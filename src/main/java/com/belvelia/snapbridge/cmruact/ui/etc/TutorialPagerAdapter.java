/*
 * Supplies the five tutorial pages in order: start, connect, gallery, camera, finish.
 * FragmentPagerAdapter calls getItem only when a page's fragment does not yet exist, so each call
 * builds a new instance.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

/**
 * PagerAdapter for tutorial
 */
public final class TutorialPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public TutorialPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public final android.support.v4.app.Fragment getItem(int pos) {
        switch(pos) {
            case 0:
                return new TutorialStartFragment();

            case 1:
                return new TutorialConnectFragment();

            case 2:
                return new TutorialGalleryFragment();

            case 3:
                return new TutorialCameraFragment();

            case 4:
                return new TutorialFinishFragment();

            // Any other position falls back to a fresh start page.
            default:
                return new TutorialStartFragment();
        }
    }

    @Override
    public final int getCount() {
        // Must match the five cases handled in getItem(int).
        return 5;
    }
}
