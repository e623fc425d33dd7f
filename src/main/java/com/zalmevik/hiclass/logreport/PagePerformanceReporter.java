/*
 * Times page-level operations by function type and sends each result through
 * ExceptionReportManager.reportPagePerformance. A singleton holds one timing record per function
 * name: setStartTime opens it, the optional network setters add a network window and per-URL
 * request times, and report closes it with the current time, sends the type, the total and network
 * durations, the page class name and the request-time JSON, then discards it. Any setter creates
 * the record on first use, and report on a record without a start time discards it without
 * sending.
 */
package com.zalmevik.hiclass.logreport;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.HashMap;
import java.util.Map;

public class PagePerformanceReporter {

    /**
     * Function type codes 1 to 8; getFunctionName maps each to the name used as the map key and as
     * functionname in reports.
     */
    public static class PageFunctionType {
        /**
         * App启动
         */
        public static final int FUNC_APP_LAUNCH = 1;
        /**
         * 首页
         */
        public static final int FUNC_HOME_PAGE = 2;
        /**
         * 页面刷新
         */
        public static final int FUNC_PAGE_REFRESH = 3;
        /**
         * 二级页
         */
        public static final int FUNC_SECONDARY_PAGE = 4;
        /**
         * 三级页
         */
        public static final int FUNC_THIRD_LEVEL_PAGE = 5;
        /**
         * 搜索
         */
        public static final int FUNC_SEARCH = 6;
        /**
         * 提交事件
         */
        public final static int FUNC_EVENT_SUBMIT =7;
        /**
         * webview Loading
         */
        public final static int FUNC_WEB_VIEW_LOADING =8;
    }

    /**
     * page level functionName
     */
    public static class PageFunctionName {
        public static final String FUNC_NAME_UNKNOWN = "Unknown";
        public static final String FUNC_NAME_APP_LAUNCH = "AppLaunch";
        public static final String FUNC_NAME_HOME_PAGE = "Homepage";
        public static final String FUNC_NAME_PAGE_REFRESH = "PageRefresh";
        public static final String FUNC_NAME_SECONDARY_PAGE = "SecondaryPage";
        public static final String FUNC_NAME_THIRD_LEVEL_PAGE = "TertiaryPage";
        public static final String FUNC_NAME_SEARCH = "Search";
        public static final String FUNC_NAME_EVENT_SUBMIT = "EventSubmit";
        public static final String FUNC_NAME_WEB_VIEW_LOADING = "WebViewLoad";

        /**
         * Any value outside 1 to 8 falls through the switch to Unknown, so all such types share
         * one record.
         */
        public static String getFunctionName(int funcType) {

            switch (funcType) {
                case PageFunctionType.FUNC_APP_LAUNCH:
                    return FUNC_NAME_APP_LAUNCH;
                case PageFunctionType.FUNC_HOME_PAGE:
                    return FUNC_NAME_HOME_PAGE;
                case PageFunctionType.FUNC_PAGE_REFRESH:
                    return FUNC_NAME_PAGE_REFRESH;
                case PageFunctionType.FUNC_SECONDARY_PAGE:
                    return FUNC_NAME_SECONDARY_PAGE;
                case PageFunctionType.FUNC_THIRD_LEVEL_PAGE:
                    return FUNC_NAME_THIRD_LEVEL_PAGE;
                case PageFunctionType.FUNC_SEARCH:
                    return FUNC_NAME_SEARCH;
                case PageFunctionType.FUNC_EVENT_SUBMIT:
                    return FUNC_NAME_EVENT_SUBMIT;
                case PageFunctionType.FUNC_WEB_VIEW_LOADING:
                    return FUNC_NAME_WEB_VIEW_LOADING;

            }
            return FUNC_NAME_UNKNOWN;
        }
    }

    private PagePerformanceReporter() {
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * runs the instance creation only once.
     */
    private static class PagePerformanceReporterHolder {
        private static final PagePerformanceReporter instance = new PagePerformanceReporter();
    }

    public static PagePerformanceReporter getInstance() {
        return PagePerformanceReporterHolder.instance;
    }

        /**
         * Keyed by function name rather than type, so entries for unknown types collide; an entry
         * lives from its first setter call until report.
         */
        private HashMap<String, PagePerformanceModel> map = new HashMap<>();

    /**
     * set page performance item start time
     * @param funcType
     */
    public void setStartTime(int funcType) {
        final PagePerformanceModel model = getPagePerformanceModel(funcType);
        // Calling setStartTime again before report overwrites the start, restarting the timing.
        model.setType(funcType);
        model.setStartTime(System.currentTimeMillis());
    }

    /**
     * set page performance item network start time
     * @param funcType
     */
    public void setNetWorkStartTime(int funcType) {
        final PagePerformanceModel model = getPagePerformanceModel(funcType);
        // Network start and end are single values per record; a second call overwrites them, so
        // only the last window is measured.
        model.setNetworkStartTime(System.currentTimeMillis());
    }

    /**
     * set page performance item network end time
     * @param funcType
     */
    public void setNetWorkEndTime(int funcType) {
        final PagePerformanceModel model = getPagePerformanceModel(funcType);
        model.setNetworkEndTime(System.currentTimeMillis());
    }

    /**
     * set page performance item network time json
     * @param funcType
     * @param requestUrl
     * @param requestTime
     */
    public void setNetWorkTimeJson(int funcType, String requestUrl, long requestTime) {
        final PagePerformanceModel model = getPagePerformanceModel(funcType);
        // Recording the same URL twice keeps only the latest time.
        model.getNetworkTimerJson().put(requestUrl, requestTime);
    }


    /**
     * report Page Performance Log
     * @param context   页面对应context
     * @param funcType  page type
     */
    public void report(Context context, int funcType) {
        final PagePerformanceModel model = getPagePerformanceModel(funcType);
        // A new record has startTime 0, so reporting without setStartTime, or reporting twice in a
        // row, discards the record and sends nothing.
        if (model.getStartTime() <= 0) {
            // 这里移除item
            for (Map.Entry<String, PagePerformanceModel> entry : map.entrySet()) {
                if (model == entry.getValue()) {
                    map.remove(entry.getKey());
                    break;
                }
            }
            return;
        }

        Activity activity = UtilTools.getActivity(context);
        // The page name is the activity's simple class name, or Unknown when the context yields no
        // activity.
        String pageName = null == activity ? "Unknown" : activity.getClass().getSimpleName();

        // End time is taken now, e.g. start 1000 and now 1800 give a duration of 800 ms.
        model.setEndTime(System.currentTimeMillis());
        model.setPageName(pageName);
        // networkTimerJson is read directly, so a record with no setNetWorkTimeJson call gives
        // Gson a null map, which it turns into the string null.
        ExceptionReportManager.getInstance(context).reportPagePerformance(
                model.getType(),
                model.getDuration(),
                model.getNetworkDuration(),
                model.getPageName(),
                new Gson().toJson(model.networkTimerJson));

        model.setStartTime(0); // 这里重置0

        // 这里移除item
        for (Map.Entry<String, PagePerformanceModel> entry : map.entrySet()) {
            if (model == entry.getValue()) {
                map.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * 获取当前Item
     *
     * @param funcType
     * @return
     */
    private PagePerformanceModel getPagePerformanceModel(int funcType) {
        // Creates and stores an empty record on a miss, so every public setter works without a
        // prior setStartTime.
        PagePerformanceModel model = map.get(PageFunctionName.getFunctionName(funcType));
        if (model == null) {
            model = new PagePerformanceModel();
            map.put(PageFunctionName.getFunctionName(funcType), model);
        }
        return model;
    }

    /**
     * Fields default to 0 or null, so both durations of a fresh record compute to 0.
     */
    private class PagePerformanceModel {
        private long duration;
        private long startTime;
        private long endTime;
        private long networkStartTime;
        private long networkEndTime;
        private long networkDuration;
        private int type;
        private String pageName;
        private Map<String, Long> networkTimerJson;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getNetworkStartTime() {
            return networkStartTime;
        }

        public void setNetworkStartTime(long startTime) {
            this.networkStartTime = startTime;
        }

        public long getNetworkEndTime() {
            return networkEndTime;
        }

        public void setNetworkEndTime(long endTime) {
            this.networkEndTime = endTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getDuration() {
            // Yields 0 when end precedes start, e.g. start 1800 and end 1000; the computed value
            // is also cached in duration.
            if (getStartTime() >= 0 && getEndTime() >= getStartTime()) {
                this.duration = getEndTime() - getStartTime();
            } else {
                this.duration = 0;
            }
            return this.duration;
        }

        public long getNetworkDuration() {
            // With no network calls both times are 0 and the result is 0; a start with no end
            // leaves end 0 below start, also giving 0.
            if (getNetworkStartTime() >= 0 && getNetworkEndTime() >= getNetworkStartTime()) {
                this.networkDuration = getNetworkEndTime() - getNetworkStartTime();
            } else {
                this.networkDuration = 0;
            }
            return this.networkDuration;
        }

        public Map<String, Long> getNetworkTimerJson() {
            if (networkTimerJson == null) {
                networkTimerJson = new HashMap<>();
            }
            return networkTimerJson;
        }

        public void setNetworkTimerJson(Map<String, Long> networkTimerJson) {
            this.networkTimerJson = networkTimerJson;
        }
    }
}
