/*
 * Serializable bundle of name, host, user, password, path, timeout and an active flag.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

public final class ProfileInfo implements Serializable {
    public String name;
    public String host;
    String user;
    String password;
    public String path;
    int timeout;
    boolean active;
}
