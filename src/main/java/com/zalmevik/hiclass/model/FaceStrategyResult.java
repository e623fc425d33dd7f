/*
 * Adds a list of per-scene settings to CommonResult. Each DataBean pairs a scene code with five
 * int settings, and every setting has only a getter.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class FaceStrategyResult extends CommonResult {
    /**
     * Can be null, since nothing here assigns it or creates a default list, so callers must check
     * it before iterating.
     */
    private List<FaceStrategyResult.DataBean> data;

    public List<FaceStrategyResult.DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The int fields read 0 when never set, so an unset setting looks the same as a value of
         * 0.
         */
        private int accuracy;
        private int failRetryNumber;
        private int interval;
        private int pollingInterval;
        private int shotNumber;
    private String sceneCode;

        public String getSceneCode() {
            return sceneCode;
        }

        public int getAccuracy() {
            return accuracy;
        }

        public int getFailRetryNumber() {
            return failRetryNumber;
        }

        public int getInterval() {
            return interval;
        }

        public int getPollingInterval() {
            return pollingInterval;
        }

        public int getShotNumber() {
            return shotNumber;
        }
    }
}
