// Part of a small replacement for an RSS reader library that this machine can't have: fetches a
// feed URL and reads its items; the parsing is handed on to the feed parser replacement beside it
// (com.ernieyu.feedparser), so RSS 2.0 and Atom 1.0 both work.
package org.developerworks.android;

import com.ernieyu.feedparser.FeedException;
import com.ernieyu.feedparser.FeedParserFactory;
import com.ernieyu.feedparser.Item;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AndroidSaxFeedParser {
    private final String feedUrl;

    public AndroidSaxFeedParser(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public List<RSSMessage> parse() throws IOException, FeedException {
        List<RSSMessage> messages = new ArrayList<RSSMessage>();
        InputStream in = new URL(feedUrl).openStream();
        try {
            for (Item item : FeedParserFactory.newParser().parse(in).getItemList())
                messages.add(new RSSMessage(item.getTitle(), item.getLink(), item.getDescription()));
        } finally {
            in.close();
        }
        return messages;
    }
}
