/*
 * Decodes a table of localized names from a little-endian buffer: a 4-byte entry count, then three
 * strings per entry, each a one-byte character count followed by that many UTF-16LE characters.
 * Relative ByteBuffer reads advance one shared position, so the strings must be read in this
 * order.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class NameTable {
    public ArrayList<LocalizedName> names;

    public final boolean parse(byte[] value) {
        ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        try {
            this.names = new ArrayList<>();
            // The count is signed, so a zero or negative count returns false with names left as an
            // empty list.
            int count = buffer.getInt();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    LocalizedName localizedName = new LocalizedName();
                    // The length byte is signed: 0x80 and above count as not positive, so the
                    // string is empty and no character bytes are consumed.
                    byte codeLength = buffer.get();
                    String str = "";
                    if (codeLength > 0) {
                        // Counts characters with no terminator: a length of 3 reads 6 bytes.
                        byte[] codeBytes = new byte[(codeLength * 2)];
                        for (int k = 0; k < codeBytes.length; k++) {
                            // A buffer that ends early throws BufferUnderflowException, which this
                            // method does not catch.
                            codeBytes[k] = buffer.get();
                        }
                        localizedName.code = new String(new String(codeBytes, "UTF-16LE").getBytes("UTF-8"), "UTF-8");
                    } else {
                        localizedName.code = str;
                    }
                    byte nameLength = buffer.get();
                    if (nameLength > 0) {
                        byte[] nameBytes = new byte[(nameLength * 2)];
                        for (int k = 0; k < nameBytes.length; k++) {
                            nameBytes[k] = buffer.get();
                        }
                        localizedName.name = new String(new String(nameBytes, "UTF-16LE").getBytes("UTF-8"), "UTF-8");
                    } else {
                        localizedName.name = str;
                    }
                    byte descriptionLength = buffer.get();
                    if (descriptionLength > 0) {
                        byte[] descriptionBytes = new byte[(descriptionLength * 2)];
                        for (int k = 0; k < descriptionBytes.length; k++) {
                            descriptionBytes[k] = buffer.get();
                        }
                        String str2 = "UTF-16LE";
                        localizedName.description = new String(new String(descriptionBytes, str2).getBytes("UTF-8"), "UTF-8");
                    } else {
                        localizedName.description = str;
                    }
                    this.names.add(localizedName);
                }
                return true;
            }
            return false;
        } catch (UnsupportedEncodingException e) {
            Log.getStackTraceString(e);
            return false;
        }
    }
}
