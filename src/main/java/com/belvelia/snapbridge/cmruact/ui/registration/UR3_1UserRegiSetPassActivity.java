/*
 * Lets a new user choose a password for the email carried in from the previous screen. Next checks
 * both fields and, only when they pass, opens UR4UserRegiLoginInfoConfirmActivity with the "email"
 * and "password" extras and finishes; home just finishes.
 */
package com.belvelia.snapbridge.cmruact.ui.registration;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

public class UR3_1UserRegiSetPassActivity extends BaseActivity {

    private ActionBar actionBar = null;

    private EditText passwordField;

    private EditText passwordConfirmField;

    private String emailAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ur3_1_user_regi_set_pass);

        actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4671);


        // Held only to be passed on unchanged.
        emailAddress = (String)getIntent().getExtras().get("email");
        passwordField = (EditText) findViewById(R.id.et_password);
        passwordConfirmField = (EditText) findViewById(R.id.et_password_more);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       int id = item.getItemId();
       if (id == android.R.id.home) {
    	   finish();
       } else if (id == R.id.next) {
           boolean match = true;
           String passWord = passwordField.getText().toString();
           String passWordCon = passwordConfirmField.getText().toString();
           // Both fields must be 8 to 20 characters, inclusive. Seven characters fail with I_4677,
           // 8 and 20 pass, and 21 fail.
           if (passWord.isEmpty() || passWordCon.isEmpty() || passWord.length() < 8 || passWordCon.length() < 8
        		   || passWord.length() > 20 || passWordCon.length() > 20) {
        	   Toast.makeText(this, getString(R.string.I_4677), Toast.LENGTH_SHORT).show();
        	   match = false;
           } else if (!passWord.equals(passWordCon)) {
               Toast.makeText(this, getString(R.string.M_683), Toast.LENGTH_SHORT).show();
               match = false;
           }
           if (match) {
        	   Intent intent;
        	   intent = new Intent(this, UR4UserRegiLoginInfoConfirmActivity.class);
        	   intent.putExtra("email", emailAddress);
        	   // Read again from the field; it equals passWord, since the check has just passed.
        	   intent.putExtra("password", passwordField.getText().toString());
        	   startActivity(intent);
        	   finish();
           }
       }
       // Called for every item, whether it was handled here or not.
       return super.onOptionsItemSelected(item);
    }
}
