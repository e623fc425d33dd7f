/*
 * Starts a self-upgrade check for the host app. Each public upgrade overload stores one or two
 * extra settings in Global and then calls the seven-argument upgrade. That method copies the
 * remaining inputs into Global, validates them, builds the upgrade service and launches
 * SelfUpgradeService. Global is the shared state the service, activity, event handler and reporter
 * read later, so it must be filled before SelfUpgradeService.launch. Each rejected precondition
 * calls dialogHideCallback so a registered listener can close its dialog.
 */
package com.zalmevik.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.UpgradeService;
import com.zalmevik.upgrade.ui.HisenseToast;
import com.zalmevik.upgrade.ui.SelfUpgradeActivity;
import com.zalmevik.upgrade.util.CommonMethod;
import com.zalmevik.upgrade.util.SUSConst.IUpgradeMod;
import com.zalmevik.upgrade.util.SUSLog;

public class SelfUpgrader
{
  private static final String TAG = SelfUpgrader.class.getSimpleName() + "Tag";
  /**
   * Set only by the isSystemApp overload and never reset, so the last value given there stays in
   * effect for later calls through the other overloads.
   */
  private static boolean mIsSystemApp = false;

  public static abstract interface UpdateFlagListener
  {
    public abstract void UpdateFlagCallback(int updateFlag);
    public abstract void UpdateDialogHide();
  }


  /**
   * These static synchronized methods share the class lock, so storing the extra setting and the
   * nested upgrade call happen as one step against concurrent callers.
   */
  public static synchronized void upgrade(Context context, String token, int upgradeMod, int appIconId, int appNameId, String domainName, UpgradeEventHandler extEventHandler, boolean isSystemApp)
  {
    mIsSystemApp = isSystemApp;
    upgrade(context, token, upgradeMod, appIconId, appNameId, domainName, extEventHandler);
  }

  public static synchronized void upgrade(Context context, String token, int upgradeMod, int appIconId, int appNameId, String domainName, UpgradeEventHandler extEventHandler, UpdateFlagListener listener)
  {
    Global.setUpdateFlagListener(listener);
    upgrade(context, token, upgradeMod, appIconId, appNameId, domainName, extEventHandler);
  }

  public static synchronized void upgrade(Context context, String token, int upgradeMod, int appIconId, int appNameId, String domainName, String deviceId, UpgradeEventHandler extEventHandler)
  {
    Global.setDeviceId(deviceId);
    upgrade(context, token, upgradeMod, appIconId, appNameId, domainName, extEventHandler);
  }

  public static synchronized void upgradeWithCustomUI(Context context, String token, int upgradeMod, int appIconId, int appNameId, String domainName, String deviceId, int layoutId, UpgradeEventHandler extEventHandler)
  {
    Global.setDeviceId(deviceId);
    Global.setLayoutId(layoutId);
    upgrade(context, token, upgradeMod, appIconId, appNameId, domainName, extEventHandler);
  }

  public static synchronized void upgrade(Context context, String token, int upgradeMod, int appIconId, int appNameId, String domainName, UpgradeEventHandler extEventHandler)
  {
    try
    {
      // The token is printed only when it is empty; any non-empty token is logged as "***".
      SUSLog.d(TAG, "upgrade(Context context = " + context + ", String token = " + (TextUtils.isEmpty(token) ? token : "***") + ", int upgradeMod = " + upgradeMod + ", int appIconId = " + appIconId + ", int appNameId = " + appNameId + ", String domainName = " + domainName + ", Handler extEventHandler = " + extEventHandler + ") SDK_VERSION:2104");

      // 若外部未设置，则创建默认事件处理Handler
      if(null == extEventHandler)
      {
        // A handler created here binds to the Looper of the thread calling upgrade, as the
        // no-argument Handler constructor does.
        Global.setExtEventHandler(new UpgradeEventHandler());
      }
      else
      {
        Global.setExtEventHandler(extEventHandler);
      }

      // A null context or empty token is not stored, so an earlier value in Global is kept; both
      // are still rejected further down.
      if(null != context)
      {
        Global.setContext(context);
      }

      if(!TextUtils.isEmpty(token))
      {
        Global.setToken(token);
      }

      Global.setUpgradeMod(upgradeMod);

      // Only positive ids are stored, and only negative ones are rejected below, so appIconId 0
      // keeps the previous Global value and passes, while -1 is rejected.
      if (appIconId > 0)
      {
        Global.setAppIconId(appIconId);
      }

      if (appNameId > 0)
      {
        Global.setAppNameId(appNameId);
      }

      // 已经在SelfUpgradeService中运行
      if(null != SelfUpgradeService.sInstance)
      {
        // This check runs before validation, so a second call while the service exists only
        // refreshes Global and may reopen the progress screen, without starting another service.
        SUSLog.d(TAG, "SelfUpgradeService already running, do not run concurrently getDownloadedPercent " + Global.getDownloadedPercent());

        // 若下载百分比大于0，则重新启动SelfUpgradeActivity
        if(0 < Global.getDownloadedPercent())
        {
          SelfUpgradeActivity.launch(context);
        }

        return;
      }

      if(null == context)
      {
        SUSLog.d(TAG, "context is null");

        // 通知升级标志回调函数,关闭升级弹窗
        dialogHideCallback();
        return;
      }

      if(TextUtils.isEmpty(token))
      {
        SUSLog.d(TAG, "token is empty!");

        // 通知升级标志回调函数,关闭升级弹窗
        dialogHideCallback();
        return;
      }

      // Any mode other than BUTTON or SILENT is treated as AUTO for the checks below; Global
      // already holds the value as passed.
      if((IUpgradeMod.BUTTON != upgradeMod) && (IUpgradeMod.SILENT != upgradeMod))
      {
        upgradeMod = IUpgradeMod.AUTO;
      }

      if(appIconId < 0)
      {
        SUSLog.d(TAG, "appIconId illegal");

        // 通知升级标志回调函数,关闭升级弹窗
        dialogHideCallback();
        return;
      }

      if(appNameId < 0)
      {
        SUSLog.d(TAG, "appNameId illegal");

        // 通知升级标志回调函数,关闭升级弹窗
        dialogHideCallback();
        return;
      }

      // 获取UpgradeService
      HiSDKInfo sdkInfo = new HiSDKInfo();
      // The domain name is set only when given; the service the factory returns is stored in
      // Global even when it is null.
      sdkInfo.setToken(token);
      if(!TextUtils.isEmpty(domainName))
      {
        sdkInfo.setDomainName(domainName);
      }

      UpgradeService upgradeService = HiCloudServiceFactory.getUpgradeService(sdkInfo);
      Global.setUpgradeService(upgradeService);
      SUSLog.d(TAG, "upgradeService = " + upgradeService);

      if(null == upgradeService)
      {
        SUSLog.d(TAG, "upgradeService is null");

        // 通知升级标志回调函数,关闭升级弹窗
        dialogHideCallback();
        return;
      }

      // 检测网络
      if(!CommonMethod.isNetworkConnected())
      {
        SUSLog.d(TAG, "Network is not connected! Cancel upgrade");

        // Only BUTTON mode shows a toast for a missing network; other modes stop with just the
        // log.
        if(IUpgradeMod.BUTTON == upgradeMod)
        {
          HisenseToast.show(context, R.string.upd_no_network);
        }

        // 通知升级标志回调函数,关闭升级弹窗
        dialogHideCallback();
        return;
      }

      // WIFI升级，但不是通过WIFI连接
      if((IUpgradeMod.SILENT == upgradeMod) && !CommonMethod.isWifi())
      {
        // Only SILENT mode requires Wi-Fi; other modes proceed on any connection.
        SUSLog.d(TAG, "Not connected by WIFI. Cancel upgrade");

        // 通知升级标志回调函数,关闭升级弹窗
        dialogHideCallback();
        return;
      }

      // 获取包名
      String pkgName = context.getPackageName();
      if(TextUtils.isEmpty(pkgName))
      {
        SUSLog.d(TAG, "fail to get pkgName");

        // 通知升级标志回调函数,关闭升级弹窗
        dialogHideCallback();
        return;
      }
      Global.setPkgName(pkgName);

      // 获取当前包信息
      PackageInfo pkgInfo = CommonMethod.getPkgInfo(context, pkgName);
      SUSLog.d(TAG, "pkgInfo = " + pkgInfo);
      if(null == pkgInfo)
      {
        SUSLog.d(TAG, "fail to get pkgInfo");

        // 通知升级标志回调函数,关闭升级弹窗
        dialogHideCallback();
        return;
      }
      Global.setCurrentVerCode(pkgInfo.versionCode);
      Global.setCurrentVerName(pkgInfo.versionName);

      SUSLog.d(TAG, "create SelfUpgradeService to deal with upgrade operation");

      SelfUpgradeService.launch(context);
    }
    catch (Exception e)
    {
      // An exception ends the call after logging, without calling dialogHideCallback.
      SUSLog.d(TAG, "upgrade exception");
      e.printStackTrace();
    }
  }

  public static boolean getIsSystemApp()
  {
    return mIsSystemApp;
  }

  /**
   * Calls UpdateDialogHide only when a listener was set in Global; without one the early exits are
   * silent.
   */
  private static void dialogHideCallback() {
    if (Global.getUpdateFlagListener() != null) {
      (Global.getUpdateFlagListener()).UpdateDialogHide();
    }
  }
}
