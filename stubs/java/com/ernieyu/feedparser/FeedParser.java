// Part of a small replacement for an RSS/Atom feed parser library that this machine can't have:
// reads an RSS 2.0 or Atom 1.0 document with Android's XmlPullParser into Elements, keeping the
// channel's <item>s (RSS) or the feed's <entry>s (Atom) as Items.
package com.ernieyu.feedparser;

import android.util.Xml;

import org.xml.sax.helpers.AttributesImpl;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class FeedParser {
    public Feed parse(InputStream in) throws FeedException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            Deque<Element> open = new ArrayDeque<Element>();
            Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
            List<Item> items = new ArrayList<Item>();
            Element root = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    AttributesImpl attributes = new AttributesImpl();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String prefix = parser.getAttributePrefix(i), local = parser.getAttributeName(i);
                        attributes.addAttribute(parser.getAttributeNamespace(i), local,
                                (prefix == null) ? local : prefix + ":" + local, "CDATA", parser.getAttributeValue(i));
                    }
                    Element parent = open.peek();
                    Element element;
                    if (parent != null && name.equals("item") && parent.getName().equals("channel")
                            && root.getName().equals("rss"))
                        items.add((Item) (element = new Item(name, attributes, false)));
                    else if (parent != null && parent == root && name.equals("entry") && root.getName().equals("feed"))
                        items.add((Item) (element = new Item(name, attributes, true)));
                    else
                        element = new Element(name, attributes);
                    if (parent == null)
                        root = element;
                    else
                        parent.add(element);
                    open.push(element);
                    texts.push(new StringBuilder());
                } else if (event == XmlPullParser.TEXT) {
                    texts.peek().append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    open.pop().content = texts.pop().toString().trim();
                }
            }
            if (root == null || !(root.getName().equals("rss") || root.getName().equals("feed")))
                throw new FeedException("Not an RSS or Atom feed: " + ((root == null) ? "empty" : root.getName()), null);
            return new Feed(items);
        } catch (XmlPullParserException | IOException e) {
            throw new FeedException(e.getMessage(), e);
        }
    }
}
