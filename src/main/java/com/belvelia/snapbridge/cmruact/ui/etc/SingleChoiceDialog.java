/*
 * Generic dialog that lists caller-supplied items as single-choice entries and reports OK to the
 * host's SingleChoiceListener. setup must run before the dialog is built. It stores the items, the
 * starting index, the title and the values the listener reads back through getX, getY and
 * getTextView. Each tap updates selectedIndex right away, and OK only notifies the listener.
 * Subclasses such as PositionSelectDialog may override getSelectedIndex and onCreateDialog, but
 * the attach methods are final.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.os.Bundle;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

public class SingleChoiceDialog extends android.support.v4.app.DialogFragment
{
    /**
     * OK callback. The fragment passed in exposes getSelectedIndex, getX, getY and getTextView.
     */
    public interface SingleChoiceListener
    {
        void onConfirm(final android.support.v4.app.DialogFragment dialog);
    }

    /**
     * The dialog never reads x and y itself; they are only stored so the listener can read them
     * back.
     */
    protected int x = 0;
    protected int y = 0;
    protected int selectedIndex = 0;
    protected TextView textView = null;
    /**
     * Read only by this class's onCreateDialog; null until setup is called.
     */
    protected CharSequence[] items = null;
    protected int titleResId = 0;
    SingleChoiceListener listener;

    /**
     * Not final, so a subclass can remap the stored list position here, as PositionSelectDialog
     * does.
     */
    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public final TextView getTextView()
    {
        return textView;
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    /**
     * Only stores values; nothing is applied to a dialog that is already showing.
     */
    public final void setup(final int x, final int y, final int selectedIndex, final TextView textView, final CharSequence[] items,
        final int titleResId)
    {
        this.x = x;
        this.y = y;
        this.selectedIndex = selectedIndex;
        this.textView = textView;
        this.items = items;
        this.titleResId = titleResId;
    }

    /**
     * On SDK levels above 22 the Context overload sets the listener, so this one returns early.
     * Both overloads are final, so subclasses keep this contract.
     */
    @Override
    public final void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return;
        }

        try
        {
            listener = (SingleChoiceListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public final void onAttach(final Context context)
    {
        super.onAttach(context);

        try
        {
            // The host must implement SingleChoiceListener; otherwise attaching fails with
            // ClassCastException.
            listener = (SingleChoiceListener)context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }

    /**
     * A dialog the system recreates (after a rotation) has lost what setup gave it, the caller's
     * textView included, so it is closed instead of shown again. This covers PositionSelectDialog.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        builder.setTitle(titleResId);
        // selectedIndex marks the entry checked at the start, and each tap overwrites it before OK
        // is pressed.
        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                selectedIndex = which;
            }
        });

        builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // Cancel below closes without calling the listener, but a tapped entry is already
                // stored in selectedIndex.
                listener.onConfirm(SingleChoiceDialog.this);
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
        // getWindow may return null, hence the check.
        if (window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return returnDialog;
    }
}
