package com.ju.lib.utils.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按数量作为上限的缓存
 */
public class JuCountCache<K ,V> implements ICacheMap<K, V> {
    private int mMaxCount = 0;
    private Map<K, V> mMap = new HashMap<>();
    private List<K> mList = new ArrayList<>();

    public JuCountCache(int maxCount) {
        if (maxCount < 0) {
            return;
        }
        mMaxCount = maxCount;
    }

    /**
     * Called for entries that have been evicted to make space or cleared
     * by {@link #clearCache()}. The default implementation does nothing.
     *
     * @param evicted  true if the entry is being removed
     * @param key The key passed with the removal
     * @param oldValue The removed value
     * @param newValue The value being put, or <tt>null</tt> when the cache is cleared
     */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {}

    @Override
    public void clearCache() {
        for (Map.Entry<K, V> entry : mMap.entrySet()) {
            entryRemoved(true, entry.getKey(), entry.getValue(), null);
        }
        mMap.clear();
        mList.clear();
    }

    @Override
    public V getData(K k) {
        return mMap.get(k);
    }

    @Override
    public void putData(K k, V v) {
        if (mMap.containsKey(k)) {
            mList.remove(k);
        } else if (mMap.size() > 0 && mList.size() > 0) {
            if (mMap.size() >= mMaxCount) {
                K oldK = mList.remove(0);
                V oldV = mMap.remove(oldK);
                entryRemoved(true, oldK, oldV, v);
            }
        }
        mList.add(k);
        mMap.put(k, v);
    }

    @Override
    public V removeData(K k) {
        mList.remove(k);
        return mMap.remove(k);
    }

    @Override
    public int sizeOfCache() {
        return mMap.size();
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    @Override
    public Map<K, V> snap() {
        return mMap;
    }
}
