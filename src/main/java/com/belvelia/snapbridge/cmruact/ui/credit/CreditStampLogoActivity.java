/*
 * Shows four logo stamps and returns the drawable resource id of the tapped one to the caller in
 * the extra selected_logo. Each tap stores its stamp's id in selectedLogo and calls finish. The
 * overridden finish attaches the result before closing, so leaving by back, which also goes
 * through finish, reports RESULT_OK as well.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.media.CreditDatabaseHelper;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

/** ロゴスタンプ選択画面 */
public class CreditStampLogoActivity extends AppCompatActivity {

    PreferenceStore helper;
    CreditPreview creditPreview;
    CreditDatabaseHelper dbHelper;
    /**
     * Holds a drawable resource id rather than an index, so the caller has to compare it against
     * R.drawable ids.
     */
    private int selectedLogo = 0;
    private final int stampLogo1Res = R.drawable.stamp_logo_1;
    private final int stampLogo2Res = R.drawable.stamp_logo_2;
    private final int stampLogo3Res = R.drawable.stamp_logo_3;
    private final int stampLogo4Res = R.drawable.stamp_logo_4;
    private final int creditType = 3;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_select_logo_stamp);
        helper = new PreferenceStore(this);
        dbHelper = new CreditDatabaseHelper(this);
        // A load failure is swallowed and leaves creditPreview null; the connection is closed
        // either way.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            creditPreview = CreditDatabaseHelper.loadCredit(db, creditType);
        } catch (final Exception e) {
            // 失敗時
        }
        db.close();
        final ImageView logoImageA = (ImageView) findViewById(R.id.logoA);
        logoImageA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The value must be set before finish, because finish reads it to build the
                // result.
                selectedLogo = stampLogo1Res;
                finish();
            }
        });
        final ImageView logoImageAMono = (ImageView) findViewById(R.id.logoA_Mono);
        logoImageAMono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectedLogo = stampLogo2Res;
                finish();
            }
        });
        final ImageView logoImageACaption = (ImageView) findViewById(R.id.logoA_Caption);
        logoImageACaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectedLogo = stampLogo3Res;
                finish();
            }
        });
        final ImageView logoImageAMonoCaption = (ImageView) findViewById(R.id.logoA_MonoCaption);
        logoImageAMonoCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectedLogo = stampLogo4Res;
                finish();
            }
        });
    }

    /** Hands the tapped stamp (0 when none) back to the screen that asked for it. */
    @Override
    public void finish() {
        // setResult has to come before super.finish, since the result is taken when the activity
        // finishes; RESULT_OK is sent even when no stamp was chosen.
        setResult(RESULT_OK, new android.content.Intent().putExtra("selected_logo", selectedLogo));
        super.finish();
    }
}
