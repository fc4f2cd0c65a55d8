/*
 * Creates the system content-picker intent for JPEG images and resolves a returned Uri into
 * FileInfo through a ResolverFactory resolver bound to the stored context.
 */
package com.belvelia.snapbridge.cmruact.utils.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.ResolverFactory;

public final class FilePicker {
  private static final String[] imageMimeTypes = new String[] { "image/JPG", "image/jpeg" };

  private final ResolverFactory loader = new ResolverFactory();
  private final Context context;

  public FilePicker(Context context) {
    this.context = context;
  }

  public final FileInfo loadFile(Uri uri) {
      return loader.create(context, uri).resolve();
  }

  public static Intent createPickerIntent() {
    String[] mimeTypes = imageMimeTypes;
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("*/*");
    if(mimeTypes != null && mimeTypes.length > 0) {
      intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
    }
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    return intent;
  }

}
