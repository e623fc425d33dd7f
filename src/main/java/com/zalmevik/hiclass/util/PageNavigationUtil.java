/*
 * Opens the app's pages for tasks, exams, practicals, questionnaires, sign-up, duty sign-in, live
 * classes, playback, news and evaluations. Most methods build a web URL under
 * Const.HiClassURL.mWebBasicUrl or an H5AddressConstant prefix and hand it to UtilTools, while
 * others start native activities directly. Live entry chains two RequestUtil calls, first for the
 * room and then for its play URL. The static mClickable flag, shared with playback, lets only one
 * room request run at a time. The request paths cast the Context to Activity, so callers there
 * must pass an Activity.
 */
package com.zalmevik.hiclass.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.BreakthroughActivity;
import com.zalmevik.hiclass.activity.CompetitionNewsDetailActivity;
import com.zalmevik.hiclass.activity.FullscreenVideoPlayActivity;
import com.zalmevik.hiclass.activity.LiveWebViewActivity;
import com.zalmevik.hiclass.activity.OfflineTrainingDetailActivity;
import com.zalmevik.hiclass.activity.TeacherLiveListActivity;
import com.zalmevik.hiclass.activity.TrainingDetailActivity;
import com.zalmevik.hiclass.activity.TrainingMixScheduleActivity;
import com.zalmevik.hiclass.activity.TrainingScheduleActivity;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.LiveRoomResult;
import com.zalmevik.hiclass.model.TaskCenterResult;
import com.zalmevik.hiclass.player.MediaModel;

import java.util.ArrayList;
import java.util.Locale;

public class PageNavigationUtil {

    private static final String TAG = PageNavigationUtil.class.getSimpleName();

    /**
     * Shared by jumpToLive and jumpToLivePlayback: it is cleared when a room request starts and
     * set again in both its success and fail callbacks, so taps while a request is pending are
     * dropped.
     */
    private static boolean mClickable = true;

    /**
     * Reports the click first, then dispatches on task type: 1 exam with no train or course, 4
     * sign-up as assigned, 6 live as role 1, 16 evaluation, 2 training, and 3 or 5 questionnaire.
     * Any other type is only reported.
     */
    public static void jumpToFromTask(Context context, TaskCenterResult.Task task) {
        BusinessLogReport.reportTaskCenterToTask(context, task.getTaskId(), task.getTaskType(), task.getTaskStatus(), task.getTrainType());
        switch (task.getTaskType()) {
            case 1:
                //考试
                jumpToExam(context, task.getTaskId(), 0, 0);
                break;
            case 4:
                //报名
                jumpToApply(context, task.getTaskId(), task.getRegisterTrainId(), true);
                break;
            case 6:
                jumpToLive(context, task.getTaskId(), 1);
                break;
            case 16:
                jumpToEvaluation(context, task.getTaskId());
                break;
            case 2:
                // A task status of 2 opens the offline detail page for train types 2 and 3.
                // Otherwise type 3 opens the mixed schedule for classic tasks and the breakthrough
                // page for the rest. Train types outside 1 to 3 open nothing.
                switch (task.getTrainType()) {
                    case 1: {
                        TrainingDetailActivity.start(context, task.getTaskId());
                        break;
                    }
                    case 2:
                        if (task.getTaskStatus() == 2) {
                            // 离线培训
                            OfflineTrainingDetailActivity.start(context, task.getTaskId(), task.getRegisterId());
                         } else {
                            TrainingScheduleActivity.start(context, task.getTaskId(), task.getRegisterId());
                        }
                        break;
                    case 3:
                        if (task.getTaskStatus() == 2) {
                            OfflineTrainingDetailActivity.start(context, task.getTaskId(), task.getRegisterId());
                        } else if (task.isClassic()) {
                            TrainingMixScheduleActivity.start(context, task.getTaskId(), task.getRegisterId());
                        } else {
                            BreakthroughActivity.start(context, task.getTaskId(), task.getRegisterId());
                        }
                        break;
                }
                break;
            case 3:
            case 5:
                jumpToQuiz(context, task.getTaskId());
                break;
        }
    }

    /**
     * 考试
     *
     * @param context 上下文
     * @param examId 考试ID
     * @param trainId 培训ID
     * @param courseId 课程ID
     */
    public static void jumpToExam(Context context, long examId, long trainId, long courseId) {
        // Negative ids are sent as 0. For example, examId 12, trainId -1 and courseId 5 give
        // examId=12&trainId=0&courseId=5. The exam id is also passed separately to openExamH5Url.
        if (trainId < 0) {
            trainId = 0;
        }
        if (courseId < 0) {
            courseId = 0;
        }
        String url = String.format(Const.HiClassURL.mWebBasicUrl + "/mweb/index.html?examId=%s&trainId=%s&courseId=%s#/exam-summary", examId, trainId, courseId);
        UtilTools.openExamH5Url(context, url, examId);
    }

    /**
     * 实操考核
     *
     * @param context 上下文
     * @param taskId 任务ID
     */
    public static void jumpToPractical(Context context, long taskId, String customerName, long customerId) {
        // The query sits after the # so it belongs to the web route. customerName goes through
        // UtilTools.toUtf8 before insertion, and isFromApp=1 is always added.
        String url = String.format(Const.HiClassURL.mWebBasicUrl + "/mweb/index.html#/train-result?taskId=%s&customerName=%s&customerId=%s&isFromApp=1", taskId, UtilTools.toUtf8(customerName), customerId);
        UtilTools.openH5Url(context, url);
    }

    public static void jumpToOperatePractical(Context context) {
        String url = String.format(Const.HiClassURL.mWebBasicUrl + "/mweb/index.html#/post-route");
        UtilTools.openH5Url(context, url);
    }

    public static void jumpToTeacherLiving(Context context) {
        Intent intent = new Intent(context, TeacherLiveListActivity.class);
        context.startActivity(intent);
    }

    public static void jumpToOperateAudit(Context context, int activeIndex) {
        // activeIndex is joined into the string before format runs, so it appears as is in the
        // route query.
        String url = String.format(Const.HiClassURL.mWebBasicUrl + "/mweb/index.html#/audit-list?activeIndex=" + activeIndex);
        UtilTools.openH5Url(context, url);
    }

    public static void jumpToQuiz(Context context, long quizId) {
        // Passing -1 makes the two-argument overload leave trainId out of the URL.
        jumpToQuiz(context, quizId, -1);
    }

    /**
     * 跳转问卷调查
     * @param context 上下文
     * @param quizId 问卷调查ID
     * @param trainId 培训ID
     */
    public static void jumpToQuiz(Context context, long quizId, long trainId) {
        // A trainId of 0 or below drops the parameter. For example, quizId 7 with trainId 0 gives
        // questionnaire?questionActionId=7, while trainId 3 adds &trainId=3.
        if (trainId <= 0) {
            String url = String.format(Locale.getDefault(), Const.HiClassURL.mWebBasicUrl + "/mweb/index.html#/questionnaire?questionActionId=%d",
                    quizId);
            UtilTools.openH5Url(context, url);
        } else {
            String url = String.format(Locale.getDefault(), Const.HiClassURL.mWebBasicUrl + "/mweb/index.html#/questionnaire?questionActionId=%d&trainId=%d",
                        quizId, trainId);
            UtilTools.openH5Url(context, url);
        }
    }

    public static void jumpToApply(Context context, long applyId, long trainId, boolean assigned) {
        // Without a training id, the sign-up detail web page opens with applyId appended to
        // APPLY_DETAIL. Otherwise the native offline training detail opens with the train id,
        // sign-up id and assigned flag.
        if (trainId <= 0) {
            //跳到报名详情
            UtilTools.openH5Url(context, H5AddressConstant.APPLY_DETAIL + applyId);
        } else {
            OfflineTrainingDetailActivity.start(context, trainId, applyId, assigned);
        }
    }

    /**
     * 跳转到值班签到页
     * @param context 上下文
     * @param dutyId 值班任务ID
     * @param trainId 培训ID
     */
    public static void jumpToDuty(Context context, long dutyId, long trainId) {
        // trainId fills the first placeholder, and dutyId is sent as attendanceTaskId.
        String url = String.format(Locale.getDefault(), Const.HiClassURL.mWebBasicUrl + "/mweb/index.html?trainId=%d&attendanceTaskId=%d#/signin", trainId, dutyId);
        UtilTools.openH5Url(context, url);
    }

    /**
     * 跳转至课堂直播
     * @param context 上下文
     * @param id 直播ID
     * @param role 角色
     */
    public static void jumpToLive(Context context, long id, int role) {
        if (!mClickable) {
            return;
        }
        mClickable = false;
        Log.i(TAG, "jumpToLive");
        RequestUtil.getInstance().getLiveRoomNum((Activity) context, id, new RequestUtil.RequestCallback<LiveRoomResult.LiveRoom>() {

            @Override
            public void success(LiveRoomResult.LiveRoom liveRoom) {
                mClickable = true;
                // Checks run in order. No room, an empty room number or status 1 means not
                // started, and status 3 means finished. Only a non-empty partner code other than
                // "wangsu" leads on to the play URL request; an empty code or "wangsu" only logs.
                if (liveRoom == null || TextUtils.isEmpty(liveRoom.getRoomNum())
                    || liveRoom.getStatus() == 1) {
                    ToastUtils.showShortToast(R.string.live_not_started);
                } else if (liveRoom != null && liveRoom.getStatus() == 3) {
                    ToastUtils.showShortToast(R.string.live_finished);
                } else if (!TextUtils.isEmpty(liveRoom.getPartnerCode()) && !liveRoom.getPartnerCode().equals("wangsu")){
                    openLiveWebView(context, liveRoom.getRoomNum(), role);
                } else {
                    Log.d(TAG, "success: 网宿直播不再支持");
                }
            }

            @Override
            public void fail(int code, String msg) {
                // The flag is reset first so a failed request does not block later taps. The
                // server message is shown when present, otherwise a generic failure string.
                mClickable = true;
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showShortToast(R.string.fail_to_obtain_data);
                } else {
                    ToastUtils.showShortToast(msg);
                }
            }
        });
    }

    /**
     * 跳转直播回放
     * @param context 上下文
     * @param id ID
     * @param list 视频列表
     */
    public static void jumpToLivePlayback(Context context, long id,
                                          ArrayList<MediaModel> list) {
        if (!mClickable) {
            return;
        }
        mClickable = false;
        // The room result supplies only the title and resume position, while the videos come from
        // the caller's list. The click is reported only after the lookup succeeds.
        RequestUtil.getInstance().getLiveRoomNum((Activity) context, id, new RequestUtil.RequestCallback<LiveRoomResult.LiveRoom>() {

            @Override
            public void success(LiveRoomResult.LiveRoom liveRoom) {
                mClickable = true;
                BusinessLogReport.reportLivePlayBackClick(context, id);
                FullscreenVideoPlayActivity.start(context, liveRoom.getName(), list,
                    liveRoom.getCurrentPosition());
            }

            @Override
            public void fail(int code, String msg) {
                mClickable = true;
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showShortToast(R.string.fail_to_obtain_data);
                } else {
                    ToastUtils.showShortToast(msg);
                }
            }
        });
    }

    /**
     * 打开直播网页
     *
     * @param context 上下文
     * @param roomId  房间号
     * @param role    角色权限
     */
    private static void openLiveWebView(Context context, String roomId, int role) {
        // Asks for the play URL of the room for the given role. It does not touch mClickable, so a
        // new room request can start while this one is pending.
        RequestUtil.getInstance().getLiveUrl((Activity) context, roomId, role, new RequestUtil.RequestCallback<String>() {

            @Override
            public void success(String response) {
                if (TextUtils.isEmpty(response)) {
                    ToastUtils.showShortToastSafe(R.string.fail_to_obtain_data);
                } else {
                    // The added parameter starts with &, so the returned URL is expected to carry
                    // a query string already.
                    String url = response + "&allowRotateScreen=1";
                    Intent intent = new Intent(context, LiveWebViewActivity.class);
                    intent.putExtra("LIVE_URL", url);
                    context.startActivity(intent);
                }
            }

            @Override
            public void fail(int code, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showShortToastSafe(context.getString(R.string.fail_to_obtain_data));
                } else {
                    ToastUtils.showShortToastSafe(msg);
                }
            }
        });
    }

    /**
     * 跳转大赛资讯详情
     *
     * @param context 上下文
     */
    public static void jumpToCompetitionNewsDetail(Context context, long id, String url) {
        // Only an empty URL is rejected; otherwise the page URL and the media id are both passed
        // as extras.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShortToastSafe(context.getString(R.string.fail_to_obtain_data));
        } else {
            Intent intent = new Intent(context, CompetitionNewsDetailActivity.class);
            intent.putExtra("KEY_URL", url);
            intent.putExtra(CompetitionNewsDetailActivity.KEY_MEDIA_ID, id);
            context.startActivity(intent);
        }
    }

    /**
     * 能力评估
     */
    public static void jumpToEvaluation(Context context, long evaluationId) {
        // The id is appended straight to the EVALUATION_DETAIL prefix, with no separator added
        // here.
        String url = H5AddressConstant.EVALUATION_DETAIL + evaluationId;
        UtilTools.openH5Url(context, url);
    }
}
