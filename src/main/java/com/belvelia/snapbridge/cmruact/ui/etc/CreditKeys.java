package com.belvelia.snapbridge.cmruact.ui.etc;

public final class CreditKeys {

    /*
     * Custom1
     */
    public static final String[][][] creditCustom1Settings = {
            {
                // Setting No.1
                { "key_credit_custom1_setting1_info_font",
                  "key_credit_custom1_setting1_info_size",
                  "key_credit_custom1_setting1_info_color",
                  "key_credit_custom1_setting1_info_place" },
                { "key_credit_custom1_setting1_exif_copyright_font",
                  "key_credit_custom1_setting1_exif_copyright_size",
                  "key_credit_custom1_setting1_exif_copyright_color",
                  "key_credit_custom1_setting1_exif_copyright_place" },
                { "key_credit_custom1_setting1_exif_comment_font",
                  "key_credit_custom1_setting1_exif_comment_size",
                  "key_credit_custom1_setting1_exif_comment_color",
                  "key_credit_custom1_setting1_exif_comment_place" },
                { "key_credit_custom1_setting1_date_font",
                  "key_credit_custom1_setting1_date_size",
                  "key_credit_custom1_setting1_date_color",
                  "key_credit_custom1_setting1_date_place" },
                { "key_credit_custom1_setting1_comment_font",
                  "key_credit_custom1_setting1_comment_size",
                  "key_credit_custom1_setting1_comment_color",
                  "key_credit_custom1_setting1_comment_place" }
            },
            {
                // Setting No.2
                { "key_credit_custom1_setting2_info_font",
                  "key_credit_custom1_setting2_info_size",
                  "key_credit_custom1_setting2_info_color",
                  "key_credit_custom1_setting2_info_place" },
                { "key_credit_custom1_setting2_exif_copyright_font",
                    "key_credit_custom1_setting2_exif_copyright_size",
                    "key_credit_custom1_setting2_exif_copyright_color",
                    "key_credit_custom1_setting2_exif_copyright_place" },
                { "key_credit_custom1_setting2_exif_comment_font",
                    "key_credit_custom1_setting2_exif_comment_size",
                    "key_credit_custom1_setting2_exif_comment_color",
                    "key_credit_custom1_setting2_exif_comment_place" },
                { "key_credit_custom1_setting2_date_font",
                    "key_credit_custom1_setting2_date_size",
                    "key_credit_custom1_setting2_date_color",
                    "key_credit_custom1_setting2_date_place" },
                { "key_credit_custom1_setting2_comment_font",
                    "key_credit_custom1_setting2_comment_size",
                    "key_credit_custom1_setting2_comment_color",
                    "key_credit_custom1_setting2_comment_place" }
            }
    };
    /**
     * Indexed [setting][option] with columns enable, stamp, comment text, logo place, logo. The
     * first index lines up with creditCustom1Settings, so creditCustom1Options[1][0] is the enable
     * key of the setting whose text-item keys are creditCustom1Settings[1].
     */
    public static final String[][] creditCustom1Options = {
            { "key_credit_custom1_setting1_enable",
              "key_credit_custom1_setting1_stamp",
              "key_credit_custom1_setting1_comment_comment",
              "key_credit_custom1_setting1_logo_place",
              "key_credit_custom1_setting1_logo_logo" },
            { "key_credit_custom1_setting2_enable",
              "key_credit_custom1_setting2_stamp",
              "key_credit_custom1_setting2_comment_comment",
              "key_credit_custom1_setting2_logo_place",
              "key_credit_custom1_setting2_logo_logo" }
    };

    /*
     * Custom2
     */
    public static final String[][][] creditCustom2Settings = {
            {
                    // Setting No.1
                    { "key_credit_custom2_setting1_info_font",
                            "key_credit_custom2_setting1_info_size",
                            "key_credit_custom2_setting1_info_color",
                            "key_credit_custom2_setting1_info_place" },
                    { "key_credit_custom2_setting1_exif_copyright_font",
                            "key_credit_custom2_setting1_exif_copyright_size",
                            "key_credit_custom2_setting1_exif_copyright_color",
                            "key_credit_custom2_setting1_exif_copyright_place" },
                    { "key_credit_custom2_setting1_exif_comment_font",
                            "key_credit_custom2_setting1_exif_comment_size",
                            "key_credit_custom2_setting1_exif_comment_color",
                            "key_credit_custom2_setting1_exif_comment_place" },
                    { "key_credit_custom2_setting1_date_font",
                            "key_credit_custom2_setting1_date_size",
                            "key_credit_custom2_setting1_date_color",
                            "key_credit_custom2_setting1_date_place" },
                    { "key_credit_custom2_setting1_comment_font",
                            "key_credit_custom2_setting1_comment_size",
                            "key_credit_custom2_setting1_comment_color",
                            "key_credit_custom2_setting1_comment_place" }
            },
            {
                    // Setting No.2
                    { "key_credit_custom2_setting2_info_font",
                            "key_credit_custom2_setting2_info_size",
                            "key_credit_custom2_setting2_info_color",
                            "key_credit_custom2_setting2_info_place" },
                    { "key_credit_custom2_setting2_exif_copyright_font",
                            "key_credit_custom2_setting2_exif_copyright_size",
                            "key_credit_custom2_setting2_exif_copyright_color",
                            "key_credit_custom2_setting2_exif_copyright_place" },
                    { "key_credit_custom2_setting2_exif_comment_font",
                            "key_credit_custom2_setting2_exif_comment_size",
                            "key_credit_custom2_setting2_exif_comment_color",
                            "key_credit_custom2_setting2_exif_comment_place" },
                    { "key_credit_custom2_setting2_date_font",
                            "key_credit_custom2_setting2_date_size",
                            "key_credit_custom2_setting2_date_color",
                            "key_credit_custom2_setting2_date_place" },
                    { "key_credit_custom2_setting2_comment_font",
                            "key_credit_custom2_setting2_comment_size",
                            "key_credit_custom2_setting2_comment_color",
                            "key_credit_custom2_setting2_comment_place" }
            }
    };
    /**
     * Same shape and column order as creditCustom1Options. Its rows must stay in step with
     * creditCustom2Settings, so that one setting index picks both the option keys and the
     * text-item keys of the same setting.
     */
    public static final String[][] creditCustom2Options = {
            { "key_credit_custom2_setting1_enable",
                    "key_credit_custom2_setting1_stamp",
                    "key_credit_custom2_setting1_comment_comment",
                    "key_credit_custom2_setting1_logo_place",
                    "key_credit_custom2_setting1_logo_logo" },
            { "key_credit_custom2_setting2_enable",
                    "key_credit_custom2_setting2_stamp",
                    "key_credit_custom2_setting2_comment_comment",
                    "key_credit_custom2_setting2_logo_place",
                    "key_credit_custom2_setting2_logo_logo" }
    };

    /**
     * @return 1 for true, 0 for false
     */
    public static int toInt(boolean value) {
        // Pairs with toBoolean: toBoolean(toInt(b)) always gives b back, but toInt(toBoolean(n))
        // gives n back only for 0 and 1.
        return value ? 1 : 0;
    }

    /**
     * @return the enum constant at the given ordinal
     */
    public static <E extends Enum<E>> E enumFromId(Class<E> enumType, int id)
    {
        // getEnumConstants returns the constants in declaration order, so id is treated as an
        // ordinal; for an enum with three constants, ids 0 to 2 return the matching constant.
        final E[] elements = enumType.getEnumConstants();
        // Only the upper bound is checked here. Id 3 on a three-constant enum throws
        // IllegalArgumentException, while a negative id goes on to the array access and throws
        // ArrayIndexOutOfBoundsException there.
        if (elements.length <= id)
        {
            throw new IllegalArgumentException("no such enum object for the id: "+String.valueOf(id));
        }

        return elements[id];
    }

    /**
     * @return true only for 1
     */
    public static boolean toBoolean(int value) {
        // Any value other than exactly 1, such as 0, 2 or -1, maps to false.
        return value == 1;
    }

    /**
     * Maps 1..3 to 5001..5003, anything else to 5000.
     */
    public static int toResultCode(int resultCode) {
        // Codes 1 to 3 keep their offset from 5000, so 2 becomes 5002. Zero, negatives and
        // anything above 3 all become 5000, so such codes cannot be told apart afterwards.
        switch (resultCode) {
            case 1:
                return 5001;
            case 2:
                return 5002;
            case 3:
                return 5003;
            default:
                return 5000;
        }
    }
}
