/*
 * One NameTable entry; a length byte that is not positive gives an empty string.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

public final class LocalizedName {
    public String code;
    public String name;
    public String description;
}
