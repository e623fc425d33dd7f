package com.zalmevik.hiclass.util;

import android.content.Context;
import android.net.Uri;

import com.zalmevik.hiclass.R;
import com.zhihu.matisse.filter.Filter;

/**
 * Keeps GIFs larger than the upload limit out of the picker; other types pass. The minimum width
 * and height are kept as given: the picker reads an item's bytes, not its frames.
 */
public class GifSizeFilter extends Filter {

    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public String filter(Context context, Uri uri, String mimeType, long size) {
        if (!"image/gif".equals(mimeType)) {
            return null;
        }
        if (size > mMaxSize) {
            return context.getString(R.string.pic_size_max, mMaxSize / (1024 * 1024));
        }
        return null;
    }
}
