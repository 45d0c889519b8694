/*
 * Immutable once built. Indexer fills each field from a child's toString, so a missing child
 * becomes the text "null" rather than a null field.
 */
package com.ixnera.foxnews.Model;

/** An entry of "Index": the post's author, its key under the author's "Post", and its category */
public class IndexModel {
    private final String uid, pos, category;

    public IndexModel(String uid, String pos, String category) {
        this.uid = uid;
        this.pos = pos;
        this.category = category;
    }

    public String getUid() { return uid; }
    public String getPos() { return pos; }
    public String getCategory() { return category; }
}
