/*
 * Sets a file or directory to mode 755. It first runs a shell chmod process and falls back to
 * FileUtils.setPermissions when chmod exits non-zero or throws. chmodPath rejects null or empty
 * strings, and chmodFile requires the path to exist.
 */
package com.zalmevik.upgrade.util;

import android.os.FileUtils;

import java.io.File;

public class FileUtil {
	private static final String TAG = "FileUtilTag";
	public static boolean chmodPath(String path) {
		SUSLog.d(TAG, "chmodPath(String path) path = " + path);
		
		if (path == null) {
			SUSLog.d(TAG, "path is null");
			return false;
		}

		if (path.isEmpty()) {
			SUSLog.d(TAG, "path is empty");
			return false;
		}

		File file = new File(path);

		return chmodFile(file);
	}

	private static boolean chmodFile(File file) {
		SUSLog.d(TAG, "chmodFile file = " + file);
		if (file == null) {
			SUSLog.d(TAG, "file is null");
			return false;
		}

		if (!file.exists()) {
			SUSLog.d(TAG, "file not exist");
			return false;
		}

		String cmd = "chmod 755 " + file.getAbsolutePath();

		Process proc = null;
		boolean flag = false;
		try {
			Runtime runtime = Runtime.getRuntime();
			proc = runtime.exec(cmd);
			// Blocks until chmod exits; exit status 0 is taken as success.
			int status = proc.waitFor();
			if (status == 0) {
				SUSLog.d(TAG, "chmod success");
				flag =  true;
			} else {
				// fall back to setPermissions with mode 0755
				SUSLog.d(TAG, "chmod fail & begin to use setPermissions");
				// Passing -1 for uid and gid leaves owner and group unchanged; a return of 0 means
				// success.
				flag =  FileUtils.setPermissions(file.getAbsolutePath(), 493, -1,-1) == 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
			flag =  FileUtils.setPermissions(file.getAbsolutePath(), 493, -1,-1) == 0;
		} finally {
			// Destroys the child process on every path, including after an exception.
			if (proc != null) {
				try {
					proc.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return flag;
	}
}
