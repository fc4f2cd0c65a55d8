/*
 * Supplies ViewPager pages, each a fresh view inflated from the host BaseActivity's lastServiceId
 * layout, so every position shows the same layout. Each page view is its own key object, so
 * destroyItem only has to remove it. Static tables give two sets of tab icons.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belvelia.snapbridge.sb360170.R;

public final class TabPagerAdapter extends PagerAdapter {
    /**
     * Each table holds four entries, so valid indices are 0 to 3, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] tabIconsFirst = new int[]{R.drawable.tab_1a, R.drawable.tab_2a, R.drawable.tab_3a, R.drawable.tab_4a};
    private static int[] tabIconsSecond = new int[]{R.drawable.tab_1b, R.drawable.tab_2b, R.drawable.tab_3b, R.drawable.tab_4b};
    private Context context = null;

    TabPagerAdapter(Context context) {
        this.context = context;
    }

    public static int getFirstTabIcon(int i) {
        return tabIconsFirst[i];
    }

    public static int getSecondTabIcon(int i) {
        return tabIconsSecond[i];
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        // The position argument is overwritten, so page content never depends on position.
        i = ((BaseActivity) this.context).lastServiceId;
        // Fall back to the default page layout when the activity sets none
        if (i == 0) {
            i = R.layout.pager_item;
        }
        // The view is inflated detached and then added explicitly, because the adapter itself must
        // put each page into the pager.
        View inflate = ((Activity) this.context).getLayoutInflater().inflate(i, viewGroup, false);
        viewGroup.addView(inflate);
        return inflate;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return obj == view;
    }

    @Override
    public final int getCount() {
        // For example, marginValues[0] = 5 and tabCount = 4 give four pages.
        BaseActivity baseActivity = (BaseActivity) this.context;
        // There are no pages while marginValues[0] is 0; otherwise there are tabCount pages.
        return baseActivity.marginValues[0] != 0 ? baseActivity.tabCount : 0;
    }
}
