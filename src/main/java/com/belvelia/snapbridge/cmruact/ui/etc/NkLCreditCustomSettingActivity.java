/*
 * Lets the user edit the two stamp slots of a custom credit stamp set while watching a rendered
 * preview. onCreate takes a StampSettings object from the launching intent, or builds a new one,
 * and loads saved preferences into it when the saved flag is set. It then draws the preview.
 * onResume builds a list of rows for each slot, and each row's click opens a dialog tagged with a
 * ParamType name. Dialog results come back through onConfirm, which writes into the shared
 * settingSlots array and redraws the preview. The apply menu item saves everything to preferences
 * and hands the settings on to NkLCreditAddActivity.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Serves as the listener for the text, logo and single-choice dialogs it opens, and their
 * confirmed results all arrive in onConfirm, which tells them apart by fragment tag.
 */
public class NkLCreditCustomSettingActivity extends BaseActivity
        implements TextInputDialog.TextInputListener, LogoSelectDialog.LogoSelectListener, SingleChoiceDialog.SingleChoiceListener {

    /**
     * Working settings for every credit type, read and written throughout this screen. It is
     * replaced wholesale by the object returned from the stamp-selection screen in
     * onActivityResult, and it is put into the intents for the preview, selection and add screens.
     */
    StampSettings creditSettings = null;
    /**
     * Slots of the current set as returned by creditSettings.currentItems(), indexed by
     * SetNumber.index. Each slot has an enabled flag, a stamp type and one item per StampType
     * index. Dialog results and restored preferences are written through this array, and it is
     * read again whenever creditSettings is replaced.
     */
    private StampSlot[] settingSlots;
    /**
     * Number taken from the launching intent, 0 when the extra is absent; apply stores it under
     * key_credit_configured_customset_num only when it is above 0.
     */
    private int customNumber = 0;
    /**
     * Holds the bitmap drawn by postNfcTagEvent; clicking it opens the full preview screen.
     */
    private ImageView previewImage;

    /**
     * Returns the summary for a slot's header row: the label of the given stamp type when the slot
     * is enabled, otherwise the common OFF text. The enabled flag is read from settingSlots, while
     * the type comes from the caller.
     */
    private String getStateText(final SetNumber setNum, final StampType type) {
        final String off = getString(R.string.IDS_COMMON_OFF);
        return settingSlots[setNum.index].enabled
                ? getString(type.labelId)
                : off;
    }

    /**
     * Appends a divider and a font-style row for one slot to settingView. The row shows the label
     * of the style stored in the slot's current item. Its click opens a three-way
     * SingleChoiceDialog, and the result is applied in onConfirm under the PARAM_FONTSTYLE tag.
     */
    private void addFontStyleItem(final LayoutInflater inflater, final LinearLayout settingView, final SetNumber setNum) {
        final View divider;
        divider = inflater.inflate(R.layout.layout_divider, settingView, false);
        settingView.addView(divider, -1);

        final View item;
        item = inflater.inflate(R.layout.layout_list_item_2, settingView, false);

        final int stampIndex;
        // Item index that this row edits, fixed when the row is built. If the slot's stamp type
        // changes, refreshSettingItems has to rebuild the rows, or a click would still edit the
        // item of the old type.
        stampIndex = settingSlots[setNum.index].type.index;

        final FontStyle now;
        now = settingSlots[setNum.index].currentItem().style;

        final TextView title;
        title = (TextView) item.findViewById(R.id.textView_title);
        title.setText(getString(R.string.IDS_UI_CP31_FONT_STYLE));

        final TextView state;
        state = (TextView) item.findViewById(R.id.textView_state);
        state.setText(getString(now.labelId));

        settingView.addView(item, -1);

        // bind stores the slot index, item index and state view in the listener and returns it, so
        // each row carries its own copy of these values.
        item.setOnClickListener(new View.OnClickListener() {
            private int settingIndex;
            private int stampIndex;
            private TextView stateText;

            public final View.OnClickListener bind(final int settingIndex, final int stampIndex, final TextView stateText) {
                this.settingIndex = settingIndex;
                this.stampIndex = stampIndex;
                this.stateText = stateText;
                return this;
            }

            @Override
            public final void onClick(View v) {

                final SingleChoiceDialog dialog = new SingleChoiceDialog();
                // onConfirm turns the chosen position back into a FontStyle with
                // CreditKeys.enumFromId, so this list order is what that mapping relies on.
                final CharSequence[] items = new CharSequence[]{
                        getString(FontStyle.STYLE_NORMAL.labelId),
                        getString(FontStyle.STYLE_BOLD.labelId),
                        getString(FontStyle.STYLE_ITALIC.labelId)
                };

                // Read again at click time rather than taken at build time, so after a confirmed
                // change the dialog opens on the new choice even though the row is not rebuilt.
                final FontStyle now = settingSlots[this.settingIndex].items[stampIndex].style;

                // The slot and item indexes travel with the dialog and come back through getX and
                // getY. stateText is the view that onConfirm relabels once a choice is made.
                dialog.setup(this.settingIndex, stampIndex, now.index, stateText, items, R.string.IDS_UI_CP31_FONT_STYLE);
                //選択肢を新規Dialogで選択させる
                dialog.show(getSupportFragmentManager(), ParamType.PARAM_FONTSTYLE.toString());
            }
        }.bind(setNum.index, stampIndex, state));

    }

    /**
     * 設定項目の内容を現在の状態に応じて表示/非表示する
     */
    private void refreshSettingItems(final SetNumber setNum) {
        //--- 現在は各スタンプタイプ毎に無条件で項目を設定 ---
        final StampType stampType;
        // The slot's stamp type decides which rows are built below: user comment adds a text row,
        // and user logo gets only logo and position rows.
        stampType = settingSlots[setNum.index].type;

        final LinearLayout settingView;
        // Each call clears the container and rebuilds it completely, so calling it again for the
        // same slot never stacks duplicate rows.
        settingView = getSettingLayout(setNum);

        // 中身を全消去
        settingView.removeAllViews();

        //--- OFF ---
        if (!settingSlots[setNum.index].enabled) {
            // A disabled slot keeps an empty container, so none of its detail rows can be opened
            // until it is enabled on the stamp-selection screen.
            return;        //処理終了
        }

        final LayoutInflater inflater;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //スタンプタイプごとに表示する項目を変更
        switch (stampType) {
            // Each of the four plain text stamp types gets the same four rows in the same order:
            // style, size, color, position.
            case STAMP_PHOTO_INFO:
                //撮影情報
                // フォントスタイル
                addFontStyleItem(inflater, settingView, setNum);
                // サイズ選択
                addSizeItem(inflater, settingView, setNum);
                // 文字カラー
                addColorItem(inflater, settingView, setNum);
                // 位置選択
                addPlaceItem(inflater, settingView, setNum);
                break;
            case STAMP_EXIF_COPYRIGHT:
                //著作権情報
                // フォントスタイル
                addFontStyleItem(inflater, settingView, setNum);
                // サイズ選択
                addSizeItem(inflater, settingView, setNum);
                // 文字カラー
                addColorItem(inflater, settingView, setNum);
                // 位置選択
                addPlaceItem(inflater, settingView, setNum);
                break;
            case STAMP_EXIF_COMMENT:
                // コメント
                // フォントスタイル
                addFontStyleItem(inflater, settingView, setNum);
                // サイズ選択
                addSizeItem(inflater, settingView, setNum);
                // 文字カラー
                addColorItem(inflater, settingView, setNum);
                // 位置選択
                addPlaceItem(inflater, settingView, setNum);
                break;
            case STAMP_PHOTO_DATE:
                //撮影日
                // フォントスタイル
                addFontStyleItem(inflater, settingView, setNum);
                // サイズ選択
                addSizeItem(inflater, settingView, setNum);
                // 文字カラー
                addColorItem(inflater, settingView, setNum);
                // 位置選択
                addPlaceItem(inflater, settingView, setNum);
                break;
            // User comment adds a free-text row after the four shared rows; its text is kept in
            // the STAMP_USER_COMMENT item of the slot.
            case STAMP_USER_COMMENT:
                // ユーザーコメント
                // フォントスタイル
                addFontStyleItem(inflater, settingView, setNum);
                // サイズ選択
                addSizeItem(inflater, settingView, setNum);
                // 文字カラー
                addColorItem(inflater, settingView, setNum);
                // 位置選択
                addPlaceItem(inflater, settingView, setNum);

                // テキスト入力
                addTextItem(inflater, settingView, setNum);
                break;
            // User logo has no font rows; only the logo choice and its position are editable.
            case STAMP_USER_LOGO:
                // ユーザーロゴ
                // ロゴ画像
                addLogoItem(inflater, settingView, setNum);
                // 位置選択
                addPlaceItem(inflater, settingView, setNum);
                break;
            // Any other type leaves the container empty even when the slot is enabled.
            default:
                break;
        }

    }

    /**
     * Maps a set number to its container: SETNUM_1 gives layout_setting1, SETNUM_2 gives
     * layout_setting2, and any other value gives null.
     */
    private LinearLayout getSettingLayout(SetNumber setNum) {
        final int resId;
        if (setNum == SetNumber.SETNUM_1) {
            resId = R.id.layout_setting1;

        } else if (setNum == SetNumber.SETNUM_2) {
            resId = R.id.layout_setting2;

        } else {
            return null;
        }
        return (LinearLayout) findViewById(resId);
    }


    /**
     * Adds a divider and a size row, built the same way as the font-style row. Its dialog lists
     * large, middle and small and reports under PARAM_SIZE.
     */
    private void addSizeItem(final LayoutInflater inflater, final LinearLayout settingView, final SetNumber setNum) {
        final View divider;
        divider = inflater.inflate(R.layout.layout_divider, settingView, false);
        settingView.addView(divider, -1);

        final View item;
        item = inflater.inflate(R.layout.layout_list_item_2, settingView, false);

        final int stampIndex;
        stampIndex = settingSlots[setNum.index].type.index;

        final SizeType now;
        now = settingSlots[setNum.index].currentItem().size;


        final TextView title;
        title = (TextView) item.findViewById(R.id.textView_title);
        title.setText(getString(R.string.IDS_UI_CP31_SIZE));

        final TextView state;
        state = (TextView) item.findViewById(R.id.textView_state);
        state.setText(getString(now.labelId));

        settingView.addView(item, -1);

        item.setOnClickListener(new View.OnClickListener() {
            private int settingIndex;
            private int stampIndex;
            private TextView stateText;

            public final View.OnClickListener bind(final int settingIndex, final int stampIndex, final TextView stateText) {
                this.settingIndex = settingIndex;
                this.stampIndex = stampIndex;
                this.stateText = stateText;
                return this;
            }

            @Override
            public final void onClick(View v) {

                final SingleChoiceDialog dialog = new SingleChoiceDialog();
                // enumFromId maps the chosen position back to a SizeType in onConfirm, so the
                // order large, middle, small is what that mapping relies on.
                final CharSequence[] items = new CharSequence[]{
                        getString(SizeType.SIZE_LARGE.labelId),
                        getString(SizeType.SIZE_MIDDLE.labelId),
                        getString(SizeType.SIZE_SMALL.labelId)
                };

                // Read at click time, so the dialog preselects the size from the last confirmed
                // result.
                final SizeType now = settingSlots[this.settingIndex].items[stampIndex].size;

                dialog.setup(this.settingIndex, stampIndex, now.index, stateText, items, R.string.IDS_UI_CP31_SIZE);
                //３択を新規Dialogで選択させる.
                dialog.show(getSupportFragmentManager(), ParamType.PARAM_SIZE.toString());
            }
        }.bind(setNum.index, stampIndex, state));


    }

    /**
     * Adds a divider and a text-color row whose dialog offers five colors and reports under
     * PARAM_COLOR.
     */
    private void addColorItem(final LayoutInflater inflater, final LinearLayout settingView, final SetNumber setNum) {
        final View divider;
        divider = inflater.inflate(R.layout.layout_divider, settingView, false);
        settingView.addView(divider, -1);

        final View item;
        item = inflater.inflate(R.layout.layout_list_item_2, settingView, false);

        final int stampIndex;
        stampIndex = settingSlots[setNum.index].type.index;

        final ColorType now;
        now = settingSlots[setNum.index].currentItem().color;

        final TextView title;
        title = (TextView) item.findViewById(R.id.textView_title);
        title.setText(getString(R.string.IDS_UI_CP31_COLOR));

        final TextView state;
        state = (TextView) item.findViewById(R.id.textView_state);
        state.setText(getString(now.labelId));

        settingView.addView(item, -1);

        item.setOnClickListener(new View.OnClickListener() {
            private int settingIndex;
            private int stampIndex;
            private TextView stateText;

            public final View.OnClickListener bind(final int settingIndex, final int stampIndex, final TextView stateText) {
                this.settingIndex = settingIndex;
                this.stampIndex = stampIndex;
                this.stateText = stateText;
                return this;
            }

            @Override
            public final void onClick(View v) {

                final SingleChoiceDialog dialog = new SingleChoiceDialog();
                // The chosen position is passed to enumFromId as a ColorType id, so this order of
                // white, black, dark gray, blue and brown is what onConfirm's mapping relies on.
                final CharSequence[] items = new CharSequence[]{
                        getString(ColorType.COLOR_WHITE.labelId),
                        getString(ColorType.COLOR_BLACK.labelId),
                        getString(ColorType.COLOR_DARK_GRAY.labelId),
                        getString(ColorType.COLOR_BLUE.labelId),
                        getString(ColorType.COLOR_BROWN.labelId),
                };

                final ColorType now = settingSlots[this.settingIndex].items[stampIndex].color;

                dialog.setup(this.settingIndex, stampIndex, now.index, stateText, items, R.string.IDS_UI_CP31_COLOR);
                //５択を新規Dialogで選択させる.
                dialog.show(getSupportFragmentManager(), ParamType.PARAM_COLOR.toString());
            }
        }.bind(setNum.index, stampIndex, state));

    }

    /**
     * Adds a divider and a position row. Unlike the other rows, its click opens a
     * PositionSelectDialog, and the dialog's mode depends on where the other slot's stamp sits.
     */
    private void addPlaceItem(final LayoutInflater inflater, final LinearLayout settingView, final SetNumber setNum) {
        final View divider;
        divider = inflater.inflate(R.layout.layout_divider, settingView, false);
        settingView.addView(divider, -1);

        final View item;
        item = inflater.inflate(R.layout.layout_list_item_2, settingView, false);

        final int stampIndex;
        stampIndex = settingSlots[setNum.index].type.index;

        final Placement now;
        now = settingSlots[setNum.index].currentItem().place;

        final TextView title;
        title = (TextView) item.findViewById(R.id.textView_title);
        title.setText(getString(R.string.IDS_UI_CP31_POSITION));

        final TextView state;
        state = (TextView) item.findViewById(R.id.textView_state);
        state.setText(getString(now.labelId));

        settingView.addView(item, -1);

        item.setOnClickListener(new View.OnClickListener() {
            private int settingIndex;
            private int stampIndex;
            private TextView stateText;

            public final View.OnClickListener bind(final int settingIndex, final int stampIndex, final TextView stateText) {
                this.settingIndex = settingIndex;
                this.stampIndex = stampIndex;
                this.stateText = stateText;
                return this;
            }

            @Override
            public final void onClick(View v) {

                //他のアイテムが存在しているかを確認する
                final int antiIndex = this.settingIndex == 0 ? 1 : 0;
                // antiIndex, just above, picks the other slot: 1 when editing slot 0 and 0
                // otherwise. MODE_ONE remains the mode when that slot is disabled or its area is
                // none of up, bottom or center.
                int mode = PositionSelectDialog.PositionMode.MODE_ONE;
                if (creditSettings.currentItems()[antiIndex].enabled) {
                    // 他のアイテムが動作しているので、その背反設定に基づいて、自身の選択範囲も条件分岐する
                    final Placement causal = creditSettings.currentItems()[antiIndex].currentItem().place;
                    // Example: when slot 1 is being edited and slot 0 is enabled with its current
                    // item in the upper area, the dialog opens in MODE_TWO. The lower area gives
                    // MODE_THREE and the center gives MODE_FOUR.
                    if (causal.area == Placement.PlaceArea.PLACE_UP) {
                        mode = PositionSelectDialog.PositionMode.MODE_TWO;

                    } else if (causal.area == Placement.PlaceArea.PLACE_BOTTOM) {
                        mode = PositionSelectDialog.PositionMode.MODE_THREE;

                    } else if (causal.area == Placement.PlaceArea.PLACE_CENTER) {
                        mode = PositionSelectDialog.PositionMode.MODE_FOUR;
                    }
                }

                final Placement now = settingSlots[this.settingIndex].items[stampIndex].place;

                final PositionSelectDialog dialog = new PositionSelectDialog();
                // The current place index preselects an entry, and the result returns to onConfirm
                // under the PARAM_PLACE tag.
                dialog.setupPosition(this.settingIndex, stampIndex, now.index, stateText, mode);

                //選択肢を新規Dialogで選択させる
                dialog.show(getSupportFragmentManager(), ParamType.PARAM_PLACE.toString());
            }
        }.bind(setNum.index, stampIndex, state));


    }

    /**
     * Adds a divider and a logo-image row whose state text starts empty. Its click opens a
     * LogoSelectDialog seeded with the logo index stored in the slot's item. onConfirm writes the
     * chosen logo back into that item's index field but does not relabel the row.
     */
    private void addLogoItem(final LayoutInflater inflater, final LinearLayout settingView, final SetNumber setNum) {
        final View divider;
        divider = inflater.inflate(R.layout.layout_divider, settingView, false);
        settingView.addView(divider, -1);

        final View item;
        item = inflater.inflate(R.layout.layout_list_item_2, settingView, false);

        final int stampIndex;
        stampIndex = settingSlots[setNum.index].type.index;

        final TextView title;
        title = (TextView) item.findViewById(R.id.textView_title);
        title.setText(getString(R.string.IDS_UI_CP31_LOGO_IMG));

        final TextView state;
        state = (TextView) item.findViewById(R.id.textView_state);
        state.setText("");

        settingView.addView(item, -1);

        item.setOnClickListener(new View.OnClickListener() {
            private int settingIndex;
            private int stampIndex;
            private TextView stateText;

            public final View.OnClickListener bind(final int settingIndex, final int stampIndex, final TextView stateText) {
                this.settingIndex = settingIndex;
                this.stampIndex = stampIndex;
                this.stateText = stateText;
                return this;
            }

            @Override
            public final void onClick(View v) {

                final int currentIndex;
                // For this item the index field holds the logo choice, which apply also saves
                // under option column 4.
                currentIndex = settingSlots[this.settingIndex].items[stampIndex].index;

                final LogoSelectDialog dialog = new LogoSelectDialog();
                dialog.setLogoState(this.settingIndex, stampIndex, currentIndex, stateText);

                //選択肢を新規DialogFragmentで選択させる
                dialog.show(getSupportFragmentManager(), ParamType.PARAM_IMAGE.toString());
            }
        }.bind(setNum.index, stampIndex, state));

    }

    /**
     * Adds a divider and a free-text row that shows the comment text of the slot's current item.
     * The dialog result is stored in the STAMP_USER_COMMENT item and shown on the row at once.
     */
    private void addTextItem(final LayoutInflater inflater, final LinearLayout settingView, final SetNumber setNum) {
        final View divider;
        divider = inflater.inflate(R.layout.layout_divider, settingView, false);
        settingView.addView(divider, -1);

        final View item;
        item = inflater.inflate(R.layout.layout_list_item_2, settingView, false);

        // 現在のスタンプ設定のテキストを取得する
        final String text;
        text = settingSlots[setNum.index].currentItem().text;

        final TextView title;
        title = (TextView) item.findViewById(R.id.textView_title);
        title.setText(getString(R.string.IDS_UI_CP37_INPUT_CONTENTS));

        final TextView state;
        state = (TextView) item.findViewById(R.id.textView_state);
        state.setText(text);

        settingView.addView(item, -1);

        item.setOnClickListener(new View.OnClickListener() {
            private int settingIndex;
            private TextView stateText;

            // No item index is bound here, because the text always lives in the STAMP_USER_COMMENT
            // item.
            public final View.OnClickListener bind(final int settingIndex, final TextView stateText) {
                this.settingIndex = settingIndex;
                this.stateText = stateText;
                return this;
            }

            @Override
            public final void onClick(View v) {

                final String text;
                // Read at click time so the dialog starts from the last confirmed text.
                text = settingSlots[this.settingIndex].items[StampType.STAMP_USER_COMMENT.index].text;

                final TextInputDialog dialog = new TextInputDialog();
                dialog.setInputState(this.settingIndex, stateText, text);
                //テキスト入力させる新規Dialogを表示させる
                dialog.show(getSupportFragmentManager(), ParamType.PARAM_TEXT.toString());
            }
        }.bind(setNum.index, state));

    }

    /**
     * Redraws the preview from the current state. A new StampBitmapRenderer loads the logo
     * drawable of the preview chosen for the active credit type, then draws from settingSlots. It
     * is called at the end of onCreate, after every result onConfirm recognises, and after the two
     * handled activity results.
     */
    private void postNfcTagEvent() {
        final StampBitmapRenderer renderer;
        renderer = new StampBitmapRenderer();
        renderer.initLogo(creditSettings.previewOf(creditSettings.activeType).drawableId, this);

        final int index;
        // Example: with TYPE_CUSTOM1 active the renderer gets index 0; any other active type, such
        // as TYPE_CUSTOM2, gives 1.
        index = creditSettings.activeType == ItemType.TYPE_CUSTOM1
                ? 0
                : 1;

        previewImage.setImageBitmap(renderer.getStampBitmap(index, settingSlots));
    }

    /**
     * 各設定ダイアログで値が確定したときの処理
     *
     * @param dialog 確定したダイアログ
     */
    @Override
    public final void onConfirm(final android.support.v4.app.DialogFragment dialog) {

        // The tag given to show() selects the branch. Each branch reads the selection, writes it
        // into settingSlots[x].items[y] and relabels the row. Example: the size row of slot 0 of
        // type STAMP_PHOTO_DATE sends x = 0 and y = that type's index, so the result lands in
        // settingSlots[0].items[STAMP_PHOTO_DATE.index].size.
        if (dialog.getTag().equals(ParamType.PARAM_FONTSTYLE.toString())) {
            //フォントスタイル
            final int resultCode;
            // The chosen list position is converted with enumFromId, the same id space that the
            // row passed in as now.index.
            resultCode = ((SingleChoiceDialog) dialog).getSelectedIndex();

            final FontStyle style;
            style = CreditKeys.enumFromId(FontStyle.class, resultCode);

            settingSlots
                    [((SingleChoiceDialog) dialog).getX()]
                    .items[((SingleChoiceDialog) dialog).getY()]
                    .style = style;

            ((SingleChoiceDialog) dialog).getTextView().setText(style.labelId);

        } else if (dialog.getTag().equals(ParamType.PARAM_SIZE.toString())) {
            //スタンプサイズ
            final int resultCode;
            resultCode = ((SingleChoiceDialog) dialog).getSelectedIndex();

            final SizeType type;
            type = CreditKeys.enumFromId(SizeType.class, resultCode);

            settingSlots
                    [((SingleChoiceDialog) dialog).getX()]
                    .items[((SingleChoiceDialog) dialog).getY()]
                    .size = type;

            ((SingleChoiceDialog) dialog).getTextView().setText(type.labelId);

        } else if (dialog.getTag().equals(ParamType.PARAM_COLOR.toString())) {
            //スタンプの色設定
            final int resultCode;
            resultCode = ((SingleChoiceDialog) dialog).getSelectedIndex();

            final ColorType color;
            color = CreditKeys.enumFromId(ColorType.class, resultCode);

            settingSlots
                    [((SingleChoiceDialog) dialog).getX()]
                    .items[((SingleChoiceDialog) dialog).getY()]
                    .color = color;

            ((SingleChoiceDialog) dialog).getTextView().setText(color.labelId);

        } else if (dialog.getTag().equals(ParamType.PARAM_PLACE.toString())) {
            //スタンプの位置設定
            final int resultCode;
            resultCode = ((SingleChoiceDialog) dialog).getSelectedIndex();

            final Placement place;
            place = CreditKeys.enumFromId(Placement.class, resultCode);

            settingSlots
                    [((SingleChoiceDialog) dialog).getX()]
                    .items[((SingleChoiceDialog) dialog).getY()]
                    .place = place;

            ((SingleChoiceDialog) dialog).getTextView().setText(place.labelId);

        } else if (dialog.getTag().equals(ParamType.PARAM_IMAGE.toString())) {
            //ロゴ画像
            final int resultCode;
            // The logo dialog exposes public fields: index is the slot and variant the item, so
            // the chosen logo lands in that item's index field. No row text changes here.
            resultCode = ((LogoSelectDialog) dialog).selectedLogo;
            settingSlots
                    [((LogoSelectDialog) dialog).index]
                    .items[((LogoSelectDialog) dialog).variant]
                    .index = resultCode;
        } else if (dialog.getTag().equals(ParamType.PARAM_TEXT.toString())) {
            //テキストの場合
            final String text;
            // getIndex() gives the slot, and the text always goes to its STAMP_USER_COMMENT item.
            text = ((TextInputDialog) dialog).getText();

            //設定と表示を即時反映
            settingSlots
                    [((TextInputDialog) dialog).getIndex()]
                    .items[StampType.STAMP_USER_COMMENT.index]
                    .text = text;

            ((TextInputDialog) dialog).getTextView().setText(text);
            // This branch redraws and returns on its own, so the shared redraw at the end runs
            // only once per result.
            postNfcTagEvent();
            return;
        } else {
            //なにもしない
            return;
        }
        // Shared redraw for the style, size, color, position and logo branches; unknown tags
        // return above without redrawing.
        postNfcTagEvent();

    }

    //----------------------------------------------------------------------------------------------

    /**
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 通常戻る判定
        if (resultCode != RESULT_OK || data == null) {
            // Cancelled or empty results stop here and leave the settings untouched. Android
            // delivers this callback before onResume, so the headers and rows rebuilt there
            // already reflect any change made below.
            return;
        }

        //--- 分岐・処理 ---

        if (requestCode == 1000) {
            //--- スタンプタイプ設定の変更の場合 ---

            // 変更されたスタンプ種別を抽出 dataから
            final SetNumber settingNum;
            // Request 1000 comes from a slot header row. The stamp-selection screen returns the
            // slot it edited and a whole StampSettings object, and that object replaces this
            // screen's copy.
            settingNum = (SetNumber) data.getSerializableExtra("settingNumber");
            // 返却値からスタンプタイプ変更と、スタンプ選択肢を取得
            creditSettings = (StampSettings) data.getSerializableExtra("credit_setting_on_intent");
            // 行った変更をこの時点で反映させておく
            creditSettings.swapPlacement(settingNum.toggle());
            // 利用者の設定内容も取得して更新
            settingSlots = creditSettings.currentItems();

            // Only the edited slot's header is relabelled here; its detail rows are rebuilt in the
            // following onResume.
            final int resId;
            resId = (settingNum == SetNumber.SETNUM_1)
                    ? R.id.setting1
                    : R.id.setting2;

            final TextView textView;
            textView = (TextView) findViewById(resId).findViewById(R.id.textView_state);
            textView.setText(getStateText(settingNum, settingSlots[settingNum.index].type));

            postNfcTagEvent();

        } else if (requestCode == 1001) {
            // 変更されたプレビューをデータから抽出
            final int typeId;
            // Request 1001 comes from the preview picker. A missing id reads as 0 and is converted
            // with enumFromId.
            typeId = data.getIntExtra("credit_preview_id_on_intent", 0);

            final CreditPreview preview;
            preview = CreditKeys.enumFromId(CreditPreview.class, typeId);

            // 自身の設定を変更しておく
            final ItemType target;
            target = creditSettings.activeType;
            // The new preview replaces only the entry for the active credit type, and
            // postNfcTagEvent then takes its logo drawable from that entry.
            creditSettings.previews[target.index] = preview;

            postNfcTagEvent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit_custom_setting);

        final ActionBar appBar;
        appBar = getActionBar();
        // getActionBar may return null, so the up button is enabled only when an action bar
        // exists.
        if (appBar != null) {
            appBar.setDisplayHomeAsUpEnabled(true);
        }

        final Intent intent;
        intent = getIntent();
        //内部処理用のStampSettingオブジェクトを取得
        creditSettings = (StampSettings) intent.getSerializableExtra("credit_setting_on_intent");
        if (creditSettings == null) {
            // With no settings in the intent, a default StampSettings built from resources is
            // used.
            creditSettings = new StampSettings(getResources());
        }

        customNumber = intent.getIntExtra("credit_add_custom_number_on_intent", 0);

        // Must be set before the restore below and before postNfcTagEvent, because both read it.
        settingSlots = creditSettings.currentItems();
        previewImage = (ImageView) findViewById(R.id.imageView_preview);

        final boolean settingSaved;
        settingSaved = CreditKeys.toBoolean(getIntPref("key_credit_has_saved_setting"));
        // Saved values are loaded only once apply has written key_credit_has_saved_setting as 1.
        // Only the active custom type is restored, and with any other active type the object from
        // the intent stays as it is.
        if (settingSaved) {
            //---保存されている利用者設定の復元
            if (creditSettings.activeType.equals(ItemType.TYPE_CUSTOM1)) {

                final int prevInt;
                prevInt = getIntPref("key_credit_custom1_src");
                // The saved preview id is mapped back with enumFromId, the reverse of the .index
                // that apply writes.
                creditSettings.previews[ItemType.TYPE_CUSTOM1.index] = CreditKeys.enumFromId(CreditPreview.class, prevInt);

                // Covers slot indexes below getNoneIndex and skips the SETNUM_NONE slot. Option
                // columns are 0 enabled, 1 stamp type, 2 comment text, 3 logo position and 4 logo
                // choice, the same layout apply writes.
                for (int i = 0; i < SetNumber.getNoneIndex(); i++) {
                    if (i == SetNumber.SETNUM_NONE.index) {
                        continue;
                    }

                    settingSlots[i].enabled = CreditKeys.toBoolean(getIntPref(CreditKeys.creditCustom1Options[i][0]));

                    final int typeInt;
                    typeInt = getIntPref(CreditKeys.creditCustom1Options[i][1]);
                    creditSettings.custom1Items[i].type = CreditKeys.enumFromId(StampType.class, typeInt);

                    String str;
                    str = getStringPref(CreditKeys.creditCustom1Options[i][2]);
                    // A missing stored string becomes an empty one, so the comment text is never
                    // null.
                    if (str == null) {
                        str = "";
                    }
                    settingSlots[i].items[StampType.STAMP_USER_COMMENT.index].text = str;

                    final int logoPlaceInt;
                    logoPlaceInt = getIntPref(CreditKeys.creditCustom1Options[i][3]);
                    settingSlots[i].items[StampType.STAMP_USER_LOGO.index].place = CreditKeys.enumFromId(Placement.class, logoPlaceInt);

                    settingSlots[i].items[StampType.STAMP_USER_LOGO.index].index =
                            getIntPref(CreditKeys.creditCustom1Options[i][4]);

                    // Font settings are restored for each stamp type index except the STAMP_COUNT
                    // entry and the logo, whose position is kept in option column 3 instead.
                    // Setting columns 0 to 3 are style, size, color and position.
                    for (int j = 0; j < StampType.getCount(); j++) {
                        if (j == StampType.STAMP_COUNT.index || j == StampType.STAMP_USER_LOGO.index) {
                            continue;
                        }

                        final int styleInt;
                        styleInt = getIntPref(CreditKeys.creditCustom1Settings[i][j][0]);
                        settingSlots[i].items[j].style = CreditKeys.enumFromId(FontStyle.class, styleInt);

                        final int sizeInt;
                        sizeInt = getIntPref(CreditKeys.creditCustom1Settings[i][j][1]);
                        settingSlots[i].items[j].size = CreditKeys.enumFromId(SizeType.class, sizeInt);

                        final int colorInt;
                        colorInt = getIntPref(CreditKeys.creditCustom1Settings[i][j][2]);
                        settingSlots[i].items[j].color = CreditKeys.enumFromId(ColorType.class, colorInt);

                        final int placeInt;
                        placeInt = getIntPref(CreditKeys.creditCustom1Settings[i][j][3]);
                        settingSlots[i].items[j].place = CreditKeys.enumFromId(Placement.class, placeInt);
                    }
                }

            } else if (creditSettings.activeType.equals(ItemType.TYPE_CUSTOM2)) {
                // Same restore for the second custom set, reading the custom2 keys.
                final int prevInt;
                prevInt = getIntPref("key_credit_custom2_src");
                creditSettings.previews[ItemType.TYPE_CUSTOM2.index] = CreditKeys.enumFromId(CreditPreview.class, prevInt);

                for (int i = 0; i < SetNumber.getNoneIndex(); i++) {
                    if (i == SetNumber.SETNUM_NONE.index) {
                        continue;
                    }

                    settingSlots[i].enabled = CreditKeys.toBoolean(getIntPref(CreditKeys.creditCustom2Options[i][0]));

                    final int typeInt;
                    typeInt = getIntPref(CreditKeys.creditCustom2Options[i][1]);
                    settingSlots[i].type = CreditKeys.enumFromId(StampType.class, typeInt);

                    String str;
                    str = getStringPref(CreditKeys.creditCustom2Options[i][2]);
                    if (str == null) {
                        str = "";
                    }
                    settingSlots[i].items[StampType.STAMP_USER_COMMENT.index].text = str;

                    final int logoPlaceInt;
                    logoPlaceInt = getIntPref(CreditKeys.creditCustom2Options[i][3]);
                    settingSlots[i].items[StampType.STAMP_USER_LOGO.index].place = CreditKeys.enumFromId(Placement.class, logoPlaceInt);

                    settingSlots[i].items[StampType.STAMP_USER_LOGO.index].index =
                            getIntPref(CreditKeys.creditCustom2Options[i][4]);

                    for (int j = 0; j < StampType.getCount(); j++) {
                        if (j == StampType.STAMP_COUNT.index || j == StampType.STAMP_USER_LOGO.index) {
                            continue;
                        }

                        final int styleInt;
                        styleInt = getIntPref(CreditKeys.creditCustom2Settings[i][j][0]);
                        settingSlots[i].items[j].style = CreditKeys.enumFromId(FontStyle.class, styleInt);

                        final int sizeInt;
                        sizeInt = getIntPref(CreditKeys.creditCustom2Settings[i][j][1]);
                        settingSlots[i].items[j].size = CreditKeys.enumFromId(SizeType.class, sizeInt);

                        final int colorInt;
                        colorInt = getIntPref(CreditKeys.creditCustom2Settings[i][j][2]);
                        settingSlots[i].items[j].color = CreditKeys.enumFromId(ColorType.class, colorInt);

                        final int placeInt;
                        placeInt = getIntPref(CreditKeys.creditCustom2Settings[i][j][3]);
                        settingSlots[i].items[j].place = CreditKeys.enumFromId(Placement.class, placeInt);
                    }
                }
            }
        }

        // Runs after any restore and before the first preview is drawn.
        creditSettings.swapPlacement(SetNumber.SETNUM_1);

        //プレビューを設定
        postNfcTagEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_credit_setting, menu);
        // Returning true makes the inflated menu, including the apply item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        // Apply saves in three groups. First come the per-type places, comment and logo. Next come
        // both custom sets in full from custom1Items and custom2Items, whichever is active. After
        // the saved flag, a flat copy of the two current slots is written under modules_ keys. The
        // screen then returns to NkLCreditAddActivity.
        if (itemId == R.id.item_apply) {
            final int typeId;
            typeId = creditSettings.activeType.index;

            //利用者のタイプの保存。
            putIntPref("key_credit_type", typeId);

            // The default of 0 from onCreate means no custom number was given, so nothing is
            // written.
            if (customNumber > 0) {
                putIntPref("key_credit_configured_customset_num", customNumber);
            }

            putIntPref("key_credit_type_info_place", creditSettings.places[ItemType.TYPE_INFO.index].index);
            putIntPref("key_credit_type_comment_place", creditSettings.places[ItemType.TYPE_COMMENT.index].index);
            putStringPref("key_credit_type_comment_comment", creditSettings.comment);
            putIntPref("key_credit_type_logo_place", creditSettings.places[ItemType.TYPE_LOGO.index].index);
            putIntPref("key_credit_type_logo_logo", creditSettings.position);
            putIntPref("key_credit_type_date_place", creditSettings.places[ItemType.TYPE_DATE.index].index);

            // カスタム１の設定保存
            putIntPref("key_credit_custom1_src", creditSettings.previews[ItemType.TYPE_CUSTOM1.index].index);
            // Uses the same key layout as the restore in onCreate, so a change to the columns on
            // one side has to be mirrored on the other.
            for (int i = 0; i < SetNumber.getNoneIndex(); i++) {
                if (i == SetNumber.SETNUM_NONE.index) {
                    continue;
                }
                putIntPref(CreditKeys.creditCustom1Options[i][0], CreditKeys.toInt(creditSettings.custom1Items[i].enabled));
                putIntPref(CreditKeys.creditCustom1Options[i][1], creditSettings.custom1Items[i].type.index);
                putStringPref(CreditKeys.creditCustom1Options[i][2], creditSettings.custom1Items[i].items[StampType.STAMP_USER_COMMENT.index].text);
                putIntPref(CreditKeys.creditCustom1Options[i][3], creditSettings.custom1Items[i].items[StampType.STAMP_USER_LOGO.index].place.index);
                putIntPref(CreditKeys.creditCustom1Options[i][4], creditSettings.custom1Items[i].items[StampType.STAMP_USER_LOGO.index].index);

                for (int j = 0; j < StampType.getCount(); j++) {
                    if (j == StampType.STAMP_COUNT.index || j == StampType.STAMP_USER_LOGO.index) {
                        continue;
                    }

                    putIntPref(CreditKeys.creditCustom1Settings[i][j][0], creditSettings.custom1Items[i].items[j].style.index);
                    putIntPref(CreditKeys.creditCustom1Settings[i][j][1], creditSettings.custom1Items[i].items[j].size.index);
                    putIntPref(CreditKeys.creditCustom1Settings[i][j][2], creditSettings.custom1Items[i].items[j].color.index);
                    putIntPref(CreditKeys.creditCustom1Settings[i][j][3], creditSettings.custom1Items[i].items[j].place.index);
                }
            }

            // カスタム２の設定保存
            putIntPref("key_credit_custom2_src", creditSettings.previews[ItemType.TYPE_CUSTOM2.index].index);
            for (int i = 0; i < SetNumber.getNoneIndex(); i++) {
                if (i == SetNumber.SETNUM_NONE.index) {
                    continue;
                }
                putIntPref(CreditKeys.creditCustom2Options[i][0], CreditKeys.toInt(creditSettings.custom2Items[i].enabled));
                putIntPref(CreditKeys.creditCustom2Options[i][1], creditSettings.custom2Items[i].type.index);
                putStringPref(CreditKeys.creditCustom2Options[i][2], creditSettings.custom2Items[i].items[StampType.STAMP_USER_COMMENT.index].text);
                putIntPref(CreditKeys.creditCustom2Options[i][3], creditSettings.custom2Items[i].items[StampType.STAMP_USER_LOGO.index].place.index);
                putIntPref(CreditKeys.creditCustom2Options[i][4], creditSettings.custom2Items[i].items[StampType.STAMP_USER_LOGO.index].index);

                for (int j = 0; j < StampType.getCount(); j++) {
                    if (j == StampType.STAMP_COUNT.index || j == StampType.STAMP_USER_LOGO.index) {
                        continue;
                    }

                    putIntPref(CreditKeys.creditCustom2Settings[i][j][0], creditSettings.custom2Items[i].items[j].style.index);
                    putIntPref(CreditKeys.creditCustom2Settings[i][j][1], creditSettings.custom2Items[i].items[j].size.index);
                    putIntPref(CreditKeys.creditCustom2Settings[i][j][2], creditSettings.custom2Items[i].items[j].color.index);
                    putIntPref(CreditKeys.creditCustom2Settings[i][j][3], creditSettings.custom2Items[i].items[j].place.index);
                }
            }

            // onCreate checks this flag before restoring from the keys written above.
            putIntPref("key_credit_has_saved_setting", 1);

            //モジュール用のスタンプ設定内容を保存
            putIntPref("modules_creditstamp_type", creditSettings.activeType.code);

            // The modules_ keys encode values with .code and .sortOrder rather than .index, and
            // they hold only each slot's current item, not every stamp type.
            final StampSlot setting1;
            setting1 = creditSettings.currentItems()[SetNumber.SETNUM_1.index];

            putIntPref("modules_creditstamp_setting1_enable", CreditKeys.toInt(setting1.enabled));
            putIntPref("modules_creditstamp_setting1_type", setting1.type.sortOrder);

            final StampItemSettings item1;
            item1 = setting1.currentItem();

            putIntPref("modules_creditstamp_setting1_size", item1.size.code);
            putIntPref("modules_creditstamp_setting1_position", item1.place.code);
            putIntPref("modules_creditstamp_setting1_font_color", item1.color.code);
            putIntPref("modules_creditstamp_setting1_font_style", item1.style.code);
            // The item's index field, which is the logo choice for logo items, is stored after
            // conversion by toResultCode.
            putIntPref("modules_creditstamp_setting1_stamp_type", CreditKeys.toResultCode(item1.index));
            putStringPref("modules_creditstamp_setting1_user_comment", item1.text);

            final StampSlot setting2;
            setting2 = creditSettings.currentItems()[SetNumber.SETNUM_2.index];

            putIntPref("modules_creditstamp_setting2_enable", CreditKeys.toInt(setting2.enabled));
            putIntPref("modules_creditstamp_setting2_type", setting2.type.sortOrder);

            final StampItemSettings item2;
            item2 = setting2.currentItem();

            putIntPref("modules_creditstamp_setting2_size", item2.size.code);
            putIntPref("modules_creditstamp_setting2_position", item2.place.code);
            putIntPref("modules_creditstamp_setting2_font_color", item2.color.code);
            putIntPref("modules_creditstamp_setting2_font_style", item2.style.code);
            putIntPref("modules_creditstamp_setting2_stamp_type", CreditKeys.toResultCode(item2.index));
            putStringPref("modules_creditstamp_setting2_user_comment", item2.text);

            final Intent toAdd;
            toAdd = new Intent(NkLCreditCustomSettingActivity.this, NkLCreditAddActivity.class);
            toAdd.putExtra("credit_setting_on_intent", creditSettings);
            // CLEAR_TOP closes any screens stacked above an existing NkLCreditAddActivity and
            // brings it forward, and this screen finishes as well.
            toAdd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toAdd);

            finish();
            return true;
        }

        // Up closes the screen without writing any preferences.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        showDisconnectDialog = false;

        // Listeners, headers and rows are set again on every resume, so they show any change made
        // in onActivityResult.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent;
                intent = new Intent(getApplicationContext(), NkLCreditShowPreviewActivity.class);
                // The full preview screen receives the drawable id of the active type's preview
                // together with the settings.
                intent.putExtra("credit_preview_id_on_intent",
                        creditSettings.previewOf(creditSettings.activeType).drawableId);

                intent.putExtra("credit_setting_on_intent", creditSettings);
                startActivity(intent);
            }
        });

        findViewById(R.id.textView_changePreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent;
                intent = new Intent(getApplicationContext(), NkLCreditSelectPreviewActivity.class);
                // The picker's result arrives in onActivityResult under request code 1001.
                startActivityForResult(intent, 1001);
            }
        });

        //--- 設定１ ---
        final View item1;
        // Slot 1 gets its title, its OFF-or-type summary and its detail rows.
        item1 = findViewById(R.id.setting1);

        ((TextView) item1.findViewById(R.id.textView_title)).setText(R.string.IDS_UI_CP31_CONFIG1);
        ((TextView) item1.findViewById(R.id.textView_state)).setText(getStateText(SetNumber.SETNUM_1, settingSlots[SetNumber.SETNUM_1.index].type));

        refreshSettingItems(SetNumber.SETNUM_1);

        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //スタンプの設定を行う画面へ移動する。
                final Intent intent;
                intent = new Intent(getApplicationContext(), NkLCreditSelectStampActivity.class);
                // The slot number and current settings go to the stamp-selection screen. Its
                // result comes back under request code 1000 and replaces creditSettings.
                intent.putExtra("settingNumber", SetNumber.SETNUM_1);
                intent.putExtra("credit_setting_on_intent", creditSettings);

                startActivityForResult(intent, 1000);
            }
        });

        //--- 設定2 ---
        final View item2;
        item2 = findViewById(R.id.setting2);

        ((TextView) item2.findViewById(R.id.textView_title)).setText(R.string.IDS_UI_CP31_CONFIG2);
        ((TextView) item2.findViewById(R.id.textView_state)).setText(getStateText(SetNumber.SETNUM_2, settingSlots[SetNumber.SETNUM_2.index].type));

        refreshSettingItems(SetNumber.SETNUM_2);

        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //スタンプの設定を行う画面へ移動する。
                final Intent intent;
                intent = new Intent(getApplicationContext(), NkLCreditSelectStampActivity.class);
                // Both header rows use request code 1000; the returned settingNumber extra tells
                // which slot was edited.
                intent.putExtra("settingNumber", SetNumber.SETNUM_2);
                intent.putExtra("credit_setting_on_intent", creditSettings);

                startActivityForResult(intent, 1000);
            }
        });
    }
}
