package com.belvelia.snapbridge.cmruact.ui.credit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvelia.snapbridge.sb360170.R;

/**
 * Preset credit 3, a logo: the screen of CP3_6 whose logo is chosen on CreditStampLogoActivity
 * (tap the credit). Enter saves entry 3 as a logo credit (kind 6, the logo's drawable in padding,
 * as CP1CreditAddCreditActivity shows it) and returns to CP1.
 */
public class CP3_8CreditSetCreditLogoActivity extends CP3_6CreditSetCreditRecInfoActivity {
    private int logoRes = R.drawable.stamp_logo_1;

    {
        recordType = 3;
        previewRes = R.drawable.credit_preview_logo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.I_4634);
        if (creditInfo != null && creditInfo.primaryItem.padding != 0) {
            logoRes = creditInfo.primaryItem.padding;
        }
        creditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CP3_8CreditSetCreditLogoActivity.this, CreditStampLogoActivity.class), 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getIntExtra("selected_logo", 0) != 0) {
            logoRes = data.getIntExtra("selected_logo", 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        creditText.setCompoundDrawablesWithIntrinsicBounds(logoRes, 0, 0, 0);
    }

    @Override
    CreditItem newCreditItem() {
        return new CreditItem(true, 6, 0, 0, 0, "", logoRes, selectedGravity);
    }
}
