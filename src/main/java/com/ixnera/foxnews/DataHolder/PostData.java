/*
 * setData appends rather than replaces, so each call grows the list that getData returns.
 */
package com.ixnera.foxnews.DataHolder;

import java.util.ArrayList;

/** The posts a row has been filled with */
public class PostData {
    private final ArrayList<Object> data = new ArrayList<>();

    public ArrayList<Object> getData() { return data; }
    public void setData(Object post) { data.add(post); }
}
