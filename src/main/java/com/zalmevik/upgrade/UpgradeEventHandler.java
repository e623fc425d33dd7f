package com.zalmevik.upgrade;

import android.os.Handler;
import android.os.Message;

import com.zalmevik.upgrade.ui.HisenseToast;
import com.zalmevik.upgrade.util.SUSLog;

/**
 * Created with the default constructor in SelfUpgrader, so it runs on the Looper of the thread
 * that called upgrade().
 */
public class UpgradeEventHandler extends Handler
{
  private static final String TAG = UpgradeEventHandler.class.getSimpleName() + "Tag";
	
  /**
   * Final so that subclasses override the per-event hooks, not the dispatch. Unknown codes are
   * ignored, and any exception thrown by a hook is caught and logged here.
   */
  @Override
  public final void handleMessage(Message msg)
  {
    try
    {
      SUSLog.d(TAG, "handleMessage(Message msg = " + msg + ")");

      switch (msg.what)
      {
      case 0:
        handleLoadStrategyBegin();
        break;

      case 1:
        // Both values are read from Global when the message is handled, not from the message
        // itself.
        handleLoadStrategySuccess(Global.getTargetVerCode(), Global.getUpdateFlag());
        break;

      case 2:
        handleLoadStrategyFail();
        break;

      case 3:
        handleDownloadApkBegin();
        break;

      case 4:
        handleDownloadApkSuccess();
        break;

      case 5:
        handleDownloadApkFail();
        break;

      case 6:
        handleCheckApkSuccess();
        break;

      case 7:
        handleCheckApkFail();
        break;

      case 8:
        handleInstallBegin();
        break;

      case 9:
        handleInstallSuccess();
        break;

      case 10:
        handleInstallFail();
        break;

      case 11:
        handleDownloadDiffBegin();
        break;

      case 12:
        handleDownloadDiffSuccess();
        break;

      case 13:
        handleDownloadDiffFail();
        break;

      case 14:
        handleCheckDiffSuccess();
        break;

      case 15:
        handleCheckDiffFail();
        break;

      case 16:
        handleUserConfirmUpgrade();
        break;

      case 17:
        // The hook runs first, then the service is finished whether or not a subclass overrides
        // the hook.
        handleUserCancelUpgrade(Global.getUpdateFlag());

        // 结束服务
        SelfUpgradeService.finish();
        break;

      case 18:
      	handleDownloadPercentChanged();
      	break;
      
      case 19:
    	  handleSpaceInsufficient();
    	  break;
      case 99:
        finishApp();
        break;

      default:
        break;
      }
    }
    catch (Exception e)
    {
      SUSLog.d(TAG, "exception occurred during handleMessage");
      e.printStackTrace();
    }
  }

  protected void handleLoadStrategyBegin()
  {
    SUSLog.d(TAG, "handleLoadStrategyBegin()");

    // The progress toast appears only in mode 1.
    if(1 == Global.getUpgradeMod())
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
    
    if(1 == Global.getUpgradeMod())
    {
    	HisenseToast.show(Global.getContext(), R.string.upd_no_new_version);
    }
  }

  /**
   * The hooks from here on do nothing by default; subclasses override the events they need.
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
   * Unlike the strategy toasts, this one is shown in every upgrade mode.
   */
  protected void handleSpaceInsufficient()
  {
	  SUSLog.d(TAG, "handleSpaceInsufficient()");
	    
	  HisenseToast.show(Global.getContext(), R.string.upd_space_insufficient);
  }

  protected void finishApp(){
    SUSLog.d(TAG, "finishApp()");
  }
  
}
