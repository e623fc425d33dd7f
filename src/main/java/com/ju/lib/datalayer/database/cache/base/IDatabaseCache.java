package com.ju.lib.datalayer.database.cache.base;

/**
 * A cache of database objects of one class, by key.
 */
public interface IDatabaseCache {
	void put(Object key, Object value);

	Object get(Object key);

	void removeKey(Object key);

	void dumpCache();
}
