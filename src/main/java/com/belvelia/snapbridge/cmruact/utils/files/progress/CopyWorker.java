/*
 * Performs one copy per progress step. step takes the item at the given index, picks a free name
 * in the app directory, and copies the item's Uri there with a FileCopyTask run on the current
 * thread. It then registers the new file with the ImageFileManager. The returned state is RUNNING
 * after a registered file, FINISHED when copying or registration fails, and CANCELLED once the
 * index passes the last item.
 */
package com.belvelia.snapbridge.cmruact.utils.files.progress;

import android.content.Context;

import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.utils.ProgressTask;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;
import com.belvelia.snapbridge.cmruact.utils.files.FileNames;
import com.belvelia.snapbridge.cmruact.utils.files.copy.CopyTask;
import com.belvelia.snapbridge.cmruact.utils.files.copy.FileCopyTask;

import java.io.File;
import java.util.Locale;

class CopyWorker implements ProgressTask.Stepper {
  /** ログ出力用. */
  private static final String tag = "a";

  private final Context context;
  private final ImageFileManager database;
  private final FileInfo[] items;

  CopyWorker(Context context, ImageFileManager database, FileInfo[] items) {
    this.context = context;
    this.database = database;
    this.items = items;
  }

  /**
   * Keeps only the last path component of a display name, or returns null when none is given.
   */
  private static String lastSegment(String name) {
    if (null == name) return null;
    return new File(name).getName();
  }

  @Override
  public final int step(int progress) {
    final int length = items.length;
    boolean dbResult;
    // Once every item is handled, this waits 100 ms before returning CANCELLED; an interrupt
    // during the wait is swallowed.
    if (length <= progress) {
      try {
        Thread.sleep(100L);
      } catch (InterruptedException ignore) {
      }
      return ProgressTask.ProgressState.CANCELLED;
    } else {
	    final FileInfo info = items[progress];
      // A one-element array lets the anonymous listener hand back its result, since the listener
      // fires synchronously inside task.run.
      final boolean[] copied = {false};
      new FileNames();
      // 同名のファイルがあれば連番を付けた名前にする
      final String name = lastSegment(info.displayName);
      final String directory = TransferSettings.appDirectory;
      String candidate = name;
      int count = 0;
      // Tries the name itself, then "base_1.ext", "base_2.ext" and so on. For example, with
      // IMG.jpg and IMG_1.jpg present, the copy goes to IMG_2.jpg. A name without a dot gets "_n"
      // and no extension.
      while (new File(directory + "/" + candidate).exists()) {
        count++;
        final FileNames.FileName parts = new FileNames.FileName(name);
        if (!parts.extension.isEmpty()) {
          candidate = String.format(Locale.getDefault(), "%s_%d.%s", parts.base, Integer.valueOf(count), parts.extension);
          continue;
        }
        candidate = String.format(Locale.getDefault(), "%s_%d", parts.base, Integer.valueOf(count));
      }
      final File dest = new File(TransferSettings.appDirectory, candidate);
      final CopyTask task = new FileCopyTask(context, info.uri, dest);
      task.addListener(new CopyTask.CopyListener() {
        @Override
        public final void onFinished(boolean result) {
          copied[0] = result;
        }
      });
      task.run();
      final File dest2;
      if (copied[0]) {
        dest2 = dest;
      } else {
        dest2 = null;
      }
      if (null != dest2) {
        dbResult = database.registerManualImage(dest2);
        if (dbResult) {
          new StringBuilder("DB登録成功 [").append(dest2.getName()).append("]");
        } else {
          new StringBuilder("DB登録失敗 [").append(dest2.getName()).append("]");
        }
      } else {
        dbResult = false;
      }
      if (dbResult) {
        return ProgressTask.ProgressState.RUNNING;
      } else {
        return ProgressTask.ProgressState.FINISHED;
      }
    }
  }

}
