/*
 * Shows the confirmation screen after an interim user registration, with an action bar that has an
 * up button and an OK menu item. The up button only closes the screen. The OK item opens the
 * tutorial start screen and closes this one, but only on a first start as reported by
 * PreferenceStore.
 */
package com.belvelia.snapbridge.cmruact.ui.registration;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.tutorial.TU1TutorialStartActivity;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

public class UR5_1UserRegiInterimRegiSuccessActivity extends BaseActivity {

    private ActionBar actionBar = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ur5_1_user_regi_interim_regi_success);
        // getActionBar can return null when the theme has no action bar, and the calls below
        // assume one is present.
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4671);
    }


    @Override
    @SuppressWarnings("NullableProblems")
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.ur5_1_ok_actionbar, menu);
        return true;
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.finish:

                PreferenceStore preferenceStore = new PreferenceStore(this);
                // On any later start this branch opens nothing and leaves the screen showing, and
                // the item still reaches super below.
                if (preferenceStore.isFirstTimeStart()) {
                    final Context applicationContext = this;
                    Intent intent = new Intent(applicationContext, TU1TutorialStartActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
        // Every item, handled or not, is passed on to the base class.
        return super.onOptionsItemSelected(item);
    }
}
