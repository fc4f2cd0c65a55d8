/*
 * Progress task whose maximum is the item count and whose stepper is a CopyWorker that copies
 * those items into the image store; null is passed as the percent format.
 */
package com.belvelia.snapbridge.cmruact.utils.files.progress;

import android.content.Context;

import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.utils.ProgressTask;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;

public final class CopyProgressDialog extends ProgressTask {

  private final Stepper worker2;

  public CopyProgressDialog(Context context, CharSequence message, ImageFileManager database, FileInfo[] items) {
	super(context, message, items.length);
	worker2 = new CopyWorker(context, database, items);
	dialog.setProgressPercentFormat(null);
  }

  /**
   * The given stepper is ignored; this override runs the CopyWorker built in the constructor.
   */
  @Override
  @Deprecated
  public final void start(Stepper stepper, CompletionListener listener) {
	start(listener);
  }

  public final void start(CompletionListener listener) {
	super.start(worker2, listener);
  }

}
