/*
 * Tab bar for a ViewPager: a horizontal LinearLayout holding one TabIndicatorView. setViewPager
 * fills that strip with one icon tab per adapter page, each an equal-width RelativeLayout with a
 * centered icon and, on some tabs, a badge overlay. Clicking a tab sets the pager's current page.
 * The pager's callbacks return through PageChangeListener, which moves the strip's indicator,
 * passes the new position to the hosting BaseActivity and forwards events to pageListener when one
 * is set. Badge state comes from the static hasAlert and badgeCount and from stored preferences,
 * read only while tabs are built, so a change shows only after setViewPager runs again.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.util.PreferencesStore;
import com.belvelia.snapbridge.sb360170.R;

public class NkLSlidingTabLayout
        extends LinearLayout {
    /**
     * Read when tabs are built; decides whether the tab 0 exclamation icon is visible.
     */
    public static boolean hasAlert = false;
    /**
     * Number shown on tab 3's badge; a value of 0 hides the badge.
     */
    public static int badgeCount = 0;

    /**
     * Tab icon padding in dp, converted to pixels in addTabItem.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 16;

    private final TabIndicatorView tabStrip;

    private ViewPager viewPager;

    private int tabHeight;

    private ViewPager.OnPageChangeListener pageListener;

    /**
     * One listener instance is kept, so the one added to a pager can later be removed from it.
     */
    private final NkLSlidingTabLayout.PageChangeListener tabPageChangeListener = new NkLSlidingTabLayout.PageChangeListener();

    public NkLSlidingTabLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private NkLSlidingTabLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        final float density = getResources().getDisplayMetrics().density;

        // 24 dp converted to pixels; e.g. density 2.0 gives 48.
        tabHeight = ((int)(24.0F * density));

        this.tabStrip = new TabIndicatorView(context);
        // The strip is the layout's only direct child; every tab view goes into it.
        this.addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Looks up the tab at the given position.
     * @param position the tab index
     */
    private void scrollToTab(final int position) {
        int tabStripChildCount = tabStrip.getChildCount();
        // An empty strip or an out-of-range position is ignored.
        if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(position);
        if (selectedChild != null) {
            selectedChild.getLeft();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem());
        }
    }

    public void setViewPager(final ViewPager viewPagerIn) {
        // Existing tabs are removed first, so repeated calls do not duplicate them; passing null
        // leaves the bar empty.
        this.tabStrip.removeAllViews();

        if (this.viewPager != null) {
            // Detaches from the previous pager so its page changes stop reaching this layout.
            this.viewPager.removeOnPageChangeListener(tabPageChangeListener);
        }
        this.viewPager = viewPagerIn;
        if (viewPagerIn != null) {
            viewPagerIn.addOnPageChangeListener(tabPageChangeListener);

            View imageView = null;
            // The pager must already hold a TabPagerAdapter; its getCount decides how many tabs
            // are built.
            TabPagerAdapter adapterCurrentView = (TabPagerAdapter)viewPager.getAdapter();
            NkLSlidingTabLayout.TabClickListener tabClickListener = new NkLSlidingTabLayout.TabClickListener();

            for (int i = 0; i < adapterCurrentView.getCount(); i++) {
                Context context = getContext();

                imageView = addTabItem(context, viewPager.getAdapter());
                ImageView viewImage = (ImageView)imageView.findViewById(android.R.id.icon);
                int iconTab;
                // The current page gets its icon from getFirstTabIcon and the selected state;
                // every other page uses getSecondTabIcon.
                if (viewPager.getCurrentItem() == i) {
                    iconTab = TabPagerAdapter.getFirstTabIcon(i);
                    viewImage.setSelected(true);
                } else {
                    iconTab = TabPagerAdapter.getSecondTabIcon(i);
                }
                // API 22 and above use the overload with a theme argument (null here); earlier
                // versions use the single-argument form.
                if (Build.VERSION.SDK_INT >= 22) {
                    viewImage.setImageDrawable(getResources().getDrawable(iconTab, null));
                } else {
                    viewImage.setImageDrawable(getResources().getDrawable(iconTab));
                }
                // Tab 3 gets a white bold count badge pinned to the icon's top-right corner, inset
                // by the margin_size_8 dimension; it is hidden only when badgeCount is 0.
                if (i == 3) {
                    TextView textBadgeView = new TextView(context);
                    textBadgeView.setTextColor(Color.WHITE);
                    textBadgeView.setId(R.id.actionbar_badge_Id);
                    textBadgeView.setTextSize(10f);
                    textBadgeView.setGravity(Gravity.CENTER);
                    textBadgeView.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
                    textBadgeView.setBackgroundResource(R.drawable.tab_8);
                    RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rlp1.addRule(RelativeLayout.ALIGN_TOP, android.R.id.icon);
                    rlp1.addRule(RelativeLayout.ALIGN_RIGHT, android.R.id.icon);
                    rlp1.setMargins(0, (int)getResources().getDimension(R.dimen.margin_size_8), (int)getResources().getDimension(R.dimen.margin_size_8), 0);
                    textBadgeView.setLayoutParams(rlp1);
                    textBadgeView.setText(String.valueOf(badgeCount));
                    if(badgeCount == 0){
                        textBadgeView.setVisibility(View.INVISIBLE);
                    }
                    ((RelativeLayout) imageView).addView(textBadgeView);
                }

                // Tab 1 gets a gallery dot that is shown only when the stored gallery badge count
                // is above 0 and the transfer-complete flag equals 1.
                if (i==1){
                    TextView view = new TextView(context);
                    view.setId(R.id.actionbar_gallery_badge_Id);
                    view.setGravity(Gravity.CENTER);
                    view.setBackgroundResource(R.drawable.tab_7);
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rlp.addRule(RelativeLayout.ALIGN_TOP, android.R.id.icon);
                    rlp.addRule(RelativeLayout.ALIGN_RIGHT, android.R.id.icon);
                    rlp.setMargins(0, (int)getResources().getDimension(R.dimen.margin_size_8), (int)getResources().getDimension(R.dimen.margin_size_8), 0);
                    view.setLayoutParams(rlp);
                    PreferencesStore prefs = new PreferencesStore(getContext(), "act_admiral");
                    long count = prefs.getInt("act_key_gallery_badge_count", 0);
                    int complete = prefs.getInt("act_key_transfer_all_comp", 0);
                    if (count > 0 && complete == 1) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    ((RelativeLayout) imageView).addView(view);
                }

                // Tab 0 gets an exclamation icon at the same corner, shown only while hasAlert is
                // true.
                if(i==0) {
                    ImageView imgExclamation = new ImageView(context);
                    int exclamation = R.drawable.tab_5;
                    imgExclamation.setImageResource(exclamation);
                    imgExclamation.setId(R.id.actionbar_exclamation_Id);
                    imgExclamation.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    RelativeLayout.LayoutParams eclamParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    eclamParams.addRule(RelativeLayout.ALIGN_TOP, android.R.id.icon);
                    eclamParams.addRule(RelativeLayout.ALIGN_RIGHT, android.R.id.icon);
                    eclamParams.setMargins(0, (int) getResources().getDimension(R.dimen.margin_size_8), (int) getResources().getDimension(R.dimen.margin_size_8), 0);
                    imgExclamation.setLayoutParams(eclamParams);
                    if (!hasAlert) {
                        imgExclamation.setVisibility(View.INVISIBLE);
                    }
                    ((RelativeLayout) imageView).addView(imgExclamation);
                }

                // The listener is set on the RelativeLayout itself, which is what TabClickListener
                // compares with the strip's children.
                imageView.setOnClickListener(tabClickListener);
                // Zero width with weight 1 splits the strip's width equally among all tabs.
                LayoutParams tabView = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                tabView.weight = 1.0F;
                tabStrip.addView(imageView, tabView);
            }
        }
    }

    /**
     * Creates the layout of a tab with its centered icon view.
     * @param context the current context
     * @param adapter the pager adapter
     * @return the new view for the tab
     */
    private View addTabItem(final Context context, final PagerAdapter adapter) {
        RelativeLayout layout = new RelativeLayout(context);
        ImageView imageView = new ImageView(context);
        // e.g. 16 dp at density 3.0 gives 48 px on every side.
        int paddingBorder = (int)(TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);

        imageView.setPadding(paddingBorder, paddingBorder, paddingBorder, paddingBorder);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageView.setLayoutParams(rlp);
        // The icon gets android.R.id.icon so setViewPager can find it and the badges can align to
        // it.
        imageView.setId(android.R.id.icon);


        layout.addView(imageView);

        return layout;
    }

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    final class TabClickListener
            implements OnClickListener {
        @Override
        public void onClick(final View v) {
            // Finds the clicked tab's index by identity among the strip's children; changing the
            // page then triggers onPageSelected.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Member call back for the View Pager.
     */
    final class PageChangeListener
            implements ViewPager.OnPageChangeListener {

        /** Scroll state. */
        private int scrollState;

        @Override
        public void onPageScrolled(final int position, final float positionOffset,
                final int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            // Moves the indicator between this tab and the next by the fraction positionOffset,
            // e.g. 0.5 for halfway.
            tabStrip.setScrollPosition(position, positionOffset);

            View selectedChild = tabStrip.getChildAt(position);
            if (selectedChild != null) {
                selectedChild.getWidth();
            }

            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }


        /**
         * Every selection passes the new position to the host through openActivityAt and
         * setCameraIndex, so the layout's context must be a BaseActivity.
         */
        @Override
        public void onPageSelected(final int position) {
            ((BaseActivity)getContext()).openActivityAt(position);
            ((BaseActivity)getContext()).setCameraIndex(position);

            // The indicator is snapped only when the pager is idle (state 0); during a drag or
            // settle, onPageScrolled positions it.
            if (scrollState == 0) {
                tabStrip.setScrollPosition(position, 0.0F);
                scrollToTab(position);
            }

            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }

        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            // Stored so onPageSelected can tell whether the pager is idle.
            scrollState = state;


            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    }

}
