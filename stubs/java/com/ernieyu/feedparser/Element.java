// Part of a small replacement for an RSS/Atom feed parser library that this machine can't have:
// one XML element of a feed, with its text, attributes and child elements by local name.
package com.ernieyu.feedparser;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Element {
    private final String name;
    private final Attributes attributes;
    private final Map<String, List<Element>> children = new LinkedHashMap<String, List<Element>>();
    String content = "";

    Element(String name, Attributes attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    void add(Element child) {
        List<Element> list = children.get(child.getName());
        if (list == null)
            children.put(child.getName(), list = new ArrayList<Element>());
        list.add(child);
    }

    public String getName() {
        return name;
    }

    /** The element's own text, trimmed; "" when it has none. */
    public String getContent() {
        return content;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Set<String> getElementKeys() {
        return children.keySet();
    }

    /** The first child of that name, or null. */
    public Element getElement(String name) {
        List<Element> list = children.get(name);
        return (list == null) ? null : list.get(0);
    }

    public List<Element> getElementList(String name) {
        List<Element> list = children.get(name);
        return (list == null) ? Collections.<Element>emptyList() : list;
    }
}
