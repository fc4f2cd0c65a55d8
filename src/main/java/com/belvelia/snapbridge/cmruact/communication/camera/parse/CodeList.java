/*
 * Holds a list of CodeValue pairs; the list starts null.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.util.ArrayList;

public final class CodeList {
    public ArrayList<CodeValue> codeValues;
}
