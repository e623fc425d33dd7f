package com.zalmevik.hitv.hicloud.service;

import android.net.Uri;

import com.google.gson.Gson;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.upgrade.AppDiffUpgradeReply;
import com.zalmevik.hitv.hicloud.bean.upgrade.AppUpgradeReply;
import com.zalmevik.hitv.logging.HiLog;

import java.util.Map;

/**
 * The upgrade server: an app's upgrade strategy, its patch, and the silent upgrade's events.
 * Each call is a GET of the service's path with the arguments as its query (a null one sent
 * empty) and answers the JSON reply, or null when the server can't be reached or answers
 * otherwise.
 */
public class UpgradeService {
    private static final String TAG = "UpgradeService";
    private final HiSDKInfo mSdkInfo;

    public UpgradeService(HiSDKInfo sdkInfo) {
        mSdkInfo = sdkInfo;
    }

    public AppUpgradeReply checkAppUpgrade(Map<String, String> args) {
        return request("upgrade/check_app_upgrade", args, AppUpgradeReply.class);
    }

    public AppDiffUpgradeReply checkAppDiffUpgrade(Map<String, String> args) {
        return request("upgrade/check_app_diff_upgrade", args, AppDiffUpgradeReply.class);
    }

    public ReplyInfo reportSilentAppUpgradeEvent(Map<String, String> args) {
        return request("upgrade/report_silent_upgrade_event", args, ReplyInfo.class);
    }

    private <T> T request(String path, Map<String, String> args, Class<T> type) {
        String domain = mSdkInfo.getDomainName();
        Uri.Builder builder = Uri.parse(domain.contains("://") ? domain : "https://" + domain)
                .buildUpon().appendEncodedPath(path);
        for (Map.Entry<String, String> arg : args.entrySet()) {
            builder.appendQueryParameter(arg.getKey(), arg.getValue() == null ? "" : arg.getValue());
        }
        try {
            HiResponse response = HttpManager.getHttpApi().get().url(builder.build().toString()).execute();
            if (!response.isSuccessful()) {
                HiLog.d(TAG, path + " answered " + response.getCode());
                return null;
            }
            return new Gson().fromJson(response.getBody().string(), type);
        } catch (Exception e) {
            HiLog.d(TAG, path + " failed: " + e);
            return null;
        }
    }
}
