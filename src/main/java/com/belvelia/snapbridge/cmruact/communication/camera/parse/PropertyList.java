/*
 * Holds a list of PropertyValues; the field starts null.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.util.ArrayList;

public final class PropertyList {
    public ArrayList<PropertyValues> properties;
}
