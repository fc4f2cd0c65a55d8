/*
 * Holds the shared layout and encoding for one TIFF directory: a 2-byte entry count, 12-byte
 * entries, a 4-byte next-directory offset, then the values too long to fit inline. Subclasses fill
 * outputEntries with entries that may be added on demand, and entries with the ones to write.
 * setOffset must run once the entry list is final and before encodeIfd, because it assigns each
 * long value's offset and computes totalSize, which sizes the output buffer. Both passes walk
 * entries in list order, so values land where setOffset placed them.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;

abstract class IfdBase {

    public final int entrySize = 12; // 2(Tag) + 2(Type) + 4(count) + 4(value/offset)

    // Supported entries that may be added on demand
    protected LinkedList<IfdEntry> outputEntries = new LinkedList<IfdEntry>();

    // Entries written to this IFD
    protected LinkedList<IfdEntry> entries = new LinkedList<IfdEntry>();

    // Total size of this IFD including its values
    protected int totalSize      = 0;

    // Offset of first entry
    protected int baseOffset     = 0;

    // Position of the next-IFD offset within the encoded IFD
    protected int nextIfdPosition = 0;

    // Called before use this instance
    abstract protected void initEntries();

    public IfdBase() {
        initEntries();
    }

    /**
     * Example: offset 100 with 3 entries gives offsetSum 2 + 4 + 36 = 42, so values start at 142.
     * A first long value of 10 bytes gets 142 and the next gets 152. totalSize ends as 42 plus the
     * summed long-value lengths, and inline entries take no extra space.
     */
    public void setOffset(int offset) {
        int currentOffset = offset;
        int numberOfEntries = getEntryCount();

        // calculate the amount of data following the directory
        // NumberOfEntry(2byte) + NextOffset(4byte) + Entry(12byte) * NumberOfEntry
        int offsetSum = 2 + 4 + (entrySize * numberOfEntries);
        currentOffset += offsetSum;

        // assign correct offset to entries
        baseOffset = offset;
        // Reset so that calling setOffset again recomputes the size instead of accumulating it.
        totalSize  = 0;
        for (int i = 0; i < numberOfEntries; ++i) {
            IfdEntry entry = entries.get(i);
            if(true == entry.isLongValue()) {
                entry.setOffset(currentOffset + totalSize);
                totalSize += entry.getBytes().length;
            }
        }
        totalSize += offsetSum;
    }

    public boolean addEntry(IfdEntry entry) {
        // assume all type & count are properly set
        entries.add(entry);
        return true;
    }

    /**
     * Returns true only when the tag was absent and a supported entry was appended. False means
     * either that the tag is already present or that it is unsupported, so callers check findEntry
     * first to tell the two apart.
     */
    public boolean ensureEntry(short tag) {
        IfdEntry entry = findEntry(tag);
        if(entry == null) {
            entry = findOutputEntry(tag);
            if(entry == null) {
                // WARNING: Couldn't find supported entry
                return false;
            } else {
                entries.add(entry);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes tag, type and count in the file's byte order, then either the value's offset or the
     * value itself inline. Inline values must be at most four bytes; shorter ones are followed by
     * zero bytes from the freshly allocated buffer. The copy into entryDataBuffer only transfers
     * bytes, so its order setting has no effect.
     */
    public byte[] encodeEntry(int position, String... params) {
        // Build entry (2 Byte tag + 2 Byte type + 4 Byte count + 4 Byte value/offset )
        IfdEntry currentEntry = getEntry(position);
        ByteBuffer entryDataBuffer = ByteBuffer.allocate(entrySize);
        entryDataBuffer.order(ByteOrder.BIG_ENDIAN);
        ByteBuffer entryBuffer = ByteBuffer.allocate(entrySize);
        if(true == ExifContext.isLittleEndian()) {
            entryBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        entryBuffer.putShort(currentEntry.getTag());
        entryBuffer.putShort(currentEntry.getType());
        entryBuffer.putInt(currentEntry.getCount());

        if(true == currentEntry.isLongValue()) {
            entryBuffer.putInt(currentEntry.getOffset());
        } else {
            entryBuffer.put(currentEntry.getBytes());
        }
        entryDataBuffer.put(entryBuffer.array());
        return entryDataBuffer.array();
    }

    public byte[] encodeIfd(String... params) {
        ByteBuffer allBuffer = ByteBuffer.allocate(getTotalSize());
        if(ExifContext.isLittleEndian()) {
            allBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        short tagCount = (short) entries.size();
        allBuffer.putShort(tagCount);

        for (int i = 0; i < tagCount; ++i) {
            byte[] entryBytes = encodeEntry(i, params);
            if(entryBytes != null) {
                allBuffer.put(entryBytes);
            }
        }
        // Records where the next-directory field sits, 2 + 12 × entries from the start, for
        // getEndOffset. Zero is written there, which TIFF reads as no next directory.
        nextIfdPosition = allBuffer.position();
        allBuffer.putInt(0);

        // Write values
        for(int i=0; i < tagCount; i++) {
            byte[] entryDataBytes  = encodeData(i, params);
            if(entryDataBytes != null) {
                allBuffer.put(entryDataBytes);
            }
        }
        return allBuffer.array();
    }
    public IfdEntry getEntry(int position) {
        return entries.get(position);
    }
    public IfdEntry findOutputEntry(short tag) {
        for(int i=0; i<outputEntries.size(); i++) {
            if(outputEntries.get(i).getTag() == tag) {
                return outputEntries.get(i);
            }
        }
        return null;
    }
    /**
     * Resets each written entry's data before dropping it. outputEntries is kept, so the same
     * objects can be added again.
     */
    public void releaseEntries() {
        // Clear all values
        int entrySize = entries.size();
        for(int i=0; i<entrySize ; i++){
            entries.get(i).resetData();
        }
        entries.clear();
    }
    /**
     * Returns null for inline entries, so encodeIfd appends only long values, in the order
     * setOffset gave them offsets.
     */
    public byte[] encodeData(int position, String... params) {
        IfdEntry currentEntry = getEntry(position);
        byte[] value = null;
        if(true == currentEntry.isLongValue()) {
            value = currentEntry.getBytes();
        }
        if(value == null) {
            return null;
        }
        ByteBuffer valueBuffer = ByteBuffer.allocate(value.length);
        valueBuffer.order(ByteOrder.BIG_ENDIAN);
        valueBuffer.put(value);
        return valueBuffer.array();
    }

    // Convenience function for calculating correct offset for an entry at a given position
    protected final int entryOffset(int position) {
        // Gives the absolute position of the value/offset field of the entry at position. Example:
        // base 100 and position 3 give 100 + 2 + 36 + 8 = 146.
        return getBaseOffset() + 2 + (position * entrySize) + (2 + 2 + 4);
    }
    /**
     * Linear search that returns the first entry with the tag, so with duplicate tags the later
     * ones are never found.
     */
    public IfdEntry findEntry(short tag) {
        for(int i=0; i<entries.size(); i++) {
            if(entries.get(i).getTag() == tag) {
                return entries.get(i);
            }
        }
        return null;
    }
    public boolean hasEntries() {
        return entries.size() > 0;
    }
    public int getBaseOffset() {
        return baseOffset;
    }
    public int getEntryCount() {
        return entries.size();
    }
    public int getTotalSize() {
        return totalSize;
    }
    /**
     * Absolute offset of the next-directory field, valid only after setOffset and encodeIfd have
     * both run.
     */
    public int getEndOffset() {
        return getBaseOffset() + nextIfdPosition;
    }
}
