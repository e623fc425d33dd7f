package com.zalmevik.hiclass.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zalmevik.hiclass.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display texts of exams, trainings and the other tasks: time windows, scores, training type,
 * level, category and status. Times are Unix seconds, as everywhere in the client. A time of zero
 * or less is an open side of a window.
 */
public class ExamUtil {

    /** Training types: online, offline and mixed. */
    private static final int TRAIN_ONLINE = 1;
    private static final int TRAIN_OFFLINE = 2;
    private static final int TRAIN_MIX = 3;

    /** Training list status: the tab order of the training centre, 10 once terminated. */
    private static final int STATUS_ONGOING = 1;
    private static final int STATUS_NOT_STARTED = 2;
    private static final int STATUS_DONE = 3;
    private static final int STATUS_TERMINATED = 10;

    /** Training category: compulsory or elective; other values show no badge. */
    private static final int CATEGORY_COMPULSORY = 1;
    private static final int CATEGORY_ELECTIVE = 2;

    /**
     * A score, credit or percentage with at most two decimals and no trailing zeros: 80.0 gives
     * "80", 85.50 gives "85.5" and 66.666 gives "66.67".
     */
    public static String getScoreString(double score) {
        return BigDecimal.valueOf(score).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros()
                .toPlainString();
    }

    /** Credits of the professional sequence, written as scores are. */
    public static String getScoreStr(double score) {
        return getScoreString(score);
    }

    public static String getDuration(Context context, long startTime, long endTime) {
        return getDuration(context, startTime, endTime, false);
    }

    /**
     * "start - end". Both sides drop the year when both fall in the current year; an open side
     * shows the "any" text. With shortSameDay, an end on the start's day shows only its hour and
     * minute, as a class or live window does.
     */
    public static String getDuration(Context context, long startTime, long endTime, boolean shortSameDay) {
        String any = context.getString(R.string.any);
        if (startTime <= 0 && endTime <= 0) {
            return any;
        }
        if (startTime <= 0) {
            return context.getString(R.string.start_end_time, any, format(endTime, !isCurrentYear(endTime)));
        }
        if (endTime <= 0) {
            return context.getString(R.string.start_end_time, format(startTime, !isCurrentYear(startTime)), any);
        }
        boolean withYear = !isCurrentYear(startTime) || !isCurrentYear(endTime);
        String end = shortSameDay && day(startTime).equals(day(endTime))
                ? pattern("HH:mm", endTime) : format(endTime, withYear);
        return context.getString(R.string.start_end_time, format(startTime, withYear), end);
    }

    /** A class stage's window. */
    public static String getTimeDuration(Context context, long startTime, long endTime) {
        return getDuration(context, startTime, endTime, true);
    }

    public static String getExamDuration(Context context, long startTime, long endTime) {
        return context.getString(R.string.exam_time, getDuration(context, startTime, endTime));
    }

    public static String getQuestionDuration(Context context, long startTime, long endTime) {
        return context.getString(R.string.question_time_s, getDuration(context, startTime, endTime));
    }

    public static String getApplyDuration(Context context, long startTime, long endTime) {
        return context.getString(R.string.apply_time_s, getDuration(context, startTime, endTime));
    }

    public static String getLiveDuration(Context context, long startTime, long endTime) {
        return context.getString(R.string.live_time_s, getDuration(context, startTime, endTime, true));
    }

    public static String getEvaluationDuration(Context context, long startTime, long endTime) {
        return context.getString(R.string.evaluation_time_s, getDuration(context, startTime, endTime));
    }

    /**
     * A training with a fixed period (offline, or online and already studied): the terminated
     * text, else "training time: start - end".
     */
    public static String getOffLineTrainingDuration(Context context, long startTime, long endTime, boolean terminated) {
        if (terminated) {
            return context.getString(R.string.train_terminated);
        }
        return context.getString(R.string.train_time_s, getDuration(context, startTime, endTime));
    }

    /** An online training still to study: the terminated text, else its deadline. */
    public static String getTrainingDuration(Context context, long startTime, long endTime, boolean terminated) {
        if (terminated) {
            return context.getString(R.string.train_terminated);
        }
        return getTrainingEndTime(context, endTime, false);
    }

    /**
     * A deadline: "complete as soon as possible" once it has passed with tasks left, else
     * "deadline: date" (no limit when endTime is zero or less).
     */
    public static String getTrainingEndTime(Context context, long endTime, boolean studiedAll) {
        if (endTime <= 0) {
            return context.getString(R.string.deadline_s, context.getString(R.string.no_time_limit));
        }
        if (!studiedAll && System.currentTimeMillis() / 1000 > endTime) {
            return context.getString(R.string.complete_asap);
        }
        return context.getString(R.string.deadline_s, format(endTime, !isCurrentYear(endTime)));
    }

    /** The detail screen's time line: an online training's deadline, an offline one's period. */
    public static String getTrainingDetailDuration(Context context, long startTime, long endTime, boolean online) {
        if (online) {
            return getTrainingEndTime(context, endTime, true);
        }
        return context.getString(R.string.train_time_s, getDuration(context, startTime, endTime));
    }

    /** Attempts left: the no-limit text when no count is allowed (0), else the count left. */
    public static String getAvailableExamTimesCount(Context context, int availableTimes, int allowTimes) {
        if (allowTimes == 0) {
            return context.getString(R.string.no_limit);
        }
        return String.valueOf(availableTimes);
    }

    /**
     * Who put the task on the user: the assigner for an assigned task (or "--" when unnamed), or
     * "self-registered" for a training the user registered for.
     */
    public static String getShowingAssigner(Context context, String assigner, boolean assigned, long registerId) {
        if (!assigned && registerId > 0) {
            return context.getString(R.string.self_registered);
        }
        return context.getString(R.string.assigned_from, TextUtils.isEmpty(assigner) ? "--" : assigner);
    }

    public static String getTrainType(Context context, int trainType) {
        switch (trainType) {
            case TRAIN_ONLINE:
                return context.getString(R.string.train_type_online);
            case TRAIN_OFFLINE:
                return context.getString(R.string.train_type_offline);
            case TRAIN_MIX:
                return context.getString(R.string.train_type_mix);
            default:
                return "--";
        }
    }

    public static String getTrainTypePlusTitle(Context context, int trainType) {
        return context.getString(R.string.tv_train_type, getTrainType(context, trainType));
    }

    /** Difficulty 1 to 3: primary, intermediate, senior. */
    public static String getTrainLevel(Context context, int trainLevel) {
        switch (trainLevel) {
            case 1:
                return context.getString(R.string.train_level_primary);
            case 2:
                return context.getString(R.string.train_level_middle);
            case 3:
                return context.getString(R.string.train_level_senior);
            default:
                return "--";
        }
    }

    public static String getTrainLevelPlusTitle(Context context, int trainLevel) {
        return context.getString(R.string.level_s, getTrainLevel(context, trainLevel));
    }

    /** The badge put before a training's name; "" shows none. */
    public static String getTrainingCategory(Context context, int category) {
        switch (category) {
            case CATEGORY_COMPULSORY:
                return context.getString(R.string.compulsory);
            case CATEGORY_ELECTIVE:
                return context.getString(R.string.elective);
            default:
                return "";
        }
    }

    public static int getTrainingCategoryStartColor(Context context, int category) {
        return ContextCompat.getColor(context, category == CATEGORY_COMPULSORY ? R.color.color_FF7A5D : R.color.color_00E2D8);
    }

    public static int getTrainingCategoryEndColor(Context context, int category) {
        return ContextCompat.getColor(context, category == CATEGORY_COMPULSORY ? R.color.color_FF553C : R.color.color_00C5E0);
    }

    public static String getTrainingStatus(Context context, int status) {
        switch (status) {
            case STATUS_ONGOING:
                return context.getString(R.string.ongoing);
            case STATUS_NOT_STARTED:
                return context.getString(R.string.job_unstarted);
            case STATUS_DONE:
                return context.getString(R.string.finished);
            case STATUS_TERMINATED:
                return context.getString(R.string.terminated);
            default:
                return "";
        }
    }

    public static Drawable getTrainingStatusBackground(Context context, int status) {
        int id;
        switch (status) {
            case STATUS_ONGOING:
                id = R.drawable.bg_task_ongoing;
                break;
            case STATUS_NOT_STARTED:
                id = R.drawable.bg_task_other;
                break;
            case STATUS_DONE:
                id = R.drawable.bg_task_complete;
                break;
            default:
                id = R.drawable.bg_gray_br_corner;
        }
        return ContextCompat.getDrawable(context, id);
    }

    private static String format(long time, boolean withYear) {
        return pattern(withYear ? "yyyy-MM-dd HH:mm" : "MM-dd HH:mm", time);
    }

    private static String day(long time) {
        return pattern("yyyy-MM-dd", time);
    }

    private static boolean isCurrentYear(long time) {
        return pattern("yyyy", time).equals(pattern("yyyy", System.currentTimeMillis() / 1000));
    }

    private static String pattern(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time * 1000));
    }
}
