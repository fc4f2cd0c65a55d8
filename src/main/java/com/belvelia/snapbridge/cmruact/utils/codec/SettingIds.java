/*
 * Fixed lookup tables from a raw setting value, boxed as an Integer, to an Android string resource
 * id, followed by named aliases through which the setting screens reach them. Each table is filled
 * in its own static block and wrapped with Collections.unmodifiableMap, so put or remove throws
 * UnsupportedOperationException, and no other reference to the backing HashMap remains. A lookup
 * is get(value), which yields an R.string id; a value that is not a key yields null, and unboxing
 * that null into an int throws NullPointerException. Several tables hold equal contents as
 * separate objects, while several aliases share one object.
 */
package com.belvelia.snapbridge.cmruact.utils.codec;

import com.belvelia.snapbridge.sb360170.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/*
 * Maps setting values to string resource ids.
 */
public final class SettingIds {
    /**
     * Keys must be Integer: get with a Short or Character of the same number finds nothing, since
     * Integer.equals matches only Integer. The ids for 0 and 1 here recur in every onOffAlt table.
     */
    public static final Map<Integer, Integer> onOffLabels;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        // The field is assigned after the last put, and class initialization finishes before other
        // classes can read static fields, so no reader sees a partly filled table.
        onOffLabels = Collections.unmodifiableMap(aMap);
    }

    /**
     * Keys are exactly 0 to 3; a negative value or one above 3 finds no label.
     */
    public static final Map<Integer, Integer> fourLevelLabels;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4865);
        aMap.put(0x0001, R.string.I_4864);
        aMap.put(0x0002, R.string.I_4863);
        aMap.put(0x0003, R.string.I_4862);
        fourLevelLabels = Collections.unmodifiableMap(aMap);
    }

    /**
     * Equal by equals to onOffLabels and onOffAltLabels2 to 13, but a separate object, so ==
     * between any two of them is false.
     */
    public static final Map<Integer, Integer> onOffAltLabels;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels = Collections.unmodifiableMap(aMap);
    }

    /**
     * Keys run from 0 to 5; the id at key 4 is the one twoLevelLabelsH gives for both of its keys.
     */
    public static final Map<Integer, Integer> sixLevelLabels;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4934);
        aMap.put(0x0001, R.string.I_4937);
        aMap.put(0x0002, R.string.I_4943);
        aMap.put(0x0003, R.string.I_4948);
        aMap.put(0x0004, R.string.I_4935);
        aMap.put(0x0005, R.string.I_4936);
        sixLevelLabels = Collections.unmodifiableMap(aMap);
    }

    /**
     * Keys are 20, 40, 60, 100 and 150, not positions, so a list index 0 to 4 finds nothing; the
     * value itself must be passed.
     */
    public static final Map<Integer, Integer> apertureSteps;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0014, R.string.I_4938);
        aMap.put(0x0028, R.string.I_4939);
        aMap.put(0x003C, R.string.I_4940);
        aMap.put(0x0064, R.string.I_4941);
        aMap.put(0x0096, R.string.I_4942);
        apertureSteps = Collections.unmodifiableMap(aMap);
    }

    /**
     * Keys 100 and 300 are also in isoSteps but carry different ids here, so the label depends on
     * which table is asked, not only on the value.
     */
    public static final Map<Integer, Integer> shutterSteps;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0032, R.string.I_4944);
        aMap.put(0x0064, R.string.I_4945);
        aMap.put(0x012C, R.string.I_4946);
        aMap.put(0x0258, R.string.I_4947);
        shutterSteps = Collections.unmodifiableMap(aMap);
    }

    /**
     * -1 matches only a value that was sign-extended, as PtpProperty.readInt does for types 0x0001
     * to 0x0003; through type 0x0004 the same 16 bits arrive as 65535 and find nothing.
     */
    public static final Map<Integer, Integer> isoSteps;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0014, R.string.I_4949);
        aMap.put(0x0032, R.string.I_4950);
        aMap.put(0x0064, R.string.I_4951);
        aMap.put(0x012C, R.string.I_4952);
        aMap.put(-1, R.string.I_4953);
        isoSteps = Collections.unmodifiableMap(aMap);
    }


    public static final Map<Integer, Integer> onOffAltLabels2;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels2 = Collections.unmodifiableMap(aMap);
    }

    /**
     * Keys are the ten multiples of ten from 10 to 100, put in out of order; a HashMap promises no
     * iteration order, so a screen that lists the choices must order them itself.
     */
    public static final Map<Integer, Integer> tenLevelLabelsA;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x000A, R.string.I_5099);
        aMap.put(0x0014, R.string.I_5098);
        aMap.put(0x0028, R.string.I_4828);
        aMap.put(0x0050, R.string.I_4827);
        aMap.put(0x005A, R.string.I_4826);
        aMap.put(0x001E, R.string.I_5136);
        aMap.put(0x0032, R.string.I_5135);
        aMap.put(0x003C, R.string.I_4977);
        aMap.put(0x0046, R.string.I_4976);
        aMap.put(0x0064, R.string.I_4975);
        tenLevelLabelsA = Collections.unmodifiableMap(aMap);
    }

    /**
     * Same ten keys as tenLevelLabelsA; the ids for 30, 50, 80 and 90 are the same in both tables,
     * and the other six differ.
     */
    public static final Map<Integer, Integer> tenLevelLabelsB;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x000A, R.string.I_5101);
        aMap.put(0x0014, R.string.I_5100);
        aMap.put(0x0028, R.string.I_4829);
        aMap.put(0x0050, R.string.I_4827);
        aMap.put(0x005A, R.string.I_4826);
        aMap.put(0x001E, R.string.I_5136);
        aMap.put(0x0032, R.string.I_5135);
        aMap.put(0x003C, R.string.I_4982);
        aMap.put(0x0046, R.string.I_4981);
        aMap.put(0x0064, R.string.I_4980);
        tenLevelLabelsB = Collections.unmodifiableMap(aMap);
    }


    /**
     * Keys 0 and 1 have ids that no other table uses.
     */
    public static final Map<Integer, Integer> twoLevelLabelsA;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4957);
        aMap.put(0x0001, R.string.I_4958);
        twoLevelLabelsA = Collections.unmodifiableMap(aMap);
    }

    /**
     * Key 0x1001 is 4097, so it is found only if the value keeps all 16 bits; a value cut to one
     * byte, such as readInt gives for type 0x0001, can never reach it.
     */
    public static final Map<Integer, Integer> formatLabels;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0002, R.string.I_4990);
        aMap.put(0x0004, R.string.I_4964);
        aMap.put(0x0005, R.string.I_4966);
        aMap.put(0x0006, R.string.I_4965);
        aMap.put(0x1001, R.string.I_4967);
        formatLabels = Collections.unmodifiableMap(aMap);
    }


    /**
     * Keys are 10 and 20, not 0 and 1, so a 0/1 flag finds no label here.
     */
    public static final Map<Integer, Integer> twoLevelLabelsB;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x000A, R.string.I_5008);
        aMap.put(0x0014, R.string.I_5007);
        twoLevelLabelsB = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> onOffAltLabels3;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels3 = Collections.unmodifiableMap(aMap);
    }


    /**
     * Keys 0 to 2 have ids found in no other table.
     */
    public static final Map<Integer, Integer> threeLevelLabels;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4968);
        aMap.put(0x0001, R.string.I_4969);
        aMap.put(0x0002, R.string.I_4970);
        threeLevelLabels = Collections.unmodifiableMap(aMap);
    }


    /*
     * Exposure Bias
     */
    public static final Map<Integer, Integer> exposureBiasLabels;

    static {
        // Keys are signed and paired: 0x03E8 (1000) goes with plus_1_0_str and -0x03E8 with
        // minus_1_0_str, and the other steps are 333, 666, 1333, 1666 and 2000. A negative step is
        // found only if it arrived sign-extended, as readInt's type 0x0003 gives; type 0x0004
        // turns -1000 into 64536, which is no key.
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x07D0, R.string.plus_2_0_str);
        aMap.put(0x0682, R.string.plus_1_7_str);
        aMap.put(0x0535, R.string.plus_1_3_str);
        aMap.put(0x03E8, R.string.plus_1_0_str);
        aMap.put(0x029a, R.string.plus_0_7_str);
        aMap.put(0x014D, R.string.plus_0_3_str);
        aMap.put(0x0000, R.string.zero_str);
        aMap.put(-0x014D, R.string.minus_0_3_str);
        aMap.put(-0x029A, R.string.minus_0_7_str);
        aMap.put(-0x03E8, R.string.minus_1_0_str);
        aMap.put(-0x0535, R.string.minus_1_3_str);
        aMap.put(-0x0682, R.string.minus_1_7_str);
        aMap.put(-0x07D0, R.string.minus_2_0_str);
        exposureBiasLabels = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> onOffAltLabels4;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels4 = Collections.unmodifiableMap(aMap);
    }

    /**
     * Keys are 20, 50, 300, 600 and 3000; the ids for 300, 600 and 3000 are the same ones
     * exposureLimitLabels uses.
     */
    public static final Map<Integer, Integer> sensitivityLabels;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0014, R.string.I_4866);
        aMap.put(0x0032, R.string.I_4867);
        aMap.put(0x012C, R.string.I_4952);
        aMap.put(0x0258, R.string.I_4869);
        aMap.put(0x0BB8, R.string.I_4870);
        sensitivityLabels = Collections.unmodifiableMap(aMap);
    }

    /**
     * Keys are 0, 10, 20 and 30, so a step number from 1 to 3 finds nothing; the raw multiple of
     * ten must be passed.
     */
    public static final Map<Integer, Integer> fourStepLabels;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4874);
        aMap.put(0x000A, R.string.I_4873);
        aMap.put(0x0014, R.string.I_4872);
        aMap.put(0x001E, R.string.I_4871);
        fourStepLabels = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> twoLevelAltLabels;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4876);
        aMap.put(0x0001, R.string.I_4875);
        twoLevelAltLabels = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> onOffAltLabels5;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels5 = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> onOffAltLabels6;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels6 = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> twoLevelLabelsC;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4920);
        aMap.put(0x0001, R.string.I_4921);
        twoLevelLabelsC = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> onOffAltLabels7;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels7 = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> twoLevelLabelsD;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_5031);
        aMap.put(0x0001, R.string.I_5032);
        twoLevelLabelsD = Collections.unmodifiableMap(aMap);
    }

    /**
     * Each id here is tied to a different key in another table (I_4874 to 0 in fourStepLabels,
     * I_4866 to 20 in sensitivityLabels, I_4951 to 100 in isoSteps), so turning an id back into a
     * value needs the table it came from.
     */
    public static final Map<Integer, Integer> threeLevelLabelsB;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4874);
        aMap.put(0x0001, R.string.I_4866);
        aMap.put(0x0002, R.string.I_4951);
        threeLevelLabelsB = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> onOffAltLabels8;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels8 = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> onOffAltLabels9;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels9 = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> onOffAltLabels10;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels10 = Collections.unmodifiableMap(aMap);
    }

    /**
     * Keys match shutterSteps' keys, but the ids for 50, 100 and 300 are isoSteps' ids for those
     * keys; only 600 has an id found in no other table.
     */
    public static final Map<Integer, Integer> fourStepLabelsB;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0032, R.string.I_4950);
        aMap.put(0x0064, R.string.I_4951);
        aMap.put(0x012C, R.string.I_4952);
        aMap.put(0x0258, R.string.I_4956);
        fourStepLabelsB = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> onOffAltLabels11;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels11 = Collections.unmodifiableMap(aMap);
    }

    /**
     * Keys are 1 and 2 with no 0, so a value of 0 finds no label; fourLevelLabelsC reuses both ids
     * at the same keys.
     */
    public static final Map<Integer, Integer> twoLevelLabelsE;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0001, R.string.I_4971);
        aMap.put(0x0002, R.string.I_4972);
        twoLevelLabelsE = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> threeLevelLabelsC;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4859);
        aMap.put(0x0001, R.string.I_4860);
        aMap.put(0x0002, R.string.I_4861);
        threeLevelLabelsC = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> onOffAltLabels12;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels12 = Collections.unmodifiableMap(aMap);
    }

    /**
     * Keys run from 0 to 3, with ids rising in step from I_5083; a value outside 0 to 3 finds
     * nothing.
     */
    public static final Map<Integer, Integer> fourLevelLabelsB;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_5083);
        aMap.put(0x0001, R.string.I_5084);
        aMap.put(0x0002, R.string.I_5085);
        aMap.put(0x0003, R.string.I_5086);
        fourLevelLabelsB = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> onOffAltLabels13;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4889);
        onOffAltLabels13 = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> twoLevelLabelsF;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4988);
        aMap.put(0x0001, R.string.I_4989);
        twoLevelLabelsF = Collections.unmodifiableMap(aMap);
    }

    /**
     * Keys run without gaps from 0 to 10 and the ids rise with them from I_4877 to I_4887, so any
     * value above 10 finds nothing.
     */
    public static final Map<Integer, Integer> tenLevelLabelsC;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4877);
        aMap.put(0x0001, R.string.I_4878);
        aMap.put(0x0002, R.string.I_4879);
        aMap.put(0x0003, R.string.I_4880);
        aMap.put(0x0004, R.string.I_4881);
        aMap.put(0x0005, R.string.I_4882);
        aMap.put(0x0006, R.string.I_4883);
        aMap.put(0x0007, R.string.I_4884);
        aMap.put(0x0008, R.string.I_4885);
        aMap.put(0x0009, R.string.I_4886);
        aMap.put(0x000a, R.string.I_4887);
        tenLevelLabelsC = Collections.unmodifiableMap(aMap);
    }

    /**
     * Key 0 reuses the on/off tables' id for 0, keys 1 and 2 reuse twoLevelLabelsE's ids, and only
     * key 3 has an id that no other table holds.
     */
    public static final Map<Integer, Integer> fourLevelLabelsC;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4890);
        aMap.put(0x0001, R.string.I_4971);
        aMap.put(0x0002, R.string.I_4972);
        aMap.put(0x0003, R.string.I_5130);
        fourLevelLabelsC = Collections.unmodifiableMap(aMap);
    }

    /**
     * Equal in content to twoLevelLabelsI but a separate object, so editing one of the two blocks
     * changes only one of connectionValues and powerOffCommunicationValues.
     */
    public static final Map<Integer, Integer> twoLevelLabelsG;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4911);
        aMap.put(0x0001, R.string.I_4910);
        twoLevelLabelsG = Collections.unmodifiableMap(aMap);
    }

    /**
     * Both keys map to the same id, so 0 and 1 show one label; the table only separates listed
     * values from unlisted ones, which get null.
     */
    public static final Map<Integer, Integer> twoLevelLabelsH;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4935);
        aMap.put(0x0001, R.string.I_4935);
        twoLevelLabelsH = Collections.unmodifiableMap(aMap);
    }

    public static final Map<Integer, Integer> twoLevelLabelsI;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0000, R.string.I_4911);
        aMap.put(0x0001, R.string.I_4910);
        twoLevelLabelsI = Collections.unmodifiableMap(aMap);
    }

    /**
     * Key 0 has an id that no other table uses; the ids for 300, 600 and 3000 match
     * sensitivityLabels, and the id for 100 matches isoSteps.
     */
    public static final Map<Integer, Integer> exposureLimitLabels;

    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0x0064, R.string.I_4951);
        aMap.put(0x012C, R.string.I_4952);
        aMap.put(0x0258, R.string.I_4869);
        aMap.put(0x0bb8, R.string.I_4870);
        aMap.put(0x0000, R.string.I_4711);
        exposureLimitLabels = Collections.unmodifiableMap(aMap);
    }

    /*
     * The names the setting screens use for the maps above (property code in the comment). A
     * map is chosen by its value set; where several maps share a shape, the code does not say
     * which belongs to which property, and they are handed out one per property.
     */
    // remote shooting screens (CS3_x, CS4_x)
    public static final Map<Integer, Integer> MOVIE_MODE = sixLevelLabels; // 54020, six modes
    /**
     * Each alias is the same object as its source table, not a copy, and works only because static
     * initializers run in textual order: an alias moved above its source's static block would be
     * null.
     */
    public static final Map<Integer, Integer> RESOLUTION_SIGNAL_DEFAULT = tenLevelLabelsA; // 53408 with video signal 0
    public static final Map<Integer, Integer> RESOLUTION_SIGNAL_OTHER = tenLevelLabelsB; // 53408 with the other video signal
    /**
     * These are the same objects as RESOLUTION_SIGNAL_DEFAULT and RESOLUTION_SIGNAL_OTHER, so both
     * names give identical lookups.
     */
    public static final Map<Integer, Integer> resolutionLabels = tenLevelLabelsA;
    public static final Map<Integer, Integer> resolutionLabelsAlt = tenLevelLabelsB;
    public static final Map<Integer, Integer> VIDEO_SIGNAL = twoLevelLabelsA; // 54053, 0 or 1
    public static final Map<Integer, Integer> ELECTRONIC_VR = onOffAltLabels2; // 54036, switch
    public static final Map<Integer, Integer> WIND_NOISE = onOffAltLabels; // 53418, switch
    public static final Map<Integer, Integer> PHOTO_SHOOTING_MODE = twoLevelLabelsB; // 20499
    /**
     * Shares its object with UPLOAD_PHOTO_SETTING, so the two settings cannot get different labels
     * without a new table.
     */
    public static final Map<Integer, Integer> PIXEL_NUMBER = twoLevelLabelsE; // 54054
    public static final Map<Integer, Integer> SELF_TIMER = fourStepLabels; // 54085
    public static final Map<Integer, Integer> sceneLabels = fourLevelLabels; // 54049
    public static final Map<Integer, Integer> dlightingLabels = twoLevelAltLabels; // 54055
    public static final Map<Integer, Integer> whiteBalanceLabels = formatLabels; // 20485, the white-balance values 2, 4, 5, 6, 0x1001
    public static final Map<Integer, Integer> colorLabels = threeLevelLabelsC; // 54056
    /**
     * Same object as exposureBiasLabels, so the sign-extension rule noted there holds for its
     * lookups.
     */
    public static final Map<Integer, Integer> exposureOffsetLabels = exposureBiasLabels; // 20496
    public static final Map<Integer, Integer> aelClickable = onOffAltLabels13; // 54089, switch
    // camera and connection setting screens (T2_x to T5_x)
    public static final Map<Integer, Integer> OPERATION_SOUND = onOffAltLabels3; // 54048
    public static final Map<Integer, Integer> AUTO_POWER_OFF = fourLevelLabelsB; // 54065
    public static final Map<Integer, Integer> FLIP_VERTICALLY = onOffAltLabels6; // 54041, switch
    public static final Map<Integer, Integer> LED_BRIGHTNESS = threeLevelLabels; // 54066
    public static final Map<Integer, Integer> USB_CHARGE = twoLevelLabelsF; // 54067
    public static final Map<Integer, Integer> MENU_LANGUAGE = tenLevelLabelsC; // 54095, eleven languages
    public static final Map<Integer, Integer> CONNECTION_CHANGE = twoLevelLabelsD; // 54084; value 1 reads "not connected"
    public static final Map<Integer, Integer> REMOTE_FN_BUTTON = fourLevelLabelsC; // 54094
    public static final Map<Integer, Integer> IMAGE_PREVIEW = onOffAltLabels7; // 54090, switch
    public static final Map<Integer, Integer> PHOTO_INFO = twoLevelLabelsH; // 54092
    /**
     * This name and the next three each point at a separate on/off table with identical contents,
     * so each can take its own labels without touching the others.
     */
    public static final Map<Integer, Integer> COMMENTS_ATTACHED_VALUES = onOffAltLabels8; // 57171, switch
    public static final Map<Integer, Integer> COPYRIGHT_INFO_ATTACHED_VALUES = onOffAltLabels9; // 57170, switch
    public static final Map<Integer, Integer> BUTTON_CONTROL_VALUES = onOffAltLabels10; // 57189
    public static final Map<Integer, Integer> LCD_AUTOMATIC_EXTINCTION_VALUES = onOffAltLabels11; // 57190
    public static final Map<Integer, Integer> AUTO_UPLOAD_IMAGE = onOffAltLabels12; // 54069, switch
    public static final Map<Integer, Integer> UPLOAD_PHOTO_SETTING = twoLevelLabelsE; // 54096
    public static final Map<Integer, Integer> connectionValues = twoLevelLabelsG; // 54086, off/on as set by T4_7
    public static final Map<Integer, Integer> powerOffCommunicationValues = twoLevelLabelsI; // 54087, off/on
    /**
     * Its two ids belong to twoLevelLabelsC alone, so no other setting shares these labels.
     */
    public static final Map<Integer, Integer> securityMethodValues = twoLevelLabelsC; // 54073, as T5_7 reads the same code
}
