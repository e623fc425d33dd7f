package com.ju.lib.utils.base;

import java.util.Map;

/**
 * A key-value cache; the implementations decide what is kept.
 */
public interface ICacheMap<K, V> {
	void clearCache();

	V getData(K key);

	void putData(K key, V value);

	int sizeOfCache();

	V removeData(K key);

	Map<K, V> snap();
}
