/*
 * One static list for the whole process: Indexer appends to it and MainActivity clears it at
 * launch.
 */
package com.ixnera.foxnews.DataHolder;

import com.ixnera.foxnews.Model.IndexModel;

import java.util.ArrayList;

/** The fetched index entries whose authors the signed-in user follows */
public class FollowIndexData {
    public static ArrayList<IndexModel> index = new ArrayList<>();
}
