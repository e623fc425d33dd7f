/*
 * Holds a response with a message and two task lists, in progress and to do, each entry a Task
 * filled from the response fields. Task turns its raw fields into display text and colors on
 * demand: each Context getter switches on taskType, and for some cases on trainType or
 * trainConclusion, then formats through ExamUtil or string resources and caches the result in a
 * transient field so later calls reuse it. init must run before getBottomLeft for taskType 6,
 * because that case copies the tutor text init builds. The setters never clear these caches, so
 * raw values should be set before the first display call.
 */
package com.zalmevik.hiclass.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.VerticalImageSpan;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterResult extends CommonResult {
    private String msg;
    private Data data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Holds the two task lists; both getters replace a missing list with a new empty one and keep
     * it, so callers never receive null, even after a setter stored null.
     */
    public static class Data {
        private List<Task> inProgressList;
        private List<Task> todoList;

        public List<Task> getInProgressList() {
            if (inProgressList == null) {
                inProgressList = new ArrayList<>();
            }
            return inProgressList;
        }

        public void setInProgressList(List<Task> inProgressList) {
            this.inProgressList = inProgressList;
        }

        public List<Task> getTodoList() {
            if (todoList == null) {
                todoList = new ArrayList<>();
            }
            return todoList;
        }

        public void setTodoList(List<Task> todoList) {
            this.todoList = todoList;
        }
    }

    /**
     * One task entry; the non-transient fields come from the response, while the transient ones
     * are display values that the Context getters below compute lazily and keep.
     */
    public static class Task {
        private int applicationsNumber;
        private int trainCat;
        private String assigner;
        private String taskDesc;
        private long endTime;
        private int enrollmentNumber;
        private int points;
        private transient int taskStatus;
        private transient SpannableString title;
        private String taskName;
        private transient String showingDataTime;
        private long startTime;
        /**
         * -1 means not computed yet, both here and in scoreColor.
         */
        private transient int dateColor = -1;
        private int taskType;
        private transient int scoreColor = -1;
        private long taskId;

        private double trainProgress;
        private int trainType;
        private long registerId;


        //测验相关
        private double examTotalScore;
        private double examPassScore;
        private int examQuestionNum;
        private long examForceCommitTime;
        private int examAvaiNum;
        private int examAllowNum;
        private int examDuration;

        private int trainConclusion; // 是否通过 1：通过，2：未通过，3：放弃
        private double trainResult; // 成绩

        //直播
        private transient String tutor = null;
        private transient String topLeft;
        private transient String topRight;
        private transient String bottomLeft;
        private transient String bottomRight;
        private List<LiveTeacherListBean> liveTeacherList;
        private String scene;
        private int isPassFlag; // 是否通过
        private transient String score; // 成绩

        private long acceptAuditProcessId;// 接受审批流程id
        private int trainLevel; // 难度
        private String trainPos;
        private int isImportant; // 0：非重要，1：重要

        private int abandonFlag; // 能否放弃
        private long abandonEndTime; // 放弃截止时间

        // 注册
        private int registChannel; // 邀请方式：2推送
        private int registerStatus;
        private int registerTrainType; // 培训类型
        private long registerTrainId; // 培训id

        private int registerApplyNum; // 申请人数
        private int registerEnrollmentNum; // 报名人数

        /**
         * Only registChannel 2 counts as assigned; the result feeds ExamUtil.getShowingAssigner
         * for taskType 2.
         */
        private boolean isAssigned() {
            return registChannel == 2;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public boolean isClassic() {
            return "classic".equals(scene);
        }

        public int getTaskType() {
            return taskType;
        }

        public int getTaskStatus() {
            return taskStatus;
        }

        public void setTaskStatus(int taskStatus) {
            this.taskStatus = taskStatus;
        }

        /**
         * Builds the tutor text once, guarded by the null check, using the application's resources
         * rather than a caller's Context; getBottomLeft for taskType 6 copies tutor, so call this
         * first or that label stays null and is retried on the next call.
         */
        public void init() {
            if (tutor == null) {
                if(liveTeacherList != null && !liveTeacherList.isEmpty()){
                    StringBuilder b = new StringBuilder();
                    for (LiveTeacherListBean customer : liveTeacherList) {
                        // Each name is followed by a full-width comma, so the built string always
                        // ends in a stray separator; names A and B give "A，B，".
                        b.append(customer.getTeacherName()).append("，");
                    }
                    String tutorString = b.toString();
                    // Dropping the final character turns the example into "A，B"; the list is
                    // non-empty here, so there is always at least the trailing comma to cut.
                    tutor = HiClassApp.getInstance().getApplicationContext().getResources().getString(R.string.live_tutor_s, tutorString.substring(0, tutorString.length() - 1));
                }else{
                    // With no teacher list, "--" fills the same format string.
                    tutor = HiClassApp.getInstance().getApplicationContext().getResources().getString(R.string.live_tutor_s,"--");
                }
            }
        }

        public long getTaskId() {
            return taskId;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        /**
         * Builds the title once and caches it, so the Context passed on the first call supplies
         * the icon and later calls ignore theirs.
         */
        public SpannableString getTitle(Context context) {
            if (title == null) {
                if (isImportant == 1) {
                    // Two leading spaces: the first is taken over by the icon span, and the second
                    // keeps a gap before the name.
                    title = new SpannableString("  " + taskName);

                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_tag_important);
                    drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.webdemen_30),
                            context.getResources().getDimensionPixelSize(R.dimen.webdemen_16));
                    // The span covers only index 0, so the drawable stands in for the first space
                    // at the size set just above.
                    title.setSpan(new VerticalImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    title = new SpannableString(taskName);
                }
            }
            return title;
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

        /**
         * Picks a duration formatter from ExamUtil by taskType and caches the text; an empty
         * result, such as the default case, is computed again on each call.
         */
        public String getShowingDataTime(Context context) {
            if (TextUtils.isEmpty(showingDataTime)) {
                switch (taskType) {
                    case 1:
                        showingDataTime = ExamUtil.getExamDuration(context, startTime, endTime);
                        break;
                    case 2:
                        // For taskType 2 with trainType 1 the formatter depends on progress: 99.5
                        // or 100 uses the offline formatter, 99 or less the training one; any
                        // other trainType always uses the offline formatter.
                        if (trainType == 1) {
                            if(trainProgress > 99) {
                                showingDataTime = ExamUtil.getOffLineTrainingDuration(context, startTime, endTime, false);
                            } else {
                                showingDataTime = ExamUtil.getTrainingDuration(context, startTime, endTime, false);
                            }
                        } else {
                            showingDataTime = ExamUtil.getOffLineTrainingDuration(context, startTime, endTime, false);
                        }
                        break;
                    case 3:
                        showingDataTime = ExamUtil.getQuestionDuration(context, startTime, endTime);
                        break;
                    case 4:
                        showingDataTime = ExamUtil.getApplyDuration(context, startTime, endTime);
                        break;
                    case 6:
                        showingDataTime = ExamUtil.getLiveDuration(context, startTime, endTime);
                        break;
                    case 16:
                        showingDataTime = ExamUtil.getEvaluationDuration(context, startTime, endTime);
                        break;
                    default:
                        showingDataTime = "";
                }
            }
            return showingDataTime;
        }

        /**
         * Picks the end-date color once: ending today is checked first, then already past, and
         * otherwise the neutral color.
         */
        public int getDateColor(Context context) {
            if (dateColor == -1) {
                if (TimeUtil.isToday(endTime)) {
                    dateColor = context.getResources().getColor(R.color.color_FF4B4B);
                } else {
                    // Current millis are divided by 1000 before the comparison, so endTime is
                    // treated as seconds here, and an endTime of 0 never counts as past; now
                    // 1,700,000,500,000 ms gives 1,700,000,500, which exceeds an endTime of
                    // 1,700,000,000.
                    if (endTime > 0 && UtilTools.getTimeInMillis() / 1000 > endTime) {
                        dateColor = context.getResources().getColor(R.color.color_FF8500);
                    } else {
                        dateColor = context.getResources().getColor(R.color.color_858585);
                    }
                }
            }
            return dateColor;
        }

        /**
         * Top-left label by taskType; like the other corner getters, it caches only non-empty
         * text.
         */
        public String getTopLeft(Context context) {
            if (TextUtils.isEmpty(topLeft)) {
                switch (taskType) {
                    case 1:
                        // A positive examDuration goes into the time_length format; 0 or less
                        // shows the exam-duration label joined with the no-limit text.
                        if (examDuration > 0) {
                            topLeft = context.getString(R.string.time_length, examDuration);
                        } else {
                            topLeft = context.getString(R.string.exam_duration) + context.getString(R.string.no_time_limit);
                        }
                        break;
                    case 2:
                        topLeft = context.getString(R.string.tv_train_type, ExamUtil.getTrainType(context, trainType));
                        break;
                    case 4:
                        // Concatenating with "" passes the count as a String.
                        topLeft = context.getString(R.string.applied_count_s, registerApplyNum + "");
                        break;
                    case 16:
                         topLeft = context.getString(R.string.principal_s, assigner);
                         break;
                    default:
                        topLeft = "";
                }
            }
            return topLeft;
        }

        /**
         * Top-right label: pass and total score for taskType 1, progress or level for taskType 2
         * depending on trainType, and the enrollment limit for taskType 4.
         */
        public String getTopRight(Context context) {
            if (TextUtils.isEmpty(topRight)) {
                switch (taskType) {
                    case 1:
                        topRight = context.getString(R.string.pass_score, ExamUtil.getScoreString(examPassScore), ExamUtil.getScoreString(examTotalScore));
                        break;
                    case 2:
                        if (trainType == 1) {
                            topRight = context.getString(R.string.study_progress_s, ExamUtil.getScoreString(trainProgress));
                        } else if (trainType == 2 || trainType == 3) {
                            topRight = context.getString(R.string.level_s, ExamUtil.getTrainLevel(context, trainLevel));
                        }
                        break;
                    case 4:
                        // A positive enrollmentNumber is passed as a number, and 0 or less is
                        // replaced by the no-limit text, so the format argument may be either
                        // type.
                        topRight = context.getString(R.string.enroll_count_s, enrollmentNumber > 0 ? enrollmentNumber : context.getString(R.string.no_enroll_limit));
                        break;
                    default:
                        topRight = "";
                }
            }
            return topRight;
        }

        public String getBottomLeft(Context context) {
            if (TextUtils.isEmpty(bottomLeft)) {
                switch (taskType) {
                    case 1:
                        // examAllowNum 0 selects the fixed times_remain_big text; otherwise
                        // examAvaiNum fills the remaining-count format.
                        if (examAllowNum == 0) {
                            bottomLeft = context.getString(R.string.times_remain_big);
                        } else {
                            bottomLeft = context.getString(R.string.times_remain_s, examAvaiNum + "");
                        }
                        break;
                    case 6:
                        // Copies tutor as built by init; if init has not run this is null and the
                        // next call tries again.
                        bottomLeft = tutor;
                        break;
                    case 2:
                        // Unlike the bottom-right case for taskType 1, which always passes true,
                        // the assigned flag here comes from registChannel.
                        bottomLeft = ExamUtil.getShowingAssigner(context, assigner, isAssigned(), registerId);
                        break;
                    default:
                        bottomLeft = "";
                }
            }
            return bottomLeft;
        }

        /**
         * Bottom-right label; for taskType 2 only trainType 2 or 3 sets it, and other train types
         * leave it null.
         */
        public String getBottomRight(Context context) {
            if (TextUtils.isEmpty(bottomRight)) {
                switch (taskType) {
                    case 1:
                        bottomRight = ExamUtil.getShowingAssigner(context, assigner, true, registerId);
                        break;
                    case 2:
                        if(trainType == 2 || trainType ==3) {
                            bottomRight = context.getString(R.string.project_score_task_offline);
                        }
                        break;
                    default:
                        bottomRight = "";
                }
            }
            return bottomRight;
        }

        /**
         * Score color applies only to trainType 2 or 3 and is chosen by trainConclusion (1 passed,
         * 2 failed, others neutral); other train types keep -1 and return it.
         */
        public int getScoreColor(Context context) {
            if (scoreColor == -1) {
                if(trainType == 2 || trainType ==3) {
                    switch (trainConclusion) {
                        case 1:
                            scoreColor = context.getResources().getColor(R.color.color_14BE6E);
                            break;
                        case 2:
                            scoreColor = context.getResources().getColor(R.color.color_FF4B4B);
                            break;
                        default:
                            scoreColor = context.getResources().getColor(R.color.color_858585);
                    }
                }
            }
            return scoreColor;
        }

        /**
         * Score text applies only to trainType 2 or 3, and other train types return null;
         * conclusions 1 and 2 show the formatted trainResult, 3 shows the dropped text, and
         * anything else shows "--".
         */
        public String getScore(Context context) {
            if (TextUtils.isEmpty(score)) {
                if(trainType == 2 || trainType ==3) {
                    switch (trainConclusion) {
                        case 1:
                        case 2:
                            // A trainResult of 0 still prints as a score; only negative values
                            // fall back to "--".
                            if (trainResult >= 0) {
                                score = ExamUtil.getScoreString(trainResult);
                            } else {
                                score = "--";
                            }
                            break;
                        case 3:
                            score = context.getString(R.string.offclass_drop_up);
                            break;
                        default:
                            score = "--";
                    }
                }

            }

            return score;
        }

        public double getTrainProgress() {
            return trainProgress;
        }

        public void setTrainProgress(double trainProgress) {
            this.trainProgress = trainProgress;
        }

        public long getRegisterTrainId() {
            return registerTrainId;
        }

        public long getRegisterId() {
            return registerId;
        }

        public int getTrainType() {
            return trainType;
        }

        public void setTrainType(int trainType) {
            this.trainType = trainType;
        }
    }

    /**
     * One teacher entry; init reads only teacherName from these.
     */
    public static class LiveTeacherListBean {
        private long id;
        private long lessonId;
        private String teacherCustomerId;
        private String teacherName;
        public long getId() {
            return id;
        }
        public void setId(long id) {
            this.id = id;
        }
        public long getLessonId() {
            return lessonId;
        }
        public void setLessonId(long lessonId) {
            this.lessonId = lessonId;
        }
        public String getTeacherCustomerId() {
            return teacherCustomerId;
        }
        public void setTeacherCustomerId(String teacherCustomerId) {
            this.teacherCustomerId = teacherCustomerId;
        }
        public String getTeacherName() {
            return teacherName;
        }
        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }
    }
}
