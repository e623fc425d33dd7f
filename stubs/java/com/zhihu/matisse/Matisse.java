/*
 * Stand-in for Matisse (not served; the members of the fork the app calls): sets up the media
 * picker, MatisseActivity, starts it for a result, and reads the chosen Uris, paths and the
 * "original" choice from that result.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class Matisse {
	static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
	static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
	static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";

	/** The picker being set up or shown: its settings are objects an Intent can't carry. */
	static Matisse sCurrent;

	private final Activity mActivity;
	Set<MimeType> mMimeTypes = MimeType.ofAll();
	boolean mShowSingleMediaType;
	int mTheme;
	boolean mCountable;
	final List<Filter> mFilters = new ArrayList<>();
	int mMaxSelectable = 1;
	boolean mOriginalEnable;
	int mMaxOriginalSize = Integer.MAX_VALUE;
	int mSpanCount = 3;
	ImageEngine mImageEngine;
	int mOriginalSelect;

	private Matisse(Activity activity) {
		mActivity = activity;
	}

	public static Matisse from(Activity activity) {
		return new Matisse(activity);
	}

	public Matisse choose(Set<MimeType> mimeTypes) {
		mMimeTypes = EnumSet.copyOf(mimeTypes);
		return this;
	}

	/** With images and videos chosen, shows only the images. */
	public Matisse showSingleMediaType(boolean single) {
		mShowSingleMediaType = single;
		return this;
	}

	public Matisse theme(int theme) {
		mTheme = theme;
		return this;
	}

	/** Numbers the selected items in the order chosen, rather than ticking them. */
	public Matisse countable(boolean countable) {
		mCountable = countable;
		return this;
	}

	public Matisse addFilter(Filter filter) {
		mFilters.add(filter);
		return this;
	}

	public Matisse maxSelectable(int max) {
		mMaxSelectable = max;
		return this;
	}

	/** Offers an "original" choice, read back with obtainOriginalState. */
	public Matisse originalEnable(boolean enable) {
		mOriginalEnable = enable;
		return this;
	}

	/** The largest item, in MB, that may be sent as original. */
	public Matisse maxOriginalSize(int size) {
		mMaxOriginalSize = size;
		return this;
	}

	public Matisse spanCount(int count) {
		mSpanCount = Math.max(1, count);
		return this;
	}

	public Matisse imageEngine(ImageEngine engine) {
		mImageEngine = engine;
		return this;
	}

	/** How many the caller already holds: they count against maxSelectable. */
	public Matisse originalSelect(int count) {
		mOriginalSelect = count;
		return this;
	}

	int selectable() {
		return Math.max(0, mMaxSelectable - mOriginalSelect);
	}

	public void forResult(int requestCode) {
		sCurrent = this;
		mActivity.startActivityForResult(new Intent(mActivity, MatisseActivity.class), requestCode);
	}

	public static List<Uri> obtainResult(Intent data) {
		return data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
	}

	public static List<String> obtainPathResult(Intent data) {
		return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
	}

	public static boolean obtainOriginalState(Intent data) {
		return data.getBooleanExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
	}
}
