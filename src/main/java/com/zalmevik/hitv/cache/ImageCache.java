/*
 * Keeps decoded Bitmaps in memory keyed by path, in an LRU map of soft references that the garbage
 * collector may clear under memory pressure. Each ImageRef is registered with one shared
 * ReferenceQueue. cleanCache drains that queue before every insert and drops the map entries whose
 * bitmap was cleared. getImage also removes an entry whose bitmap is already gone, and a single
 * instance serves the whole process.
 */
package com.zalmevik.hitv.cache;

import android.graphics.Bitmap;

import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.LRULinkedHashMap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

public class ImageCache {

	private int maxCapacity = 50;

	private LRULinkedHashMap<String, ImageRef> imageRefs;

	private ReferenceQueue<Bitmap> referenceQueue;

	private static volatile ImageCache cache;

	private ImageCache(int cachedItemCount) {
		this.maxCapacity = cachedItemCount;
		imageRefs = new LRULinkedHashMap<String, ImageRef>(maxCapacity);
		referenceQueue = new ReferenceQueue<Bitmap>();
	}

	/**
	 * Double-checked locking on the volatile field creates the instance once. cachedItemCount only
	 * matters on the first call; later calls return the existing cache whatever they pass.
	 */
	public static ImageCache getInstance(int cachedItemCount) {
		if (cache == null) {
			synchronized (ImageCache.class) {
				if (cache == null) {
					cache = new ImageCache(cachedItemCount);
				}
			}
		}
		return cache;
	}

	/**
	 * cache the image to memory.
	 */
	public void cacheImage(Bitmap data, String path) {
		if (null == path || path.equals("") || null == data) {
			return;
		}
		cleanCache();
		ImageRef imageRef = new ImageRef(path, data, referenceQueue);

		HiLog.i("prepare to cache:" + path + ":size:"
				+ imageRefs.size());
		imageRefs.put(path, imageRef);
		HiLog.i("after to cache size:" + imageRefs.size());
	}

	/**
	 * get the cached image by image id
	 * 
	 * @param ID
	 *            image id
	 * @return cached image
	 */
	public Bitmap getImage(String ID) {
		if (null == ID || ID.equals("")) {
			return null;
		}
		Bitmap data = null;
		HiLog
				.i("image url is____" + ID);
		ImageRef imageRef = imageRefs.get(ID);
		if (imageRef != null) {
			data = imageRef.get();
			if (data != null) {
				HiLog
						.i("image is not null "
								+ ID);
			} else {
				imageRefs.remove(ID);
				HiLog
						.i("image is null " + ID);
			}
		}
		HiLog
				.i("the data to return is " + data);
		HiLog
				.i("current data count is " + imageRefs.size());
		return data;
	}

	private void cleanCache() {
		try {
			ImageRef ref = null;
			while ((ref = (ImageRef) referenceQueue.poll()) != null) {
				// Identity check: a path cached again maps to a newer ImageRef, and a stale queued
				// reference must not remove that newer entry.
				if (imageRefs.get(ref._key) == ref) {
					imageRefs.remove(ref._key);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			HiLog.e("error on cleaning referenceQueue");
		}
	}

	public void clearCache() {
		cleanCache();
		imageRefs.clear();
		// After all references are dropped, asks the VM to collect and finalize so the released
		// bitmaps can be reclaimed.
		System.gc();
		System.runFinalization();
	}

	public void addDownloadingTask(String image_url_string) {

	}

	public void removeDownloadingTask(String image_url_string) {

	}

	public boolean validateTask(String image_url_string) {
		boolean flag = false;
		return flag;
	}

	private class ImageRef extends SoftReference<Bitmap> {
		/**
		 * The key is kept inside the reference because, once the bitmap is cleared, the queue
		 * yields only the reference, and cleanCache needs the key to find the map entry.
		 */
		private String _key = "";

		public ImageRef(String path, Bitmap data, ReferenceQueue<Bitmap> q) {
			super(data, q);
			_key = path;
		}
	}

}
