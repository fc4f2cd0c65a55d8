/*
 * Shows a five-page swipeable image tutorial with a page indicator, a title and description that
 * follow the current page, and back and next buttons. onCreate picks the image set from the stored
 * first-launch flag, builds one ImageView and one indicator icon per image, and then wires up the
 * pager and the buttons. Swipes go through the page-change listener and button taps go through
 * onClick. Both paths run updateIndicator, updateButtons and updateTitle, so currentPage, the
 * icons and the text stay in step. On the last page the first-launch flow clears the flag before
 * closing, while a repeat run just closes.
 */
package com.belvelia.snapbridge.cmruact.ui.tutorial;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class TU1TutorialStartActivity extends BaseActivity implements View.OnClickListener {
    private Button nextButton, returnButton, nextCenterButton;
    private int[] pageImages;
    /**
     * Five images for the first-launch run; onCreate swaps the last one for a different image when
     * the tutorial is repeated.
     */
    private int[] firstTimeImages = {R.mipmap.tu1_3, R.mipmap.tu1_4, R.mipmap.tu1_5, R.mipmap.tu1_6, R.mipmap.tu1_7};
    /**
     * Index 0 is the icon for inactive pages and index 1 the icon for the current page, since
     * every update resets all icons to 0 and then marks one with 1.
     */
    private int[] pageIndicatorImages = {R.mipmap.tu1_10, R.mipmap.tu1_9};
    private ImageView[] pageIcons;
    private ArrayList<View> pageViews;
    private ViewPager viewPager;
    private TextView titleText;
    private TextView descText;
    /**
     * Zero-based index of the shown page; button taps move it by one, and updateIndicator also
     * sets it, so swipes keep it in sync.
     */
    private int currentPage;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Routes swipe-driven page changes through the same three update calls that onClick makes
     * after a button tap.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // The method that fires when a page is scrolled.
        @Override
        public final void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // The method that fires when the current page is changed
        @Override
        public final void onPageSelected(int page) {
            // Update image icon
            TU1TutorialStartActivity.this.updateIndicator(page);

            TU1TutorialStartActivity.this.updateButtons(page);

            TU1TutorialStartActivity.this.updateTitle(page);
        }

        // The method that fires when the scroll state is changed
        @Override
        public final void onPageScrollStateChanged(int arg0) {
        }
    };
    /**
     * Supplies the first-launch flag read in onCreate, updateButtons and updateTitle, and the
     * editor used to clear that flag when the tutorial finishes.
     */
    private PreferenceStore preferences2;

    /**
     * Serves the prebuilt page views by position instead of creating new ones, so each page keeps
     * its image while it is added and removed.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ImagePagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Inserts the existing view and returns that same view as the key, which is why
            // isViewFromObject can compare by identity.
            container.addView(this.views.get(position), 0);

            return this.views.get(position);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.views.get(position));
        }

        // Check the object associated with the key value returned by instantiateItem()
        @Override
        public final boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        // Return the amount of views
        @Override
        public final int getCount() {
            // A null list yields zero pages rather than failing.
            if (this.views != null) {
                return this.views.size();
            }

            return 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tu1_tutorial_start);

        this.preferences2 = new PreferenceStore(this);
        this.viewPager = (ViewPager) this.findViewById(R.id.tutorial_image);
        this.returnButton = (Button) this.findViewById(R.id.bt_return);
        this.nextButton = (Button) this.findViewById(R.id.bt_next);
        this.nextCenterButton = (Button) this.findViewById(R.id.bt_next_center);
        this.titleText = (TextView) this.findViewById(R.id.title);
        this.descText = (TextView) this.findViewById(R.id.desc);

        // The flag is read here once to choose the image set; updateButtons and updateTitle read
        // it again when the last page is shown.
        if (this.preferences2.isFirstTimeStart()) {
            this.pageImages = this.firstTimeImages;
        } else {
            this.pageImages = new int[]{R.mipmap.tu1_3, R.mipmap.tu1_4, R.mipmap.tu1_5, R.mipmap.tu1_6, R.mipmap.tu1_8};
        }

        // Prepare the view list
        this.pageViews = new ArrayList<>();

        // Create the view for each image and save it to the view list
        for (int i = 0; i < this.pageImages.length; i++) {
            ImageView view = new ImageView(this);
            view.setImageResource(this.pageImages[i]);
            this.pageViews.add(view);
        }

        // Prepare image icon
        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.page_icon);
        this.pageIcons = new ImageView[this.pageImages.length];

        // Requires the page_icon layout to have at least as many children as there are images;
        // child i becomes the icon for page i and is tagged with its index.
        for (int i = 0; i < this.pageImages.length; i++) {
            this.pageIcons[i] = (ImageView) layout.getChildAt(i);
            this.pageIcons[i].setImageResource(this.pageIndicatorImages[0]);
            this.pageIcons[i].setTag(i);
        }

        // Create an adapter to control the view
        this.pagerAdapter = new ImagePagerAdapter(this.pageViews);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);

        // Starts on the first page: its icon is marked current, and updateButtons shows only the
        // centre button.
        this.currentPage = 0;
        this.pageIcons[this.currentPage].setImageResource(this.pageIndicatorImages[1]);

        this.updateButtons(this.currentPage);

        this.returnButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.nextCenterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_return:
                // updateButtons hides the return button on page 0, so a tap here comes from page 1
                // or later. For example, from page 2 this moves to page 1, marks icon 1, moves the
                // pager and shows return and next.
                this.currentPage = this.currentPage - 1;

                // Update image icon
                this.updateIndicator(this.currentPage);
                this.setPage(this.currentPage);

                this.updateButtons(this.currentPage);

                this.updateTitle(this.currentPage);

                break;
            case R.id.bt_next:
                // Index 4 is the fifth and last page. The next button is shown there only on the
                // first-launch flow, so this branch stores false for the first-launch key and
                // commits it before closing the tutorial.
                if (this.currentPage == 4) {
                    PreferenceStore pref = this.preferences2;

                    // Record the completion of the first launch tutorial
                    pref.editor.putBoolean("act_key_is_first_time_start", false);
                    pref.editor.commit();

                    this.finish();
                } else {
                    this.currentPage = this.currentPage + 1;

                    // Update image icon
                    this.updateIndicator(this.currentPage);
                    this.setPage(this.currentPage);

                    this.updateButtons(this.currentPage);

                    this.updateTitle(this.currentPage);
                }

                break;
            case R.id.bt_next_center:
                // On the last page the centre button appears only on a repeat run, so it closes
                // the tutorial without touching the stored flag.
                if (this.currentPage == 4) {
                    this.finish();
                } else {
                    this.currentPage = this.currentPage + 1;

                    // Update image icon
                    this.updateIndicator(this.currentPage);
                    this.setPage(this.currentPage);

                    this.updateButtons(this.currentPage);

                    this.updateTitle(this.currentPage);
                }

                break;
        }
    }

    private void setPage(int page) {
        // Out-of-range pages are ignored. Moving the pager notifies the page-change listener,
        // whose updates repeat the ones the caller makes.
        if (page >= 0 && page <= this.pageImages.length) {
            this.viewPager.setCurrentItem(page);
        }
    }

    private void updateIndicator(int page) {
        // Only a valid index changes anything: every icon is reset to the inactive image, the
        // chosen page gets the active image, and currentPage is set to that page.
        if (page >= 0 && page <= this.pageImages.length - 1) {
            for (int i = 0; i < this.pageImages.length; i++) {
                this.pageIcons[i].setImageResource(this.pageIndicatorImages[0]);
            }

            this.pageIcons[page].setImageResource(this.pageIndicatorImages[1]);
            this.currentPage = page;
        }
    }

    /**
     * There are three layouts. Page 0 shows only the centre button, labelled as next, and pages 1
     * to 3 show return and next. Page 4 depends on the first-launch flag: a first run shows return
     * plus a relabelled next, and a repeat run shows only the centre button with its own label.
     * Any other in-range value leaves the buttons as they are.
     */
    private void updateButtons(int page) {
        if (page >= 0 && page <= this.pageImages.length) {
            if (page == 0) {
                this.returnButton.setVisibility(View.GONE);
                this.nextButton.setVisibility(View.GONE);
                this.nextCenterButton.setVisibility(View.VISIBLE);
                this.nextCenterButton.setText(R.string.I_4729);
            } else if (page == 4) {
                if (this.preferences2.isFirstTimeStart()) {
                    this.returnButton.setVisibility(View.VISIBLE);
                    this.nextButton.setVisibility(View.VISIBLE);
                    this.nextButton.setText(R.string.I_4700);
                    this.nextCenterButton.setVisibility(View.GONE);
                } else {
                    this.returnButton.setVisibility(View.GONE);
                    this.nextButton.setVisibility(View.GONE);
                    this.nextCenterButton.setVisibility(View.VISIBLE);
                    this.nextCenterButton.setText(R.string.I_4717);
                }
            } else {
                this.returnButton.setVisibility(View.VISIBLE);
                this.nextButton.setVisibility(View.VISIBLE);
                this.nextButton.setText(R.string.I_4729);
                this.nextCenterButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the title and description for pages 0 to 4, and any other index leaves the text
     * unchanged. On a first run the last page's description joins two strings.
     */
    private void updateTitle(int page) {
        String msg;
        switch (page) {
            case 0:
                this.titleText.setText(R.string.I_4694);
                this.descText.setText(R.string.M_695);
                break;
            case 1:
                this.titleText.setText(R.string.I_4565);
                this.descText.setText(R.string.M_696);
                break;
            case 2:
                this.titleText.setText(R.string.I_4585);
                this.descText.setText(R.string.M_697);
                break;
            case 3:
                this.titleText.setText(R.string.I_4593);
                this.descText.setText(R.string.M_698);
                break;
            case 4:
                if (this.preferences2.isFirstTimeStart()) {
                    this.titleText.setText(R.string.I_4700);
                    msg = this.getString(R.string.M_699) + this.getString(R.string.M_964);
                    this.descText.setText(msg);
                } else {
                    this.titleText.setText(R.string.I_4616);
                    this.descText.setText(R.string.M_701);
                }

                break;
            default:
        }
    }
}
