/*
 * Joins two or three strings with single spaces in a local StringBuilder; for example, action
 * "open" and tag "x" give "open x".
 */
package com.belvelia.snapbridge.cmruact.util;

public final class MessageFormatter {
  public static void formatMessage(String action, String tag) {
    StringBuilder s = new StringBuilder().append(action);
    s.append(" ");
    s.append(tag);
  }

  /**
   * The same join with a third string; StringBuilder appends a null argument as the text "null".
   */
  public static void formatMessageTriple(String action, String tag, String id) {
    StringBuilder s = new StringBuilder().append(action);
    s.append(" ");
    s.append(tag);
    s.append(" ");
    s.append(id);
  }

  public static void formatPair(String first, String second) {
    StringBuilder s = new StringBuilder().append(first);
    s.append(" ");
    s.append(second);
  }
}
