package com.ju.lib.datalayer.database.cache;

import com.ju.lib.datalayer.database.cache.base.IDatabaseCache;

import java.util.HashMap;
import java.util.Map;

/**
 * IDatabaseCache in a HashMap; dumpCache empties it.
 */
public class HashMapCache implements IDatabaseCache {
	private final Map<Object, Object> mMap = new HashMap<>();

	@Override
	public synchronized void put(Object key, Object value) {
		mMap.put(key, value);
	}

	@Override
	public synchronized Object get(Object key) {
		return mMap.get(key);
	}

	@Override
	public synchronized void removeKey(Object key) {
		mMap.remove(key);
	}

	@Override
	public synchronized void dumpCache() {
		mMap.clear();
	}
}
