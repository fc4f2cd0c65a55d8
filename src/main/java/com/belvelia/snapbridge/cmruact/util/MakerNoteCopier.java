/*
 * Copies the udta box found inside the source MP4's moov into the target MP4, in place of any udta
 * the target's moov already has. It scans the source for moov and then its udta, and scans the
 * target the same way. It then appends a rebuilt moov at the end of the target: the target's moov
 * bytes with the source udta spliced in. The old moov is turned into a free box of the same
 * length. When the source has no udta, only addYoutubeTag on the target runs.
 */
package com.belvelia.snapbridge.cmruact.util;

import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class MakerNoteCopier {

  // duplicate maker note area.
  public static boolean copyMakerNote(String source, String target) {
    // Each catch clears this flag, and it becomes the return value.
    boolean result = true;
    // ret will hold the target moov's offset. ret2 starts as the target length and shrinks as
    // skipped boxes are subtracted, bounding box sizes during the target scan.
    long ret  = -1L;
    long ret2 = 0L;
    long size = 0L;
    final int kFtypAtomType = 8;
    RandomAccessFile targetAccess = null;
    FileInputStream input = null;
    FileChannel orgCh = null;
    FileChannel tgCh  = null;

    try {
      File sourceFile = new File(source);
      size  = sourceFile.length();
      input = new FileInputStream(sourceFile);
      orgCh = input.getChannel();
      targetAccess = new RandomAccessFile(target, "rw");
      tgCh  = targetAccess.getChannel();
      ret2  = targetAccess.length();
    } catch (Exception e) {
      DebugLog.logDebugThrowable("CopyHighlightTag", "FileNotFoundException", e);
      // If opening fails, the channels stay null and the next scan throws. That catch also clears
      // the result, and the method takes the no-udta path.
      result = false;
      ret2 = 0L;
    }

    ByteBuffer byteBuffer = ByteBuffer.allocate(kFtypAtomType);
    byteBuffer.order(ByteOrder.BIG_ENDIAN);
    // intView reads the 8-byte header as two big-endian ints: the size at index 0 and the type at
    // index 1.
    IntBuffer intView     = byteBuffer.asIntBuffer();

    final int kSearchCount = 2;
    // Box types still to find, in nesting order; the head of the list is the type being sought.
    ArrayList<Integer> exifCheckList = new ArrayList<Integer>(kSearchCount);
    exifCheckList.add(0x6D6F6F76); // moov
    exifCheckList.add(0x75647461); // udta
    long mkrnSize = 0L;
    long mkrnPos  = -1L;
    try {
      //search maker note
      while(!(exifCheckList.isEmpty())) {
        byteBuffer.clear();
        if ((orgCh.read(byteBuffer)) < 0) {
          break;
        }

        long boxSize = MediaFileUtil.unsignedInt(intView.get(0));
        if(boxSize < 8L || boxSize > size) {
          break;
        }
        // Another box at this level is skipped. Its header is already consumed, so the jump is
        // boxSize - 8, and size shrinks so later sizes are checked against what is left.
        if (! (intView.get(1) == (int) exifCheckList.get(0))) {
          size -= boxSize;
          orgCh.position((orgCh.position() + boxSize) - 8L);
          continue;
        }

        // On reaching udta, its header offset and full length, header included, are recorded.
        if ((int) exifCheckList.get(0) == 0x75647461) {
          mkrnPos  = orgCh.position() - 8L;
          mkrnSize = intView.get(0);
          break;
        }
        // Once moov matches, the channel sits at moov's first child, so the next reads walk moov's
        // children looking for udta.
        exifCheckList.remove(0);
      }
    }
    catch (Exception e) {
      DebugLog.logErrorThrowable("CopyHighlightTag", "copyMakerNote:OrgSeek", e);
      result = false;
    }

    // No udta in the source means there is nothing to splice, so only the tag step on the target
    // runs. Its result decides the return value only when nothing failed before.
    if (mkrnPos < 0) {
      closeStreams(input, targetAccess);
      if(true == result) {
        result = MediaFileUtil.addYoutubeTag(target);
      }
      else {
        MediaFileUtil.addYoutubeTag(target);
      }

      return result;
    }

    long mdatSize = 0L;
    long mdatPos2  = -1L;
    long mdatSize2 = 0L;
    long moovSize2 = 0L;
    try {
      //search
      exifCheckList = new ArrayList<Integer>(kSearchCount);
      exifCheckList.add(0x6D6F6F76); // moov
      exifCheckList.add(0x75647461); // udta
      ret = -1L;
      moovSize2 = 0L;

      while(!(exifCheckList.isEmpty())) {
        byteBuffer.clear();
        if ((tgCh.read(byteBuffer)) < 0) {
          break;
        }

        long boxSize = MediaFileUtil.unsignedInt(intView.get(0));
        if(boxSize < 8L || boxSize > ret2) {
          break;
        }

        if (! (intView.get(1) == (int) exifCheckList.get(0))) {
          ret2 -= boxSize;
          tgCh.position((tgCh.position() + boxSize) - 8L);
          continue;
        }

        if ((int) exifCheckList.get(0) == 0x6D6F6F76) {
          ret = tgCh.position() - 8L;
          moovSize2 = intView.get(0);
        } else if ((int) exifCheckList.get(0) == 0x75647461) {
          mdatPos2  = tgCh.position() - 8L;
          mdatSize2 = intView.get(0);
          break;
        }
        exifCheckList.remove(0);
      }
    } catch (Exception localException) {
      DebugLog.logErrorThrowable("CopyHighlightTag", "copyMakerNote:TargetSeek", localException);
      result = false;
    }

    // Without a moov in the target there is nothing to rebuild.
    if (ret < 0) {
      closeStreams(input, targetAccess);
      return false;
    }

    // When the target moov has no udta, it is treated as an empty udta at moov's end, so the
    // source udta is appended after moov's last child.
    if (mdatPos2 < 0L) {
      mdatPos2 = ret + moovSize2;
    }
    // Example: moov at 100 with size 1000 ends at 1100; a udta at 800 with size 200 ends at 1000.
    // That gives topSize 700 (moov header up to udta) and a 100-byte tail after udta.
    long mdatEnd  = ret + moovSize2;
    long mdatEnd2 = mdatPos2 + mdatSize2;
    long topSize = mdatPos2 - ret;
    try
    {
      ByteBuffer topBuf = ByteBuffer.allocate((int) topSize);
      ByteBuffer endBuf = ByteBuffer.allocate((int) (mdatEnd - mdatEnd2));
      ByteBuffer mkrnBuf = ByteBuffer.allocate((int) mkrnSize);

      tgCh.position(ret);
      tgCh.read(topBuf);
      topBuf.position(0);
      // The new moov size swaps the target udta for the source one. With moov 1000, target udta
      // 200 and source udta 300, 1000 - (200 - 300) gives 1100, written over the size field at the
      // start of topBuf.
      int orgMoov = ((int) moovSize2 - ((int) mdatSize2 - (int) mkrnSize));
      topBuf.putInt(orgMoov);

      orgCh.position(mkrnPos);
      orgCh.read(mkrnBuf);
      tgCh.position(mdatEnd2);
      tgCh.read(endBuf);
      // The rebuilt moov goes at the end of the file, so no earlier byte moves and offsets into
      // the existing media data stay valid.
      tgCh.position(tgCh.size());

      topBuf.rewind();
      tgCh.write(topBuf);
      mkrnBuf.rewind();
      tgCh.write(mkrnBuf);
      endBuf.rewind();
      tgCh.write(endBuf);


      // The buffer is moovSize2 bytes long and zero-filled, so the old moov becomes a free header
      // carrying its old size followed by zeros, and the file's layout is unchanged.
      ByteBuffer mdatTopBuf = ByteBuffer.allocate((int) moovSize2);
      mdatSize = moovSize2;
      tgCh.position(ret);
      mdatTopBuf.putInt((int)mdatSize);
      mdatTopBuf.putInt(0x66726565); // free
      mdatTopBuf.rewind();
      tgCh.write(mdatTopBuf);

      targetAccess.close();
      // This runs after targetAccess is closed, carrying the source's tag over to the target.
      if(true == MediaFileUtil.hasYoutubeTag(source)) {
        MediaFileUtil.addYoutubeTag(target);
      }
    } catch (Exception e) {
      DebugLog.logErrorThrowable("CopyHighlightTag", "copyMakerNote", e);
      result = false;
    } finally {
      // On every path past the early returns, both files are closed here; a close failure also
      // turns the result false.
      try {
        input.close();
        targetAccess.close();
      } catch (IOException localIOException1) {
        DebugLog.logDebugThrowable("CopyHighlightTag", "copyMakerNote.IOException:", localIOException1);
        result = false;
      }
      return result;
    }
  }

  /**
   * Each stream is closed in its own try, so a failure on the first still closes the second. Null
   * streams, left by a failed open, are skipped.
   */
  private static void closeStreams(FileInputStream input, RandomAccessFile targetAccess) {
    try {
      if (input != null) {
        input.close();
      }
    } catch (IOException e) {
      DebugLog.logDebugThrowable("CopyHighlightTag", "copyMakerNote.IOException:", e);
    }
    try {
      if (targetAccess != null) {
        targetAccess.close();
      }
    } catch (IOException e) {
      DebugLog.logDebugThrowable("CopyHighlightTag", "copyMakerNote.IOException:", e);
    }
  }
}
