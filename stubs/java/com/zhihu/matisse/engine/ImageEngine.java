/*
 * Stand-in for Matisse (not served): how the picker draws a thumbnail of a picture or video.
 */
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
	void loadThumbnail(Context context, int size, ImageView imageView, Uri uri);
}
