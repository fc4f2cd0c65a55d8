/*
 * Maps a picker state code to one of four dialogs, each shown through a DialogHelper built from
 * the given context.
 */
package com.belvelia.snapbridge.cmruact.utils.files;

import android.content.Context;

import com.belvelia.snapbridge.cmruact.utils.files.check.PickerState;

public final class DialogDispatcher {

  private final DialogHelper dialogs;

  public DialogDispatcher(Context context) {
    dialogs = new DialogHelper(context);
  }

  /**
   * Each of the four PickerState codes selects one dialog; any other value falls through the
   * switch and shows nothing.
   */
  public final void show(int state) {
    switch (state) {
      case PickerState.LOW_STORAGE:
        dialogs.showFailure();
        break;
      case PickerState.TOO_MANY_FILES:
        dialogs.showWarning();
        break;
      case PickerState.NO_WRITE_PERMISSION:
        dialogs.showAlert();
        break;
      case PickerState.UNSUPPORTED_FILE_TYPE:
        dialogs.showInfo();
        break;
    }
  }

}
