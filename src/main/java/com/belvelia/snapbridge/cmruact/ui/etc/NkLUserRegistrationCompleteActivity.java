/*
 * Shows the registration-complete screen with its title underlined and closes it when the complete
 * menu item is chosen. It finishes at once when the launching intent carries no bundle under
 * nkl_key_registration_bundle, and adds window flag 128 only between onStart and onStop.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

public class NkLUserRegistrationCompleteActivity extends Activity {
    private Bundle registrationBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nkl_user_registration_complete);
        TextView textView = (TextView) findViewById(R.id.textView_userRegistrationCompleteTitle);
        String title = textView.getText().toString();
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(title);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The span covers the whole title, from 0 to its length; the flags come from getSpanFlags
        // on a span not yet attached, which the framework reports as 0.
        spannable.setSpan(underlineSpan, 0, title.length(), spannable.getSpanFlags(underlineSpan));
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
        Intent intent = getIntent();
        if (intent != null) {
            this.registrationBundle = intent.getBundleExtra("nkl_key_registration_bundle");
        }
        // A missing bundle, whether the intent or the extra is absent, finishes the activity right
        // after its layout is set.
        if (this.registrationBundle == null) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nkl_user_registration_complete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the complete item finishes the screen; every other item goes to the superclass.
        if (item.getItemId() != R.id.menu_common_complete) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(128);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(128);
    }
}
