/*
 * Routes download and install event reports either to the LogUtil singleton or to the
 * RemoteService parent, depending on a mode fixed in the constructor. In OVERRIDE mode, the
 * DownloadTask reports for start, finish, cancel, pause, resume, install finish, patching, failed
 * and progress go to LogUtil. In the same mode, the NotifyTask overloads, the app install reports
 * and uninstall reports return without doing anything. In any other mode, every call is handed to
 * the parent unchanged. retryNotifyHitvService replays the NotifyTask list returned by
 * getNotifyTasks through the NotifyTask overloads, so replays only reach the parent outside
 * OVERRIDE mode.
 */
package com.zalmevik.hiclass.download;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.remoteservice.bean.NotifyTask;
import com.zalmevik.hitv.remoteservice.service.RemoteService;
import com.zalmevik.hitv.util.CalculateDate;

import java.util.List;

public class HitvServiceCommService extends RemoteService {
	public static final int NOTOVERRIDE = 0;
	public static final int OVERRIDE = 1;
	/**
	 * Only OVERRIDE changes behaviour; NOTOVERRIDE and any other value take the parent path.
	 */
	private int overrideMode;
	private int getOverrideMode() {
		return overrideMode;
	}
	private void setOverrideMode(int overrideMode) {
		this.overrideMode = overrideMode;
	}
	
	/**
	 * The accessors are private, so the mode chosen here holds for the whole life of the instance.
	 */
	public HitvServiceCommService(int reportMode) {
		this.setOverrideMode(reportMode);
	}
	
	private boolean isOverrideRemoteService() {
		return getOverrideMode() == OVERRIDE;
	}
	
	public void reportDownloadStart(DownloadTask downloadTask) {
		// Unlike finish, cancel, pause, resume, install finish and patching, this forwards to
		// LogUtil without a null check on the task.
		if(isOverrideRemoteService())
			LogUtil.getInstance().reportDownloadStart(downloadTask);
		else
			super.reportDownloadStart(downloadTask);
	}

	public void reportDownloadStart(NotifyTask task) {
		// NotifyTask overloads are reached from retryNotifyHitvService, so in OVERRIDE mode stored
		// tasks are read but every one is dropped.
		if(isOverrideRemoteService())
			return;
		super.reportDownloadStart(task);
	}


	public void reportDownloadFinish(DownloadTask downloadTask) {
		if(isOverrideRemoteService())
		{
			// In OVERRIDE mode a null task is dropped here instead of being forwarded; outside it,
			// the null goes to the parent as is.
			if(downloadTask!=null)
				LogUtil.getInstance().reportDownloadFinish(downloadTask);
		}
		else
			super.reportDownloadFinish(downloadTask);
	}


	public void reportDownloadFinish(NotifyTask task) {
		if(isOverrideRemoteService())
			return;
		super.reportDownloadFinish(task);
	}


	public void reportDownloadCancel(DownloadTask downloadTask) {
		if(isOverrideRemoteService())
		{
			if(downloadTask!=null)
				LogUtil.getInstance().reportDownloadCancel(downloadTask);
		}
		else
			super.reportDownloadCancel(downloadTask);
	}


	public void reportDownloadCancel(NotifyTask task) {
		if(isOverrideRemoteService())
			return;
		super.reportDownloadCancel(task);
	}


	public void reportDownloadPause(DownloadTask downloadTask) {
		if(isOverrideRemoteService())
		{
			if(downloadTask!=null)
				LogUtil.getInstance().reportDownloadPause(downloadTask);
		}
		else
			super.reportDownloadPause(downloadTask);
	}


	public void reportDownloadPause(NotifyTask task) {
		if(isOverrideRemoteService())
			return;
		super.reportDownloadPause(task);
	}


	public void reportDownloadResume(DownloadTask downloadTask) {
		if(isOverrideRemoteService())
		{
			if(downloadTask!=null)
				LogUtil.getInstance().reportDownloadResume(downloadTask);
		}
		else
			super.reportDownloadResume(downloadTask);
	}
	public void reportDownloadInstallFinish(DownloadTask downloadTask) {
		if(isOverrideRemoteService())
		{
			if(downloadTask!=null)
				LogUtil.getInstance().reportDownloadInstallFinish(downloadTask);
		}
		else
			super.reportDownloadInstallFinish(downloadTask);
	}
	public void reportDownloadPatching(DownloadTask downloadTask) {
		if(isOverrideRemoteService())
		{
			if(downloadTask!=null)
				LogUtil.getInstance().reportDownloadPatching(downloadTask);
		}
		else
			super.reportDownloadPatching(downloadTask);
	}

	public void reportDownloadResume(NotifyTask task) {
		if(isOverrideRemoteService())
			return;
		super.reportDownloadResume(task);
	}


	public void reportAppInstallStart(DownloadTask downloadTask) {

		// Install-start reports have no LogUtil route, so OVERRIDE mode discards them.
		if(isOverrideRemoteService())
			return;
		super.reportAppInstallStart(downloadTask);
	}


	public void reportAppInstallStart(NotifyTask task) {
		if(isOverrideRemoteService())
			return;
		super.reportAppInstallStart(task);
	}


	public void reportAppInstallFinish(DownloadTask downloadTask) {
		if(isOverrideRemoteService())
			return;
		super.reportAppInstallFinish(downloadTask);
	}


	public void reportAppInstallFinish(NotifyTask task) {
		if(isOverrideRemoteService())
			return;
		super.reportAppInstallFinish(task);
	}


	public void reportAppUninstalled(Object app) {
		if(isOverrideRemoteService())
			return;
		super.reportAppUninstalled(app);
	}

	/**
	 * Walks the stored notify tasks in list order and dispatches each one on its action type code.
	 */
	public void retryNotifyHitvService() {

		List<NotifyTask> notifyTaskList = getNotifyTasks();
		// A null or empty list makes this a no-op.
		if (notifyTaskList != null && notifyTaskList.size() > 0) {
			for (NotifyTask task : notifyTaskList) {
				// Codes 0 to 7 map to start, cancel, pause, resume, finish, install start, install
				// finish and uninstall; any other code is skipped silently.
				switch (task.getActionType()) {
				case 0:
					reportDownloadStart(task);
					break;
				case 1:
					reportDownloadCancel(task);
					break;
				case 2:
					reportDownloadPause(task);
					break;
				case 3:
					reportDownloadResume(task);
					break;
				case 4:
					reportDownloadFinish(task);
					break;
				case 5:
					reportAppInstallStart(task);
					break;
				case 6:
					reportAppInstallFinish(task);
					break;
				case 7:
					// reportAppUninstalled takes an Object, so the NotifyTask itself is passed as
					// the app argument.
					reportAppUninstalled(task);
					break;
				}
			}
		}
	}


	public void reportDownloadFailed(DownloadTask downloadTask) {
		// As with start, the task reaches LogUtil even when null.
		if(isOverrideRemoteService())
			LogUtil.getInstance().reportDownloadFailed(downloadTask);
		else
			super.reportDownloadFailed(downloadTask);
	}


	public void reportDownloadProgress(DownloadTask downloadTask) {
		if(isOverrideRemoteService())
			LogUtil.getInstance().reportDownloadProgress(downloadTask);
		else
			super.reportDownloadProgress(downloadTask);
	}

	/**
	 * Copies the app fields of a DownloadTask into a new NotifyTask tagged with the given action
	 * code, then stores it through insertNotifyTask; synchronized on this instance, so concurrent
	 * calls build and insert one at a time.
	 */
	private synchronized void addNotifyTask(DownloadTask downloadTask,
			int actionType) {
		NotifyTask task = new NotifyTask();
		task.setAppId(downloadTask.getAppId());
		task.setAppName(downloadTask.getAppName());
		task.setAppSize(downloadTask.getAppSize());
		task.setAppPackName(downloadTask.getAppPackName());
		task.setAppVersion(downloadTask.getAppVersion());

		task.setApkVersion(downloadTask.getApkVersion());

		task.setAppIconUrl(downloadTask.getAppIconUrl());
		task.setDeveloper(downloadTask.getDeveloper());
		task.setActionType(actionType);
		String sub_id = "";
		if (sub_id.equals("")) {
			task.setSubscriberId(0L);
		} else {
			task.setSubscriberId(Long.parseLong(sub_id));
		}
		// The creation time is taken from CalculateDate.today() at the moment the task is built.
		task.setCreateDate(CalculateDate.today().getTime());

		insertNotifyTask(task);
	}
}
