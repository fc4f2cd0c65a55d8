/*
 * Asks for a line of text in an EditText inside an AlertDialog, prefilled with the current value,
 * and reports OK to the host's TextInputListener. setInputState must run before the dialog is
 * built. text takes the edited value only on OK, just before the listener is called, so after
 * Cancel getText still returns the earlier value. index and textView are only stored for the
 * listener to read back. The host must implement TextInputListener or attaching throws
 * ClassCastException.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

public final class TextInputDialog extends android.support.v4.app.DialogFragment
{
    /**
     * OK callback. The fragment passed in exposes getText, getIndex and getTextView.
     */
    public interface TextInputListener
    {
        void onConfirm(final android.support.v4.app.DialogFragment dialog);
    }

    protected int index = 0;
    protected TextView textView = null;
    /**
     * Starts as the empty string. It holds the prefill until OK and the entered text after it.
     */
    protected String text = "";
    TextInputListener listener;

    public TextView getTextView()
    {
        return textView;
    }

    public int getIndex()
    {
        return index;
    }

    public String getText()
    {
        return text;
    }

    /**
     * text must not be null, because onCreateDialog calls text.length() on it.
     */
    public void setInputState(final int index, final TextView textView, final String text)
    {
        this.index = index;
        this.textView = textView;
        this.text = text;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        // On SDK levels above 22 the Context overload sets the listener, so this returns early.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return;
        }

        try
        {
            listener = (TextInputListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        try
        {
            // Fails when the fragment attaches if the host does not implement TextInputListener.
            listener = (TextInputListener)context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }

    /**
     * A dialog the system recreates (after a rotation) has lost the caller's values and textView,
     * so it is closed instead of shown again.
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
        final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.layout_setting_input_item, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        builder.setTitle(R.string.IDS_UI_CP37_INPUT_CONTENTS);
        builder.setView(view);

        final EditText editText = (EditText)view.findViewById(R.id.editText_input);
        editText.setText(text);
        // Puts the cursor after the last character, for example at position 5 for a five-character
        // value.
        editText.setSelection(text.length());

        builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // The field is read only here, so edits are dropped when the user presses Cancel.
                EditText editText = (EditText)view.findViewById(R.id.editText_input);
                text = editText.getText().toString();
                listener.onConfirm(TextInputDialog.this);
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

        // getWindow may return null, hence the check.
        final Window window = returnDialog.getWindow();
        if (window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return returnDialog;
    }
}
