/*
 * Entry activity for an opened notification. It reads the "extraMap" string extra and parses it as
 * JSON into AliNotificationBean. When the juId field looks like a startup link, it maps it through
 * JumpUrlToPNameUtil and starts the app with StartAppUtil. The activity finishes on every path.
 * The two JuIdBean classes describe a juId payload whose url is either a JSON object or a plain
 * string.
 */
package com.zalmevik.hiclass.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zalmevik.hiclass.util.JumpUrlToPNameUtil;
import com.bradalor.cloud.sdk.utils.StartAppUtil;

public class ThirdParterEntryActivity extends Activity {
    private static final String TAG = "ThirdParterEntry";
    /**
     * Extra key that carries the JSON notification payload.
     */
    public static final String EXTRA_KEY = "extraMap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String data;
        if (intent != null) {
            Log.d(TAG, " intent not null");
            // With no extras, or no "extraMap" entry, data is null and nothing is launched.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.d(TAG, " bundle not null");
                data = bundle.getString(EXTRA_KEY);
                Log.d(TAG, "data = " + data);
                // resolveData returns null for anything that fails its checks, so the launch below
                // runs only for an accepted juId.
                String url = resolveData(data);
                if (!TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(url)) {
                        StartAppUtil.startApp(ThirdParterEntryActivity.this,
                                JumpUrlToPNameUtil.jumpUrlToStr(ThirdParterEntryActivity.this, url));
                    }
                }
            }
        }

        // Runs on every path, so the activity never stays open.
        finish();
    }


    /**
     * 解析推送EXTRA
     * @param data
     * @return
     */
    private String resolveData(String data) {
        // A null payload returns early, before Gson is used.
        if (data == null) {
            return null;
        }
        AliNotificationBean aliNotificationBean = null;
        try {

            // Any parse failure, such as malformed JSON, is caught and logged and leaves the bean
            // null. Gson also returns null for empty input, which takes the same rejection path
            // below.
            Gson gson = new Gson();
            aliNotificationBean = gson.fromJson(data, AliNotificationBean.class);

        } catch (Exception e) {
           //防止解析JSON报错
            Log.d(TAG, "something wrong resolving data = " + e.toString());
        }
        // juId is accepted only when it contains both "startupUrl" and "startupType", and it is
        // returned as the raw string without further parsing. Example:
        // {"juId":"{\"startupUrl\":\"x\",\"startupType\":1}"} returns the inner text, while
        // {"juId":"abc"} returns null.
        if (aliNotificationBean != null && aliNotificationBean.getJuId() != null && aliNotificationBean.getJuId().contains("startupUrl") &&
                aliNotificationBean.getJuId().contains("startupType")) {
            Log.d(TAG, "resolve juId success : " + aliNotificationBean.getJuId());
            return aliNotificationBean.getJuId();
        } else {
            Log.d(TAG, "NotificationBean null or cannot get juId");
        }
        return null;
    }

    /**
     * Gson model for a juId payload whose url field is a nested JSON object; setMsgType stores its
     * argument as msgType.
     */
    class JuIdBean {
        @SerializedName("businessTag")
        private String businessTag;
        @SerializedName("msgType")
        private Integer msgType;
        @SerializedName("messageId")
        private String messageId;
        @SerializedName("url")
        private JsonObject url;

        public String getBusinessTag() {
            return businessTag;
        }

        public void setBusinessTag(String businessTag) {
            this.businessTag = businessTag;
        }

        public Integer getMsgType() {
            return msgType;
        }

        public void setMsgType(Integer identifier) {
            this.msgType = identifier;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public JsonObject getUrl() {
            return url;
        }

        public void setUrl(JsonObject url) {
            this.url = url;
        }
    }


    /**
     * Same fields as JuIdBean, except that url is read as a plain string for payloads where url is
     * not an object.
     */
    class JuIdBeanStringUrl {
        @SerializedName("businessTag")
        private String businessTag;
        @SerializedName("msgType")
        private Integer msgType;
        @SerializedName("messageId")
        private String messageId;
        @SerializedName("url")
        private String url;

        public String getBusinessTag() {
            return businessTag;
        }

        public void setBusinessTag(String businessTag) {
            this.businessTag = businessTag;
        }

        public Integer getMsgType() {
            return msgType;
        }

        public void setMsgType(Integer identifier) {
            this.msgType = identifier;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Gson model of the extra payload: juId holds the startup link text, and id is bound to the
     * notification id key.
     */
    class AliNotificationBean {
        @SerializedName("juId")
        private String juId;
        @SerializedName("_ALIYUN_NOTIFICATION_ID_")
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getJuId() {
            return juId;
        }

        public void setJuId(String juId) {
            this.juId = juId;
        }

    }
}
