/*
 * Steps through atoms while keeping a list of nine tags not yet seen. onOpened refills that list
 * and sets format type 10 with byte order C at 0x4D4D, so ExifContext reports big-endian while
 * atoms are read. parseAtom reads each atom's type; only the TAG_NCTG atom is checked further, by
 * MakerNoteParser.parseBoxes, and every other type, listed or not, returns true. The first
 * occurrence of a listed tag is removed from the list.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.util.ArrayList;

/**
 * atomをステップ解析するクラス
 */
public final class StepRunner extends AtomReader {
    /** atomのタグ名"NCHD" */
    private static final int TAG_NCHD = 0x4E434844;
    /** atomのタグ名"NCTG" */
    private static final int TAG_NCTG = 0x4E435447;
    /** atomのタグ名"NCTH" */
    private static final int TAG_NCTH = 0x4E435448;
    /** atomのタグ名"NCVW" */
    private static final int TAG_NCVW = 0x4E435657;
    /** atomのタグ名"NCEX" */
    private static final int TAG_NCEX = 0x4E434558;
    /** atomのタグ名"NCM1" */
    private static final int TAG_NCM1 = 0x4E434D31;
    /** atomのタグ名"NCM2" */
    private static final int TAG_NCM2 = 0x4E434D32;
    /** atomのタグ名"NCDB" */
    private static final int TAG_NCDB = 0x4E434442;
    /** atomのタグ名"HLTG" */
    private static final int TAG_HLTG = 0x484C5447;
    /** 未処理のatomタグのリスト */
    ArrayList<Integer> tagIds = new ArrayList<Integer>();
    /** MakerNoteチェッカー */
    private MakerNoteParser checker = new MakerNoteParser();
    /**
     * {@inheritDoc}
     */
    @Override
    protected final int headerSize() {
        return 8;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final void onOpened() {
        // Clearing first lets a reader be reused without keeping tags left over from an earlier
        // run.
        this.tagIds.clear();
        this.tagIds.add(TAG_NCHD);
        this.tagIds.add(TAG_NCTG);
        this.tagIds.add(TAG_NCTH);
        this.tagIds.add(TAG_NCVW);
        this.tagIds.add(TAG_NCEX);
        this.tagIds.add(TAG_NCM1);
        this.tagIds.add(TAG_NCM2);
        this.tagIds.add(TAG_NCDB);
        this.tagIds.add(TAG_HLTG);
        // 0x4D4D differs from 0x4949, so isLittleEndian returns false under format type 10 until C
        // is set again; MakerNoteWriter.encodeIfd, for one, sets it to 0x4949.
        ExifContext.setByteOrderC((short) 0x4D4D);
        ExifContext.setFormatType(10);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean parseAtom() {
        boolean verified = true;
        int atomName = this.readBoxType();
        // The index is found before the branches, so the tag is removed even when its check fails;
        // a repeated tag gives -1, is checked again, and removes nothing.
        int index = tagIds.indexOf(atomName);
        if (atomName == TAG_NCHD) {
            verified = true;
        } else if (atomName == TAG_NCTG) {
            // The only branch whose result depends on the data; a false here is still returned
            // after the tag is removed.
            verified = checker.parseBoxes();
        } else if (atomName == TAG_NCTH) {
            verified = true;
        } else if (atomName == TAG_NCVW) {
            verified = true;
        } else if (atomName == TAG_NCEX) {
            verified = true;
        } else if (atomName == TAG_NCM1) {
            verified = true;
        } else if (atomName == TAG_NCM2) {
            verified = true;
        } else if (atomName == TAG_NCDB) {
            verified = true;
        } else if (atomName == TAG_HLTG) {
            verified = true;
        }
        if (index >= 0) {
            tagIds.remove(index);
        }
        return verified;
    }
}
