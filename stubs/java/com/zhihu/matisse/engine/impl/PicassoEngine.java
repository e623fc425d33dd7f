/*
 * Stand-in for Matisse (not served): its image engine, which loads the picker's thumbnails here
 * with Glide, the image loader the app has.
 */
package com.zhihu.matisse.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
	@Override
	public void loadThumbnail(Context context, int size, ImageView imageView, Uri uri) {
		Glide.with(context).load(uri).override(size, size).centerCrop().into(imageView);
	}
}
