/*
 * Builds little-endian byte arrays by hand and feeds them to PacketParser and DeviceInfo, then
 * checks the fields each parse fills in. Property arrays share one layout: a 2-byte code, a 2-byte
 * data type, a get/set byte, the default and current values, then a form flag with its form.
 * Object info arrays come from objectInfo as fixed-width fields followed by strings built by
 * ptpString. Each parse call returns true on success, and an array cut short returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Property descriptors and object infos as the camera sends them (little endian). */
@RunWith(RobolectricTestRunner.class)
public class PacketParserTest {

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A PTP string: character count with terminator, then UTF-16LE characters and a 0 terminator. */
    private static byte[] ptpString(String text) {
        // For "OLD" this is 1 + 4 * 2 = 9 bytes; the empty string still takes 3, a count of 1 and
        // the terminator.
        ByteBuffer b = le(1 + (text.length() + 1) * 2);
        b.put((byte) (text.length() + 1));
        for (char c : text.toCharArray()) {
            b.putChar(c);
        }
        b.putChar((char) 0);
        return b.array();
    }

    @Test
    public void uint16PropertyWithEnumerationForm() {
        // 18 bytes: the 5-byte header, default and current values packed as shorts for data type
        // 4, the form flag, a 2-byte count and three 2-byte entries.
        ByteBuffer b = le(5 + 2 + 2 + 1 + 2 + 3 * 2);
        b.putShort((short) 0x5001).putShort((short) 4).put((byte) 1);
        b.putShort((short) 2).putShort((short) 3);
        // Form flag 2 is followed by a count and that many entries, which the parser gives back as
        // longs.
        b.put((byte) 2).putShort((short) 3).putShort((short) 1).putShort((short) 2).putShort((short) 3);

        PacketParser parser = new PacketParser();
        assertTrue(parser.parse(b.array()));
        assertEquals(0x5001, parser.propertyCode);
        assertEquals(1, parser.getSet);
        assertEquals(2, parser.defaultValue.value);
        assertEquals(3, parser.currentValue.value);
        assertEquals(Arrays.asList(1L, 2L, 3L), parser.form.values);
    }

    @Test
    public void int32PropertyWithRangeFormAndNoForm() {
        // 26 bytes: data type 6 is packed with 4-byte values, and form flag 1 is followed by
        // minimum, maximum and step.
        ByteBuffer b = le(5 + 4 + 4 + 1 + 3 * 4);
        b.putShort((short) 0x500a).putShort((short) 6).put((byte) 0);
        b.putInt(100).putInt(-7);
        b.put((byte) 1).putInt(-10).putInt(10).putInt(1);
        PacketParser parser = new PacketParser();
        assertTrue(parser.parse(b.array()));
        assertEquals(-7, parser.currentValue.value);
        assertEquals(-10, parser.form.minimum);
        assertEquals(10, parser.form.maximum);
        assertEquals(1, parser.form.step);

        // Offset 13 = 5 + 4 + 4 is the form flag; zeroing it leaves the twelve range bytes as
        // trailing data, which parse accepts, and the same parser object loses the range form from
        // its previous call.
        b.put(13, (byte) 0);
        assertTrue(parser.parse(b.array()));
        assertNull(parser.form);
    }

    @Test
    public void stringProperty() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A five-byte header with data type 0xffff, then the default and current values as PTP
        // strings and a zero form flag.
        out.write(new byte[] {0x03, (byte) 0xd4, (byte) 0xff, (byte) 0xff, 0x01});
        out.write(ptpString("OLD"));
        out.write(ptpString("Camera 1"));
        out.write(0);
        PacketParser parser = new PacketParser();
        assertTrue(parser.parse(out.toByteArray()));
        assertEquals("OLD", parser.defaultValue.stringValue);
        assertEquals("Camera 1", parser.currentValue.stringValue);
    }

    private static byte[] objectInfo(boolean withKeywords) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 52 bytes: an int, two shorts and an int (12), a short and six ints (26), then an int, a
        // short and two ints (14).
        ByteBuffer b = le(52);
        b.putInt(0x00010001).putShort((short) 0x3801).putShort((short) 0).putInt(123456);
        b.putShort((short) 0x3808).putInt(2048).putInt(160).putInt(120).putInt(6000).putInt(4000).putInt(24);
        b.putInt(0x10).putShort((short) 0).putInt(0).putInt(0);
        out.write(b.array());
        out.write(ptpString("DSC_0001.JPG"));
        out.write(ptpString("20260101T101010"));
        out.write(ptpString(""));
        // A lone zero count byte after the three strings; the refusal test leaves it off.
        if (withKeywords) {
            out.write(0);
        }
        return out.toByteArray();
    }

    @Test
    public void objectInfoIsReadFieldByField() throws Exception {
        DeviceInfo info = new DeviceInfo();
        assertTrue(info.parse(objectInfo(true)));
        assertEquals(0x00010001, info.storageId);
        assertEquals(0x3801, info.objectFormat);
        assertEquals(123456, info.compressedSize);
        assertEquals(2048, info.thumbCompressedSize);
        assertEquals(6000, info.imagePixWidth);
        assertEquals(4000, info.imagePixHeight);
        assertEquals(0x10, info.parentObject);
        assertEquals("DSC_0001.JPG", info.fileName);
        assertEquals("20260101T101010", info.captureDate);
        assertEquals("", info.modificationDate);
    }

    @Test
    public void objectInfoCutBeforeKeywordsIsRefused() throws Exception {
        assertFalse(new DeviceInfo().parse(objectInfo(false)));
    }
}
