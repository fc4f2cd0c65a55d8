/*
 * Lets the user place the shoot-date credit at one of five positions (four corners or the center)
 * and stores it as the credit saved under key 4. onCreate loads that credit, seeds selectedGravity
 * from it, and makes a tap on the position row open a popup. Each of the popup's five cells
 * updates the preview gravity, the position label and selectedGravity, then closes the popup.
 * onResume redraws the preview from the loaded credit, so a popup choice lives only in
 * selectedGravity until the confirm item uses it. Confirm builds a fresh credit from it, saves it,
 * stores 4 through setCreditSelectNum and returns to the credit-add screen, while the home item
 * leaves without saving.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.media.CreditDatabaseHelper;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.settings.PopupHelper;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

/** 画像撮影日時位置設定画面表示用クラス. */
public class CP3_9CreditSetCreditRecordDateActivity extends BaseActivity {

    /**
     * Set to this in onCreate so the anonymous click listeners can hand the activity to
     * PopupHelper.showPopup.
     */
    Activity activity = null;
    /**
     * One dialog is created per activity and reused for every opening of the popup; each opening
     * looks its five cells up again and replaces their listeners.
     */
    Dialog dialog = null;
    PopupHelper positionPopup = new PopupHelper();
    /**
     * Preview of the credit text; its gravity follows the chosen position.
     */
    TextView creditText = null;
    /**
     * Label naming the chosen position; each of the five gravities maps to one fixed string
     * resource, and the popup handlers and onResume use the same mapping.
     */
    TextView shootDateText = null;
    /**
     * Gravity flag combinations used as position values; one of them is written to
     * CreditItem.position on confirm, and they equal the literals onResume switches on, so
     * changing one changes what is saved and what onResume recognises.
     */
    final int gravityLeftTop    = Gravity.LEFT|Gravity.TOP;
    final int gravityRightTop    = Gravity.RIGHT|Gravity.TOP;
    final int gravityCenter   = Gravity.CENTER;
    final int gravityLeftBottom    = Gravity.LEFT|Gravity.BOTTOM;
    final int gravityRightBottom    = Gravity.RIGHT|Gravity.BOTTOM;
    /**
     * The stored position, once onCreate has loaded it; saved on confirm if no choice was made in
     * the popup during this visit.
     */
    int selectedGravity = gravityRightBottom;
    /**
     * Key under which this screen loads and saves its credit; it is also the kind of the saved
     * primary item and the type of the saved preview.
     */
    private final int dateItemType = 4;

    CreditDatabaseHelper dbHelper;
    PreferenceStore prefHelper;
    /**
     * Holds the loaded credit until confirm replaces it with the newly built one; onResume reads
     * its primary item, not selectedGravity.
     */
    CreditPreview creditPreview;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp3_9_credit_set_credit_record_date);

        // ActionBar設定
        final ActionBar actionBar = getActionBar();
        // Up navigation arrives in onOptionsItemSelected as android.R.id.home, which only finishes
        // the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4636);

        // The no-title feature has to be requested before any content is set on the dialog, so it
        // is done once here rather than on each opening.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        dbHelper = new CreditDatabaseHelper(this);
        // A writable connection is opened although only a load happens here; it is closed right
        // after the try whether or not the load threw.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Any exception from the load is swallowed, which leaves creditPreview null and
            // selectedGravity at its right-bottom default.
            creditPreview = CreditDatabaseHelper.loadCredit(db, dateItemType);
            // For example, a stored Gravity.LEFT|Gravity.TOP stays the selection until a popup
            // cell is tapped.
            selectedGravity = creditPreview.primaryItem.position;
        } catch (final Exception e) {
            // 失敗時
        }
        db.close();
        // Used only at confirm, where the preference write happens only if the save did not throw.
        prefHelper = new PreferenceStore(this);

        shootDateText = (TextView) findViewById(R.id.shootDatePosition);
        creditText    = (TextView) findViewById(R.id.creditTxt);

        // Tapping anywhere on this row opens the position popup; the cell listeners are bound on
        // every tap because the cells are looked up from the dialog only after showPopup has run.
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.positionLayout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                PopupHelper.showPopup(dialog, R.layout.select_position_popup, R.id.selectPositionPopup, activity);

                // All five cell listeners share one body that switches on the clicked view's id,
                // so each listener only ever takes its own branch; a tap on this cell always lands
                // in R.id.leftTop.
                final View leftTopLayout = dialog.findViewById(R.id.leftTop);
                leftTopLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // Each branch keeps three things in step: preview gravity, position label
                        // and selectedGravity; an id outside the five would change none of them
                        // but would still close the popup.
                        switch(v.getId()) {
                            case R.id.leftTop:

                                creditText.setGravity(gravityLeftTop);
                                shootDateText.setText(R.string.I_4656);
                                selectedGravity = gravityLeftTop;
                                break;

                            case R.id.rightTop:

                                creditText.setGravity(gravityRightTop);
                                shootDateText.setText(R.string.I_4655);
                                selectedGravity = gravityRightTop;
                                break;

                            case R.id.center:

                                creditText.setGravity(gravityCenter);
                                shootDateText.setText(R.string.I_4657);
                                selectedGravity = gravityCenter;
                                break;

                            case R.id.leftBottom:

                                creditText.setGravity(gravityLeftBottom);
                                shootDateText.setText(R.string.I_4659);
                                selectedGravity = gravityLeftBottom;
                                break;

                            case R.id.rightBottom:

                                creditText.setGravity(gravityRightBottom);
                                shootDateText.setText(R.string.I_4658);
                                selectedGravity = gravityRightBottom;
                                break;
                        }

                        // The popup closes after any cell tap; nothing reaches the database until
                        // the confirm item is chosen.
                        dialog.cancel();
                    }
                });

                // Same switch as the left-top listener; since this view was found by
                // R.id.leftBottom, only that branch runs.
                final View leftBottomLayout = dialog.findViewById(R.id.leftBottom);
                leftBottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        switch(v.getId()) {
                            case R.id.leftTop:

                                creditText.setGravity(gravityLeftTop);
                                shootDateText.setText(R.string.I_4656);
                                selectedGravity = gravityLeftTop;
                                break;

                            case R.id.rightTop:

                                creditText.setGravity(gravityRightTop);
                                shootDateText.setText(R.string.I_4655);
                                selectedGravity = gravityRightTop;
                                break;

                            case R.id.center:

                                creditText.setGravity(gravityCenter);
                                shootDateText.setText(R.string.I_4657);
                                selectedGravity = gravityCenter;
                                break;

                            case R.id.leftBottom:

                                creditText.setGravity(gravityLeftBottom);
                                shootDateText.setText(R.string.I_4659);
                                selectedGravity = gravityLeftBottom;
                                break;

                            case R.id.rightBottom:

                                creditText.setGravity(gravityRightBottom);
                                shootDateText.setText(R.string.I_4658);
                                selectedGravity = gravityRightBottom;
                                break;
                        }

                        dialog.cancel();
                    }
                });
                // Same switch again; only the R.id.rightTop branch runs for this cell.
                final View rightTopLayout = dialog.findViewById(R.id.rightTop);
                rightTopLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        switch(v.getId()) {
                            case R.id.leftTop:

                                creditText.setGravity(gravityLeftTop);
                                shootDateText.setText(R.string.I_4656);
                                selectedGravity = gravityLeftTop;
                                break;

                            case R.id.rightTop:

                                creditText.setGravity(gravityRightTop);
                                shootDateText.setText(R.string.I_4655);
                                selectedGravity = gravityRightTop;
                                break;

                            case R.id.center:

                                creditText.setGravity(gravityCenter);
                                shootDateText.setText(R.string.I_4657);
                                selectedGravity = gravityCenter;
                                break;

                            case R.id.leftBottom:

                                creditText.setGravity(gravityLeftBottom);
                                shootDateText.setText(R.string.I_4659);
                                selectedGravity = gravityLeftBottom;
                                break;

                            case R.id.rightBottom:

                                creditText.setGravity(gravityRightBottom);
                                shootDateText.setText(R.string.I_4658);
                                selectedGravity = gravityRightBottom;
                                break;
                        }

                        dialog.cancel();
                    }
                });
                // Same switch again; only the R.id.rightBottom branch runs for this cell.
                final View rightBottomLayout = dialog.findViewById(R.id.rightBottom);
                rightBottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        switch(v.getId()) {
                            case R.id.leftTop:

                                creditText.setGravity(gravityLeftTop);
                                shootDateText.setText(R.string.I_4656);
                                selectedGravity = gravityLeftTop;
                                break;

                            case R.id.rightTop:

                                creditText.setGravity(gravityRightTop);
                                shootDateText.setText(R.string.I_4655);
                                selectedGravity = gravityRightTop;
                                break;

                            case R.id.center:

                                creditText.setGravity(gravityCenter);
                                shootDateText.setText(R.string.I_4657);
                                selectedGravity = gravityCenter;
                                break;

                            case R.id.leftBottom:

                                creditText.setGravity(gravityLeftBottom);
                                shootDateText.setText(R.string.I_4659);
                                selectedGravity = gravityLeftBottom;
                                break;

                            case R.id.rightBottom:

                                creditText.setGravity(gravityRightBottom);
                                shootDateText.setText(R.string.I_4658);
                                selectedGravity = gravityRightBottom;
                                break;
                        }

                        dialog.cancel();
                    }
                });
                // Same switch again; only the R.id.center branch runs for this cell.
                final View centerLayout = dialog.findViewById(R.id.center);
                centerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        switch(v.getId()) {
                            case R.id.leftTop:

                                creditText.setGravity(gravityLeftTop);
                                shootDateText.setText(R.string.I_4656);
                                selectedGravity = gravityLeftTop;
                                break;

                            case R.id.rightTop:

                                creditText.setGravity(gravityRightTop);
                                shootDateText.setText(R.string.I_4655);
                                selectedGravity = gravityRightTop;
                                break;

                            case R.id.center:

                                creditText.setGravity(gravityCenter);
                                shootDateText.setText(R.string.I_4657);
                                selectedGravity = gravityCenter;
                                break;

                            case R.id.leftBottom:

                                creditText.setGravity(gravityLeftBottom);
                                shootDateText.setText(R.string.I_4659);
                                selectedGravity = gravityLeftBottom;
                                break;

                            case R.id.rightBottom:

                                creditText.setGravity(gravityRightBottom);
                                shootDateText.setText(R.string.I_4658);
                                selectedGravity = gravityRightBottom;
                                break;
                        }

                        dialog.cancel();
                    }
                });

            }
        });

    }

    /**
     * CP3-9で使用するオプションメニューインフレータ
     * @param menu メニュー
     * @return true 本メニューを表示　false本メニューを非表示
     *  */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cp3_6_credit_actionber, menu);
        // Returning true shows the inflated menu, whose items are handled in
        // onOptionsItemSelected.
        return true;
    }

    /**
     * CP3_6_Credit_ActionBer処理
     * @param item (本メニューで選択されているアイテムID)
     * @return (boolean処理の終了通知)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        final int id = item.getItemId();

        // Both handled ids still fall through to super.onOptionsItemSelected at the end, as does
        // any other id.
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_enter:

                final Intent intent = new Intent(this, CP1CreditAddCreditActivity.class);

                // Only the position comes from this screen: kind is 4, the text is the fixed
                // string date, and order, text size, color and padding are all 0.
                final CreditItem primaryItem = new CreditItem(
                        true, dateItemType, 0, 0, 0, "date", 0, selectedGravity);
                // The second row is written disabled and with empty text, so a date credit has a
                // single active row.
                final CreditItem secondaryItem = new CreditItem(false, 0, 0, 0, 0, "", 0, 0);
                // Replaces the loaded credit, so from here on creditPreview matches what is being
                // saved.
                creditPreview = new CreditPreview(
                        dateItemType, R.drawable.credit_preview_date, primaryItem, secondaryItem);
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    // Saved under key 4, the key onCreate loads from, so reopening the screen
                    // shows this position.
                    CreditDatabaseHelper.saveCredit(db, creditPreview, dateItemType);
                    // Placed after the save inside the try, so a save that throws also skips this
                    // preference write; the exception is swallowed and navigation goes ahead
                    // anyway.
                    prefHelper.setCreditSelectNum(4);
                } catch (final Exception e) {
                    // 失敗時
                }
                db.close();

                /* CP1画面へ遷移(遷移元の各画面を終了させる) */
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TOP closes any screens above an existing CP1CreditAddCreditActivity in its
                // task, and this screen then finishes as well.
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
          // Reads the loaded credit rather than selectedGravity, so every resume shows the stored
          // position even after a popup choice that has not been confirmed.
          final int gravity = creditPreview.primaryItem.position;
          // The preview shows the stored credit's text, which is the string date once this screen
          // has saved it.
          creditText.setText(creditPreview.primaryItem.text);
          creditText.setGravity(creditPreview.primaryItem.position);
          // A position outside the five combinations has already been applied as gravity above but
          // leaves the label as the layout set it.
          switch (gravity) {

              case Gravity.LEFT|Gravity.TOP:
                  shootDateText.setText(R.string.I_4656);
                  break;

              case Gravity.RIGHT|Gravity.TOP:
                  shootDateText.setText(R.string.I_4655);
                  break;

              // Gravity.CENTER centers on both axes; a value centered on one axis only does not
              // match this case.
              case Gravity.CENTER:
                  shootDateText.setText(R.string.I_4657);
                  break;

              case Gravity.LEFT|Gravity.BOTTOM:
                  shootDateText.setText(R.string.I_4659);
                  break;

              case Gravity.RIGHT|Gravity.BOTTOM:
                  shootDateText.setText(R.string.I_4658);
                  break;
          }
    }
}
