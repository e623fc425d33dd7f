package com.zalmevik.hitv.hicloud.factory;

import android.text.TextUtils;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.service.UpgradeService;

/**
 * Hands out the cloud services for a caller: null while it names no domain.
 */
public class HiCloudServiceFactory {
    public static UpgradeService getUpgradeService(HiSDKInfo sdkInfo) {
        if (sdkInfo == null || TextUtils.isEmpty(sdkInfo.getDomainName())) {
            return null;
        }
        return new UpgradeService(sdkInfo);
    }
}
