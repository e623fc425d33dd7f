/*
 * Wraps one private SharedPreferences file in a lazily created singleton that stores login
 * identity, tokens, device flags, playback preferences, privacy-consent state and server-supplied
 * strings. init must run before any other call, because every accessor dereferences the
 * preferences object or the single shared editor that init creates. Each setter puts one value and
 * commits synchronously, and most getters read straight from the file with a per-key default.
 * Subscriber id, customer id and name, and both tokens with their expiry times are also cached in
 * fields, so the token getters and clear must keep those fields consistent with the file.
 */
package com.zalmevik.hiclass.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class SPUtil {
    private static final String TAG = "SPUtil";
    // SharedPreferences 文件名
    private static final String SP_NAME = "AppSp";
    /**
     * Each constant is the key under which a value is saved on disk. Changing any key string
     * leaves values saved under the old key unreadable.
     */
    private static final String DEVICEID = "deviceId";
    private static final String MAC = "deviceMac";
    private static final String SUBSCRIBER_ID = "subscriberId";
    private static final String CUSTOMER_ID = "customerId";
    private static final String CUSTOMER_NAME = "customerName";
    private static final String TOKEN = "token";
    private static final String EXPIRED_TIME = "expiredTime";
    /*模拟器*/
    private static final String ISEMULATOR = "isEnulator";
    //允许播放流量
    private static final String PLAY_WITHOUT_WIFI = "playWithoutWifi";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String R_TOKEN_EXPIRED_TIME = "rTokenExpiredTime";
    // 录屏开关，防止录屏的开关
    private static final String CAN_RECORD_WINDOW = "canRecordWindow";
    // 首次收藏标志
    private static final String COLLECTION_FIRST = "collection";
    private static final String VIDEO_CONTROL_HELPER = "videoControlHelper";
    private static final String WIFI_AUTO_PLAY = "wifiAutoPlay";
    private static final String CUSTOMER_PIC = "customerPic";
    private static final String CUSTOMER_DEPARTMENT = "customerDepartment";

    private static final String ISFIRSTTASKCENTER = "isFirstTaskCenter";
    private static final String ISFIRSTSYNCPROGRESMIX= "isFirstSyncProgressMix";
    private static final String ISFIRSTSYNCPROGRESS= "isFirstSyncProgress";
    private static final String ISFIRSTMAPSYNCPROGRESS = "isFirstMapSyncProgress";
    private static final String IS_FIRST_USER_SHOW = "IS_FIRST_USER_SHOW";
    private static final String PHONE = "phone";
    /**
     * 直播回放间隔时间
     *默认值是30
     */
    private static final String LIVEP_PLAYBACK_INTERVAL = "livePlaybackInterval";

    /**
     * 异常捕获
     */
    private static final String KEY_LAST_EXCEPTION = "KEY_LAST_EXCEPTION";


    /**
     * 刷脸安检策略（入室前）
     */
    private static final String FACE_STRATEGY_BEFORE = "beforeFaceStrategy";


    /**
     * 刷脸安检策略（入室中）
     */
    private static final String FACE_STRATEGY_IN = "inFaceStrategy";
    private static final String FACEID = "faceId";
    private static final String VENDERID = "venderId";

    /**
     * 天梯排行策略参数
     */
    private static final String COMPETITION_RANKS = "competitionRanks";
    private static final String AUTONOMOUS_NUMBER = "AUTONOMOUS_NUMBER";
    private static final String PAY_QUERY_POLL_POLICY = "PAY_QUERY_POLL_POLICY";
    private static final String RIGHT_QUERY_POLL_POLICY = "RIGHT_QUERY_POLL_POLICY";
    private static final String PAY_DOMAIN = "PAY_DOMAIN";

    // 隐私协议同意时保存的更新时间
    private static final String PRIVACY_UPDATE_TIME = "PRIVACY_UPDATE_TIME";

    /**
     * 当前计划Id
     */
    private static final String CUR_PLAN_ID = "cur_plan_id";

    /**
     * 是否显示菜单顺序被替换的提示
     */
    private static final String HAS_SHOW_PROF_SEQ_TIP = "has_show_prof_seq_tip";

    private static final String PRIVACY_VERSION = "privacyVersion";

    // 是否同意服务协议
    private static final String IS_LICENCE_AGREED = "IS_LICENCE_AGREED";


    private SharedPreferences mSP;
    /**
     * A single editor is shared by every setter. Puts from one setter stay pending on it until the
     * next commit, which writes whatever has accumulated.
     */
    private SharedPreferences.Editor mEditor;

    private String mSubscriberId;
    private long mCustomerId;
    private String mCustomerName;

    /**
     * A value of 0 means "not loaded yet", which makes getToken fall back to the stored expiry.
     */
    private long mTokenExpiredTime = 0;
    private String mToken;

    /**
     * Uses the same 0-means-unloaded convention as mTokenExpiredTime, read by getRefreshToken.
     */
    private long mRefreshTokenExpiredTime = 0;
    private String mRefreshToken;

    private SPUtil() {
    }

    /**
     * The JVM initialises this holder class on the first getInstance call, giving one shared
     * instance without explicit locking.
     */
    private static class SingletonHolder{
        static final SPUtil INSTANCE = new SPUtil();
    }

    public static SPUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        // MODE_PRIVATE limits the file to this app. Repeated calls replace both the preferences
        // object and the shared editor.
        mSP = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mEditor = mSP.edit();
        mEditor.apply();
    }

    public void setDeviceId(String deviceId) {
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here. Every setter in this class follows the same put-then-commit pattern.
        mEditor.putString(DEVICEID, deviceId);
        mEditor.commit();
    }

    public String getDeviceId() {
        String deviceId = mSP.getString(DEVICEID, null);
        return deviceId;
    }

    public void setMac(String mac) {
        mEditor.putString(MAC, mac);
        mEditor.commit();
    }

    public String getMac() {
        return mSP.getString(MAC, null);
    }

    /**
     * 隐私协议同意版本号相同，则不需要弹出隐私协议
     */
    public boolean isPrivacyAgreed(long updateTime){
        // The stored value defaults to -1 when nothing has been saved. A negative stored time
        // therefore always means "not agreed", even if updateTime is also -1. With 1700 stored,
        // only updateTime 1700 returns true.
        long localUpdateTime = getPrivacyUpdateTime();
        if(localUpdateTime < 0){
            return false;
        }
        return localUpdateTime == updateTime;
    }

    // 只要之前同意过隐私协议就返回true
    public boolean isPrivacyEverAgreed(){
        // Any non-negative stored time counts, including 0, so only the -1 default or a negative
        // value reports false.
        return getPrivacyUpdateTime() >= 0;
    }

    /**
     * 设置是否是模拟器
     *
     * @param b
     */
    public void setEmulator(boolean b) {
        mEditor.putBoolean(ISEMULATOR, b);
        mEditor.commit();
    }

    /**
     * 获取是否是模拟器的标志
     *
     * @return
     */
    public boolean isEmulator() {
        return mSP.getBoolean(ISEMULATOR, false);
    }



    /**
     * 设置防止录屏
     *
     * @param b
     */
    public void setSecure(boolean b) {
        Log.e("preventRecordScreen", "setSecure: "+b );
        // The flag is saved under the CAN_RECORD_WINDOW key. Callers read it back through
        // isSecure, which defaults to false.
        mEditor.putBoolean(CAN_RECORD_WINDOW, b);
        mEditor.commit();
    }
    /**
     * 获取防止录屏标志
     *
     * @return
     */
    public boolean isSecure() {
        // Reads the preference twice, once for the log and once for the return value; both reads
        // come from the same in-memory preferences.
        Log.e("preventRecordScreen", "isSecure: "+mSP.getBoolean(CAN_RECORD_WINDOW, false) );
        return mSP.getBoolean(CAN_RECORD_WINDOW, false);
    }

    /**
     * 设置无线下播放
     *
     * @param b
     */
    public void setPlayWithoutWifi(boolean b) {
        mEditor.putBoolean(PLAY_WITHOUT_WIFI, b);
        mEditor.commit();
    }


    public boolean isVideoControlHelperShown() {
        return mSP.getBoolean(VIDEO_CONTROL_HELPER, false);
    }

    public void setVideoControlHelperShown(boolean b) {
        mEditor.putBoolean(VIDEO_CONTROL_HELPER, b);
        mEditor.commit();
    }


    public boolean isWifiAutoPlay() {
        // Unlike most flags here, this one defaults to true when it has never been set.
        return mSP.getBoolean(WIFI_AUTO_PLAY, true);
    }

    public void setWifiAutoPlay(boolean b) {
        mEditor.putBoolean(WIFI_AUTO_PLAY, b);
        mEditor.commit();
    }


    /**
     * 获取无线下播放
     *
     * @return
     */
    public boolean isPlayWithoutWifi() {
        return mSP.getBoolean(PLAY_WITHOUT_WIFI, false);
    }

    public void setOAAccount(String account) {
        mEditor.putString(OA_ACCOUNT, account);
        mEditor.commit();
    }

    public String getOAAccount() {
        return mSP.getString(OA_ACCOUNT, "");
    }
    /**
     * Declared after the methods that use it. Java's forward-reference restrictions apply only to
     * initialisers, so method bodies may refer to it.
     */
    private static final String OA_ACCOUNT = "oaAccount";

    public void setPhone(String phone) {
        mEditor.putString(PHONE, phone);
        mEditor.commit();
    }

    public String getPhone() {
        return mSP.getString(PHONE, "");
    }


    public void setSubscriberId(String id) {
        mSubscriberId = id;
        mEditor.putString(SUBSCRIBER_ID, id);
        mEditor.commit();
    }

    public String getSubscriberId() {
        // The field cache is trusted only when non-empty. If the stored id is also empty, every
        // call reads the file again.
        if (TextUtils.isEmpty(mSubscriberId)) {
            mSubscriberId = mSP.getString(SUBSCRIBER_ID, "");
        }
        return mSubscriberId;
    }

    public void setCustomerId(long customerId) {
        mCustomerId = customerId;
        mEditor.putLong(CUSTOMER_ID, customerId);
        mEditor.commit();
    }

    public long getCustomerId() {
        // 0 acts as "not loaded". A stored 0 is indistinguishable from unset, so it is re-read on
        // every call.
        if (mCustomerId == 0) {
            mCustomerId = mSP.getLong(CUSTOMER_ID, 0);
        }

        return mCustomerId;
    }
    public void setCustomerPic(String pic){
        mEditor.putString(CUSTOMER_PIC, pic);
        mEditor.commit();
    }

    public String getCustomerPic() {
        return mSP.getString(CUSTOMER_PIC, "");
    }

    public void  setDepartment(String pic) {
        mEditor.putString(CUSTOMER_DEPARTMENT, pic);
        mEditor.commit();
    }

    public String getDepartment() {
        return mSP.getString(CUSTOMER_DEPARTMENT,"");
    }

    public void setCustomerName(String name) {
        mCustomerName = name;
        mEditor.putString(CUSTOMER_NAME, name);
        mEditor.commit();
    }

    public String getCustomerName() {
        if (TextUtils.isEmpty(mCustomerName)) {
            mCustomerName = mSP.getString(CUSTOMER_NAME, "");
        }

        return mCustomerName;
    }

    public void setToken(String token, long createTime, long expiredTime) {
        mEditor.putString(TOKEN, token);

        // Stores an expiry at two thirds of the lifetime so the token is treated as expired early.
        // Multiplying before dividing limits truncation: createTime 1000 and expiredTime 3600 give
        // 1000 + 7200/3 = 3400; a lifetime of 100 gives 200/3 = 66.
        expiredTime = createTime + expiredTime * 2 / 3;

        mEditor.putLong(EXPIRED_TIME, expiredTime);
        mToken = token;
        mTokenExpiredTime = expiredTime;
        mEditor.commit();
    }

    public String getToken() {
        // The expiry is loaded before the token itself. If no expiry was ever stored, 0 stays in
        // place, the comparison below is true, and the method returns "".
        if (mTokenExpiredTime == 0) {
            mTokenExpiredTime = mSP.getLong(EXPIRED_TIME, 0);
        }

        // The expiry is compared with UtilTools.getTimeInMillis()/1000, so createTime and
        // expiredTime must use those same units. An expired token is reported as "" but is not
        // removed from the field or the file.
        if (mTokenExpiredTime < UtilTools.getTimeInMillis()/1000) {
            // token expired
            return "";
        }

        if (TextUtils.isEmpty(mToken)) {
            mToken = mSP.getString(TOKEN, "");
        }

        return mToken;
    }

    public void setRefreshToken(String token, long createTime, long effectTime) {
        mRefreshToken = token;
        // Unlike setToken, the full effectTime is used with no two-thirds scaling, e.g. 1000 +
        // 7200 = 8200.
        mRefreshTokenExpiredTime = createTime + effectTime;

        mEditor.putString(REFRESH_TOKEN, token);
        mEditor.putLong(R_TOKEN_EXPIRED_TIME, mRefreshTokenExpiredTime);
        mEditor.commit();
    }

    public String getRefreshToken() {
        if (mRefreshTokenExpiredTime == 0) {
            mRefreshTokenExpiredTime = mSP.getLong(R_TOKEN_EXPIRED_TIME, 0);
        }

        // Uses the same rules as getToken: 0 triggers a reload, a past expiry returns "", and the
        // expiry is checked before the token string is loaded.
        if (mRefreshTokenExpiredTime < UtilTools.getTimeInMillis()/1000) {
            // token expired
            return "";
        }

        if (TextUtils.isEmpty(mRefreshToken)) {
            mRefreshToken = mSP.getString(REFRESH_TOKEN, "");
        }

        return mRefreshToken;
    }

    public boolean isFirstCollection() {
        // Defaults to true. setFirstCollection can only write false, so the flag becomes true
        // again only after clear removes the key.
        return mSP.getBoolean(COLLECTION_FIRST, true);
    }

    public void setFirstCollection() {
        mEditor.putBoolean(COLLECTION_FIRST, false);
        mEditor.commit();
    }

    public boolean isFirstTaskCenter() {
        return mSP.getBoolean(ISFIRSTTASKCENTER, true);
    }
    public void setIsFirstTaskCenter(Boolean isfirsttaskcenter) {
        mEditor.putBoolean(ISFIRSTTASKCENTER,isfirsttaskcenter);
        mEditor.commit();
    }

    public boolean isFirstSyncProgressMix() {
        return mSP.getBoolean(ISFIRSTSYNCPROGRESMIX,true);
    }
    public void setIsfirstsyncprogressMix(Boolean isfirstsyncprogress) {
        mEditor.putBoolean(ISFIRSTSYNCPROGRESMIX,isfirstsyncprogress);
        mEditor.commit();
    }
    public boolean isFirstSyncProgress() {
        return mSP.getBoolean(ISFIRSTSYNCPROGRESS,true);
    }
    public void setIsfirstsyncprogress(Boolean isfirstsyncprogress) {
        mEditor.putBoolean(ISFIRSTSYNCPROGRESS,isfirstsyncprogress);
        mEditor.commit();
    }
    public boolean isFirstMapSyncProgress() {
        return mSP.getBoolean(ISFIRSTMAPSYNCPROGRESS,true);
    }
    public void setIsfirstMapsyncprogress(Boolean isfirstMapsyncprogress) {
        mEditor.putBoolean(ISFIRSTMAPSYNCPROGRESS,isfirstMapsyncprogress);
        mEditor.commit();
    }

    public boolean isFirstUserShowed() {
        // Defaults to false, the opposite of the other "first" flags above, so it reports whether
        // the screen has already been shown.
        return mSP.getBoolean(IS_FIRST_USER_SHOW,false);
    }
    public void setFirstUserShowed(Boolean isfirsttaskcenter) {
        mEditor.putBoolean(IS_FIRST_USER_SHOW,isfirsttaskcenter);
        mEditor.commit();
    }


    public void setLivepPlaybackInterval(int interval) {
        mEditor.putInt(LIVEP_PLAYBACK_INTERVAL, interval);
        mEditor.commit();
    }

    public int getLivepPlaybackInterval() {
        // Falls back to 30 for a missing or non-positive value: stored 0 or -5 give 30, stored 45
        // gives 45. The preference is read twice.
        return mSP.getInt(LIVEP_PLAYBACK_INTERVAL, 30)>0?mSP.getInt(LIVEP_PLAYBACK_INTERVAL, 30):30;
    }


    public String getLastException() {
        return mSP.getString(KEY_LAST_EXCEPTION, "");
    }
    public void setLastException(String exception) {
        mEditor.putString(KEY_LAST_EXCEPTION, exception);
        mEditor.commit();

    }


    /**
     * 设置刷脸安检策略（入室前）
     */
    public void setFaceStrategyBefore(String faceStrategyBefore) {
        mEditor.putString(FACE_STRATEGY_BEFORE, faceStrategyBefore);
        mEditor.commit();
    }

    /**
     * 获取刷脸安检策略（入室前）
     */
    public String getFaceStrategyBefore() {
        return mSP.getString(FACE_STRATEGY_BEFORE, "");
    }

    /**
     * 设置刷脸安检策略（入室中）
     */
    public void setFaceStrategyIn(String faceStrategyBefore) {
        mEditor.putString(FACE_STRATEGY_IN, faceStrategyBefore);
        mEditor.commit();
    }
    /**
     * 获取刷脸安检策略（入室中）
     */
    public String getFaceStrategyIn() {
       return mSP.getString(FACE_STRATEGY_IN, "");
    }

    public void setFaceid(String faceid) {
        mEditor.putString(FACEID, faceid);
        mEditor.commit();
    }

    public String getFaceid() {
      return mSP.getString(FACEID, "");
    }

    public void setVenderid(long venderid) {
        mEditor.putLong(VENDERID, venderid);
        mEditor.commit();
    }

    public long getVenderid() {
       return mSP.getLong(VENDERID, 0);
    }

    public void setCompetitionParam(String params) {
        mEditor.putString(COMPETITION_RANKS, params);
        Log.d(TAG, "setCompetitionParam: " + params);
        mEditor.commit();
    }

    public String getCompetitionParam() {
        // Logs the stored value and then reads it again for the return value.
        Log.d(TAG, "getCompetitionParam: " + mSP.getString(COMPETITION_RANKS, ""));
        return mSP.getString(COMPETITION_RANKS, "");
    }
    public void setAutonomousNumber(String num) {
        mEditor.putString(AUTONOMOUS_NUMBER, num);
        mEditor.commit();
    }

    public String getAutonomousNumber() {
        return mSP.getString(AUTONOMOUS_NUMBER, "");
    }
    public void setPayQueryPollPolicy(String policy) {
        mEditor.putString(PAY_QUERY_POLL_POLICY, policy);
        mEditor.commit();
    }

    public String getPayQueryPollPolicy() {
        return mSP.getString(PAY_QUERY_POLL_POLICY, "");
    }

    public void setRightQueryPollPolicy(String policy) {
        mEditor.putString(RIGHT_QUERY_POLL_POLICY, policy);
        mEditor.commit();
    }

    public String getRightQueryPollPolicy() {
        return mSP.getString(RIGHT_QUERY_POLL_POLICY, "");
    }

    // 获取支付域名
    public String getPayDomain(){
        return mSP.getString(PAY_DOMAIN, "");
    }
    // 设置支付域名
    public void setPayDomain(String policy) {
        mEditor.putString(PAY_DOMAIN, policy);
        mEditor.commit();
    }

    /** 获取隐私协议上次更新时间 */
    public long getPrivacyUpdateTime(){
        // -1 is the "never agreed" sentinel that isPrivacyAgreed and isPrivacyEverAgreed test for.
        return mSP.getLong(PRIVACY_UPDATE_TIME, -1 );
    }

    /** 设置隐私协议上次更新时间 */
    public void setPrivacyUpdateTime(long time){
        mEditor.putLong(PRIVACY_UPDATE_TIME, time);
        mEditor.commit();
    }

    /**是否显示了“特定菜单进入顺序被替换”的提示 */
    public boolean hasShowProfSeqTip(){
        return mSP.getBoolean(HAS_SHOW_PROF_SEQ_TIP, false);
    }

    /**设置已显示了“特定菜单进入顺序被替换”的提示 */
    public void setHasShowProfSeqTip(boolean show){
        mEditor.putBoolean(HAS_SHOW_PROF_SEQ_TIP, show);
        mEditor.commit();
    }

    /**设置当前计划Id */
    public void setCurPlanId(long planId){
        mEditor.putLong(CUR_PLAN_ID, planId);
        mEditor.commit();
    }

    /**获取当前计划Id */
    public long getCurPlanId(){
        return mSP.getLong(CUR_PLAN_ID, 0);
    }

    public int getPrivacyVersion(){
        return mSP.getInt(PRIVACY_VERSION,0);
    }

    public void setPrivacyVersion(int version){
        mEditor.putInt(PRIVACY_VERSION, version);
        mEditor.commit();
    }


    /**
     * 清空保存的key value
     */
    public void clear() {
        // 保留隐私协议、模拟器标志和设备id，其他全部清理
        long updateTime = getPrivacyUpdateTime();
        // The values to keep are read before the wipe, because mEditor.clear below removes every
        // key, these included.
        int privacyVersion = getPrivacyVersion();
        boolean isEmulator = isEmulator();
        String deviceId = getDeviceId();
        // clear plus commit removes every key in the file, including ones written by setters that
        // are not restored below.
        mEditor.clear();
        mEditor.commit();

        // Each restoring setter commits on its own, so the wipe and the restores are separate disk
        // writes.
        setDeviceId(deviceId);
        // The memory caches must be reset, because the getters consult the file only when a field
        // is empty or 0. Without this, getToken would keep returning the old token while
        // mTokenExpiredTime is still non-zero and in the future.
        mSubscriberId = null;
        mCustomerId = 0;
        mCustomerName = null;

        mToken = null;
        mTokenExpiredTime = 0;

        mRefreshToken = null;
        mRefreshTokenExpiredTime = 0;
        setEmulator(isEmulator);
        // Writes explicit defaults. 0 and "" match what getVenderid, getFaceid and
        // getCompetitionParam return for a missing key, so callers see the same values either way.
        setVenderid(0);
        setFaceid("");
        setPrivacyUpdateTime(updateTime);
        setPrivacyVersion(privacyVersion);

        setCompetitionParam("");
        // Every preceding setter has already committed, so this final commit has no pending
        // changes to write.
        mEditor.commit();
    }

}
