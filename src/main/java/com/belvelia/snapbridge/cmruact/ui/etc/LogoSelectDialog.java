/*
 * Lets the user pick one of four logos with radio buttons in an AlertDialog and reports OK to the
 * host's LogoSelectListener. setLogoState must run before the dialog is built, because
 * onCreateDialog checks the button that matches selectedLogo. Each change of radio button writes
 * the new index, 0 to 3, into selectedLogo at once. OK only calls the listener, which receives
 * this fragment, where selectedLogo is package-visible. The host must implement LogoSelectListener
 * or attaching throws ClassCastException.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

public final class LogoSelectDialog extends android.support.v4.app.DialogFragment
{
    /**
     * OK callback; the fragment passed in carries selectedLogo.
     */
    public interface LogoSelectListener
    {
        void onConfirm(final android.support.v4.app.DialogFragment dialog);
    }

    int index;
    int variant;
    /**
     * Index of the chosen logo, 0 to 3. setLogoState seeds it, and it is overwritten each time a
     * different radio button becomes checked.
     */
    int selectedLogo;
    private TextView textView;
    LogoSelectListener listener;

    /**
     * Stores the caller's values for onCreateDialog. It must be called before the dialog is shown,
     * since nothing saves or restores these fields.
     */
    public void setLogoState(final int index, final int variant, final int selectedLogo, final TextView textView)
    {
        this.index = index;
        this.variant = variant;
        this.selectedLogo = selectedLogo;
        this.textView = textView;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        // On SDK levels above 22 the Context overload below sets the listener, so this one returns
        // early.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return;
        }

        try
        {
            listener = (LogoSelectListener)activity;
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
            // Fails when the fragment attaches, not when OK is pressed, if the host does not
            // implement LogoSelectListener.
            listener = (LogoSelectListener)context;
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
        final View view = inflater.inflate(R.layout.layout_dialog_logo_select, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        builder.setTitle(R.string.IDS_UI_CP31_LOGO_IMG);
        builder.setView(view);

        // Stays 0 when selectedLogo is outside 0 to 3. 0 is none of the four button ids, so in
        // that case no button starts checked.
        int controlState = 0;
        final RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radiogroup_logo_select);

        radioGroup.clearCheck();

        switch (selectedLogo)
        {
            case 0:
                controlState = R.id.radioButton_logo1;
                break;
            case 1:
                controlState = R.id.radioButton_logo2;
                break;
            case 2:
                controlState = R.id.radioButton_logo3;
                break;
            case 3:
                controlState = R.id.radioButton_logo4;
                break;
        }

        // The starting button is checked before the change listener is attached, so seeding it
        // does not write selectedLogo.
        radioGroup.check(controlState);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId)
            {
                RadioButton radioButton = (RadioButton)view.findViewById(checkedId);

                // The isChecked guard records only the button that became checked.
                if (radioButton.isChecked())
                {
                    int valueIndex = 0;

                    // Maps the button id back to an index, so radioButton_logo3 gives 2.
                    // radioButton_logo1, like any id not listed, keeps the default 0.
                    switch (checkedId)
                    {
                        case R.id.radioButton_logo2:
                            valueIndex = 1;
                            break;
                        case R.id.radioButton_logo3:
                            valueIndex = 2;
                            break;
                        case R.id.radioButton_logo4:
                            valueIndex = 3;
                            break;
                    }

                    selectedLogo = valueIndex;
                }
            }
        });

        // OK only notifies, because selectedLogo already holds the latest pick. Cancel closes
        // without calling the listener, but selectedLogo keeps any change made before it.
        builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                listener.onConfirm(LogoSelectDialog.this);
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

        // getWindow may return null, hence the check before the background is made transparent.
        final Window window = returnDialog.getWindow();
        if (window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return returnDialog;
    }
}
