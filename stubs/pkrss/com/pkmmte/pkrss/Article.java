// Stand-in for the PkRSS library, which Maven Central does not serve.
package com.pkmmte.pkrss;

import android.net.Uri;

/**
 * One item of an RSS 2.0 or Atom feed. Fields the feed lacks are null (date: 0).
 */
public class Article {

    //region Fields

    int id;
    String title, description, content, author;
    Uri source, image;
    long date;

    //endregion

    //region Getters

    /** Hash of the item's guid/id, or of its link when it has none. */
    public int getId() { return id; }

    public String getTitle() { return title; }
    /** Summary text as the feed gives it (may hold HTML). */
    public String getDescription() { return description; }

    /** Full content (content:encoded / Atom content), else the description. May hold HTML. */
    public String getContent() { return content; }

    /** Link to the article on the web. */
    public Uri getSource() { return source; }

    /** Image of the item (enclosure or media element), or null. */
    public Uri getImage() { return image; }

    /** Publication time in epoch millis, or 0 when missing or unparseable. */
    public long getDate() { return date; }
    public String getAuthor() { return author; }

    //endregion
}
