package com.belvelia.snapbridge.cmruact.ui.etc;

/**
 * PagerAdapter for tutorial
 */
public final class TutorialPagerAdapter extends android.support.v4.app.o {

    public TutorialPagerAdapter(android.support.v4.app.j fm) {
        super(fm);
    }

    @Override
    public final android.support.v4.app.e a(int pos) {
        // Positions 0 to 4 map to pages in order; any other position falls back to the start page.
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

            default:
                return new TutorialStartFragment();
        }
    }

    @Override
    public final int c() {
        // Must match the five cases handled in a(int).
        return 5;
    }
}
