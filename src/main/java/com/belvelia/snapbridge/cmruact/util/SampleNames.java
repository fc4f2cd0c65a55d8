/*
 * Returns "sample0" plus the base name from its 14th character on; "ABCDEFGHIJKLM123.MOV" gives
 * "sample0123", and a shorter base name throws.
 */
package com.belvelia.snapbridge.cmruact.util;

public final class SampleNames {
    public static String buildSampleName(String filename) {
        String sampleName = filename;
        String[] sampleNameList = sampleName.split("\\.");

        String name = sampleNameList[0];

        if (name == null || name.isEmpty()) {
          name = sampleName;
        }

        return "sample0" + name.substring(13);
    }
}
