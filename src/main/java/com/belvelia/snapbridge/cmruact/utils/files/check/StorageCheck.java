/*
 * One validation step that returns a PickerState code.
 */
package com.belvelia.snapbridge.cmruact.utils.files.check;

interface StorageCheck {

    int check();
}
