/*
 * Walks the boxes of a movie file through one FileChannel that every reader instance shares,
 * because the field is static. openFile opens that channel and clears the position stacks.
 * parseBoxes then reads the current box's size, fixes the end limit and enters the box by skipping
 * headerSize bytes. It lets the subclass's parseAtom handle each child, and readTrailer moves to
 * the next one until a child fails or the next position would reach the limit. Sizes and types are
 * read as big-endian 32-bit fields at the current position without moving it, and enterBox/exitBox
 * save and restore that position on a stack so a nested reader hands the channel back at the box
 * start.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import com.belvelia.snapbridge.cmruact.util.DebugLog;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Stack;

abstract class AtomReader {
    /**
     * Static, so a nested reader continues from the position the outer reader left, and opening
     * another file replaces the channel for all instances.
     */
    private static FileChannel movieChannel;
    public final String className = getClass().getSimpleName();
    /**
     * Size of the box being parsed; while it is zero, nextBoxPosition applies no limit, which is
     * the case for top-level walks that never call parseBoxes.
     */
    private long currentBoxSize = 0;
    private long boxLimit = 0;
    private Stack<Long> offsetStack = new Stack<>();
    private Stack<Long> savedStack = new Stack<>();
    private int depth = 0;
    protected long fileSize = 0;

    protected abstract int headerSize();

    protected abstract boolean parseAtom();

    /**
     * The offset is relative to the channel's current position, which the positional read leaves
     * unchanged; returns null on I/O error or at end of file, while a short read still returns a
     * size-byte array with zeros at the end.
     */
    protected static byte[] readBytes(long offset, int size) {
        int rc;
        ByteBuffer in = ByteBuffer.allocate(size);
        in.order(ByteOrder.BIG_ENDIAN);
        try {
            FileChannel fileChannel = movieChannel;
            long position = fileChannel.position() + offset;
            rc = fileChannel.read(in, position);
        } catch (IOException e) {
            return null;
        }
        if (rc < 0) {
            return null;
        }
        return in.array();
    }

    /**
     * Example: at position 100 with a box size of 24 this returns 124, but inside a box whose
     * limit is 124 the same step returns -1 and ends the child loop.
     */
    private long nextBoxPosition() {
        long nextPosition;
        long size = readBoxSize();
        if (size < 0) {
            return -1L;
        }
        try {
            nextPosition = movieChannel.position() + size;
        } catch (IOException e) {
            return -1L;
        }
        if (this.currentBoxSize != 0 && this.boxLimit <= nextPosition) {
            return -1L;
        }
        return nextPosition;
    }

    /**
     * Pushes the box start before skipping the header, so a header size of 8 lands on the first
     * child and a size of 0 leaves the channel on the box itself.
     */
    private boolean enterBox() {
        boolean result = false;
        long offset = headerSize();
        if (-1 == offset) {
            return false;
        }
        try {
            this.offsetStack.push(Long.valueOf(movieChannel.position()));
            movieChannel.position(movieChannel.position() + offset);
            result = true;
            return true;
        } catch (IOException e) {
            return result;
        }
    }

    /**
     * Restores the position pushed by enterBox, so the parent's readTrailer measures the next
     * sibling from this box's start.
     */
    private boolean exitBox() {
        boolean result = false;
        if (this.offsetStack.size() == 0) {
            return false;
        }
        try {
            movieChannel.position(this.offsetStack.pop().longValue());
            result = true;
            return true;
        } catch (IOException e) {
            return result;
        }
    }

    private boolean setBoxLimit() {
        boolean result = false;
        try {
            long currentPosition = movieChannel.position();
            // The limit is box start plus box size, so it must be taken before enterBox moves the
            // channel past the header.
            long currentLimit = this.currentBoxSize + currentPosition;
            if (0 <= currentPosition) {
                this.boxLimit = currentLimit;
                result = true;
            }
            return result;
        } catch (IOException e) {
            return result;
        }
    }

    /**
     * A missing file gives a length of 0 and makes FileInputStream throw; the error is logged and
     * false is returned.
     */
    protected final boolean openFile(String path) {
        boolean result = false;
        try {
            File file = new File(path);
            this.fileSize = file.length();
            // The channel of the previous file is closed; its stream closes with it.
            if (movieChannel != null) {
                movieChannel.close();
            }
            movieChannel = new FileInputStream(file).getChannel();
            result = true;
        } catch (IOException e) {
            DebugLog.logDebugThrowable(this.className, "readMovieFile:", e);
        }
        if (movieChannel == null) {
            result = false;
        }
        // Both stacks are cleared even on failure, so positions from an earlier parse never leak
        // into this one.
        this.offsetStack.clear();
        this.savedStack.clear();
        return result;
    }

    /**
     * Moves to the next sibling box; returns false when the size can't be read, at the limit or on
     * I/O error, which is what ends the parse loops.
     */
    protected boolean readTrailer() {
        boolean result = false;
        long nextPosition = nextBoxPosition();
        if (-1 == nextPosition) {
            return false;
        }
        try {
            movieChannel.position(nextPosition);
            result = true;
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Reads four bytes without moving the channel and widens them as unsigned, so sizes above 2^31
     * stay positive; -1 means failure.
     */
    public long readBoxSize() {
        int rc;
        ByteBuffer Buf = ByteBuffer.allocate(4);
        Buf.order(ByteOrder.BIG_ENDIAN);
        try {
            rc = movieChannel.read(Buf, movieChannel.position());
        } catch (IOException e) {
            return -1L;
        }
        if (rc < 0) {
            return -1L;
        }
        int size = Buf.getInt(0);
        return MediaFileUtil.unsignedInt(size);
    }

    /**
     * Reads the size and type fields together and returns bytes 4 to 7 as the type code that
     * subclasses compare against.
     */
    public int readBoxType() {
        int rc;
        ByteBuffer Buf = ByteBuffer.allocate(8);
        Buf.order(ByteOrder.BIG_ENDIAN);
        try {
            rc = movieChannel.read(Buf, movieChannel.position());
        } catch (IOException e) {
            return -1;
        }
        if (rc < 0) {
            return -1;
        }
        return Buf.getInt(4);
    }

    protected void onOpened() {
    }

    /**
     * Size and limit are taken at the box start before enterBox moves past the header; onOpened
     * runs between these steps.
     */
    protected final boolean parseBoxes() {
        boolean result;
        this.currentBoxSize = readBoxSize();
        setBoxLimit();
        onOpened();
        if (!enterBox()) {
            return false;
        }
        do {
            result = parseAtom();
        } while (result && true == readTrailer());
        // The box start is restored even when the loop stopped early, so the caller's position
        // stays consistent.
        if (!exitBox()) {
            return false;
        }
        return result;
    }
}
