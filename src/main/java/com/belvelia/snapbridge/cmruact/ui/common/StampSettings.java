package com.belvelia.snapbridge.cmruact.ui.common;

import android.content.Context;

import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

/**
 * The credit stamp settings (modules_creditstamp_* of act_admiral) that ImageFileManager puts on a
 * received image: on or off, the time range it applies in, and four cells, (0,0) to (1,1), which
 * are credit settings 1 to 4. Each value goes to the ImageProcessor setter that ImageFileManager
 * hands it to, so each is read from the key of that setter's codes: the positions (4000s) of the
 * preset types from setting 1's position, the logo (5000s) from its stamp type; in a cell, the
 * font size from the position, the alignment from the stamp type, the border from the size
 * (3000s) and the size from the font style (1000s).
 */
public final class StampSettings {
    private final PreferencesStore prefs;
    public int filterType;
    public int alignment;
    public String template;
    public int border;
    public int fontSize;
    public int fontStyle;
    public int labelMode;
    public String dateStart;
    public String dateEnd;

    public StampSettings(Context context) {
        prefs = new PreferencesStore(context, "act_admiral");
        filterType = prefs.getInt("modules_creditstamp_type", 0);
        alignment = cell(1, "position");
        template = prefs.getString("modules_creditstamp_setting1_user_comment", "");
        border = cell(1, "position");
        fontSize = cell(1, "position");
        fontStyle = cell(1, "stamp_type");
        labelMode = cell(1, "position");
        dateStart = prefs.getString("modules_creditstamp_start_time", null);
        dateEnd = prefs.getString("modules_creditstamp_ending_time", null);
    }

    /** An unset value is the first code of its kind (the position: bottom right). */
    private int cell(int setting, String name) {
        int first = name.equals("position") ? 4003 : name.equals("stamp_type") ? 5000 : name.equals("size") ? 3000
                : name.equals("font_style") ? 1000 : name.equals("font_color") ? 2000 : 0;
        return prefs.getInt("modules_creditstamp_setting" + setting + "_" + name, first);
    }

    public boolean isEffectsEnabled() {
        return prefs.getInt("modules_creditstamp_add_credit", 0) == 1;
    }

    public boolean isDateEnabled() {
        return prefs.getInt("modules_creditstamp_timed", 0) == 1;
    }

    public boolean isCellEnabled() {
        return cell(1, "enable") == 1;
    }

    public int getCellState() {
        return cell(1, "type");
    }

    public int getCellAlignment() {
        return cell(1, "stamp_type");
    }

    public int getCellFontSize() {
        return cell(1, "position");
    }

    public int getCellBorder() {
        return cell(1, "size");
    }

    public int getCellColor() {
        return cell(1, "font_color");
    }

    public int getCellSize() {
        return cell(1, "font_style");
    }

    public String getCellLabel() {
        return prefs.getString("modules_creditstamp_setting1_user_comment", "");
    }

    public boolean isCell01Enabled() {
        return cell(2, "enable") == 1;
    }

    public int getCell01State() {
        return cell(2, "type");
    }

    public int getCell01Alignment() {
        return cell(2, "stamp_type");
    }

    public int getCell01FontSize() {
        return cell(2, "position");
    }

    public int getCell01Border() {
        return cell(2, "size");
    }

    public int getCell01Color() {
        return cell(2, "font_color");
    }

    public int getCell01Size() {
        return cell(2, "font_style");
    }

    public String getCell01Label() {
        return prefs.getString("modules_creditstamp_setting2_user_comment", "");
    }

    public boolean isCell10Enabled() {
        return cell(3, "enable") == 1;
    }

    public int getCell10State() {
        return cell(3, "type");
    }

    public int getCell10Alignment() {
        return cell(3, "stamp_type");
    }

    public int getCell10FontSize() {
        return cell(3, "position");
    }

    public int getCell10Border() {
        return cell(3, "size");
    }

    public int getCell10Color() {
        return cell(3, "font_color");
    }

    public int getCell10Size() {
        return cell(3, "font_style");
    }

    public String getCell10Label() {
        return prefs.getString("modules_creditstamp_setting3_user_comment", "");
    }

    public boolean isCell11Enabled() {
        return cell(4, "enable") == 1;
    }

    public int getCell11State() {
        return cell(4, "type");
    }

    public int getCell11Alignment() {
        return cell(4, "stamp_type");
    }

    public int getCell11FontSize() {
        return cell(4, "position");
    }

    public int getCell11Border() {
        return cell(4, "size");
    }

    public int getCell11Color() {
        return cell(4, "font_color");
    }

    public int getCell11Size() {
        return cell(4, "font_style");
    }

    public String getCell11Label() {
        return prefs.getString("modules_creditstamp_setting4_user_comment", "");
    }
}
