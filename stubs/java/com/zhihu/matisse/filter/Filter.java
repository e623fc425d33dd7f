/*
 * Stand-in for Matisse (not served): a rule an item must pass before the picker lets it be
 * selected.
 */
package com.zhihu.matisse.filter;

import android.content.Context;
import android.net.Uri;

public abstract class Filter {
	/**
	 * @param mimeType the item's MIME type, e.g. "image/gif"
	 * @param size     the item's size in bytes
	 * @return why the item can't be selected, shown to the user, or null when it passes
	 */
	public abstract String filter(Context context, Uri uri, String mimeType, long size);
}
