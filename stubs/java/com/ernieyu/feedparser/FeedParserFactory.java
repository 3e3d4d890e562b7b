// Part of a small replacement for an RSS/Atom feed parser library that this machine can't have.
package com.ernieyu.feedparser;

public class FeedParserFactory {
    public static FeedParser newParser() {
        return new FeedParser();
    }
}
