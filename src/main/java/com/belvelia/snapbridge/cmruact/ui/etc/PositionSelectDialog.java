/*
 * Single-choice dialog of placement labels. The labels shown depend on positionType, and each list
 * position maps to and from an index into the full five-entry order: right-up, left-up, center,
 * right-bottom, left-bottom. setupPosition turns the caller's full index into a list position
 * before the dialog is built. A tap stores the list position, and getSelectedIndex turns it back
 * into a full index when read. The listener, x, y and textView come from SingleChoiceDialog.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.os.Bundle;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

public final class PositionSelectDialog extends SingleChoiceDialog
{
    /**
     * Values for positionType; each one selects one of the label lists in onCreateDialog.
     */
    public static final class PositionMode
    {
        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;
        public static final int MODE_THREE = 3;
        public static final int MODE_FOUR = 4;

        private static final int[] modes = {MODE_ONE, MODE_TWO, MODE_THREE, MODE_FOUR};

        /**
         * Returns a copy, so callers cannot change the shared modes array.
         */
        public static int[] values()
        {
            return modes.clone();
        }
    }

    /**
     * One of the PositionMode values. It decides both the labels shown and the index mapping.
     */
    int positionType;

    /**
     * Maps a list position back to a full index. MODE_TWO shows only the last three entries, so it
     * adds 2, and position 1 gives 3. MODE_FOUR leaves out center, so positions 2 and 3 become 3
     * and 4. MODE_ONE and MODE_THREE pass the position through.
     */
    @Override
    public int getSelectedIndex()
    {
        int calculatedIndex = super.getSelectedIndex();

        if (positionType == PositionMode.MODE_TWO)
        {
            calculatedIndex += 2;
        }
        else if (positionType == PositionMode.MODE_FOUR)
        {
            if (calculatedIndex >= 2)
            {
                calculatedIndex++;
            }
        }

        return calculatedIndex;
    }

    /**
     * Must be called before the dialog is built. It sets the fixed position title and does the
     * inverse of getSelectedIndex. In MODE_TWO full index 4 becomes position 2; in MODE_FOUR full
     * index 3 becomes position 2, which maps back to 3.
     */
    public void setupPosition(final int x, final int y, final int selectedIndex, final TextView textView, final int positionType)
    {
        this.x = x;
        this.y = y;
        this.selectedIndex = selectedIndex;
        this.textView = textView;
        titleResId = R.string.IDS_UI_CP31_POSITION;

        this.positionType = positionType;

        if (this.positionType == PositionMode.MODE_TWO)
        {
            this.selectedIndex -= 2;
        }
        else if (this.positionType == PositionMode.MODE_FOUR)
        {
            if (this.selectedIndex >= 2)
            {
                this.selectedIndex -= 1;
            }
        }
    }

    /**
     * Replaces the base dialog so that the item list comes from positionType; the inherited items
     * field is not read here.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final CharSequence[] items;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        builder.setTitle(titleResId);

        // Each list keeps the full-list order with some entries removed, and the offsets in
        // getSelectedIndex and setupPosition rely on that order.
        switch (positionType)
        {
            case PositionMode.MODE_ONE:
                items = new CharSequence[]
                {
                    getString(Placement.PLACE_RIGHT_UP.labelId),
                    getString(Placement.PLACE_LEFT_UP.labelId),
                    getString(Placement.PLACE_CENTER.labelId),
                    getString(Placement.PLACE_RIGHT_BOTTOM.labelId),
                    getString(Placement.PLACE_LEFT_BOTTOM.labelId)
                };
                break;

            case PositionMode.MODE_TWO:
                items = new CharSequence[]
                {
                    getString(Placement.PLACE_CENTER.labelId),
                    getString(Placement.PLACE_RIGHT_BOTTOM.labelId),
                    getString(Placement.PLACE_LEFT_BOTTOM.labelId)
                };
                break;

            case PositionMode.MODE_THREE:
                items = new CharSequence[]
                {
                    getString(Placement.PLACE_RIGHT_UP.labelId),
                    getString(Placement.PLACE_LEFT_UP.labelId),
                    getString(Placement.PLACE_CENTER.labelId)
                };
                break;

            case PositionMode.MODE_FOUR:
                items = new CharSequence[]
                {
                    getString(Placement.PLACE_RIGHT_UP.labelId),
                    getString(Placement.PLACE_LEFT_UP.labelId),
                    getString(Placement.PLACE_RIGHT_BOTTOM.labelId),
                    getString(Placement.PLACE_LEFT_BOTTOM.labelId)
                };
                break;

            default:
                items = null;
                break;
        }

        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // which is a position in the shown list, not a full index; getSelectedIndex
                // converts it.
                selectedIndex = which;
            }
        });

        builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                listener.onConfirm(PositionSelectDialog.this);
            }
        })
            .setNegativeButton(R.string.IDS_COMMON_CANCEL, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                }
            });

        final Dialog returnDialog = builder.create();

        final Window window = returnDialog.getWindow();
        if (window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return returnDialog;
    }
}
