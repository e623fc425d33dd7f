/*
 * Static helpers for download files: retried deletion of part files and directories, file names
 * and paths, sizes on disk, and permission changes through an external chmod process. The deletion
 * methods share one retry pattern of repeated File.delete calls with 600 ms sleeps between them.
 * processDestroy closes a process's streams and kills it through killProcess, which finds the pid
 * with getProcessId.
 */
package com.zalmevik.hitv.util;

import android.os.FileUtils;
import android.text.TextUtils;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * Class description：文件操作工具类
 * 
 */
public class FileUtil {

	private static final String TAG = "FileUtil";
	
	/**
	 * 删除临时下载文件
	 * 
	 * @param resource
	 */
	public static void deletePartFiles(DownloadTask resource) {
		// A part that cannot be deleted is handed to deleteDownloadFile, which retries it a few
		// times and then gives up.
		List<Part> parts  = resource.getParts();
		for(Part part : parts) {
			// Each part's file is savePath plus the separator plus the part name, as built by
			// getPartFilePath; files that do not exist are skipped.
			File temFile = new File(getPartFilePath(resource, part));
			if(temFile.exists()){
				if (!temFile.delete()) {
					deleteDownloadFile(temFile);
				}
			}			
		}	
	}

	public static void deleteDownloadFile(File delFile){
		if(delFile == null || !delFile.exists()){
			return;
		}
		try {
		    File[] files;
			int retryTimes = 0;
			// Directory contents are deleted depth-first before the directory itself, because
			// File.delete fails on a non-empty directory.
			if(delFile.isDirectory()){
				print("******delFile.delete() delete Directory :" + delFile.getAbsolutePath());
				files = delFile.listFiles();
                if (null != files) {
                    for (int i = 0; i < files.length; i++) {
                        deleteDownloadFile(files[i]);
                    }
                }

			}
			
			// Up to three attempts, with a 600 ms sleep after every failed one, so a file that
			// never goes away costs about 1.8 s.
			while(retryTimes <= 2){
				if(delFile.delete()){
					print("******delFile.delete() exec successfully! DelteFile:" + delFile.getAbsolutePath());
					break;
				}else{
					retryTimes++;
					print("******delFile.delete() return false! RetryTimes:" + retryTimes + "**********");
					Thread.sleep(600);
				}
			}
			if(retryTimes > 2){
				print("*******delFile.delete() return false and try " + 3 +" times! Delete Failed!");
			}
		} catch (Exception ex) {
		    ex.printStackTrace();
			print("--------Exception happans in deleteDownloadFile function! Reason:" + ex.toString());
			print("--------Quit for deleteDownloadFile------------");
		}
	}
	
	/**
	 * 
	 * @Description 删除下载文件并返回删除结果
	 * @param delFile
	 * @return
	 */
	public static boolean deleteDownloadFileWithResult(File delFile){
		// A file that does not exist counts as deleted. Unlike deleteDownloadFile, this does not
		// empty a directory first.
		if(!delFile.exists()){
			return true;
		}
		int retryTimes = 0;
		try {
			// Up to six attempts with a 600 ms sleep after each failure, about 3.6 s before false
			// is returned. An interrupt during a sleep also leads to false.
			while(retryTimes <= 5){
				if(delFile.delete()){
					print("******delFile.delete() exec successfully! DelteFile:" + delFile.getAbsolutePath());
					return true;
				}else{
					retryTimes++;
					print("******delFile.delete() return false! RetryTimes:" + retryTimes + "**********");
					Thread.sleep(600);
				}
			}
			print("*******delFile.delete() return false and try " + 3 +" times! Delete Failed!");
		} catch (Exception ex) {
			ex.printStackTrace();
			print("--------Exception happans in deleteDownloadFile function! Reason:" + ex.toString());
			print("--------Quit for deleteDownloadFile------------");
		} 
		return false;
	}
	
	/**
	 * 取得文件名称
	 * 
	 * @param address
	 * @return
	 */
	public static String getFileName(String address) {
		// For example "dir/app.apk" gives "app.apk", and a trailing slash gives an empty name. An
		// empty string, or one with no slash, falls back to CalculateDate.today().getTime() as
		// text.
		if(TextUtils.isEmpty(address) || address.indexOf("/") == -1){
			return String.valueOf(CalculateDate.today().getTime());
		}
		return address.substring(address.lastIndexOf("/") + 1,address.length());

	}
	
	/**
	 * 通过软件Id 生产新的文件名称
	 * @param appId
	 * @return
	 */
	public static String getFileName(long appId) {
		// The appId digits come first, followed directly by the getTime digits with no separator.
		return  String.valueOf(appId) + String.valueOf(CalculateDate.today().getTime());
	}

	/**
	 * 文件存储路径
	 * 
	 * @param resource
	 * @param part
	 * @return
	 */
	public static String getPartFilePath(DownloadTask resource, Part part) {
		return resource.getSavePath()+ File.separator + part.getPartName();
	}
	
	public static long getFileSizeInDir(File file) {		
		// Returns -1 for a path that does not exist; for a directory it adds up the lengths of all
		// files beneath it, recursively.
		if (file.exists()) {
			if (file.isFile()) {
				return file.length();
			} else {
				long ss = 0;
				File[] fl = file.listFiles();
				for (File f2 : fl) {
					ss += getFileSizeInDir(f2);
				}
				return ss;
			}
		} else {
			return -1;
		}
	}
	
	//只计算名称非空的文件
	public static long getAppDownloadSizeInDir(File file) {		
		if (file.exists()) {
			if (file.isFile()) {
				return file.length();
			} else {
				long ss = 0;
				File[] fl = file.listFiles();
				for (File f2 : fl) {
					// Same walk as getFileSizeInDir, except that children with an empty name are
					// skipped.
					if(f2.getName()!=null && !f2.getName().equals("")){
						ss += getAppDownloadSizeInDir(f2);
					}
				}
				return ss;
			}
		} else {
			return -1;
		}
	}
	
	
	/**
	 * The command is split on whitespace and the path is passed as one argument, so a path
	 * containing spaces stays whole. waitFor blocks until chmod exits.
	 */
	public static void changeMode(String destDir,String chmodCmd) {	
		print("==================chmod dir path: " + destDir);
		File localFileDirectory = new File(destDir);
		if(localFileDirectory.exists()){
			try {
				// Chmod
				String[] cmdParts = chmodCmd.trim().split("\\s+");
				// For example, chmodCmd "chmod -R 777" with destDir "/x" becomes the arguments
				// chmod, -R, 777 and /x.
				String[] cmdArgs = Arrays.copyOf(cmdParts, cmdParts.length + 1);
				cmdArgs[cmdParts.length] = destDir;
				Process chmodProcess = Runtime.getRuntime().exec(cmdArgs);
				int chmodResult = chmodProcess.waitFor();
				// Streams are closed and the process destroyed only after waitFor returns; an exit
				// code of 0 is logged as success.
				closeAllStream(chmodProcess);
				chmodProcess.destroy();
				if(chmodResult == 0){
					print("==================chmod " + destDir + "(" + chmodCmd + ") succ!!!");
				}else{
					print("==================chmod " + destDir + "(" + chmodCmd + ") failed!!!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				print("===============chmod " + destDir + "(" + chmodCmd + ") exception! Reason:" + e.toString());
			}
		}else{
			print("================changeMode dir(" + destDir + ") failed, File/Dir not exist!");
		}
	}
	
	/**
	 * Returns false only for a null file. Otherwise it returns true both when chmod exits with 0
	 * and after falling back to setPermissions, so the result does not show whether the mode
	 * changed.
	 */
	public static boolean chmodFile(File file) {
		if (file == null) {
			return false;
		}
		Process proc = null;
		try {
			String command = "chmod 775 " + file.getAbsolutePath();
			Runtime runtime = Runtime.getRuntime();
			proc = runtime.exec(command);
			int exitValue = proc.waitFor();
			if (exitValue == 0) {
				print("chmod success");
				return true;
			} else {
				print("chmod fail & begin to use setPermissions");
				// 509 is octal 775 (7*64 + 7*8 + 5), the same mode the chmod command asks for.
				FileUtils.setPermissions(file.getAbsolutePath(), 509, -1, -1);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			FileUtils.setPermissions(file.getAbsolutePath(), 509, -1, -1);
			return true;
		} finally{
			if(proc != null){
				try {
					processDestroy(proc);
				} catch (Exception e) {
					print("Unexpected error - " + e.getMessage());
				}
			}
		}
	}
	
    public static void killProcess(Process process) {
        // A return of 0 means the pid could not be parsed; the process is then destroyed instead.
        int processId = getProcessId(process.toString());
        if (processId == 0) {
            process.destroy();
            return;
        }
        try {
			android.os.Process.killProcess(processId);
		} catch (Exception e) {
			// destroy() is the fallback when killProcess throws.
			try {
				process.destroy();
			} catch (Exception ex) {
				// ignore any errors from Process.destroy()
			}
		}
    }

    /**
     * Gets the process ID for the given UNIX process by parsing its
     * toString() output. This is not guaranteed to work.
     */
    public static int getProcessId(String str) {
        int i = 0, j = 0;
        try {
	        // Takes the text between the first '=' and the first ']': for "Process[pid=1234]" that
	        // is "1234", parsed to 1234. A missing marker or a non-number gives 0.
	        i = str.indexOf("=") + 1;
	        j = str.indexOf("]");
	        str = str.substring(i, j).trim();
	        i = Integer.parseInt(str);
        } catch (Exception e) {
            i = 0;
        }

        return i;
    }
    
    public static void closeAllStream(Process process) {
		// Each stream is closed in its own try block, so a failure on one does not leave the
		// others open.
		try {
			InputStream logInputStream = process.getInputStream();
			if (logInputStream != null) {
				logInputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			InputStream logInputStream = process.getErrorStream();
			if (logInputStream != null) {
				logInputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			OutputStream logInputStream = process.getOutputStream();
			if (logInputStream != null) {
				logInputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public static void processDestroy(final Process process) {
    	try {
    		if (process != null) {
    			// exitValue throws while the process is still running, so a live process reaches
    			// the catch and is killed there. A process that exited with 0 is left alone, and
    			// one that exited non-zero is also cleaned up.
    			if (process.exitValue() != 0) {
    				closeAllStream(process);
    				killProcess(process);
    			}
    		}
    	} catch(Exception e) {
    		closeAllStream(process);
    		killProcess(process);
    	}
    }

    public static void asyncProcessDestroy(final Process process) {    	
    	Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.processDestroy(process);
			}
    	});
		// Daemon thread, so cleaning up a slow process does not keep the JVM from exiting.
		thread.setDaemon(true);
		thread.start();
    }
    
    public static int getAppDownloadMode(String appSavePath){
    	String savePath = appSavePath;
    	File emudir = null;
    	int downloadMode = -1;
		try {
			emudir = HiCommonService.getInstance().getContext().getFilesDir();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returns 0 for paths under /data/data/ or the app's files directory, and this test runs
		// first, so it wins over the mode 1 markers. Returns 1 for /mnt or the HitvAppStore
		// folders, and -1 otherwise. If the files directory cannot be read, only the /data/data/
		// test applies.
		if(savePath.indexOf("/data/data/") >= 0 || (emudir!=null && savePath.indexOf(emudir.getAbsolutePath())>=0)){
			downloadMode = 0;
		}else if(savePath.indexOf("/mnt")>=0 || savePath.indexOf("/HitvAppStore/download")>=0 || savePath.indexOf("/HitvAppStore/tsdownload")>=0 || savePath.indexOf("/HitvAppStore/HiClass")>=0){
			downloadMode = 1;
		}
		return downloadMode;
    }
	
	private static void print(String msg) {
		HiLog.i(TAG, msg);
	}
}
