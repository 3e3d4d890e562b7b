// Part of a small replacement for an RSS reader library that this machine can't have: one feed
// item's title, link and description.
package org.developerworks.android;

import java.net.MalformedURLException;
import java.net.URL;

public class RSSMessage {
    private final String title;
    private final URL link;
    private final String description;

    RSSMessage(String title, String link, String description) {
        this.title = title;
        this.description = description;
        URL url = null;
        try {
            url = (link == null) ? null : new URL(link);
        } catch (MalformedURLException e) {
            // no usable link
        }
        this.link = url;
    }

    public String getTitle() {
        return title;
    }

    /** Null when the item has no link or its link is not a URL. */
    public URL getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }
}
