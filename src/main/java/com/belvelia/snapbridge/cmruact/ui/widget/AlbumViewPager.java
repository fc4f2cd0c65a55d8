/*
 * Pages through a list of ImageItem entries, and PageAdapter builds each page only when the pager
 * asks for it. The item's file is decoded by decode, capped in size, and shown in a
 * MatrixImageView that gets the pager's tap listener. Movie items also get a centred play button.
 * The pager holds both listeners: the tap listener is copied into each page as it is built, while
 * the play listener is looked up on each click.
 */
package com.belvelia.snapbridge.cmruact.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.media.ImageItem;

import java.util.List;

/**
 * Pager over the phone's pictures and movies (CW2_3PickOutImgTransImgPreviewActivity). Each page
 * is a MatrixImageView of the item's file; a movie page carries a play button that reports its
 * position to the OnPlayVideoListener.
 */
public class AlbumViewPager extends ViewPager {

    /**
     * Receives the adapter index of the movie whose play button was clicked.
     */
    public interface OnPlayVideoListener {
        void onPlayVideo(int position);
    }

    /**
     * Copied into each MatrixImageView when its page is built, so a later change reaches only
     * pages built afterwards.
     */
    private MatrixImageView.OnSingleTapListener singleTapListener;
    /**
     * Read on each play click, so it may be set after pages exist; while it is null, clicks do
     * nothing.
     */
    private OnPlayVideoListener playVideoListener;

    public AlbumViewPager(final Context context) {
        super(context);
    }

    public AlbumViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTapListener(final MatrixImageView.OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    public void setOnPlayVideoListener(final OnPlayVideoListener listener) {
        this.playVideoListener = listener;
    }

    /**
     * The file's picture, subsampled to at most 2048 pixels a side; null when it cannot be read.
     */
    private static Bitmap decode(final String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: only the size is read into outWidth and outHeight, and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side divided by it fits in 2048. For a
        // 6000x4000 picture: 6000/1 and 6000/2=3000 are too large, 6000/4=1500 fits, so the sample
        // size is 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        // Second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public class PageAdapter extends PagerAdapter {
        private final List<ImageItem> items;

        public PageAdapter(final List<ImageItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Context context = container.getContext();
            final ImageItem item = items.get(position);
            final FrameLayout page = new FrameLayout(context);
            final MatrixImageView image = new MatrixImageView(context);
            // thumbnailKey is passed as the file path. When the decode yields null, the image view
            // is left with no picture.
            image.setImageBitmap(decode(item.thumbnailKey));
            image.setOnSingleTapListener(singleTapListener);
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (item.isMovie) {
                final ImageView play = new ImageView(context);
                play.setImageResource(android.R.drawable.ic_media_play);
                play.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (playVideoListener != null) {
                            // position is the index captured when this page was built.
                            playVideoListener.onPlayVideo(position);
                        }
                    }
                });
                page.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            // The page view itself is the key object returned, so isViewFromObject can compare by
            // identity and destroyItem can remove it directly.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }
}
