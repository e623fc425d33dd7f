/*
 * Holds four static executors: a main download pool, a pool for small downloads, a file-deletion
 * pool and a bounded custom pool. initDownloadThreadPool sizes the first two and builds the custom
 * one. The add methods submit work, and the tiny, delete and custom pools are also created lazily
 * on first use. getWaitingNum and getDownloadingNum report on the main pool only.
 */
package com.zalmevik.hitv.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadPool {

    public static int DOWNLOADTASKNUM = 3;
    
    private static ExecutorService downloadThreadPool = null;
    
    private static ExecutorService tinyDownloadThreadPool = null;
    
    private static ExecutorService fileDeleteThreadPool = null;

    private static ThreadPoolExecutor customizedThreadPool = null;
    
    public static synchronized void initDownloadThreadPool(int downloadTaskNum, int tinyDownloadTaskNum) {
        // DOWNLOADTASKNUM is updated on every call, but each pool below is built only on the first
        // call, so a later call with new counts changes only this field.
        DOWNLOADTASKNUM = downloadTaskNum;
        if(null == downloadThreadPool){
            downloadThreadPool = Executors.newFixedThreadPool(downloadTaskNum);
        }
        if(null == tinyDownloadThreadPool){
            tinyDownloadThreadPool = Executors.newFixedThreadPool(tinyDownloadTaskNum);
        }
        if(null == customizedThreadPool){
            customizedThreadPool = createCustomizedThreadPool();
        }
    }
    
    /**
     * The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor. Before
     * init the field is null, the exception is caught and 0 is returned.
     */
    public static long getWaitingNum() {
    	try{
    		return ((ThreadPoolExecutor)downloadThreadPool).getQueue().size();
    	}catch (Exception e) {
    		e.printStackTrace();
		}
        return 0; 
    }
    
    public static int getDownloadingNum(){
    	try{
    		return ((ThreadPoolExecutor)downloadThreadPool).getActiveCount();
    	}catch (Exception e) {
    		e.printStackTrace();
		}
        return 0;
    }

    /**
     * 
     * @Description 创建定制线程池
     */
    private static ThreadPoolExecutor createCustomizedThreadPool() {
        // Nine fixed threads and a queue of 200. Once 9 tasks are running and 200 are waiting,
        // CallerRunsPolicy runs the next task on the submitting thread, which blocks until that
        // task finishes.
        final int corePoolSize = 9;
        final int maximumPoolSize = 9;
        final long keepAliveTime = 0L;
        final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(200);
        ThreadPoolExecutor customizedThreadPool = new ThreadPoolExecutor(corePoolSize,
                maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue,
                new ThreadPoolExecutor.CallerRunsPolicy());
        return customizedThreadPool;
    }
    

    /**
     * Requires initDownloadThreadPool first, because only that method creates downloadThreadPool.
     */
    public static void addTask(Runnable task){
        downloadThreadPool.execute(task);
    }

    public static void addTinyTask(Runnable task) {
        synchronized (DownloadThreadPool.class) {
            if(null == tinyDownloadThreadPool){
                // Falls back to five threads when this runs before initDownloadThreadPool.
                tinyDownloadThreadPool = Executors.newFixedThreadPool(5);
            }
        }
        tinyDownloadThreadPool.execute(task);
    }
    public static void addFileDeleteTask(Runnable task){
        synchronized (DownloadThreadPool.class) {
            if(null == fileDeleteThreadPool){
            	fileDeleteThreadPool = Executors.newFixedThreadPool(5);
            }
        }
        fileDeleteThreadPool.execute(task);
    }
    
    public static void addCustomizedTask(Runnable task) {
        synchronized (DownloadThreadPool.class) {
            if (null == customizedThreadPool) {
                customizedThreadPool = createCustomizedThreadPool();
            }
        }
        customizedThreadPool.execute(task);
    }
    
    /**
     * 
     * @Description 清空定制线程池的等待队列
     */
    public static void clearCustomizedThreadPoolQueue(){
        // Removes only queued tasks; tasks that are already running continue.
        if(null != customizedThreadPool){
            customizedThreadPool.getQueue().clear();
        }
    }
    
}
