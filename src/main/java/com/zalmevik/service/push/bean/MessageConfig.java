/*
 * Holds the credentials and switches that the push channels need, built once through the nested
 * Builder and then read through getters only. A caller chains the Builder's setters, each of which
 * stores its arguments and returns the same Builder, then calls build(), whose private constructor
 * copies every Builder field into a new MessageConfig. The instance has no setters, so its values
 * are fixed after build(). Any credential that is never passed to the Builder stays null, and both
 * registration flags default to false.
 */
package com.zalmevik.service.push.bean;

import java.io.Serializable;

/**
 * Configuration information required by the message push channels
 */
public class MessageConfig implements Serializable {
    /**
     * Set together with appSecret only by Builder.juHaoKan; no other setter touches this pair.
     */
    private String appKey;
    private String appSecret;
    private String aliAppKey;
    private String aliAppSecret;
    private String xiaomiAppId;
    private String xiaomiAppKey;
    private String gcmSendId;
    private String gcmAppId;
    private String gcmProjectId;
    private String gcmApiKey;
    private String oppoAppKey;
    private String oppoAppSecret;
    private String meizuAppKey;
    private String meizuAppId;
    private String getuiAppKey;
    private String getuiAppSecret;
    private String deviceId;
    private String pushDomain;

    /**
     * The huaWei and vivo channels are switched on with a boolean instead of keys; each stays
     * false unless its Builder method is called with true.
     */
    private boolean needRegisterHuawei = false;
    private boolean needRegisterVivo = false;

    public String getGcmProjectId() {
        return gcmProjectId;
    }

    public String getGcmApiKey() {
        return gcmApiKey;
    }

    /**
     * Private, so build() is the only way to create an instance; it copies each Builder field one
     * to one, so a field added to one class must also be added to the other and copied here, or it
     * silently stays null or false.
     */
    private MessageConfig(Builder builder) {
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        aliAppKey = builder.aliAppKey;
        aliAppSecret = builder.aliAppSecret;
        xiaomiAppId = builder.xiaomiAppId;
        xiaomiAppKey = builder.xiaomiAppKey;
        gcmSendId = builder.gcmSendId;
        gcmAppId = builder.gcmAppId;
        gcmProjectId = builder.gcmProjectId;
        gcmApiKey = builder.gcmApiKey;
        needRegisterHuawei = builder.needRegisterHuawei;
        needRegisterVivo = builder.needRegisterVivo;
        oppoAppKey = builder.oppoAppKey;
        oppoAppSecret = builder.oppoAppSecret;
        meizuAppKey = builder.meizuAppKey;
        meizuAppId = builder.meizuAppId;
        getuiAppKey = builder.getuiAppKey;
        getuiAppSecret = builder.getuiAppSecret;
        deviceId = builder.deviceId;
        pushDomain = builder.pushDomain;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAliAppKey() {
        return aliAppKey;
    }

    public String getAliAppSecret() {
        return aliAppSecret;
    }

    public String getXiaomiAppId() {
        return xiaomiAppId;
    }

    public String getXiaomiAppKey() {
        return xiaomiAppKey;
    }

    public String getGcmSendId() {
        return gcmSendId;
    }

    public String getGcmAppId() {
        return gcmAppId;
    }

    public boolean isNeedRegisterHuawei() {
        return needRegisterHuawei;
    }

    public boolean isNeedRegisterVivo() {
        return needRegisterVivo;
    }

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public String getOppoAppSecret() {
        return oppoAppSecret;
    }

    public String getMeizuAppKey() {
        return meizuAppKey;
    }

    public String getMeizuAppId() {
        return meizuAppId;
    }

    public String getGetuiAppKey() {
        return getuiAppKey;
    }

    public String getGetuiAppSecret() {
        return getuiAppSecret;
    }

    /**
     * Prints each channel's fields and both flags but leaves out appKey, appSecret, gcmProjectId
     * and gcmApiKey; unset values print as null.
     */
    @Override
    public String toString() {
        return "MessageConfig{" +
                "aliAppKey:" + aliAppKey +
                " aliAppSecret:" + aliAppSecret +
                " xiaomiAppId:" + xiaomiAppId +
                " xiaomiAppKey:" + xiaomiAppKey +
                " gcmSendId:" + gcmSendId +
                " gcmAppId:" + gcmAppId +
                " getuiAppKey:" + getuiAppKey +
                " getuiAppSecret:" + getuiAppSecret +
                " meizuAppId:" + meizuAppId +
                " meizuAppKey:" + meizuAppKey +
                " oppoAppKey:" + oppoAppKey +
                " oppoAppSecret:" + oppoAppSecret +
                " needRegisterVivo:" + needRegisterVivo +
                " deviceId:" + deviceId +
                " pushDomain:" + pushDomain +
                " needRegisterHuawei:" + needRegisterHuawei +
                "}";
    }

    public String getPushDomain() {
        return pushDomain;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * builder, used to build this MessageConfig info
     */
    public static class Builder {
        /**
         * Mirrors the outer class's fields; values stay here until build() copies them, so the
         * config never holds a reference to the Builder.
         */
        private String appKey;
        private String appSecret;
        private String aliAppKey;
        private String aliAppSecret;
        private String xiaomiAppId;
        private String xiaomiAppKey;
        private String gcmSendId;
        private String gcmAppId;
        private String gcmProjectId;
        private String gcmApiKey;
        private String oppoAppKey;
        private String oppoAppSecret;
        private String meizuAppKey;
        private String meizuAppId;
        private String getuiAppKey;
        private String getuiAppSecret;
        private String deviceId;
        private String pushDomain;

        private boolean needRegisterHuawei = false;
        private boolean needRegisterVivo = false;

        /**
         * Each setter overwrites what an earlier call stored, so calling the same method twice
         * keeps only the last pair.
         */
        public Builder juHaoKan(String appKey, String appSecret) {
            this.appKey = appKey;
            this.appSecret = appSecret;
            return this;
        }

        public Builder aLi(String aliAppKey, String aliAppSecret) {
            this.aliAppKey = aliAppKey;
            this.aliAppSecret = aliAppSecret;
            return this;
        }

        /**
         * Still stores both values despite the deprecation mark, and build() copies them like any
         * other field.
         */
        @Deprecated
        public Builder geTui(String getuiAppKey, String getuiAppSecret) {
            this.getuiAppKey = getuiAppKey;
            this.getuiAppSecret = getuiAppSecret;
            return this;
        }

        public Builder huaWei(boolean needRegisterHuawei) {
            this.needRegisterHuawei = needRegisterHuawei;
            return this;
        }

        public Builder xiaoMi(String xiaomiAppId,String xiaomiAppKey) {
            this.xiaomiAppId = xiaomiAppId;
            this.xiaomiAppKey = xiaomiAppKey;
            return this;
        }

        /**
         * Sets all four gcm fields at once; passing null for one clears it, since there is no
         * per-field setter.
         */
        public Builder google(String gcmSendId, String gcmAppId, String gcmProjectId, String gcmApiKey) {
            this.gcmSendId = gcmSendId;
            this.gcmAppId = gcmAppId;
            this.gcmProjectId = gcmProjectId;
            this.gcmApiKey = gcmApiKey;
            return this;
        }

        public Builder vivo(boolean needRegisterVivo) {
            this.needRegisterVivo = needRegisterVivo;
            return this;
        }

        /**
         * OPPO PUSH config
         */
        public Builder oppo(String oppoAppKey, String oppoAppSecret) {
            this.oppoAppKey = oppoAppKey;
            this.oppoAppSecret = oppoAppSecret;
            return this;
        }

        /**
         * Takes the id first and the key second, the reverse of the field order, so arguments must
         * follow the parameter names rather than the field list.
         */
        public Builder meizu(String meizuAppId, String meizuAppKey) {
            this.meizuAppKey = meizuAppKey;
            this.meizuAppId = meizuAppId;
            return this;
        }

        /**
         * deviceId and pushDomain are standalone values with their own setters, copied into the
         * config like the channel keys.
         */
        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder pushDomain(String pushDomain) {
            this.pushDomain = pushDomain;
            return this;
        }

        /**
         * Creates a new MessageConfig from the Builder's current state on every call, so the same
         * Builder can be changed and built again without affecting configs already returned.
         */
        public MessageConfig build() {
            return new MessageConfig(this);
        }
    }

}
