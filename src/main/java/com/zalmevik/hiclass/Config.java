package com.zalmevik.hiclass;

/**
 * What the host hands HiClass in applicationInit: the Ali push key pair. The host gives one pair;
 * MsgConstant picks a pair per environment (UT, SIT, PROD), and each of them is that pair.
 */
public class Config {
    private String aliAppKey;
    private String aliAppSecret;
    /** HiClass runs as a library inside a host app (the uni-app host's ShareModule). */
    private final boolean useLibConfig = true;

    public String getAliAppKey() {
        return aliAppKey;
    }

    public void setAliAppKey(String aliAppKey) {
        this.aliAppKey = aliAppKey;
    }

    public String getAliAppSecret() {
        return aliAppSecret;
    }

    public void setAliAppSecret(String aliAppSecret) {
        this.aliAppSecret = aliAppSecret;
    }

    public String getAliAppKeyDev() {
        return aliAppKey;
    }

    public String getAliAppSecretDev() {
        return aliAppSecret;
    }

    public String getAliAppKeySit() {
        return aliAppKey;
    }

    public String getAliAppSecretSit() {
        return aliAppSecret;
    }

    public String getAliAppKeyOnline() {
        return aliAppKey;
    }

    public String getAliAppSecretOnline() {
        return aliAppSecret;
    }

    public boolean isUseLibConfig() {
        return useLibConfig;
    }
}
