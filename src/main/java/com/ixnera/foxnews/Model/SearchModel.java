/*
 * A mutable holder: SearchAdapter shows name for each entry and passes uid on to the profile it
 * opens.
 */
package com.ixnera.foxnews.Model;

/** A user of "User Index": uid and name */
public class SearchModel {
    private String uid, name;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
