/*
 * Stand-in for Matisse (not served): the picker screen. A grid of the device's pictures and
 * videos of the chosen kinds (MediaStore, newest first); a tap selects or unselects an item
 * within the limit and the filters; OK returns the chosen Uris and file paths, and the
 * "original" choice, to Matisse.obtain*.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Matisse's own picker, this one is a single flat grid with no album list, no preview
 * screen and no camera cell; a tap on a thumbnail selects or unselects the item.
 */
public class MatisseActivity extends Activity {
	private static final class Item {
		Uri uri;
		String path;
		String mimeType;
		long size;
		long added;
	}

	private Matisse mSpec;
	private final List<Item> mItems = new ArrayList<>();
	private final List<Item> mSelected = new ArrayList<>();
	private GridAdapter mAdapter;
	private CheckBox mOriginal;
	private Button mApply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSpec = Matisse.sCurrent;
		if (mSpec != null && mSpec.mTheme != 0) {
			setTheme(mSpec.mTheme);
		}
		super.onCreate(savedInstanceState);
		if (mSpec == null) {
			// Recreated after the process was gone: the settings are lost.
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		GridView grid = new GridView(this);
		grid.setNumColumns(mSpec.mSpanCount);
		mAdapter = new GridAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener((parent, view, position, id) -> toggle(mItems.get(position)));
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		mOriginal = new CheckBox(this);
		mOriginal.setText("Original");
		mOriginal.setVisibility(mSpec.mOriginalEnable ? View.VISIBLE : View.GONE);
		mOriginal.setOnCheckedChangeListener((button, checked) -> {
			if (checked && tooLargeForOriginal()) {
				button.setChecked(false);
			}
		});
		bar.addView(mOriginal, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mApply = new Button(this);
		mApply.setOnClickListener(v -> apply());
		bar.addView(mApply);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		showCount();
		new Thread(this::load).start();
	}

	/** Reads the device's media of the chosen kinds off the main thread. */
	private void load() {
		List<Item> items = new ArrayList<>();
		try {
			boolean images = false;
			boolean videos = false;
			for (MimeType type : mSpec.mMimeTypes) {
				images |= type.isImage();
				videos |= !type.isImage();
			}
			if (images) {
				query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items);
			}
			// In Matisse, showSingleMediaType only matters when the chosen kinds are all images or
			// all videos. Here, when both kinds are chosen, it drops the videos.
			if (videos && !(images && mSpec.mShowSingleMediaType)) {
				query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, items);
			}
		} catch (RuntimeException e) {
			// No permission to read the media, or no media store: an empty grid.
		}
		Collections.sort(items, (a, b) -> Long.compare(b.added, a.added));
		runOnUiThread(() -> {
			mItems.addAll(items);
			mAdapter.notifyDataSetChanged();
		});
	}

	private void query(Uri collection, List<Item> items) {
		String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
				MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED};
		try (Cursor cursor = getContentResolver().query(collection, columns, null, null, null)) {
			while (cursor != null && cursor.moveToNext()) {
				Item item = new Item();
				item.uri = Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(0)));
				item.path = cursor.getString(1);
				item.mimeType = cursor.getString(2);
				item.size = cursor.getLong(3);
				item.added = cursor.getLong(4);
				if (chosen(item.mimeType)) {
					items.add(item);
				}
			}
		}
	}

	private boolean chosen(String mimeType) {
		for (MimeType type : mSpec.mMimeTypes) {
			if (type.mMimeType.equalsIgnoreCase(mimeType)) {
				return true;
			}
		}
		return false;
	}

	private void toggle(Item item) {
		if (mSelected.remove(item)) {
			showCount();
			return;
		}
		if (mSelected.size() >= mSpec.selectable()) {
			Toast.makeText(this, "At most " + mSpec.selectable() + " can be selected", Toast.LENGTH_SHORT).show();
			return;
		}
		for (Filter filter : mSpec.mFilters) {
			String refusal = filter.filter(this, item.uri, item.mimeType, item.size);
			if (refusal != null) {
				Toast.makeText(this, refusal, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		mSelected.add(item);
		if (mOriginal.isChecked() && tooLargeForOriginal()) {
			mOriginal.setChecked(false);
		}
		showCount();
	}

	/** Tells and is true when a selected item is over the original size limit. */
	private boolean tooLargeForOriginal() {
		for (Item item : mSelected) {
			if (item.size > mSpec.mMaxOriginalSize * 1024L * 1024L) {
				Toast.makeText(this, "Over " + mSpec.mMaxOriginalSize + " MB: can't be sent as original", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return false;
	}

	private void showCount() {
		mApply.setText(getString(android.R.string.ok) + " (" + mSelected.size() + "/" + mSpec.selectable() + ")");
		mApply.setEnabled(!mSelected.isEmpty());
		mAdapter.notifyDataSetChanged();
	}

	private void apply() {
		ArrayList<Uri> uris = new ArrayList<>();
		ArrayList<String> paths = new ArrayList<>();
		for (Item item : mSelected) {
			uris.add(item.uri);
			paths.add(item.path);
		}
		Intent result = new Intent();
		result.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris);
		result.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths);
		result.putExtra(Matisse.EXTRA_RESULT_ORIGINAL_ENABLE, mOriginal.isChecked());
		setResult(RESULT_OK, result);
		finish();
	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(MatisseActivity.this) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						super.onMeasure(widthMeasureSpec, widthMeasureSpec);
					}
				};
				ImageView image = new ImageView(MatisseActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundColor(Color.LTGRAY);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				TextView mark = new TextView(MatisseActivity.this);
				mark.setGravity(Gravity.CENTER);
				mark.setTextColor(Color.WHITE);
				mark.setBackgroundColor(0xFF1E88E5);
				int size = (int) (24 * getResources().getDisplayMetrics().density);
				cell.addView(mark, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
			}
			Item item = mItems.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			if (mSpec.mImageEngine != null) {
				int size = parent.getWidth() / mSpec.mSpanCount;
				mSpec.mImageEngine.loadThumbnail(MatisseActivity.this, Math.max(size, 1), image, item.uri);
			}
			TextView mark = (TextView) cell.getChildAt(1);
			int index = mSelected.indexOf(item);
			mark.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
			mark.setText(mSpec.mCountable ? String.valueOf(index + 1) : "✓");
			return cell;
		}
	}
}
