/*
 * Keeps one cache per object class in a static map, creating caches on demand from a configurable
 * cache type and routing saves, lookups, removals and clears by class. While mNoCache is true, its
 * initial value which nothing here changes, every method except getCache, putCache and
 * setCacheType returns at once, so lookups yield null.
 */
package com.ju.lib.datalayer.database.cache.manager;

import com.ju.lib.datalayer.database.cache.HashMapCache;
import com.ju.lib.datalayer.database.cache.base.IDatabaseCache;

import java.util.HashMap;
import java.util.Iterator;

public class CacheManager {

    /**
     * Keyed by the runtime class of stored objects, so a subclass instance gets a cache separate
     * from its parent class.
     */
    private static HashMap<Class, IDatabaseCache> sIDatabaseCacheMap = new HashMap<>();
    /**
     * Type that getNewCache instantiates; setCacheType affects only caches created afterwards.
     */
    private static Class<? extends IDatabaseCache> sDatabaseCache = HashMapCache.class;
    private static boolean mNoCache = true;

    public static IDatabaseCache getCache(Class clazz) {
        return sIDatabaseCacheMap.get(clazz);
    }

    public static void putCache(Class clazz, IDatabaseCache cache) {
        sIDatabaseCacheMap.put(clazz, cache);
    }

    public static void saveToCache(Object key, Object object) {
        if (mNoCache)
            return;

        if (object == null)
            return;
        Class clazz = object.getClass();
        IDatabaseCache cache = getCache(clazz);
        if (cache == null) {
            // getNewCache can return null, in which case null is stored for the class and creation
            // is tried again on the next save.
            cache = getNewCache();
            putCache(clazz, cache);
        }
        if (cache != null)
            cache.put(key, object);
    }

    public static Object getFromCache(Object key, Class<?> clazz) {
        if (mNoCache)
            return null;

        IDatabaseCache cache = getCache(clazz);
        if (cache != null)
            return cache.get(key);
        return null;
    }

    public static void removeFromCache(Object key, Class<?> clazz) {
        if (mNoCache)
            return;

        IDatabaseCache cache = getCache(clazz);
        if (cache != null)
            cache.removeKey(key);

    }

    public static void clearCache(Class<?> clazz) {
        if (mNoCache)
            return;

        IDatabaseCache cache = getCache(clazz);
        if (cache != null)
            cache.dumpCache();

    }

    public static void setCacheType(Class<? extends IDatabaseCache> clazz) {
        sDatabaseCache = clazz;
    }

    public static IDatabaseCache getNewCache() {
        if (mNoCache)
            return null;

        try {
            // Requires an accessible no-argument constructor; failures are printed and turned into
            // null.
            return sDatabaseCache.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void evictAll() {
        if (mNoCache)
            return;

        // Drops the class-to-cache mappings only; the cache objects are not asked to dump their
        // contents.
        Iterator<Class> it = sIDatabaseCacheMap.keySet().iterator();
        while (it.hasNext()) {
            it.next();
            it.remove();
        }
    }

}
