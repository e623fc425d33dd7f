/*
 * Shows one course item: video items play in an ExoPlayer view, items loaded by URL go into a
 * CustomWebView, and other types get a "cannot play" panel, with introduction, knowledge-point and
 * recommendation tabs plus comment and payment views below. getData fetches the item detail, then
 * initView chooses the display by resource type and initPlayer prepares the chosen definition.
 * playStart then decides whether playback may actually run, based on network state, pay state and
 * the last play state. Player state changes and web-page messages drive start, periodic (30 s),
 * end and media-end learning reports, and their replies update the credit-hour progress, which
 * opens a quiz when it reaches 100. The static section list, set only by the three-argument start,
 * enables the near-end "next" tip and the automatic jump to the following item or chapter, and one
 * main-looper Handler runs all timed work.
 */
package com.zalmevik.hiclass.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.constant.CourseConstant;
import com.zalmevik.hiclass.fragment.CourseIntroductionFragment;
import com.zalmevik.hiclass.fragment.CourseKnowledgePointsFragment;
import com.zalmevik.hiclass.fragment.CourseRecommendFragment;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.AutuPlayModel;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.KnowledgeItemsResult;
import com.zalmevik.hiclass.model.RecommendCourseListResult;
import com.zalmevik.hiclass.model.ReportLearningResult;
import com.zalmevik.hiclass.model.UserRightsResult;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.JavascriptFunction;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.PaymentUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.StringUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.BottomControlView;
import com.zalmevik.hiclass.view.CommentPostView;
import com.zalmevik.hiclass.view.CommentRepliesView;
import com.zalmevik.hiclass.view.CommentReplyView;
import com.zalmevik.hiclass.view.CommentsView;
import com.zalmevik.hiclass.view.CommonHiclassDialog;
import com.zalmevik.hiclass.view.CourseRateDialog;
import com.zalmevik.hiclass.view.CustomWebView;
import com.zalmevik.hiclass.view.PayPlatformDialog;
import com.zalmevik.hiclass.view.PopupWindows;
import com.ju.lib.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课内视频播放页面
 */
public class CourseMediaDetailActivity extends BaseCompatActivity implements Player.EventListener, View.OnClickListener,
        BottomControlView.BottomViewControlListener, PayPlatformDialog.OnPayNowClickListener {
    private static final String TAG = CourseMediaDetailActivity.class.getSimpleName();

    /**
     * Media entries of the current item, one per available definition. getData refills this list
     * on each successful detail load, and initPlayer picks from it by mCurrentDefinition, falling
     * back to the first entry.
     */
    private List<CourseDetailModel.MediaInfo> mMedias = new ArrayList<CourseDetailModel.MediaInfo>();
    private ConstraintLayout mVideoCustomWebviewCl;
    private CustomWebView mVideoCustomWebview;
    private RelativeLayout mRlParent;
    private PlayerView mVideoPlayer;
    private LinearLayout mLlProgress;
    private TextView mTvProgress;
    private ProgressBar mPbProgress;
    private LinearLayout mLlSoundLight;
    private ImageView mIvSoundLight;
    private ProgressBar mPbProgressSoundLight;
    private LinearLayout mLlDefination;
    private TextView mTv4k;
    private TextView mTv1080p;
    private TextView mTv720p;
    private TextView mTv480p;
    private LinearLayout mLlSpeed;
    private TextView mTvSpeed1;
    private TextView mTvSpeed2;
    private TextView mTvSpeed3;
    private TextView mTvSpeed4;
    private LinearLayout mLlLoading;
    private ImageView mIvLoading;
    private TextView mTvLoading;
    private TextView mTvWatermarkA;
    private TextView mTvWatermarkB;
    private LinearLayout mLlNotWifi;
    private TextView mTvNotWifi;
    private TextView mTvContinue;
    private LinearLayout mLlCannotPlay;
    private ImageView mIvCannotPlayBack;
    private ImageView mIvCannotPlay;
    private TextView mTvCannotPlay;
    private ImageView mIvVideoControlHelper;
    private SimpleExoPlayer mPlayer;
    /**
     * Holds the latest detail result. onNewIntent clears it, so code that runs before the next
     * reply sees no data: needBuy returns false, and the resolution panel and payment dialog do
     * nothing.
     */
    private CourseDetailModel mCourseDetail = new CourseDetailModel();
    private ImageView mIvBack;
    private ImageView mIvLock;
    /**
     * Set by the lock button. While true, the video view's touch handler ignores gestures and back
     * presses are swallowed, so the user cannot leave or seek until unlocking.
     */
    private boolean mLocked = false;
    /**
     * The three gesture flags below are mutually exclusive. The first MOVE that travels more than
     * 5 px in either direction sets exactly one of them, and ACTION_UP clears it.
     */
    private boolean mControlVolume;
    private boolean mControlBrightness;
    private boolean mControlProgress;
    /**
     * Touch-down coordinates. Every gesture delta is measured from these, not from the previous
     * move event.
     */
    private float mOriginX = 0;
    private float mOriginY = 0;
    private AudioManager mAudioManager;
    private ImageView mIvFullscreen;
    private TextView mTvResolution;
    private TextView mTvSpeed;
    private ImageView mExoPlay;
    private ImageView mExoPause;
    private LinearLayout mLlProgressControl;
    private TextView mTvTargetTime;
    private TextView mTvTotalTime;
    private DefaultTimeBar mProgressControl;
    private LinearLayout mLlTab;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;
    private BottomControlView mBcControl;
    private CommentsView mCvComments;
    private CommentPostView mCpvContent;
    private CommentReplyView mCrvReply;
    private CommentRepliesView mCrvReplies;
    /**
     * Duration captured when a horizontal seek gesture starts; it caps the seek target.
     */
    private long mVideoLength = 0;
    /**
     * Playback position used as the base for seek gestures and as the resume point in initPlayer.
     * getData sets it from the play record, and definition changes copy the player position into
     * it before re-preparing.
     */
    private long mCurrentPosition = 0;
    /**
     * Speed menu index from 1 to 4. changeSpeed maps these to 0.5, 1.0, 1.25 and 1.5, so the
     * default of 2 means normal speed.
     */
    private int mCurrentSpeed = 2;
    // 清晰度：11 标清，21 高清，31 超清，41 4K
    private int mCurrentDefinition = CourseConstant.DEFINITION_1080P;
    /**
     * Idle timeout in milliseconds, computed from the server's minutes value. Zero disables the
     * "still here" check in resetNotOperation.
     */
    private int mNotOperatedInterval = 0;
    /**
     * Brightness on a 0..255 scale. -1 means it has not been read yet, so the first vertical swipe
     * on the left half loads it from system settings.
     */
    private float mBrightness = -1;
    private int mVolume = 0;
    private int mVolumeMax = 0;
    /**
     * Pixels of vertical swipe per volume step: 500 divided by the stream maximum. For example, a
     * maximum of 15 gives about 33.3 px per step.
     */
    private float mVolumeStep = 0;
    private RelativeLayout mRlNoAuth;
    private TextView mTvNoAuth;
    private ImageView mIvNoAuthBack;
    /**
     * Message codes for mHandler. Each one names a job that the handler runs on the main thread,
     * some of them repeating.
     */
    private static final int HANDLER_CHECK_NOT_OPERATION_ALERT = 3001;
    private static final int HANDLER_REPORT_LEARNING_DATA = 3002;
    private static final int HANDLER_TOAST_NEXT = 3003;
    private static final int HANDLER_REPORT_WEBVIEW_LEARNING_DATA = 3005;
    private static final int HANDLER_UPDATE_CREDIT_HOUR_PROGRESS = 3006;
    /**
     * Time of the last single tap on the video. A second tap within 1000 ms toggles play/pause
     * instead of performing a click.
     */
    private long mLastClickTime = 0;
    /**
     * Navigation bar color saved on entering landscape, so that it can be restored when returning
     * to portrait.
     */
    private int mNavigationBarColor = Color.BLACK;
    /**
     * Learning record of the item on screen. It comes from the launching intent (or a new intent),
     * and all report and request methods read the item ids from it.
     */
    private LearningRecordUtil sRecord;
    // 网络状态：1 WIFI，3 其他网络，4 无网络
    private int mCurrentNetwork = 1;
    /**
     * Set when the user taps "continue" on the mobile-data warning. It lets playStart play on
     * network state 3 and stops the receiver from resetting the state to 3.
     */
    private boolean mPlayWithoutWifi = false;
    /**
     * User preference read in onCreate. On Wi-Fi, playback starts automatically only when this is
     * true.
     */
    private boolean mWifiAutoPlay = false;
    private int mColorWhite;
    private int mColorBlue;
    /**
     * Whether playback should resume when playStart next runs. onPause stores it, and a successful
     * payment forces it to true.
     */
    private boolean mLastPlayState = true;
    /**
     * False between onPause and the next onResume/onNewIntent. showNotOperationAlert checks it so
     * the idle popup is not shown over a backgrounded screen.
     */
    private boolean mActive = true;

    /**
     * Static, so it is shared by every instance of this screen. It is set only through the
     * three-argument start and cleared in onDestroy. When it is non-null, the next-item tip, the
     * automatic jump at media end and restart-from-zero of completed items are all enabled.
     */
    private static CourseDetailModel.Data mCourseDetailModelData;
    /**
     * Returns true when another item follows the current one in the section list. It finds the
     * section whose id matches the record's sectionId, then the course whose id matches childId.
     * It returns false only for the last course of the last section, for kldType 4, or when no
     * match is found. A course that is last in a non-final section still returns true, without
     * checking whether the next section has any courses.
     */
    private boolean isNextContent() {
        if (sRecord != null && sRecord.getRecord() != null) {
            if (sRecord.getRecord() != null && sRecord.getRecord().getKldType() == 4) {
                return false;
            }
            if (mCourseDetailModelData != null && mCourseDetailModelData.getKldSectionList() != null && mCourseDetailModelData.getKldSectionList().size() > 0) {
                long courseId = sRecord.getRecord().getChildId();
                long sectionId = sRecord.getRecord().getSectionId();
                for (int i = 0; i < mCourseDetailModelData.getKldSectionList().size(); i++) {
                    CourseDetailModel.KLDSection section = mCourseDetailModelData.getKldSectionList().get(i);
                    if (section != null && section.getCourseList() != null) {
                        if (sectionId == section.getId()) {
                            for (int j = 0; j < section.getCourseList().size(); j++) {
                                CourseDetailModel.Course courseData = section.getCourseList().get(j);
                                if (courseData != null && courseData.getCourseInfo() != null) {
                                    if (courseId == courseData.getCourseInfo().getId()) {
                                        // j is the matched course's index. Being last in its
                                        // section defers the answer to whether a later section
                                        // exists.
                                        if (j >= section.getCourseList().size() - 1) {
                                            if (i >= mCourseDetailModelData.getKldSectionList().size() - 1) {
                                                return false;
                                            } else {
                                                return true;
                                            }
                                        } else {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * One-shot guards. They keep the near-end tip and the fast-forward tip from repeating for the
     * same item; onNewIntent resets both.
     */
    private boolean isToastTip = false;
    private boolean isFastTip = false;

    /**
     * kId of the quiz the user last cancelled. checkQuiz will not reopen a quiz for this id.
     */
    private long mLastCancelQuizId;

    /**
     * The knowledge id the rate dialog was last opened for.
     */
    private long mOpenQuizId;

    /**
     * Handler on the main looper that carries every timed job here. The report jobs re-arm
     * themselves from reportProgress and reportWebViewProgress, and the near-end tip re-arms
     * itself below once per second.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_CHECK_NOT_OPERATION_ALERT:
                    showNotOperationAlert();
                    break;
                case HANDLER_REPORT_LEARNING_DATA:
                    reportProgress();
                    break;
                case HANDLER_TOAST_NEXT:
                    // This near-end poll runs only when a section list was supplied, because only
                    // then is there a next item to announce.
                    if (mCourseDetailModelData != null) {
                        if (mPlayer != null) {
                            long position = mPlayer.getCurrentPosition();
                            long duration = mPlayer.getDuration();
                            if (duration > 0) {
                                // Compares whole seconds. For a 600000 ms video, position 595000
                                // gives 595 + 5 >= 600, so the tip fires about 5 s before the end.
                                // isToastTip limits it to once per item.
                                if ((position / 1000 + 5) >= (duration / 1000) && !isToastTip) {
                                    isToastTip = true;
                                    if (isNextContent()) {
                                        toastNext(getString(R.string.media_jump_next));
                                    }
                                }
                            }
                        }
                        // Removing before re-posting keeps a single pending poll even when
                        // playStart or onIsPlayingChanged has also posted one.
                        mHandler.removeMessages(HANDLER_TOAST_NEXT);
                        mHandler.sendEmptyMessageDelayed(HANDLER_TOAST_NEXT, 1000);
                    }
                    break;
                case HANDLER_REPORT_WEBVIEW_LEARNING_DATA:
                    reportWebViewProgress();
                    break;
                // Applies creditProgress as computed by updateCreditHourProgress. The value is
                // read when the message is handled, so two quick updates both display the later
                // value.
                case HANDLER_UPDATE_CREDIT_HOUR_PROGRESS:
                    Log.d(TAG, "updateCreditHourProgress: mTvProgress=" + mTvProgress);
                    if (mTvProgress != null && mPbProgress != null) {
                        mTvProgress.setText(getResources().getString(R.string.video_progress_d, creditProgress));
                        mPbProgress.setProgress(creditProgress);
                    }
                    // 如果进度100%,弹问卷
                    if (creditProgress == 100) {
                        // Only an exact 100 opens the quiz. updateCreditHourProgress clamps values
                        // above 100 down to 100, and rounding can also reach 100.
                        checkQuiz();
                    }
                    break;
            }
        }
    };

    /**
     * Built lazily in checkQuiz and reused. While it is showing, reportProgress skips sending
     * duration reports.
     */
    private CourseRateDialog courseRateDialog;

    private ImageView mIvWebviewBack;

    /**
     * Pauses by clearing playWhenReady; the prepared media and position are kept, so playStart can
     * resume.
     */
    public void playStop() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Single gate for starting playback. It refuses while an order is pending or the item needs
     * buying, then decides from mCurrentNetwork and shows the Wi-Fi or no-network banner. Any case
     * that does not end up playable pauses.
     */
    private void playStart(){
        boolean needBuy = needBuy();
        if(waitingPay || needBuy){
            return;
        }
        // Clears a pending idle alert. When playback really starts, the READY state calls
        // resetNotOperation, which re-arms it.
        mHandler.removeMessages(HANDLER_CHECK_NOT_OPERATION_ALERT);
        if (mPlayer == null) {
            return;
        }
        boolean playable = false;
        switch (mCurrentNetwork) {
            // Wi-Fi: plays only when the auto-play preference is on and the last state was
            // playing. Otherwise the screen waits for an explicit play.
            case 1:
                playable = mWifiAutoPlay && mLastPlayState;
                break;
            // Mobile data: needs the user's consent through the continue button. Without consent
            // the warning and the continue button are shown and playback stays paused.
            case 3:
                if (mPlayWithoutWifi) {
                    playable = mLastPlayState;
                    mLlNotWifi.setVisibility(View.GONE);
                    mTvContinue.setVisibility(View.GONE);
                } else {
                    mLlNotWifi.setVisibility(View.VISIBLE);
                    mTvNotWifi.setText(R.string.wifi_info);
                    mTvContinue.setVisibility(View.VISIBLE);
                }
                break;
            // No network: shows the network-error text with no continue button, so playback stays
            // paused until connectivity changes.
            case 4:
                mLlNotWifi.setVisibility(View.VISIBLE);
                mTvNotWifi.setText(R.string.download_NETWORKSTATEERROR);
                mTvContinue.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The near-end poll is started here as well as in onIsPlayingChanged, so it runs even if
        // the playing callback comes late.
        if (playable) {
            mPlayer.setPlayWhenReady(true);
            if (mCourseDetailModelData != null) {
                mHandler.sendEmptyMessage(HANDLER_TOAST_NEXT);
            }
        } else {
            playStop();
        }

    }



    /**
     * Launches without a section list. The static mCourseDetailModelData keeps whatever value it
     * already holds, so any auto-jump behaviour depends on a previous three-argument start that
     * has not been destroyed yet.
     */
    public static void start(Context packageContext, LearningRecordUtil record) {
        Intent intent = new Intent(packageContext, CourseMediaDetailActivity.class);
        intent.putExtra("record", record);
        packageContext.startActivity(intent);
    }
    /**
     * Stores the section list in the static field before launching. The new instance reads it to
     * decide about tips, auto-jump and restarting completed items.
     */
    public static void start(Context packageContext, LearningRecordUtil record,CourseDetailModel.Data data) {
        mCourseDetailModelData = data;
        Intent intent = new Intent(packageContext, CourseMediaDetailActivity.class);
        intent.putExtra("record", record);
        packageContext.startActivity(intent);
    }

    /**
     * Maps connectivity changes to the mCurrentNetwork codes and re-runs playStart so playback
     * pauses or resumes with the network. Only CONNECTIVITY_ACTION is handled; the other
     * registered actions are ignored.
     */
    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return;
                }
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // No active or available network gives state 4, which makes playStart show the
                // error banner and pause.
                if (info == null || !info.isAvailable()) {
                    mCurrentNetwork = 4;
                    playStart();
                } else {
                    // Wi-Fi gives state 1. The banner is hidden after playStart because playStart
                    // does not touch it for state 1.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        mCurrentNetwork = 1;
                        playStart();
                        mLlNotWifi.setVisibility(View.GONE);
                    } else {
                        // Other networks set state 3 only when the user has not already agreed to
                        // play without Wi-Fi. After consent, the previous state value is kept.
                        if (!mPlayWithoutWifi) {
                            mCurrentNetwork = 3;
                            playStart();
                        }
                    }
                }
            }
        }
    };
    /**
     * Percentage from 0 to 100 written by updateCreditHourProgress and shown by the
     * HANDLER_UPDATE_CREDIT_HOUR_PROGRESS message.
     */
    private int creditProgress = 0;

    private PayPlatformDialog mPlatformDialog;
    /**
     * Created with this activity. Its results arrive as PaymentEvent on the EventBus subscription
     * below, and onDestroy stops its timer.
     */
    private PaymentUtil mPaymentUtil = new PaymentUtil(this);
    private CommonHiclassDialog mCancelPayDialog;
    /**
     * True from payNow until a non-zero payment event. While true, playStart refuses to play and
     * onResume re-shows the loading dialog.
     */
    private boolean waitingPay = false;

    /**
     * Reuses this screen for another item. It swaps the record, stops playback, clears the old
     * detail, resets the one-shot tips and reloads everything through getData.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        // The record is taken from the new intent. getIntent still returns the old one unless
        // setIntent is called.
        LearningRecordUtil record = (LearningRecordUtil) intent.getSerializableExtra("record");
        sRecord = record;
        if (sRecord != null && sRecord.getRecord() != null) {
            resourceType = sRecord.getRecord().getKldType();
        }
        Log.i("resourceType:onNewIntent", resourceType + "");
        // Pauses before the reload so the old media does not keep playing while the new detail is
        // fetched.
        playStop();
        super.onNewIntent(intent);
        // Clearing the detail makes needBuy and the menus treat the item as unloaded until
        // getData's reply arrives.
        mCourseDetail.setData(null);
        // With a section list present, the screen is marked active again and, for non-web items,
        // the player view resumes and the network receiver is registered.
        if (mCourseDetailModelData != null) {
            mActive = true;
            if (resourceType != 7) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.onResume();
                }
                IntentFilter filterNew = new IntentFilter();
                filterNew.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
                filterNew.addAction("android.net.ethernet.STATE_CHANGE");
                filterNew.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filterNew.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filterNew.addAction("android.net.wifi.STATE_CHANGE");
                filterNew.addAction("android.net.wifi.STATE_CHANGE");

                registerReceiver(mNetReceiver, filterNew);
            }
        }
        // The new item gets its own near-end and fast-forward tips.
        isToastTip = false;
        isFastTip = false;
        getData();
    }

    /**
     * Marks the screen inactive, unregisters the network receiver and, for non-web items,
     * remembers the play state and pauses the player view.
     */
    @Override
    protected void onPause() {
        mActive = false;
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example after onResume skipped registration for resource type 7. Catching it lets
        // onPause finish.
        if(mNetReceiver!=null) {
            try {
                unregisterReceiver(mNetReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (resourceType != 7) {
            if (mPlayer != null) {
                // With a section list the play state is stored as "playing", so the item resumes
                // on return. Otherwise the actual state is kept.
                if (mCourseDetailModelData != null) {
                    mLastPlayState = true;
                } else {
                    mLastPlayState = mPlayer.isPlaying();
                }
                // Only kldType 1 is explicitly paused here; other types continue until onStop
                // calls playStop.
                if (sRecord != null && sRecord.getRecord() != null && sRecord.getRecord().getKldType() == 1) {
                    playStop();
                }
            }
            if (mVideoPlayer != null) {
                mVideoPlayer.onPause();
            }
            // Stops the once-per-second near-end poll while the screen is in the background.
            if (mCourseDetailModelData != null) {
                mHandler.removeMessages(HANDLER_TOAST_NEXT);
            }
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A payment started before leaving the app is still pending, so the loading dialog is
        // shown again until a payment event arrives.
        if(waitingPay){
            showLoadingDialog();
        }
        mActive = true;
        if (resourceType != 7) {
            // Pausing first and then calling playStart re-applies the network and payment gates,
            // with mLastPlayState deciding whether playback resumes.
            if (mVideoPlayer != null) {
                playStop();
            }
            playStart();
            // Registered on every resume of a non-web item and removed in onPause, so connectivity
            // changes are tracked only while the screen is in the foreground.
            IntentFilter filterNew = new IntentFilter();
            filterNew.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
            filterNew.addAction("android.net.ethernet.STATE_CHANGE");
            filterNew.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filterNew.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filterNew.addAction("android.net.wifi.STATE_CHANGE");
            filterNew.addAction("android.net.wifi.STATE_CHANGE");

            registerReceiver(mNetReceiver, filterNew);
        }
        // Knowledge points are fetched again on each resume; a later result only refreshes the
        // existing tab.
        getKnowledgePoints();
    }

    /**
     * Pauses on stop so types that onPause did not pause do not keep playing while hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        playStop();
    }

    /**
     * Server resource type of the item. It starts from the record's kldType and is replaced by the
     * detail's resourceType in initView. Type 7 (web page) skips all player and receiver handling
     * in the lifecycle methods.
     */
    private int resourceType = -1;

    /**
     * Receives payment progress on the main thread. Every non-zero code ends the waiting state and
     * hides the loading dialog before its own handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPayment(PaymentUtil.PaymentEvent paymentEvent){
        int errorCode = paymentEvent.getErrorCode();
        android.util.Log.d(TAG, "onEventPayment: "+errorCode);
        // Code 0 keeps waitingPay true and the dialog up, because polling continues until a later
        // event.
        if(errorCode != 0){
            hideLoadingDialog();
            waitingPay = false;
        }
        switch (errorCode){
            // -6: the user already has the right, so rights are reloaded, and getUserRight then
            // reloads the detail.
            case -6:
                ToastUtils.showShortToast(R.string.pay_failed_have_right);
                getUserRight();
                break;
            case -5:
            case -4:
                ToastUtils.showShortToast(R.string.pay_failed_no_right_result);
                break;
            case -3://微信没安装
                // The "not installed" toast is shown only when the chosen platform is 2; for other
                // platforms this code gives no message.
                if(mPaymentUtil.getPlatform() == 2){
                    ToastUtils.showShortToast(R.string.pay_not_install_wechat);
                }
                break;
            case 0://下单成功，开启轮询
                mPaymentUtil.startQueryPayStatusTimer();
                break;
            case 1://支付成功
                // After a successful payment, playback should start once the reloaded detail
                // prepares the player, so the last play state is forced to playing.
                mLastPlayState = true;
                getData();
                break;
            default:
                android.util.Log.d(TAG, "onEventPayment: "+errorCode);
                ToastUtils.showShortToast(R.string.pay_failed);
                break;
        }
    }

    /**
     * Sends the start report and arms the 30 s progress loop. The duration is sent only when the
     * player knows it.
     */
    private void reportStart() {
        mHandler.removeMessages(HANDLER_REPORT_LEARNING_DATA);
        mHandler.sendEmptyMessageDelayed(HANDLER_REPORT_LEARNING_DATA, 30 * 1000);
        // getDuration returns C.TIME_UNSET (Long.MIN_VALUE + 1) while unknown, which passes the <
        // Long.MAX_VALUE check; the inner test then keeps that value out of the record.
        if (sRecord != null && mPlayer != null && sRecord.getRecord() != null && mPlayer.getDuration() < Long.MAX_VALUE) {
            // An unknown duration (C.TIME_UNSET) is not reported as the total.
            if (mPlayer.getDuration() != C.TIME_UNSET) {
                sRecord.getRecord().setTotalDuration(mPlayer.getDuration());
            }
            // The reply's credit data feeds refreshCredit, which updates the introduction tab and
            // the progress bar.
            sRecord.reportStart(new LearningRecordUtil.OnMediaEndReportListener() {
                @Override
                public void onBackSuccess(ReportLearningResult.Data data) {
                    refreshCredit(data);
                }
            });
            BusinessLogReport.reportPlayStart(this,
                    sRecord.getRecord().getKldId(),
                    sRecord.getRecord().getKldType(),
                    sRecord.getRecord().getCourseKLDId(),
                    sRecord.getRecord().getTrainInfoId(),
                    BusinessLogReport.getVideoQuality(mCurrentDefinition),
                    false,
                    mCurrentNetwork);
        }
    }

    /**
     * Stops the progress loop and the idle alert, then reports the position and the speed in
     * effect at the time of the call.
     */
    private void reportEnd() {
        mHandler.removeMessages(HANDLER_REPORT_LEARNING_DATA);
        mHandler.removeMessages(HANDLER_CHECK_NOT_OPERATION_ALERT);
        if (sRecord != null && mPlayer != null && sRecord.getRecord() != null && mPlayer.getDuration() < Long.MAX_VALUE) {
            if (mPlayer.getDuration() != C.TIME_UNSET) {
                sRecord.getRecord().setTotalDuration(mPlayer.getDuration());
            }
            sRecord.getRecord().setCurrentDuration(mPlayer.getCurrentPosition());
            // Passing the current speed lets each played segment be reported at the speed it was
            // actually played at; changeSpeed relies on this by calling reportEnd before changing
            // the speed.
            sRecord.reportEnd(mPlayer.getPlaybackParameters().speed, new LearningRecordUtil.OnMediaEndReportListener() {
                @Override
                public void onBackSuccess(ReportLearningResult.Data data) {
                    refreshCredit(data);
                }
            });
            BusinessLogReport.reportPlayFinish(this,
                    sRecord.getRecord().getKldId(),
                    sRecord.getRecord().getKldType(),
                    sRecord.getRecord().getCourseKLDId(),
                    sRecord.getRecord().getTrainInfoId(),
                    BusinessLogReport.getVideoQuality(mCurrentDefinition),
                    false,
                    mCurrentNetwork,
                    mPlayer.getCurrentPosition());
        }
    }

    /**
     * Runs every 30 s from the handler. It re-arms itself first, so an early return during the
     * quiz does not end the loop.
     */
    private void reportProgress() {
        mHandler.removeMessages(HANDLER_REPORT_LEARNING_DATA);
        mHandler.sendEmptyMessageDelayed(HANDLER_REPORT_LEARNING_DATA, 30 * 1000);
        if (courseRateDialog != null && courseRateDialog.isShowing()) {
            //满意度问卷出现时，中断刷新观看时长流程
            return;
        }
        // Sends the current position, plus the duration when known, at the current speed.
        if (sRecord != null && mPlayer != null && sRecord.getRecord() != null && mPlayer.getDuration() < Long.MAX_VALUE) {
            if (mPlayer.getDuration() != C.TIME_UNSET) {
                sRecord.getRecord().setTotalDuration(mPlayer.getDuration());
            }
            sRecord.getRecord().setCurrentDuration(mPlayer.getCurrentPosition());
            sRecord.reportDuration(mPlayer.getPlaybackParameters().speed, new LearningRecordUtil.OnMediaEndReportListener() {
                @Override
                public void onBackSuccess(ReportLearningResult.Data data) {
                    refreshCredit(data);
                }
            });
        }
    }




    /**
     * Binds all views, reads the record, creates the player in initEvents and starts the detail
     * load. The page-performance timer started here is reported at the end of initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        setContentView(R.layout.activity_course_media_detail);

        mIvWebviewBack = (ImageView) findViewById(R.id.iv_webview_back);
        mVideoCustomWebviewCl = (ConstraintLayout) findViewById(R.id.video_customwebview_cl);
        mVideoCustomWebview = (CustomWebView) findViewById(R.id.video_customwebview);
        // The web page calls back into mWeb2NativeListener; onDestroy clears this link before
        // dropping the web view.
        mVideoCustomWebview.getJavascriptFunction().setWeb2NativeListener(mWeb2NativeListener);
        mRlParent = findViewById(R.id.rl_parent);
        mVideoPlayer = findViewById(R.id.video_player);
        mLlProgress = findViewById(R.id.ll_credit_progress);
        mTvProgress = findViewById(R.id.tv_credit_process);
        mPbProgress = findViewById(R.id.pb_credit_progress);
        // The progress label and bar start at 0% until credit data arrives.
        mTvProgress.setText(
                getResources()
                        .getString(R.string.video_progress_d, 0));
        mPbProgress.setProgress(0);

        mLlSoundLight = findViewById(R.id.ll_sound_light);
        mIvSoundLight = findViewById(R.id.iv_sound_light);
        mPbProgressSoundLight = findViewById(R.id.pb_progress_sound_light);
        mLlDefination = findViewById(R.id.ll_defination);
        mTv4k = findViewById(R.id.tv_4k);
        mTv1080p = findViewById(R.id.tv_1080p);
        mTv720p = findViewById(R.id.tv_720p);
        mTv480p = findViewById(R.id.tv_480p);
        mLlSpeed = findViewById(R.id.ll_speed);
        mTvSpeed1 = findViewById(R.id.tv_speed_1);
        mTvSpeed2 = findViewById(R.id.tv_speed_2);
        mTvSpeed3 = findViewById(R.id.tv_speed_3);
        mTvSpeed4 = findViewById(R.id.tv_speed_4);
        mLlLoading = findViewById(R.id.ll_loading);
        mIvLoading = findViewById(R.id.iv_loading);
        mTvLoading = findViewById(R.id.tv_loading);
        mTvWatermarkA = findViewById(R.id.tv_watermark_a);
        mTvWatermarkB = findViewById(R.id.tv_watermark_b);
        mLlNotWifi = findViewById(R.id.ll_not_wifi);
        mTvNotWifi = findViewById(R.id.tv_not_wifi);
        mTvContinue = findViewById(R.id.tv_continue);

        mLlCannotPlay = findViewById(R.id.ll_cannot_play);
        mIvCannotPlayBack = findViewById(R.id.iv_cannot_play_back);
        mIvCannotPlay = findViewById(R.id.iv_cannot_play);
        mTvCannotPlay = findViewById(R.id.tv_cannot_play);
        mIvVideoControlHelper = findViewById(R.id.iv_video_control_helper);
        // These controls live inside the player view's control layout, so they are looked up on
        // mVideoPlayer instead of the activity.
        mIvBack = mVideoPlayer.findViewById(R.id.iv_back);
        mIvLock = mVideoPlayer.findViewById(R.id.iv_lock);
        mExoPlay = mVideoPlayer.findViewById(R.id.exo_play);
        mExoPause = mVideoPlayer.findViewById(R.id.exo_pause);
        mTvResolution = mVideoPlayer.findViewById(R.id.tv_resolution);
        mTvSpeed = mVideoPlayer.findViewById(R.id.tv_speed);
        mIvFullscreen = mVideoPlayer.findViewById(R.id.iv_fullscreen);
        mLlProgressControl = mVideoPlayer.findViewById(R.id.ll_progress_control);
        mTvTargetTime = mVideoPlayer.findViewById(R.id.tv_target_time);
        mTvTotalTime = mVideoPlayer.findViewById(R.id.tv_total_time);
        mProgressControl = mVideoPlayer.findViewById(R.id.exo_progress);

        mLlTab = findViewById(R.id.ll_tab);
        mStlContent = findViewById(R.id.stl_content);
        mVpContent = findViewById(R.id.vp_content);
        mBcControl = findViewById(R.id.bc_control);
        mCvComments = findViewById(R.id.cv_comments);
        mCpvContent = findViewById(R.id.cpv_content);
        mCrvReply = findViewById(R.id.crv_reply);
        mCrvReplies = findViewById(R.id.crv_replies);
        mRlNoAuth = findViewById(R.id.rl_no_auth);
        mTvNoAuth = findViewById(R.id.iv_no_auth_info);
        mIvNoAuthBack = findViewById(R.id.iv_no_auth_back);
        sRecord = (LearningRecordUtil) getIntent().getSerializableExtra("record");
        if (sRecord != null && sRecord.getRecord() != null) {
            resourceType = sRecord.getRecord().getKldType();
        }
        // Any kldType other than 1, 2 or 7 shows the cannot-play panel right away, before the
        // detail request returns.
        if (sRecord != null && sRecord.getRecord() != null) {
            if(sRecord.getRecord().getKldType() != 1
            &&sRecord.getRecord().getKldType() != 2
            &&sRecord.getRecord().getKldType() != 7){
                mLlCannotPlay.setVisibility(View.VISIBLE);
            }
        }
        mColorWhite = getResources().getColor(R.color.white);
        mColorBlue = getResources().getColor(R.color.color_00BED7);

        // Read once per creation, so a preference change takes effect the next time the screen is
        // created.
        mWifiAutoPlay = SPUtil.getInstance().isWifiAutoPlay();

        mClCoverPic = findViewById(R.id.cl_top_cover);
        mIvCover = findViewById(R.id.iv_cover);
        mIvCoverBack = findViewById(R.id.iv_cover_back);

        // The adapter starts empty; initTabs in getData adds the introduction tab.
        mVpContent.setAdapter(mAdapter);
        mStlContent.setViewPager(mVpContent);//绑定FragmentPagerAdapter到TabLayout
        // Registered for payment events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // initEvents creates mPlayer, so it must run before getData, whose reply calls initPlayer
        // and returns early without a player.
        initEvents();
        sRecord = (LearningRecordUtil) getIntent().getSerializableExtra("record");
        getData();
    }

    private ConstraintLayout mClCoverPic;
    private ImageView mIvCover;
    private ImageView mIvCoverBack;

    /**
     * Wires the click and touch handlers, creates the player and reads the volume range. It also
     * installs the gesture handler on the video view, which handles seek (horizontal swipe),
     * brightness (left half, vertical) and volume (right half, vertical), plus single and double
     * taps.
     */
    private void initEvents() {

        // Any touch anywhere on the page while playing restarts the idle timer. Returning false
        // lets the touch continue to child views.
        mRlParent.setOnTouchListener((view, motionEvent) -> {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN ||
                    action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_MOVE) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    resetNotOperation();
                }
            }
            return false;
        });
        // Index 1 is the second entry of the speed labels, matching the default mCurrentSpeed of
        // 2.
        mTvSpeed.setText(getResources().getStringArray(R.array.speed)[1]);
        mIvWebviewBack.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvCannotPlayBack.setOnClickListener(this);
        mIvNoAuthBack.setOnClickListener(this);
        mIvVideoControlHelper.setOnClickListener(this);
        mLlDefination.setOnClickListener(this);
        mTv4k.setOnClickListener(this);
        mTv1080p.setOnClickListener(this);
        mTv720p.setOnClickListener(this);
        mTv480p.setOnClickListener(this);
        mLlSpeed.setOnClickListener(this);
        mTvSpeed1.setOnClickListener(this);
        mTvSpeed2.setOnClickListener(this);
        mTvSpeed3.setOnClickListener(this);
        mTvSpeed4.setOnClickListener(this);
        mTvContinue.setOnClickListener(this);
        mIvLock.setOnClickListener(this);
        mTvResolution.setOnClickListener(this);
        mTvSpeed.setOnClickListener(this);
        mIvFullscreen.setOnClickListener(this);
        mBcControl.setEventListener(this);

        mIvCoverBack.setOnClickListener(this);

        // The player is owned by this activity and released in onDestroy, or earlier when getData
        // fails with a no-auth code.
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mVideoPlayer.setPlayer(mPlayer);
        mPlayer.addListener(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // With a maximum of 0 the step stays 0. Volume gestures would then divide by zero in
            // float math and get an infinite value, which the clamps below limit.
            if (mVolumeMax > 0) {
                mVolumeStep = 500f / mVolumeMax;
            }
        }
        // Dragging the time bar forward shows the fast-forward tip once per item, and only while
        // the item's credit is not yet complete by StringUtil.isCreditEqual.
        mProgressControl.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                if (mPlayer != null && position > mPlayer.getCurrentPosition() && !isFastTip) {
                    if (sRecord != null && sRecord.getRecord() != null && !StringUtil.isCreditEqual(sRecord.getRecord().getCredit())) {
                        isFastTip = true;
                        toastNext(getString(R.string.media_fast_tip));
                    }
                }
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                if (mPlayer != null && position > mPlayer.getCurrentPosition() && !isFastTip) {
                    if (sRecord != null && sRecord.getRecord() != null && !StringUtil.isCreditEqual(sRecord.getRecord().getCredit())) {
                        isFastTip = true;
                        toastNext(getString(R.string.media_fast_tip));
                    }
                }
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {

            }
        });
        // Gesture handler for the video area. It is disabled while locked or after the player is
        // released. Returning true on ACTION_UP consumes the tap so the player view does not also
        // toggle its controls.
        mVideoPlayer.setOnTouchListener((v, event) -> {
            if (mLocked || mPlayer == null) {
                return false;
            }
            switch (event.getAction()) {
                // Stores the starting point; gesture mode is chosen later on the first MOVE beyond
                // 5 px.
                case MotionEvent.ACTION_DOWN:
                    mOriginX = event.getX();
                    mOriginY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mControlProgress) {
                        // 水平滑动调整播放进度
                        long operateProgress = mCurrentPosition + ((long) (event.getX() - mOriginX) * 5);
                        // The target is the start position plus 5 ms per pixel of horizontal
                        // travel: 200 px to the right gives +1000 ms. It is then clamped to
                        // between 0 and the captured duration.
                        if (operateProgress < 0) {
                            operateProgress = 0;
                        } else if (operateProgress > mVideoLength) {
                            operateProgress = mVideoLength;
                        }
                        // Seeking ahead of the current position counts as fast-forward for the
                        // once-per-item tip.
                        if (mPlayer != null && operateProgress > mPlayer.getCurrentPosition() && !isFastTip) {
                            if (sRecord != null && sRecord.getRecord() != null && !StringUtil.isCreditEqual(sRecord.getRecord().getCredit())) {
                                isFastTip = true;
                                toastNext(getString(R.string.media_fast_tip));
                            }
                        }
                        // Seeks continuously while dragging. Playback was paused when the gesture
                        // started and resumes on ACTION_UP.
                        mPlayer.seekTo(operateProgress);
                        mLlProgressControl.setVisibility(View.VISIBLE);
                        mTvTargetTime.setText(TimeUtil.getTimeLengthFromMillis(operateProgress));
                    } else if (mControlBrightness) {
                        // One pixel of travel changes one brightness unit; moving up (smaller y)
                        // brightens. It is clamped to 0..255 and then scaled to the window's 0..1
                        // brightness.
                        float newBrightness = mBrightness - (event.getY() - mOriginY);
                        if (newBrightness < 0) {
                            newBrightness = 0;
                        } else if (newBrightness > 255) {
                            newBrightness = 255;
                        }
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.screenBrightness = newBrightness / 255;
                        getWindow().setAttributes(lp);
                        mIvSoundLight.setImageDrawable(getResources().getDrawable(newBrightness < 1 ? R.drawable.ic_light_dark : R.drawable.ic_light));
                        mPbProgressSoundLight.setProgress((int) newBrightness);
                    } else if (mControlVolume) {
                        // Volume changes by travel divided by mVolumeStep, cast to int. With a
                        // step of 33.3, 100 px up gives +3 steps. It is clamped to 0..max.
                        int newVolume = mVolume - (int) ((event.getY() - mOriginY) / mVolumeStep);
                        if (newVolume < 0) {
                            newVolume = 0;
                        } else if (newVolume > mVolumeMax) {
                            newVolume = mVolumeMax;
                        }
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        mIvSoundLight.setImageDrawable(getResources().getDrawable(newVolume <= 0 ? R.drawable.ic_sound_mute : R.drawable.ic_sound));
                        mPbProgressSoundLight.setProgress(newVolume);
                    } else {
                        // No mode yet: the first move beyond 5 px picks horizontal seek if the x
                        // travel is larger, otherwise brightness or volume by the touch-down side.
                        float changeX = Math.abs(event.getX() - mOriginX);
                        float changeY = Math.abs(event.getY() - mOriginY);
                        if (changeX > 5f || changeY > 5f) {
                            // Seek mode captures the duration and base position and pauses, so the
                            // seek target is relative to where the drag started.
                            if (changeX > changeY) {
                                mControlProgress = true;
                                mVideoLength = mPlayer.getDuration();
                                mTvTotalTime.setText(TimeUtil.getTimeLengthFromMillis(mVideoLength));
                                mCurrentPosition = mPlayer.getCurrentPosition();
                                mPlayer.setPlayWhenReady(false);
                            } else {
                                int halfWidth = v.getWidth() / 2;
                                if (mOriginX <= halfWidth) {
                                    // The system brightness is read only once. Later gestures
                                    // continue from the value saved on the previous ACTION_UP.
                                    if (mBrightness < 0) {
                                        try {
                                            mBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mControlBrightness = true;
                                    mLlSoundLight.setVisibility(View.VISIBLE);
                                    mIvSoundLight.setImageDrawable(getResources().getDrawable(mBrightness <= 0 ? R.drawable.ic_light_dark : R.drawable.ic_light));
                                    mPbProgressSoundLight.setMax(255);
                                    mPbProgressSoundLight.setProgress((int) mBrightness);
                                } else {
                                    // Volume is re-read at each gesture start, so changes made
                                    // with the hardware keys are picked up.
                                    mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    mControlVolume = true;
                                    mLlSoundLight.setVisibility(View.VISIBLE);
                                    mIvSoundLight.setImageDrawable(getResources().getDrawable(mVolume <= 0 ? R.drawable.ic_sound_mute : R.drawable.ic_sound));
                                    mPbProgressSoundLight.setMax(mVolumeMax);
                                    mPbProgressSoundLight.setProgress(mVolume);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mControlBrightness) {
                        // Saves the final brightness from the progress bar as the base for the
                        // next brightness gesture.
                        mBrightness = mPbProgressSoundLight.getProgress();
                        mLlSoundLight.setVisibility(View.GONE);
                        mControlBrightness = false;
                    } else if (mControlVolume) {
                        mLlSoundLight.setVisibility(View.GONE);
                        mControlVolume = false;
                    } else if (mControlProgress) {
                        mControlProgress = false;
                        mLlProgressControl.setVisibility(View.GONE);
                        mPlayer.setPlayWhenReady(true);
                        resetNotOperation();
                    } else {
                        // The first tap within 1000 ms performs a click. A second tap toggles
                        // play/pause and resets the timer to 0, so a third tap counts as a new
                        // first tap.
                        if (System.currentTimeMillis() - mLastClickTime > 1000) {
                            mLastClickTime = System.currentTimeMillis();
                            v.performClick();
                        } else {
                            mPlayer.setPlayWhenReady(!mPlayer.isPlaying());
                            mLastClickTime = 0;
                        }
                    }
                    return true;
                default:
                    break;
            }
            return false;
        });
    }

    /**
     * Serves mFragments and mTitles. The empty destroyItem means fragments are not removed when
     * pages leave the pager; the lists are rebuilt by initTabs and the tab requests.
     */
    private FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    };

    /**
     * The introduction fragment is created once and kept across items; getData and refreshCredit
     * push new data into it.
     */
    private CourseIntroductionFragment mIntroductionFragment = new CourseIntroductionFragment();
    private List<String> mTitles = new ArrayList<>();
    private final List<Fragment> mFragments = new ArrayList<>();

    private CourseKnowledgePointsFragment mKnowledgePointsFragment;
    private List<KnowledgeItemsResult.KnowledgePoint> mKnowledgePoints = new ArrayList<>();

    private CourseRecommendFragment mRecommendFragment;
    private List<RecommendCourseListResult.RecommendCourse> mRecommendCourses = new ArrayList<>();

    /**
     * Resets the tabs to the introduction tab only and hides the tab strip. The knowledge-point
     * request adds its tab and shows the strip again only when it returns a non-empty list.
     */
    private void initTabs() {
        mFragments.clear();
        mTitles.clear();
        mLlTab.setVisibility(View.GONE);
        mFragments.add(mIntroductionFragment);
        mTitles.add(getResources().getString(R.string.knowledge_introduce));
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mStlContent != null) {
            mStlContent.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the whole item: it resets the tabs, requests the detail and starts the
     * knowledge-point and recommendation requests at the same time. Without a record it only
     * resets the tabs.
     */
    private void getData() {

        initTabs();
        //detail
        if (sRecord != null && sRecord.getRecord() != null) {
            PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
            RequestUtil.getInstance().getCourseKldDetail(this, sRecord.getRecord(), new RequestUtil.RequestCallback<CourseDetailModel.Data>() {
                @Override
                public void success(CourseDetailModel.Data result) {
                    // The reply can arrive after the screen is closed; touching views then is
                    // skipped.
                    if (isDestroyed()) {
                        Log.e(TAG, "success: CourseMediaDetailActivity is Destroyed");
                        return;
                    }
                    PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                    Log.i("getCourseKldDetail", GsonUtil.getInstance().toJson(result) + "");

                    // The detail is stored before the views and the introduction tab are fed,
                    // because needBuy, initView and the menus read it from mCourseDetail.
                    mCourseDetail.setData(result);
                    mBcControl.setData(sRecord, result);
                    mIntroductionFragment.setData(result, sRecord);
                    // Cleared on every reply. When the base info or its media list is missing, the
                    // list stays empty and initPlayer returns without preparing anything.
                    mMedias.clear();
                    if (result != null) {
                        if (result.getBaseInfo() != null && result.getBaseInfo().getMediaInfoList() != null) {
                            if (sRecord.getRecord() != null) {
                                mMedias.addAll(result.getBaseInfo().getMediaInfoList());
                                sRecord.getRecord().setMediaType(result.getBaseInfo().getResourceType());
                                sRecord.getRecord().setCredit(result.getBaseInfo().getCredit());
                                sRecord.getRecord().setKldCreditHours(result.getBaseInfo().getCreditHours());
                                sRecord.getRecord().setPoints(result.getBaseInfo().getPoints());
                            }
                        }
                        // Resume point from the server's play record. With a section list, a
                        // record at or past the total restarts from 0, so the next pass through
                        // the list plays completed items from the beginning.
                        if (result.getPlayRecordInfo() != null) {
                            if (sRecord.getRecord() != null) {
                                mCurrentPosition = mCourseDetail.getData().getPlayRecordInfo().getCurrentDuration();
                                sRecord.getRecord().setCurrentDuration(mCurrentPosition);
                                if (mCourseDetailModelData != null) {
                                    if (mCourseDetail.getData().getPlayRecordInfo().getCurrentDuration() >= mCourseDetail.getData().getPlayRecordInfo().getTotalDuration()) {
                                        mCurrentPosition = 0;
                                        sRecord.getRecord().setCurrentDuration(0);
                                    }
                                }
                                KnowledgeUtil.showUpdateDialog(CourseMediaDetailActivity.this, mCourseDetail, sRecord);
                            }
                        }
                        // The idle interval comes in minutes: 10 gives 600000 ms. The watermark
                        // text is shown in both watermark views or neither.
                        if (result.getControlInfo() != null) {
                            mNotOperatedInterval = result.getControlInfo().getNotOperatedIntervel() * 60 * 1000;
                            if (result.getControlInfo().showWatermark()) {
                                mTvWatermarkA.setVisibility(View.VISIBLE);
                                mTvWatermarkB.setVisibility(View.VISIBLE);
                                mTvWatermarkA.setText(result.getControlInfo().getWatermarkText());
                                mTvWatermarkB.setText(result.getControlInfo().getWatermarkText());
                            } else {
                                mTvWatermarkA.setVisibility(View.GONE);
                                mTvWatermarkB.setVisibility(View.GONE);
                            }
                        }
                    }
                    // initView runs after all fields are filled, so it can prepare the player at
                    // the resume position with the right definition.
                    initView();
                    refreshComments();
                }

                @Override
                public void fail(int code, String msg) {
                    PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                    // These two codes show the no-auth panel with the server message and release
                    // the player, which turns later playStart and state callbacks into no-ops.
                    if (code == 40005 || code == 40009) {
                        mRlNoAuth.setVisibility(View.VISIBLE);
                        mTvNoAuth.setText(msg);
                        if (mPlayer != null) {
                            mPlayer.setPlayWhenReady(false);
                            mPlayer.stop();
                            mPlayer.release();
                            mPlayer = null;
                        }
                    }
                }
            });
            // These run at the same time as the detail request. Their tabs are appended in
            // whichever order the replies allow, as described in getKnowledgePoints.
            getKnowledgePoints();
            getRecommendCourses();
        }

    }

    /**
     * Chooses the display for the loaded item by its server resource type. It hides the player and
     * the progress first, then shows the one surface that the type needs.
     */
    private void initView() {
        Log.i(TAG, "initView: mLlProgress=" + mLlProgress + " mTvProgress=" + mTvProgress + " mPbProgress" + mPbProgress);
        if (mCourseDetail.getData() != null && mCourseDetail.getData().getBaseInfo() != null) {
            // From here on, resourceType comes from the server detail instead of the record, which
            // changes how the lifecycle methods treat type 7.
            resourceType = mCourseDetail.getData().getBaseInfo().getResourceType();
            mVideoPlayer.setVisibility(View.GONE);
            mLlProgress.setVisibility(View.GONE);
            switch (mCourseDetail.getData().getBaseInfo().getResourceType()) {
                // Types 1 and 2 use the native player unless the item is for sale and not owned.
                case 1:
                case 2:
                    // No plan id, no course id (both <= 0) and no right from the server: only the
                    // cover image is shown and the player is not prepared. needBuy applies the
                    // same test, which also blocks playStart.
                    if (sRecord != null && sRecord.getRecord() != null && mCourseDetail != null
                            && mCourseDetail.getData() != null && mCourseDetail.getData().getBaseInfo() != null
                            && sRecord.getRecord().getTrainInfoId() <= 0
                            && sRecord.getRecord().getCourseKLDId() <= 0
                            && mCourseDetail.getData().getBaseInfo().getRightType() == RightsUtil.RightType.RIGHT_NO_RIGHT) {

                        mClCoverPic.setVisibility(View.VISIBLE);
                        Glide.with(mIvCover).load(mCourseDetail.getData().getBaseInfo().getCoverPic()).into(mIvCover);

                    } else {
                        mVideoCustomWebviewCl.setVisibility(View.GONE);
                        mClCoverPic.setVisibility(View.GONE);

                        mVideoPlayer.setVisibility(View.VISIBLE);
                        mLlProgress.setVisibility(View.VISIBLE);

                        CourseDetailModel.BaseInfo baseInfo = mCourseDetail.getData().getBaseInfo();
                        // Shows the current credit-hour percentage right away, before any report
                        // reply.
                        updateCreditHourProgress(baseInfo.getCreditHoursUsed(), baseInfo.getCreditHours());
                        // The fullscreen button is hidden while locked so the user cannot change
                        // orientation from the locked state.
                        if (!mLocked) {
                            mIvFullscreen.setVisibility(View.VISIBLE);
                        }
                        initPlayer();
                    }
                    break;
                // Type 4 cannot be played here. The panel shows a download message and an end
                // report with file type 3 is sent right away, so opening the item counts as
                // finishing it.
                case 4:
                    mLlProgress.setVisibility(View.GONE);
                    mLlCannotPlay.setVisibility(View.VISIBLE);
                    mIvCannotPlay.setImageDrawable(KnowledgeUtil.getTypeDrawable(this, 7, 4, null));
                    mTvCannotPlay.setText(getString(R.string.download_view_zip));
                    //客户端+1，上报完成
                    if (sRecord != null && sRecord.getRecord() != null) {
                        sRecord.getRecord().setFileType(3);
                        sRecord.reportEnd(new LearningRecordUtil.OnMediaEndReportListener() {
                            @Override
                            public void onBackSuccess(ReportLearningResult.Data data) {
                                refreshCredit(data);
                            }
                        });
                    }
                    break;
                // Type 3 shows the download panel with an icon chosen by the first media entry's
                // suffix, or by an empty suffix when the list is empty. No report is sent.
                case 3:
                    mLlProgress.setVisibility(View.GONE);
                    mLlCannotPlay.setVisibility(View.VISIBLE);
                    String suffixName = "";
                    if (mCourseDetail.getData().getBaseInfo().getMediaInfoList() != null
                            && mCourseDetail.getData().getBaseInfo().getMediaInfoList().size() > 0) {
                        suffixName = mCourseDetail.getData().getBaseInfo().getMediaInfoList().get(0).getSuffixName();
                    }
                    mIvCannotPlay.setImageDrawable(KnowledgeUtil.getTypeDrawable(this, 7, 3, suffixName));
                    mTvCannotPlay.setText(getString(R.string.download_view_doc));
                    break;
                // Type 7 loads the first media URL into the web view with the client-type
                // parameter appended. Its learning reports then come from the page through
                // mWeb2NativeListener.
                case 7:
                    Log.i(TAG, "判断是否是第三方合作伙伴" + mCourseDetail.getData().getBaseInfo().getPartnerCode() + ":partnerCode");
                    mVideoPlayer.setVisibility(View.GONE);
                    // Without media entries nothing is loaded and neither the cover nor the web
                    // view is shown.
                    if (mCourseDetail.getData().getBaseInfo().getMediaInfoList() != null && mCourseDetail.getData().getBaseInfo().getMediaInfoList().size() > 0) {
                        updateCreditHourProgress(
                                mCourseDetail.getData().getBaseInfo().getCreditHoursUsed(),
                                mCourseDetail.getData().getBaseInfo().getCreditHours());
                        //课外的播放器展示流程
                        if (sRecord.getRecord().getTrainInfoId() <= 0
                                && sRecord.getRecord().getCourseKLDId() <= 0
                                && mCourseDetail.getData().getBaseInfo().getRightType() == RightsUtil.RightType.RIGHT_NO_RIGHT) {

                            mClCoverPic.setVisibility(View.VISIBLE);
                            mLlProgress.setVisibility(View.GONE);
                            Glide.with(mIvCover).load(mCourseDetail.getData().getBaseInfo().getCoverPic()).into(mIvCover);

                        } else {

                            // The web container is shown only when the item is owned or reached
                            // through a plan or course; otherwise the cover stays up, although the
                            // URL below is still loaded.
                            mVideoCustomWebviewCl.setVisibility(View.VISIBLE);
                            mLlProgress.setVisibility(View.VISIBLE);
                        }
                        Log.i(TAG, "第三方路径" + mCourseDetail.getData().getBaseInfo().getMediaInfoList().get(0).getUrl() + "&clienttype=android");
                        mVideoCustomWebview.loadUrl(mCourseDetail.getData().getBaseInfo().getMediaInfoList().get(0).getUrl() + "&clienttype=android");

                    }
                    mLlLoading.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        // Ends the page-performance measurement started in onCreate.
        PagePerformanceReporter.getInstance().report(this, PageFunctionType.FUNC_SECONDARY_PAGE);
    }

    /**
     * Prepares the player with the media of the current definition, seeks to mCurrentPosition and
     * hands control to playStart. It is also called again for definition changes.
     */
    private void initPlayer() {
        mLlCannotPlay.setVisibility(View.GONE);
        // No media entries: the cannot-play panel is hidden, but nothing is prepared.
        if (mMedias.isEmpty()) {
            return;
        }
        String url = "";
        // Takes the first entry whose definition matches and records its file id for the learning
        // reports.
        for (CourseDetailModel.MediaInfo media : mMedias) {
            if (media.getDefinition() != mCurrentDefinition) {
                continue;
            }
            url = media.getUrl();
            if (sRecord != null && sRecord.getRecord() != null) {
                sRecord.getRecord().setFileId(media.getFileId());
            }
            break;
        }
        // No match: falls back to the first entry and adopts its definition. For example, if only
        // 720p exists while 1080p is selected, the 720p URL plays and the label shows 720p.
        if (TextUtils.isEmpty(url)) {
            url = mMedias.get(0).getUrl();
            mCurrentDefinition = mMedias.get(0).getDefinition();
            if (sRecord != null && sRecord.getRecord() != null) {
                sRecord.getRecord().setFileId(mMedias.get(0).getFileId());
            }
        }
        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
        MediaSource mediaSource = buildMediaSource(url);
        concatenatingMediaSource.addMediaSource(mediaSource);
        // Updates the resolution button and the loading text to the definition actually used,
        // which may differ from the one requested.
        switch (mCurrentDefinition) {
            case CourseConstant.DEFINITION_4K:
                mTvResolution.setText(R.string.definition_4k);
                mTvLoading.setText(getString(R.string.loading_to_s, getString(R.string.definition_4k)));
                break;
            case CourseConstant.DEFINITION_1080P:
                mTvResolution.setText(R.string.definition_BD);
                mTvLoading.setText(getString(R.string.loading_to_s, getString(R.string.definition_BD)));
                break;
            case CourseConstant.DEFINITION_720P:
                mTvResolution.setText(R.string.definition_HD);
                mTvLoading.setText(getString(R.string.loading_to_s, getString(R.string.definition_HD)));
                break;
            case CourseConstant.DEFINITION_480P:
                mTvResolution.setText(R.string.definition_SD);
                mTvLoading.setText(getString(R.string.loading_to_s, getString(R.string.definition_SD)));
                break;
            default:
                break;
        }
        // Preparing replaces the previous media. The seek is issued before playStart, so playback
        // begins at the resume point instead of 0.
        if (mPlayer != null) {
            mPlayer.prepare(concatenatingMediaSource);
            mPlayer.seekTo(mCurrentPosition);
            mVideoPlayer.requestFocus();
            playStart();
        }
    }

    /**
     * Picks an ExoPlayer source type from the URL via Util.inferContentType, so ".m3u8" becomes
     * HLS, ".mpd" becomes DASH and unknown forms become progressive. A new bandwidth meter and
     * HTTP factory are built for each call.
     */
    private MediaSource buildMediaSource(String url) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                bandwidthMeter,
                new DefaultHttpDataSourceFactory(Util.getUserAgent(this, UtilTools.getAppName(this)), bandwidthMeter));
        Uri uri = Uri.parse(url);
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
            default:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }

    /**
     * Cancels the report and idle timers, releases the player, drops the shared section list and
     * detaches the web view and payment timer before super.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeMessages(HANDLER_REPORT_LEARNING_DATA);
        mHandler.removeMessages(HANDLER_REPORT_WEBVIEW_LEARNING_DATA);
        mHandler.removeMessages(HANDLER_CHECK_NOT_OPERATION_ALERT);
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        // Clearing the static list keeps a later two-argument start from inheriting this course's
        // sections.
        if(mCourseDetailModelData!=null){
            mCourseDetailModelData = null;
        }

        // The JS bridge listener is cleared so the page can no longer call back into this finished
        // activity.
        if (mVideoCustomWebview != null) {
            mVideoCustomWebview.getJavascriptFunction().setWeb2NativeListener(null);
            mVideoCustomWebview.removeAllViews();
            mVideoCustomWebview = null;
        }

        if(mPaymentUtil != null){
            mPaymentUtil.stopTimer();
        }

        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Turns player states into loading visibility and learning reports. READY with play requested
     * starts a report segment, READY while paused closes one, and ENDED sends a final media-end
     * report.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (mPlayer == null) {
            return;
        }
        long currentPosition = mPlayer.getCurrentPosition();
        // At or past the end, the loading overlay is hidden whatever the state.
        if (currentPosition >= mPlayer.getDuration()) {
            mLlLoading.setVisibility(View.GONE);
        }
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            // The loading overlay is shown while buffering, unless the position has already
            // reached a known duration.
            case Player.STATE_BUFFERING:
                if (mPlayer.getDuration() <= 0 || currentPosition < mPlayer.getDuration()) {
                    mLlLoading.setVisibility(View.VISIBLE);
                }
                break;
            // Reached on every transition into READY, including after seeks, so a pause or seek
            // while paused produces an end report and resuming produces a new start report.
            case Player.STATE_READY:
                mLlLoading.setVisibility(View.GONE);
                mTvLoading.setText("");
                mHandler.removeMessages(HANDLER_REPORT_LEARNING_DATA);
                if (playWhenReady) {
                    reportStart();
                    mHandler.sendEmptyMessageDelayed(HANDLER_REPORT_LEARNING_DATA, 30 * 1000);
                    resetNotOperation();
                } else {
                    mHandler.removeMessages(HANDLER_CHECK_NOT_OPERATION_ALERT);
                    reportEnd();
                }
                break;
            // Media end. kldType 4 sends nothing here. With a section list and play still
            // requested, it sends a media-end report whose reply chooses whether and where to jump
            // next; without a section list it sends an ordinary end report.
            case Player.STATE_ENDED:
                if (sRecord != null && sRecord.getRecord() != null && sRecord.getRecord().getKldType() == 4) {
                    return;
                }
                if (mCourseDetailModelData != null) {
                    if (playWhenReady) {
                        mHandler.removeMessages(HANDLER_REPORT_LEARNING_DATA);
                        mHandler.removeMessages(HANDLER_CHECK_NOT_OPERATION_ALERT);
                        if (sRecord != null && mPlayer != null && sRecord.getRecord() != null) {
                            sRecord.getRecord().setTotalDuration(mPlayer.getDuration());
                            sRecord.getRecord().setCurrentDuration(mPlayer.getCurrentPosition());
                            // The jump waits for this reply because it needs the updated credit:
                            // isCreditEqual on the new credit is passed as isFinish.
                            sRecord.reportMediaEnd(mPlayer.getPlaybackParameters().speed, new LearningRecordUtil.OnMediaEndReportListener() {
                                @Override
                                public void onBackSuccess(ReportLearningResult.Data data) {
                                    refreshCredit(data);
                                    if (sRecord != null && sRecord.getRecord() != null) {
                                        Log.i(TAG, "credit:" + sRecord.getRecord().getCredit());
                                        setJumpNextActivity(StringUtil.isCreditEqual(sRecord.getRecord().getCredit()));
                                    }
                                }
                            });
                            BusinessLogReport.reportPlayFinish(this,
                                    sRecord.getRecord().getKldId(),
                                    sRecord.getRecord().getKldType(),
                                    sRecord.getRecord().getCourseKLDId(),
                                    sRecord.getRecord().getTrainInfoId(),
                                    BusinessLogReport.getVideoQuality(mCurrentDefinition),
                                    false,
                                    mCurrentNetwork,
                                    mPlayer.getCurrentPosition());
                        }
                    }
                } else {
                    // Without a section list the end is reported like a pause, and no automatic
                    // jump follows.
                    reportEnd();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the screen on only while actually playing. The near-end poll runs only during playback
     * and is restarted cleanly on each play.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        mVideoPlayer.setKeepScreenOn(isPlaying);
        if (mCourseDetailModelData != null) {
            if (!isPlaying) {
                mHandler.removeMessages(HANDLER_TOAST_NEXT);
            } else {
                mHandler.removeMessages(HANDLER_TOAST_NEXT);
                mHandler.sendEmptyMessage(HANDLER_TOAST_NEXT);
            }
        }
    }

    /**
     * Back first closes the open overlay (definition menu, speed menu, control help), then leaves
     * landscape, and only then leaves the screen. While locked it does nothing.
     */
    @Override
    public void onBackPressed() {
        if (mLocked) {
            return;
        }
        if (mLlDefination.isShown()) {
            mLlDefination.setVisibility(View.GONE);
        } else if (mLlSpeed.isShown()) {
            mLlSpeed.setVisibility(View.GONE);
        } else if (mIvVideoControlHelper.isShown()) {
            mIvVideoControlHelper.setVisibility(View.GONE);
        } else if (checkLandscapeOrientation()) {
            // Returning to portrait uses up this back press instead of finishing the activity.
            changeOrientationToLandscape(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every click counts as activity and restarts the idle timer before the click itself is
     * handled.
     */
    @Override
    public void onClick(View v) {
        resetNotOperation();
        int id = v.getId();
        // All back buttons on the player, cannot-play, no-auth, web and cover layers share
        // onBackPressed, so the lock and orientation rules apply to them too.
        if (id == R.id.iv_back
                || id == R.id.iv_cannot_play_back
                || id == R.id.iv_no_auth_back
                || id == R.id.iv_webview_back
                || id == R.id.iv_cover_back
        ) {
            onBackPressed();
        } else if (id == R.id.iv_video_control_helper) {
            mIvVideoControlHelper.setVisibility(View.GONE);
            if (needBuy()) {
                ToastUtils.showShortToast(R.string.need_pay_toast);
            } else {
                playStart();
            }
        } else if (id == R.id.tv_continue) {
            mLlNotWifi.setVisibility(View.GONE);
            mPlayWithoutWifi = true;
            if (needBuy()) {
                ToastUtils.showShortToast(R.string.need_pay_toast);
            } else {
                playStart();
            }
        } else if (id == R.id.iv_lock) {
            // XOR with true toggles the lock. While locked, only the lock button stays visible
            // among these controls.
            mLocked ^= true;
            if (mLocked) {
                mIvBack.setVisibility(View.GONE);
                mIvLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_locked));
                mExoPlay.setVisibility(View.GONE);
                mExoPause.setVisibility(View.GONE);
                mTvResolution.setVisibility(View.GONE);
                mTvSpeed.setVisibility(View.GONE);
                mIvFullscreen.setVisibility(View.GONE);
            } else {
                mIvBack.setVisibility(View.VISIBLE);
                mIvLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlock));
                // On unlock, only the play or pause button matching the current state is shown
                // again.
                if (mPlayer.isPlaying()) {
                    mExoPause.setVisibility(View.VISIBLE);
                } else {
                    mExoPlay.setVisibility(View.VISIBLE);
                }
                mTvResolution.setVisibility(View.VISIBLE);
                mTvSpeed.setVisibility(View.VISIBLE);
                mIvFullscreen.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tv_resolution) {
            // The menu needs the loaded media list. Only definitions present in it are made
            // visible, and the current one is highlighted in blue.
            if (mCourseDetail.getData() == null || mCourseDetail.getData().getBaseInfo() == null || mCourseDetail.getData().getBaseInfo().getMediaInfoList() == null) {
                return;
            }
            mLlDefination.setVisibility(View.VISIBLE);
            for (CourseDetailModel.MediaInfo media : mCourseDetail.getData().getBaseInfo().getMediaInfoList()) {
                switch (media.getDefinition()) {
                    case CourseConstant.DEFINITION_4K:
                        mTv4k.setVisibility(View.VISIBLE);
                        mTv4k.setTextColor(mCurrentDefinition == CourseConstant.DEFINITION_4K ? mColorBlue : mColorWhite);
                        break;
                    case CourseConstant.DEFINITION_1080P:
                        mTv1080p.setVisibility(View.VISIBLE);
                        mTv1080p.setTextColor(mCurrentDefinition == CourseConstant.DEFINITION_1080P ? mColorBlue : mColorWhite);
                        break;
                    case CourseConstant.DEFINITION_720P:
                        mTv720p.setVisibility(View.VISIBLE);
                        mTv720p.setTextColor(mCurrentDefinition == CourseConstant.DEFINITION_720P ? mColorBlue : mColorWhite);
                        break;
                    case CourseConstant.DEFINITION_480P:
                        mTv480p.setVisibility(View.VISIBLE);
                        mTv480p.setTextColor(mCurrentDefinition == CourseConstant.DEFINITION_480P ? mColorBlue : mColorWhite);
                        break;
                    default:
                        break;
                }
            }
        } else if (id == R.id.tv_speed) {
            // Highlights the entry whose index equals mCurrentSpeed.
            mLlSpeed.setVisibility(View.VISIBLE);
            mTvSpeed1.setTextColor(mCurrentSpeed == 1 ? mColorBlue : mColorWhite);
            mTvSpeed2.setTextColor(mCurrentSpeed == 2 ? mColorBlue : mColorWhite);
            mTvSpeed3.setTextColor(mCurrentSpeed == 3 ? mColorBlue : mColorWhite);
            mTvSpeed4.setTextColor(mCurrentSpeed == 4 ? mColorBlue : mColorWhite);
        } else if (id == R.id.iv_fullscreen) {
            if (checkLandscapeOrientation()) {
                changeOrientationToLandscape(false);
            } else {
                changeOrientationToLandscape(true);
            }
        } else if (id == R.id.ll_defination) {
            mLlDefination.setVisibility(View.GONE);
        } else if (id == R.id.tv_4k) {
            mLlDefination.setVisibility(View.GONE);
            mCurrentDefinition = CourseConstant.DEFINITION_4K;
            // Keeps the current position so initPlayer resumes the new definition at the same
            // point.
            mCurrentPosition = mPlayer.getCurrentPosition();
            initPlayer();
        } else if (id == R.id.tv_1080p) {
            mLlDefination.setVisibility(View.GONE);
            mCurrentDefinition = CourseConstant.DEFINITION_1080P;
            mCurrentPosition = mPlayer.getCurrentPosition();
            initPlayer();
        } else if (id == R.id.tv_720p) {
            mLlDefination.setVisibility(View.GONE);
            mCurrentDefinition = CourseConstant.DEFINITION_720P;
            mCurrentPosition = mPlayer.getCurrentPosition();
            initPlayer();
        } else if (id == R.id.tv_480p) {
            mLlDefination.setVisibility(View.GONE);
            mCurrentDefinition = CourseConstant.DEFINITION_480P;
            mCurrentPosition = mPlayer.getCurrentPosition();
            initPlayer();
        } else if (id == R.id.ll_speed) {
            mLlSpeed.setVisibility(View.GONE);
        } else if (id == R.id.tv_speed_1) {
            // Menu entry to speed mapping: 1 to 0.5x, 2 to 1.0x, 3 to 1.25x, 4 to 1.5x.
            changeSpeed(mTvSpeed1, 1, 0.5f);
        } else if (id == R.id.tv_speed_2) {
            changeSpeed(mTvSpeed2, 2, 1.0f);
        } else if (id == R.id.tv_speed_3) {
            changeSpeed(mTvSpeed3, 3, 1.25f);
        } else if (id == R.id.tv_speed_4) {
            changeSpeed(mTvSpeed4, 4, 1.5f);
        }
    }

    /**
     * Closes the menu, records the index and label, then splits the learning report: the segment
     * so far ends at the old speed and a new one starts at the new speed.
     */
    private void changeSpeed(TextView tvSpeed, int currentSpeed, float currentPlaybackSpeed) {
        mLlSpeed.setVisibility(View.GONE);
        mCurrentSpeed = currentSpeed;
        Toast.makeText(this, getString(R.string.speed_f, currentPlaybackSpeed), Toast.LENGTH_SHORT).show();
        mTvSpeed.setText(tvSpeed.getText());
        reportEnd();
        // Set between reportEnd and reportStart, because reportEnd reads the speed still in
        // effect.
        mPlayer.setPlaybackParameters(new PlaybackParameters(currentPlaybackSpeed));
        reportStart();
    }

    /**
     * Switches between fullscreen landscape and portrait. It toggles the landscape-only controls,
     * the window fullscreen flag, the navigation bar color and the player height (match-parent or
     * the fixed portrait dimension).
     */
    private void changeOrientationToLandscape(boolean landscape) {
        if (landscape) {
            mBcControl.setVisibility(View.GONE);
            mIvLock.setVisibility(View.VISIBLE);
            mTvResolution.setVisibility(View.VISIBLE);
            mTvSpeed.setVisibility(View.VISIBLE);
            mIvFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_exit));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // The player view's parent is a RelativeLayout; the cast would fail under any other
            // parent.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
            params.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            mVideoPlayer.setLayoutParams(params);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Navigation bar color APIs exist from Lollipop; the old color is saved so that
            // portrait can restore it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mNavigationBarColor = getWindow().getNavigationBarColor();
                getWindow().setNavigationBarColor(Color.BLACK);
            }
            // The control help image is shown on the first landscape entry only, with playback
            // paused; the flag is stored so it does not appear again. Closing it through its click
            // resumes via playStart.
            if (!SPUtil.getInstance().isVideoControlHelperShown()) {
                playStop();
                SPUtil.getInstance().setVideoControlHelperShown(true);
                mIvVideoControlHelper.setVisibility(View.VISIBLE);
            }
        } else {
            mBcControl.setVisibility(View.VISIBLE);
            mIvLock.setVisibility(View.GONE);
            mTvResolution.setVisibility(View.GONE);
            mTvSpeed.setVisibility(View.GONE);
            mIvFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(mNavigationBarColor);
            }

            // Restores the fixed portrait height set by the webdemen_211 dimension.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.webdemen_211);
            mVideoPlayer.setLayoutParams(params);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Reloads the user, department and vendor rights, then reloads the detail so the cover or
     * player reflects the new right. Failures are ignored.
     */
    private void getUserRight() {
        RequestUtil.getInstance().getUserRight(this, new RequestUtil.RequestCallback<UserRightsResult.Data>() {
            @Override
            public void success(UserRightsResult.Data result) {
                RightsUtil.getInstance().setUserRight(result.getUserRight());
                RightsUtil.getInstance().setDeptRight(result.getDeptRight());
                RightsUtil.getInstance().setVenderRight(result.getVenderRight());
                getData();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    /**
     * Requests the knowledge points for the record's childId with type 7 and adds or refreshes the
     * knowledge tab; empty results change nothing.
     */
    private void getKnowledgePoints() {
        if (sRecord != null && sRecord.getRecord() != null) {
            RequestUtil.getInstance().getKnowledgeItems(this, sRecord.getRecord().getChildId(), 7, new RequestUtil.RequestCallback<List<KnowledgeItemsResult.KnowledgePoint>>() {
                @Override
                public void success(List<KnowledgeItemsResult.KnowledgePoint> result) {
                    if (result == null || result.isEmpty()) {
                        return;
                    }
                    // The first non-empty result after the tabs are reset adds the knowledge tab,
                    // plus the recommendation tab if its data came first. The order is intro,
                    // knowledge, recommend whichever request finishes first. Later results only
                    // refresh the list.
                    if (mKnowledgePointsFragment == null || !mFragments.contains(mKnowledgePointsFragment)) {
                        if (mKnowledgePointsFragment == null) {
                            mKnowledgePointsFragment = CourseKnowledgePointsFragment.getInstance(result);
                        } else {
                            mKnowledgePointsFragment.setKnowledgePointList(result);
                        }
                        mFragments.add(mKnowledgePointsFragment);
                        mTitles.add(getResources().getString(R.string.knowledge_point));
                        if (mRecommendFragment != null) {
                            mFragments.add(mRecommendFragment);
                            mTitles.add(getResources().getString(R.string.related_suggestion));
                        }
                        mLlTab.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                        mStlContent.notifyDataSetChanged();
                    } else {
                        mKnowledgePointsFragment.setKnowledgePointList(result);
                    }
                }

                @Override
                public void fail(int code, String msg) {

                }
            });
        } else {
            android.util.Log.e(TAG, "getKnowledgePoints: record is null");
        }
    }

    /**
     * Requests recommended courses for the item. A new fragment is built for each non-empty reply,
     * and it is stored even when the knowledge tab is not there yet, so getKnowledgePoints can
     * append it later.
     */
    private void getRecommendCourses() {
        if (sRecord != null && sRecord.getRecord() != null) {
            RequestUtil.getInstance().getRecommendList(this, sRecord.getRecord().getKldType(), sRecord.getRecord().getChildId(), new RequestUtil.RequestCallback<List<RecommendCourseListResult.RecommendCourse>>() {
                @Override
                public void success(List<RecommendCourseListResult.RecommendCourse> result) {
                    if (result == null || result.isEmpty()) {
                        return;
                    }
                    mRecommendFragment = CourseRecommendFragment.getInstance(result);
                    // 知识点页签已添加时，才追加相关推荐页签
                    if (mKnowledgePointsFragment != null
                            && mFragments.contains(mKnowledgePointsFragment)
                            && !mTitles.contains(getResources().getString(R.string.related_suggestion))) {
                        mFragments.add(mRecommendFragment);
                        mTitles.add(getResources().getString(R.string.related_suggestion));
                        mAdapter.notifyDataSetChanged();
                        mStlContent.notifyDataSetChanged();
                    }
                }

                @Override
                public void fail(int code, String msg) {

                }
            });
        } else {
            android.util.Log.e(TAG, "getRecommendCourses: record is null");
        }
    }

    /**
     * Decided from the current resource configuration, not from the requested orientation.
     */
    private boolean checkLandscapeOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Re-arms the idle alert from now. With an interval of 0 from the server, no alert is
     * scheduled.
     */
    private void resetNotOperation() {
        if (mNotOperatedInterval > 0) {
            mHandler.removeMessages(HANDLER_CHECK_NOT_OPERATION_ALERT);
            mHandler.sendEmptyMessageDelayed(HANDLER_CHECK_NOT_OPERATION_ALERT, mNotOperatedInterval);
        }
    }

    /**
     * Fires after the idle interval. It always pauses first; the "still here" popup appears only
     * while the screen is active, and its confirm button resumes through playStart.
     */
    private void showNotOperationAlert() {
        playStop();
        if (!mActive) {
            return;
        }
        PopupWindows.getInstance().showCommonContentButton(mBcControl, getString(R.string.learning_notify),
                getString(R.string.still_here), getString(R.string.confirm), () -> CourseMediaDetailActivity.this.playStart());
    }

    /**
     * Callback from the bottom control bar. The comments view gets the data and listener, then
     * reloads its content.
     */
    @Override
    public void showComments(CourseDetailModel.Data data, BottomControlView.BottomViewControlListener listener) {
        mCvComments.setComments(data, listener);
        mCvComments.setVisibility(View.VISIBLE);
        mCvComments.refresh();
    }

    @Override
    public void showCommentPost(CourseDetailModel.Data data, BottomControlView.BottomViewControlListener listener) {

        if (sRecord != null && sRecord.getRecord() != null) {
            mCpvContent.setData(data, sRecord.getRecord(), listener);
            mCpvContent.setVisibility(View.VISIBLE);
        } else {
            android.util.Log.e(TAG, "showCommentPost: record is null");
        }
    }


    /**
     * The replies view is opened with the comment list visible behind it.
     */
    @Override
    public void showCommentReplies(CourseDetailModel.Data data, CommentResult.Comment comment, BottomControlView.BottomViewControlListener listener) {
        mCvComments.setVisibility(View.VISIBLE);
        mCrvReplies.setComments(data, comment, listener);
        mCrvReplies.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCommentReply(CourseDetailModel.Data data, CommentResult.Comment comment, BottomControlView.BottomViewControlListener listener) {
        mCrvReply.setData(data, comment, listener);
        mCrvReply.setVisibility(View.VISIBLE);
    }


    @Override
    public void showSwitch() {

    }

    /**
     * Refreshes the comments view, then requests the item's comments with arguments 0 and 20. The
     * bottom bar gets the list and the server's total, or 0 when the list is empty.
     */
    @Override
    public void refreshComments() {
        mCvComments.refresh();
        if (sRecord != null && sRecord.getRecord() != null) {
            // Comments are keyed by the record's kldId, while the knowledge and recommendation
            // requests use childId.
            RequestUtil.getInstance().getComments(this, sRecord.getRecord().getKldId(), 7, 0, 20, new RequestUtil.RequestCallback<CommentResult>() {
                @Override
                public void success(CommentResult result) {
                    // isDestroyed is available from API 17, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) {
                            return;
                        }
                    }
                    if (result.getCommentlists() != null) {
                        mBcControl.setComments(result.getCommentlists());
                        if (result.getCommentlists().size() > 0) {
                            mBcControl.setCommentsNum(result.getTotalnum());
                        } else {
                            mBcControl.setCommentsNum(0);
                        }
                    } else {
                        mBcControl.setComments(new ArrayList<>());
                    }
                }

                @Override
                public void fail(int code, String msg) {

                }
            });
        }
    }

    /**
     * Mirrors the bottom bar's like state into the introduction tab.
     */
    @Override
    public void isLike(boolean isLike) {
        if (mIntroductionFragment != null) {
            mIntroductionFragment.setLike(isLike);
        }
    }

    /**
     * "Buy" from the bottom bar opens the payment platform chooser.
     */
    @Override
    public void buyNow() {
        showPlatformView();
    }

    /**
     * Jumps to the item after the current one in the section list. It is posted to the handler so
     * it runs on the main thread after the report reply. isFinish tells whether the current item's
     * credit is complete, and a section whose jumpFlag is 0 refuses to advance from an incomplete
     * item.
     */
    private void setJumpNextActivity(boolean isFinish) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same lookup as isNextContent: the section by sectionId, then the course by
                // childId within that section.
                if (mCourseDetailModelData != null && mCourseDetailModelData.getKldSectionList() != null && mCourseDetailModelData.getKldSectionList().size() > 0) {
                    if (sRecord != null && sRecord.getRecord() != null) {
                        long courseId = sRecord.getRecord().getChildId();
                        long sectionId = sRecord.getRecord().getSectionId();
                        for (int i = 0; i < mCourseDetailModelData.getKldSectionList().size(); i++) {
                            CourseDetailModel.KLDSection section = mCourseDetailModelData.getKldSectionList().get(i);
                            if (section != null && section.getCourseList() != null) {
                                if (sectionId == section.getId()) {
                                    for (int j = 0; j < section.getCourseList().size(); j++) {
                                        CourseDetailModel.Course courseData = section.getCourseList().get(j);
                                        if (courseData != null && courseData.getCourseInfo() != null) {
                                            if (courseId == courseData.getCourseInfo().getId()) {
                                                Log.i(TAG, "---------:" + sectionId);
                                                if (j >= section.getCourseList().size() - 1) {
                                                    // Last course of the last section: nothing to jump
                                                    // to, only a log line.
                                                    if (i >= mCourseDetailModelData.getKldSectionList().size() - 1) {
                                                        Log.i(TAG, getString(R.string.media_content_bootom));
                                                        break;
                                                    } else {
                                                        // Last course in its section: after 200 ms,
                                                        // getMediaDetailData checks section progress and may
                                                        // move to the first item of the next section, but
                                                        // only when that section has courses.
                                                        CourseDetailModel.KLDSection sectionNext = mCourseDetailModelData.getKldSectionList().get(i + 1);
                                                        Log.i(TAG, "---------------------:" + sectionId);
                                                        if (sectionNext != null && sectionNext.getCourseList() != null && sectionNext.getCourseList().size() > 0) {
                                                            mHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    getMediaDetailData(sectionId, isFinish, sectionNext);
                                                                }
                                                            }, 200);
                                                        }
                                                        break;
                                                    }
                                                } else {
                                                    // Not last: the next course in the same section is
                                                    // the candidate.
                                                    CourseDetailModel.Course courseDataNext = section.getCourseList().get(j + 1);
                                                    if (courseDataNext != null && courseDataNext.getCourseInfo() != null) {
                                                        // Paid next course with no plan and no right to the
                                                        // course: auto-jump stops here, leaving the user on
                                                        // the finished item.
                                                        if(courseDataNext.getIsFee() == 1){
                                                            if(sRecord.getRecord().getTrainInfoId() <= 0
                                                                    && sRecord.getRecord().getCourseKLDId() >= 0
                                                                    && RightsUtil.getInstance().transUserRight(6,
                                                                    sRecord.getRecord().getCourseKLDId(),
                                                                    sRecord.getRecord().getCourseIsFee())
                                                                    == RightsUtil.RightType.RIGHT_NO_RIGHT){
                                                                Log.d(TAG, "非试看内容，不允许自动跳转");
                                                                return;
                                                            }
                                                        }
                                                    }
                                                    // Playable types 1, 2 and 7 reuse this screen
                                                    // through jumpToCourseMedia with the section list;
                                                    // other types open elsewhere through jumpTo.
                                                    if (courseDataNext != null && courseDataNext.getCourseInfo() != null && (courseDataNext.getCourseInfo().getResourceType() == 1 || courseDataNext.getCourseInfo().getResourceType() == 2||courseDataNext.getCourseInfo().getResourceType()==7)) {
                                                        // A deep copy is retargeted so that the current
                                                        // record, still used by late callbacks, keeps the
                                                        // old item's ids.
                                                        mStartOrContinueRecord = sRecord.getDeepCopy();
                                                        mStartOrContinueRecord.getRecord().setTarget(courseDataNext);
                                                        // An incomplete item in a section with jumpFlag 0
                                                        // shows the "not complete" tip instead of jumping.
                                                        if (!isFinish && section.getJumpFlag() == 0) {
                                                            ToastUtils.showLongToast(R.string.media_no_complete_tip);
                                                            break;
                                                        }
                                                        // Rewinds and clears the resume position before
                                                        // jumping, so the player does not carry the old
                                                        // item's position over.
                                                        if (mPlayer != null) {
                                                            mPlayer.seekTo(0);
                                                        }
                                                        mCurrentPosition = 0;
                                                        KnowledgeUtil.jumpToCourseMedia(CourseMediaDetailActivity.this, mStartOrContinueRecord, mCourseDetailModelData);
                                                        break;
                                                    } else {
                                                        // Non-playable next item: it opens through jumpTo,
                                                        // and this screen finishes unless the new target's
                                                        // kldType is 4.
                                                        mStartOrContinueRecord = sRecord.getDeepCopy();
                                                        mStartOrContinueRecord.getRecord().setTarget(courseDataNext);
                                                        if (!isFinish && section.getJumpFlag() == 0) {
                                                            ToastUtils.showLongToast(R.string.media_no_complete_tip);
                                                            break;
                                                        }
                                                        KnowledgeUtil.jumpTo(CourseMediaDetailActivity.this, mStartOrContinueRecord);
                                                        // For kldType 4 the screen stays open behind the
                                                        // opened item.
                                                        if (mStartOrContinueRecord.getRecord().getKldType() != 4) {
                                                            finish();
                                                        }
                                                        break;
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the satisfaction quiz for the current knowledge item, with the id clamped to at least
     * 0. A plan in progress adds the qualification scene code. The dialog is built once, and its
     * cancel override records the kId it was last opened for and resumes playback.
     */
    private void checkQuiz() {
        // Called when the credit progress reaches 100. Without a record nothing opens.
        if (sRecord != null && sRecord.getRecord() != null) {
            final long kId = Math.max(sRecord.getRecord().getKldId(), 0);
            // A quiz that was cancelled for this item is not reopened. Items with different ids
            // are not affected.
            if (kId == mLastCancelQuizId) {
                LogUtil.i(TAG, "checkQuiz cancel last quiz id:", kId);
                return;
            }
            // The scene code stays empty unless a plan is in progress (plan id > 0).
            String sceneCode = "";
            if (SPUtil.getInstance().getCurPlanId() > 0) {
                sceneCode = "qualification";
            }
            final long courseId = Math.max(sRecord.getRecord().getCourseKLDId(), 0);
            // The anonymous subclass reads mOpenQuizId at cancel time, so one dialog instance
            // records the id it was opened for most recently.
            if (courseRateDialog == null) {
                courseRateDialog = new CourseRateDialog(CourseMediaDetailActivity.this) {
                    @Override
                    public void cancel() {
                        super.cancel();
                        playStart();
                        mLastCancelQuizId = mOpenQuizId;
                    }
                };
            }
            // Stored before opening so a cancel during this session records this id.
            mOpenQuizId = kId;
            courseRateDialog.open(CourseMediaDetailActivity.this, sceneCode, kId, courseId);
        }
    }

    /**
     * 跳转到下一章节的第一个内容
     */
    private void setChapterReplace(boolean isFinish, CourseDetailModel.KLDSection sectionNext) {
        // Opens the first item of sectionNext and carries its section id into the copied record
        // for the playable types. sectionNext comes from setJumpNextActivity, which checked that
        // the section has at least one course.
        if (sRecord != null && sRecord.getRecord() != null) {
            CourseDetailModel.Course courseDataFirst = sectionNext.getCourseList().get(0);
            // Types 1, 2 and 7 reuse this screen with a rewound player and the section list;
            // anything else goes through jumpTo.
            if (courseDataFirst != null && courseDataFirst.getCourseInfo() != null && (courseDataFirst.getCourseInfo().getResourceType() == 1 || courseDataFirst.getCourseInfo().getResourceType() == 2||courseDataFirst.getCourseInfo().getResourceType()==7)) {
                mStartOrContinueRecord = sRecord.getDeepCopy();
                mStartOrContinueRecord.getRecord().setTarget(courseDataFirst);
                mStartOrContinueRecord.getRecord().setSectionId(sectionNext.getId());
                Log.i(TAG, "----courseDataFirst !=null ------:" + isFinish + "----:" + sectionNext.getJumpFlag());
                if(mPlayer!=null) {
                    mPlayer.seekTo(0);
                }
                mCurrentPosition = 0;
                KnowledgeUtil.jumpToCourseMedia(CourseMediaDetailActivity.this, mStartOrContinueRecord, mCourseDetailModelData);
            } else {
                // This branch also runs when the first course or its info is null; the copy is
                // then retargeted to that value, and the section id is not updated.
                mStartOrContinueRecord = sRecord.getDeepCopy();
                mStartOrContinueRecord.getRecord().setTarget(courseDataFirst);
                Log.i(TAG, "------------courseDataFirst ==null ----------------:");
                KnowledgeUtil.jumpTo(CourseMediaDetailActivity.this, mStartOrContinueRecord);
                // As in setJumpNextActivity, the screen stays open only when the new target's
                // kldType is 4.
                if (mStartOrContinueRecord.getRecord().getKldType() != 4) {
                    finish();
                }
            }
        }
    }

    /**
     * Deep copy of sRecord retargeted at the next item; it is built just before each jump.
     */
    private LearningRecordUtil mStartOrContinueRecord;

    /**
     * Shows a custom toast view: at the bottom with a 40-unit offset in landscape, at the top with
     * a 140-unit offset in portrait, each with its own background shape.
     */
    private void toastNext(String toastMsg) {
        View view = LayoutInflater.from(CourseMediaDetailActivity.this).inflate(R.layout.layout_media_toast_view, null, false);
        TextView media_toast_tv = view.findViewById(R.id.media_toast_tv);
        media_toast_tv.setText(toastMsg);
        if (checkLandscapeOrientation()) {
            media_toast_tv.setBackground(getResources().getDrawable(R.drawable.shape_media_view_toast));
            ToastUtils.showToastMediaView(Gravity.BOTTOM | Gravity.CENTER,
                    0, getResources().getDimensionPixelOffset(R.dimen.webdemen_40), view);
        } else {
            media_toast_tv.setBackground(getResources().getDrawable(R.drawable.shape_media_view_toast_portrait));
            ToastUtils.showToastMediaView(Gravity.TOP | Gravity.CENTER,
                    0, getResources().getDimensionPixelOffset(R.dimen.webdemen_140), view);
        }
    }

    /**
     * Applies a report reply: it stores the new credit string on the record, updates the
     * introduction tab and recomputes the progress bar. Replies without a credit string or with
     * used hours <= 0 are ignored.
     */
    private void refreshCredit(ReportLearningResult.Data data) {
        android.util.Log.i(TAG, "refreshCredit: m" + mTvProgress);
        if (data == null || TextUtils.isEmpty(data.getCredit()) || data.getCreditHoursUsed() <= 0) {
            return;
        }
        if (sRecord == null || sRecord.getRecord() == null) {
            return;
        }
        // The stored credit is what the ENDED path later tests with isCreditEqual to decide
        // isFinish for the jump.
        sRecord.getRecord().setCredit(data.getCredit());
        //仅更新界面进度
        mIntroductionFragment.setLearnCredit(
                data.getCredit(),
                data.getCreditHoursUsed(),
                sRecord.getRecord().getKldCreditHours());
        // The hours come from the reply, so the bar follows the server count instead of the local
        // position.
        updateCreditHourProgress(
                data.getCreditHoursUsed(),
                data.getCreditHours()
        );
    }

    /**
     * Start report for web items. There is no player position, so the total is sent as 0. The
     * mPlayer null check means nothing is sent after the player has been released.
     */
    private void reportWebViewStart() {
        mHandler.removeMessages(HANDLER_REPORT_WEBVIEW_LEARNING_DATA);
        mHandler.sendEmptyMessageDelayed(HANDLER_REPORT_WEBVIEW_LEARNING_DATA, 30 * 1000);
        if (sRecord != null && mPlayer != null && sRecord.getRecord() != null) {
            // Total 0 marks that the page, not the player, tracks the real progress.
            sRecord.getRecord().setTotalDuration(0);
            sRecord.reportStart(new LearningRecordUtil.OnMediaEndReportListener() {
                @Override
                public void onBackSuccess(ReportLearningResult.Data data) {
                    refreshCredit(data);
                }
            });
            BusinessLogReport.reportPlayStart(this,
                    sRecord.getRecord().getKldId(),
                    sRecord.getRecord().getKldType(),
                    sRecord.getRecord().getCourseKLDId(),
                    sRecord.getRecord().getTrainInfoId(),
                    BusinessLogReport.getVideoQuality(mCurrentDefinition),
                    false,
                    mCurrentNetwork);
        }
    }

    /**
     * End report for web items with zero durations and a fixed 1.0 speed; it also stops the 30 s
     * web progress loop.
     */
    private void reportWebViewEnd() {
        mHandler.removeMessages(HANDLER_REPORT_WEBVIEW_LEARNING_DATA);
        if (sRecord != null && mPlayer != null && sRecord.getRecord() != null) {
            sRecord.getRecord().setTotalDuration(0);
            sRecord.getRecord().setCurrentDuration(0);
            sRecord.reportEnd(1.0f, new LearningRecordUtil.OnMediaEndReportListener() {
                @Override
                public void onBackSuccess(ReportLearningResult.Data data) {
                    refreshCredit(data);
                }
            });
            BusinessLogReport.reportPlayFinish(this,
                    sRecord.getRecord().getKldId(),
                    sRecord.getRecord().getKldType(),
                    sRecord.getRecord().getCourseKLDId(),
                    sRecord.getRecord().getTrainInfoId(),
                    BusinessLogReport.getVideoQuality(mCurrentDefinition),
                    false,
                    mCurrentNetwork,
                    0);
        }
    }

    /**
     * 30 s web keep-alive report with zero durations. It re-arms itself before sending, like
     * reportProgress.
     */
    private void reportWebViewProgress() {
        mHandler.removeMessages(HANDLER_REPORT_WEBVIEW_LEARNING_DATA);
        mHandler.sendEmptyMessageDelayed(HANDLER_REPORT_WEBVIEW_LEARNING_DATA, 30 * 1000);
        if (sRecord != null && mPlayer != null && sRecord.getRecord() != null) {
            sRecord.getRecord().setTotalDuration(0);
            sRecord.getRecord().setCurrentDuration(0);
            sRecord.reportDuration(1.0f, new LearningRecordUtil.OnMediaEndReportListener() {
                @Override
                public void onBackSuccess(ReportLearningResult.Data data) {
                    refreshCredit(data);
                }
            });
        }
    }

    /**
     * Asks the server about progress in the current section before moving to the next chapter. A
     * paid item without a right stops it; a complete learning rate advances; an incomplete one
     * advances only when the section list's control jumpFlag is non-zero.
     */
    private void getMediaDetailData(long sectionId, boolean isFinish, CourseDetailModel.KLDSection sectionNext) {
        if (sRecord != null && sRecord.getRecord() != null) {
            Log.i(TAG, "getMediaDetailData courseKLDId=" + sRecord.getRecord().getCourseKLDId()
                    + ",KLDId=" + sRecord.getRecord().getChildId()
                    + ",trainId=" + sRecord.getRecord().getTrainInfoId()
                    + ",sectionId=" + sectionId);
            RequestUtil.getInstance().getAutoPlay(this,
                    sRecord.getRecord().getCourseKLDId(),
                    sRecord.getRecord().getChildId(),
                    sRecord.getRecord().getTrainInfoId(),
                    sectionId,
                    new RequestUtil.RequestCallback<AutuPlayModel.DataBean>() {
                @Override
                public void success(AutuPlayModel.DataBean result) {
                    // A reply without a learning rate is treated as "no decision", and no jump
                    // happens.
                    if (result == null || result.getLearningRate() == null) {
                        return;
                    }
                    if (result.getIsFee() == 1
                            && sRecord.getRecord().getTrainInfoId() <= 0
                            && sRecord.getRecord().getCourseKLDId() >= 0
                            && RightsUtil.getInstance().transUserRight(6,
                            sRecord.getRecord().getCourseKLDId(),
                            sRecord.getRecord().getCourseIsFee())
                            == RightsUtil.RightType.RIGHT_NO_RIGHT) {
                        android.util.Log.d(TAG, "非试看内容，不允许自动跳转");
                        return;
                    }
                    // isCreditEqual on the rate decides completion; isFinish is passed along
                    // unchanged to setChapterReplace.
                    if (StringUtil.isCreditEqual(result.getLearningRate())) {
                        Log.i(TAG, "------isFinish is true------:" + sectionId);
                        setChapterReplace(isFinish, sectionNext);
                    } else {
                        // The control info is read from the static section list, not from this
                        // item's detail.
                        if (mCourseDetailModelData.getControlInfo() != null
                                && mCourseDetailModelData.getControlInfo().getJumpFlag() == 0) {
                            Log.i(TAG, "--------------isFinish is false --JumpFlag()==0------------------");
                            ToastUtils.showLongToast(R.string.class_no_complete_tip);
                            return;
                        }
                        Log.i(TAG, "--------------isFinish is false --JumpFlag()!=0------------------");
                        setChapterReplace(isFinish, sectionNext);
                    }
                }

                @Override
                public void fail(int code, String msg) {

                }
            });
        }
    }

    /**
     * Bridge for messages from the web item. Only learning-record messages are handled here; the
     * other callbacks have no action of their own, and isWebViewVisible returns false.
     */
    private JavascriptFunction.Web2NativeListener mWeb2NativeListener = new JavascriptFunction.Web2NativeListener() {
        @Override
        public void reportLearningRecord(String msgType, String completeFlag) {
            Log.i("reportLearningRecord", "msgType:" + msgType + ":completeFlag" + completeFlag);
            // "start" opens a report segment and "alive" is ignored. Any other type is treated as
            // an end, with completeFlag "1" meaning the page's content finished.
            if (msgType.equals("start")) {
                reportWebViewStart();
            } else if (msgType.equals("alive")) {

            } else {
                if (completeFlag.equals("1")) {
                    // Completion with a section list works like player ENDED: a media-end report
                    // whose reply decides the jump. kldType 4 sends nothing, and without a section
                    // list an ordinary end report is sent.
                    if (sRecord != null && sRecord.getRecord() != null && sRecord.getRecord().getKldType() == 4) {
                        return;
                    }
                    if (mCourseDetailModelData != null) {
                        mHandler.removeMessages(HANDLER_REPORT_WEBVIEW_LEARNING_DATA);
                        if (sRecord != null && mPlayer != null && sRecord.getRecord() != null) {
                            sRecord.getRecord().setTotalDuration(0);
                            sRecord.getRecord().setCurrentDuration(0);
                            // The speed is fixed at 1.0 because the page controls its own playback
                            // rate.
                            sRecord.reportMediaEnd(1.0f, new LearningRecordUtil.OnMediaEndReportListener() {
                                @Override
                                public void onBackSuccess(ReportLearningResult.Data data) {
                                    refreshCredit(data);
                                    if (sRecord != null && sRecord.getRecord() != null) {
                                        Log.i(TAG, "credit:" + sRecord.getRecord().getCredit());
                                        setJumpNextActivity(StringUtil.isCreditEqual(sRecord.getRecord().getCredit()));
                                    }
                                }
                            });
                            BusinessLogReport.reportPlayFinish(CourseMediaDetailActivity.this,
                                    sRecord.getRecord().getKldId(),
                                    sRecord.getRecord().getKldType(),
                                    sRecord.getRecord().getCourseKLDId(),
                                    sRecord.getRecord().getTrainInfoId(),
                                    BusinessLogReport.getVideoQuality(mCurrentDefinition),
                                    false,
                                    mCurrentNetwork,
                                    0);
                        }
                    } else {
                        reportWebViewEnd();
                    }

                } else {
                    // Any completeFlag other than "1" closes the segment without triggering a
                    // jump.
                    reportWebViewEnd();
                }
            }
        }

        @Override
        public void startFaceRecognition(int type, int permissionScreen, int saveAvatar) {

        }

        @Override
        public void uploadImg(String funcName, int category, int imgCurrentCount, int imgLimitCount, int type, long imgSize, int mediaType) {

        }

        @Override
        public void closeInspect() {

        }

        @Override
        public boolean isWebViewVisible() {
            return false;
        }

        @Override
        public void downloadX5Core() {

        }
    };


    /**
     * Converts used and total credit hours to a whole percentage, then lets the handler update the
     * views and possibly open the quiz. Zero or negative inputs give 0%.
     */
    private void updateCreditHourProgress(int creditHoursUsed, int creditHours) {

        creditProgress = 0;
        if (creditHoursUsed > 0 && creditHours > 0) {
            // Overshoot is capped: 10 used of 8 gives 100.
            if (creditHoursUsed > creditHours) {
                creditProgress = 100;
            } else {
                // Float division before rounding: 3 of 8 gives 37.5, which rounds to 38. Without
                // the cast, integer division would give 0.
                creditProgress = Math.round((float) creditHoursUsed / creditHours * 100);
            }
        }

        // Posted rather than applied directly, so the views update on the main thread even when
        // called from a report callback.
        mHandler.sendEmptyMessage(HANDLER_UPDATE_CREDIT_HOUR_PROGRESS);

    }

    /**
     * True when the item is reached with no plan and no course (both ids <= 0) and the server
     * reports no right. It returns false while the detail is not loaded, so playStart is not
     * blocked during a reload.
     */
    private boolean needBuy(){
        if (sRecord != null && sRecord.getRecord() != null) {
            if (mCourseDetail != null
                    && mCourseDetail.getData() != null
                    && mCourseDetail.getData().getBaseInfo() != null
            ) {
                if(sRecord.getRecord().getTrainInfoId() <= 0
                        && sRecord.getRecord().getCourseKLDId() <= 0
                        && mCourseDetail.getData().getBaseInfo().getRightType() == RightsUtil.RightType.RIGHT_NO_RIGHT)
                {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Starts an order on the chosen platform and marks the payment pending. The result comes back
     * as a PaymentEvent through onEventPayment.
     */
    @Override
    public void payNow(int payPlatform) {

        // Assumes the detail is loaded; the platform dialog is only built when base info exists.
        mPaymentUtil.createCourseOrder(mCourseDetail.getData().getBaseInfo(),payPlatform);
        waitingPay = true;

    }

    /**
     * Dismissing the platform chooser asks for confirmation through the cancel dialog.
     */
    @Override
    public void cancelPay() {
        showCancelDialog();
    }

    /**
     * Opens the platform chooser once the detail is loaded, and does nothing while it is already
     * showing. The dialog is created with the base info available at the first call and then
     * reused.
     */
    private void showPlatformView(){
        if(mCourseDetail != null
                && mCourseDetail.getData() != null
                && mCourseDetail.getData().getBaseInfo() != null){

            if(mPlatformDialog != null && mPlatformDialog.isShowing()){
                return;
            }
            if(mPlatformDialog == null){
                mPlatformDialog = new PayPlatformDialog(this,
                        this, mCourseDetail.getData().getBaseInfo());
            }
            mPlatformDialog.show();
        }

    }

    /**
     * Confirms cancelling a payment. It is built once and reused, and is not shown twice at the
     * same time.
     */
    private void showCancelDialog(){
        if(mCancelPayDialog != null && mCancelPayDialog.isShowing()){
            return;
        }
        if(mCancelPayDialog == null){
            mCancelPayDialog = new CommonHiclassDialog(this,
                    "", this.getResources().getString(R.string.cancel_pay_dialog_content));
            // The confirm-cancel button has no action of its own here.
            mCancelPayDialog.setNegativeButton(this.getResources().getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            // "Continue paying" reopens the platform chooser.
            mCancelPayDialog.setPositiveButton(this.getResources().getString(R.string.continue_pay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    showPlatformView();

                }
            });
        }
        mCancelPayDialog.show();
    }
}
