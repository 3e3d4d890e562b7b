// Part of a small replacement for an RSS/Atom feed parser library that this machine can't have:
// an RSS 2.0 <item> or an Atom 1.0 <entry>.
package com.ernieyu.feedparser;

import org.xml.sax.Attributes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Item extends Element {
    private final boolean atom;

    Item(String name, Attributes attributes, boolean atom) {
        super(name, attributes);
        this.atom = atom;
    }

    public String getTitle() {
        return text("title");
    }

    /** RSS: description; Atom: content, else summary. */
    public String getDescription() {
        if (!atom)
            return text("description");
        return (getElement("content") != null) ? text("content") : text("summary");
    }

    /** RSS: the link text; Atom: the href of the alternate link, else of the first link. */
    public String getLink() {
        if (!atom)
            return text("link");
        String href = null;
        for (Element link : getElementList("link")) {
            String rel = link.getAttributes().getValue("rel");
            if (rel == null || rel.equals("alternate"))
                return link.getAttributes().getValue("href");
            if (href == null)
                href = link.getAttributes().getValue("href");
        }
        return href;
    }

    /** RSS: guid; Atom: id. */
    public String getGuid() {
        return text(atom ? "id" : "guid");
    }

    /** RSS: pubDate (RFC 822); Atom: published, else updated (ISO 8601). Null when missing or unreadable. */
    public Date getPubDate() {
        if (!atom)
            return parse(text("pubDate"), "d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm z");
        String date = (getElement("published") != null) ? text("published") : text("updated");
        if (date == null)
            return null;
        // 2024-05-01T12:30:00.25+02:00 or ...Z becomes 2024-05-01T12:30:00+0200
        date = date.replaceFirst("\\.\\d+", "").replaceFirst("[zZ]$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        return parse(date, "yyyy-MM-dd'T'HH:mm:ssZ");
    }

    private String text(String name) {
        Element e = getElement(name);
        return (e == null) ? null : e.getContent();
    }

    private static Date parse(String date, String... patterns) {
        if (date == null)
            return null;
        date = date.replaceFirst("^[A-Za-z]+,\\s*", "");
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
