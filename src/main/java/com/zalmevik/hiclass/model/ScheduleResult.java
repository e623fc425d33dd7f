/*
 * Holds a schedule response: a list of Task entries carried alongside the fields inherited from
 * CommonResult, with each Task holding one scheduled item's timing, exam, homework and
 * offline-class results. Task extends BaseNode so a node-based list adapter can show it, but
 * getChildNode returns null, so tasks appear as leaves even when subTasks is filled. Most members
 * are plain getters and setters. A few derive values: the sign-in mode from attendanceRequires,
 * the pass flag from the task type, a cached date label, a same-day check and the latest of
 * several commit timestamps. AttendanceRequires keeps its coordinates as strings and parses them
 * only when a location check is asked for.
 */
package com.zalmevik.hiclass.model;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zalmevik.hiclass.util.LocationUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.List;

/**
 * The task list sits beside whatever status fields CommonResult supplies; getData returns the list
 * as stored and gives null if nothing was ever set.
 */
public class ScheduleResult extends CommonResult {


    private List<Task> data;

    public List<Task> getData() {
        return data;
    }

    public void setData(List<Task> data) {
        this.data = data;
    }

    /**
     * One schedule entry; the same type is reused for nested entries through subTasks.
     */
    public static class Task extends BaseNode {
        private long taskId;
        private String taskName;
        /**
         * getTimeStr treats a value of zero or less as "no start time", and isToday compares this
         * value with the current millisecond time divided by 1000, so it must be held in that same
         * unit.
         */
        private long startTime;
        private long endTime;
        private double progress;
        private int taskType;
        private int studyType;
        private int offclassExceptStatus;
        private int workStatus;//作业抽考状态
        private int pass;//作业抽考是否合格
        private int useTimes;//考试使用减分次数
        private int totalTimes;//考试减分总次数
        private double totalScore;//考试总减分
        private int examAvaiNum;
        private int examAllowNum;
        private int examStatus;
        private double examScore;
        private double examPassScore;
        private double examTotalScore;
        private int allowViewScore;
        /**
         * When this is null, getDutyType reports 0, meaning no sign-in is needed.
         */
        private AttendanceRequires attendanceRequires;
        /**
         * The five timestamps below, commitTime through questionCommitTime, are merged by
         * getCommitTime into a single latest value.
         */
        private long curTime;
        private long commitTime;
        private long workJobCommitTime;
        private long attendanceLastExeTime;
        private long attendanceExeTime;
        private long questionCommitTime;
        private long sceneId;
        private double offResultScore;
        private int offResultEvalType;
        private int offResultPass;
        private double offResultTotalScore;
        private int offResultStatus;
        private int offlineClassScore;
        private int offlineClassResult;
        private String lecturer;
        private long resourceId;
        private int resourceType;
        private String docType;

        private double totalCredit;
        private double completedCredit;
        private long totalCreditHours;
        private long completedCreditHours;
        private String classPicUrl;
        /**
         * Nested tasks are stored here but are not returned by getChildNode, so the node adapter
         * does not expand them on its own.
         */
        private List<Task> subTasks;
        private int taskCompleteStatus;

        /**
         * The exam details use the ExamInfo type nested in TrainingDetailListResult rather than a
         * type of this class.
         */
        private TrainingDetailListResult.ExamInfo examInfo;

        public TrainingDetailListResult.ExamInfo getExamInfo() {
            return examInfo;
        }

        public void setExamInfo(TrainingDetailListResult.ExamInfo examInfo) {
            this.examInfo = examInfo;
        }

        public int getUseTimes() {
            return useTimes;
        }

        public void setUseTimes(int useTimes) {
            this.useTimes = useTimes;
        }

        public int getTotalTimes() {
            return totalTimes;
        }

        public void setTotalTimes(int totalTimes) {
            this.totalTimes = totalTimes;
        }

        public double getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(double totalScore) {
            this.totalScore = totalScore;
        }

        public long getSceneId() {
            return sceneId;
        }

        public void setSceneId(long sceneId) {
            this.sceneId = sceneId;
        }

        public int getPass() {
            return pass;
        }

        public void setPass(int pass) {
            this.pass = pass;
        }

        /**
         * Returning null tells the node adapter this entry has no children, whatever subTasks
         * holds.
         */
        @Override
        public List<BaseNode> getChildNode() {
            return null;
        }

        /**
         * Cache for getTimeStr. Being transient, it is left out of Java serialization, and
         * setTimeStr can preset or clear it.
         */
        private transient String timeStr;
        /**
         * Marks an entry the list uses as a date row instead of a real task; it stays false unless
         * setDateItem is called.
         */
        private transient boolean dateItem = false;


        //0无须签 1地理位置签到  2密码签到  3位置密码签到
        public int getDutyType() {
            // Without any attendance requirements the task needs no sign-in at all.
            if (attendanceRequires == null) return 0;
            // TextUtils.isEmpty is true for null or a zero-length string, so a missing password
            // takes the location-only branch.
            if (TextUtils.isEmpty(attendanceRequires.getPassword())) {
                //非密码签到
                if (TextUtils.isEmpty(attendanceRequires.getLatitude()) || TextUtils.isEmpty(attendanceRequires.getLongitude())) {
                    // A location counts only when both latitude and longitude are non-empty; if
                    // either is missing, this branch falls back to no sign-in.
                    return 0;
                }
                return 1;
            } else {
                //密码签到
                if (TextUtils.isEmpty(attendanceRequires.getLatitude()) || TextUtils.isEmpty(attendanceRequires.getLongitude())) {
                    // Example: password "abc" with an empty longitude gives 2 (password only); if
                    // both coordinates are set as well, the result is 3.
                    return 2;
                }
                return 3;
            }
        }

        /**
         * Exam tasks (type 3) pass when examScore is at least examPassScore, so 60 against a pass
         * mark of 60 returns true. Every other type, 11 included, passes only when offResultPass
         * equals 1.
         */
        public boolean isPassed() {
            if (taskType == 3) return examScore >= examPassScore;
            else if (taskType == 11) return offResultPass  == 1 ;
            return offResultPass == 1;
        }

        /**
         * Builds the label lazily and caches it. Once filled, later changes to startTime do not
         * refresh it until setTimeStr clears it to an empty value.
         */
        public String getTimeStr() {
            if (TextUtils.isEmpty(timeStr)) {
                // A start time of zero or below shows "-" instead of a month-day label.
                if (startTime <= 0) timeStr = "-";
                else timeStr = TimeUtil.getMonthDay(startTime);
            }
            return timeStr;
        }

        /**
         * Both sides are turned into a day string by TimeUtil.getDayDate, and the two strings are
         * then compared for equality.
         */
        public boolean isToday() {
            //判断是否为当天的课
            return TimeUtil.getDayDate(UtilTools.getTimeInMillis() / 1000).equals(TimeUtil.getDayDate(startTime));
        }

        public boolean isDateItem() {
            return dateItem;
        }

        /**
         * Has no effect on any other field; it only changes what isDateItem reports.
         */
        public void setDateItem(boolean dateItem) {
            this.dateItem = dateItem;
        }

        public long getCurTime() {
            return curTime;
        }

        public void setCurTime(long curTime) {
            this.curTime = curTime;
        }

        public int getTaskType() {
            return taskType;
        }

        public void setTaskType(int taskType) {
            this.taskType = taskType;
        }

        public int getStudyType() {
            return studyType;
        }

        public void setStudyType(int studyType) {
            this.studyType = studyType;
        }

        public long getTaskId() {
            return taskId;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }


        public AttendanceRequires getAttendanceRequires() {
            return attendanceRequires;
        }

        public void setAttendanceRequires(AttendanceRequires attendanceRequires) {
            this.attendanceRequires = attendanceRequires;
        }

        public int getOffclassExceptStatus() {
            return offclassExceptStatus;
        }

        public void setOffclassExceptStatus(int offclassExceptStatus) {
            this.offclassExceptStatus = offclassExceptStatus;
        }

        public int getExamAvaiNum() {
            return examAvaiNum;
        }

        public void setExamAvaiNum(int examAvaiNum) {
            this.examAvaiNum = examAvaiNum;
        }

        public int getExamAllowNum() {
            return examAllowNum;
        }

        public void setExamAllowNum(int examAllowNum) {
            this.examAllowNum = examAllowNum;
        }

        public int getExamStatus() {
            return examStatus;
        }

        public void setExamStatus(int examStatus) {
            this.examStatus = examStatus;
        }

        public double getExamScore() {
            return examScore;
        }

        public void setExamScore(double examScore) {
            this.examScore = examScore;
        }

        public double getExamPassScore() {
            return examPassScore;
        }

        public void setExamPassScore(double examPassScore) {
            this.examPassScore = examPassScore;
        }

        public int getAllowViewScore() {
            return allowViewScore;
        }

        public void setAllowViewScore(int allowViewScore) {
            this.allowViewScore = allowViewScore;
        }

        public int getWorkStatus() {
            return workStatus;
        }

        public void setWorkStatus(int workStatus) {
            this.workStatus = workStatus;
        }

        /**
         * Returns the latest of five timestamps rather than commitTime alone. Example: commitTime
         * 100, attendanceLastExeTime 250 and the rest 0 give 250. With all five at 0 the result is
         * 0.
         */
        public long getCommitTime() {
            return Math.max(Math.max(Math.max(Math.max(commitTime, attendanceLastExeTime), questionCommitTime), workJobCommitTime), attendanceExeTime);
        }

        /**
         * Sets only commitTime, so getCommitTime can still return a larger value taken from one of
         * the other four timestamps.
         */
        public void setCommitTime(long commitTime) {
            this.commitTime = commitTime;
        }

        public double getOffResultScore() {
            return offResultScore;
        }

        public void setOffResultScore(double offResultScore) {
            this.offResultScore = offResultScore;
        }

        public double getOffResultTotalScore() {
            return offResultTotalScore;
        }

        public void setOffResultTotalScore(double offResultTotalScore) {
            this.offResultTotalScore = offResultTotalScore;
        }

        public int getOffResultPass() {
            return offResultPass;
        }

        public void setOffResultPass(int offResultPass) {
            this.offResultPass = offResultPass;
        }

        public double getExamTotalScore() {
            return examTotalScore;
        }

        public void setExamTotalScore(double examTotalScore) {
            this.examTotalScore = examTotalScore;
        }

        public int getOffResultEvalType() {
            return offResultEvalType;
        }

        public void setOffResultEvalType(int offResultEvalType) {
            this.offResultEvalType = offResultEvalType;
        }

        public int getOfflineClassScore() {
            return offlineClassScore;
        }

        public void setOfflineClassScore(int offlineClassScore) {
            this.offlineClassScore = offlineClassScore;
        }

        public int getOfflineClassResult() {
            return offlineClassResult;
        }

        public void setOfflineClassResult(int offlineClassResult) {
            this.offlineClassResult = offlineClassResult;
        }

        public int getOffResultStatus() {
            return offResultStatus;
        }

        public void setOffResultStatus(int offResultStatus) {
            this.offResultStatus = offResultStatus;
        }

        public String getLecturer() {
            return lecturer;
        }

        public void setLecturer(String lecturer) {
            this.lecturer = lecturer;
        }

        /**
         * Overrides the cached label; passing null or an empty string makes the next getTimeStr
         * rebuild it from startTime.
         */
        public void setTimeStr(String timeStr) {
            this.timeStr = timeStr;
        }

        public long getResourceId() {
            return resourceId;
        }

        public void setResourceId(long resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceType() {
            return resourceType;
        }

        public void setResourceType(int resourceType) {
            this.resourceType = resourceType;
        }

        public String getDocType() {
            return docType;
        }

        public void setDocType(String docType) {
            this.docType = docType;
        }

        public double getTotalCredit() {
            return totalCredit;
        }

        public void setTotalCredit(double totalCredit) {
            this.totalCredit = totalCredit;
        }

        public double getCompletedCredit() {
            return completedCredit;
        }

        public void setCompletedCredit(double completedCredit) {
            this.completedCredit = completedCredit;
        }

        public long getTotalCreditHours() {
            return totalCreditHours;
        }

        public void setTotalCreditHours(long totalCreditHours) {
            this.totalCreditHours = totalCreditHours;
        }

        public long getCompletedCreditHours() {
            return completedCreditHours;
        }

        public void setCompletedCreditHours(long completedCreditHours) {
            this.completedCreditHours = completedCreditHours;
        }

        public double getProgress() {
            return progress;
        }

        public void setProgress(double progress) {
            this.progress = progress;
        }

        public String getClassPicUrl() {
            return classPicUrl;
        }

        public void setClassPicUrl(String classPicUrl) {
            this.classPicUrl = classPicUrl;
        }

        /**
         * Can be null when no nested tasks were supplied; callers must check before iterating.
         */
        public List<Task> getSubTasks() {
            return subTasks;
        }

        public void setSubTasks(List<Task> subTasks) {
            this.subTasks = subTasks;
        }

        public int getTaskCompleteStatus() {
            return taskCompleteStatus;
        }

        public void setTaskCompleteStatus(int taskCompleteStatus) {
            this.taskCompleteStatus = taskCompleteStatus;
        }
    }


    /**
     * Sign-in requirements for a task: a centre point with a radius, a time window, a late-arrival
     * threshold and an optional password.
     */
    public static class AttendanceRequires {
        /**
         * Kept as strings; getDutyType checks them for emptiness, and inRange parses them into
         * doubles.
         */
        private String longitude;
        private String latitude;
        /**
         * Passed unchanged to LocationUtil.inRange as the allowed distance from the stored point.
         */
        private long radius;
        private String locationName;
        private long startTime;
        private long endTime;
        private long lateArrivalThreshold;
        /**
         * A non-empty value moves getDutyType into the password modes, 2 or 3.
         */
        private String password;

        /**
         * Checks a given position against the stored centre point. The stored coordinates go to
         * LocationUtil.inRange first, followed by radius and then the caller's latitude and
         * longitude.
         */
        public boolean inRange(double latitude, double longitude) {
            try {
                // Double.parseDouble throws NullPointerException for a null value and
                // NumberFormatException for non-numeric text. Both are caught below.
                double curLatitude = Double.parseDouble(AttendanceRequires.this.latitude);
                double curLongitude = Double.parseDouble(AttendanceRequires.this.longitude);
                return LocationUtil.inRange(curLatitude, curLongitude, radius, latitude, longitude);
            } catch (Exception e) {

                // Any failure to parse the stored coordinates, or any exception thrown from
                // LocationUtil.inRange, is reported as being out of range.
                return false;
            }
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public long getRadius() {
            return radius;
        }

        public void setRadius(long radius) {
            this.radius = radius;
        }

        public String getLocationName() {
            return locationName;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getLateArrivalThreshold() {
            return lateArrivalThreshold;
        }

        public void setLateArrivalThreshold(long lateArrivalThreshold) {
            this.lateArrivalThreshold = lateArrivalThreshold;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
