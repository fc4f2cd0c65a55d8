/*
 * Lists the stamp types as tappable preview tiles and opens the editor for the one tapped.
 * onCreate takes StampSettings from the intent or builds defaults, renders each fixed type's
 * preview with sendCameraInfo, and fills two custom areas according to the stored count of
 * configured custom sets. Each tap first writes the chosen ItemType into creditSetting.activeType,
 * then passes the whole settings object to NkLCreditPresetSettingActivity for fixed types or to
 * NkLCreditCustomSettingActivity for custom ones. The count is read only in onCreate, so the tiles
 * reflect a change only when the activity is created again.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

public class NkLCreditTypeActivity extends BaseActivity {
    /**
     * Number of custom sets already configured; the values 0, 1 and 2 each give a different layout
     * of the custom areas and decide what addListener creates.
     */
    private int customSetCount = 0;
    private StampSettings creditSetting = null;
    private final int requestCustom1 = 1001;
    private final int requestCustom2 = 1002;

    /**
     * Renders one type's preview: the renderer is first given that type's logo drawable from
     * previewOf(type), then draws the bitmap for the type from the current settings.
     */
    private Bitmap sendCameraInfo(ItemType type) {
        StampBitmapRenderer stampBitmapRenderer = new StampBitmapRenderer();
        stampBitmapRenderer.initLogo(this.creditSetting.previewOf(type).drawableId, this);
        return stampBitmapRenderer.getStampBitmap(this.creditSetting, type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_type);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.creditSetting = (StampSettings) getIntent().getSerializableExtra("credit_setting_on_intent");
        // Without the extra, a fresh StampSettings built from resources is used, so the screen
        // still works when started without one.
        if (this.creditSetting == null) {
            this.creditSetting = new StampSettings(getResources());
        }
        this.customSetCount = super.getIntPref("key_credit_configured_customset_num");
        // Each fixed-type tile gets its preview, caption and a click handler that opens the preset
        // editor for that type.
        bindTypeItem(R.id.typeDate, R.string.IDS_UI_CP21_WHEN_TAKEN, ItemType.TYPE_DATE);
        bindTypeItem(R.id.typeInfo, R.string.IDS_UI_CP21_PHOTO_INFOMATION, ItemType.TYPE_INFO);
        bindTypeItem(R.id.typeComment, R.string.IDS_UI_CP21_COMMENT, ItemType.TYPE_COMMENT);
        bindTypeItem(R.id.typeLogo, R.string.IDS_UI_CP21_LOGO, ItemType.TYPE_LOGO);
        View view1 = findViewById(R.id.typeArea1);
        View view2 = findViewById(R.id.typeArea2);
        // Example: a count of 1 shows Custom1 in the first area and an add-new tile in the second;
        // a count of 2 shows both custom sets and no add tile.
        switch (this.customSetCount) {
            case 0:
                ImageView img1 = (ImageView) view1.findViewById(R.id.imageView_typePreview);
                img1.setImageResource(R.drawable.cp21_1);
                TextView txt1 = (TextView) view1.findViewById(R.id.textView_typeCaption);
                txt1.setText(R.string.IDS_UI_CP21_ADD_NEW_TYPE);
                view1.setOnClickListener(this.addListener);
                // With no custom set only one add tile is offered; the second area is hidden
                // (INVISIBLE) but keeps its space.
                view2.setVisibility(4);
                return;
            case 1:
                ImageView img12 = (ImageView) view1.findViewById(R.id.imageView_typePreview);
                img12.setImageBitmap(sendCameraInfo(ItemType.TYPE_CUSTOM1));
                TextView txt12 = (TextView) view1.findViewById(R.id.textView_typeCaption);
                txt12.setText(R.string.IDS_UI_CP21_CUSTOM1);
                view1.setOnClickListener(this.custom1Listener);
                ImageView img2 = (ImageView) view2.findViewById(R.id.imageView_typePreview);
                img2.setImageResource(R.drawable.cp21_1);
                TextView txt2 = (TextView) view2.findViewById(R.id.textView_typeCaption);
                txt2.setText(R.string.IDS_UI_CP21_ADD_NEW_TYPE);
                view2.setOnClickListener(this.addListener);
                return;
            case 2:
                ImageView img13 = (ImageView) view1.findViewById(R.id.imageView_typePreview);
                img13.setImageBitmap(sendCameraInfo(ItemType.TYPE_CUSTOM1));
                TextView txt13 = (TextView) view1.findViewById(R.id.textView_typeCaption);
                txt13.setText(R.string.IDS_UI_CP21_CUSTOM1);
                view1.setOnClickListener(this.custom1Listener);
                ImageView img22 = (ImageView) view2.findViewById(R.id.imageView_typePreview);
                img22.setImageBitmap(sendCameraInfo(ItemType.TYPE_CUSTOM2));
                TextView txt22 = (TextView) view2.findViewById(R.id.textView_typeCaption);
                txt22.setText(R.string.IDS_UI_CP22_CUSTOM2);
                view2.setOnClickListener(this.custom2Listener);
                return;
            // Any other count leaves both areas as laid out, with no click listeners.
            default:
                return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.showDisconnectDialog = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindTypeItem(int targetId, int captionId, final ItemType type) {
        View target = findViewById(targetId);
        ImageView preview = (ImageView) target.findViewById(R.id.imageView_typePreview);
        preview.setImageBitmap(sendCameraInfo(type));
        TextView caption = (TextView) target.findViewById(R.id.textView_typeCaption);
        caption.setText(captionId);
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // activeType is set before the settings object goes into the intent, so the editor
                // receives the type to work on.
                NkLCreditTypeActivity.this.creditSetting.activeType = type;
                Intent intent = new Intent(NkLCreditTypeActivity.this.getApplicationContext(), NkLCreditPresetSettingActivity.class);
                intent.putExtra("credit_setting_on_intent", NkLCreditTypeActivity.this.creditSetting);
                // Started with startActivity rather than for a result, so no result is delivered
                // back to this activity.
                NkLCreditTypeActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Opens the custom editor on the existing first custom set, passing custom number 0 and the
     * type's own label as the title; addListener instead passes 1 or 2 and the add-new title.
     */
    private final View.OnClickListener custom1Listener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            NkLCreditTypeActivity.this.creditSetting.activeType = ItemType.TYPE_CUSTOM1;
            int titleId = ItemType.TYPE_CUSTOM1.labelId;
            Intent intent = new Intent(NkLCreditTypeActivity.this.getApplicationContext(), NkLCreditCustomSettingActivity.class);
            intent.putExtra("credit_setting_on_intent", NkLCreditTypeActivity.this.creditSetting);
            intent.putExtra("credit_add_custom_number_on_intent", 0);
            intent.putExtra("credit_customsetting_title_on_intent", titleId);
            NkLCreditTypeActivity.this.startActivity(intent);
        }
    };
    /**
     * Same as custom1Listener, but for TYPE_CUSTOM2 and its label.
     */
    private final View.OnClickListener custom2Listener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            NkLCreditTypeActivity.this.creditSetting.activeType = ItemType.TYPE_CUSTOM2;
            int titleId = ItemType.TYPE_CUSTOM2.labelId;
            Intent intent = new Intent(NkLCreditTypeActivity.this.getApplicationContext(), NkLCreditCustomSettingActivity.class);
            intent.putExtra("credit_setting_on_intent", NkLCreditTypeActivity.this.creditSetting);
            intent.putExtra("credit_add_custom_number_on_intent", 0);
            intent.putExtra("credit_customsetting_title_on_intent", titleId);
            NkLCreditTypeActivity.this.startActivity(intent);
        }
    };
    // Adds the next custom type: slot 1 when none is configured, slot 2 when one is
    private final View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The number sent as credit_add_custom_number_on_intent matches the slot being
            // created, and both branches use the add-new string as the title.
            if (NkLCreditTypeActivity.this.customSetCount == 0) {
                NkLCreditTypeActivity.this.creditSetting.activeType = ItemType.TYPE_CUSTOM1;
                int titleId = R.string.IDS_UI_CP21_ADD_NEW_TYPE;
                Intent intent = new Intent(NkLCreditTypeActivity.this.getApplicationContext(), NkLCreditCustomSettingActivity.class);
                intent.putExtra("credit_setting_on_intent", NkLCreditTypeActivity.this.creditSetting);
                intent.putExtra("credit_add_custom_number_on_intent", 1);
                intent.putExtra("credit_customsetting_title_on_intent", titleId);
                NkLCreditTypeActivity.this.startActivity(intent);
                return;
            }
            // With a count of 2 or more nothing starts, and onCreate does not attach this listener
            // in that case.
            if (NkLCreditTypeActivity.this.customSetCount == 1) {
                NkLCreditTypeActivity.this.creditSetting.activeType = ItemType.TYPE_CUSTOM2;
                int titleId2 = R.string.IDS_UI_CP21_ADD_NEW_TYPE;
                Intent intent2 = new Intent(NkLCreditTypeActivity.this.getApplicationContext(), NkLCreditCustomSettingActivity.class);
                intent2.putExtra("credit_setting_on_intent", NkLCreditTypeActivity.this.creditSetting);
                intent2.putExtra("credit_add_custom_number_on_intent", 2);
                intent2.putExtra("credit_customsetting_title_on_intent", titleId2);
                NkLCreditTypeActivity.this.startActivity(intent2);
            }
        }
    };
}
