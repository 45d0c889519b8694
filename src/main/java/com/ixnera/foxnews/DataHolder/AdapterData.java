/*
 * These fields are static, so every feed shares one cursor. MainActivity sets pos to the newest
 * key and FeedFragment counts it down.
 */
package com.ixnera.foxnews.DataHolder;

/** Paging state shared by the feeds: pos is the next "Index" entry to fetch, aPos the last bound row */
public class AdapterData {
    public static int pos;
    public static int aPos;

    public static int getPos() { return pos; }
    public static void setPos(int pos) { AdapterData.pos = pos; }
}
