/*
 * Runs a five-page swipeable tutorial with previous and next buttons and a row of page indicator
 * images. Swipes and both buttons move the pager, and onPageScrollStateChanged redraws the
 * buttons, margin and indicators once scrolling has settled, so every page change shares one
 * update path. The nkl_key_is_first_open extra read in onCreate decides the last page's button
 * text and where the final Next leads: the connection screen, or simply finishing. It also decides
 * whether onResume and onPause track the screen in ForegroundState.tutorialForeground. Portrait
 * orientation is forced and the action bar is hidden.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity;
import com.belvelia.snapbridge.sb360170.R;

/**
 * チュートリアル画面
 */
public class NkLTutorialActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Stays false when the intent lacks the extra. It is set only in onCreate.
     */
    Boolean firstOpen = false;
    /** Whether the first-open tutorial is in front. */
    static final class ForegroundState { static boolean tutorialForeground; }
    private ViewPager pager;
    private Button nextButton;
    private Button prevButton;
    private ImageView[] pageImages;
    private LinearLayout buttonLayout;
    private LinearLayout baseMarginLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // アクションバー設定
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Intent getIntent = getIntent();
        if (getIntent != null) {
            firstOpen = getIntent.getBooleanExtra("nkl_key_is_first_open",false);
        }

        pager = (ViewPager) findViewById(R.id.pager);

        // The adapter supplies the pages, and this activity listens for page changes to keep its
        // own controls in step.
        pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(this);

        buttonLayout = (LinearLayout) findViewById(R.id.linerLayout_buttonLayout);
        baseMarginLayout =(LinearLayout) findViewById(R.id.linearLayout_tutorialBaseMargin);
        prevButton = (Button) findViewById(R.id.button_tutorialPrev);
        nextButton = (Button) findViewById(R.id.button_tutorialNext);

        // Five pages are indexed 0 to 4. Adding a page means updating this array, the loop bound
        // in onPageScrollStateChanged and the checks against 4 there and in onClick.
        pageImages = new ImageView[5];
        pageImages[0] = (ImageView) findViewById(R.id.imageView_tutorial_page1);
        pageImages[1] = (ImageView) findViewById(R.id.imageView_tutorial_page2);
        pageImages[2] = (ImageView) findViewById(R.id.imageView_tutorial_page3);
        pageImages[3] = (ImageView) findViewById(R.id.imageView_tutorial_page4);
        pageImages[4] = (ImageView) findViewById(R.id.imageView_tutorial_page5);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Starts centered, matching the layout that onPageScrollStateChanged chooses for page 0.
        setButtonLayoutWidth(true);

    }

    /**
     *
     * @param isCentering true=CENTERING  false=LEFT_OF_CENTER
     */
    private void setButtonLayoutWidth( Boolean isCentering ){
        ViewGroup.LayoutParams params = buttonLayout.getLayoutParams();

        // WRAP_CONTENT lets the button row shrink to its contents so it can be centered.
        // MATCH_PARENT stretches it to full width.
        params.width = (isCentering) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        buttonLayout.setLayoutParams(params);
    }
    /**
     * Required by ViewPager.OnPageChangeListener. All updates happen in onPageScrollStateChanged
     * instead.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // 状態が0のときだけ表示を更新する
        if ( state != 0 ){
            // 0 equals ViewPager.SCROLL_STATE_IDLE, so dragging and settling calls are ignored and
            // the controls change only once the page is at rest.
            return;
        }
        // Reading the current item only at rest means a swipe that springs back leaves the
        // controls as they were.
        int index = pager.getCurrentItem();
        // Page 0 centers the button row, and every other page stretches it.
        setButtonLayoutWidth((index==0) ? true : false);
        if (index != 0) {
            if ((prevButton.getVisibility() != Button.VISIBLE)) {
                prevButton.setVisibility(Button.VISIBLE);
            }
            if (baseMarginLayout.getVisibility() != LinearLayout.VISIBLE) {
                baseMarginLayout.setVisibility(LinearLayout.VISIBLE);
            }
        }
        // Case 0 has no break. It hides the previous button and margin, then falls through to give
        // Next its normal text, as pages 1 to 3 do. Page 4 shows the begin text when firstOpen is
        // true, and OK otherwise.
        switch (index) {
            case 0:
                prevButton.setVisibility(Button.GONE);
                baseMarginLayout.setVisibility(LinearLayout.GONE);
            case 1:
            case 2:
            case 3:
                nextButton.setText(getResources().getString(R.string.IDS_COMMON_NEXT));
                break;
            case 4:
                nextButton.setText(( firstOpen ) ? getResources().getString(R.string.IDS_UI_TU5_LETS_BEGIN) : getResources().getString(R.string.IDS_COMMON_OK));
                break;
        }

        // Only the indicator at the current index gets tu1_9. For example, index 2 marks
        // pageImages[2] and sets the other four to tu1_10.
        for ( int i = 0; i < 5; i++ ){
            pageImages[i].setImageResource(( i == index ) ? R.drawable.tu1_9 : R.drawable.tu1_10 );
        }
    }

    @Override
    public final void onPageSelected(int position) {

    }

    /**
     * ビューをクリックしたときのイベント.
     */
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.button_tutorialNext:
                int nextIn = pager.getCurrentItem();
                // Before the last page, Next advances one page, and the pager reports the move
                // through onPageScrollStateChanged. On page 4 it ends the tutorial.
                if ( nextIn < 4 ) {
                    pager.setCurrentItem(nextIn + 1);
                }else if ( nextIn == 4 ) {
                    if (firstOpen) {
                        Intent intent = new Intent(getApplication(), ConnectionTopActivity.class);
                        // CLEAR_TOP with the FirstBootFlag extra opens the connection screen for a
                        // first run. This activity is not finished on this path.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("FirstBootFlag", true);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.button_tutorialPrev:
                int prevIn = pager.getCurrentItem();
                // Does nothing on page 0, where the button is also hidden.
                if ( prevIn > 0 ) {
                    pager.setCurrentItem(prevIn - 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset after super.onResume, so the base class's own onResume still sees the previous
        // value.
        showDisconnectDialog = false;
        if (firstOpen) {
            // Only a first-open tutorial sets or clears the shared static flag. A tutorial opened
            // later leaves it untouched.
            ForegroundState.tutorialForeground = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (firstOpen) {
            ForegroundState.tutorialForeground = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
