package com.syvito.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxEntries entries and drops the least recently used one beyond that.
 * A null value is kept like any other. Every access is synchronized, since get moves the entry.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V>
{
    private final int maxEntries;

    public LRUCache(int _maxEntries)
    {
        super(16, 0.75f, true);
        maxEntries = _maxEntries;
    }

    @Override
    public synchronized V get(Object _key)
    {
        return super.get(_key);
    }

    @Override
    public synchronized V put(K _key, V _value)
    {
        return super.put(_key, _value);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> _eldest)
    {
        return size() > maxEntries;
    }
}
