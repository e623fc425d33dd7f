/*
 * Adapts android.util.LruCache to ICacheMap by forwarding each method to its LruCache counterpart.
 * Eviction order, size accounting and locking therefore follow LruCache, and maxSize counts one
 * unit per entry unless sizeOf is overridden.
 */
package com.ju.lib.utils.base;

import android.util.LruCache;

import java.util.Map;

/**
 * 基于{@link LruCache}封装的类
 * @param <K>
 * @param <V>
 */
public class JuLruCache<K, V> extends LruCache<K, V> implements ICacheMap<K, V> {

    public JuLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public void clearCache() {
        evictAll();
    }

    @Override
    public V getData(K k) {
        return get(k);
    }

    @Override
    public void putData(K k, V v) {
        put(k, v);
    }

    @Override
    public int sizeOfCache() {
        return size();
    }

    @Override
    public V removeData(K k) {
        return remove(k);
    }

    @Override
    public Map<K, V> snap() {
        return snapshot();
    }
}
