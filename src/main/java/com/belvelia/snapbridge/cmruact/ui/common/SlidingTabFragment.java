/*
 * Inflates a layout holding a ViewPager and a sliding tab strip, fills the pager from
 * TabPagerAdapter, opens it at the host BaseActivity's current index, then binds the strip to that
 * pager.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvelia.snapbridge.sb360170.R;

public final class SlidingTabFragment extends Fragment {
    private NkLSlidingTabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_sliding_tab_layout, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        this.viewPager.setAdapter(new TabPagerAdapter(getActivity()));
        // Selection must come after setAdapter, because the pager ignores it when it has no
        // adapter or zero pages.
        this.viewPager.setCurrentItem(((BaseActivity) getActivity()).getCurrentIndex());
        this.tabLayout = (NkLSlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        this.tabLayout.setViewPager(this.viewPager);
    }
}
