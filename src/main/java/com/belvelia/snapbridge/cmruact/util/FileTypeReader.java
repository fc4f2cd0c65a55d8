/*
 * Supplies the MP4 file-type box to mp4parser's DefaultMp4Builder by copying it from an existing
 * file rather than building a default one. createFileTypeBox walks the file's top-level boxes by
 * their 8-byte headers until it reaches ftyp. It then copies the major brand, minor version and
 * compatible brands into a new FileTypeBox. The path given to the constructor is opened again each
 * time the builder asks for the box.
 */
package com.belvelia.snapbridge.cmruact.util;

import com.coremedia.iso.boxes.FileTypeBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class FileTypeReader extends DefaultMp4Builder {
  private String filePath;

  public FileTypeReader(String path) {
    filePath = path;
  }

  @Override
  protected final FileTypeBox createFileTypeBox(Movie movie) {
    FileTypeBox fileTypeBox = new FileTypeBox();
    try {
      File sourceFile = new File(filePath);
      long fileSize   = 0L;
      FileInputStream input = null;
      FileChannel orgCh = null;
      input = new FileInputStream(sourceFile);
      try {
      orgCh = input.getChannel();
      fileSize = orgCh.size();

      ByteBuffer byteBuffer = ByteBuffer.allocate(8);
      long ret = 0L;
      do {
        orgCh.position(ret);
        byteBuffer.clear();
        orgCh.read(byteBuffer);
        // The header holds a 32-bit size, read unsigned, followed by the 4-byte type; ByteBuffer's
        // default big-endian order matches the file layout.
        long boxSize = MediaFileUtil.unsignedInt(byteBuffer.getInt(0));
        // A size below the header length, or larger than what remains of the file, ends the walk;
        // this also stops on the special sizes 0 and 1.
        if (boxSize < 8L || boxSize > fileSize - ret) {
          break;
        }
        if (0x66747970 == byteBuffer.getInt(4) ) { // ftyp
          ByteBuffer byteBufferFtyp = ByteBuffer.allocate(4);
          byteBufferFtyp.clear();
          orgCh.read(byteBufferFtyp, ret + 8);
          String fileBrand = new String(byteBufferFtyp.array());
          fileTypeBox.setMajorBrand(fileBrand);

          byteBufferFtyp.clear();
          orgCh.read(byteBufferFtyp, ret + 12);
          int minorVersion = byteBufferFtyp.getInt(0);
          fileTypeBox.setMinorVersion(minorVersion);

          // Brands start after the 8-byte header, the 4-byte major brand and the 4-byte minor
          // version, so a 24-byte ftyp yields two compatible brands, read at offsets 16 and 20.
          long pos = 16;
          ArrayList<String> compatibleBrands = new ArrayList<String>();
          while (pos < boxSize) {
            byteBufferFtyp.clear();
            orgCh.read(byteBufferFtyp, ret + pos);
            String currentBrand = new String(byteBufferFtyp.array());
            compatibleBrands.add(currentBrand);
            pos = pos + 4;
          }
          fileTypeBox.setCompatibleBrands(compatibleBrands);
          break;
        } else {
          ret += boxSize;
        }
      } while (ret < fileSize);
      } finally {
        input.close();
      }
    }
    catch (Exception e) {}

    return fileTypeBox;
  }
}
