/*
 * Static helpers for files on Android: they check whether paths exist and what kind they are, zip
 * a file or folder tree, copy and delete files, and save an object as text or JSON and read text,
 * JSON maps or objects back. They also walk directories to delete, measure or list what is inside.
 * The recursive walkers call themselves on each child, and most validation goes through checkFile
 * and the sExtraErrors messages keyed by ErrorCode, with failures raised as JuPlatException. Most
 * public methods are static synchronized, so they share the lock on FileProcess.class; recursive
 * calls re-enter that lock, and calls from different threads run one at a time.
 */
package com.ju.lib.utils.file;

import android.content.Context;

import com.ju.lib.utils.base.JuPlatException;
import com.ju.lib.utils.jsonxml.JsonUtil;
import com.ju.lib.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileProcess {

	private static final String TAG = "FileProcess";
	/**
	 * Maps each ErrorCode value to the message given to JuPlatException. The static block fills it
	 * once, before any method can look a code up.
	 */
	private static Map<Integer, String> sExtraErrors = new HashMap<Integer, String>();
	
	/**
	 * 缓冲大小为1M
	 */
	private static final int BUFF_SIZE = 1024 * 1024; 
	
	static {
		sExtraErrors.put(ErrorCode.PARAM_IS_INVALID, "param is invalid");
		sExtraErrors.put(ErrorCode.FILE_NOT_EXIT, "file not exit");
		sExtraErrors.put(ErrorCode.NOT_FILE, "it is not file");
		sExtraErrors.put(ErrorCode.NOT_DIRECTORY, "it is not directory");
	}
	
		
	/**
	 * 
	* @Description: 判断指定类型的目录是否存在
	* @param context
	* @param fileName  : 未使用
	* @param type
	* @return	true : exists; false : not exists
	 */
	public static boolean isExists(Context context, String fileName, FilePathConstants.Type type) {
		// The result depends only on the directory that FilePathConstants resolves for type;
		// fileName plays no part.
		return isExists(FilePathConstants.getDirectory(context, type));
	}
	
	public static boolean isExists(String path) {
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * 
	* @Description: 判断是否是文件，path必须是文件（夹）的全路径
	* @param path
	* @return
	 */
	public static boolean isFile(String path) {
		File file = new File(path);
		if(!file.exists()) {
			return false;
		}
		return file.isFile();
	}
	
	/**
	 * 
	* @Description: 判断是否是文件夹，path必须是文件（夹）的全路径
	* @param path
	* @return
	 */
	public static boolean isDir(String path) {
		File file = new File(path);
		if(!file.exists()) {
			return false;
		}
		return file.isDirectory();
	}
	
	/**
	 * 
	* @Description: 压缩文件或者文件夹
	* @param sourcePath  文件或者文件夹的完整路径
	* @param zipPath  文件或者文件夹输出的完整路径
	* @return 返回压缩后的文件，压缩失败时返回null
	 */
	public static File zip(String sourcePath, String zipPath) {
		LogUtil.d(TAG, "zip() src =", sourcePath, ", dest=", zipPath);
        File innerZipFile = new File(zipPath);
        File file = new File(sourcePath);
        ZipOutputStream zipFile = null;
        try {
            // Opening the FileOutputStream creates or truncates zipPath. If the parent folder is
            // missing, it throws IOException, which the catch below turns into a null return.
            zipFile = new ZipOutputStream(new FileOutputStream(innerZipFile));
            LogUtil.d(TAG, "zip()  file.isFile() =", file.isFile());
            // A single file goes to the archive root under its own name. A directory's own name is
            // not stored: each child is added with an empty prefix. For example, a source folder
            // holding x.txt and sub/y.txt gives the entries "x.txt" and "sub/y.txt".
            if (file.isFile()) {
            	zipFileOrDirectory(zipFile, file, "");
            } else {
            	File[] files = file.listFiles();
            	// An empty or unreadable source gives an archive with no entries, and it is still
            	// returned. A missing source is one such case, since it is neither a file nor
            	// listable.
            	if(files != null && files.length > 0) {
            		LogUtil.d(TAG, "zip()  file.count =", files.length);
            		for (int i = 0; i < files.length; i++) {
            		    // 递归压缩文件/文件夹
            			LogUtil.d(TAG, "zip()  for() i =", i, ", file=", files[i]);
            		    zipFileOrDirectory(zipFile, files[i], "");
            		}
            	}
            }
        } catch (IOException ex) {
            LogUtil.e(TAG, "zip()1", ex.getMessage());
            innerZipFile = null;
        } finally {
        	if (zipFile != null) {
        	    try {  
        	        zipFile.close();  
        	    } catch (IOException ex) {  
        	        LogUtil.e(TAG, "zip()2", ex.getMessage());
        	        innerZipFile = null;
        	    }  
        	}
        }
        // The File is created from zipPath before any writing. It is null when the archive could not
        // be created or closed (closing writes the archive's directory).
        return innerZipFile;
	}

	// 递归压缩文件或者文件夹
	private static void zipFileOrDirectory(ZipOutputStream out,
			File fileOrDirectory, String curPath) throws IOException {
		FileInputStream in = null;
		try {
			// Anything that is not a directory is read as a regular file.
			if (!fileOrDirectory.isDirectory()) {
				// 压缩文件
				byte[] buffer = new byte[BUFF_SIZE];
				in = new FileInputStream(fileOrDirectory);
				// 把下一个 ZIP 条目添加到输出流。
				ZipEntry entry = new ZipEntry(curPath + fileOrDirectory.getName());
				// The entry name is the prefix built by the callers above plus this file's name,
				// so nesting depth shows up as "dir/" segments.
				out.putNextEntry(entry);
				int bytes_read;
				// 读入文件的内容，打包到zip文件
				while ((bytes_read = in.read(buffer)) != -1) {
					out.write(buffer, 0, bytes_read);
				}
				out.closeEntry();
			} else {
				// 压缩目录
				File[] files = fileOrDirectory.listFiles();
				// Empty directories add no entry, so they do not appear in the archive at all.
				if(files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						// 递归压缩文件
						zipFileOrDirectory(out, files[i], curPath
								+ fileOrDirectory.getName() + "/");
					}
				}
			}
		} catch (IOException ex) {
			// The exception is logged and not rethrown, so the caller's loop goes on with the next
			// child and zip still returns the archive.
			LogUtil.e(TAG, "zipFileOrDirectory(1)", ex.getMessage());
		} finally {
			// 关闭输入流
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					LogUtil.e(TAG, "zipFileOrDirectory(2)", ex.getMessage());
				}
			}
		} 
	}
	
	/**
	 * 
	* @Description: 拷贝文件到指定目录
	* @param srcFileName   ：源文件的完整路径
	* @param destFileName  ：目标位置，必须是完成的文件名，包括路径和文件名
	* @param reWrite  ： 文件名重名，是否覆盖
	* @return
	* @throws IOException
	 */
	public static boolean copyFile(String srcFileName, String destFileName, boolean reWrite) throws IOException {
		
		LogUtil.i(TAG, "copyFile() start");
		
		File fileSrc = new File(srcFileName);
		File fileDest = new File(destFileName);
		
		if (!fileSrc.exists()) {
			LogUtil.i(TAG, "copyFile() source file not exist.");
			return false;
		} else if (!fileSrc.isFile()) {
			LogUtil.i(TAG, "copyFile() source file not a file.");
			return false;
		} else if (!fileSrc.canRead()) {
			LogUtil.i(TAG, "copyFile() source file can't read.");
			return false;
		}

		// 判断目标文件是否存在
		if (fileDest.exists() && reWrite) {
			LogUtil.i(TAG, "copyFile() before copy File, delete first.");
			if (!fileDest.delete()) {
				LogUtil.i(TAG, "copyFile() before copy File, delete fail");
			}
		} else if (fileDest.exists()) {
			LogUtil.i(TAG, "copyFile() dest file exists, not rewrite.");
			return false;
		}
		// 读入原文件
		InputStream in = null;
		FileOutputStream out = null;
		try {
			 in = new FileInputStream(fileSrc);
			 out = new FileOutputStream(fileDest);
			// Uses a 1 KB buffer, not the BUFF_SIZE buffer used for zipping.
			byte[] buf = new byte[1024];
			int byteRead;
			while ((byteRead = in.read(buf)) != -1) {
				out.write(buf, 0, byteRead);
			}
			out.flush();
		} catch (IOException ex) {
			// IOExceptions from opening, reading or writing reach the caller after the finally
			// block closes both streams. Other exceptions are only logged.
			throw ex;
		} catch (Exception ex2) {
			LogUtil.e(TAG, "copyFile(1)", ex2.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					LogUtil.e(TAG, "copyFile(2)", ex.getMessage());
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					LogUtil.e(TAG, "copyFile(3)", ex.getMessage());
				}
			}
		}

		LogUtil.i(TAG, "copyFile() end");

		// The false returns above come only from the source checks or from an existing destination
		// when reWrite is false.
		return true;
	}

	/**
	 * 
	 * @Description: 删除文件
	 * @param fileName
	 *            ：源文件的完整路径
	 * @return 删除是否成功
	 */
	public static boolean deleteFile(String fileName) {
		File fileSrc = new File(fileName);

		// Directories are refused here; deleteFileOrDirectory handles those.
		if (!fileSrc.exists()) {
			LogUtil.i(TAG, "deleteFile() source file not exist.");
			return false;
		} else if (!fileSrc.isFile()) {
			LogUtil.i(TAG, "deleteFile() source file not a file.");
			return false;
		}

		// Returns File.delete's own result, which is false when the file system does not remove
		// the file.
		return fileSrc.delete();
	}
	
	//save an object to a file
    public static synchronized void saveObjectToFile(Serializable object, String fileName) throws JuPlatException{
    	LogUtil.d(TAG, "saveObjectToFile()  enter");
    	if(null == fileName || null == object) {
			throw new JuPlatException(ErrorCode.PARAM_IS_INVALID,
					sExtraErrors.get(ErrorCode.PARAM_IS_INVALID));
		}
    	
    	long t1 = System.currentTimeMillis();
    	String content;
    	// A String is written unchanged; any other object is written as JSON from
    	// JsonUtil.serialize. Reading it back with readFromFile drops line breaks, so multi-line
    	// text does not round-trip exactly.
    	if (object instanceof String) {
    		content = (String) object;
    	} else {
    		content = JsonUtil.serialize(object);
    	}
    	
    	FileOutputStream out = null;
    	try {
    		File file = new File(fileName);
    		// Parent folders are created before the file. For a bare name with no separator,
    		// getParent is null, new File(null) throws NullPointerException, and the catch below
    		// reports it.
    		if (!file.exists()) {
    			File dirs = new File(file.getParent());
    			dirs.mkdirs();
    			file.createNewFile();
    		}
    		
    		// Without append mode, this replaces any earlier content of the file.
    		out = new FileOutputStream(file);
    		// getBytes uses the platform default charset, which is UTF-8 on Android.
    		out.write(content.getBytes());
    		out.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    		LogUtil.w(TAG, "saveObjectToFile()  exception : ", e.toString());
    		// Failures while creating or writing the file use code 0, not an ErrorCode constant.
    		throw new JuPlatException(0, "saveObjectToFile failed : " + e.toString());
    	} finally {
    		// out was already closed in the try. A second close on a FileOutputStream has no
    		// effect.
    		try {
				if (null != out) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	LogUtil.d(TAG, "saveObjectToFile()  duration : ", (System.currentTimeMillis() - t1));
    }
    
    /**
     * 
     * @Description:    读取文件内容（不保留换行符）
     * @param fileName  文件的完整路径
     * @return 文件内容，读取失败时返回null
     * @throws JuPlatException
     */
    public static synchronized String readFromFile(String fileName) throws JuPlatException {
    	LogUtil.d(TAG, "readFromFile()  enter");
    	if(null == fileName) {
			throw new JuPlatException(ErrorCode.PARAM_IS_INVALID,
					sExtraErrors.get(ErrorCode.PARAM_IS_INVALID));
		}
    	
    	long t1 = System.currentTimeMillis();
    	FileInputStream in = null;
    	BufferedReader reader = null;
    	StringBuilder content = new StringBuilder();
		String line;
		String result = null;

    	try {
    		in = new FileInputStream(fileName);
    		reader = new BufferedReader(new InputStreamReader(in));
    		
    		// readLine strips each line terminator and lines are joined with nothing between them,
    		// so "a\nb\n" becomes "ab".
    		while ((line = reader.readLine()) != null) {
    			content.append(line);
    		}
    		
    		result = content.toString();
    	} catch (FileNotFoundException e) {
    		LogUtil.w(TAG, "readFromFile()  FileNotFoundException path : ", fileName);
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		if (null != in) {
    			try {
    				in.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if (null != reader) {
    			try {
    				reader.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	LogUtil.d(TAG, "readFromFile()  duration : ", (System.currentTimeMillis() - t1));
    	return result;
    }
    
    /**
     * 
     * @Description:    从JSON文件中读取Map
     * @param filePath  文件的完整路径
     * @param T  解析所用的类型
     * @return Map，文件不存在时返回null
     * @throws JuPlatException
     */
    public static synchronized Map<String, Object> readMapFromFilePath(String filePath, Type T) throws JuPlatException {
    	// This null path check throws code 0 and not ErrorCode.PARAM_IS_INVALID.
    	if (null == filePath) {
    		throw new JuPlatException(0,
					"readMapFromFilePath path param is null");
    	}

    	long t1 = System.currentTimeMillis();
    	Map<String, Object> result = null;
    	FileReader in = null;
    	
    	try {
    		in = new FileReader(filePath);
    		// The cast is only checked against Map at runtime, so T must describe a map type.
    		// Otherwise a ClassCastException reaches the caller.
    		result = (Map<String, Object>) JsonUtil.fromJson(in, T);
    	} catch (FileNotFoundException e) {
    		// A missing file returns null rather than throwing.
    		LogUtil.w(TAG, "readMapFromFilePath()  FileNotFoundException path : ", filePath);
    	} finally {
    		if (in != null) { 
    			try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	
    	LogUtil.d(TAG, "readMapFromFilePath()  duration : ", (System.currentTimeMillis() - t1));
    	return result;
    }
    
    /**
     * 
     * @Description:    从JSON文件中读取对象
     * @param fileName  文件的完整路径
     * @param classOfT  对象的类型
     * @return T   对象，文件不存在时返回null
     * @throws JuPlatException
     */
    public static synchronized <T> T readObjectFromFile(String fileName, Class<T> classOfT) throws JuPlatException{
    	LogUtil.d(TAG, "readObjectFromFile()  enter");
    	// Only classOfT is checked. A null fileName makes the FileInputStream constructor throw
    	// NullPointerException, which is not caught here.
    	if(null == classOfT) {
			throw new JuPlatException(ErrorCode.PARAM_IS_INVALID,
					sExtraErrors.get(ErrorCode.PARAM_IS_INVALID));
		}

    	long t1 = System.currentTimeMillis();
    	FileInputStream stream = null;
    	T result = null;
    	
    	try {
    		stream = new FileInputStream(fileName);
    		result = JsonUtil.parse(stream, classOfT);
    	} catch (FileNotFoundException e) {
    		LogUtil.w(TAG, "readObjectFromFile(stream)  FileNotFoundException path : ", fileName);
    	} finally {
    		if (stream != null) { 
    			try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	
    	LogUtil.d(TAG, "readObjectFromFile(stream)  duration : ", (System.currentTimeMillis() - t1));
    	return result;
    }
    
    /**
	 * 
	* @Description: 清理应用程序的缓存
	* @param context
	* @throws JuPlatException
	 */
	public static void cleanInternalCache(Context context) throws JuPlatException {
		// Deletes the cache directory itself along with its contents, unlike clearDirectory, which
		// keeps the folder. If the cache directory does not exist, checkFile throws FILE_NOT_EXIT.
		deleteFileOrDirectory(context.getCacheDir());
	}
	
	/**
	 * 
	* @Description: 清理目录下的所有文件
	* @param file
	* @throws JuPlatException
	 */
	public static synchronized void clearDirectory(File file) throws JuPlatException {
		LogUtil.i(TAG, "clearDirectory() file : ", file.getAbsoluteFile());
		// checkFile runs before the directory test, so a missing path is reported as FILE_NOT_EXIT
		// and not as NOT_DIRECTORY.
		checkFile(file);
		if (!file.isDirectory()) {
			throw new JuPlatException(ErrorCode.NOT_DIRECTORY,
					sExtraErrors.get(ErrorCode.NOT_DIRECTORY));
		}

		File[] childFile = file.listFiles();
		if (childFile != null) {
			for(File f : childFile) {
				// Each child is removed recursively; the directory given stays in place, now
				// empty.
				deleteFileOrDirectory(f);
			}
		} else {
			LogUtil.i(TAG, "clearDirectory() childFile is null");
		}
		
		LogUtil.i(TAG, "clearDirectory() end");
	}
	
    /**
     * 
    * @Description: 删除指定的文件或目录
    * @param file
    * @throws JuPlatException
     */
    public static synchronized void deleteFileOrDirectory(File file) throws JuPlatException {
    	LogUtil.i(TAG, "deleteFileOrDirectory() file : ", file.getAbsoluteFile());
    	checkFile(file);
    	// Deletion is depth first, because File.delete fails on a directory that still has
    	// children.
    	if (file.isFile()) {
    		boolean b = file.delete();
    		LogUtil.i(TAG, "deleteFileOrDirectory() delete file : ", b);
    	} else if (file.isDirectory()) {
    		File[] childFile = file.listFiles();
    		if (childFile == null || childFile.length == 0) {
    			boolean b = file.delete();
    			LogUtil.i(TAG, "deleteFileOrDirectory() delete empty dir : ", b);
    			return;
    		}

    		// Failures are only logged. A child that cannot be deleted leaves its parent
    		// non-empty, so the parent's delete below also returns false. A child that disappears
    		// between listing and recursion makes checkFile throw FILE_NOT_EXIT partway through.
    		for(File f : childFile) {
    			deleteFileOrDirectory(f);
    		}		
    		boolean b = file.delete();
    		LogUtil.i(TAG, "deleteFileOrDirectory() delete dir : ", b);
    	} else {
    		LogUtil.i(TAG, "deleteFileOrDirectory(),", file.getAbsolutePath(), " is not file nor directory");
    	}
    }

    //get file space
    public static synchronized long getFileOccupiedSpace(File file) throws JuPlatException {
    	checkFile(file);
    	// File.length gives a byte count for a regular file but no folder total;
    	// getFolderOccupiedSpace does that.
    	return file.length();
    }

    //get the occupied space of a folder
    public static synchronized long getFolderOccupiedSpace(File file) throws JuPlatException {
    	checkFile(file);
    	long size = 0;  
    	File[] fileList = file.listFiles();
    	// listFiles() returns null for non-directories or unreadable folders
    	if (fileList == null) {
    		return size;
    	}
    	// Sums file lengths recursively, and directories themselves add nothing. For example, a
    	// folder with a 100-byte file and a subfolder holding a 50-byte file gives 150. A plain
    	// file passed in gives 0, because listFiles returns null for it.
    	for (int i = 0; i < fileList.length; i++) {
    		if (fileList[i].isDirectory()) {
    			size = size + getFolderOccupiedSpace(fileList[i]);
    		} else {
    			size = size + fileList[i].length();
    		}
    	}
    	return size;
    }       

    public static synchronized void getFilesOfFolder(String path, List<String> list, int type) throws JuPlatException{
		if(null == path) {
			throw new JuPlatException(ErrorCode.PARAM_IS_INVALID,
					sExtraErrors.get(ErrorCode.PARAM_IS_INVALID));
		}
		File file = new File(path);
		// Delegates with subfolder recursion turned on.
		getFilesOfFolder(file, list, type);
    }
    
    /**
     * 
     * @Description:    获取目录下的文件（递归子目录）
     * @param file
     * @param list  返回文件的名字或完整路径
     * @param type : 类型，0表示返回文件的名字，1返回文件的完整路径
     * @throws JuPlatException
     */
    public static synchronized void getFilesOfFolder(File file, List<String> list, int type) throws JuPlatException {
    	// Always recurses into subfolders.
    	getFilesOfFolder(file, list, type, true);
    }
    
    /**
     * 
     * @Description:    获取目录下的文件
     * @param file
     * @param list  返回文件的名字或完整路径
     * @param type : 类型，0表示返回文件的名字，1返回文件的完整路径
     * @param handleSubFolder  是否递归处理子目录
     * @throws JuPlatException
     */
    public static synchronized void getFilesOfFolder(File file, List<String> list, int type, boolean handleSubFolder) throws JuPlatException {
    	LogUtil.i(TAG, "getFilesOfFolder() file : ", file.getAbsoluteFile());
    	checkFile(file);
		// type 0 collects names and type 1 collects absolute paths; any other value is rejected.
		// checkFile runs first, so a missing path is reported before a bad type.
		if ((type != 0 && type != 1) || list == null) {
			throw new JuPlatException(ErrorCode.PARAM_IS_INVALID,
					sExtraErrors.get(ErrorCode.PARAM_IS_INVALID));
		}
		
    	if (!file.isDirectory()) {
    		throw new JuPlatException(ErrorCode.NOT_DIRECTORY, 
    				sExtraErrors.get(ErrorCode.NOT_DIRECTORY));
    	}
    	File[] fileList = file.listFiles();
    	if(null == fileList) {
    		// A directory that cannot be listed throws with the literal code 1.
    		throw new JuPlatException(1, "fileList is null");
    	}

    	for (int i = 0; i < fileList.length; i++) {
    		// When handleSubFolder is false, subfolders are not skipped: the else branch adds them
    		// to the list like files. Recursion goes through the three-argument overload, so
    		// deeper levels always recurse.
    		if (fileList[i].isDirectory() && handleSubFolder) {
    			getFilesOfFolder(fileList[i], list, type);
    		} else {
    			LogUtil.d(TAG, "getFilesOfFolder() ,", i, " : ", fileList[i].getName(), ", path : ", fileList[i].getAbsolutePath());
    			if(type != 0) {
    				list.add(fileList[i].getAbsolutePath());
    			} else {
    				// Results are appended to the caller's list without clearing it. Names alone
    				// can repeat: a/x.txt and b/x.txt both add "x.txt".
    				list.add(fileList[i].getName());
    			}
    		}
    	}
    }
    
	/**
	 * Shared guard: null gives PARAM_IS_INVALID and a missing path gives FILE_NOT_EXIT. Every
	 * walker calls it before touching the file.
	 */
	private static synchronized void checkFile(File file) throws JuPlatException {
		if (null == file) {
			throw new JuPlatException(ErrorCode.PARAM_IS_INVALID,
					sExtraErrors.get(ErrorCode.PARAM_IS_INVALID));
		}
		
		if (!file.exists()) {
			throw new JuPlatException(ErrorCode.FILE_NOT_EXIT,
					sExtraErrors.get(ErrorCode.FILE_NOT_EXIT));
		}
	}
	
	/**
	 * Integer codes carried by JuPlatException, with messages stored in sExtraErrors. Some throws
	 * above use the literals 0 or 1 instead.
	 */
	public static final class ErrorCode {
		/**
		 * 参数错误
		 */
		public static final int PARAM_IS_INVALID = 133;
		
		/**
		 * 文件不存在
		 */
		public static final int FILE_NOT_EXIT = 134;

		/**
		 * 非文件
		 */
		public static final int NOT_FILE = 135;

		/**
		 * 非文件夹
		 */
		public static final int NOT_DIRECTORY = 136;
	}

}
