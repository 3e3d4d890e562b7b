// Part of a small replacement for an RSS/Atom feed parser library that this machine can't have:
// a parsed feed's items, in document order.
package com.ernieyu.feedparser;

import java.util.List;

public class Feed {
    private final List<Item> items;

    Feed(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItemList() {
        return items;
    }
}
