package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import org.florescu.android.display.DisplayUtils;

/**
 * Stand-in for the project's fork of the rangeseekbar library, not the real thing: the served
 * 0.3.0 lacks the members the trimming screens call. Written from those callers, with the names
 * they use: a bar with a min and a max thumb over an int range, a least distance between the
 * thumbs, two colour modes (keep the range, or cut it out) and a listener told which thumb moved.
 * It lives in stubs/main, a main source root of the build, so that main code compiles and runs
 * with it.
 */
public class RangeSeekBar extends View {

    /** Pressed-thumb values returned by getPressedThumb(): the min thumb and the max thumb; 0 is none. */
    public static final int MIN_THUMB = 1;
    public static final int MAX_THUMB = 2;

    /** Told of every change made by touch. */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbRadius;
    private final int lineHeight;
    private int absoluteMin = 0;
    private int absoluteMax = 100;
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private double minDistance = 0d;
    private boolean cutMode = false;
    private boolean notifyWhileDragging = false;
    private int pressedThumb = 0;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbRadius = DisplayUtils.dpToPx(context, 12);
        lineHeight = DisplayUtils.dpToPx(context, 4);
        setFocusable(true);
    }

    /** Sets the values at the two ends of the bar. */
    public void setRangeValues(int minValue, int maxValue) {
        absoluteMin = minValue;
        absoluteMax = maxValue;
        invalidate();
    }

    /** Selects the whole bar again. */
    public void resetSelectedValues() {
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    /** The thumb being dragged: MIN_THUMB, MAX_THUMB, or 0 when none. */
    public int getPressedThumb() {
        return pressedThumb;
    }

    /** True: the range between the thumbs is cut out, so it is drawn as the inactive part. */
    public void setColorMode(boolean cut) {
        cutMode = cut;
        invalidate();
    }

    /** Least distance between the thumbs, as a fraction of the bar. */
    public void setMinmumDistance(double distance) {
        minDistance = Math.max(0d, Math.min(1d, distance));
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener changeListener) {
        listener = changeListener;
    }

    public void setSelectedMinValue(int value) {
        normalizedMin = Math.max(0d, Math.min(toNormalized(value), normalizedMax));
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        normalizedMax = Math.min(1d, Math.max(toNormalized(value), normalizedMin));
        invalidate();
    }

    private double toNormalized(int value) {
        return absoluteMax == absoluteMin ? 0d : (double) (value - absoluteMin) / (absoluteMax - absoluteMin);
    }

    private Integer toValue(double normalized) {
        return (int) Math.round(absoluteMin + normalized * (absoluteMax - absoluteMin));
    }

    private float toScreen(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        int width = getWidth() - 2 * thumbRadius;
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? DisplayUtils.dpToPx(getContext(), 200) : MeasureSpec.getSize(widthMeasureSpec);
        int height = 2 * thumbRadius + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int active = Color.argb(0xFF, 0x33, 0xB5, 0xE5);
        float centerY = getHeight() / 2f;
        float left = toScreen(normalizedMin);
        float right = toScreen(normalizedMax);
        paint.setColor(cutMode ? active : Color.GRAY);
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2f, getWidth() - thumbRadius, centerY + lineHeight / 2f, paint);
        paint.setColor(cutMode ? Color.GRAY : active);
        canvas.drawRect(left, centerY - lineHeight / 2f, right, centerY + lineHeight / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(left, centerY, pressedThumb == MIN_THUMB ? thumbRadius : thumbRadius * 0.8f, paint);
        canvas.drawCircle(right, centerY, pressedThumb == MAX_THUMB ? thumbRadius : thumbRadius * 0.8f, paint);
    }

    /** The thumb under x; when both are, the one that can move toward the touch. */
    private int thumbAt(float x) {
        boolean onMin = Math.abs(x - toScreen(normalizedMin)) <= thumbRadius;
        boolean onMax = Math.abs(x - toScreen(normalizedMax)) <= thumbRadius;
        if (onMin && onMax) {
            return x / getWidth() > 0.5f ? MIN_THUMB : MAX_THUMB;
        }
        return onMin ? MIN_THUMB : onMax ? MAX_THUMB : 0;
    }

    private void track(float x) {
        double normalized = toNormalized(x);
        if (pressedThumb == MIN_THUMB) {
            normalizedMin = Math.max(0d, Math.min(normalized, normalizedMax - minDistance));
        } else if (pressedThumb == MAX_THUMB) {
            normalizedMax = Math.min(1d, Math.max(normalized, normalizedMin + minDistance));
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax), true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = thumbAt(event.getX());
                if (pressedThumb == 0) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                track(event.getX());
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) {
                    track(event.getX());
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    track(event.getX());
                }
                // As in the library: the listener hears the release with no thumb pressed.
                pressedThumb = 0;
                setPressed(false);
                invalidate();
                notifyListener();
                break;
            default:
                break;
        }
        return true;
    }
}
