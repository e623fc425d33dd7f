/*
 * Stand-in for AndPermission (not served in a form the code compiles with): checks runtime
 * permissions, asks the system for those missing (from a FragmentActivity, through a Fragment
 * without a view; from any other Context only the current grants are answered), and opens this
 * app's page of the system settings.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {
	private static final String TAG = "AndPermission";
	private static final int REQUEST_CODE = 43;

	/** Told of the permissions granted or denied. */
	public interface Action<T> {
		void onAction(T data);
	}

	/** Lets the request go on. */
	public interface RequestExecutor {
		/**
		 * AndPermission's executor also has cancel(). Here only execute exists, so a rationale
		 * that never calls it leaves the request with no answer.
		 */
		void execute();
	}

	/** Shown before the system is asked for the permissions that are missing. */
	public interface Rationale<T> {
		void showRationale(Context context, T data, RequestExecutor executor);
	}

	private final Context mContext;

	private AndPermission(Context context) {
		mContext = context;
	}

	public static AndPermission with(Context context) {
		return new AndPermission(context);
	}

	public static boolean hasPermissions(Context context, String... permissions) {
		return missing(context, Arrays.asList(permissions)).isEmpty();
	}

	public static boolean hasPermissions(Context context, String[]... groups) {
		return missing(context, flatten(groups)).isEmpty();
	}

	private static List<String> flatten(String[]... groups) {
		List<String> permissions = new ArrayList<>();
		for (String[] group : groups) {
			permissions.addAll(Arrays.asList(group));
		}
		return permissions;
	}

	private static List<String> missing(Context context, List<String> permissions) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing;
	}

	public Runtime runtime() {
		return new Runtime();
	}

	public class Runtime {
		public Request permission(String... permissions) {
			return new Request(Arrays.asList(permissions));
		}

		public Request permission(String[]... groups) {
			return new Request(flatten(groups));
		}

		public Setting setting() {
			return new Setting();
		}
	}

	public class Setting {
		/** Opens this app's details page of the system settings, where permissions are granted. */
		public void start() {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", mContext.getPackageName(), null));
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
		}
	}

	public class Request {
		private final List<String> mPermissions;
		private Rationale<List<String>> mRationale;
		private Action<List<String>> mGranted;
		private Action<List<String>> mDenied;

		Request(List<String> permissions) {
			mPermissions = permissions;
		}

		public Request rationale(Rationale<List<String>> rationale) {
			mRationale = rationale;
			return this;
		}

		public Request onGranted(Action<List<String>> granted) {
			mGranted = granted;
			return this;
		}

		public Request onDenied(Action<List<String>> denied) {
			mDenied = denied;
			return this;
		}

		public void start() {
			List<String> missing = missing(mContext, mPermissions);
			// AndPermission asks from any Context through an activity of its own. This stub asks
			// only from a FragmentActivity. Elsewhere it hands the missing permissions straight to
			// onDenied.
			if (missing.isEmpty() || !(mContext instanceof FragmentActivity)) {
				answer(missing);
			} else if (mRationale != null) {
				mRationale.showRationale(mContext, missing, () -> ask(missing));
			} else {
				ask(missing);
			}
		}

		private void ask(List<String> missing) {
			FragmentManager manager = ((FragmentActivity) mContext).getSupportFragmentManager();
			RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
			if (fragment == null) {
				fragment = new RequestFragment();
				manager.beginTransaction().add(fragment, TAG).commitNow();
			}
			fragment.mRequest = this;
			fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
		}

		void answer(List<String> denied) {
			if (denied.isEmpty()) {
				if (mGranted != null) {
					mGranted.onAction(mPermissions);
				}
			} else if (mDenied != null) {
				mDenied.onAction(denied);
			}
		}
	}

	public static class RequestFragment extends Fragment {
		Request mRequest;

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			if (requestCode != REQUEST_CODE || mRequest == null) {
				return;
			}
			Request request = mRequest;
			mRequest = null;
			request.answer(missing(requireContext(), request.mPermissions));
		}
	}
}
