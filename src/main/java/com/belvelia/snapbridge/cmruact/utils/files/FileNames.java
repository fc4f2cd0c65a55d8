/*
 * Splits a file name at its last dot into a base and an extension.
 */
package com.belvelia.snapbridge.cmruact.utils.files;

public final class FileNames {
  public static final class FileName {
    public final String base;
    public final String extension;

    /**
     * "photo.tar.gz" gives base "photo.tar" and extension "gz"; a name with no dot keeps the whole
     * name as base with an empty extension; ".rc" gives an empty base.
     */
    public FileName(String fileName) {
      final int idx = fileName.lastIndexOf(".");
      String base;
      String extension;
      if (idx != -1) {
        base = fileName.substring(0, idx);
        extension = fileName.substring(idx + 1);
      } else {
        base = fileName;
        extension = "";
      }

      this.base = base;
      this.extension = extension;
    }
  }
}
