/*
 * Sends upgrade events to the server through the upgrade service stored in Global, filtered by a
 * log level. reportError and reportInfo differ only in their threshold. Both hand off to
 * reportBySDK, which posts on a new thread and only logs the outcome.
 */
package com.zalmevik.upgrade.reporter;

import android.text.TextUtils;

import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.upgrade.Global;
import com.zalmevik.upgrade.util.SUSConst.IEventLogLevel;
import com.zalmevik.upgrade.util.SUSLog;

import java.util.HashMap;

public class EventReporter
{
  public static final String FULL_APK_UPGRADE = "1";
  public static final String DIFF_APK_UPGRADE = "2";
  private static final String TAG = EventReporter.class.getSimpleName() + "Tag";
  private static final boolean ENABLE_EVENT_REPORTER = true;

  /**
   * Sends when logLevel exceeds REPORT_NOTHING; reportInfo instead needs a level above
   * REPORT_ERROR.
   */
  public static void reportError(int logLevel, String eventCode, String reportType)
  {
    SUSLog.d(TAG, "reportError logLevel = " + logLevel + " eventCode = " + eventCode + " reportType = " + reportType);

    // 大于0, 通过sdkevent接口上报
    if(IEventLogLevel.REPORT_NOTHING < logLevel)
    {
      reportBySDK(eventCode, reportType);
    }
  }

  public static void reportInfo(int logLevel, String eventCode, String reportType)
  {
    SUSLog.d(TAG, "reportInfo logLevel = " + logLevel + " eventCode = " + eventCode + " reportType = " + reportType);

    // 大于1, 通过sdkevent接口上报
    if(IEventLogLevel.REPORT_ERROR < logLevel)
    {
      reportBySDK(eventCode, reportType);
    }
  }

  private static void reportBySDK(final String eventCode, final String reportType)
  {
    // Each report starts its own thread so the network call never blocks the caller; concurrent
    // reports run independently and none is retried.
    new Thread(new Runnable()
      {

        @Override
        public void run()
        {
          try
          {
            HashMap<String, String> params = new HashMap<String, String>();
            // Token, package name and device id are read from Global when the thread runs, not
            // when the report was requested.
            params.put("accessToken", Global.getToken());
            params.put("eventCode", eventCode);
            params.put("packageName", Global.getPkgName());
            params.put("reportType", reportType);

            if(!TextUtils.isEmpty(Global.getDeviceId()))
            {
            	params.put("deviceId", Global.getDeviceId());
            }
            
            ReplyInfo replyInfo = Global.getUpgradeService().reportSilentAppUpgradeEvent(params);
            SUSLog.d(TAG, "event report end, replyInfo = " + replyInfo);
            if(null == replyInfo)
            {
              return;
            }

            int reply = replyInfo.getReply();
            // A non-zero reply or a null replyInfo counts as failure and is only logged; nothing
            // reaches the caller.
            if(0 != reply)
            {
              SUSLog.d(TAG, "fail to reportEvent reply = " + reply + " replyInfo.getError() = " + replyInfo.getError());
              return;
            }

            SUSLog.d(TAG, "success to reportEvent reply = " + reply);
          }
          catch (Exception e)
          {
            SUSLog.d(TAG, "reportSilentAppUpgradeEvent exception");
            e.printStackTrace();
          }
        }
      }).start();
  }
}
