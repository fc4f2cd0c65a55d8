/*
 * Handles one button of the position popup in CP3_6CreditSetCreditRecInfoActivity. On click it
 * sets the activity's creditText gravity as a live preview, updates the positionText label, and
 * stores the choice in selectedGravity, which the activity saves on enter. It then closes the
 * popup.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

final class GravityClickListener implements View.OnClickListener {
    final CP3_6CreditSetCreditRecInfoActivity activity;
    /**
     * Button id given at construction; onClick switches on this id rather than on the clicked
     * view.
     */
    final int id;

    GravityClickListener(CP3_6CreditSetCreditRecInfoActivity holder, int layoutId) {
        this.activity = holder;
        this.id = layoutId;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (this.id) {
        case R.id.leftTop:
            this.activity.creditText.setGravity(Gravity.LEFT | Gravity.TOP);
            this.activity.positionText.setText(R.string.I_4656);
            this.activity.selectedGravity = Gravity.LEFT | Gravity.TOP;
            break;
        case R.id.rightTop:
            this.activity.creditText.setGravity(Gravity.RIGHT | Gravity.TOP);
            this.activity.positionText.setText(R.string.I_4655);
            this.activity.selectedGravity = Gravity.RIGHT | Gravity.TOP;
            break;
        case R.id.center:
            this.activity.creditText.setGravity(Gravity.CENTER);
            this.activity.positionText.setText(R.string.I_4657);
            this.activity.selectedGravity = Gravity.CENTER;
            break;
        case R.id.leftBottom:
            this.activity.creditText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            this.activity.positionText.setText(R.string.I_4659);
            this.activity.selectedGravity = Gravity.LEFT | Gravity.BOTTOM;
            break;
        case R.id.rightBottom:
            this.activity.creditText.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            this.activity.positionText.setText(R.string.I_4658);
            this.activity.selectedGravity = Gravity.RIGHT | Gravity.BOTTOM;
            break;
        // An unknown id changes nothing, but the dialog is still cancelled below.
        default:
            break;
        }

        this.activity.dialog.cancel();
    }

}
