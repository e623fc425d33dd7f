/*
 * An ICacheMap backed by a LinkedHashMap that keeps insertion order and never evicts, so it grows
 * until entries are removed or cleared. snap returns the live map itself, so any change made
 * through it alters the cache.
 */
package com.ju.lib.utils.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 类型list、Map都不需要线程安全，如果要在多线程使用，需由外部控制线程安全
 */
public class JuNormalCache<K, V>  implements ICacheMap<K, V> {
    private final LinkedHashMap<K, V> map;

    public JuNormalCache() {
        map = new LinkedHashMap<>();
    }

    @Override
    public void clearCache() {
        map.clear();
    }

    @Override
    public V getData(K key) {
        return map.get(key);
    }

    @Override
    public void putData(K key, V value) {
        map.put(key, value);
    }

    @Override
    public int sizeOfCache() {
        return map.size();
    }

    @Override
    public V removeData(K key) {
        return map.remove(key);
    }

    @Override
    public Map<K, V> snap() {
        return map;
    }
}
