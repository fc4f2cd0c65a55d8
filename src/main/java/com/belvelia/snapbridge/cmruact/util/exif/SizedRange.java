/*
 * Abstract holder of a start and a length, with no behavior of its own.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

abstract class SizedRange {

    protected int start;

    protected int length;
}
