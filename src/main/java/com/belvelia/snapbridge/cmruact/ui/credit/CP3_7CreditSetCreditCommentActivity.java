/*
 * Lets the user type the comment text of credit entry 2; the screen, the preview and the saving
 * come from CP3_6CreditSetCreditRecInfoActivity, and this class only sets the entry type, the
 * preview, the title and the text editing. photoInfoLabel holds the text between the edit dialog
 * and the save.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Preset credit 2, the user's comment: the screen of CP3_6 whose text is typed (tap the text).
 * Enter saves entry 2 and returns to CP1CreditAddCreditActivity.
 */
public class CP3_7CreditSetCreditCommentActivity extends CP3_6CreditSetCreditRecInfoActivity {
    {
        // The instance initializer runs at construction, so both values are set before onCreate or
        // any later call can read them.
        recordType = 2;
        previewRes = R.drawable.credit_preview_comment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.I_4633);
        // creditInfo is read only after super.onCreate; an existing entry starts from its stored
        // text, and a new one starts from the default string.
        photoInfoLabel = creditInfo != null ? creditInfo.primaryItem.text : getString(R.string.IDS_UI_CP37_PHOTO_BY);
        creditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(CP3_7CreditSetCreditCommentActivity.this);
                // The filters are set before setText, so a stored label longer than the
                // stamp_comment_length limit is also cut to that length.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.stamp_comment_length))});
                input.setText(photoInfoLabel);
                DialogOrientationLock.showLockedDialog(new AlertDialog.Builder(CP3_7CreditSetCreditCommentActivity.this)
                        .setTitle(R.string.IDS_UI_CP37_INPUT_CONTENTS).setView(input)
                        .setPositiveButton(R.string.IDS_COMMON_OK, (dialog, which) -> {
                            // Only OK copies the text back. Closing the dialog any other way keeps
                            // the old label, and an empty entry is kept as it is.
                            photoInfoLabel = input.getText().toString();
                            creditText.setText(photoInfoLabel);
                        }), CP3_7CreditSetCreditCommentActivity.this);
            }
        });
    }
}
