/*
 * Stand-in for RxPermissions (not served): asks the system for runtime permissions through a
 * Fragment without a view, and answers with one Boolean: true when every one is granted.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {
	private static final String TAG = "RxPermissions";
	private static final int REQUEST_CODE = 42;

	private final FragmentActivity mActivity;

	public RxPermissions(FragmentActivity activity) {
		mActivity = activity;
	}

	/**
	 * This stub asks the system as soon as request is called, while RxPermissions waits until the
	 * returned Observable is subscribed.
	 */
	public Observable<Boolean> request(String... permissions) {
		boolean granted = true;
		for (String permission : permissions) {
			granted &= ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			return Observable.just(true);
		}
		FragmentManager manager = mActivity.getSupportFragmentManager();
		RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RequestFragment();
			manager.beginTransaction().add(fragment, TAG).commitNow();
		}
		ReplaySubject<Boolean> result = ReplaySubject.create();
		fragment.mResult = result;
		fragment.requestPermissions(permissions, REQUEST_CODE);
		return result;
	}

	public static class RequestFragment extends Fragment {
		ReplaySubject<Boolean> mResult;

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			if (requestCode != REQUEST_CODE || mResult == null) {
				return;
			}
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			ReplaySubject<Boolean> subject = mResult;
			mResult = null;
			subject.onNext(granted);
			subject.onComplete();
		}
	}
}
