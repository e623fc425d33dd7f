/*
 * Receives upgrade progress as Message codes and turns each one into a call to an overridable
 * hook. handleMessage is final, so a subclass passed to SelfUpgrader changes behaviour only by
 * overriding the protected handle methods. The defaults log, show toasts in BUTTON mode or do
 * nothing. Hook arguments and toast contexts are read from Global at dispatch time, so
 * SelfUpgrader.upgrade must fill Global before messages arrive.
 */
package com.zalmevik.upgrade;

import android.os.Handler;
import android.os.Message;

import com.zalmevik.upgrade.ui.HisenseToast;
import com.zalmevik.upgrade.util.SUSConst.IUpgradeEvent;
import com.zalmevik.upgrade.util.SUSConst.IUpgradeMod;
import com.zalmevik.upgrade.util.SUSLog;

public class UpgradeEventHandler extends Handler
{
  private static final String TAG = UpgradeEventHandler.class.getSimpleName() + "Tag";
	
  @Override
  public final void handleMessage(Message msg)
  {
    try
    {
      SUSLog.d(TAG, "handleMessage(Message msg = " + msg + ")");

      // Unknown codes fall to default and are ignored.
      switch (msg.what)
      {
      case IUpgradeEvent.LOAD_STRATEGY_BEGIN:
        handleLoadStrategyBegin();
        break;

      case IUpgradeEvent.LOAD_STRATEGY_SUCCESS:
        // Target version and update flag come from Global when the message is handled, not from
        // the Message itself.
        handleLoadStrategySuccess(Global.getTargetVerCode(), Global.getUpdateFlag());
        break;

      case IUpgradeEvent.LOAD_STRATEGY_FAIL:
        handleLoadStrategyFail();
        break;

      case IUpgradeEvent.DOWNLOAD_APK_BEGIN:
        handleDownloadApkBegin();
        break;

      case IUpgradeEvent.DOWNLOAD_APK_SUCCESS:
        handleDownloadApkSuccess();
        break;

      case IUpgradeEvent.DOWNLOAD_APK_FAIL:
        handleDownloadApkFail();
        break;

      case IUpgradeEvent.CHECK_APK_SUCCESS:
        handleCheckApkSuccess();
        break;

      case IUpgradeEvent.CHECK_APK_FAIL:
        handleCheckApkFail();
        break;

      case IUpgradeEvent.INSTALL_BEGIN:
        handleInstallBegin();
        break;

      case IUpgradeEvent.INSTALL_SUCCESS:
        handleInstallSuccess();
        break;

      case IUpgradeEvent.INSTALL_FAIL:
        handleInstallFail();
        break;

      case IUpgradeEvent.DOWNLOAD_DIFF_BEGIN:
        handleDownloadDiffBegin();
        break;

      case IUpgradeEvent.DOWNLOAD_DIFF_SUCCESS:
        handleDownloadDiffSuccess();
        break;

      case IUpgradeEvent.DOWNLOAD_DIFF_FAIL:
        handleDownloadDiffFail();
        break;

      case IUpgradeEvent.CHECK_DIFF_SUCCESS:
        handleCheckDiffSuccess();
        break;

      case IUpgradeEvent.CHECK_DIFF_FAIL:
        handleCheckDiffFail();
        break;

      case IUpgradeEvent.USER_CONFIRM_UPGRADE:
        handleUserConfirmUpgrade();
        break;

      case IUpgradeEvent.USER_CANCEL_UPGRADE:
        // The service is finished after the hook returns, whatever a subclass does in
        // handleUserCancelUpgrade.
        handleUserCancelUpgrade(Global.getUpdateFlag());

        // 结束服务
        SelfUpgradeService.finish();
        break;

      case IUpgradeEvent.DOWNLOAD_PERCENT_CHANDED:
      	handleDownloadPercentChanged();
      	break;
      
      case IUpgradeEvent.SPACE_INSUFFICIENT:
    	  handleSpaceInsufficient();
    	  break;
      case IUpgradeEvent.FINISH_APP:
        finishApp();
        break;

      default:
        break;
      }
    }
    catch (Exception e)
    {
      // Exceptions from any hook are logged here, so they do not propagate out of handleMessage to
      // the Looper.
      SUSLog.d(TAG, "exception occurred during handleMessage");
      e.printStackTrace();
    }
  }

  /**
   * Shows a long toast only in BUTTON mode; other modes check silently.
   */
  protected void handleLoadStrategyBegin()
  {
    SUSLog.d(TAG, "handleLoadStrategyBegin()");

    if(IUpgradeMod.BUTTON == Global.getUpgradeMod())
    {
    	HisenseToast.showLongTime(Global.getContext(), R.string.upd_checking_new_version);
    }
  }

  protected void handleLoadStrategySuccess(int targetVersion, int updateFlag)
  {
    SUSLog.d(TAG, "handleLoadStrategySuccess(int targetVersion = " + targetVersion + ", int updateFlag = " + updateFlag + ")");
  }

  protected void handleLoadStrategyFail()
  {
    SUSLog.d(TAG, "handleLoadStrategyFail()");
    
    // In BUTTON mode a failed strategy load is shown to the user as no new version being
    // available.
    if(IUpgradeMod.BUTTON == Global.getUpgradeMod())
    {
    	HisenseToast.show(Global.getContext(), R.string.upd_no_new_version);
    }
  }

  /**
   * This and the other empty hooks below do nothing by default; override them to react to the
   * matching stage.
   */
  protected void handleDownloadApkBegin()
  {

  }

  protected void handleDownloadApkSuccess()
  {

  }

  protected void handleDownloadApkFail()
  {

  }

  protected void handleCheckApkSuccess()
  {

  }

  protected void handleCheckApkFail()
  {

  }

  protected void handleInstallBegin()
  {

  }

  protected void handleInstallSuccess()
  {

  }

  protected void handleInstallFail()
  {

  }

  protected void handleDownloadDiffBegin()
  {

  }

  protected void handleDownloadDiffSuccess()
  {

  }

  protected void handleDownloadDiffFail()
  {

  }

  protected void handleCheckDiffSuccess()
  {

  }

  protected void handleCheckDiffFail()
  {

  }

  protected void handleUserConfirmUpgrade()
  {
  
  }

  protected void handleUserCancelUpgrade(int updateFlag)
  {
	SUSLog.d(TAG, "handleUserCancelUpgrade(int updateFlag = " + updateFlag + ")");
  }
  
  protected void handleDownloadPercentChanged()
  {
  }
  
  /**
   * Unlike the strategy toasts, the low-space toast is shown in every upgrade mode.
   */
  protected void handleSpaceInsufficient()
  {
	  SUSLog.d(TAG, "handleSpaceInsufficient()");
	    
	  HisenseToast.show(Global.getContext(), R.string.upd_space_insufficient);
  }

  /**
   * Only logs by default; FINISH_APP has no other effect unless a subclass overrides this.
   */
  protected void finishApp(){
    SUSLog.d(TAG, "finishApp()");
  }
  
}
