/*
 * Static helpers for an upgrade flow: package lookup, network state, storage paths, directory size
 * and clearing, free-space checks, download-file naming, MD5 checks and setting up the download
 * directory. The helpers report failure through return values rather than exceptions. Size and
 * space helpers return negative longs, delete helpers return true when there was nothing to do,
 * and lookups return null or false. hasSufficientSpace combines getReservedSpace and
 * getAvailableSize. createUpgradeFileDir publishes its path through Global.setUpgradeFileDir and
 * then calls FileUtil.chmodPath on it.
 */
package com.zalmevik.upgrade.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zalmevik.upgrade.Global;

import java.io.File;

public class CommonMethod {

	private static final String TAG = CommonMethod.class.getSimpleName() + "Tag";
	

	/**
	 * Returns null when the package manager is missing, the name is null or empty, or the package
	 * is not installed; flags 0 request only the basic PackageInfo fields.
	 */
	public static PackageInfo getPkgInfo (Context appContext, String pkgName) {
		SUSLog.d(TAG, "getPkgInfo(Context context = " + appContext + ", String pkgName = )");
		PackageInfo pkgInfo = null;
		PackageManager pkgManager = appContext.getPackageManager();
		
		if (pkgManager == null) {
			SUSLog.d(TAG, "pkgManager is null");
			return null;
		} 
		
		if (pkgName == null) {
			SUSLog.d(TAG, "pkgName is null");
			return null;
		}
		
		if (pkgName.isEmpty()) {
			SUSLog.d(TAG, "pkgName is empty");
			return null;
		}
		
		try {
			pkgInfo = pkgManager.getPackageInfo(pkgName, 0);
		} catch (NameNotFoundException e) {
			SUSLog.d(TAG, pkgName + " no found");
			e.printStackTrace();
			return null;
		}
		
		if (pkgInfo == null) {
			SUSLog.d(TAG, pkgName + " 's pkgInfo is null");
			return null;
		}
		
		SUSLog.d(TAG, "pkgInfo = " + pkgInfo);
		
		return pkgInfo;
	}
	
	/**
	 * Returns the absolute path of Environment.getExternalStorageDirectory(), or null when that
	 * call yields null.
	 */
	public static String getInnerSDCardPath() {
		SUSLog.d(TAG, "getInnerSDCardPath()");
		String innerSDCardPath = null;
		File innerSDCardFile = Environment.getExternalStorageDirectory();
		if(innerSDCardFile == null){
			SUSLog.d(TAG, "fail to get innerSDCardFile");
			return null;
		}
		innerSDCardPath = innerSDCardFile.getAbsolutePath();
		
		SUSLog.d(TAG, "innerSDCardPath = " + innerSDCardPath + " innerSDCardFile = " + innerSDCardFile);
		return innerSDCardPath;
	}
	
	/**
	 * With no active network, getActiveNetworkInfo returns null and the result stays false.
	 */
	public static boolean isNetworkConnected() {
		boolean connected = false;
		ConnectivityManager connManager = (ConnectivityManager)Global.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connManager.getActiveNetworkInfo();
		if (active != null) {
			connected = active.isConnected();
		} 
		SUSLog.d(TAG, "isNetworkConnected() returns " + connected);
		
		return connected;
	}
	
	/**
	 * Looks only at the type of the active network, not at whether it is connected.
	 */
	public static boolean isWifi() {
		boolean isWifi = false;
		ConnectivityManager manager = (ConnectivityManager)Global.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = manager.getActiveNetworkInfo();
		if (active != null && active.getType() == ConnectivityManager.TYPE_WIFI) {
			isWifi = true;
		}
		SUSLog.d(TAG, "isWifi() returns " + isWifi);
		
		return isWifi;
	}

	/**
	 * Returns -3 for a null path and -2 for an empty one; otherwise it returns whatever the File
	 * overload yields, including that overload's own negative codes.
	 */
	public static long getDirSize(String path) {
		SUSLog.d(TAG, "getDirSize(String path = " + path + ")");
		long size = 0;
		
		if (path == null) {
			SUSLog.d(TAG, "path is null");
			return -3l;
		}
		
		if (path.isEmpty()) {
			SUSLog.d(TAG, "path is empty");
			return -2l;
		}
		
		File dirFile = new File(path);
		size =getDirSize(dirFile);
		
		SUSLog.d(TAG, "size = " + size);
		return size;	
	}
	
	/**
	 * Sums file lengths recursively. It returns -1 for a missing path, -2 when listFiles returns
	 * null and -3 for an empty directory, so an empty top-level directory yields -3 rather than 0.
	 */
	public static long getDirSize(File file){
		if(!file.exists()){
			SUSLog.d(TAG, "file not exist");
			return -1l;
		}
		long size = 0;
		if(file.isDirectory()){
			File[] children = file.listFiles();
			
			if (children == null) {
				SUSLog.d(TAG, "children is null");
				return -2l;
			}
			
			if (children.length == 0) {
				SUSLog.d(TAG, "children is empty");
				return -3l;
			}
			for (File f : children) {

				long childSize = getDirSize(f);
				// Children that return zero or a negative code are skipped so those codes never
				// reduce the total; e.g. a 10-byte file plus an empty subfolder gives 10.
				if (childSize > 0) {
					size += childSize;
				}
			}
			return size;
		}else{
			SUSLog.d(TAG, "file path = " + file.getAbsolutePath());
			size = file.length();
			return size;
		}
	}
	
	/**
	 * Deletes only the direct children of dir. A null, empty, missing, unlistable or empty
	 * directory counts as already clear and returns true.
	 */
	public static boolean clearDir(String dir) {
		SUSLog.d(TAG, "clearDir dir = " + dir);
		
		if (dir == null) {
			SUSLog.d(TAG, "dir is null");
			return true;
		}
		
		if (dir.isEmpty()) {
			SUSLog.d(TAG, "dir is empty");
			return true;
		}
		
		boolean isClearSuccess = true;
		File dirFile = new File(dir);
		
		if (!dirFile.exists()) {
			SUSLog.d(TAG, dir + " does not exist");
			return true;
		}
		File[] children = dirFile.listFiles();
		
		if (children == null) {
			SUSLog.d(TAG, "children is null");
			return true;
		}
		
		int fileCount = children.length;
		SUSLog.d(TAG, "fileCount = " + fileCount);
		
		if (children.length == 0) {
			SUSLog.d(TAG, dir + " contain nothing");
			return true;
		}
		
		for(File file : children){
			
			// File.delete fails on a non-empty subdirectory, which makes the whole result false
			// while the other children are still deleted.
			if(file.delete()){
				SUSLog.d(TAG, "success to delete this file : " + file.getAbsolutePath());
				SUSLog.d(TAG, "file.exists() = " + file.exists());
			}else{
				SUSLog.d(TAG, "fail to delete this file : " + file.getAbsolutePath());
				isClearSuccess = false;
			}
		}		
		return isClearSuccess;
	}
	
	
	
	/**
	 * Requires room for the request plus a reserve. For example, on API 21+ a 50 MB request needs
	 * 150 MB, so 200 MB free returns true. A negative code from getAvailableSize makes the result
	 * false for any request of zero or more.
	 */
	public static boolean hasSufficientSpace (long requestSize, String dir) {

			SUSLog.d (TAG, "hasSufficientSpace requestSize = " + requestSize);
			
			long necessarySpace = requestSize + getReservedSpace(dir);
			SUSLog.d(TAG, " necessarySpace = " + necessarySpace + " requestSize = " + requestSize);
			
			long availableSpace = getAvailableSize(dir);
			SUSLog.d(TAG, "availableSpace = " + availableSpace);
			
			return availableSpace >= necessarySpace ;

	}
	
	/**
	 * Space to keep free beside the requested size: a fixed amount above
	 * API 20, otherwise a tenth of the available space capped at 500M.
	 */
	private static long getReservedSpace(String dir) {
		SUSLog.d(TAG, "getReservedSpace(String dir = " + dir + ")");
		long reservedSpace = 0;

		int androidVersion = Build.VERSION.SDK_INT;
		SUSLog.d(TAG, "androidVersion = " + androidVersion);
		
		// KITKAT_WATCH is API 20, so the fixed reserve applies from API 21 onward.
		if (androidVersion > Build.VERSION_CODES.KITKAT_WATCH) {
			// 100M
			reservedSpace = 100 * 1024 * 1024;
		} else {
			// Example: 2000 MB free gives 200 MB, and 8000 MB free gives 800 MB, which is capped
			// at 500 MB. A negative code divided by 10 truncates to 0.
			reservedSpace = Math.min(getAvailableSize(dir) / 10, 500 * 1024 * 1024);
		}

		SUSLog.d(TAG, "reservedSpace = " + reservedSpace);
		return reservedSpace;
	}

	/**
	 * Error codes: -5 null, -4 empty, -3 missing, -2 not a directory, -1 when StatFs throws. A
	 * regular file at this path is deleted before -2 is returned.
	 */
	public static long getAvailableSize(String dir) {
		SUSLog.d(TAG, "getAvailableSize dir = " + dir);
		if (dir == null) {
			SUSLog.d(TAG, "dir is null");
			return -5l;
		}

		if (dir.isEmpty()) {
			SUSLog.d(TAG, "dir is empty");
			return -4l;
		}

		File dirFile = new File (dir);
		if (!dirFile.exists()){
			SUSLog.d(TAG, "dirFile not exist");
			return -3l;
		}

		if (!dirFile.isDirectory()) {
			SUSLog.d(TAG, "dirFile not a directory! It is a file, for download cache, delete it!");
			dirFile.delete();
			return -2l;
		}

		long availableSpace = 0;
		try {
			StatFs statFs = new StatFs(dir);
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			// Both factors are longs, so the product is computed in 64 bits.
			availableSpace = availableBlocks * blockSize;
			SUSLog.d(TAG, "availableSpace = " + availableSpace + " blockSize = "
					+ blockSize + " availableBlocks = " + availableBlocks);
			return availableSpace;
		} catch (Exception e) {
			SUSLog.d(TAG, "getAvailableSize Exception");
			e.printStackTrace();
			return -1l;
		}
	}
	
	public static String getDownloadFileName(String downloadURL,int versionCode) {
		SUSLog.d(TAG, "getDownloadFileName(String downloadURL = " + downloadURL + ", int versionCode = " + versionCode + ")");
		if(TextUtils.isEmpty(downloadURL)){
			return "";
		}
		String downloadFileName;
		String fileName = downloadURL.substring(
				downloadURL.toString().lastIndexOf("/") + 1,
				downloadURL.toString().length());
		
		if(fileName.lastIndexOf(".") == -1){
			downloadFileName = fileName + "_" + versionCode;
		}else{
			String preName = fileName.substring(0, fileName.lastIndexOf("."));
			String lastName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
			downloadFileName = preName + "_" + versionCode +"." + lastName;
		}
		
		return downloadFileName;
	}
	
	/**
	 * Returns true only when the file exists and Md5.md5sum of it equals md5 ignoring case; any
	 * missing input or a null digest gives false.
	 */
	public static boolean checkMd5(String filePath, String md5) {
		SUSLog.d(TAG, "checkMd5 filePath = " + filePath + " md5 = " + md5);
		
		if (filePath == null) {
			SUSLog.d(TAG, "filePath is null");
			return false; 
		}
		
		if (filePath.isEmpty()) {
			SUSLog.d(TAG, "filePath is empty");
			return false;
		}
		
		if (md5 == null) {
			SUSLog.d(TAG, "md5 is null");
			return false;
		}
		
		if (md5.isEmpty()) {
			SUSLog.d(TAG, "md5 is empty");
			return false;
		}
		
		File file = new File (filePath);
		
		if (!file.exists()) {
			SUSLog.d(TAG, filePath + " not exists");
			return false;
		}
		
		String fileMd5 = Md5.md5sum(filePath);
		SUSLog.d(TAG, "fileMd5 = " + fileMd5);
		
		if (fileMd5 == null) {
			SUSLog.d(TAG, "fail to generate fileMd5");
			return false;
		}
		if (!fileMd5.equalsIgnoreCase(md5)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false only when the file still exists after delete. Null or empty paths, directories
	 * and missing files are left alone and reported as true.
	 */
	public static boolean delete(String filePath) {
		SUSLog.d(TAG, "delete filePath = " + filePath);

		if (filePath == null) {
			SUSLog.d(TAG, "filePath is null");
			return true;
		}

		if (filePath.isEmpty()) {
			SUSLog.d(TAG, "filePath is empty");
			return true;
		}

		
		File file = new File(filePath);
		
		if (file.isDirectory()) {
			SUSLog.d(TAG, filePath + " is directory");
			return true;
		}
		
		if (!file.exists()) {
			SUSLog.d(TAG, "file not exist, no need not delete");
			return true;
		}
		
		file.delete();
		if (file.exists()) {
			SUSLog.d(TAG, "fail to delete " + filePath);
			return false;
		}
		return true;
	}
		
	/**
	 * Uses the external storage root, or the app's files directory when that root is empty, and
	 * appends "/updatefile/upgrade/". The path is stored in Global before the directory is
	 * created, so Global holds it even when this method returns false.
	 */
	public static boolean createUpgradeFileDir(Context context) {
		String fileDir = CommonMethod.getInnerSDCardPath();
		if (TextUtils.isEmpty(fileDir)) {
			// fail to get innerSDCardPath, fall back to the app's files dir
	        fileDir = context.getFilesDir().getAbsolutePath();
			SUSLog.d(TAG, "fileDir = " + fileDir);
		}
		if (TextUtils.isEmpty(fileDir)) {
			SUSLog.d(TAG, "fail to get fileDir");
			return false;
		}
		String upgradeFileDir = fileDir + "/updatefile/upgrade/";
		Global.setUpgradeFileDir(upgradeFileDir);
		
		File cacheDir = new File(upgradeFileDir);
		if (!cacheDir.exists()) {
			SUSLog.d(TAG, "directory not exist, mkdirs");
			cacheDir.mkdirs();
			if (!cacheDir.exists()) {
				SUSLog.d(TAG, "fail to create apk cache dir");
				return false;
			}
		}
		
		// Only the leaf upgrade directory is passed to chmodPath, not its parents.
		boolean hasPermission = FileUtil.chmodPath(upgradeFileDir);
		SUSLog.d(TAG, "hasPermission = " + hasPermission);
		if (!hasPermission) {
			SUSLog.d(TAG, "fail to open permission of path" + upgradeFileDir);
			return false;
		}
		return true;
		
	}
}
