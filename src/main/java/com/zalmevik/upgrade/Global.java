/*
 * Holds the state of one upgrade session in static fields that the rest of the library reads and
 * writes: configuration from the caller, current and target versions, full-APK and diff download
 * details, storage paths and progress. Most values live only in memory and are reset by
 * clearMemoryData. The target version code, log level, diff URL and install flag are written
 * through DataPesister to the "upgrade" shared preferences, so setContext must run before those
 * accessors. Each stage event enters through notify, which passes the code both to the external
 * handler and to the inner handler. The inner handler reports the event, drives the download
 * notification and upgrade activity according to mode and update flag, and ends the service on
 * terminal events.
 */
package com.zalmevik.upgrade;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalmevik.hitv.hicloud.service.UpgradeService;
import com.zalmevik.upgrade.reporter.EventReporter;
import com.zalmevik.upgrade.ui.DownloadNotifer;
import com.zalmevik.upgrade.ui.HisenseToast;
import com.zalmevik.upgrade.ui.SelfUpgradeActivity;
import com.zalmevik.upgrade.util.Blacklist;
import com.zalmevik.upgrade.util.CommonMethod;
import com.zalmevik.upgrade.util.SUSConst.IEventCode;
import com.zalmevik.upgrade.util.SUSConst.IUpdateFlag;
import com.zalmevik.upgrade.util.SUSConst.IUpgradeEvent;
import com.zalmevik.upgrade.util.SUSConst.IUpgradeMod;
import com.zalmevik.upgrade.util.SUSLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Global
{
	private static final String TAG = Global.class.getSimpleName() + "Tag";
	/**
	 * Either the context given to setContext or the Application that getContext finds by
	 * reflection; once set, getContext returns it without further lookup.
	 */
	private static Context sContext;
	private static String sToken;
	private static int sUpgradeMod;
	private static String sPkgName;
	private static int sAppIconId;
	private static int sAppNameId;
	private static int sLayoutId = 0;

	private static UpgradeService sUpgradeService;
	private static Handler sExtEventHandler;

	private static int sCurrentVerCode;
	private static String sCurrentVerName;
	private static String sUpgradeFileDir;
	private static int sUpgradeStage;
	private static int sUpdateFlag;
	private static String sApkURL;
	private static long sApkSize;
	private static long sRuleId;
	private static String sApkMd5;
	private static String sTargetVerName;
	private static String sTargetVerDescribe;

	private static long sDiffSize;
	private static String sDiffMd5;

	private static String sApkStoragePath;
	private static String sDiffStoragePath;
	private static String sTmpApkStoragePath;
	private static String sTmpDiffStoragePath;
	/**
	 * Starts as the full-APK type; getReportType and setDiffURL overwrite it, so its value tracks
	 * whether a diff URL is stored.
	 */
	private static String sReportType = EventReporter.FULL_APK_UPGRADE;

	/**
	 * Last value given to setDownloadedPercent. The inner handler reads it when the progress event
	 * arrives, because that message carries no percentage of its own.
	 */
	private static int sDownloadedPercent = 0;

	/**
	 * Both are created only by setContext with a non-null context. DataPesister and
	 * clearPersistData dereference them directly, so any persisted accessor called before that
	 * throws NullPointerException.
	 */
	private static SharedPreferences sPreferences;
	private static SharedPreferences.Editor sEditor;
	private static String sDeviceId;

	/**
	 * Called from setUpdateFlag on every flag change, and with NO_UPGRADE when the strategy fails
	 * to load.
	 */
	private static SelfUpgrader.UpdateFlagListener sUpdateFlagListener;

	/**
	 * Falls back to android.app.ActivityThread when no context has been set: the static
	 * currentActivityThread() gives the running thread object, and getApplication() on it gives
	 * the process Application. The result is cached in sContext. Any reflective failure is printed
	 * and null is returned, so callers such as the inner handler's getString calls fail later.
	 */
	public static Context getContext()
	{
		if (sContext == null)
		{
			try
			{
				Class<?> mActivityThreadClass = Class.forName("android.app.ActivityThread");
				Method mActivityThreadMethod = mActivityThreadClass.getMethod("currentActivityThread");
				// The receiver is null because currentActivityThread is a static method.
				Object mActivityThread = mActivityThreadMethod.invoke(null);

				Method mMethod = mActivityThreadClass.getMethod("getApplication");
				Application mApplication = (Application) mMethod.invoke(mActivityThread);
				sContext = mApplication;
			} catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			} catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		return sContext;
	}

	/**
	 * Opens the private "upgrade" preferences file and keeps a single editor that every persisted
	 * write reuses. Passing null clears sContext but returns early, so any preferences and editor
	 * opened earlier stay in use.
	 */
	public static void setContext(Context context)
	{
		SUSLog.d(TAG, "setContext(Context context = " + context + ")");
		sContext = context;

		if (sContext == null)
			return;

		sPreferences = context.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
		sEditor = sPreferences.edit();
	}

	public static String getToken()
	{
		return sToken;
	}

	public static void setToken(String token)
	{
		SUSLog.d(TAG, "setToken(String token = " + token + ")");
		sToken = token;
	}

	public static int getUpgradeMod()
	{
		return sUpgradeMod;
	}

	public static void setUpgradeMod(int supgradeMod)
	{
		SUSLog.d(TAG, "setUpgradeMod(int setUpgradeMod = " + supgradeMod + ")");
		sUpgradeMod = supgradeMod;
	}

	public static int getAppIconId()
	{
		return sAppIconId;
	}

	public static void setAppIconId(int sappIconId)
	{
		SUSLog.d(TAG, "setAppIconId(int appIconId = " + sappIconId + ")");
		sAppIconId = sappIconId;
	}

	public static int getAppNameId()
	{
		return sAppNameId;
	}

	public static void setAppNameId(int sappNameId)
	{
		SUSLog.d(TAG, "setAppNameId(int appNameId = " + sappNameId + ")");
		sAppNameId = sappNameId;
	}

	public static UpgradeService getUpgradeService()
	{
		return sUpgradeService;
	}

	public static void setUpgradeService(UpgradeService supgradeService)
	{
		SUSLog.d(TAG, "setUpgradeService(UpgradeService upgradeService = " + supgradeService + ")");
		sUpgradeService = supgradeService;
	}

	public static Handler getExtEventHandler()
	{
		return sExtEventHandler;
	}

	public static void setExtEventHandler(Handler sextEventHandler)
	{
		SUSLog.d(TAG, "setExtEventHandler(Handler extEventHandler = " + sextEventHandler + ")");
		sExtEventHandler = sextEventHandler;
	}

	public static String getPkgName()
	{
		return sPkgName;
	}

	public static void setPkgName(String spkgName)
	{
		SUSLog.d(TAG, "setPkgName(String pkgName = " + spkgName + ")");
		sPkgName = spkgName;
	}

	public static int getCurrentVerCode()
	{
		return sCurrentVerCode;
	}

	public static void setCurrentVerCode(int scurrentVerCode)
	{
		SUSLog.d(TAG, "setCurrentVerCode(int currentVerCode = " + scurrentVerCode + ")");
		sCurrentVerCode = scurrentVerCode;
	}

	public static String getCurrentVerName()
	{
		return sCurrentVerName;
	}

	public static void setCurrentVerName(String scurrentVerName)
	{
		SUSLog.d(TAG, "setCurrentVerName(String currentVerName = " + scurrentVerName + ")");
		sCurrentVerName = scurrentVerName;
	}

	public static String getUpgradeFileDir()
	{
		return sUpgradeFileDir;
	}
	public static void setUpgradeFileDir(String supgradeFileDir)
	{
		SUSLog.d(TAG, "setUpgradeFileDir(String upgradeFileDir = " + supgradeFileDir + ")");
		sUpgradeFileDir = supgradeFileDir;
	}

	public static int getUpgradeStage()
	{
		return sUpgradeStage;
	}

	public static void setUpgradeStage(int supgradeStage)
	{
		SUSLog.d(TAG, "setUpgradeStage(int upgradeStage = " + supgradeStage + ")");
		sUpgradeStage = supgradeStage;
	}

	public static int getUpdateFlag()
	{
		return sUpdateFlag;
	}

	/**
	 * The listener is called synchronously on the caller's thread after the field is stored. It
	 * fires on every call, including when the same value is set again.
	 */
	public static void setUpdateFlag(int supdateFlag)
	{
		SUSLog.d(TAG, "setUpdateFlag(int updateFlag = " + supdateFlag + ")");
		sUpdateFlag = supdateFlag;

		if (null != sUpdateFlagListener)
			sUpdateFlagListener.UpdateFlagCallback(supdateFlag);
	}

	public static String getApkURL()
	{
		return sApkURL;
	}

	public static void setApkURL(String sapkURL)
	{
		SUSLog.d(TAG, "setApkURL(String apkURL = " + sapkURL + ")");
		sApkURL = sapkURL;
	}

	public static long getApkSize()
	{
		return sApkSize;
	}

	public static void setApkSize(long sapkSize)
	{
		SUSLog.d(TAG, "setApkSize(long apkSize = " + sapkSize + ")");
		sApkSize = sapkSize;
	}

	public static long getRuleId()
	{
		return sRuleId;
	}

	public static void setRuleId(long sruleId)
	{
		SUSLog.d(TAG, "setRuleId(long ruleId = " + sruleId + ")");
		sRuleId = sruleId;
	}

	public static String getApkMd5()
	{
		return sApkMd5;
	}

	public static void setApkMd5(String sapkMd5)
	{
		SUSLog.d(TAG, "setApkMd5(String apkMd5 = " + sapkMd5 + ")");
		sApkMd5 = sapkMd5;
	}

	public static String getTargetVerName()
	{
		return sTargetVerName;
	}

	public static void setTargetVerName(String stargetVerName)
	{
		SUSLog.d(TAG, "setTargetVerName(String targetVerName = " + stargetVerName + ")");
		sTargetVerName = stargetVerName;
	}

	public static String getTargetVerDescribe()
	{
		return sTargetVerDescribe;
	}

	public static void setTargetVerDescribe(String stargetVerDescribe)
	{
		SUSLog.d(TAG, "setTargetVerDescribe(String targetVerDescribe = " + stargetVerDescribe + ")");
		sTargetVerDescribe = stargetVerDescribe;
	}

	public static long getDiffSize()
	{
		return sDiffSize;
	}

	public static void setDiffSize(long sdiffSize)
	{
		SUSLog.d(TAG, "setDiffSize(long diffSize = " + sdiffSize + ")");
		sDiffSize = sdiffSize;
	}

	public static String getDiffMd5()
	{
		return sDiffMd5;
	}

	public static void setDiffMd5(String sdiffMd5)
	{
		SUSLog.d(TAG, "setDiffMd5(String diffMd5 = " + sdiffMd5 + ")");
		sDiffMd5 = sdiffMd5;
	}

	public static String getApkStoragePath()
	{
		return sApkStoragePath;
	}

	/**
	 * The temporary path is the final path plus ".tmp", e.g. "/d/a.apk" gives "/d/a.apk.tmp".
	 * Because it is built by string concatenation, a null argument yields the literal "null.tmp".
	 */
	public static void setApkStoragePath(String sapkStoragePath)
	{
		SUSLog.d(TAG, "setApkStoragePath(String apkStoragePath = " + sapkStoragePath + ")");
		sApkStoragePath = sapkStoragePath;
		sTmpApkStoragePath = sapkStoragePath + ".tmp";
	}

	public static String getDiffStoragePath()
	{
		return sDiffStoragePath;
	}

	/**
	 * Same derivation as for the APK path, applied to the diff file.
	 */
	public static void setDiffStoragePath(String sdiffStoragePath)
	{
		SUSLog.d(TAG, "setDiffStoragePath(String diffStoragePath = " + sdiffStoragePath + ")");
		sDiffStoragePath = sdiffStoragePath;
		sTmpDiffStoragePath = sdiffStoragePath + ".tmp";
	}

	public static String getTmpApkStoragePath()
	{
		return sTmpApkStoragePath;
	}

	public static String getTmpDiffStoragePath()
	{
		return sTmpDiffStoragePath;
	}

	/**
	 * Recomputed from the persisted diff URL on every call, not taken from the field. It therefore
	 * stays correct after clearMemoryData sets sReportType to null. Both a null and an empty URL
	 * select the full-APK type.
	 */
	public static String getReportType()
	{
		if (TextUtils.isEmpty(getDiffURL()))
			sReportType = EventReporter.FULL_APK_UPGRADE;
		else
			sReportType = EventReporter.DIFF_APK_UPGRADE;

		return sReportType;
	}

	public static int getDownloadedPercent()
	{
		return sDownloadedPercent;
	}

	/**
	 * Every call posts DOWNLOAD_PERCENT_CHANDED through notify, so the external handler must
	 * already be set. The inner handler then reads the value back from sDownloadedPercent.
	 */
	public static void setDownloadedPercent(int sdownloadedPercent)
	{
		SUSLog.d(TAG, "setDownloadedPercent(int downloadedPercent = " + sdownloadedPercent + ")");
		sDownloadedPercent = sdownloadedPercent;

		notify(IUpgradeEvent.DOWNLOAD_PERCENT_CHANDED);
	}

	/**
	 * Persisted under "hasInstall" and committed immediately, so the flag survives clearMemoryData
	 * and a process restart.
	 */
	public static void setHasInstall(boolean value)
	{
		SUSLog.d(TAG, "setHasInstall(boolean hasInstall = " + value + ")");
		DataPesister.putBoolean("hasInstall", value);
	}

	/**
	 * Returns -1 when no target version code has ever been stored in the preferences file.
	 */
	public static int getTargetVerCode()
	{
		return DataPesister.getInt("targetVerCode", -1);
	}

	public static void setTargetVerCode(int value)
	{
		SUSLog.d(TAG,"setTargetVerCode(int targetVerCode = " + value + ")");
		DataPesister.putInt("targetVerCode", value);
	}

	/**
	 * -1 when unset; every EventReporter call in the inner handler passes this value as its first
	 * argument.
	 */
	public static int getLogLevel()
	{
		return DataPesister.getInt("logLevel", -1);
	}

	public static void setLogLevel(int value)
	{
		SUSLog.d(TAG, "setLogLevel(int logLevel = " + value + ")");
		DataPesister.putInt("logLevel", value);
	}

	public static String getDiffURL()
	{
		return DataPesister.getString("diffURL", null);
	}

	/**
	 * Persists the URL and updates the cached report type in the same way getReportType computes
	 * it. CHECK_APK_FAIL also consults the stored URL to choose between recording the rule and
	 * showing the diff-check toast.
	 */
	public static void setDiffURL(String value)
	{
		SUSLog.d(TAG, "setDiffURL(String diffURL = " + value + ")");
		DataPesister.putString("diffURL", value);

		if (TextUtils.isEmpty(value))
			sReportType = EventReporter.FULL_APK_UPGRADE;
		else
			sReportType = EventReporter.DIFF_APK_UPGRADE;
	}

	public static boolean hasInstall()
	{
		return DataPesister.getBoolean("hasInstall", false);
	}

	public static String getDeviceId() {
		return sDeviceId;
	}

	public static void setDeviceId(String deviceId) {
		Global.sDeviceId = deviceId;
	}

	public static int getLayoutId() {
		return sLayoutId;
	}

	public static void setLayoutId(int layoutId) {
		Global.sLayoutId = layoutId;
	}

	/**
	 * Sets numeric session fields to -1 and references to null. It leaves untouched the context,
	 * package name, icon, name and layout ids, stage, service, both handlers, listener, device id
	 * and everything in preferences.
	 */
	public  static void clearMemoryData()
	{
		SUSLog.d(TAG, "clearMemoryData()");
		sToken = null;
		sUpgradeMod = -1;

		sCurrentVerCode = -1;
		sCurrentVerName = null;
		sUpgradeFileDir = null;

		sUpdateFlag = -1;
		sApkURL = null;
		sApkSize = -1;
		sRuleId = -1;
		sApkMd5 = null;
		sTargetVerName = null;
		sTargetVerDescribe = null;

		sDiffSize = -1;
		sDiffMd5 = null;

		sApkStoragePath = null;
		sDiffStoragePath = null;
		sTmpApkStoragePath = null;
		sTmpDiffStoragePath = null;

		sReportType = null;
		sDownloadedPercent = -1;
	}

	/**
	 * Package-private. Removes every key in the "upgrade" file, including target version, log
	 * level, diff URL and install flag, and commits synchronously.
	 */
	static void clearPersistData()
	{
		SUSLog.d(TAG, "clearPersistData()");
		sEditor.clear();
		sEditor.commit();
	}

	/**
	 * Only the in-memory reset runs here; persisted values survive, and clearPersistData has to be
	 * called separately to drop them.
	 */
	public  static void clearAllParams()
	{
		SUSLog.d(TAG, "clearAllParams()");
		SUSLog.d(TAG, "clear non persist data first");
		clearMemoryData();
	}

	/**
	 * The external handler gets only the bare event code. The inner handler gets the same code
	 * with the current report type string in obj, which every inner case passes to EventReporter.
	 * Both messages are queued and handled later on their handlers' loopers. A null external
	 * handler makes this throw before the inner message is sent.
	 */
	public static void notify(int what)
	{
		SUSLog.d(TAG, "notify(int what = " + what + ")");

		getExtEventHandler().sendEmptyMessage(what);

		// Message.obtain takes a pooled message already targeted at the inner handler, so
		// sendToTarget needs no handler argument.
		Message msg = Message.obtain(getInnerEventHandler(), what);
		msg.obj = getReportType();
		msg.sendToTarget();
	}

	// Upgrade modes 1 (button) and 0 (auto) show the download progress to the user
	private static Handler sInnerEventHandler = new Handler()
	{
		// Built with the no-argument Handler constructor during class initialization, so it binds
		// to the looper of whichever thread first touches Global, and that thread must have a
		// looper. UI work in the cases below runs on that thread.
		@Override
		public void handleMessage(Message msg)
		{
			SUSLog.d(TAG, "sInnerEventHandler handleMessage msg = " + msg);
			try
			{
				// Most download cases follow one pattern: report the event, then act only in
				// BUTTON or AUTO mode. A normal update shows both the notification and the
				// activity, a forced update shows the activity only, and any other flag shows
				// nothing.
				switch (msg.what)
				{
					case IUpgradeEvent.LOAD_STRATEGY_FAIL:
					{
						// Tells the listener NO_UPGRADE directly rather than through
						// setUpdateFlag, so sUpdateFlag keeps its earlier value. Files under the
						// upgrade directory are removed before the service ends.
						if (null != sUpdateFlagListener)
							sUpdateFlagListener.UpdateFlagCallback(IUpdateFlag.NO_UPGRADE);

						CommonMethod.clearDir(Global.getUpgradeFileDir());

						SelfUpgradeService.finish();
						break;
					}

					case IUpgradeEvent.DOWNLOAD_APK_BEGIN:
					{
						EventReporter.reportInfo(getLogLevel(), IEventCode.DOWNLOAD_APK_BEGIN, (String) msg.obj);

						if (IUpgradeMod.BUTTON == getUpgradeMod() || IUpgradeMod.AUTO == getUpgradeMod())
						{
							SUSLog.d(TAG, "BUTTON or AUTO mode, so we shoud display downloading process");
							if (IUpdateFlag.NORMAL_UPGRADE == getUpdateFlag())
							{
								// The notification takes resolved text while the activity takes a
								// resource id, hence the getString call here.
								DownloadNotifer.showDownloadBegin(getContext().getString(R.string.upd_download_apk));

								SelfUpgradeActivity.showDownloadBegin(R.string.upd_download_apk);
							}
							else if(IUpdateFlag.FORCE_UPGRADE == getUpdateFlag())
							{
								SelfUpgradeActivity.showDownloadBegin(R.string.upd_download_apk);
							}
						}

						break;
					}

					case IUpgradeEvent.DOWNLOAD_APK_SUCCESS:
					{
						EventReporter.reportInfo(getLogLevel(), IEventCode.DOWNLOAD_APK_SUCCESS, (String) msg.obj);

						if (IUpgradeMod.BUTTON == getUpgradeMod() || IUpgradeMod.AUTO == getUpgradeMod())
						{
							if (IUpdateFlag.NORMAL_UPGRADE == getUpdateFlag())
							{
								DownloadNotifer.showDownloadSuccess();

								SelfUpgradeActivity.showDownloadSuccess();
							}
							else if (IUpdateFlag.FORCE_UPGRADE == getUpdateFlag())
								SelfUpgradeActivity.showDownloadSuccess();
						}

						break;
					}

					case IUpgradeEvent.DOWNLOAD_APK_FAIL:
					{
						EventReporter.reportError(getLogLevel(), IEventCode.DOWNLOAD_APK_FAIL, (String) msg.obj);

						if (IUpgradeMod.BUTTON == getUpgradeMod() || IUpgradeMod.AUTO == getUpgradeMod())
						{
							if (IUpdateFlag.NORMAL_UPGRADE == getUpdateFlag())
							{
								DownloadNotifer.showDownloadApkFail();

								SelfUpgradeActivity.showDownloadApkFail();
							}
							else if (IUpdateFlag.FORCE_UPGRADE == getUpdateFlag())
								SelfUpgradeActivity.showDownloadApkFail();
						}

						break;
					}

					case IUpgradeEvent.CHECK_APK_SUCCESS:
					{
						EventReporter.reportInfo(getLogLevel(), IEventCode.CHECK_APK_SUCCESS, (String) msg.obj);
						break;
					}

					case IUpgradeEvent.CHECK_APK_FAIL:
					{
						EventReporter.reportError(getLogLevel(), IEventCode.CHECK_APK_FAIL, (String) msg.obj);

						// With no diff URL the failed check concerns the full APK, so its rule id
						// and target version are recorded in Blacklist. With a diff URL nothing is
						// recorded and only the diff-check toast is shown.
						if (TextUtils.isEmpty(getDiffURL()))
						{
							Blacklist.record(getRuleId(), getTargetVerCode());

							if (IUpgradeMod.BUTTON == getUpgradeMod() || IUpgradeMod.AUTO == getUpgradeMod())
								HisenseToast.show(getContext(), R.string.upd_apk_error);
						}
						else
						{
							if (IUpgradeMod.BUTTON == getUpgradeMod() || IUpgradeMod.AUTO == getUpgradeMod())
								HisenseToast.show(getContext(), R.string.upd_check_diff_fail);
						}

						break;
					}

					case IUpgradeEvent.INSTALL_BEGIN:
					{
						EventReporter.reportInfo(getLogLevel(), IEventCode.INSTALL_BEGIN, (String) msg.obj);
						// The upgrade activity is closed as soon as installation starts, whatever
						// the mode.
						SelfUpgradeActivity.finishUpgradeActivity();
						break;
					}

					case IUpgradeEvent.INSTALL_SUCCESS:
					{
						EventReporter.reportInfo(getLogLevel(), IEventCode.INSTALL_SUCCESS, (String) msg.obj);
						break;
					}

					case IUpgradeEvent.INSTALL_FAIL:
					{
						EventReporter.reportError(getLogLevel(), IEventCode.INSTALL_FAIL, (String) msg.obj);

						// A forced update that fails to install also tells the external handler
						// FINISH_APP before the service ends.
						if(IUpdateFlag.FORCE_UPGRADE == getUpdateFlag())
						{
							sExtEventHandler.sendEmptyMessage(IUpgradeEvent.FINISH_APP);
						}

						SelfUpgradeService.finish();
						break;
					}

					case IUpgradeEvent.DOWNLOAD_DIFF_BEGIN:
					{
						EventReporter.reportInfo(getLogLevel(), IEventCode.DOWNLOAD_DIFF_BEGIN, (String) msg.obj);

						if(IUpgradeMod.BUTTON == getUpgradeMod() || IUpgradeMod.AUTO == getUpgradeMod())
						{
							SUSLog.d(TAG, "BUTTON or AUTO mode, so we shoud display downloading process");

							// Shows the bytes saved by the diff in MiB using float division. For
							// example, an APK of 20971520 bytes and a diff of 5242880 give
							// 15728640 / 1048576 = 15.0, which the string resource then formats.
							String workText = getContext().getString(R.string.upd_download_diff, (getApkSize() - getDiffSize()) / (1024f * 1024f));
							if (IUpdateFlag.NORMAL_UPGRADE == getUpdateFlag())
							{
								DownloadNotifer.showDownloadBegin(workText);

								SelfUpgradeActivity.showDownloadBegin(workText);
							}
							else if(IUpdateFlag.FORCE_UPGRADE == getUpdateFlag())
							{
								SelfUpgradeActivity.showDownloadBegin(workText);
							}
						}

						break;
					}

					case IUpgradeEvent.DOWNLOAD_DIFF_SUCCESS:
					{
						EventReporter.reportInfo(getLogLevel(), IEventCode.DOWNLOAD_DIFF_SUCCESS, (String) msg.obj);
						if (IUpgradeMod.BUTTON == getUpgradeMod() || IUpgradeMod.AUTO == getUpgradeMod())
						{
							if (IUpdateFlag.NORMAL_UPGRADE == getUpdateFlag())
							{
								DownloadNotifer.showDownloadSuccess();

								SelfUpgradeActivity.showDownloadSuccess();
							}
							else if(IUpdateFlag.FORCE_UPGRADE == getUpdateFlag())
							{
								SelfUpgradeActivity.showDownloadSuccess();
							}
						}
						break;
					}

					case IUpgradeEvent.DOWNLOAD_DIFF_FAIL:
					{
						EventReporter.reportError(getLogLevel(), IEventCode.DOWNLOAD_DIFF_FAIL, (String) msg.obj);

						if (IUpgradeMod.BUTTON == getUpgradeMod() || IUpgradeMod.AUTO == getUpgradeMod())
							HisenseToast.show(getContext(), R.string.upd_download_diff_fail);

						break;
					}

					case IUpgradeEvent.CHECK_DIFF_SUCCESS:
					{
						EventReporter.reportInfo(getLogLevel(), IEventCode.CHECK_DIFF_SUCCESS, (String) msg.obj);
						break;
					}

					case IUpgradeEvent.CHECK_DIFF_FAIL:
					{
						EventReporter.reportError(getLogLevel(), IEventCode.CHECK_DIFF_FAIL, (String) msg.obj);

						// Unlike the other failure toasts, this one is shown regardless of upgrade
						// mode.
						HisenseToast.show(getContext(), R.string.upd_check_diff_fail);
						break;
					}

					case IUpgradeEvent.USER_CONFIRM_UPGRADE:
					{
						EventReporter.reportInfo(getLogLevel(), IEventCode.USER_CONFIRM_UPGRADE, (String) msg.obj);
						break;
					}

					case IUpgradeEvent.USER_CANCEL_UPGRADE:
					{
						EventReporter.reportInfo(getLogLevel(), IEventCode.USER_CANCEL_UPGRADE, (String) msg.obj);

						// Handled like INSTALL_FAIL: a forced update asks the external handler to
						// finish the app, and the service ends either way.
						if(IUpdateFlag.FORCE_UPGRADE == getUpdateFlag())
						{
							sExtEventHandler.sendEmptyMessage(IUpgradeEvent.FINISH_APP);
						}

						SelfUpgradeService.finish();
						break;
					}

					case IUpgradeEvent.DOWNLOAD_PERCENT_CHANDED:
					{
						if (IUpgradeMod.BUTTON == getUpgradeMod() || IUpgradeMod.AUTO == getUpgradeMod())
						{
							if (IUpdateFlag.NORMAL_UPGRADE == getUpdateFlag())
							{
								// The percentage is read from the field when the message is
								// handled, not when it was sent. If several updates are queued,
								// each one shows the latest value.
								DownloadNotifer.updateDownloadProgress(getDownloadedPercent());

								SelfUpgradeActivity.updateDownloadProgress(getDownloadedPercent());
							}
							else if(IUpdateFlag.FORCE_UPGRADE == getUpdateFlag())
							{
								SelfUpgradeActivity.updateDownloadProgress(getDownloadedPercent());
							}
						}

						break;
					}

					case IUpgradeEvent.TIMEOUT:
					{
						SUSLog.d(TAG, "handleMessage IUpgradeEvent.TIMEOUT");
						// A timeout only ends the service; unlike the other cases, nothing is
						// reported.
						SelfUpgradeService.finish();
						break;
					}

					default:
						break;
				}
			}
			catch (Exception e)
			{
				// Any Exception thrown by a case is logged and dropped, so the handler keeps
				// processing later events.
				SUSLog.d(TAG, "handleMessage exception");
				e.printStackTrace();
			}
		}
	};

	public static Handler getInnerEventHandler(){ return sInnerEventHandler; }

	public static SelfUpgrader.UpdateFlagListener getUpdateFlagListener() {
		return sUpdateFlagListener;
	}

	public static void setUpdateFlagListener(SelfUpgrader.UpdateFlagListener mUpdateFlagListener) {
		Global.sUpdateFlagListener = mUpdateFlagListener;
	}

	/**
	 * Thin wrapper over the shared preferences opened in setContext. Each put is committed
	 * synchronously through the single shared editor, and each get returns the caller's default
	 * when the key is absent.
	 */
	private static class DataPesister
	{
		static void putInt(String key, int value)
		{
			sEditor.putInt(key, value);
			// commit writes to disk before returning; its boolean result is ignored, so a failed
			// write goes unnoticed here.
			sEditor.commit();
		}

		static void putString(String key, String value)
		{
			sEditor.putString(key, value);
			sEditor.commit();
		}

		static void putBoolean(String key, boolean value)
		{
			sEditor.putBoolean(key, value);
			sEditor.commit();
		}

		static int getInt(String key, int defaultValue)
		{
			return sPreferences.getInt(key, defaultValue);
		}

		static String getString(String key, String defaultValue)
		{
			return sPreferences.getString(key, defaultValue);
		}

		static boolean getBoolean(String key, boolean defaultValue)
		{
			return sPreferences.getBoolean(key, defaultValue);
		}
	}
}
