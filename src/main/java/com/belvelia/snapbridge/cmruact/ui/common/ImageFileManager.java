/*
 * Stores images and movies that arrive by transfer in TransferSettings.appDirectory, and keeps one
 * ImageDataStore row per file. initialize must run first: it sets the context, creates
 * StampSettings and opens the store. Methods that use the store check for it and skip their store
 * work without it. saveImageData writes bytes and saveMovieData moves a file, both under a free
 * name from uniqueFileName; images may get a stamp drawn on them. A media scan follows, whose
 * callback inserts the row and sends the saved broadcast; the imageInfo field carries the record
 * from the save to that callback. Query and update methods accept only appDirectory as the path,
 * and each store write runs in a transaction that is committed only when the store reports
 * success.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.image.ImageProcessor;
import com.belvelia.snapbridge.cmruact.image.ResourceBitmapSource;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class ImageFileManager
{
  /**
   * Null until initialize opens a store and again after release; every method that uses it checks
   * for null first.
   */
  private ImageDataStore database = null;
  private StampSettings stampSettings = null;
  private Context context = null;
  private Context appContext = null;
  /**
   * Record of the latest saveImageData or saveMovieData call, which the next media scan captures
   * for its callback.
   */
  private TransferSettings imageInfo;
  
  /**
   * When false, release keeps the context reference and drops only the store and the stamp
   * settings.
   */
  public boolean releaseContextOnClear = true;
  
  /**
   * Starts a media scan of filePath/fileName with a MIME type built from the file name. When the
   * scan yields a uri, the callback stores the record under that media row id and sends the saved
   * broadcast.
   */
  private void scanMediaFile(String filePath,
                             String fileName,
                             boolean isMovie)
  {
    String[] path = new String[1];
    String[] mimeType = new String[1];
    path[0] = filePath + "/" + fileName;
    // The type is everything after the first dot, so "DSC_1.JPG" as an image gives "image/JPG" and
    // "a.b.MOV" as a movie gives "video/b.MOV"; a name with no dot gives indexOf -1 and uses the
    // whole name.
    int indexOf = fileName.indexOf(".");
    String type = new String(fileName.substring(indexOf + 1));
    if (true == isMovie)
    {
      mimeType[0] = "video/" + type;
    }
    else
    {
      mimeType[0] = "image/" + type;
    }
    // The scan finishes asynchronously. The row insert and the saved broadcast happen in this
    // callback, after the caller has returned. The callback uses the imageInfo field as it stood
    // when the scan was started.
    final TransferSettings info = imageInfo;
    MediaScannerConnection.scanFile(context, path, mimeType, new MediaScannerConnection.OnScanCompletedListener()
    {
      public void onScanCompleted(String path, Uri uri)
      {
        // A null uri means the scan produced no media row, so no record is stored and no broadcast
        // is sent.
        if (uri == null)
        {
          return;
        }
        // The last path segment of the media store uri is the row id of the scanned file
        long fileIndex = Long.parseLong(uri.getLastPathSegment());
        info.thumbnailIndex = fileIndex;
        // The callback opens its own store on appContext rather than using the field, so it still
        // works if release has cleared the field before the scan completes.
        ImageDataStore database = new ImageDataStore();
        database.openDb(appContext);
        String _thimbDir = TransferSettings.appDirectory;
        if (database != null)
        {
          database.beginTransaction();
          try
          {
            if (database.saveImageInfo(info,_thimbDir))
            {
              database.setTransactionSuccessful();
            }
          }
          finally
          {
            database.endTransaction();
          }
        }
        sendFileSavedBroadcast();
      }
    });
  }

  /**
   * True only for a non-null string of length one or more.
   */
  private static boolean isNonEmpty(String value)
  {
    return false == (value == null || value.length() <= 0);
  }

  /**
   * Moves source to filePath/fileName with File.renameTo, creating missing parent folders first.
   * Returns true only when the rename succeeds, and then scans the moved file as a movie; a null
   * source, a failed mkdirs, a missing source or a failed rename all return false.
   */
  private boolean moveFile(String source,
                           String filePath,
                           String fileName)
  {
    boolean isOK = false;
    if (null == source)
    {
      return false;
    }
    File parentFile = new File(filePath, fileName).getParentFile();
    boolean isDirReady = (parentFile != null && !parentFile.exists()) ? parentFile.mkdirs() : true;
    if (isDirReady)
    {
      File file = new File(source);
      if (file.exists())
      {
        System.out.println("\u79fb\u52d5\u30d5\u30a1\u30a4\u30eb\u304c\u5b58\u5728\u3059\u308b");
        File file2 = new File(filePath + "/" + fileName);
        // Any existing file at the target is removed first, so the rename does not run into an
        // occupied name.
        if (file2.exists())
        {
          file2.delete();
        }
        File file3 = new File(filePath, fileName);
        try
        {
          boolean result = file.renameTo(file3);
          if (result)
          {
            // The move counts as done even if the media scan below fails
            isOK = true;
            System.out.println("\u79fb\u52d5\u6210\u529f");
            scanMediaFile(filePath, fileName, true);
          }
          else
          {
            System.out.println("\u79fb\u52d5\u5931\u6557");
          }
        }
        catch (SecurityException e)
        {
          Log.getStackTraceString(e);
        }
        catch (NullPointerException e)
        {
          Log.getStackTraceString(e);
        }
      }
      else
      {
        System.out.println("\u79fb\u52d5\u30d5\u30a1\u30a4\u30eb\u304c\u5b58\u5728\u3057\u306a\u3044");
      }
    }
    
    return isOK;
  }

  /**
   * Writes data to filePath/fileName. An existing file at that path is first removed together with
   * its MediaStore image row, found by its _data column. Returns false only when the parent folder
   * cannot be created; write errors reach the caller as IOException.
   */
  private boolean saveImageFile(String filePath,
                                String fileName,
                                byte[] data) throws IOException
  {
    boolean result = false;
    File receivedFile = new File(filePath + "/" + fileName);
    boolean isExist = receivedFile.exists();
    if (isExist)
    {
      // Remove the old file and its media store entry before writing the new one
      ContentResolver resolver = context.getContentResolver();
      Cursor mCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
        new String[] { filePath + "/" + fileName }, null);
      // The cursor is closed only after the file delete, so it stays open while the row and file
      // are removed.
      int num = mCursor.getCount();
      if (num != 0)
      {
        mCursor.moveToFirst();
        int id = mCursor.getColumnIndex("_id");
        long idValue = mCursor.getLong(id);
        Uri uri = ContentUris.appendId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(), idValue).build();
        resolver.delete(uri, null, null);
      }
      receivedFile.delete();
      mCursor.close();
    }
    File parentFile = receivedFile.getParentFile();
    boolean isOK = (parentFile != null && !parentFile.exists()) ? parentFile.mkdirs() : true;
    if (isOK)
    {
      FileOutputStream mFileOutputStream = new FileOutputStream(receivedFile);
      Throwable failure = null;
      try
      {
        mFileOutputStream.write(data);
        mFileOutputStream.flush();
        // flush moves the bytes to the stream and sync forces them to the storage device before
        // close, so the file is complete when the scan reads it.
        mFileOutputStream.getFD().sync();
      }
      catch (Throwable e)
      {
        failure = e;
        throw e;
      }
      finally
      {
        // On a write failure an error from close is attached as suppressed, so the write error is
        // the one that reaches the caller; on success a close error propagates itself.
        if (failure != null)
        {
          try
          {
            mFileOutputStream.close();
          }
          catch (Throwable closeError)
          {
            failure.addSuppressed(closeError);
          }
        }
        else
        {
          mFileOutputStream.close();
        }
      }
      result = true;
    }
    
    return result;
  }

  private static boolean hasBytes(byte[] image)
  {
    return (image != null && 0 < image.length);
  }
  
  /**
   * A record is usable only with a transfer mode, a non-empty file name and an image size; both
   * save methods refuse any other record.
   */
  private static boolean isImageInfoValid(TransferSettings imageInfo)
  {
    if (imageInfo == null)
    {
      return false;
    }
    if (imageInfo.transferMode == null)
    {
      return false;
    }
    if (isNonEmpty(imageInfo.lastFileName) == false)
    {
      return false;
    }
    if (imageInfo.imageSize == null)
    {
      return false;
    }
    return true;
  }
  
  /**
   * Only a string equal to TransferSettings.appDirectory passes, so a trailing slash or another
   * spelling of the same folder fails, and null fails because equals(null) is false.
   */
  private static boolean isPathValid(String path)
  {
    return TransferSettings.appDirectory.equals(path);
  }
  
  /**
   * Returns null without a context, which is the case after release, and also after
   * sendFileSavedBroadcast has cleared it.
   */
  private ImageProcessor buildStampImage(String path)
  {
    if (context == null)
    {
      return null;
    }
    ImageProcessor _img = null;
    PreferencesStore pref = new PreferencesStore(context, "act_admiral");
    int resId1 = pref.getInt("act_additional_param_stamp_logo_0", -1);
    int resId2 = pref.getInt("act_additional_param_stamp_logo_1", -1);
    int resId3 = pref.getInt("act_additional_param_stamp_logo_2", -1);
    int resId4 = pref.getInt("act_additional_param_stamp_logo_3", -1);
    int resId5 = pref.getInt("act_additional_param_stamp_logo_4", -1);
    // A stamp image is only built when all five logo resources are configured
    if (resId1 != -1 && resId2 != -1 && resId3 != -1 && resId4 != -1 && resId5 != -1)
    {
      ResourceBitmapSource source = new ResourceBitmapSource(this.context.getResources(), resId1, resId2, resId3, resId4, resId5);
      _img = ImageProcessor.fromFile(path, source, this.context);
    }
    
    return _img;
  }
  
  /**
   * Marks the row for path/fileName in the store as displayed. getImageInfo and getImageInfoByName
   * call this after each successful read, so reading a row also updates it.
   */
  private boolean updateScreenDisplay(String path, String fileName)
  {
    boolean r = false;
    if ((!isPathValid(path)) || (false == isNonEmpty(fileName)))
    {
      return false;
    }
    if (this.database != null)
    {
      this.database.beginTransaction();
      try
      {
        boolean result = this.database.updateScreenDisplay(path, fileName);
        if (result)
        {
          this.database.setTransactionSuccessful();
        }
        r = result;
      }
      finally
      {
        this.database.endTransaction();
      }
    }
    
    return r;
  }

  // Appends "_1" .. "_999" to the base name until no file with that name exists
  private static String uniqueFileName(String filePath, String fileName)
  {
    // fileName must contain a dot, because lastIndexOf returns -1 otherwise and substring(0, -1)
    // throws.
    String strBase = fileName.substring(0, fileName.lastIndexOf("."));
    String strExt = fileName.substring(fileName.lastIndexOf("."));
    String uniqueName = strBase + strExt;
    File file = new File(filePath + "/" + uniqueName);
    if (file.exists())
    {
      // With IMG.JPG and IMG_1.JPG present, the loop returns IMG_2.JPG. If _1 to _999 all exist,
      // the loop ends on the _999 name, which does exist.
      for (int i = 1; i <= 999; i++)
      {
        uniqueName = strBase + "_" + i + strExt;
        File fileTmp = new File(filePath + "/" + uniqueName);
        if (!fileTmp.exists())
        {
          break;
        }
      }
    }
    
    return uniqueName;
  }

  /**
   * Copies every StampSettings value into an ImageProcessor built on the file and then saves the
   * result back to the same path. Nothing happens without stamp settings or when buildStampImage
   * returns null.
   */
  private void applyStamp(String filePath, String fileName)
  {
    String oriPath = filePath + "/" + fileName;
    if (this.stampSettings == null)
    {
      return;
    }
    ImageProcessor disp = buildStampImage(oriPath);
    if (disp == null)
    {
      return;
    }
    boolean isEffects = this.stampSettings.isEffectsEnabled();
    int filter = this.stampSettings.filterType;
    int alignment = this.stampSettings.alignment;
    String template = this.stampSettings.template;
    int border = this.stampSettings.border;
    int fontSize = this.stampSettings.fontSize;
    int fontStyle = this.stampSettings.fontStyle;
    int labelMode = this.stampSettings.labelMode;
    boolean isCell00Enabled = this.stampSettings.isCellEnabled();
    int cell00State = this.stampSettings.getCellState();
    int cell00Align = this.stampSettings.getCellAlignment();
    // Each value goes to the setter whose name matches its getter, e.g. getCellFontSize to
    // setCellFontSize, whatever the local variable is called; cells are addressed by row and
    // column, 0 or 1.
    int cell00BorderPos = this.stampSettings.getCellFontSize();
    int cell00BorderThickness = this.stampSettings.getCellBorder();
    int cell00BorderStyle = this.stampSettings.getCellColor();
    int cell00FontSize = this.stampSettings.getCellSize();
    String cell00Text = this.stampSettings.getCellLabel();
    boolean isCell01Enabled = this.stampSettings.isCell01Enabled();
    int cell01State = this.stampSettings.getCell01State();
    int cell01Align = this.stampSettings.getCell01Alignment();
    int cell01BorderPos = this.stampSettings.getCell01FontSize();
    int cell01BorderThickness = this.stampSettings.getCell01Border();
    int cell01BorderStyle = this.stampSettings.getCell01Color();
    int cell01FontSize = this.stampSettings.getCell01Size();
    String cell01Text = this.stampSettings.getCell01Label();
    boolean isCell10Enabled = this.stampSettings.isCell10Enabled();
    int cell10State = this.stampSettings.getCell10State();
    int cell10Align = this.stampSettings.getCell10Alignment();
    int cell10BorderPos = this.stampSettings.getCell10FontSize();
    int cell10BorderThickness = this.stampSettings.getCell10Border();
    int cell10BorderStyle = this.stampSettings.getCell10Color();
    int cell10FontSize = this.stampSettings.getCell10Size();
    String cell10Text = this.stampSettings.getCell10Label();
    boolean isCell11Enabled = this.stampSettings.isCell11Enabled();
    int cell11State = this.stampSettings.getCell11State();
    int cell11Align = this.stampSettings.getCell11Alignment();
    int cell11BorderPos = this.stampSettings.getCell11FontSize();
    int cell11BorderThickness = this.stampSettings.getCell11Border();
    int cell11BorderStyle = this.stampSettings.getCell11Color();
    int cell11FontSize = this.stampSettings.getCell11Size();
    String cell11Text = this.stampSettings.getCell11Label();
    disp.applyEffects = isEffects;
    disp.setFilterType(filter);
    disp.setAlignment(alignment);
    disp.setTemplate(template);
    disp.setBorder(border);
    disp.setFontSize(fontSize);
    disp.setFontStyle(fontStyle);
    disp.setLabelMode(labelMode);
    disp.setCellEnabled(0, 0, isCell00Enabled);
    disp.setCellState(0, 0, cell00State);
    disp.setCellAlignment(0, 0, cell00Align);
    disp.setCellFontSize(0, 0, cell00BorderPos);
    disp.setCellBorder(0, 0, cell00BorderThickness);
    disp.setCellColor(0, 0, cell00BorderStyle);
    disp.setCellSize(0, 0, cell00FontSize);
    disp.setCellLabel(0, 0, cell00Text);
    disp.setCellEnabled(0, 1, isCell01Enabled);
    disp.setCellState(0, 1, cell01State);
    disp.setCellAlignment(0, 1, cell01Align);
    disp.setCellFontSize(0, 1, cell01BorderPos);
    disp.setCellBorder(0, 1, cell01BorderThickness);
    disp.setCellColor(0, 1, cell01BorderStyle);
    disp.setCellSize(0, 1, cell01FontSize);
    disp.setCellLabel(0, 1, cell01Text);
    disp.setCellEnabled(1, 0, isCell10Enabled);
    disp.setCellState(1, 0, cell10State);
    disp.setCellAlignment(1, 0, cell10Align);
    disp.setCellFontSize(1, 0, cell10BorderPos);
    disp.setCellBorder(1, 0, cell10BorderThickness);
    disp.setCellColor(1, 0, cell10BorderStyle);
    disp.setCellSize(1, 0, cell10FontSize);
    disp.setCellLabel(1, 0, cell10Text);
    disp.setCellEnabled(1, 1, isCell11Enabled);
    disp.setCellState(1, 1, cell11State);
    disp.setCellAlignment(1, 1, cell11Align);
    disp.setCellFontSize(1, 1, cell11BorderPos);
    disp.setCellBorder(1, 1, cell11BorderThickness);
    disp.setCellColor(1, 1, cell11BorderStyle);
    disp.setCellSize(1, 1, cell11FontSize);
    disp.setCellLabel(1, 1, cell11Text);
    disp.saveWithImage(oriPath);
  }

  private TransferSettings queryNisUploadImageInfo()
  {
    TransferSettings imageInfo = null;
    if (this.database != null)
    {
      imageInfo = this.database.getNisUploadImageInfo();
    }
    return imageInfo;
  }
  
  /**
   * Returns 0 for a null path, a path other than appDirectory, or a missing store.
   */
  public final int getImageCount(String path, int imageTypeTag)
  {
    int r = 0;
    if ((path != null) && (database != null))
    {
      if (!isPathValid(path))
        return r;

      r = database.getImageNum(path, imageTypeTag);
    }
    
    return r;
  }

  /**
   * Positions start at 1; 0 or a negative value returns null without asking the store.
   */
  public final TransferSettings getNewImageInfo(int position)
  {
    TransferSettings imageInfo = null;
    if ((position > 0) && (database != null))
    {
      imageInfo = database.getNewImageInfo(position);
    }
    
    return imageInfo;
  }

  public final TransferSettings getImageInfo(String path,
                                             int sorting,
                                             int position)
  {
    TransferSettings result = null;
    if (isPathValid(path))
    {
      if (this.database != null)
      {
        TransferSettings imageInfo = this.database.getImageInfoAt(path, sorting, position);
        if (imageInfo != null)
        {
          updateScreenDisplay(path, imageInfo.lastFileName);
        }
        result = imageInfo;
      }
    }
    
    return result;
  }

  /**
   * Afterwards initialize can run again and will create new stamp settings and a new store,
   * because both fields are null.
   */
  public final void release()
  {
    if (this.releaseContextOnClear)
    {
      this.context = null;
    }
    
    if (this.database != null)
    {
      this.database = null;
    }
    
    if (this.stampSettings != null)
    {
      this.stampSettings = null;
    }
  }

  /**
   * A null context is ignored. Existing stamp settings and store are kept, so a second call does
   * not reopen the store; appContext gets the same object as context.
   */
  public final void initialize(Context context)
  {
    if (context != null)
    {
      this.context = context;
      this.appContext = context;
      
      if (this.stampSettings == null)
      {
        this.stampSettings = new StampSettings(this.context);
      }
      
      if (this.database == null)
      {
        this.database = new ImageDataStore();
        this.database.openDb(context);
      }
    }
  }

  /**
   * Replaces the file name with a free one in appDirectory before inserting; a null name becomes
   * "" and skips the uniqueness check.
   */
  public final void insertImageInfo(TransferSettings info)
  {
    String _thimbDir = TransferSettings.appDirectory;
    info.lastFileName = info.lastFileName != null ? uniqueFileName(_thimbDir, info.lastFileName) : "";
    if (database != null)
    {
      database.beginTransaction();
      try
      {
        if (database.saveImageInfo(info,_thimbDir))
        {
          database.setTransactionSuccessful();
        }
      }
      finally
      {
        database.endTransaction();
      }
    }
  }

  /**
   * Validates the record, renames it to a free file name, writes the bytes, may stamp the image,
   * then starts the media scan that inserts the row. Returns true once the file is written,
   * without waiting for the scan or its insert.
   */
  public final boolean saveImageData(TransferSettings imageInfo, byte[] imageData)
  {
    if (isImageInfoValid(imageInfo))
    {
      // Set before the checks below, so the next scan callback uses this record.
      this.imageInfo = imageInfo;
      
      String _thimbDir = TransferSettings.appDirectory;
      String fileName = uniqueFileName(_thimbDir, imageInfo.lastFileName);
      boolean saved = imageInfo.completed;

      imageInfo.lastFileName = fileName;
      // A record already marked completed, or empty data, returns false; lastFileName has already
      // been replaced by the free name at that point.
      if ((saved) || (false == hasBytes(imageData)))
      {
        if ((saved) || (false == hasBytes(imageData)))
        {
          return false;
        }
      }
      saved = false;
      try
      {
        saved = saveImageFile(_thimbDir, fileName, imageData);
      }
      catch (IOException e)
      {
        Log.getStackTraceString(e);
      }
      catch (SecurityException e)
      {
        Log.getStackTraceString(e);
      }
      
      if (!saved)
      {
        
        return false;
      }
      
      // Stamping needs stamp settings, a record that is not an automatic transfer, effects enabled
      // and a name not ending in ".MOV", a check that is case-sensitive.
      if ((this.stampSettings != null) && (!this.imageInfo.autoTransfer))
      {
        if (this.stampSettings.isEffectsEnabled())
        {

          if (!fileName.endsWith(".MOV"))
          {
            StampSettings stampSettings = this.stampSettings;
            boolean isStampEffectsEnabled = false;
            if (stampSettings != null)
            {
              isStampEffectsEnabled = this.stampSettings.isEffectsEnabled();
              boolean isStartTimeEnabled = this.stampSettings.isDateEnabled();
              String startTime = this.stampSettings.dateStart;
              String endTime = this.stampSettings.dateEnd;
              if ((isStampEffectsEnabled) && (isStartTimeEnabled))
              {
                // The stamp is only applied while the current time lies within the configured period
                Calendar currentTime = Calendar.getInstance();
                boolean hasTimeEnabled = true;
                // dateStart and dateEnd are parsed as millisecond timestamps and both bounds are
                // inclusive: with start 1000 and end 2000 a current time of 2000 is inside, and
                // 2001 is outside.
                String curTimeMillis = String.format("%d", new Object[] { Long.valueOf(currentTime.getTimeInMillis()) });
                Date curTime = new Date(Long.parseLong(curTimeMillis));
                Date startDate = new Date(Long.parseLong(startTime));
                Date endDate = new Date(Long.parseLong(endTime));
                if ((false == curTime.before(startDate)) && (false == curTime.after(endDate)))
                {
                  hasTimeEnabled = true;
                }
                else
                {
                  hasTimeEnabled = false;
                }

                isStampEffectsEnabled = hasTimeEnabled;
              }

            }

            // The stamp is applied when the date limit is off, or when it is on and the current
            // time is inside the period; a stamped record gets paused set.
            if (((this.stampSettings.isDateEnabled()) && (isStampEffectsEnabled)) || (false == this.stampSettings.isDateEnabled()))
            {
              applyStamp(_thimbDir, fileName);
              imageInfo.paused = true;
            }
          }
        }
      }

      scanMediaFile(_thimbDir, fileName, false);
      PreferencesStore prefs = new PreferencesStore(context,"act_admiral");
      // When the "act_key_auto_upload_picture" preference is 1 the record is flagged cancelled;
      // the scan started above captured this same object, so the flag is part of what the callback
      // stores.
      int autoTransValue = prefs.getInt("act_key_auto_upload_picture", 0);
      if (autoTransValue == 1)
      {
        imageInfo.cancelled = true;
      }
      
      return saved;
    }
    
    return false;
  }

  /**
   * Stores a manual-transfer row for an existing file. Only its name is recorded, with
   * appDirectory as the path, and the folder the file is in is not checked.
   */
  public final boolean registerManualImage(File file)
  {
    TransferSettings imageInfo = new TransferSettings();

    imageInfo.transferMode = TransferSettings.TransferMode.NKL_MANUAL;
    imageInfo.lastFileName = file.getName();
    imageInfo.imageSize = TransferSettings.ImageSize.NKL_ORI_JPEG;
    if (database != null)
    {
      database.beginTransaction();
      boolean r = database.saveImageInfo(imageInfo,TransferSettings.appDirectory);
      if (r)
      {
        database.setTransactionSuccessful();
      }
      database.endTransaction();
      
      return r;
    }
    return false;
  }

  /**
   * A record already marked completed skips the move and only gets its row saved. Otherwise the
   * file at filePath is moved and its row saved here; the scan started by moveFile also saves the
   * record in its callback.
   */
  public final boolean saveMovieData(String filePath,
                                     TransferSettings imageInfo)
  {
    boolean r = false;
    if (isImageInfoValid(imageInfo))
    {
      String _thimbDir = TransferSettings.appDirectory;
      
      // Kept in the field, as saveImageData does, for the scan callback of the moved file.
      this.imageInfo = imageInfo;
      String fileName = uniqueFileName(_thimbDir, imageInfo.lastFileName);
      boolean completed = imageInfo.completed;

      imageInfo.lastFileName = fileName;
      if (!completed)
      {
        try
        {
          r = moveFile(filePath, _thimbDir, fileName);
        }
        catch (SecurityException e)
        {
          Log.getStackTraceString(e);
        }
        
        if (!r)
        {
          return false;
        }
      }
      
      if (database != null)
      {
        database.beginTransaction();
        try
        {
          r = database.saveImageInfo(imageInfo,_thimbDir);
          if (r)
          {
            database.setTransactionSuccessful();
          }
        }
        finally
        {
          database.endTransaction();
        }
      }
    }
    // Sent on every call, including when the record is invalid and the result stays false.
    sendFileSavedBroadcast();
    
    return r;
  }

  /**
   * Deletes the file and then its row. With a store present the result is the row delete, which
   * replaces the file delete result.
   */
  public final boolean deleteImageData(String path,
                                       String fileName)
  {
    boolean deleted = false;
    
    if ((!isPathValid(path))||(false == isNonEmpty(fileName)))
    {

      return deleted;
    }
    File file = new File(path + "/" + fileName);
    if (file.exists())
    {
      try
      {
        deleted = file.delete();
      }
      catch (SecurityException e)
      {
        Log.getStackTraceString(e);
      }
    }
    
    if (database != null)
    {
      database.beginTransaction();
      try
      {
        boolean res = database.deleteImageInfo(path,fileName);
        if (res)
        {
          database.setTransactionSuccessful();
        }
        deleted = res;
      }
      finally
      {
        database.endTransaction();
      }
    }
    return deleted;
  }

  /**
   * Same checks as getImageCount, but counts through getValidImageNum.
   */
  public final int getValidImageCount(String path, int type)
  {
    int r = 0;
    if ((path != null)&&(database != null))
    {
      if (!isPathValid(path))
        return r;

      r = database.getValidImageNum(path, type);
    }

    return r;
  }

  /**
   * Returns null for a path other than appDirectory, an empty name, a missing store or no matching
   * row; a found row is marked displayed.
   */
  public final TransferSettings getImageInfoByName(String filePath,
                                                   String fileName)
  {
    TransferSettings imageInfo = null;
    
    if (isPathValid(filePath) && (isNonEmpty(fileName)))
    {
      if (this.database != null)
      {
        imageInfo = this.database.getImageInfoByName(filePath, fileName);
        if (imageInfo != null)
        {
          updateScreenDisplay(filePath, fileName);
        }
      }
    }
    
    return imageInfo;
  }

  /**
   * Deletes the rows of all file names the store lists as failed, inside one transaction.
   */
  public final void removeAllImageData()
  {
    ArrayList<String> list = null;
    if (this.database != null)
    {
      list = database.getFailedFileNames();
    }
    if (this.database != null)
    {
      boolean isSuc = false;
      this.database.beginTransaction();
      try
      {
        // The loop stops at the first failed delete, and only a successful last delete commits, so
        // one failure rolls back every delete; an empty list leaves isSuc false and nothing is
        // committed.
        for (String name:list)
        {
          isSuc = database.deleteImageInfo(TransferSettings.appDirectory, name);
          if (!isSuc){
            break;
          }
        }
        if (isSuc)
        {
          database.setTransactionSuccessful();
        }
      }
      finally
      {
        this.database.endTransaction();
      }
    }
  }

  public final TransferSettings getNisUploadImageInfo()
  {
    return queryNisUploadImageInfo();
  }

  public final boolean updateIsNisUpload(String path,
                                         String fileName)
  {
    boolean b = false;
    if ((!isPathValid(path)) || (!isNonEmpty(fileName)))
    {
      return b;
    }
    if (database != null)
    {
      database.beginTransaction();
      try
      {
        boolean result = database.updateIsNisUpload(path, fileName);
        if (result)
        {
          this.database.setTransactionSuccessful();
        }
        
        b = result;
      }
      finally
      {
        this.database.endTransaction();
      }
    }
    
    return b;
  }

  /**
   * Builds appDirectory + "/" + lastFileName from the store's upload record, or returns null
   * without a store or record.
   */
  public final String getImageFilePath()
  {
    String mImagePath = null;
    if (database != null)
    {
      TransferSettings strFilePath = this.queryNisUploadImageInfo();
      if (strFilePath != null)
      {
        mImagePath = TransferSettings.appDirectory + "/" + strFilePath.lastFileName;
      }
    }
    return mImagePath;
  }

  /**
   * Removes only the row, and leaves the file in place, unlike deleteImageData.
   */
  public final boolean cleanDatabase(String filePath,
                                     String fileName)
  {
    if ((!isPathValid(filePath)) || (!isNonEmpty(fileName)))
    {
      
      return false;
    }
    
    boolean deleted = false;
    if (this.database != null)
    {
      this.database.beginTransaction();
      try
      {
        boolean result = database.deleteImageInfo(filePath, fileName);
        if (result)
        {
          this.database.setTransactionSuccessful();
        }
        deleted = result;
      }
      finally
      {
        this.database.endTransaction();
      }
    }
    
    return deleted;
  }

  public final int getTotalImageCount()
  {
    int count = 0;
    if (this.database != null)
    {
      count = this.database.getCacheImageCount();
    }
    
    return count;
  }

  public final boolean purgeDatabase()
  {
    boolean b = false;
    if (this.database != null)
    {
      this.database.beginTransaction();
      try
      {
        boolean result = this.database.clearOldCacheRows();
        if (result)
        {
          this.database.setTransactionSuccessful();
        }
        
        b = result;
      }
      finally
      {
        this.database.endTransaction();
      }
    }
    
    return b;
  }

  public final boolean compactDatabase()
  {
    boolean b = false;
    if (this.database != null)
    {
      this.database.beginTransaction();
      try
      {
        boolean result = this.database.removeMissingFiles();
        if (result)
        {
          this.database.setTransactionSuccessful();
        }
        
        b = result;
      }
      finally
      {
        this.database.endTransaction();
      }
    }
    
    return b;
  }

  /**
   * Clears context after sending, so a further broadcast is sent only after initialize sets a
   * context again.
   */
  final void sendFileSavedBroadcast()
  {
    Intent intent = new Intent("act_service_notify_file_saved");
    
    if (context != null)
    {
      context.sendBroadcast(intent);
      context = null;
    }
  }
}
