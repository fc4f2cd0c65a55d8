package com.belvelia.snapbridge.cmruact.ui.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Wait dialog shown while a 360 recording is written out: a ProgressDialog2 that Back does not
 * close.
 */
public class WaitDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        setCancelable(false);
        return new ProgressDialog2(getActivity());
    }
}
