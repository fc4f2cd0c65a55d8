/*
 * Turns stamp settings into a rendered Bitmap by writing them into one ImageProcessor and calling
 * process. If process returns null, the StampSettings overload falls back to decoding the
 * fallbackResId drawable. initLogo must be called first: it creates the processor from the
 * fallback and four logo drawables and stores the context that the fallback decode needs. Every
 * call writes into the same processor, so each call sets its filter type and the values for the
 * chosen item before processing.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvelia.snapbridge.cmruact.image.ImageProcessor;
import com.belvelia.snapbridge.cmruact.image.ResourceBitmapSource;
import com.belvelia.snapbridge.sb360170.R;

public final class StampBitmapRenderer
{
    /**
     * Created by initLogo and null until then.
     */
    private ImageProcessor builder;
    private Context context;
    private int fallbackResId;

    /**
     * Writes one custom group's slots into the processor. Every slot gets its enabled flag, and
     * only enabled slots get more. A STAMP_COUNT slot gets only its state, and a user-logo slot
     * gets its place and a code from CreditKeys. Other types get place, size, color and style, and
     * a user comment also gets its text.
     */
    private void appendCustomItems(final int customGroup, final StampSlot[] items)
    {
        // filter type of the first or second custom group
        final int filterType = (customGroup == 0) ? 10004 : 10005;
        // Any customGroup value other than 0 gets the second filter type.
        builder.setFilterType(filterType);

        for (int index = 0; index < items.length; index++)
        {
            builder.setCellEnabled(customGroup, index, items[index].enabled);

            if (items[index].enabled)
            {
                final StampType type = items[index].type;

                builder.setCellState(customGroup, index, type.sortOrder);

                if (type != StampType.STAMP_COUNT)
                {
                    // Each slot holds settings for every stamp type, picked by the type's index.
                    final StampItemSettings settings = items[index].items[type.index];

                    builder.setCellFontSize(customGroup, index, settings.place.code);

                    if (type == StampType.STAMP_USER_LOGO)
                    {
                        builder.setCellAlignment(customGroup, index, CreditKeys.toResultCode(settings.index));
                    }
                    else
                    {
                        builder.setCellBorder(customGroup, index, settings.size.code);
                        builder.setCellColor(customGroup, index, settings.color.code);
                        builder.setCellSize(customGroup, index, settings.style.code);
                        if (type == StampType.STAMP_USER_COMMENT)
                        {
                            builder.setCellLabel(customGroup, index, settings.text);
                        }
                    }
                }
            }
        }
    }

    /**
     * For a built-in item, sets the filter type and one value read from places at that item type's
     * index. The two custom groups go to appendCustomItems as group 0 or 1.
     */
    private void appendItems(final StampSettings stampSettings, final ItemType settingType)
    {
        switch (settingType)
        {
            case TYPE_LOGO:
                builder.setFilterType(10002);
                builder.setBorder(stampSettings.places[ItemType.TYPE_LOGO.index].code);
                builder.setFontStyle(CreditKeys.toResultCode(stampSettings.position));
                break;

            case TYPE_DATE:
                builder.setFilterType(10001);
                builder.setLabelMode(stampSettings.places[ItemType.TYPE_DATE.index].code);
                break;

            case TYPE_INFO:
                builder.setFilterType(10000);
                builder.setAlignment(stampSettings.places[ItemType.TYPE_INFO.index].code);
                break;

            case TYPE_CUSTOM1:
                appendCustomItems(0, stampSettings.custom1Items);
                break;

            case TYPE_CUSTOM2:
                appendCustomItems(1, stampSettings.custom2Items);
                break;

            case TYPE_COMMENT:
                builder.setFilterType(10003);
                builder.setTemplate(stampSettings.comment);
                builder.setFontSize(stampSettings.places[ItemType.TYPE_COMMENT.index].code);
                break;

            // Any other type writes nothing, so the processor keeps whatever an earlier call set.
            default:
                break;
        }
    }

    /**
     * With no processor this decodes the fallback drawable. Otherwise it returns the result of
     * process as it is, null included.
     */
    public Bitmap getStampBitmap(final int customGroup, final StampSlot[] items)
    {
        if (builder == null)
        {
            return BitmapFactory.decodeResource(context.getResources(), fallbackResId);
        }
        else
        {
            appendCustomItems(customGroup, items);

            return builder.process();
        }
    }

    /**
     * A null result from process also ends in the decoded fallback drawable.
     */
    public Bitmap getStampBitmap(final StampSettings stampSettings, final ItemType settingType)
    {
        if (builder != null)
        {
            appendItems(stampSettings, settingType);

            final Bitmap bitmap = builder.process();
            if (bitmap != null)
            {
                return bitmap;
            }
        }

        return BitmapFactory.decodeResource(context.getResources(), fallbackResId);
    }

    /**
     * Stores fallbackResId and context, which the fallback decode in both getStampBitmap overloads
     * reads, and builds the processor. It returns true in every case.
     */
    public Boolean initLogo(final int fallbackResId, final Context context)
    {
        this.fallbackResId = fallbackResId;
        this.context = context;

        builder = ImageProcessor.fromResources(
            new ResourceBitmapSource(context.getResources(), fallbackResId,
                R.drawable.stamp_logo_1,
                R.drawable.stamp_logo_2,
                R.drawable.stamp_logo_3,
                R.drawable.stamp_logo_4));

        return true;
    }
}
