/*
 * One notice entry. NoticeAdapter shows the date and title but not the link.
 */
package com.belvelia.snapbridge.cmruact.media;

public final class NoticeItem {
    public String date;
    public String title;
    public String link;
}
