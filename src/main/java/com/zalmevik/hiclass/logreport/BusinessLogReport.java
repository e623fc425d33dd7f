/*
 * Builds analytics events for user actions. Each public report method takes a fresh map of shared
 * app, device and user fields from getPublicParams, adds the fields for one action, and passes the
 * map with a six-digit event code to ReportManager.getInstance(context).businessLogReport.
 * EventCode holds the codes and Attribute holds the map keys; both keep their fields private, so
 * only this class can use them. The other nested classes expose public constants that callers pass
 * in as plain arguments. Every value is sent as a String, and the class keeps no state between
 * calls, so the report methods can be called in any order.
 */
package com.zalmevik.hiclass.logreport;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.LearningRecordReport;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Used only through static methods; the nested classes are constant holders and never instantiated
 * here.
 */
public class BusinessLogReport {

    /**
     * Event codes given as the first argument to businessLogReport. Some codes are shared:
     * reportTrainToCourseKld and reportCourseKldOpen both send CLICK_TRAIN_TO_COURSE_KNOWLEDGE,
     * and courseKnowledgeOpen and competitionNewsOpen both send COURSE_KNOWLEDGE_OPEN. For those
     * events the receiver can tell the sources apart only by the attributes in the map.
     */
    private static class EventCode {
        private static final String HTTP_ERROR = "099198"; //网络异常
        private static final String APP_CRASH = "099199"; //APP端崩溃
        private static final String APP_START = "200000"; //首页

        private static final String COURSE_KNOWLEDGE_OPEN = "200001";//资源页面

        private static final String CLICK_HOME_TO_SEARCH = "201000"; //首页搜索进入资源页面
        private static final String CLICK_HOME_TO_SCAN = "201001"; //首页扫一扫进入资源页面
        private static final String CLICK_HOME_TO_COURSE_KNOWLEDGE = "201002"; //首页点击课程进入资源页面
        private static final String CLICK_HOME_TO_TASK = "201003"; //首页点击任务进入资源页面
        private static final String CLICK_HOME_TO_TEACHER = "201004"; //首页点击讲师进入资源页面
        private static final String CLICK_HOME_TO_TASK_TYPE = "201005"; //首页点击任务类型进入任务中心
        private static final String CLICK_HOME_TO_ALL_KNOWLEDGE = "201007"; //首页点击所有课程进入资源页面
        private static final String CLICK_HOME_TO_RANK = "201008"; //首页点击排行榜进入资源排行榜

        private static final String CLICK_TASK_CENTER_TO_TASK_TYPE = "203001"; //任务中心点击进入任务类型
        private static final String CLICK_TASK_CENTER_TO_TASK = "203002"; //任务中心点击进入任务
        private static final String CLICK_TASK_TYPE_TO_TASK = "203004"; //任务类型点击进入任务

        private static final String CLICK_EXAM_ENTER = "204000"; //考试进入
        private static final String CLICK_EXAM_TO_ANSWER_DETAIL = "204001"; //考试进入答案详情
        private static final String CLICK_EXAM_COMMIT = "204004"; //考试提交

        private static final String SCAN_TO_TASK = "205000"; //扫一扫免登录进入任务

        private static final String CLICK_TRAIN_TO_COURSE_KNOWLEDGE = "206000"; //培训进入资源
        private static final String CLICK_TRAIN_TO_TASK = "206001"; //培训进入任务

        private static final String CLICK_COURSE_KNOWLEDGE_DETAIL = "210001"; //课程详情点击资源
        private static final String CLICK_COURSE_DETAIL_TO_KNOWLEDGE = "210003"; //课程详情点击课程进入资源
        private static final String CLICK_COURSE_DETAIL_TO_TASK = "210004"; //课程详情点击课程进入任务
        private static final String CLICK_RECOMMEND_TO_COURSE_KNOWLEDGE = "210005"; //精品推荐进入资源

        /**
         * Sent by reportExercise with only the media id; CLICK_EXERCISE_COMPLETE below is the
         * matching code for reportExerciseComplete.
         */
        private static final String CLICK_EXERCISE = "210007";
        private static final String PLAY_START = "210008"; //播放开始
        private static final String PLAY_FINISH = "210009"; //播放完成
        /**
         * Sent by reportLearningRecord. Nothing in this class measures the thirty seconds; the
         * caller decides when to report.
         */
        private static final String STAYED_THIRTY_SECONDS = "210010"; //在资源页面停留30秒
        private static final String CLICK_EXERCISE_COMPLETE = "210012";


        private static final String CLICK_TEACHER_TO_COURSE_KNOWLEDGE = "220000"; //讲师信息页面点击课程进入资源页面
        private static final String CLICK_TEACHER_TO_COURSE_REFERENCE = "220002"; //讲师信息页面点击辅助资料进入资源页面

        private static final String CLICK_JOB_TO_COURSE_KNOWLEDGE = "230000"; //随堂作业进入资源页面
        private static final String CLICK_JOB_TO_TASK = "230001"; //随堂作业进入任务页面
        private static final String CLICK_COURSE_KNOWLEDGE_ALL_TO_COURSE_KNOWLEDGE = "240000"; //点击全部课程进入资源页面

        private static final String CLICK_NOTICE_TO_TASK = "260000"; //通知进入任务
        private static final String CLICK_NOTICE_TO_COMMENT = "260002"; //通知进入评论

        private static final String CLICK_MINE_RECORD_TO_COURSE_KNOWLEDGE = "270000"; //点击学习记录进入资源详情
        private static final String CLICK_MINE_COMMENT_TO_COURSE_KNOWLEDGE = "270001"; //点击我的评论进入资源详情
        private static final String CLICK_MINE_COLLECT_TO_COURSE_KNOWLEDGE = "270002"; //点击我的收藏进入资源详情
        private static final String CLICK_MINE_NOTE_TO_COURSE_KNOWLEDGE = "270003"; //点击学习笔记进入资源详情
        private static final String CLICK_MINE_DOWNLOAD_TO_COURSE_KNOWLEDGE = "270004"; //点击缓存进入资源详情


        //直播
        private static final String CLICK_LIVE_RECOVER_PLAY_START = "280000"; //进入直播回放页面
        private static final String CLICK_LIVE_RECOVER_PLAY_END = "280001"; //直播回放结束
        private static final String CLICK_LIVE_LIST = "280003"; //进入直播列表
        private static final String CLICK_LIVE_PLAYBACK_CLICK = "280004"; //点击某一直播回放

    }

    /**
     * Map keys for every field sent. The class is public but each key is private, so other classes
     * cannot build these entries themselves and must go through the report methods. Keys are
     * case-sensitive: most are lowercase, but the learning-record keys such as startTime and
     * kldCreditHours are camelCase. A changed spelling produces a different field on the receiving
     * side.
     */
    public static class Attribute { //属性字段名
        private static final String MEDIA_ID = "mediaid"; //课程/资源/讲师/任务ID
        private static final String MEDIA_TYPE = "mediatype"; //课程/资源
        /**
         * Holds the same string as DURATION, so a put under either constant would write the same
         * map entry.
         */
        private static final String DURATION_PLACEHOLDER_UNUSED = "duration";
        private static final String EVENT_TYPE = "eventtype"; //数据上报类型
        private static final String NETWORK_TYPE = "networktype"; //网络类型
        private static final String SUBSCRIBER_ID = "subscriberid"; // 用户账号
        private static final String MAC = "mac"; //Mac地址
        private static final String DEVICE_MSG = "devicemsg"; //设备型号
        private static final String FEATURE_CODE = "featurecode"; //机顶盒序列号
        private static final String CUSTOMER_ID = "customerid"; //用户统一标识
        private static final String APP_VERSION = "appversion"; //APP的versionname;
        private static final String VERSION = "version"; //部署类型
        private static final String DEVICE_ID = "deviceid"; //deviceid;
        private static final String DEVICE_TYPE = "devicetype"; //设备类型
        private static final String OS = "os"; //OS
        private static final String OS_VERSION = "osversion"; //OS版本号
        private static final String BRAND = "brand"; //品牌
        private static final String APPNAME = "appname"; //appname
        /**
         * Filled by getPublicParams when it builds the map, from UtilTools.getTimeInMillis.
         */
        private static final String EVENT_TIME = "eventtime"; //上报的时间:long类型的时间戳，精确到毫秒
        private static final String EVENT_CODE = "eventcode"; //事件编码
        private static final String EVENT_POS = "eventpos";//上报的区域编号
        private static final String SUBJECT_ID = "subjectid";//学科ID
        private static final String KNOWLEDGE_TYPE = "knowtype"; //knowtype
        private static final String PERIOD = "period"; //时间段参数
        private static final String LOG_STAMP = "logstamp";//上报日志的版本号
        private static final String APP_VERSION_CODE = "appversioncode";//版本号（必填）
        private static final String APP_PACKAGE = "apppackage";//包名（必填）
        /**
         * Filled only from the last slash-separated part of the record's credit string, and only
         * when that string is non-empty.
         */
        private static final String CREDITS = "credits";//资源课时（选填）
        private static final String KLD_CREDIT_HOURS = "kldCreditHours";//资源总学习课时（选填）
        private static final String START_TIME = "startTime";//开始时间(毫秒,选填)
        private static final String END_TIME = "endTime";//结束时间(毫秒,选填)
        private static final String LEARN_TIME = "learnTime";//学习时长(毫秒,选填)
        private static final String TOTAL_DURATION = "totalDuration";//总时长(毫秒,选填)
        private static final String SECTION_ID = "sectionId";
        private static final String COURSE_ID = "courseid";
        private static final String TRAIN_COURSE_ID = "traincourseid";
        private static final String EXCEPTION_MESSAGE = "exceptionmessage";
        private static final String OPERATION_NAME = "operationname";
        private static final String EXCEPTION_NAME = "exceptionname";
        private static final String EXCEPTION_INFO = "exceptioninfo";
        private static final String EXTRA_MESSAGE = "extramessage";
        private static final String TAB_ID = "tabid";
        private static final String TAB = "tab";
        private static final String TASK_TYPE = "tasktype";
        private static final String TASK_STATUS = "taskstatus";
        private static final String TRAIN_MODE = "trainmode";
        private static final String IF_VIEW = "ifview";
        private static final String TEST_SOURCE = "testsource";
        private static final String IS_FILE_PLAY = "isfileplay";
        private static final String TEACHER_ID = "teacherid";
        private static final String NOTIFY_TYPE = "notifytype";
        private static final String NOTIFY_MODE = "notifymode";
        private static final String VIDEO_QUALITY = "videoquality";
        private static final String BUTTON_NAME = "buttonname";
        private static final String DURATION = "duration";
    }

    /**
     * Values meant for the knowtype field. The report methods take the kind as a plain int and
     * never check it against these constants; competitionNewsOpen sends -1, which is none of them.
     */
    public static class KnowledgeType {
        public static final int IMAGE = 0;              //图片
        public static final int VIDEO = 1;              //视频
        public static final int AUDIO = 2;              //音频
        public static final int DOC = 3;                //doc
        public static final int ZIP = 4;                //课件包
        public static final int SCORM = 5;              //SCORM
        public static final int HTML = 6;               //html
    }

    /**
     * COURSE selects the branch in courseKnowledgeOpen, and COMPETITION_NEWS is written by
     * competitionNewsOpen. The value of KNOWLEDGE, 7, also appears as the literal "7" in
     * reportDownloadToCourseKld.
     */
    public static class MediaType {
        public static final int COURSE = 6;    //课程
        public static final int KNOWLEDGE = 7; //NEW资源

        public static final int COMPETITION_NEWS = 30; //竞赛通知
    }

    /**
     * The codes getTaskStatus switches on to pick a localized label. reportTaskCenterToTask
     * narrows its status to 0 or 1 before the lookup.
     */
    public static class TaskStatus {
        public static final int STATUS_READY = 0;//未开始
        public static final int STATUS_ONGOING = 1;//进行中
        public static final int STATUS_REVIEWING = 2;//审阅中
        public static final int STATUS_COMPLETE = 3;//已完成
        public static final int STATUS_ABSENT = 4;//缺席
    }

    /**
     * reportTaskCenterToTask maps task-center numbers 1 to 4 onto EXAM, TRAIN, COMMENT and
     * SIGN_UP. Every other task report forwards the caller's number unchanged.
     */
    public static class TaskType {
        public static final int PAPER = 1;
        public static final int QUESTION = 2;
        public static final int EXAM = 4;
        public static final int SIGN_UP = 8;
        public static final int TRAIN = 12;
        public static final int COMMENT = 13;

        public static final int JOB = 20;
    }

    /**
     * Values for the trainmode field used by reportTaskCenterToTask and reportTaskTypeToTask,
     * which forward the number without checking it.
     */
    public static class TrainMode {
        public static final int ONLINE = 1;
        public static final int OFFLINE = 2;
        public static final int MIX = 3;
    }

    /**
     * The only values getVideoQuality can return.
     */
    public static class VideoQuality {
        public static final int NORMAL = 1;
        public static final int HD = 2;
        public static final int BD = 3;
    }

    /**
     * Labels meant for the buttonName argument of reportCourseKldBtn. That method accepts any
     * string, and reportLivePlayBackClick writes its own fixed label instead of one of these.
     */
    public static class ButtonName {
        public static final String SHARE = "share";
        public static final String DOWNLOAD = "download";
        public static final String COMMENT = "comment";
        public static final String LIKE = "like";
        public static final String AUTHOR = "author";
        public static final String CONTRIBUTOR = "contributor";
        public static final String NOTE = "note";
        public static final String COLLECT = "collect";
    }

    /**
     * Serializes the String map with GsonUtil.mapToJson and delegates to the String overload. A
     * null map leaves exceptionInfo null, and the delegate stores that null as the value. A bare
     * null as the fourth argument matches both this overload and the String one, so it does not
     * compile without a cast.
     */
    public static void reportHttpError(String operationName, String url,
                                       String exceptionName, Map<String, String> map, String extraMessage) {
        Utils.getApp();
        String exceptionInfo = null;
        if (map != null) {
            exceptionInfo = GsonUtil.getInstance().mapToJson(map);
        }
        reportHttpError(operationName, url, exceptionName, exceptionInfo, extraMessage);
    }

    /**
     * Same as the Map<String, String> overload but for values of any type. It needs its own name
     * because Map<String, String> and Map<String, Object> erase to the same type and could not be
     * overloads.
     */
    public static void reportHttpErrorObject(String operationName, String url,
                                             String exceptionName, Map<String, Object> map, String extraMessage) {
        String exceptionInfo = null;
        if (map != null) {
            exceptionInfo = GsonUtil.getInstance().mapToJson(map);
        }
        reportHttpError(operationName, url, exceptionName, exceptionInfo, extraMessage);
    }

    /**
     * Every HTTP error report ends here. The context comes from Utils.getApp() instead of a
     * parameter, so callers need no Context. The url is stored under the exceptionmessage key, not
     * a url key. Any of the five arguments may be null and is kept as a null value in the HashMap.
     */
    public static void reportHttpError(String operationName, String url,
                                       String exceptionName, String exceptionInfo, String extraMessage) {
        Context context = Utils.getApp();
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.OPERATION_NAME, operationName);
        paramsMap.put(Attribute.EXCEPTION_MESSAGE, url);
        paramsMap.put(Attribute.EXCEPTION_NAME, exceptionName);
        paramsMap.put(Attribute.EXCEPTION_INFO, exceptionInfo);
        paramsMap.put(Attribute.EXTRA_MESSAGE, extraMessage);
        ReportManager.getInstance(context).businessLogReport(EventCode.HTTP_ERROR, paramsMap);
    }

    /**
     * APP启动
     */
    public static void reportAppStart() {
        // Takes no arguments: the context comes from Utils.getApp(), and the event carries only
        // the shared fields from getPublicParams.
        Context context = Utils.getApp();
        Map<String, String> paramsMap = getPublicParams(context);
        ReportManager.getInstance(context).businessLogReport(EventCode.APP_START, paramsMap);
    }

    /**
     * 首页搜索进入资源
     */
    public static void reportHomeSearchResult(Context context,
                                              long id,
                                              int kldType,
                                              long teacherId,
                                              int mediaType) {
        // Both mediaid and teacherid are always put, so the one that does not apply to the hit is
        // sent as whatever number the caller passes; for example, 0 goes out as "0".
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, id + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, kldType + "");
        paramsMap.put(Attribute.TEACHER_ID, teacherId + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_HOME_TO_SEARCH, paramsMap);
    }

    /**
     * 首页扫一扫
     */
    public static void reportScan(Context context) {
        // Carries only the shared fields; nothing about what was scanned is included.
        Map<String, String> paramsMap = getPublicParams(context);
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_HOME_TO_SCAN, paramsMap);
    }

    /**
     * 首页点击课程
     */
    public static void reportHomeCourseKld(Context context,
                                           long kldId,
                                           int kldType,
                                           int mediaType,
                                           long tabId) {
        // Each long or int becomes its decimal text through concatenation with "", so a kldId of
        // 1024 is sent as "1024".
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, kldId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, kldType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        paramsMap.put(Attribute.TAB_ID, tabId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_HOME_TO_COURSE_KNOWLEDGE, paramsMap);
    }

    /**
     * Turns a TaskStatus code into a label read from the app's string resources through
     * HiClassApp.getInstance(), not through the caller's context. The sent text therefore follows
     * the device language rather than being a fixed code. For example, status 1 yields the
     * R.string.ongoing text.
     */
    private static String getTaskStatus(int status) {
        // An unmatched code, such as 7 or -1, keeps this empty string, and callers still put it
        // into the map.
        String taskStatus = "";
        switch (status) {
            case TaskStatus.STATUS_ABSENT:
                taskStatus = HiClassApp.getInstance().getApplicationContext().getString(R.string.absent);
                break;
            case TaskStatus.STATUS_COMPLETE:
                taskStatus = HiClassApp.getInstance().getApplicationContext().getString(R.string.exam_complete);
                break;
            case TaskStatus.STATUS_ONGOING:
                taskStatus = HiClassApp.getInstance().getApplicationContext().getString(R.string.ongoing);
                break;
            case TaskStatus.STATUS_REVIEWING:
                taskStatus = HiClassApp.getInstance().getApplicationContext().getString(R.string.reviewing);
                break;
            case TaskStatus.STATUS_READY:
                taskStatus = HiClassApp.getInstance().getApplicationContext().getString(R.string.job_unstarted);
                break;
        }
        return taskStatus;
    }

    /**
     * 首页点击任务
     */
    public static void reportHomeTask(Context context,
                                      long taskId,
                                      int taskType,
                                      int taskStatus,
                                      long tabId) {
        // The status goes out as the localized label from getTaskStatus, not as a number; for
        // example, 3 sends the R.string.exam_complete text.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, taskId + "");
        paramsMap.put(Attribute.TASK_TYPE, taskType + "");
        paramsMap.put(Attribute.TASK_STATUS, getTaskStatus(taskStatus));
        paramsMap.put(Attribute.TAB_ID, tabId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_HOME_TO_TASK, paramsMap);
    }

    /**
     * 首页点击讲师
     */
    public static void reportHomeTeacher(Context context, long teacherId, long tabId) {
        // The teacher id goes under teacherid, and no mediaid is put for this event.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.TEACHER_ID, teacherId + "");
        paramsMap.put(Attribute.TAB_ID, tabId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_HOME_TO_TEACHER, paramsMap);
    }

    /**
     * 首页点击任务类型
     */
    public static void reportHomeTaskType(Context context, int taskType, long tabId) {
        // Unlike reportTaskCenterToTaskType, which uses the tasktype key, this method puts the
        // type number under mediaid, so the receiver must read it from there.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, taskType + ""); //切记上报的是任务类型:)
        paramsMap.put(Attribute.TAB_ID, tabId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_HOME_TO_TASK_TYPE, paramsMap);
    }

    /**
     * 首页点击全部课程
     */
    public static void reportHomeKldAll(Context context, long tabId) {
        // Only the tab id is added to the shared fields.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.TAB_ID, tabId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_HOME_TO_ALL_KNOWLEDGE, paramsMap);
    }

    /**
     * 首页点击排行榜
     */
    public static void reportHomeToRank(Context context, long tabId) {
        // Same fields as reportHomeKldAll; only the event code differs.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.TAB_ID, tabId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_HOME_TO_RANK, paramsMap);
    }

    /**
     * 任务中心点击任务类型
     */
    public static void reportTaskCenterToTaskType(Context context, int taskType) {
        // The caller's type number is forwarded as given, with none of the remapping that
        // reportTaskCenterToTask applies.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.TASK_TYPE, taskType + ""); //切记上报的是任务类型:)
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_TASK_CENTER_TO_TASK_TYPE, paramsMap);
    }

    /**
     * 任务中心点击任务
     */
    public static void reportTaskCenterToTask(Context context,
                                              long mediaId,
                                              int taskType,
                                              int taskStatus,
                                              int trainMode) {
        // 任务中心的类型编号换算为上报用的任务类型
        switch (taskType) {
            // For example, a task-center type 2 becomes TaskType.TRAIN, so "12" is sent. A value
            // outside 1 to 4 matches no case and is sent unchanged, so 5 stays "5".
            case 1:
                taskType = BusinessLogReport.TaskType.EXAM;
                break;
            case 2:
                taskType = BusinessLogReport.TaskType.TRAIN;
                break;
            case 3:
                taskType = BusinessLogReport.TaskType.COMMENT;
                break;
            case 4:
                taskType = BusinessLogReport.TaskType.SIGN_UP;
                break;
        }
        // Only status 1 survives; every other input, including 3, becomes 0. getTaskStatus
        // therefore yields either the ongoing label or the not-started label here. The parameter
        // is reassigned, so the caller's original value is never sent.
        switch (taskStatus) {
            case 1:
                taskStatus = 1;
                break;
            default:
                taskStatus = 0;
                break;
        }
        // The map is built after both remappings, so the fields carry the converted values.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.TASK_TYPE, taskType + ""); //切记上报的是任务类型:)
        paramsMap.put(Attribute.TASK_STATUS, getTaskStatus(taskStatus)); //任务状态
        paramsMap.put(Attribute.TRAIN_MODE, trainMode + ""); //1线上    2线下    3混合
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_TASK_CENTER_TO_TASK, paramsMap);
    }

    /**
     * 任务类型点击任务
     */
    public static void reportTaskTypeToTask(Context context, long mediaId, int taskType, int trainMode, String tab) {
        // The tab string is put as it is; a null tab is stored as a null value.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.TASK_TYPE, taskType + "");
        paramsMap.put(Attribute.TRAIN_MODE, trainMode + ""); //1线上    2线下    3混合
        paramsMap.put(Attribute.TAB, tab);
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_TASK_TYPE_TO_TASK, paramsMap);
    }

    /**
     * 考试页面进入
     */
    public static void reportExamStart(Context context, long mediaId, int ifView) {
        // ifView is forwarded as a number without interpretation.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.IF_VIEW, ifView + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_EXAM_ENTER, paramsMap);
    }

    /**
     * 考试进入答案详情
     */
    public static void reportExamToAnswerDetail(Context context, long mediaId) {
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_EXAM_TO_ANSWER_DETAIL, paramsMap);
    }

    /**
     * 考试页面提交
     */
    public static void reportExamCommit(Context context, long mediaId, int ifView) {
        // Same fields as reportExamStart; only the event code differs.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.IF_VIEW, ifView + "");

        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_EXAM_COMMIT, paramsMap);
    }

    /**
     * 扫一扫免登录
     */
    public static void reportScanToTask(Context context, long mediaId, int taskType) {
        // Sends the task type number unchanged, without the remapping done in
        // reportTaskCenterToTask.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.TASK_TYPE, taskType + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.SCAN_TO_TASK, paramsMap);
    }

    public static void reportTrainToCourseKld(Context context,
                                              long mediaId,
                                              int kldType,
                                              int mediaType,
                                              long courseId,
                                              long trainCourseId) {
        // Carries both the course id and the training-course id, which reportCourseKldOpen leaves
        // out under the same event code.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, kldType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        paramsMap.put(Attribute.COURSE_ID, courseId + "");
        paramsMap.put(Attribute.TRAIN_COURSE_ID, trainCourseId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_TRAIN_TO_COURSE_KNOWLEDGE, paramsMap);
    }

    public static void reportCourseKldOpen(Context context, long mediaId, int kldType, int mediaType) {
        // Sends under the same event code as reportTrainToCourseKld but without courseid and
        // traincourseid. On the receiving side those two keys are absent rather than zero.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, kldType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_TRAIN_TO_COURSE_KNOWLEDGE, paramsMap);
    }

    public static void reportTrainToTask(Context context,
                                         long mediaId,
                                         int taskType,
                                         int taskStatus,
                                         long trainCourseId) {
        // The status is converted to a localized label by getTaskStatus, as in reportHomeTask.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.TASK_TYPE, taskType + "");
        paramsMap.put(Attribute.TASK_STATUS, getTaskStatus(taskStatus));
        paramsMap.put(Attribute.TRAIN_COURSE_ID, trainCourseId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_TRAIN_TO_TASK, paramsMap);
    }

    public static void reportCourseKldBtn(Context context,
                                          long mediaId,
                                          int knowledgeType,
                                          int mediaType,
                                          String buttonName) {
        // buttonName is put without any check against the ButtonName constants, so any string, or
        // null, is stored.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, knowledgeType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        paramsMap.put(Attribute.BUTTON_NAME, buttonName);
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_COURSE_KNOWLEDGE_DETAIL, paramsMap);
    }

    public static void reportCourseToKld(Context context,
                                         long mediaId,
                                         int knowledgeType,
                                         long courseId) {
        // Puts no mediatype; the course id is sent with the resource id and kind.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, knowledgeType + "");
        paramsMap.put(Attribute.COURSE_ID, courseId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_COURSE_DETAIL_TO_KNOWLEDGE, paramsMap);
    }

    public static void reportCourseToTask(Context context,
                                          long mediaId,
                                          int taskType,
                                          int taskStatus,
                                          long courseId) {
        // The status goes out as a getTaskStatus label, and an unknown code sends an empty string.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.TASK_TYPE, taskType + "");
        paramsMap.put(Attribute.TASK_STATUS, getTaskStatus(taskStatus));
        paramsMap.put(Attribute.COURSE_ID, courseId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_COURSE_DETAIL_TO_TASK, paramsMap);
    }

    public static void reportRecommendToCourseKld(Context context,
                                                  long mediaId,
                                                  int kldType,
                                                  int mediaType) {
        // Carries the same three fields as the other resource-entry reports; only the event code
        // differs.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, kldType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_RECOMMEND_TO_COURSE_KNOWLEDGE, paramsMap);
    }

    public static void reportExercise(Context context, long mediaId) {
        // Only the media id is added.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_EXERCISE, paramsMap);
    }

    //换算视频清晰度
    public static int getVideoQuality(int definition) {
        // Maps definition codes onto the three reported levels. 1 and 11 give NORMAL, 21 gives HD,
        // 31 and 41 give BD, and every other value, including 0 or a negative, falls back to
        // NORMAL. For example, getVideoQuality(31) returns 3. The result fits the videoQuality
        // parameter of reportPlayStart and reportPlayFinish, which do no conversion themselves.
        int quality = VideoQuality.NORMAL;
        switch (definition) {
            case 1:
                quality = VideoQuality.NORMAL;
                break;
            case 11:
                quality = VideoQuality.NORMAL;
                break;
            case 21:
                quality = VideoQuality.HD;
                break;
            case 31:
                quality = VideoQuality.BD;
                break;
            case 41:
                quality = VideoQuality.BD;
                break;
            default:
                quality = VideoQuality.NORMAL;
                break;
        }
        return quality;
    }

    //视频在线学习课程/资源
    public static void reportPlayStart(Context context,
                                       long mediaId,
                                       int kldType,
                                       long courseId,
                                       long trainCourseId,
                                       int videoQuality,
                                       boolean isFilePlay,
                                       int networkType) {
        // isFilePlay becomes "true" or "false". videoQuality and networkType are sent as given, so
        // a raw definition code passed here would go out as it is.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, kldType + "");
        paramsMap.put(Attribute.COURSE_ID, courseId + "");
        paramsMap.put(Attribute.TRAIN_COURSE_ID, trainCourseId + "");
        paramsMap.put(Attribute.VIDEO_QUALITY, videoQuality + "");
        paramsMap.put(Attribute.IS_FILE_PLAY, isFilePlay + "");
        paramsMap.put(Attribute.NETWORK_TYPE, networkType + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.PLAY_START, paramsMap);
    }

    public static void reportPlayFinish(Context context,
                                        long mediaId,
                                        int kldType,
                                        long courseId,
                                        long trainCourseId,
                                        int videoQuality,
                                        boolean isFilePlay,
                                        int networkType,
                                        long duration) {
        // Same fields as reportPlayStart plus duration. The duration is sent exactly as given,
        // whereas reportLiveRecoverPlayerEnd divides by 1000 first.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, kldType + "");
        paramsMap.put(Attribute.COURSE_ID, courseId + "");
        paramsMap.put(Attribute.TRAIN_COURSE_ID, trainCourseId + "");
        paramsMap.put(Attribute.VIDEO_QUALITY, videoQuality + "");
        paramsMap.put(Attribute.IS_FILE_PLAY, isFilePlay + "");
        paramsMap.put(Attribute.NETWORK_TYPE, networkType + "");
        paramsMap.put(Attribute.DURATION, duration + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.PLAY_FINISH, paramsMap);
    }

    public static void reportLearningRecord(Context context,
                                            LearningRecordReport learningRecordReport) {
        // learningRecordReport must be non-null, because its getters are called at once. If a
        // getter returns a null object, concatenation with "" sends the text "null" rather than
        // leaving the key out.
        Map<String, String> paramsMap = getPublicParams(context);
        // The record's trainInfoId goes under traincourseid, courseKLDId under courseid, and kldId
        // under mediaid.
        paramsMap.put(Attribute.TRAIN_COURSE_ID, learningRecordReport.getTrainInfoId() + "");
        paramsMap.put(Attribute.COURSE_ID, learningRecordReport.getCourseKLDId() + "");
        paramsMap.put(Attribute.SECTION_ID, learningRecordReport.getSectionId() + "");
        paramsMap.put(Attribute.MEDIA_ID, learningRecordReport.getKldId() + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, learningRecordReport.getKldType() + "");
        paramsMap.put(Attribute.START_TIME, learningRecordReport.getStartTime() + "");
        paramsMap.put(Attribute.END_TIME, learningRecordReport.getEndTime() + "");
        paramsMap.put(Attribute.LEARN_TIME, learningRecordReport.getLearnTime() + "");
        paramsMap.put(Attribute.TOTAL_DURATION, learningRecordReport.getTotalDuration() + "");
        paramsMap.put(Attribute.KLD_CREDIT_HOURS, learningRecordReport.getKldCreditHours() + "");
        // Only the part after the last slash is sent: "2/10" gives "10", and "5" gives "5". "abc/"
        // gives "abc" because split drops trailing empty strings. A string of only slashes splits
        // into an empty array, which the length check guards. An empty or null credit string adds
        // no credits key at all.
        String creditString = learningRecordReport.getCredit();
        if (!TextUtils.isEmpty(creditString)) {
            String[] creditArray = creditString.split("/");
            if (creditArray.length > 0) {
                paramsMap.put(Attribute.CREDITS, creditArray[creditArray.length - 1]);
            }
        }
        ReportManager.getInstance(context).businessLogReport(EventCode.STAYED_THIRTY_SECONDS, paramsMap);
    }

    public static void courseKnowledgeOpen(Context context, LearningRecordReport learningRecordReport) {
        // Reports an opened item from the record's child id, child type and source type, plus the
        // same credits handling as reportLearningRecord. Its event code is shared with
        // competitionNewsOpen.
        Map<String, String> paramsMap = getPublicParams(context);
        if (learningRecordReport.getParentType() == MediaType.COURSE) {
            paramsMap.put(Attribute.MEDIA_ID, learningRecordReport.getChildId() + "");
            paramsMap.put(Attribute.MEDIA_TYPE, learningRecordReport.getChildType() + "");
            paramsMap.put(Attribute.KNOWLEDGE_TYPE, learningRecordReport.getSourceType() + "");
        } else {
            paramsMap.put(Attribute.MEDIA_ID, learningRecordReport.getChildId() + "");
            paramsMap.put(Attribute.MEDIA_TYPE, learningRecordReport.getChildType() + "");
            paramsMap.put(Attribute.KNOWLEDGE_TYPE, learningRecordReport.getSourceType() + "");
        }
        // Same last-segment rule as in reportLearningRecord; for example, "1/3" sends "3".
        String creditString = learningRecordReport.getCredit();
        if (!TextUtils.isEmpty(creditString)) {
            String[] creditArray = creditString.split("/");
            if (creditArray.length > 0) {
                paramsMap.put(Attribute.CREDITS, creditArray[creditArray.length - 1]);
            }
        }
        ReportManager.getInstance(context).businessLogReport(EventCode.COURSE_KNOWLEDGE_OPEN, paramsMap);
    }

    public static void competitionNewsOpen(Context context, long newsId) {
        // String.valueOf produces the same text as concatenation with "". mediatype is fixed to
        // MediaType.COMPETITION_NEWS and knowtype to -1, which separates these events from
        // resource openings under the shared code.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, String.valueOf(newsId));
        paramsMap.put(Attribute.MEDIA_TYPE, String.valueOf(MediaType.COMPETITION_NEWS));
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, String.valueOf(-1));
        ReportManager.getInstance(context).businessLogReport(EventCode.COURSE_KNOWLEDGE_OPEN, paramsMap);
    }

    public static void reportExerciseComplete(Context context, long mediaId) {
        // Only the media id is added, as in reportExercise.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_EXERCISE_COMPLETE, paramsMap);
    }

    public static void reportTeacherToCourseKld(Context context,
                                                long mediaId,
                                                int knowledgeType,
                                                int mediaType,
                                                long teacherId) {
        // The teacher id travels with the resource fields, so the receiver can link the item to
        // the teacher page it came from.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, knowledgeType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        paramsMap.put(Attribute.TEACHER_ID, teacherId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_TEACHER_TO_COURSE_KNOWLEDGE, paramsMap);
    }

    public static void reportTeacherToReference(Context context,
                                                long mediaId,
                                                long teacherId) {
        // Puts no knowtype or mediatype, only the item id and the teacher id.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.TEACHER_ID, teacherId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_TEACHER_TO_COURSE_REFERENCE, paramsMap);
    }

    public static void reportJobToCourseKld(Context context,
                                            long mediaId,
                                            int knowledgeType,
                                            int mediaType) {
        // Same three resource fields as the other entry reports; only the event code differs.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, knowledgeType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_JOB_TO_COURSE_KNOWLEDGE, paramsMap);
    }

    public static void reportJobToTask(Context context,
                                       long mediaId,
                                       int taskType,
                                       int taskStatus) {
        // Unlike the other task reports, the status goes out as its raw number, for example 3 as
        // "3", not as a getTaskStatus label.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.TASK_TYPE, taskType + "");
        paramsMap.put(Attribute.TASK_STATUS, taskStatus + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_JOB_TO_TASK, paramsMap);
    }

    public static void reportAllToCourseKld(Context context,
                                            long mediaId,
                                            int knowledgeType,
                                            int mediaType) {
        // Same three resource fields as the other entry reports; only the event code differs.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, knowledgeType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_COURSE_KNOWLEDGE_ALL_TO_COURSE_KNOWLEDGE, paramsMap);

    }

    public static void reportNotifyToTask(Context context,
                                          long mediaId,
                                          int taskType,
                                          String notifyType,
                                          int notifyMode) {
        // notifyType is a String stored unchanged, null included, while notifyMode becomes its
        // decimal text.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.TASK_TYPE, taskType + "");
        paramsMap.put(Attribute.NOTIFY_TYPE, notifyType);
        paramsMap.put(Attribute.NOTIFY_MODE, notifyMode + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_NOTICE_TO_TASK, paramsMap);
    }

    public static void reportNotifyToCourseKld(Context context,
                                               long mediaId,
                                               int knowledgeType,
                                               int mediaType,
                                               int notifyMode) {
        // Sent under CLICK_NOTICE_TO_COMMENT. It carries the resource fields and the notify mode
        // but no notify type.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, knowledgeType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        paramsMap.put(Attribute.NOTIFY_MODE, notifyMode + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_NOTICE_TO_COMMENT, paramsMap);
    }

    public static void reportRecordToCourseKld(Context context,
                                               long mediaId,
                                               int knowledgeType,
                                               int mediaType) {
        // This method and the next three share one shape: id, kind and media type. Only the event
        // code differs.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, knowledgeType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_MINE_RECORD_TO_COURSE_KNOWLEDGE, paramsMap);
    }

    public static void reportCommentToCourseKld(Context context,
                                                long mediaId,
                                                int knowledgeType,
                                                int mediaType) {
        // Same fields as reportRecordToCourseKld, under the comment event code.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, knowledgeType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_MINE_COMMENT_TO_COURSE_KNOWLEDGE, paramsMap);
    }

    public static void reportCollectToCourseKld(Context context,
                                                long mediaId,
                                                int knowledgeType,
                                                int mediaType) {
        // Same fields as reportRecordToCourseKld, under the collect event code.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, knowledgeType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_MINE_COLLECT_TO_COURSE_KNOWLEDGE, paramsMap);
    }

    public static void reportNoteToCourseKld(Context context,
                                             long mediaId,
                                             int knowledgeType,
                                             int mediaType) {
        // Same fields as reportRecordToCourseKld, under the note event code.
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, knowledgeType + "");
        paramsMap.put(Attribute.MEDIA_TYPE, mediaType + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_MINE_NOTE_TO_COURSE_KNOWLEDGE, paramsMap);
    }

    public static void reportDownloadToCourseKld(Context context,
                                                 long mediaId,
                                                 int knowledgeType) {
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        paramsMap.put(Attribute.KNOWLEDGE_TYPE, knowledgeType + "");
        // The media type is fixed to "7", the value of MediaType.KNOWLEDGE, so the caller does not
        // supply one.
        paramsMap.put(Attribute.MEDIA_TYPE, "7");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_MINE_DOWNLOAD_TO_COURSE_KNOWLEDGE, paramsMap);
    }

    /**
     * 直播回放开始
     */
    public static void reportLiveRecoverPlayerStart(Context context, long mediaId) {
        Map<String, String> paramsMap = getPublicParams(context);
        // Only the media id is added.
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_LIVE_RECOVER_PLAY_START, paramsMap);
    }

    /**
     * 直播回放结束
     */
    public static void reportLiveRecoverPlayerEnd(Context context, long mediaId, long duration) {
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        // Integer division by 1000 drops the remainder before the value becomes text, so 125400 is
        // sent as "125" and 999 as "0". The division happens first because / binds tighter than +.
        paramsMap.put(Attribute.DURATION, duration / 1000 + "");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_LIVE_RECOVER_PLAY_END, paramsMap);
    }

    /**
     * 直播列表进入
     */
    public static void reportLiveList(Context context) {
        // Carries only the shared fields.
        Map<String, String> paramsMap = getPublicParams(context);
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_LIVE_LIST, paramsMap);
    }

    /**
     * 点击某一条直播回放进入
     */
    public static void reportLivePlayBackClick(Context context, long mediaId) {
        Map<String, String> paramsMap = getPublicParams(context);
        paramsMap.put(Attribute.MEDIA_ID, mediaId + "");
        // Writes a fixed label instead of a ButtonName constant.
        paramsMap.put(Attribute.BUTTON_NAME, "回放");
        ReportManager.getInstance(context).businessLogReport(EventCode.CLICK_LIVE_PLAYBACK_CLICK, paramsMap);
    }

    /**
     * Builds a new HashMap on every call, so each report owns its map and later puts only add
     * keys. None of the report methods puts any key set here, so the shared fields reach
     * businessLogReport unchanged.
     */
    private static Map<String, String> getPublicParams(Context context) {
        Map<String, String> paramsMap = new HashMap<>();
        // With a null context, the app version code, version name, package, MAC, device id and
        // feature code keys are left out entirely, while the remaining shared fields are still
        // added.
        if (context != null) {
            paramsMap.put(Attribute.APP_VERSION_CODE, UtilTools.getVersionCode(context) + "");
            paramsMap.put(Attribute.APP_VERSION, UtilTools.getVersionName(context));
            paramsMap.put(Attribute.APP_PACKAGE, UtilTools.getPackageName(context));
            paramsMap.put(Attribute.MAC, UtilTools.getMacAddress(context));
            String deviceId = UtilTools.getDeviceId(context);
            paramsMap.put(Attribute.DEVICE_ID, deviceId);
            // featurecode is the first 24 characters of the device id, and only when the id is
            // longer than 24. An id of 24 characters or fewer, an empty id or a null id gets no
            // featurecode key; isEmpty also catches null before length() is called. For a
            // 32-character id, substring(0, 24) keeps characters 0 to 23.
            if (!TextUtils.isEmpty(deviceId) && deviceId.length() > 24) {
                paramsMap.put(Attribute.FEATURE_CODE, deviceId.substring(0, 24));
            }
        }
        // The timestamp is taken when this map is built.
        paramsMap.put(Attribute.EVENT_TIME, UtilTools.getTimeInMillis() + "");
        // This literal and the version literal below go into every event, so changing either
        // changes all reports at once.
        paramsMap.put(Attribute.LOG_STAMP, "139");
        paramsMap.put(Attribute.SUBSCRIBER_ID, SPUtil.getInstance().getSubscriberId());
        // The customer id is concatenated with "", so a null object value would be sent as the
        // text "null".
        paramsMap.put(Attribute.CUSTOMER_ID, SPUtil.getInstance().getCustomerId() + "");
        // The model, brand and SDK level come from android.os.Build. osversion is the integer API
        // level, not the release name.
        paramsMap.put(Attribute.DEVICE_MSG, Build.MODEL);
        paramsMap.put(Attribute.VERSION, "6.0");
        // devicetype and os are both fixed to "Android".
        paramsMap.put(Attribute.DEVICE_TYPE, "Android");
        paramsMap.put(Attribute.OS, "Android");
        paramsMap.put(Attribute.OS_VERSION, Build.VERSION.SDK_INT + "");
        paramsMap.put(Attribute.BRAND, Build.BRAND);
        paramsMap.put(Attribute.APPNAME, UtilTools.getAppSimpleName());
        return paramsMap;
    }
}
