/*
 * Static state for the whole process. MainActivity resets both fields at launch, Indexer appends
 * entries, and ExtraAdapter reads them by row position.
 */
package com.ixnera.foxnews.DataHolder;

import com.ixnera.foxnews.Model.IndexModel;

import java.util.ArrayList;

/** The index entries fetched so far, newest first, and the top of "Index" read at start */
public class IndexData {
    public static ArrayList<IndexModel> index = new ArrayList<>();
    public static int primaryIndex;

    public static ArrayList<IndexModel> getIndex() { return index; }
    public static int getPrimaryIndex() { return primaryIndex; }
}
