/*
 * Builds directory paths for app storage from three layers: a root (external storage under
 * appvendor/testso, the app files directory or the download cache), a named subfolder and an
 * optional third-level folder. Public getters pick a combination and call getPath, which joins the
 * layers and, when a subfolder is given, creates the directories through checkPath. The app-files
 * root is not fixed: getFirstLevelDirectory writes the context's path into the shared
 * CURRENT_APPLICAITON constant on each call, under the class lock. parseUri and
 * constructFileFullPath turn a file name or path into a full path for a Type.
 */
package com.ju.lib.utils.file;

import android.content.Context;
import android.os.Environment;

import com.ju.lib.utils.log.LogUtil;

import java.io.File;

/**
 * SD卡目录appvendor/testso/<br>
 *		| — log/<br>
 *		| — photos/<br>
 *		| — download/<br>
 *		| — data/ecg/<br>
 * 
 * 应用当前路径<br>
 *		| — photos/headimage/<br>
 *		| — photos/other/<br>
 * 系统存储路径 (download cache)<br>
 */
public class FilePathConstants {
	
	public static synchronized String getSDPath() {
		// Returns null when external storage is not mounted, otherwise its absolute root path.
		File sdDir = null;   
        //判断sd卡是否存在   
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {   
        	//获取根目录   
        	sdDir = Environment.getExternalStorageDirectory();   
        }
        
        if (sdDir == null) {
        	return null;
        }
        
		return sdDir.getAbsolutePath();  
	}
	
	private static String getSdTestsoPath() {
		String sd = getSDPath();
		return sd == null ? null : sd + File.separator + "appvendor" + File.separator + "testso";
	}
	
	/**
	 * 获取应用当前目录路径
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized String getCurrentApplicationPath(Context context) {
		return (context == null ? null : context.getFilesDir().getAbsolutePath());
	}
    
	/**
	 * 获取应用偏好设置文件路径
	 * 
	 * @param context
	 * @return
	 */
    public static synchronized String getCurrentApplicationSharePreferencePath(Context context) {
    	// Builds the path from the fixed /data/data prefix plus the package name rather than
    	// asking the Context for a directory.
    	return context == null ? null : "/data/data/"+context.getPackageName().toString()+"/shared_prefs";
    }
	
	/** 
	 * 读取系统存储路径
	 * 
	 * @return null if fail
	 */
	public static synchronized String getDownloadCachePath() {
		File sdDir;   
		sdDir = Environment.getDownloadCacheDirectory();
		if (sdDir == null) {
			return null;
		}
			
		// A download cache directory the process cannot write to is reported as null.
		if (!sdDir.canWrite()) {
			return null;
		}
		
		return sdDir.toString();
	}

	
	/**
	 * 获取头像路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getHeadPhotosPath(Context context) {
		return getPath(FirstLevelDirectoryType.CURRENT_APPLICAITON,
				SecondLevelDirectoryType.PHOTO, 
				ThirdLevelDirectoryType.HEADIMAGE, 
				context);
	}
	
	/**
	 * 获取图片路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getOtherPhotosPath(Context context) {
		return getPath(FirstLevelDirectoryType.CURRENT_APPLICAITON,
				SecondLevelDirectoryType.PHOTO, 
				ThirdLevelDirectoryType.OTHER, 
				context);
	}
	
	/**
	 * 获取特定SD卡图片路径
	 * 
	 * @return
	 */
	public static String getSdCardPhotosPath() {
		// With no third level, getPath still creates appvendor/testso/photos on external storage.
		return getPath(FirstLevelDirectoryType.SDCARD_TESTSO,
				SecondLevelDirectoryType.PHOTO, 
				null, 
				null);
	}
	
	/**
	 * 获取下载路径
	 * 
	 * @return
	 */
	public static String getSoftwareDownloadPath() {
		return getPath(FirstLevelDirectoryType.SDCARD_TESTSO,
				SecondLevelDirectoryType.DOWNLOAD, 
				null, 
				null);
	}
	
	
	/**
	 * 获取日志路径
	 * 
	 * @return
	 */
	public static String getLogPath() {
		return getPath(FirstLevelDirectoryType.SDCARD_TESTSO,
				SecondLevelDirectoryType.LOG, 
				null, 
				null);
	}
	
	
	/** 
	 * 获取类型对应的文件夹路径, 不保证路径已存在且创建了; 提供相同Type的统一路径获取手段
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static String getDirectory(Context context, Type type) {
		// A null context yields null for every Type, including the external-storage ones that do
		// not use it.
		if (context == null) {
			return null;
		}
		
		// Stays empty for Type.OTHER and any unlisted value, so those return an empty string
		// rather than null.
		String path = "";
		switch (type) {
		case HEADIMAGE:
			path = getPath(FirstLevelDirectoryType.CURRENT_APPLICAITON, SecondLevelDirectoryType.PHOTO, ThirdLevelDirectoryType.HEADIMAGE, context);
			break;
		case OTHER_IMAGE:
			path = getPath(FirstLevelDirectoryType.CURRENT_APPLICAITON, SecondLevelDirectoryType.PHOTO, ThirdLevelDirectoryType.OTHER, context);
			break;
		case HEADIMAGE_SD:
			// HEADIMAGE_SD maps to the same photos folder as getSdCardPhotosPath.
			path = getPath(FirstLevelDirectoryType.SDCARD_TESTSO, SecondLevelDirectoryType.PHOTO, null, context);
			break;
		case LOG:
			path = getPath(FirstLevelDirectoryType.SDCARD_TESTSO, SecondLevelDirectoryType.LOG, null, context);
			break;
		case DOWNLOAD:
			path = getPath(FirstLevelDirectoryType.SDCARD_TESTSO, SecondLevelDirectoryType.DOWNLOAD, null, context);
			break;
		case ECG:
			path = getPath(FirstLevelDirectoryType.SDCARD_TESTSO, SecondLevelDirectoryType.DATA, ThirdLevelDirectoryType.ECG, context);
			break;
		default:
			break;
		}
		
		return path;
	}
	
	
	/**
	 * 生成文件完整路径名, 不保证路径已存在且创建了 <br>
	 * 提供文件名 让该方法添加父路径再一起返回
	 * 
	 * @param context
	 * @param fileName
	 * @param type
	 * @return
	 */
	public static String constructFileFullPath(Context context, String fileName, Type type) {
		// For fileName "a.jpg" and Type LOG this gives the SD root plus
		// appvendor/testso/log/a.jpg.
		return getDirectory(context, type) + File.separator + fileName;
	}
	
	
	public static FilePathModel parseUri(Context context, String uri, Type type) {
		if (uri == null) {
			return null;
		}
		
    	// A slash marks a path: the whole uri is kept as path and the text after the last slash
    	// becomes the name.
    	int index = uri.lastIndexOf('/');
    	String path;
    	String name;
    	if (index >= 0) {
    		path = uri;
    		try {
				name = uri.substring(index + 1);
				// 去掉文件名末尾的"0"
				if (name.endsWith("0")) {
					name = name.substring(0, name.length()-1);
				}
			} catch (Exception e) {
				LogUtil.e("FilePathConstants.parseUri", uri, e.getMessage());
				return null;
			}
    	} else {
    		name = uri;
    		// A bare name is placed in the directory for type, so "a.jpg" with LOG becomes a path
    		// under the log folder.
    		path = constructFileFullPath(context, uri, type);
    	}
    	
		return new FilePathModel(path, name, type);
	}
	
	/**
	 * 是否是web连接
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isWebUrl(String url) {
		return url != null && url.startsWith("http");
	}
	
	
	/**
	 * 获取第一级目录，如果为current Application则传入对应Context
	 * 
	 * @param context
	 * @param firstType
	 * @return null if fail
	 */
	private synchronized static String getFirstLevelDirectory(Context context, FirstLevelDirectoryType firstType) {
		// The app files root depends on the Context, so it is stored into the enum constant here
		// before being read; that shared write happens under the class lock.
		if (firstType == FirstLevelDirectoryType.CURRENT_APPLICAITON) {
			String str = getCurrentApplicationPath(context);
			if (str == null) {
				return null;
			}
			FirstLevelDirectoryType.CURRENT_APPLICAITON.setNameId(str);
		}
		
		// For SDCARD_TESTSO and CACHE this is the value captured when the enum was first
		// initialized, and may be null if storage was unavailable then.
		return firstType.getNameId();
	}
	
	/**
	 * 获取文件路径，如果Type为current Application则传入对应Context
	 * 
	 * @param firstLevelType
	 * @param secondLevelType
	 * @param thirdLevelType
	 * @param context
	 * @return null if fail
	 */
	private synchronized static String getPath(FirstLevelDirectoryType firstLevelType,
			SecondLevelDirectoryType secondLevelType, 
			ThirdLevelDirectoryType thirdLevelType, 
			Context context) {
		StringBuffer buffer = new StringBuffer();
    	String str;
    	
    	str = getFirstLevelDirectory(context, firstLevelType);
    	// A missing root returns null and nothing is created.
    	if (str == null) {
    		LogUtil.e("FilePathConstants()", "getPath() str is null");
    		return str;
    	}
    	buffer.append(str);
    	LogUtil.d("FilePathConstants()", "getPath() firstlevelpath : ", str);
    	
    	if (secondLevelType != null) {
        	LogUtil.d("FilePathConstants()", "getPath() secondlevelpath : ", secondLevelType.getNameId());
        	buffer.append(File.separator).append(secondLevelType.getNameId());
    	} else {
    		// Without a second level the root is returned as is, without checkPath creating it.
    		return buffer.toString();
    	}
    	
        if (thirdLevelType != null) {
        	LogUtil.d("FilePathConstants()", "getPath() thirdlevelpath : ", thirdLevelType.getNameId());
        	buffer.append(File.separator).append(thirdLevelType.getNameId());
        } else {
        	return FilePathConstants.checkPath(buffer.toString());
        }
        
        return FilePathConstants.checkPath(buffer.toString());
	}
	
	
	/**
	 * 检查并返回存在的有效路径, 如果不存在则尝试创建
	 * 
	 * @param str
	 * @return null if fail
	 */
	private synchronized static String checkPath(String str) {
		if (str == null) {
			return null;
		}
		
		File path = new File(str);
		// A failed mkdirs is only logged; the absolute path is returned whether or not the
		// directory exists.
		if (!path.exists() && !path.mkdirs()) {
			LogUtil.e("FilePathConstants", "checkPath() path.mkdirs() fail");
		} 
		
		String ret = path.getAbsolutePath();
		LogUtil.d("FilePathConstants", "checkPath() str : ", str, "   ret : ", ret);
			
		return ret;
	}
	
	
	/**
	 * Directory kinds accepted by getDirectory, constructFileFullPath and parseUri.
	 */
	public enum Type {
		/**
		 * 头像
		 */
		HEADIMAGE,
		
		/**
		 * 其他图片
		 */
		OTHER_IMAGE,
		
		/**
		 * SD卡中的头像
		 */
		HEADIMAGE_SD,
		
		/**
		 * 日志
		 */
		LOG,
		
		/**
		 * 下载
		 */
		DOWNLOAD,
		
		/**
		 * ECG maps to data/ecg under the external-storage root; OTHER has no mapping and yields an
		 * empty path.
		 */
		ECG,
		OTHER,
	};
	
	
	private enum FirstLevelDirectoryType {
		/**
		 * Root paths for SDCARD_TESTSO and CACHE are computed once, when this enum class
		 * initializes, so later mounts or unmounts do not change them.
		 */
		SDCARD_TESTSO(FilePathConstants.getSdTestsoPath(), 1),
		/**
		 * Starts null and is filled by getFirstLevelDirectory from a Context.
		 */
		CURRENT_APPLICAITON(null, 2),
		CACHE(FilePathConstants.getDownloadCachePath(), 3),
;

		private String nameId;
		private int index;
		
		private FirstLevelDirectoryType(String nameId, int index) {
			this.nameId = nameId;
			this.index = index;
		}
		
		public void setNameId(String path) {
			this.nameId = path;
		}
		
		public String getNameId() {
			return nameId;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	
	/**
	 * Names of the second-level folders appended after the root.
	 */
	private enum SecondLevelDirectoryType {
		PHOTO("photos", 1),
		DOWNLOAD("download", 2),
		LOG("log", 3),
		DATA("data", 4)
;

		private String nameId;
		private int index;
		
		private SecondLevelDirectoryType(String nameId, int index) {
			this.nameId = nameId;
			this.index = index;
		}

		public String getNameId() {
			return nameId;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	
	/**
	 * Names of the optional third-level folders appended after the second level.
	 */
	private enum ThirdLevelDirectoryType {
		HEADIMAGE("headimage", 1),
		ECG("ecg", 2),
		OTHER("other",3),
;
		
		private String nameId;
		private int index;
		
		private ThirdLevelDirectoryType(String nameId, int index) {
			this.nameId = nameId;
			this.index = index;
		}

		public String getNameId() {
			return nameId;
		}
		
		public int getIndex() {
			return index;
		}
	}
}
