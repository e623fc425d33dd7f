/*
 * Keeps a single LogUtil instance, created on the first getInstance call. The instance holds an
 * optional LogService. Each report method forwards its DownloadTask to that service and does
 * nothing while no service is set. setLogService must be called before reports have any effect,
 * and passing null turns them off again.
 */
package com.zalmevik.hiclass.download;

import com.zalmevik.hitv.download.bean.DownloadTask;

public class LogUtil {
	private static LogUtil logUtil;
	private LogUtil(){}
	/**
	 * Stays null until setLogService is called; every report method checks it before each call.
	 */
	private LogService logService;
	public LogService getLogService() {
		return logService;
	}
	public void setLogService(LogService logService) {
		this.logService = logService;
	}
	public static LogUtil getInstance() {
		// The instance is built lazily on the first request and then reused for every later call.
		if(logUtil == null)
			logUtil = new LogUtil();
		return logUtil;
	}
	
	public void reportDownloadFailed(DownloadTask downloadtask) {
		if(logService != null)
		logService.reportDownloadFailed(downloadtask);
	}

	public void reportDownloadStart(DownloadTask downloadtask) {
		if(logService != null)
		logService.reportDownloadStart(downloadtask);
	}


	public void reportDownloadFinish(DownloadTask downloadtask) {
		if(logService != null)
		logService.reportDownloadFinish(downloadtask);
	}

	public void reportDownloadCancel(DownloadTask downloadtask) {
		if(logService != null)
		logService.reportDownloadCancel(downloadtask);
	}

	public void reportDownloadPause(DownloadTask downloadtask) {
		if(logService != null)
		logService.reportDownloadPause(downloadtask);
	}

	public void reportDownloadResume(DownloadTask downloadtask) {
		if(logService != null)
		logService.reportDownloadResume(downloadtask);
	}

	public void reportDownloadProgress(DownloadTask downloadtask) {
		if(logService != null)
		logService.reportDownloadProgress(downloadtask);
	}


	public void reportDownloadInstallFinish(DownloadTask downloadtask) {
		if(logService != null)
		logService.reportDownloadInstallFinish(downloadtask);
	}

	public void reportDownloadPatching(DownloadTask downloadtask) {
		if(logService != null)
		logService.reportDownloadPatching(downloadtask);
	}
}
