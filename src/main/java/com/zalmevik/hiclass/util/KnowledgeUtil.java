/*
 * Opens the detail screen for a learning item and supplies the icon and caption used to list it.
 * Most jumpTo* entry points fill a new LearningRecordUtil's record with ids and numeric type
 * codes, using -1 for anything unset. They then hand it to jumpToAnyType, which switches on the
 * parent type, sends a business log report and starts an activity or loads a URL in
 * WebViewActivity. A few URL targets skip the record and build their query strings directly. The
 * drawable and text helpers map the same type codes to resources. showUpdateDialog uses a disk
 * cache so a knowledge item prompts once per value of getLastAuditCourseKldId.
 */
package com.zalmevik.hiclass.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseDetailsActivity;
import com.zalmevik.hiclass.activity.CourseImageDetailActivity;
import com.zalmevik.hiclass.activity.CourseMediaDetailActivity;
import com.zalmevik.hiclass.activity.CourseVrActivity;
import com.zalmevik.hiclass.activity.CourseWebViewActivity;
import com.zalmevik.hiclass.activity.HomeworkListActivity;
import com.zalmevik.hiclass.activity.OffClassDetailActivity;
import com.zalmevik.hiclass.activity.WebViewActivity;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.LearningRecordReport;
import com.zalmevik.hiclass.model.ScheduleResult;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.view.KnowledgeUpdateDialog;

public class KnowledgeUtil {
    /**
     * Log tag for the debug messages written by the routing and dialog methods; it holds the
     * simple class name.
     */
    private static String TAG = KnowledgeUtil.class.getSimpleName();

    /**
     * Routes by a caller-supplied parent type code. Child type and section are passed as -1, the
     * value the routing treats as unset.
     */
    public static void jumpToTypeParent(Context context, int type,
                                        long resourceId) {
        jumpToTypeCourseKnowledge(context, type, resourceId, -1, -1);
    }

    /**
     * Parent type 6 makes jumpToAnyType copy resourceId into the course knowledge id, report the
     * open and start CourseDetailsActivity.
     */
    public static void jumpToTypeCourse(Context context, long resourceId) {
        jumpToTypeCourseKnowledge(context, 6,
                resourceId, -1, -1);
    }

    /**
     * Parent type 7 makes jumpToAnyType treat resourceId and resourceType as the knowledge item
     * and pick the activity by resourceType. For example, resource type 1 goes to
     * CourseMediaDetailActivity and 5 to CourseWebViewActivity.
     */
    public static void jumpToTypeKnowledge(Context context, long resourceId,
                                           int resourceType) {
        jumpToTypeCourseKnowledge(context, 7,
                resourceId, resourceType, -1);
    }

    /**
     * Same as the five-argument overload, with sectionId -1.
     */
    public static void jumpToTypeCourseKnowledge(Context context, int type,
                                                 long resourceId, int resourceType) {
        jumpToTypeCourseKnowledge(context, type, resourceId, resourceType, -1);
    }

    /**
     * Each call builds a new LearningRecordUtil, so nothing from an earlier jump carries over.
     * Only parent type, child id, child type and section are set here; every other record field
     * keeps whatever a new record starts with.
     */
    public static void jumpToTypeCourseKnowledge(Context context, int type,
                                                 long resourceId, int resourceType,
                                                 long sectionId) {
        Log.d(TAG, "jumpToTypeCourseKnowledge type=" + type + ", resourceId="
                + resourceId + ", resourceType=" + resourceType);
        LearningRecordUtil learningRecordUtil = new LearningRecordUtil();
        learningRecordUtil.getRecord().setParentType(type);
        learningRecordUtil.getRecord().setChildId(resourceId);
        learningRecordUtil.getRecord().setChildType(resourceType);
        learningRecordUtil.getRecord().setSectionId(sectionId);
        KnowledgeUtil.jumpTo(context, learningRecordUtil);
    }

    /**
     * Same as the previous overload, but it also records specialAreaId. jumpToAnyType forwards
     * that value into the post-detail URL when the parent type is 18.
     */
    public static void jumpToTypeCourseKnowledge(Context context, int type,
                                                 long resourceId, int resourceType, long sectionId,
                                                 long specialAreaId) {
        Log.d(TAG, "jumpToTypeCourseKnowledge type=" + type + ", resourceId="
                + resourceId + ", resourceType=" + resourceType + ", specialAreaId=" + specialAreaId);
        LearningRecordUtil learningRecordUtil = new LearningRecordUtil();
        learningRecordUtil.getRecord().setParentType(type);
        learningRecordUtil.getRecord().setChildId(resourceId);
        learningRecordUtil.getRecord().setChildType(resourceType);
        learningRecordUtil.getRecord().setSectionId(sectionId);
        learningRecordUtil.getRecord().setSpecialAreaId(specialAreaId);
        KnowledgeUtil.jumpTo(context, learningRecordUtil);
    }

    /**
     * Opens a quiz with no training context; the training id -1 makes jumpToAnyType skip the
     * training report branch.
     */
    public static void jumpToQuestion(Context context, long taskId) {
        jumpToQuestion(context, taskId, -1);
    }

    /**
     * Parent type 2 makes jumpToAnyType run the report step and then PageNavigationUtil.jumpToQuiz
     * with this task id and training id.
     */
    public static void jumpToQuestion(Context context, long taskId, long trainingId) {
        LearningRecordUtil learningRecordUtil = new LearningRecordUtil();
        learningRecordUtil.getRecord().setParentType(2);
        learningRecordUtil.getRecord().setTaskId(taskId);
        learningRecordUtil.getRecord().setTrainInfoId(trainingId);
        KnowledgeUtil.jumpTo(context, learningRecordUtil);
    }

    /**
     * No setParentType call is made here. setTrainParentType receives the task type, and the
     * switch in jumpToAnyType reads whatever getParentType() returns afterwards. The task id fills
     * both task id and child id, so routes that read either one get the same id.
     */
    public static void jumpToFromTaskCenter(Context context, long trainingId, ScheduleResult.Task task) {
        LearningRecordUtil learningRecordUtil = new LearningRecordUtil();
        learningRecordUtil.getRecord().setTrainInfoId(trainingId);
        learningRecordUtil.getRecord().setTaskId(task.getTaskId());
        learningRecordUtil.getRecord().setChildId(task.getTaskId());
        learningRecordUtil.getRecord().setTrainParentType(task.getTaskType());
        learningRecordUtil.getRecord().setNoteTitle(task.getTaskName());
        // Status comes from the exam status for task type 3 and from the work status for type 4.
        // Other types leave status as the new record holds it, and the report calls receive that
        // value as is.
        if (task.getTaskType() == 3) {
            learningRecordUtil.getRecord().setStatus(task.getExamStatus());
        } else if (task.getTaskType() == 4) {
            learningRecordUtil.getRecord().setStatus(task.getWorkStatus());
        }
        KnowledgeUtil.jumpTo(context, learningRecordUtil);
    }

    /**
     * Starts from a stage action inside a training: courseKnowledgeId is stored as the training id
     * and the action as the record's target. The action's task type then decides whether to route,
     * refuse, or open a scene or VR screen; unlisted types such as 11 do nothing.
     */
    public static void jumpTo(Context context, long courseKnowledgeId,
                              TrainingDetailListResult.StageAction action) {
        LearningRecordUtil learningRecordUtil = new LearningRecordUtil();
        learningRecordUtil.getRecord().setTrainInfoId(courseKnowledgeId);
        learningRecordUtil.getRecord().setTarget(action);
        int type = action.getTaskType();
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
            case 10:
            case 12:
                // These task types go straight to the record router with no time check.
                jumpTo(context, learningRecordUtil);
                break;
            case 6:
            case 7:
                // Start times are in seconds while getTimeInMillis() is in milliseconds, hence the
                // division. Example: a start of 1000 with now at 999500 ms gives 999, so the toast
                // shows. A start of 0 or below means no start limit.
                if (action.getStartTime() > 0 && action.getStartTime() > UtilTools.getTimeInMillis() / 1000) {
                    ToastUtils.showShortToast(R.string.not_ready);
                } else {
                    jumpTo(context, learningRecordUtil);
                }
                break;
            // The id goes in the courseId slot with -1 as the course knowledge id, so a positive
            // id produces fromType 1 in the scene URL.
            case 15:
                jumpToTrainScene(context, -1, courseKnowledgeId, action.getSceneId());
                break;
            // Types 19 and 20 bypass jumpToAnyType and pass the task type to CourseVrActivity.
            case 19:
            case 20:
                CourseVrActivity.start(context, learningRecordUtil, action.getTaskType());
                break;
            default:
                break;
        }
    }


    /**
     * Schedule-task counterpart of the StageAction overload. Here types 1 and 2 get the start-time
     * gate, and 6 and 7 also stop on a commit time. Types 12, 19 and 20 are not routed, and
     * unlisted types do nothing.
     */
    public static void jumpTo(Context context, long courseKnowledgeId,
                              ScheduleResult.Task item) {
        LearningRecordUtil learningRecordUtil = new LearningRecordUtil();
        learningRecordUtil.getRecord().setTrainInfoId(courseKnowledgeId);
        learningRecordUtil.getRecord().setTarget(item);
        int type = item.getTaskType();
        switch (type) {
            case 1:
            case 2:
                if (item.getStartTime() > 0 && item.getStartTime() > UtilTools.getTimeInMillis() / 1000) {
                    ToastUtils.showShortToast(R.string.not_ready);
                } else {
                    jumpTo(context, learningRecordUtil);
                }
                break;
            case 3:
            case 4:
            case 8:
            case 9:
            case 10:
                jumpTo(context, learningRecordUtil);
                break;
            case 6:
            case 7:
                // already committed tasks are not opened again
                if (item.getCommitTime() > 0) {
                    break;
                }
                // Same seconds comparison as above; a task whose start equals the current second
                // is let through.
                if (item.getStartTime() > 0 && item.getStartTime() > UtilTools.getTimeInMillis() / 1000) {
                    ToastUtils.showShortToast(R.string.not_ready);
                } else {
                    jumpTo(context, learningRecordUtil);
                }
                break;
            case 15:
                jumpToTrainScene(context, -1, courseKnowledgeId, item.getSceneId());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the experience page in WebViewActivity and returns quietly on a null context or task.
     */
    public static void jumpToExperience(Context context, long trainId, long stageId, ScheduleResult.Task item) {
        if (context == null || item == null) {
            return;
        }
        // This gate uses <=, unlike the jumpTo gates, so the start second itself still counts as
        // too early. A start of 1000 with now at 1000 s shows the toast.
        if (item.getStartTime() > 0) {
            if (UtilTools.getTimeInMillis() / 1000 <= item.getStartTime()) {
                ToastUtils.showShortToast(R.string.not_ready);
                return;
            }
        }
        // Values are appended as raw numbers, giving for example
        // base?trainId=5&stageId=2&resourceId=9&taskId=4. No encoding is needed while every value
        // is a long.
        String url = H5AddressConstant.EXPERIENCE_DETAIL;
        url += "?trainId=" + trainId;
        url += "&stageId=" + stageId;
        url += "&resourceId=" + item.getResourceId();
        url += "&taskId=" + item.getTaskId();

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("KEY_URL", url);
        // NEW_TASK lets the start succeed when the context is not an Activity, which Android
        // requires for such contexts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds the post URL as the base plus /postId, for example base/42, with no query string.
     */
    public static void jumpToPostDetail(Context context, long postId) {
        if (context == null) {
            return;
        }
        String url = H5AddressConstant.COMMUNITY_POST_DETAIL;
        url += "/" + postId;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("KEY_URL", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Parameter names and query keys differ: courseId is written as trainInfoId and
     * courseKnowledgeId as courseKLDId. jumpToAnyType passes the record's course knowledge id and
     * training id in that order, so they line up. Unset ids appear as -1 in the URL.
     */
    public static void jumpToPostDetail(Context context, long courseKnowledgeId, long courseId, long sectionId,
                                        long specialAreaId, long postId) {
        if (context == null) {
            return;
        }
        String url = H5AddressConstant.COMMUNITY_POST_DETAIL;
        url = new StringBuilder(url)
                .append("/")
                .append(postId)
                .append("?trainInfoId=")
                .append(courseId)
                .append("&courseKLDId=")
                .append(courseKnowledgeId)
                .append("&sectionId=")
                .append(sectionId)
                .append("&specialAreaId=")
                .append(specialAreaId).toString();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("KEY_URL", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds the scene page URL, with fromType 1 when a positive training id is given and 0
     * otherwise. Example: courseId 8, sceneId 3 and courseKnowledgeId -1 give
     * ?trainId=8&fromType=1&sceneId=3&courseId=-1.
     */
    public static void jumpToTrainScene(Context context, long courseKnowledgeId, long courseId, long sceneId) {
        int fromType;
        if (courseId > 0) {
            fromType = 1;
        } else {
            fromType = 0;
        }
        String url = H5AddressConstant.SCENE_TRAIN_DETAIL;
        url = new StringBuilder(url)
                .append("?trainId=")
                .append(courseId)
                .append("&fromType=")
                .append(fromType)
                .append("&sceneId=")
                .append(sceneId)
                .append("&courseId=")
                .append(courseKnowledgeId).toString();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("KEY_URL", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Common entry for every record-based jump; it adds nothing to jumpToAnyType.
     */
    public static void jumpTo(Context context, LearningRecordUtil learningRecordUtil) {
        jumpToAnyType(context, learningRecordUtil);
    }

    /**
     * Central router. After the guards it switches on the record's parent type, sends the matching
     * business log report, then starts the target; unlisted parent types open nothing. Cases 6 and
     * 7 write into the record first, and the activities they start are handed this
     * LearningRecordUtil after those writes.
     */
    public static void jumpToAnyType(Context context, LearningRecordUtil learningRecordUtil) {
        if (learningRecordUtil == null || learningRecordUtil.getRecord() == null) {
            Log.d(TAG, "jumpTo: recordUtil异常，无法跳转");
            return;
        }
        LearningRecordReport record = learningRecordUtil.getRecord();
        // A record may forbid opening its detail; in that case nothing is reported or started.
        if (!record.isCanJumpToDetail()) {
            Log.d(TAG, "jumpTo: isCanJumpToDetail=false，无法跳转");
            return;
        }
        switch (record.getParentType()) {
            // Task branches prefer the training report: a set training id skips the course report
            // even when a course knowledge id is also set. When both are -1, no report is sent but
            // the page still opens.
            case 1:
                if (record.getTrainInfoId() != -1) {
                    BusinessLogReport.reportTrainToTask(context, record.getTaskId(), record.getParentType(),
                            record.getStatus(), record.getTrainInfoId());
                } else if (record.getCourseKLDId() != -1) {
                    BusinessLogReport.reportCourseToTask(context, record.getTaskId(), record.getParentType(),
                            record.getStatus(), record.getCourseKLDId());
                }
                // The homework list receives the task id, training id and note title. Among the
                // entry points here, only jumpToFromTaskCenter sets a note title.
                HomeworkListActivity.start(context, record.getTaskId(), record.getTrainInfoId(), record.getNoteTitle());
                break;
            case 2:
                if (record.getTrainInfoId() != -1) {
                    BusinessLogReport.reportTrainToTask(context, record.getTaskId(), record.getParentType(),
                            record.getStatus(), record.getTrainInfoId());
                } else if (record.getCourseKLDId() != -1) {
                    BusinessLogReport.reportCourseToTask(context, record.getTaskId(), record.getParentType(),
                            record.getStatus(), record.getCourseKLDId());
                }
                PageNavigationUtil.jumpToQuiz(context, record.getTaskId(), record.getTrainInfoId());
                break;
            // Cases 4, 18 and 15 report and open by child id rather than task id.
            case 4:
                if (record.getTrainInfoId() != -1) {
                    BusinessLogReport.reportTrainToTask(context, record.getChildId(), record.getParentType(),
                            record.getStatus(), record.getTrainInfoId());
                } else if (record.getCourseKLDId() != -1) {
                    BusinessLogReport.reportCourseToTask(context, record.getChildId(), record.getParentType(),
                            record.getStatus(), record.getCourseKLDId());
                }
                PageNavigationUtil.jumpToExam(context, record.getChildId(), record.getTrainInfoId(), record.getCourseKLDId());
                break;
            // Child id and type become the knowledge id and type before reporting, so the reports
            // and the chosen activity read the kld fields. Here the course report wins over the
            // training one, the reverse of the task branches, and the open report is sent in every
            // case.
            case 7:
                record.setKldId(record.getChildId());
                record.setKldType(record.getChildType());
                if (record.getCourseKLDId() != -1) {
                    BusinessLogReport.reportCourseToKld(context, record.getKldId(), record.getKldType(),
                            record.getCourseKLDId());
                } else if (record.getTrainInfoId() != -1) {
                    BusinessLogReport.reportTrainToCourseKld(context, record.getKldId(), record.getKldType(),
                            7, -1, record.getTrainInfoId());
                }
                BusinessLogReport.reportCourseKldOpen(context, record.getKldId(), record.getKldType(),
                        7);
                // Knowledge types 0 and 3 open the image screen; 1, 2, 4 and 7 the media screen; 5
                // and 6 the web screen. Any other type is reported as opened but shows nothing.
                switch (record.getKldType()) {
                    case 0:
                    case 3:
                        CourseImageDetailActivity.start(context, learningRecordUtil);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                        CourseMediaDetailActivity.start(context, learningRecordUtil);
                        break;
                    case 5:
                    case 6:
                        CourseWebViewActivity.start(context, learningRecordUtil);
                        break;
                    default:
                        break;
                }
                break;
            // Practical tasks take the customer name and id from the SPUtil singleton instead of
            // the record, and send no report.
            case 17:
                PageNavigationUtil.jumpToPractical(context, record.getTaskId(), SPUtil.getInstance().getCustomerName(),
                        SPUtil.getInstance().getCustomerId());
                break;
            case 18:
                if (record.getTrainInfoId() != -1) {
                    BusinessLogReport.reportTrainToTask(context, record.getChildId(), record.getParentType(),
                            record.getStatus(), record.getTrainInfoId());
                } else if (record.getCourseKLDId() != -1) {
                    BusinessLogReport.reportCourseToTask(context, record.getChildId(), record.getParentType(),
                            record.getStatus(), record.getCourseKLDId());
                }
                jumpToPostDetail(context, record.getCourseKLDId(), record.getTrainInfoId(),
                        record.getSectionId(), record.getSpecialAreaId(), record.getChildId());
                break;
            // Types 12, 13 and 11 open without any business log report.
            case 12:
            case 13:
                PageNavigationUtil.jumpToDuty(context, record.getTaskId(), record.getTrainInfoId());
                break;
            case 15:
                if (record.getTrainInfoId() != -1) {
                    BusinessLogReport.reportTrainToTask(context, record.getChildId(), record.getParentType(),
                            record.getStatus(), record.getTrainInfoId());
                } else if (record.getCourseKLDId() != -1) {
                    BusinessLogReport.reportCourseToTask(context, record.getChildId(), record.getParentType(),
                            record.getStatus(), record.getCourseKLDId());
                }
                // The child id serves as the scene id; the record's training id fills the courseId
                // slot and so decides fromType.
                jumpToTrainScene(context, record.getCourseKLDId(), record.getTrainInfoId(), record.getChildId());
                break;
            // The child id becomes the course knowledge id first, so the reports and
            // CourseDetailsActivity see it as the course. The training report passes -1 for the
            // knowledge id and type.
            case 6:
                record.setCourseKLDId(record.getChildId());
                if (record.getTrainInfoId() != -1) {
                    BusinessLogReport.reportTrainToCourseKld(context, -1, -1, 6,
                            record.getCourseKLDId(), record.getTrainInfoId());
                }
                BusinessLogReport.reportCourseKldOpen(context, record.getCourseKLDId(), -1, 6);
                CourseDetailsActivity.start(context, learningRecordUtil);
                break;
            case 11:
                OffClassDetailActivity.start(context, record.getTrainInfoId(), record.getTaskId());
                break;
            default:
                break;
        }
    }

    /**
     * Narrowed copy of the parent type 7 branch of jumpToAnyType that also passes dataBean to the
     * media screen. For parent type 7 the reports are always sent, then knowledge types other than
     * 0 to 4 and 7 open nothing. Other parent types do nothing at all.
     */
    public static void jumpToCourseMedia(Context context, LearningRecordUtil learningRecordUtil, CourseDetailModel.Data dataBean) {
        if (learningRecordUtil == null || learningRecordUtil.getRecord() == null) {
            return;
        }
        LearningRecordReport record = learningRecordUtil.getRecord();
        if (!record.isCanJumpToDetail()) {
            return;
        }
        switch (record.getParentType()) {
            case 7:
                record.setKldId(record.getChildId());
                record.setKldType(record.getChildType());
                if (record.getCourseKLDId() != -1) {
                    BusinessLogReport.reportCourseToKld(context, record.getKldId(), record.getKldType(),
                            record.getCourseKLDId());
                } else if (record.getTrainInfoId() != -1) {
                    BusinessLogReport.reportTrainToCourseKld(context, record.getKldId(), record.getKldType(),
                            7, -1, record.getTrainInfoId());
                }
                BusinessLogReport.reportCourseKldOpen(context, record.getKldId(), record.getKldType(),
                        7);
                switch (record.getKldType()) {
                    case 0:
                    case 3:
                        CourseImageDetailActivity.start(context, learningRecordUtil);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                        CourseMediaDetailActivity.start(context, learningRecordUtil, dataBean);
                        break;
                }
                break;
        }
    }

    /**
     * Converts a training task type to the code getTypeDrawable expects, then returns that icon.
     * Example: training type 3 becomes 4 and gets the exam icon, and 4 becomes 1 and gets the
     * paper icon. Unlisted values such as 15 pass through unchanged.
     */
    public static Drawable getTrainingTypeDrawable(Context context, int trainingType, int resourceType, String fileType) {
        // map training task types to the types understood by getTypeDrawable
        int type;
        switch (trainingType) {
            case 1:
                type = 6;
                break;
            case 2:
                type = 7;
                break;
            case 3:
                type = 4;
                break;
            case 4:
                type = 1;
                break;
            case 6:
            case 7:
                type = 2;
                break;
            case 12:
                type = 17;
                break;
            // 19 and 20 map to themselves, the same result the default branch would give.
            case 19:
                type = 19;
                break;
            case 20:
                type = 20;
                break;
            default:
                type = trainingType;
                break;
        }
        return getTypeDrawable(context, type, resourceType, fileType);
    }

    /**
     * Builds the caption for a stage action from its task type; unknown types give an empty
     * string. Credits and hours are shown as done/total, for example 2/5.
     */
    public static String getTrainingText(Context context, TrainingDetailListResult.StageAction action) {
        switch (action.getTaskType()) {
            case 1:
            case 2:
                return context.getString(R.string.score_time_s_s,
                        action.getCompletedCredit() + "/" + action.getTotalCredit(),
                        action.getCompletedCreditHours() + "/" + action.getTotalCreditHours());
            // A committed item shows its commit time instead of its open window; otherwise the
            // duration between start and end is shown.
            case 6:
                if (action.getCommitTime() > 0) {
                    return context.getString(R.string.offclass_work_commit_time,
                            TimeUtil.getMonthDateHourMinute(action.getCommitTime()));
                }
                return context.getString(R.string.question_time_s,
                        ExamUtil.getDuration(context,
                                action.getStartTime(), action.getEndTime()));
            case 4:
                return context.getString(R.string.paper_time_s,
                        ExamUtil.getDuration(context,
                                action.getStartTime(), action.getEndTime()));
            // The exam caption combines the open window with the attempt count from
            // getAvailableExamTimesCount, fed the available and allowed numbers.
            case 3:
                return context.getString(R.string.exam_time_count_s_s,
                        ExamUtil.getDuration(context,
                                action.getStartTime(), action.getEndTime()),
                        ExamUtil.getAvailableExamTimesCount(context,
                                action.getExamAvaiNum(), action.getExamAllowNum()));
            case 15:
                return context.getString(R.string.train_test_time_s, TimeUtil.getTrainScheduleTime(action.getStartTime(),
                        action.getEndTime()));
            case 20:
                return context.getString(R.string.qr_vr_desc);
            case 19:
                return context.getString(R.string.qr_ar_desc);
            case 8:
            case 11:
                if (action.getOffResultEvalType() == 1) {
                    //如果是百分比
                    return context.getString(R.string.offclass_score_result, ExamUtil.getScoreString(action.getOffResultScore()));
                } else {
                    return context.getString(R.string.offclass_score_s);
                }
            case 7:
                if (action.getCommitTime() > 0) {
                    return context.getString(R.string.offclass_work_commit_time,
                            TimeUtil.getMonthDateHourMinute(action.getCommitTime()));
                }
                return context.getString(R.string.comment_time,
                        ExamUtil.getDuration(context,
                                action.getStartTime(), action.getEndTime()));
            case 12:
                // Status is a string compared against "2", so a null status simply falls through
                // to the empty caption.
                if ("2".equals(action.getStatus())) {
                    return context.getString(R.string.practical_score_result, ExamUtil.getScoreString(action.getScore()));
                }
                return "";
            default:
                return "";
        }
    }

    /**
     * Caption for an item inside a course detail. Each branch returns an empty string, rather than
     * throwing, when the nested info it reads is null.
     */
    public static String getCourseText(Context context, CourseDetailModel.Course course) {
        switch (course.getType()) {
            // Credit is shown as a single value while hours are used/total, for example credit 3
            // with hours 1/4.
            case 6:
            case 7:
                if (course.getCourseInfo() != null) {
                    return context.getString(R.string.score_time_s_s, course.getCourseInfo().getCredit(),
                            course.getCourseInfo().getCreditHoursUsed() + "/" + course.getCourseInfo().getCreditHours());
                } else {
                    return "";
                }
            case 1:
            case 2:
                // Only the exam control params are read, yet a null course info also yields an
                // empty caption.
                if (course.getCourseInfo() != null && course.getExamInfo() != null && course.getExamInfo().getControlParams() != null) {
                    return context.getString(R.string.paper_time_s, ExamUtil.getDuration(context,
                            course.getExamInfo().getControlParams().getJoinStartTime(),
                            course.getExamInfo().getControlParams().getJoinEndTime()));
                } else {
                    return "";
                }
            // Attempts come from the base info's times and the control params' allowed times, so
            // all three objects must be present.
            case 4:
                if (course.getExamInfo() != null && course.getExamInfo().getControlParams() != null
                        && course.getExamInfo().getBaseInfo() != null) {
                    return context.getString(R.string.exam_time_count_s_s,
                            ExamUtil.getDuration(context, course.getExamInfo().getControlParams().getJoinStartTime(),
                                    course.getExamInfo().getControlParams().getJoinEndTime()),
                            ExamUtil.getAvailableExamTimesCount(context,
                                    course.getExamInfo().getBaseInfo().getTimes(),
                                    course.getExamInfo().getControlParams().getAllowTimes()));
                } else {
                    return "";
                }
            // Type 15 reads no data and always shows the no-date-limit text.
            case 15:
                return context.getResources().getString(R.string.train_no_date_limit);
            case 18:
                if (course.getPostInfo() == null) {
                    return "";
                }
                return context.getString(R.string.score_time_s_s, course.getPostInfo().getCredit(),
                        course.getPostInfo().getCreditHoursUsed() + "/" + course.getPostInfo().getCreditHours());
            default:
                return "";
        }
    }


    /**
     * Maps a knowledge type code to an icon. Type 7 defers to the resource type and file type, and
     * 5, 6 and unknown codes share the default icon.
     */
    public static Drawable getTypeDrawable(Context context, int kldType, int resourceType, String fileType) {
        Drawable drawable;
        switch (kldType) {
            case 7:
                drawable = getResourceDrawable(context, resourceType, fileType);
                break;
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_paper);
                break;
            case 4:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_exam);
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_quiz);
                break;
            case 11:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_offclass);
                break;
            case 17:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_practical);
                break;
            case 5:
            case 6:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_default);
                break;
            case 20:
                drawable = context.getResources().getDrawable(R.drawable.ic_vr_poster);
                break;
            case 19:
                drawable = context.getResources().getDrawable(R.drawable.ic_ar_poster);
                break;
            case 18:
                drawable = context.getResources().getDrawable(R.drawable.type_case);
                break;
            case 15:
                drawable = context.getResources().getDrawable(R.drawable.icon_scene_train);
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_default);
                break;
        }
        return drawable;
    }

    /**
     * Picks an icon by resource type; type 3 is refined further by file extension.
     */
    public static Drawable getResourceDrawable(Context context, int resourceType, String fileType) {
        Drawable drawable;
        switch (resourceType) {
            case 0:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_image);
                break;
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_video);
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_audio);
                break;
            case 3:
                // Appending "" turns a null fileType into the string "null", which reaches the
                // default icon instead of throwing. Lowercasing lets "PDF" or "Docx" match.
                switch ((fileType + "").toLowerCase()) {
                    case "pdf":
                        drawable = context.getResources().getDrawable(R.drawable.ic_type_pdf);
                        break;
                    case "doc":
                    case "docx":
                        drawable = context.getResources().getDrawable(R.drawable.ic_type_word);
                        break;
                    case "ppt":
                    case "pptx":
                        drawable = context.getResources().getDrawable(R.drawable.ic_type_ppt);
                        break;
                    case "pps":
                        drawable = context.getResources().getDrawable(R.drawable.ic_type_pps);
                        break;
                    case "xls":
                    case "xlsx":
                        drawable = context.getResources().getDrawable(R.drawable.ic_type_excel);
                        break;
                    default:
                        drawable = context.getResources().getDrawable(R.drawable.ic_type_default);
                        break;
                }
                break;
            case 4:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_zip);
                break;
            case 6:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_html);
                break;
            case 5:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_scorm);
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.ic_type_default);
                break;
        }
        return drawable;
    }

    /**
     * Prompts about an updated knowledge item. The disk cache is keyed by training id, course
     * knowledge id and knowledge id. Returns early when the model lacks base info or when the
     * update notice is empty.
     */
    public static void showUpdateDialog(Context context, CourseDetailModel courseDetailModel, LearningRecordUtil sRecord) {
        if (courseDetailModel == null
                || courseDetailModel.getData() == null || courseDetailModel.getData().getBaseInfo() == null) {
            return;
        }
        CourseDetailModel.BaseInfo detailBaseInfo = courseDetailModel.getData().getBaseInfo();

        if (TextUtils.isEmpty(detailBaseInfo.getUpdateNotice())) {
            Log.d(TAG, "showUpdateDialog: 知识未更新，无需提示");
            return;
        }
        //通过缓存数据查看知识是否更新
        String cacheUpdateTime = DiskLRUCacheUtil.getCacheKnowledgeUpdate(context,
                sRecord.getRecord().getTrainInfoId(), sRecord.getRecord().getCourseKLDId(),
                sRecord.getRecord().getKldId());
        //  缓存数据为空说明是第一次点击，否则比较缓存的值和详情接口返回的值是否相等
        if (TextUtils.isEmpty(cacheUpdateTime)
                || Long.parseLong(cacheUpdateTime) != detailBaseInfo.getLastAuditCourseKldId()) {
            //如果是空，则提示框文案用本地文案，若不为空，则使用接口给的
            String message;
            if (TextUtils.isEmpty(detailBaseInfo.getUpdateNotice())) {
                //使用知识名称拼接提示文案
                message = context.getResources()
                        .getString(R.string.knowledge_update_content, detailBaseInfo.getName());
            } else {
                message = detailBaseInfo.getUpdateNotice();
            }

            // The cache is written only in the callback passed to the dialog, so the same value
            // prompts on every call until that callback runs. Once stored, a matching cached value
            // suppresses the prompt. A cached value that is not a number makes Long.parseLong
            // throw before the dialog is built.
            KnowledgeUpdateDialog knowledgeUpdateDialog = new KnowledgeUpdateDialog(
                    context, message, () -> {
                // 将数据存储到缓存中
                DiskLRUCacheUtil.setCacheKnowledgeUpdate(context,
                        sRecord.getRecord().getTrainInfoId(),
                        sRecord.getRecord().getCourseKLDId(),
                        sRecord.getRecord().getKldId(),
                        String.valueOf(detailBaseInfo.getLastAuditCourseKldId()));
            });
            knowledgeUpdateDialog.show();
        }
    }
}
