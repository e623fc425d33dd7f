/*
 * Maps a ScheduleResult.Task to one of three status constants, choosing the rule by its task type
 * code. Some types decide from the task's own fields: progress, commit time, or exam, work or
 * offline result codes. Others compare the task's start and end seconds with the device clock from
 * UtilTools, or with the task's getCurTime. getOfflineScore builds the score line for a task whose
 * offline result status is 1.
 */
package com.zalmevik.hiclass.util;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.ScheduleResult;

public class TrainingUtil {

    /**
     * Values returned by getTaskStatus; a type code not matched by the switch leaves the initial
     * STATUS_READY.
     */
    public final static int STATUS_READY = 0;
    public final static int STATUS_ONGOING = 1;
    public final static int STATUS_COMPLETE = 2;

    /**
     * 获取任务当前状态
     */
    public static int getTaskStatus(ScheduleResult.Task item) {
        int status = STATUS_READY;
        switch (item.getTaskType()) {
            case 1:
                // Progress of 100 or more counts as complete regardless of the time window.
                if (item.getProgress() >= 100.0) {
                    status = STATUS_COMPLETE;
                } else if (inTime(item)) {
                    status = STATUS_ONGOING;
                } else {
                    status = STATUS_READY;
                }
                break;
            case 2:
                if (item.getProgress() >= 100.0) {
                    status = STATUS_COMPLETE;
                } else if (inTime(item)) {
                    status = STATUS_ONGOING;
                } else {
                    status = STATUS_READY;
                }
                break;
            case 3:
                // Exam status 1 is ongoing, 2 and 3 are complete, and any other value, including 0
                // and 4, is ready.
                switch (item.getExamStatus()) {
                    case 0:
                    case 4:
                    default:
                        status = STATUS_READY;
                        break;
                    case 1:
                        status = STATUS_ONGOING;
                        break;
                    case 2:
                    case 3:
                        status = STATUS_COMPLETE;
                        break;
                }
                break;
            case 4:
                // Work status 1 is ongoing, 3 to 5 are complete, and any other value, including 2,
                // is ready.
                switch (item.getWorkStatus()) {
                    case 0:
                    default:
                        status = STATUS_READY;
                        break;
                    case 1:
                        status = STATUS_ONGOING;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        status = STATUS_COMPLETE;
                        break;
                }
                break;
            case 6:
            case 7:
            case 9:
            case 10:
            case 13:
                // Any positive commit time marks completion even outside the start and end window.
                if (item.getCommitTime() > 0) {
                    status = STATUS_COMPLETE;
                } else if (inTime(item)) {
                    status = STATUS_ONGOING;
                } else {
                    status = STATUS_READY;
                }
                break;
            case 8:
                // Ready only when a start time is set and still in the future. The completion
                // check below runs afterwards and overrides either result; a score of 0 counts as
                // complete.
                if (item.getStartTime() > 0
                        && item.getStartTime() > (UtilTools.getTimeInMillis() / 1000)) {
                    status = STATUS_READY;
                } else {
                    status = STATUS_ONGOING;
                }
                if (item.getOfflineClassScore() >= 0 || item.getOfflineClassResult() > 0) {
                    status = STATUS_COMPLETE;
                }
                break;
            case 11:
                switch (item.getOffResultStatus()) {
                    case 1:
                        status = STATUS_COMPLETE;
                        break;
                    default:
                        status = STATUS_READY;
                        break;
                }
                break;
            case 14:
                long curTime = UtilTools.getTimeInMillis() / 1000;
                if (item.getTaskCompleteStatus() > 0) {
                    status = STATUS_COMPLETE;
                } else if (item.getStartTime() > 0 && curTime < item.getStartTime()) {
                    status = STATUS_READY;
                } else if ((item.getEndTime() > 0 && curTime > item.getEndTime())) {
                    status = STATUS_READY;
                } else {
                    status = STATUS_ONGOING;
                }
                break;
            case 15:
                if (item.getPass() != 0) {
                    status = STATUS_COMPLETE;
                } else if (item.getStartTime() > 0 && item.getCurTime() < item.getStartTime()) {
                    status = STATUS_READY;
                } else if ((item.getEndTime() > 0 && item.getCurTime() > item.getEndTime())) {
                    status = STATUS_READY;
                } else {
                    status = STATUS_ONGOING;
                }
                break;
            default:
                break;
        }

        return status;
    }

    /**
     * A start or end of zero or less means no bound on that side. Both bounds are exclusive: with
     * start 100 and end 200, time 100 and time 200 give false and 150 gives true.
     */
    private static boolean inTime(ScheduleResult.Task item) {
        long currentTime = UtilTools.getTimeInMillis() / 1000;
        return !(item.getStartTime() > 0 && currentTime <= item.getStartTime())
                && !(item.getEndTime() > 0 && currentTime >= item.getEndTime());
    }

    public static String getOfflineScore(ScheduleResult.Task item) {
        String scoreText = null;
        // Returns null unless the offline result status is 1.
        switch (item.getOffResultStatus()) {
            case 1:
                // Evaluation type 1 shows the score plus qualification in parentheses; any other
                // type shows only the qualification text.
                if (item.getOffResultEvalType() == 1) {
                    scoreText = HiClassApp.getInstance().getApplicationContext().getString(
                            R.string.train_score_s,
                            ExamUtil.getScoreString(item.getOffResultScore()) + "(" + HiClassApp
                                    .getInstance().getApplicationContext().getString(
                                            item.isPassed() ? R.string.qualified :
                                                    R.string.not_qualified) + ")");
                } else {
                    scoreText = HiClassApp.getInstance().getApplicationContext().getString(
                            R.string.train_score_s, HiClassApp
                                    .getInstance().getApplicationContext().getString(
                                            item.isPassed() ? R.string.qualified :
                                                    R.string.not_qualified));
                }
                break;
            default:
                break;
        }
        return scoreText;
    }
}
