/*
 * Turns the stored face-recognition strategies for before class and during class into usable
 * numbers. Each getter reads the JSON string kept by SPUtil and parses it with GsonUtil into a
 * FaceStrategyResult.DataBean. It then clamps the wanted field or falls back to a default. Nothing
 * is cached, so every getter call reads and parses the stored text again, and a changed string
 * takes effect on the next call.
 */
package com.zalmevik.hiclass.utils;

import android.text.TextUtils;

import com.zalmevik.hiclass.model.FaceStrategyResult;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.SPUtil;

public class FaceStrategyMsgUtil {

    /**
     * 获取上课前人脸识别策略
     */
    private static FaceStrategyResult.DataBean getBeforeFaceStrategy() {
        // An empty string, or one that fails to parse, yields null, which every getter treats as a
        // signal to use its default.
        if (!TextUtils.isEmpty(SPUtil.getInstance().getFaceStrategyBefore())) {
            FaceStrategyResult.DataBean faceStrategyBean = null;
            try {
                faceStrategyBean = GsonUtil.getInstance().toObject(SPUtil.getInstance().getFaceStrategyBefore(),FaceStrategyResult.DataBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                faceStrategyBean = null;
            }
            return faceStrategyBean;
        }
        return null;
    }

    /**
     * 获取上课中人脸识别策略
     */
    private static FaceStrategyResult.DataBean getInFaceStrategy() {
        // Same as the before-class reader, but for the in-class string.
        if (!TextUtils.isEmpty(SPUtil.getInstance().getFaceStrategyIn())) {
            FaceStrategyResult.DataBean faceStrategyBean = null;
            try {
                faceStrategyBean = GsonUtil.getInstance().toObject(SPUtil.getInstance().getFaceStrategyIn(),FaceStrategyResult.DataBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                faceStrategyBean = null;
            }
            return faceStrategyBean;
        }
        return null;
    }

    /**
     * 上课前 间隔时间
     * 默认60, 最小15
     */
    public static int getBeforeInterval() {
        FaceStrategyResult.DataBean beforeFaceStrategy = getBeforeFaceStrategy();
        // Values above 15 pass through with no upper limit, 1 to 15 become 15, and zero, negatives
        // or no strategy give 60. Example: 10 gives 15, 16 gives 16 and 0 gives 60.
        if (beforeFaceStrategy != null && beforeFaceStrategy.getInterval() > 15) {
            return beforeFaceStrategy.getInterval();
        } else if (beforeFaceStrategy!=null && beforeFaceStrategy.getInterval() > 0 && beforeFaceStrategy.getInterval() < 16) {
            return 15;
        } else {//默认60
            return 60;
        }
    }

    /**
     * 上课中 间隔时间
     * 默认60, 最小15
     */
    public static int getInInterval() {
        FaceStrategyResult.DataBean inFaceStrategy = getInFaceStrategy();
        // Same rule as getBeforeInterval, applied to the in-class strategy.
        if (inFaceStrategy != null && inFaceStrategy.getInterval() > 15) {
            return inFaceStrategy.getInterval();
        } else if (inFaceStrategy!=null && inFaceStrategy.getInterval() > 0 && inFaceStrategy.getInterval() < 16) {
            return 15;
        } else {//默认60
            return 60;
        }
    }

    /**
     * 上课前 拍摄张数
     * 默认1张, 最多5张
     */
    public static int getBeforeShotNum() {
        FaceStrategyResult.DataBean beforeFaceStrategy = getBeforeFaceStrategy();
        // Counts above 5 are cut to 5, 1 to 5 pass through, and anything else gives 1; for
        // example, 8 gives 5 and -2 gives 1.
        if (beforeFaceStrategy != null && beforeFaceStrategy.getShotNumber() > 5) {
            return 5;
        } else if (beforeFaceStrategy!=null && beforeFaceStrategy.getShotNumber() > 0) {
            return beforeFaceStrategy.getShotNumber();
        } else {//默认1张
            return 1;
        }
    }

    /**
     * 上课中 拍摄张数
     * 默认1张, 最多5张
     */
    public static int getInShotNum() {
        FaceStrategyResult.DataBean inFaceStrategy = getInFaceStrategy();
        // Same rule as getBeforeShotNum, applied to the in-class strategy.
        if (inFaceStrategy != null && inFaceStrategy.getShotNumber() > 5) {
            return 5;
        } else if (inFaceStrategy!=null && inFaceStrategy.getShotNumber() > 0) {
            return inFaceStrategy.getShotNumber();
        } else {//默认1张
            return 1;
        }
    }

    /**
     * 上课前 轮询间隔
     * 默认5
     */
    public static int getBeforePollingInterval() {
        FaceStrategyResult.DataBean beforeFaceStrategy = getBeforeFaceStrategy();
        // Any positive value passes with no cap; zero, negatives or no strategy give 5.
        if (beforeFaceStrategy != null && beforeFaceStrategy.getPollingInterval() > 0) {
            return beforeFaceStrategy.getPollingInterval();
        } else {//默认5
            return 5;
        }
    }

    /**
     * 上课中 轮询间隔
     * 默认5
     */
    public static int getInPollingInterval() {
        FaceStrategyResult.DataBean inFaceStrategy = getInFaceStrategy();
        if (inFaceStrategy != null && inFaceStrategy.getPollingInterval() > 0) {
            return inFaceStrategy.getPollingInterval();
        } else {//默认5
            return 5;
        }
    }

    /**
     * 上课前 失败重试次数
     * 默认3次, 最大可设为3次
     */
    public static int getBeforeRetryNum() {
        FaceStrategyResult.DataBean beforeFaceStrategy = getBeforeFaceStrategy();
        // The result always lies from 1 to 3. Above 3 gives 3, 1 to 3 pass through, and 0 or less
        // also gives 3, so a stored 0 still means three retries.
        if (beforeFaceStrategy != null && beforeFaceStrategy.getFailRetryNumber() > 3) {
            return 3;
        } else if (beforeFaceStrategy!=null && beforeFaceStrategy.getFailRetryNumber() > 0 && beforeFaceStrategy.getFailRetryNumber() < 4) {
            return beforeFaceStrategy.getFailRetryNumber();
        } else {//默认3次
            return 3;
        }
    }

    /**
     * 上课中 失败重试次数
     * 默认3次, 最大可设为3次
     */
    public static int getInRetryNum() {
        FaceStrategyResult.DataBean inFaceStrategy = getInFaceStrategy();
        // Same rule as getBeforeRetryNum, applied to the in-class strategy.
        if (inFaceStrategy != null && inFaceStrategy.getFailRetryNumber() > 3) {
            return 3;
        } else if (inFaceStrategy!=null && inFaceStrategy.getFailRetryNumber() > 0 && inFaceStrategy.getFailRetryNumber() < 4) {
            return inFaceStrategy.getFailRetryNumber();
        } else {//默认3次
            return 3;
        }
    }

    /**
     * 上课前 识别精度
     */
    public static int getBeforeAccuracy() {
        FaceStrategyResult.DataBean beforeFaceStrategy = getBeforeFaceStrategy();
        // Any positive accuracy passes unchanged with no upper bound; otherwise the result is 60.
        if (beforeFaceStrategy != null && beforeFaceStrategy.getAccuracy() > 0) {
            return beforeFaceStrategy.getAccuracy();
        } else {//默认60
            return 60;
        }
    }

    /**
     * 上课中 识别精度
     */
    public static int getInAccuracy() {
        FaceStrategyResult.DataBean inFaceStrategy = getInFaceStrategy();
        if (inFaceStrategy != null && inFaceStrategy.getAccuracy() > 0) {
            return inFaceStrategy.getAccuracy();
        } else {//默认60
            return 60;
        }
    }




}
