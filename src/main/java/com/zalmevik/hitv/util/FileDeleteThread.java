/*
 * A Thread that deletes either one file or a list of files through FileUtil.deleteDownloadFile.
 * The constructor picks the mode and stores only the argument that matches it. When the thread is
 * started, run acts on that stored mode.
 */
package com.zalmevik.hitv.util;

import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.util.List;

public class FileDeleteThread extends Thread {
    
    /**
     * Logs under the same tag as FileUtil.
     */
    private static final String TAG = "FileUtil";
    
    private File delFile = null;

    private List<File> delFileList = null;

    public static final int DELETESINGLEFILE = 0;
    public static final int DELETEMULTIPLEFILES = 1;
    // 删除模式：1删除多个文件标识/0删除单个文件标识
    private int delMode;

    public void setDelFile(File delFile) { this.delFile = delFile; }

    public File getDelFile() { return this.delFile; }
    
    public void setDelFileList(List<File> delFileList) { this.delFileList = delFileList; }

    public List<File> getDelFileList() { return this.delFileList; }

    public void setDelMode(int delMode) { this.delMode = delMode; }

    public int getDelMode() { return this.delMode; }
    
    /**
     * @Description 删除单个文件方法：FileDeleteThread(File file,null,0);
     * @Description 删除多个文件方法：FileDeleteThread(null,List<File> fileList,1);
     */
    public FileDeleteThread(File delFile, List<File> delFileList, int delMode){
        setDelMode(delMode);
        // The argument for the chosen mode must be non-null, because it is dereferenced for
        // logging here. Any delMode other than 0 or 1 stores nothing, and run then does nothing.
        if(delMode == DELETESINGLEFILE){
            print("FileDeleteThread Constructor:Single File_" + delFile.getPath());
            setDelFile(delFile);
        }else if(delMode == DELETEMULTIPLEFILES){
            print("FileDeleteThread Constructor:Multiple File, ListSize:" + delFileList.size());
            setDelFileList(delFileList);
        }
    }
    
    @Override
    public void run() {
        if(getDelMode() == DELETESINGLEFILE){
            if(delFile != null){
                print("FileUtil.deleteDownloadFile Single:" + delFile.getPath());
                // Directories are removed with their contents, using the same retries that
                // deleteDownloadFile applies.
                FileUtil.deleteDownloadFile(delFile);
            }
        }else if(getDelMode() == DELETEMULTIPLEFILES){
            if(delFileList != null && delFileList.size() > 0){
                try {
                    // Walks the list from last to first. An exception from any entry ends the
                    // loop, and files at lower indexes are then not deleted.
                    for(int i = delFileList.size() -1; i >= 0 ; i--){
                        File fd = delFileList.get(i);
                        if(fd != null){
                            print("FileUtil.deleteDownloadFile exec:" + fd.getPath());
                            FileUtil.deleteDownloadFile(fd);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void print(String msg) {
        HiLog.i(TAG, msg);
    }
}
