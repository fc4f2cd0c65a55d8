/*
 * Shows the credit settings screen: a switch that turns credit stamping on or off, three rows that
 * open the type, time-range and place-range screens, and a preview of the currently selected
 * credit. onCreate finds the views and attaches the listeners once. onResume reloads the selected
 * credit from the database each time the screen comes to the front, so changes made in the child
 * screens show up in the preview, and then restores the switch from preferences. Toggling the
 * switch writes the "add_credit" preference and sets whether the three rows accept clicks. A test
 * button composites two fixed credits onto an image file and writes the result as a JPEG.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.app.ActionBar;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.media.CreditDatabaseHelper;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Credit settings.
 */

public class CP1CreditAddCreditActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Its listener is this activity, so every state change goes through onCheckedChanged.
     */
    Switch addCreditSwitch;

    /**
     * Gravity flag combinations, for example Gravity.TOP|Gravity.LEFT is 48|3 = 51.
     */
    final int GRAVITY_TOP_LEFT     = Gravity.TOP|Gravity.LEFT;
    final int GRAVITY_TOP_RIGHT    = Gravity.TOP|Gravity.RIGHT;
    final int GRAVITY_CENTER       = Gravity.CENTER;
    final int GRAVITY_BOTTOM_LEFT  = Gravity.BOTTOM|Gravity.LEFT;
    final int GRAVITY_BOTTOM_RIGHT = Gravity.BOTTOM|Gravity.RIGHT;

    int initialFlag = 1;

    /**
     * Copies of the loaded credit's fields, refreshed on every onResume before the preview views
     * are updated.
     */
    int credit1Gravity = 0;
    int credit2Gravity = 0;
    String credit1Text;
    String credit2Text;
    /**
     * Filled from the item's padding field and passed to setImageResource as a drawable resource
     * id.
     */
    int credit1LogoResId = 0;
    int credit2LogoResId = 0;

    RelativeLayout typeLayout;
    RelativeLayout timeRangeLayout;
    RelativeLayout placeRangeLayout;

    /**
     * Shows creditState.imageRes as the background of the preview.
     */
    ImageView previewImage = null;
    /**
     * Created once in onCreate at 216 x 72 pixels and reused for the primary logo view placed in
     * onResume.
     */
    FrameLayout.LayoutParams logoLayoutParams = null;

    /**
     * Created in onCreate and used by the switch listener and by onResume, so it must exist before
     * the switch can fire.
     */
    private PreferenceStore prefs = null;
    /**
     * Replaced on each successful load in onResume; if loading throws, it keeps the credit from
     * the previous resume.
     */
    private CreditPreview creditState;

    /**
     * Read from the "add_credit" preference, which defaults to true when it has never been
     * written.
     */
    private boolean addCreditEnabled = false;

    private final int MODE_FIRST = 1;
    private final int MODE_SECOND = 2;
    private final int MODE_THIRD = 3;
    private final int MODE_FOURTH = 4;

    private final int CODE_TEN = 10;
    private final int CODE_ELEVEN = 11;

    private final int TYPE_ONE = 1;
    private final int TYPE_TWO = 2;
    private final int TYPE_THREE = 3;
    private final int TYPE_FOUR = 4;
    private final int TYPE_FIVE = 5;
    private final int TYPE_SIX = 6;

    final int CODE_100 = 100;
    final int CODE_101 = 101;
    final int CODE_102 = 102;

    final int CODE_200 = 200;
    final int CODE_201 = 201;
    final int CODE_202 = 202;

    final int CODE_300 = 300;
    final int CODE_301 = 301;
    final int CODE_302 = 302;
    final int CODE_303 = 303;
    final int CODE_304 = 304;

    final int CODE_400 = 400;
    final int CODE_401 = 401;
    final int CODE_402 = 402;
    final int CODE_403 = 403;

    /**
     * The three setting rows accept clicks only while the switch is on, and the new state is
     * written with commit, which stores it synchronously before returning.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
        boolean clickable = state;

        typeLayout.setClickable(clickable);
        timeRangeLayout.setClickable(clickable);
        placeRangeLayout.setClickable(clickable);

        prefs.editor.putBoolean("add_credit", state);
        prefs.editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once and declared final so the click listeners below can capture them.
        final Intent typeIntent;
        final Intent timeIntent;
        final Intent placeIntent;

        setContentView(R.layout.cp1_credit_add_credit);

        ActionBar appBar = getActionBar();
        appBar.setDisplayHomeAsUpEnabled(true);
        appBar.setHomeButtonEnabled(true);
        appBar.setTitle(R.string.I_4617);

        typeIntent      = new Intent(this, CP2_1CreditSetCreditTypeActivity.class);
        timeIntent      = new Intent(this, CP2_2CreditSetCreditTimeActivity.class);
        // The place-range screen comes from a different package than the other two targets.
        placeIntent     = new Intent(this, com.belvelia.snapbridge.cmruact.ui.etc.NkLCreditPlaceRangeActivity.class);

        addCreditSwitch = (Switch)findViewById(R.id.addCreditSwitch);
        // The listener is attached here so that the setChecked call in onResume also reapplies
        // clickability and the preference, but only when that call actually changes the checked
        // state.
        addCreditSwitch.setOnCheckedChangeListener(this);

        previewImage = (ImageView) findViewById(R.id.previewImage);
        // Raw pixel sizes, not density-scaled; onResume reuses this object for the first logo and
        // copies its width and height for the second.
        logoLayoutParams = new FrameLayout.LayoutParams(216, 72);

        prefs = new PreferenceStore(this);

        typeLayout = (RelativeLayout) findViewById(R.id.type);
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(typeIntent);
            }
        });

        timeRangeLayout = (RelativeLayout) findViewById(R.id.timeRangeSetting);
        timeRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(timeIntent);
            }
        });

        placeRangeLayout = (RelativeLayout)findViewById(R.id.placeRangeSetting);
        placeRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(placeIntent);
            }
        });

        // Renders two test credits onto a sample image and saves the result as JPEG.
        ((Button)findViewById(R.id.button3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields of creditInfo are reused as file paths: name is the source image,
                // value the output file and description the stamp image.
                CreditInfo creditInfo;
                CreditDrawer creditDrawer;

                creditInfo = new CreditInfo();
                creditInfo.name = "/mnt/emmc/hoge.jpg";
                creditInfo.value = "/mnt/emmc/hogeConv.jpg";
                creditInfo.description = "/mnt/emmc/stamp.jpg";
                creditInfo.primaryItem = new CreditItem(true, 6, 0, 20, -1, "TEST1", 0, 3);
                creditInfo.secondaryItem = new CreditItem(true, 1, 0, 30, -1, "TEST23456789123456789123456789", 0, 4);
                creditDrawer = new CreditDrawer();
                // decodeFile returns null when the file is missing or cannot be decoded, and in
                // that case nothing is drawn or written.
                Bitmap source = BitmapFactory.decodeFile(creditInfo.name);
                boolean loaded = false;
                if (source != null) {
                    creditDrawer.width = source.getWidth();
                    creditDrawer.height = source.getHeight();
                    // The decoded image is copied onto a new ARGB_8888 bitmap, because a Canvas
                    // needs a mutable bitmap and decoded bitmaps may be immutable.
                    creditDrawer.bitmap = Bitmap.createBitmap(creditDrawer.width, creditDrawer.height, Bitmap.Config.ARGB_8888);
                    if (creditDrawer.bitmap != null) {
                        creditDrawer.canvas = new Canvas(creditDrawer.bitmap);
                        creditDrawer.canvas.drawBitmap(source, 0.0F, 0.0F, null);
                        loaded = true;
                    }
                }
                if (loaded) {
                    // Kind 6 is a logo stamp; other kinds are drawn as text.
                    if (creditInfo.primaryItem.enabled) {
                        if (creditInfo.primaryItem.kind == 6) {
                            creditDrawer.drawBitmap(creditInfo.description, creditInfo.primaryItem);
                        } else {
                            creditDrawer.drawText(creditInfo.primaryItem);
                        }
                    }
                    // The secondary item is drawn after the primary one, so where the two overlap
                    // it ends up on top.
                    if (creditInfo.secondaryItem.enabled) {
                        if (creditInfo.secondaryItem.kind == 6) {
                            creditDrawer.drawBitmap(creditInfo.description, creditInfo.secondaryItem);
                        } else {
                            creditDrawer.drawText(creditInfo.secondaryItem);
                        }
                    }

                    // The output file is overwritten at JPEG quality 100.
                    String filePath = creditInfo.value;
                    try {
                        FileOutputStream fos = new FileOutputStream(new File(filePath));
                        Bitmap image = creditDrawer.bitmap;
                        image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation ends this screen, and the event is still passed to super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        TextView creditView1;
        ImageView logoView1;
        TextView creditView2;
        ImageView logoView2;

        // A database connection is opened for each resume and closed as soon as the credit has
        // been loaded.
        SQLiteDatabase db = new CreditDatabaseHelper(CP1CreditAddCreditActivity.this).getWritableDatabase();
        try {
            // The credit is chosen by the selection number stored in preferences.
            creditState = CreditDatabaseHelper.loadCredit(db, prefs.getCreditSelectNum());
        } catch (Exception e) {
            // Do nothing
        }
        db.close();

        creditView1 = (TextView) findViewById(R.id.creditTxt);
        logoView1 = (ImageView) findViewById(R.id.logoStamp);
        creditView2 = (TextView) findViewById(R.id.creditTxt2);
        logoView2 = (ImageView) findViewById(R.id.logoStamp2);

        // position is used directly as Gravity flags, so a stored 51 places the view at top-left.
        credit1Gravity = creditState.primaryItem.position;
        credit2Gravity = creditState.secondaryItem.position;
        credit1Text = creditState.primaryItem.text;
        credit2Text = creditState.secondaryItem.text;
        credit1LogoResId = creditState.primaryItem.padding;
        credit2LogoResId = creditState.secondaryItem.padding;
        previewImage.setImageResource(creditState.imageRes);

        // Kinds 1 to 5 are shown as text with the logo hidden, and kind 6 shows the logo; any
        // other kind leaves both views as they were. The kind-6 branch does not change the text
        // view's visibility.
        if (creditState.primaryItem.enabled) {
            switch (creditState.primaryItem.kind) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                creditView1.setText(credit1Text);
                creditView1.setGravity(credit1Gravity);
                creditView1.setVisibility(View.VISIBLE);
                logoView1.setVisibility(View.INVISIBLE);
                break;
            case 6:
                // The shared params object is modified and then assigned again, so the first logo
                // takes this resume's gravity and margins.
                logoLayoutParams.gravity = credit1Gravity;
                logoLayoutParams.topMargin = 48;
                logoLayoutParams.bottomMargin = 16;
                logoView1.setLayoutParams(logoLayoutParams);
                logoView1.setImageResource(credit1LogoResId);
                logoView1.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        } else {
            creditView1.setVisibility(View.INVISIBLE);
            logoView1.setVisibility(View.INVISIBLE);
        }
        if (creditState.secondaryItem.enabled) {
            switch (creditState.secondaryItem.kind) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                creditView2.setText(credit2Text);
                creditView2.setGravity(credit2Gravity);
                creditView2.setVisibility(View.VISIBLE);
                logoView2.setVisibility(View.INVISIBLE);
                break;
            case 6:
                // A separate params object, 216 x 72 copied from the shared one, so that the
                // second logo's gravity does not overwrite the first logo's.
                FrameLayout.LayoutParams logo2LayoutParams = new FrameLayout.LayoutParams(logoLayoutParams.width, logoLayoutParams.height);
                logo2LayoutParams.gravity = credit2Gravity;
                logo2LayoutParams.topMargin = 48;
                logo2LayoutParams.bottomMargin = 16;
                logoView2.setLayoutParams(logo2LayoutParams);
                logoView2.setImageResource(credit2LogoResId);
                logoView2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        } else {
            creditView2.setVisibility(View.INVISIBLE);
            logoView2.setVisibility(View.INVISIBLE);
        }

        // setChecked calls onCheckedChanged only when the state differs from the switch's current
        // state.
        addCreditEnabled = prefs.prefs.getBoolean("add_credit", true);
        addCreditSwitch.setChecked(addCreditEnabled);
    }
}
