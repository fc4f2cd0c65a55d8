/*
 * Steps PacketParser calls in order: readHeader, readTrailer, readFlag, then readGroups or
 * readList. Each resumes where the last stopped.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.io.UnsupportedEncodingException;

interface DataSection {
    void readHeader() throws UnsupportedEncodingException;

    void readTrailer() throws UnsupportedEncodingException;

    void readFlag();

    void readGroups();

    void readList();
}
