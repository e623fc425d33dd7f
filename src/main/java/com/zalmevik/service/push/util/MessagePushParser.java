/*
 * Turns a pushed message payload into a MessageListBean, hands it to an OnMsgParseListener and
 * logs a receive report for it. parse decodes the text, builds a one-message list through
 * parseJson, and then asks LockDatabse whether the message is a duplicate. Decoding is Base64
 * first when type is 1, and Base64 again as a fallback when JSON parsing fails. Messages with
 * action 0 are reported and delivered on the calling thread. Other actions first call pullMsg on a
 * new thread, then report and deliver from there. Failures are reported through
 * reportReceiveMsgLog with a null message, which sends a failure record.
 */
package com.zalmevik.service.push.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zalmevik.hitv.hicloud.clock.SystemTime;
import com.zalmevik.service.getuipush.GetuiServiceSDK;
import com.zalmevik.service.push.MessageServiceSDK;
import com.zalmevik.service.push.bean.AppStartupInfo;
import com.zalmevik.service.push.bean.MessageInfo;
import com.zalmevik.service.push.bean.MessageListBean;
import com.zalmevik.service.push.bean.MsgPicInfo;
import com.zalmevik.service.push.service.MessageServiceDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * MessagePushParser (内部使用)
 *
 *
 */
public class MessagePushParser {

    private static final String TAG = "MessagePushParser";

    // parser tag
    public static final String channelTag = "channel";

    public static final String msgActionTag = "msgAction";

    public static final String msgContentTag = "msgContent";

    public static final String msgLayoutTag = "msgLayout";

    public static final String msgPropertyTag = "msgProperty";

    public static final String msgSeqTag = "msgSeq";

    public static final String msgTitleTag = "msgTitle";

    public static final String msgTypeTag = "msgType";

    /**
     * picUrls holds one comma-separated string, not a JSON array; parseJson splits it into
     * numbered MsgPicInfo entries.
     */
    public static final String picUrlTag = "picUrls";

    public static final String provideIdTag = "providerId";

    public static final String startSiloTag = "startSilo";

    /**
     * This key and the next two, plus packageName, are looked up inside the nested startupInfo
     * object rather than at the top level.
     */
    public static final String startupCommandTag = "startupCommand";

    public static final String startupTypeTag = "startupType";

    public static final String startupUrlTag = "startupUrl";

    public static final String packageNameTag = "packageName";

    /**
     * type selects the decoding. With 1, the payload is Base64-decoded before JSON parsing and the
     * report gains a device ID field; other values parse the text as is. listener may be null, and
     * it is called at most once per call, on the calling thread or, for non-zero actions, on a
     * worker thread.
     */
    public static void parse(String data, int type, final OnMsgParseListener<MessageListBean> listener) {

        // Null or empty input ends here: the listener gets null with isDupMsg false, and a failure
        // record is logged.
        if (TextUtils.isEmpty(data)) {
            Log.d(TAG, "WARNING: DATA IS NULL 1.");
            if (listener != null) {
                listener.onDataParsed(null, false);
            }
            reportReceiveMsgLog(null, type, false);
            return;
        }

        Log.d(TAG, "begin decode type:" + type + " " + data);
        if (type == 1) {
            // getFromBASE64 returns null for input it cannot decode, which the next check turns
            // into the same failure result.
            data = getFromBASE64(data);
        }
        if (TextUtils.isEmpty(data)) {
            Log.d(TAG, "WARNING: DATA IS NULL 2.");
            if (listener != null) {
                listener.onDataParsed(null, false);
            }
            reportReceiveMsgLog(null, type, false);
            return;
        }
        Log.d(TAG, "end decode type:" + type + " " + data);

        MessageListBean mMessageList = null;
        try {
            // new JSONObject throws on text that is not a JSON object, sending control to the
            // catch; parseJson uses only opt getters, which return defaults for missing keys.
            JSONObject jsonobject = new JSONObject(data);
            mMessageList = parseJson(jsonobject);
        } catch (Exception e) {
            Log.e(TAG, "Josn wrong");
            try {
                // Second try for text that is still Base64, such as a type 0 payload sent encoded
                // or a type 1 payload encoded twice. If this also fails, mMessageList stays null
                // and the code below reports failure.
                data = getFromBASE64(data);
                JSONObject jsonobject = new JSONObject(data);
                mMessageList = parseJson(jsonobject);
            } catch (Exception jsonException) {
                Log.e(TAG, "Josn wrong base64");
                jsonException.printStackTrace();
            }
            e.printStackTrace();
        }

        // A successful parseJson always puts exactly one MessageInfo in the list, so this loop
        // handles that one message and returns after it.
        if (mMessageList != null
                && mMessageList.getMessageList() != null) {

            for (final MessageInfo info : mMessageList.getMessageList()) {
                if (info != null) {
                    // The duplicate lookup runs on the calling thread before branching, and its
                    // result goes both to the listener and into the report as msgUsed.
                    boolean isDupMsg = LockDatabse.getInstance(MessageServiceSDK.getApp()).isDuplicateMsg(info);
                    // msgAction defaults to 0 when the key is missing, so such messages take this
                    // synchronous path.
                    if (info.getMsgAction() == 0) {
                        reportReceiveMsgLog(info, type, isDupMsg);
                        Log.d(TAG, "onDataParsed getMsgAction:0 isDupMsg:" + isDupMsg);
                        if (null != listener)
                            listener.onDataParsed(mMessageList, isDupMsg);
                    } else {
                        // mMessageList is assigned more than once, so it is not effectively final
                        // and the anonymous Thread cannot capture it; this final copy can.
                        final MessageListBean finalMMessageList = mMessageList;
                        Log.d(TAG, "onDataParsed getMsgAction:1 isDupMsg:" + isDupMsg);
                        // pullMsg runs with the message and 0 before reporting and notifying, so
                        // the listener runs on this new thread only after pullMsg returns, while
                        // parse itself returns at once.
                        new Thread() {
                            @Override
                            public void run() {
                                MessageServiceDao.getInstance(MessageServiceSDK.getApp())
                                        .pullMsg(info, 0);
                                reportReceiveMsgLog(info, type, isDupMsg);
                                if (null != listener)
                                    listener.onDataParsed(finalMMessageList, isDupMsg);
                            }
                        }.start();
                    }
                    return;
                }
            }
        }

        // Reached when both parse attempts failed or the list held no non-null message; the
        // listener then gets mMessageList, possibly null, with false.
        if (null != listener)
            listener.onDataParsed(mMessageList, false);
        reportReceiveMsgLog(null, type, false);
    }

    /**
     * Maps top-level keys onto a single MessageInfo; missing keys become 0 or the empty string,
     * except startupInfo, which is left unset when absent.
     */
    private static MessageListBean parseJson(JSONObject jsonobject) {
        //MessageList对象
        MessageListBean mMessageList = new MessageListBean();
        //MessageInfo对象
        MessageInfo mMessageInfo = new MessageInfo();
        mMessageInfo.setMsgSeq(jsonobject.optLong(msgSeqTag));
        mMessageInfo.setMsgTitle(jsonobject.optString(msgTitleTag));
        mMessageInfo.setMsgContent(jsonobject.optString(msgContentTag));
        mMessageInfo.setMsgType(jsonobject.optInt(msgTypeTag));
        mMessageInfo.setMsgProperty(jsonobject.optInt(msgPropertyTag));
        mMessageInfo.setMsgAction(jsonobject.optInt(msgActionTag, 0));
        mMessageInfo.setChannel(jsonobject.optString(channelTag));
        mMessageInfo.setProvideId(jsonobject.optInt(provideIdTag));
        mMessageInfo.setMsgLayout(jsonobject.optString(msgLayoutTag));
        mMessageInfo.setStartSilo(jsonobject.optString(startSiloTag));
        // These keys are written as literals rather than through the tag constants; the two
        // timestamps are stored from strings here and read back as long values in
        // reportReceiveMsgLog.
        mMessageInfo.setMessageId(jsonobject.optString("messageId"));
        mMessageInfo.setGlobalSessionId(jsonobject.optString("globalSessionId"));
        mMessageInfo.setBusinessType(jsonobject.optString("businessTag"));
        mMessageInfo.setIdentifier(jsonobject.optString("identifier"));
        mMessageInfo.setBizSendTime(jsonobject.optString("messageGeneratedTimeStamp"));
        mMessageInfo.setMsgSendTime(jsonobject.optString("messageSendTimeStamp"));
        //startupInfo内容
        JSONObject jsonObject = jsonobject.optJSONObject("startupInfo");
        if (jsonObject != null) {
            AppStartupInfo mAppStartupInfo = new AppStartupInfo();
            mAppStartupInfo.setPackageName(jsonObject.optString(packageNameTag));
            mAppStartupInfo.setStartupCommand(jsonObject
                    .optString(startupCommandTag));
            mAppStartupInfo.setStartupType(jsonObject.optInt(startupTypeTag));
            mAppStartupInfo.setStartupUrl(jsonObject.optString(startupUrlTag));
            mMessageInfo.setAppStartupInfo(mAppStartupInfo);
        }
        //picUrls内容
        String picUrl = jsonobject.optString(picUrlTag);
        List<MsgPicInfo> msgPicInfos = new ArrayList<MsgPicInfo>();
        // Positions count from 1, so "a.jpg,b.jpg" puts a.jpg at 1 and b.jpg at 2. String.split
        // drops trailing empty pieces, so "a.jpg," yields one entry, and a missing or empty value
        // leaves an empty list rather than null.
        if (!TextUtils.isEmpty(picUrl)) {
            String[] picUrls = picUrl.split(",");
            for (int i = 0; i < picUrls.length; i++) {
                MsgPicInfo msgPicInfo = new MsgPicInfo();
                msgPicInfo.setPicPosition(i + 1);
                msgPicInfo.setPicUrl(picUrls[i]);
                msgPicInfos.add(msgPicInfo);
            }
        }
        mMessageInfo.setMsgPics(msgPicInfos);

        List<MessageInfo> mMessageInfoList = new ArrayList<MessageInfo>();
        mMessageInfoList.add(mMessageInfo);

        mMessageList.setMessageList(mMessageInfoList);
        return mMessageList;
    }

    /**
     * Builds one record and passes it to MessageServiceDao.reportFluentd with the code 201000. A
     * null info yields a failure record with -1 placeholders, errorCode -2 and eventMessage "json
     * fail". Otherwise the record carries the message identifiers, its two timestamps and the lag
     * from each to the current clock.
     */
    private static void reportReceiveMsgLog(final MessageInfo info, int type, boolean isDupMsg) {
        if (info == null) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Only type 1 records carry the extra device ID field.
            if (type == 1) {
                map.put("aliDeviceId", Const.getAliDeviceId());
            }
            map.put("messageId", "-1");
            map.put("globalSessionId", "-1");
            map.put("businessTag", "-1");
            map.put("identifier", "-1");
            map.put("messageGeneratedTimeStamp", "-1");
            map.put("messageSendTimeStamp", "-1");
            map.put("bizlag", "-1");
            map.put("msglag", "-1");
            map.put("eventMessage", "json fail");
            map.put("errorCode", "-2");

            // The receive time comes from SystemTime, which is obtained for the app and a device
            // ID, rather than from System.currentTimeMillis.
            long lCurrentTime = SystemTime.getInstance(GetuiServiceSDK.getApp(), Const.getHisenseDeviceId())
                    .currentTimeMillis();
            Log.i(TAG, "onMessage ERROR lCurrentTime=" + lCurrentTime);
            String sMessageReceivedTimestamp = String.valueOf(lCurrentTime);
            if (TextUtils.isEmpty(sMessageReceivedTimestamp)) {
                sMessageReceivedTimestamp = "-1";
            }
            map.put("msgrcvutc", sMessageReceivedTimestamp);
            MessageServiceDao.getInstance(MessageServiceSDK.getApp()).reportFluentd(MessageServiceSDK.getApp(), "201000", map, type);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            if (type == 1) {
                map.put("aliDeviceId", Const.getAliDeviceId());
            }
            map.put("messageId", info.getMessageId());
            map.put("globalSessionId", info.getGlobalSessionIdId());
            map.put("businessTag", info.getBusinessType());
            map.put("identifier", info.getIdentifier());

            // Each lag is the current time minus a timestamp: generated at 9,200, sent at 9,500
            // and received at 10,000 gives bizlag 800 and msglag 500.
            long lMessageGeneratedTimeStamp = info.getBizSendTime();
            long lMessageSendTimeStamp = info.getMsgSendTime();

            long lCurrentTime = SystemTime.getInstance(MessageServiceSDK.getApp(), Const.getHisenseDeviceId())
                    .currentTimeMillis();
            Log.i(TAG, "onMessage: t1=" + (lCurrentTime - lMessageGeneratedTimeStamp)
                    + ", t3=" + (lCurrentTime - lMessageSendTimeStamp)
                    + ", lCurrentTime=" + lCurrentTime);
            map.put("messageGeneratedTimeStamp", String.valueOf(lMessageGeneratedTimeStamp));
            map.put("messageSendTimeStamp", String.valueOf(lMessageSendTimeStamp));
            map.put("bizlag", String.valueOf(lCurrentTime - lMessageGeneratedTimeStamp));
            map.put("msglag", String.valueOf(lCurrentTime - lMessageSendTimeStamp));
            String sMessageReceivedTimestamp = String.valueOf(lCurrentTime);
            map.put("msgrcvutc", sMessageReceivedTimestamp);
            map.put("customerid", Const.getAppAccount());
            map.put("eventMessage", "");
            map.put("errorCode", "");
            // msgUsed records the duplicate check: 2 for a message already seen, 1 for a new one.
            if (isDupMsg)
            {
                map.put("msgUsed", "2");
            } else {
                map.put("msgUsed", "1");
            }

            MessageServiceDao.getInstance(MessageServiceSDK.getApp()).reportFluentd(MessageServiceSDK.getApp(), "201000", map, type);
        }
    }

    /**
     * Decodes with the DEFAULT flags and reads the bytes as UTF-8. Null input, and any exception
     * while decoding, give null instead of throwing, so callers must check the result.
     */
    public static String getFromBASE64(String s) {
        if (s == null)
            return null;
        try {
            byte[] b = Base64.decode(s, Base64.DEFAULT);
            return new String(b, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
