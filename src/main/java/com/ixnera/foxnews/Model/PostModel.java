/*
 * A mutable holder with one getter and setter per field and no logic of its own. Strings left
 * unset stay null and the int counts start at 0, so a partly filled post has null text and zero
 * counts.
 */
package com.ixnera.foxnews.Model;

/** One post as a feed row shows it, filled from "User Data"/uid/"Post"/pos */
public class PostModel {
    private String name, date, title, description, profile, link, ver, content;
    private int like, comments, liked;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getProfile() { return profile; }
    public void setProfile(String profile) { this.profile = profile; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getVer() { return ver; }
    public void setVer(String ver) { this.ver = ver; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getLike() { return like; }
    public void setLike(int like) { this.like = like; }
    public int getComments() { return comments; }
    public void setComments(int comments) { this.comments = comments; }
    public int getLiked() { return liked; }
    public void setLiked(int liked) { this.liked = liked; }
}
