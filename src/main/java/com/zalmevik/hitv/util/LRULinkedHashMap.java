package com.zalmevik.hitv.util;

import java.util.LinkedHashMap;

/**
 * A map in access order that drops its least recently used entry once it holds more than its
 * capacity.
 */
public class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int capacity;

    public LRULinkedHashMap(int capacity) {
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(java.util.Map.Entry<K, V> eldest) {
        return size() > capacity;
    }
}
