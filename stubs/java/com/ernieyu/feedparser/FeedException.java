// Part of a small replacement for an RSS/Atom feed parser library that this machine can't have:
// a document that is not a readable RSS 2.0 or Atom 1.0 feed.
package com.ernieyu.feedparser;

public class FeedException extends Exception {
    FeedException(String message, Throwable cause) {
        super(message, cause);
    }
}
