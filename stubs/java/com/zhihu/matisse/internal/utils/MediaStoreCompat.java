/*
 * Stand-in for Matisse (not served): starts the camera app to take a photo or a video into a new
 * file, handed over through the CaptureStrategy's FileProvider, and keeps that file's Uri and
 * path for the result.
 */
package com.zhihu.matisse.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaStoreCompat {
	private final Activity mActivity;
	private CaptureStrategy mCaptureStrategy;
	private Uri mCurrentPhotoUri;
	private String mCurrentPhotoPath;

	public MediaStoreCompat(Activity activity) {
		mActivity = activity;
	}

	public void setCaptureStrategy(CaptureStrategy strategy) {
		mCaptureStrategy = strategy;
	}

	/**
	 * Matisse checks that some app resolves the capture intent and otherwise does nothing. This
	 * stub skips that check and throws when no camera app takes the intent.
	 */
	public void dispatchCaptureIntent(Context context, int requestCode) {
		dispatch(context, MediaStore.ACTION_IMAGE_CAPTURE, Environment.DIRECTORY_PICTURES, "IMG_", ".jpg", requestCode);
	}

	public void dispatchVideoIntent(Context context, int requestCode) {
		dispatch(context, MediaStore.ACTION_VIDEO_CAPTURE, Environment.DIRECTORY_MOVIES, "VID_", ".mp4", requestCode);
	}

	/** Throws when the file can't be made or no camera app takes the intent. */
	private void dispatch(Context context, String action, String folder, String prefix, String suffix, int requestCode) {
		File file;
		try {
			file = newFile(context, folder, prefix, suffix);
		} catch (IOException e) {
			// Matisse swallows this failure and starts no capture. This stub throws instead.
			throw new IllegalStateException("No file for the capture", e);
		}
		Uri uri;
		try {
			uri = FileProvider.getUriForFile(context, mCaptureStrategy.authority, file);
			Intent intent = new Intent(action);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Activity activity = context instanceof Activity ? (Activity) context : mActivity;
			activity.startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) {
			file.delete();
			throw e;
		}
		mCurrentPhotoUri = uri;
		mCurrentPhotoPath = file.getAbsolutePath();
	}

	private File newFile(Context context, String folder, String prefix, String suffix) throws IOException {
		File root = mCaptureStrategy.isPublic ? Environment.getExternalStoragePublicDirectory(folder) : null;
		if (root == null || !(root.isDirectory() || root.mkdirs()) || !root.canWrite()) {
			root = context.getExternalFilesDir(folder);
		}
		if (root == null) {
			root = new File(context.getFilesDir(), folder);
		}
		File dir = mCaptureStrategy.directory == null ? root : new File(root, mCaptureStrategy.directory);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Can't make " + dir);
		}
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		File file = new File(dir, prefix + time + suffix);
		if (!file.createNewFile()) {
			throw new IOException("Can't make " + file);
		}
		return file;
	}

	public Uri getCurrentPhotoUri() {
		return mCurrentPhotoUri;
	}

	public String getCurrentPhotoPath() {
		return mCurrentPhotoPath;
	}
}
