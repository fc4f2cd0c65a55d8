/*
 * Draws the strip under a row of tab views: an indicator bar under the selected tab, a thin line
 * across the bottom and vertical dividers between tabs. setScrollPosition stores the selected
 * index and scroll offset and asks for a redraw; onDraw moves the indicator's bounds and colour
 * towards the next tab by that offset. Colours come from tabColorProvider when set and otherwise
 * from the TabColors defaults.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class TabIndicatorView extends LinearLayout
{
  private int selectedPosition;
  private float positionOffset;

  private final int bottomLineColor;
  private final int bottomLineHeight;
  private final Paint bottomLinePaint;
  private final int indicatorHeight;
  private final Paint indicatorPaint;
  private final float dividerHeightRatio;
  private final Paint dividerPaint;
  private NkLSlidingTabLayout.TabColorizer tabColorProvider;
  private final TabColors defaultColors;

  TabIndicatorView(Context context)
  {
    this(context, (byte)0);
  }

  /**
   * Sizes are dp values scaled by density, so the line is 1 dp and the indicator 8 dp high; the
   * line and divider colours are the theme foreground with a lower alpha.
   */
  private TabIndicatorView(Context context, byte unused)
  {
    super(context, null);

    setWillNotDraw(false);

    float density = getResources().getDisplayMetrics().density;

    TypedValue outValue = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
    int themeForegroundColor = outValue.data;

    this.bottomLineColor = withAlpha(themeForegroundColor, (byte)38);

    this.defaultColors = new TabColors();
    this.defaultColors.indicatorColors = new int[] { -3351552 };
    this.defaultColors.dividerColors = new int[] { withAlpha(themeForegroundColor, (byte)32) };

    this.bottomLineHeight = ((int)(1.0F * density));
    this.bottomLinePaint = new Paint();
    this.bottomLinePaint.setColor(this.bottomLineColor);

    this.indicatorHeight = ((int)(8.0F * density));
    this.indicatorPaint = new Paint();

    this.dividerHeightRatio = 0.5F;
    this.dividerPaint = new Paint();
    this.dividerPaint.setStrokeWidth(this.bottomLineHeight);
  }

  /**
   * Keeps the red, green and blue of color and replaces only its alpha.
   */
  private static int withAlpha(int color, byte alpha)
  {
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }

  final void setScrollPosition(int position, float offset)
  {
    this.selectedPosition = position;
    this.positionOffset = offset;
    invalidate();
  }

  protected final void onDraw(Canvas canvas)
  {
    int height = getHeight();
    int childCount = getChildCount();
    float ratio = this.dividerHeightRatio;
    float clampedRatio = Math.max(0.0F, ratio);
    float heightRatio = Math.min(clampedRatio, 1.0F);
    // The ratio is clamped to 0..1 and applied to the view height, so 0.5 of a 48-pixel height
    // gives 24-pixel dividers.
    int dividerHeight = (int)(heightRatio * height);
    NkLSlidingTabLayout.TabColorizer colorizer = this.tabColorProvider;
    if (colorizer == null)
    {
      colorizer = this.defaultColors;
    }

    if (childCount > 0)
    {
      // With children present, selectedPosition must be a valid child index, as set by
      // setScrollPosition.
      View selectedTab = getChildAt(this.selectedPosition);
      int left = selectedTab.getLeft();
      int right = selectedTab.getRight();
      int color = colorizer.getIndicatorColor(this.selectedPosition);

      // While scrolling, blend colour and bounds towards the next tab
      if ((this.positionOffset > 0.0F) && (this.selectedPosition < getChildCount() - 1))
      {
        int nextColor = colorizer.getIndicatorColor(this.selectedPosition + 1);
        if (color != nextColor)
        {
          int nextRed = Color.red(nextColor);
          int red = Color.red(color);
          float offsetRed = this.positionOffset;
          // Each channel is interpolated linearly: at offset 0.25, red 200 moving to 100 gives
          // 100*0.25 + 200*0.75 = 175.
          int blendedRed = (int)(nextRed * offsetRed + (1.0F - this.positionOffset) * red);

          int nextGreen = Color.green(nextColor);
          int green = Color.green(color);
          float offsetGreen = this.positionOffset;
          int blendedGreen = (int)(nextGreen * offsetGreen + (1.0F - this.positionOffset) * green);

          int nextBlue = Color.blue(nextColor);
          int blue = Color.blue(color);
          float offsetBlue = this.positionOffset;
          int blendedBlue = (int)(nextBlue * offsetBlue + (1.0F - this.positionOffset) * blue);

          color = Color.rgb(blendedRed, blendedGreen, blendedBlue);
        }
        View nextTab = getChildAt(this.selectedPosition + 1);
        float leftOffset = this.positionOffset;
        // The bounds blend the same way: at offset 0.5, a left of 0 and a next left of 120 give
        // 60.
        int newLeft = (int)(leftOffset * nextTab.getLeft() + (1.0F - this.positionOffset) * left);
        float rightOffset = this.positionOffset;
        int newRight = (int)(rightOffset * nextTab.getRight() + (1.0F - this.positionOffset) * right);
        left = newLeft;
        right = newRight;
      }
      this.indicatorPaint.setColor(color);
      float rectLeft = left;
      float rectTop = height - this.indicatorHeight;
      float rectRight = right;
      float rectBottom = height;
      Paint paint = this.indicatorPaint;
      canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, paint);
    }
    float lineTop = height - this.bottomLineHeight;
    float lineRight = getWidth();
    float lineBottom = height;
    canvas.drawRect(0.0F, lineTop, lineRight, lineBottom, this.bottomLinePaint);

    // Dividers are centred vertically and drawn at the right edge of every tab except the last.
    int dividerTop = (height - dividerHeight) / 2;
    int index = 0;

    while (index < childCount - 1)
    {
      View tab = getChildAt(index);
      int dividerColor = colorizer.getDividerColor(index);
      this.dividerPaint.setColor(dividerColor);
      canvas.drawLine(tab.getRight(), dividerTop, tab.getRight(), dividerTop + dividerHeight, this.dividerPaint);

      index++;
    }
  }

  /**
   * Cycles through each array by position modulo its length, so a single colour serves every tab;
   * both arrays must be non-empty.
   */
  static final class TabColors
          implements NkLSlidingTabLayout.TabColorizer
  {
    int[] dividerColors;
    int[] indicatorColors;
    @Override
    public final int getIndicatorColor(int position)
    {
      int color = this.indicatorColors[(position % this.indicatorColors.length)];
      return color;
    }

    @Override
    public final int getDividerColor(int position)
    {
      int color = this.dividerColors[(position % this.dividerColors.length)];
      return color;
    }
  }
}
