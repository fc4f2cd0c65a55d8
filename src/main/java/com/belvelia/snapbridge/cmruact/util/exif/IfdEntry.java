/*
 * One TIFF IFD field: a tag, a type, a count, and a zero-filled value buffer sized as the type's
 * byte size times the count. setData and getBytes both pass data through convertByteOrder. That
 * method reverses each element's bytes when ExifContext reports little-endian, and returns its
 * input as is otherwise. getBytes pads values of four bytes or fewer to the 4-byte field, and pads
 * odd-length longer values to an even length. isLongValue tells an IFD when to place the value out
 * of line at offset.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

class IfdEntry {

    protected short tag;
    protected short type;
    protected short byteSize;
    protected int count;
    protected int totalSize;
    protected byte[] data;
    protected int offset;

    public IfdEntry(int tag, short type, int count) {
        // Only the low 16 bits are kept, so tags above 32767, such as 34665, become negative;
        // callers mask with 0xffff before comparing.
        this.tag = Integer.valueOf(tag).shortValue();
        this.type = type;
        this.byteSize = TiffFormatSize.formatByteSize(this.type);
        this.count = count;
        this.totalSize = this.byteSize * this.count;
        this.data = new byte[this.totalSize];
        this.offset = 0;
    }

    public final void resetData() {
        this.data = new byte[this.totalSize];
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * An input of equal length replaces the buffer. A shorter input is copied into a fresh zeroed
     * buffer, so the trailing bytes are zero. A longer input is cut to the existing size. The
     * method always returns true.
     */
    public final boolean setData(byte[] data) {
        if (this.data.length == data.length) {
            this.data = convertByteOrder(data);

            return true;
        }

        byte[] tmpData = convertByteOrder(data);

        if (this.data.length > tmpData.length) {
            this.data = new byte[this.data.length];

            for (int i = 0; i < tmpData.length; i++) {
                this.data[i] = tmpData[i];
            }

            return true;
        }

        for (int i = 0; i < this.data.length; i++) {
            this.data[i] = tmpData[i];
        }

        return true;
    }

    public final short getTag() {
        return this.tag;
    }

    protected byte[] convertByteOrder(byte[] data) {
        // Rational types (5, 10) swap each of their two 4-byte parts separately
        if ((10 == this.type) || (5 == this.type)) {
            // A rational element is two 4-byte halves, and each half is reversed on its own: 00 00
            // 01 2C 00 00 00 01 becomes 2C 01 00 00 01 00 00 00.
            byte[] tmpData = new byte[this.totalSize];

            if (true == ExifContext.isLittleEndian()) {
                for (int i = 0; i < this.count; i++) {
                    // An element that would run past totalSize ends the loop early, leaving the
                    // rest of tmpData zero.
                    if ((i + 1) * 2 * 4 <= tmpData.length) {
                        for (int j = 0; j < 2; j++) {
                            int hexaOffset = i * 2 + j;

                            for (int k = 0; k < 4; k++) {
                                int oneByteOffset = hexaOffset * 4;

                                tmpData[oneByteOffset + k] = data[oneByteOffset + 3 - k];
                            }
                        }
                    } else {
                        break;
                    }
                }

                return tmpData;
            } else {
                return data;
            }
        } else {
            // Generic path: with a byteSize of 2, a value stored as 01 02 becomes 02 01, and bytes
            // past the last whole element stay zero.
            byte[] tmpData = new byte[this.totalSize];

            if (true == ExifContext.isLittleEndian()) {
                for (int i = 0; i < this.count; i++) {
                    if ((i + 1) * this.byteSize <= tmpData.length) {
                        for (int j = 0; j < this.byteSize; j++) {
                            int oneByteOffset = i * this.byteSize;

                            tmpData[oneByteOffset + j] = data[oneByteOffset + this.byteSize - 1 - j];
                        }
                    } else {
                        break;
                    }
                }

                return tmpData;
            } else {
                return data;
            }
        }
    }

    public final short getType() {
        return this.type;
    }

    public final short getByteSize() {
        return this.byteSize;
    }

    public final int getTotalSize() {
        return this.totalSize;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getOffset() {
        return this.offset;
    }

    public boolean isLongValue() {
        return 4 < this.totalSize;
    }

    public final byte[] getBytes() {
        // A clone is converted, so the stored data keeps its current byte order.
        byte[] writable = convertByteOrder(this.data.clone());

        if (false == this.isLongValue()) {
            // A value of four bytes or fewer fills the start of the 4-byte field and is
            // zero-padded, so a 2-byte value X Y becomes X Y 0 0.
            byte[] longData = new byte[]{0, 0, 0, 0};

            for (int i = 0; i < this.totalSize; i++) {
                longData[i] = writable[i];
            }

            return longData;
        } else {
            // An odd out-of-line size gets one extra zero byte: an 11-byte value yields 12 bytes,
            // so the value placed after it starts on an even offset.
            boolean lengthFilled = this.isLongValue() && (0 != this.totalSize % 2);

            if (true == lengthFilled) {
                byte[] longData = new byte[this.totalSize + 1];

                for (int i = 0; i < this.totalSize; i++) {
                    longData[i] = writable[i];
                }

                longData[this.totalSize] = 0;

                return longData;
            } else {
                return writable;
            }
        }
    }
}
