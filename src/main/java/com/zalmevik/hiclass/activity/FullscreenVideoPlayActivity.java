/*
 * Plays a list of media URLs full screen in landscape with ExoPlayer, joining them into one
 * playlist so the previous and next buttons step between items. Playback starts only when
 * playStart allows it. playStart weighs the network type kept up to date by the connectivity
 * receiver, the user's consent to mobile data, the play state saved in onPause, and whether the
 * first-run gesture helper overlay is showing. Unless the screen is locked, a horizontal drag on
 * the player view seeks, and a vertical drag changes brightness on the left half or volume on the
 * right half. While playing, a Handler ticks once per second to add up watch time and send
 * playback reports, and it sends one more report whenever playback stops.
 */
package com.zalmevik.hiclass.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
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
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.PlaybackReport;
import com.zalmevik.hiclass.player.MediaModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the player's event listener and as the click listener for the controls wired
 * in initEvents, so the callbacks below all read and write the fields declared here.
 */
public class FullscreenVideoPlayActivity extends BaseCompatActivity implements Player.EventListener, View.OnClickListener {
    private static final String TAG = FullscreenVideoPlayActivity.class.getSimpleName();
    private static final String KEY_TITLE = "title";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_POS = "position";
    private ImageView mIvBack;
    private RelativeLayout mRlBottom;
    private PlayerView mVideoPlayer;
    /**
     * Holds the start position from the intent, which initPlayer multiplies by 1000 before seeking
     * and so treats as seconds. It later holds the player's millisecond position captured at the
     * start of a horizontal drag, and reportPlayback falls back to it when the player has no
     * position.
     */
    private long mCurrentPosition = 0;
    private LinearLayout mLlSoundLight;
    private ImageView mIvSoundLight;
    private ProgressBar mPbProgressSoundLight;
    private LinearLayout mLlTitle;
    private TextView mTvTitle;
    private ImageView mIvLock;
    /**
     * While true, the touch listener returns false so no gesture is handled, and onBackPressed
     * does nothing; only the lock icon can clear it.
     */
    private boolean mLocked = false;
    /**
     * Coordinates of the ACTION_DOWN that started the current gesture; every drag offset is
     * measured from here.
     */
    private float mOriginX = 0, mOriginY = 0;
    /**
     * At most one of these flags is set during a gesture, chosen on the first move beyond the
     * threshold, and ACTION_UP clears whichever one was set.
     */
    private boolean mControlVolume = false, mControlBrightness = false, mControlProgress = false;
    private LinearLayout mLlProgressControl;
    private TextView mTvTargetTime;
    private TextView mTvTotalTime;
    /**
     * Duration in milliseconds, read when a horizontal drag begins; it is the upper clamp for the
     * seek target.
     */
    private long mVideoLength = 0;
    private DefaultTimeBar mExoProgress;
    private ImageView mExoPause;
    private ImageView mExoPlay;
    private TextView mTvNext;
    private TextView mTvPrevious;
    private TextView mTvSpeed;
    /**
     * Index of the selected speed: 1 is 0.5x, 2 is 1x, 3 is 1.25x and 4 is 1.5x, as set in
     * onClick. It starts at 2, which matches the label taken from index 1 of the speed array in
     * initEvents.
     */
    private int mCurrentSpeed = 2;//1, 2, 3, 4
    private TextView mTvSpeed1;
    private TextView mTvSpeed2;
    private TextView mTvSpeed3;
    private TextView mTvSpeed4;
    private LinearLayout mLlSpeed;
    private LinearLayout mLlLoading;
    private TextView mTvLoading;
    private LinearLayout mLlNotWifi;
    private TextView mTvNotWifi;
    private TextView mTvContinue;
    private TextView mExoPosition;
    private TextView mExoDuration;
    /**
     * Passed to getPlayUrl for every media item when initPlayer builds the playlist.
     */
    private int mCurrentDefinition = 3;
    /**
     * Brightness on a 0 to 255 scale; the value -1 means it has not yet been read from the system
     * settings.
     */
    private float mBrightness = -1f; // 亮度
    private int mVolume = 0;
    /**
     * Maximum STREAM_MUSIC volume; it is the clamp and the progress bar maximum for volume drags.
     */
    private int mVolumeMax;
    /**
     * Pixels of vertical drag per volume unit, computed in initEvents as 500 divided by the
     * maximum volume.
     */
    private float mVolumeStep;
    private AudioManager mAudioManager;
    private SimpleExoPlayer mPlayer;
    /**
     * Time of the last tap counted as a single click; it is reset to 0 after a double tap.
     */
    private long mLastClickTime = 0;
    /**
     * Starts as Wi-Fi, so playStart treats the network as Wi-Fi until the receiver reports
     * something else.
     */
    private int mCurrentNetwork = 1;// 1, 3, 4 (wifi, mobile, unconnected)
    /**
     * Set only by the continue button and never cleared, so consent to play on mobile data lasts
     * for the life of this activity.
     */
    private boolean mPlayWithoutWifi = false;
    private boolean mWifiAutoPlay = false;
    /**
     * Saved in onPause from isPlaying, so a video the user had paused stays paused after onResume
     * calls playStart.
     */
    private boolean mLastPlayState = true;
    private ImageView mIvVideoControlHelper;
    private List<MediaModel> mMedias;
    private int mColorWhite, mColorBlue;
    /**
     * Milliseconds of playback counted by the 3002 tick since the last report; each report resets
     * it to 0.
     */
    private long mLearningTime = 0;
    /**
     * Both are overwritten on each pass of the loop in initPlayer, so they end up holding the last
     * media item's id and duration.
     */
    private long mMediaId;
    private long mTotalDuration = 0;
    /**
     * A single report object reused for every request; its start and end times are in seconds.
     */
    private PlaybackReport mReport = new PlaybackReport();
    /**
     * True while a report request is in flight; both callbacks clear it, and reportPlayback
     * returns early while it is set.
     */
    private boolean isReporting;

    /**
     * Set the first time playback becomes ready with play-when-ready, so the start log report is
     * sent only once; it also selects the report type.
     */
    private boolean isReportStart = false;
    /**
     * Handles only CONNECTIVITY_ACTION. It records the active network as 1, 3 or 4 and re-runs
     * playStart, which shows or hides the not-Wi-Fi overlay and decides whether to play. The other
     * actions in the filter reach onReceive but are ignored.
     */
    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {// 无论连接/未连接都返回
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    return;
                }
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {// 连接网络
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        mCurrentNetwork = 1;
                        playStart();
                        mLlNotWifi.setVisibility(View.GONE);
                    } else {// 移动网络
                        mCurrentNetwork = 3;
                        playStart();
                    }
                } else {
                    mCurrentNetwork = 4;// 没有网络
                    playStart();
                }
            }
        }
    };

    /**
     * Wraps a single URL as the 480P URL of a one-item media list, then launches through the list
     * overload.
     */
    public static void start(Context context, String title, String url, long currentPosition) {
        ArrayList<MediaModel> medias = new ArrayList<>();
        MediaModel model = new MediaModel();
        model.setUrl480P(url);
        medias.add(model);
        start(context, title, medias, currentPosition);
    }

    /**
     * Does nothing for a null list. Otherwise the list, title and start position travel as intent
     * extras; the list is read back in onCreate as a serializable extra.
     */
    public static void start(Context context, String title, ArrayList<MediaModel> medias, long currentPosition) {
        if (medias == null) {
            return;
        }
        Intent intent = new Intent(context, FullscreenVideoPlayActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_MEDIA, medias);
        intent.putExtra(KEY_POS, currentPosition);
        context.startActivity(intent);
    }

    /**
     * Only clears play-when-ready, so the player keeps its position and loaded media.
     */
    private void playStop() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Returns without effect until the player exists. It picks a play decision per network type
     * and updates the not-Wi-Fi overlay; every path that doesn't choose to play ends in playStop.
     */
    private void playStart() {
        if (mPlayer == null) {
            return;
        }
        boolean playWhenReady = false;
        switch (mCurrentNetwork) {
            case 1:// wifi
                // On Wi-Fi, playback resumes only if auto-play is enabled in preferences and the
                // user was playing before the last pause.
                playWhenReady = mWifiAutoPlay && mLastPlayState;
                break;
            case 3://mobile
                if (mPlayWithoutWifi) {
                    playWhenReady = mLastPlayState;
                    mLlNotWifi.setVisibility(View.GONE);
                    mTvContinue.setVisibility(View.GONE);
                } else {
                    mLlNotWifi.setVisibility(View.VISIBLE);
                    mTvNotWifi.setText(R.string.wifi_info);
                    mTvContinue.setVisibility(View.VISIBLE);
                }
                break;
            case 4://unconnected
                mLlNotWifi.setVisibility(View.VISIBLE);
                mTvNotWifi.setText(R.string.download_NETWORKSTATEERROR);
                mTvContinue.setVisibility(View.GONE);
                break;
        }
        // The helper overlay blocks playback while visible, so closing it through onClick or
        // onBackPressed calls playStart again.
        if (playWhenReady && mIvVideoControlHelper.getVisibility() != View.VISIBLE) {
            mPlayer.setPlayWhenReady(true);
        } else {
            playStop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only pauses playback; nothing here reads the new intent, so the media list loaded in
        // onCreate stays in use.
        playStop();
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Saves whether the player was actually playing before stopping it, so that onResume can
        // restore that state through playStart.
        if (mPlayer != null) {
            mLastPlayState = mPlayer.isPlaying();
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.onPause();
        }
        playStop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // playStart applies the current network rules and the helper overlay check, so resuming
        // doesn't always restart playback.
        super.onResume();
        if (mVideoPlayer != null) {
            mVideoPlayer.onResume();
        }
        playStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_video_play);
        mVideoPlayer = findViewById(R.id.video_player);
        mLlSoundLight = findViewById(R.id.ll_sound_light);
        mIvSoundLight = findViewById(R.id.iv_sound_light);
        mPbProgressSoundLight = findViewById(R.id.pb_progress_sound_light);
        mLlSpeed = findViewById(R.id.ll_speed);
        mTvSpeed1 = findViewById(R.id.tv_speed_1);
        mTvSpeed2 = findViewById(R.id.tv_speed_2);
        mTvSpeed3 = findViewById(R.id.tv_speed_3);
        mTvSpeed4 = findViewById(R.id.tv_speed_4);
        mLlLoading = findViewById(R.id.ll_loading);
        mTvLoading = findViewById(R.id.tv_loading);
        mLlNotWifi = findViewById(R.id.ll_not_wifi);
        mTvNotWifi = findViewById(R.id.tv_not_wifi);
        mTvContinue = findViewById(R.id.tv_continue);
        mIvVideoControlHelper = findViewById(R.id.iv_video_control_helper);

        // These views belong to the player's controller layout, so they are looked up through
        // mVideoPlayer rather than the activity.
        mLlTitle = mVideoPlayer.findViewById(R.id.ll_title);
        mIvBack = mVideoPlayer.findViewById(R.id.iv_back);
        mTvTitle = mVideoPlayer.findViewById(R.id.tv_title);
        mIvLock = mVideoPlayer.findViewById(R.id.iv_lock);
        mLlProgressControl = mVideoPlayer.findViewById(R.id.ll_progress_control);
        mTvTargetTime = mVideoPlayer.findViewById(R.id.tv_target_time);
        mTvTotalTime = mVideoPlayer.findViewById(R.id.tv_total_time);
        mRlBottom = mVideoPlayer.findViewById(R.id.rl_bottom);
        mExoProgress = mVideoPlayer.findViewById(R.id.exo_progress);
        mTvSpeed = mVideoPlayer.findViewById(R.id.tv_speed);
        mTvNext = mVideoPlayer.findViewById(R.id.tv_next);
        mTvPrevious = mVideoPlayer.findViewById(R.id.tv_previous);
        mLlProgressControl = mVideoPlayer.findViewById(R.id.ll_progress_control);
        mTvTargetTime = mVideoPlayer.findViewById(R.id.tv_target_time);
        mTvTotalTime = mVideoPlayer.findViewById(R.id.tv_total_time);
        mColorWhite = getResources().getColor(R.color.white);
        mColorBlue = getResources().getColor(R.color.color_00BED7);
        // Read once here; changing the preference while this screen is open has no effect until it
        // is created again.
        mWifiAutoPlay = SPUtil.getInstance().isWifiAutoPlay();
        initEvents();

        mIvLock.setVisibility(View.VISIBLE);
        mTvSpeed.setVisibility(View.VISIBLE);
        // Forces sensor landscape and stretches the player to full height; onDestroy switches the
        // orientation back to sensor portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);// 横屏
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoPlayer.setLayoutParams(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        // On the first launch ever, shows the gesture helper and records that it was shown.
        // playStop is safe here because initEvents has already created the player.
        if (!SPUtil.getInstance().isVideoControlHelperShown()) {
            playStop();
            SPUtil.getInstance().setVideoControlHelperShown(true);
            mIvVideoControlHelper.setVisibility(View.VISIBLE);
        }

        String title = getIntent().getStringExtra(KEY_TITLE);
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }

        // The list and position must be read before initPlayer, which builds the playlist from
        // mMedias and seeks to mCurrentPosition.
        mMedias = (List<MediaModel>) getIntent().getSerializableExtra(KEY_MEDIA);
        mCurrentPosition = getIntent().getLongExtra(KEY_POS, 0L);

        // Registered before initPlayer and unregistered in onDestroy; only CONNECTIVITY_ACTION
        // changes anything in onReceive.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        mFilter.addAction("android.net.ethernet.STATE_CHANGE");
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mNetReceiver, mFilter);
        // Must run after initEvents, which creates mPlayer, and after the intent extras are read.
        initPlayer();
    }

    private void initEvents() {
        mTvSpeed.setText(getResources().getStringArray(R.array.speed)[1]);// 默认倍速
        mIvBack.setOnClickListener(this);
        mIvVideoControlHelper.setOnClickListener(this);
        mTvPrevious.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mLlSpeed.setOnClickListener(this);
        mTvSpeed1.setOnClickListener(this);
        mTvSpeed2.setOnClickListener(this);
        mTvSpeed3.setOnClickListener(this);
        mTvSpeed4.setOnClickListener(this);
        mTvContinue.setOnClickListener(this);
        mIvLock.setOnClickListener(this);
        mTvSpeed.setOnClickListener(this);
        // The player is created here rather than in initPlayer, so initEvents must run before any
        // code that prepares, seeks or plays.
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mVideoPlayer.setPlayer(mPlayer);
        mPlayer.addListener(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (mVolumeMax > 0) {
                // For example, with a maximum volume of 15 the step is about 33.3 pixels, so a
                // 100-pixel drag changes the volume by 3 units.
                mVolumeStep = 500f / mVolumeMax;
            }
        }
        mVideoPlayer.setOnTouchListener((v, event) -> {
            // Returning false leaves the event to the view itself, so locking disables every
            // gesture and the tap handling below.
            if (mLocked || mPlayer == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mOriginX = event.getX();
                    mOriginY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mControlProgress) {
                        // The horizontal offset is cast to long and then scaled by 2000, so each
                        // pixel seeks 2 seconds. A 30-pixel drag to the right from 10,000 ms
                        // targets 70,000 ms, clamped to between 0 and the duration. The seek is
                        // repeated on every move event.
                        long changeTime = (long) (event.getX() - mOriginX) * 1000 * 2;
                        long targetTime = mCurrentPosition + changeTime;
                        if (targetTime < 0) {
                            targetTime = 0;
                        } else if (targetTime > mVideoLength) {
                            targetTime = mVideoLength;
                        }
                        mPlayer.seekTo(targetTime);
                        mLlProgressControl.setVisibility(View.VISIBLE);
                        mTvTargetTime.setText(TimeUtil.getTimeLengthFromMillis(targetTime));
                    } else if (mControlBrightness) {
                        // Dragging up makes the Y offset negative, which raises brightness one
                        // step per pixel. From a baseline of 100, a 50-pixel upward drag gives
                        // 150, applied to the window as 150 / 255, about 0.59. Only this window's
                        // brightness changes, not the system setting.
                        float target = mBrightness - (event.getY() - mOriginY);
                        if (target < 0) {
                            target = 0;
                        } else if (target > 255) {
                            target = 255;
                        }
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.screenBrightness = target / 255f;
                        getWindow().setAttributes(params);
                        mIvSoundLight.setImageDrawable(getResources().getDrawable(target >= 1f ? R.drawable.ic_light : R.drawable.ic_light_dark));
                        mPbProgressSoundLight.setProgress((int) target);
                    } else if (mControlVolume) {
                        // The offset divided by the step is truncated toward zero. With a step of
                        // 33.3, a 100-pixel upward drag gives -3, so the target becomes the
                        // starting volume plus 3, clamped to between 0 and the maximum.
                        int target = mVolume - (int) ((event.getY() - mOriginY) / mVolumeStep);
                        if (target < 0) {
                            target = 0;
                        } else if (target > mVolumeMax) {
                            target = mVolumeMax;
                        }
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        mIvSoundLight.setImageDrawable(getResources().getDrawable(target > 0 ? R.drawable.ic_sound : R.drawable.ic_sound_mute));
                        mPbProgressSoundLight.setProgress(target);
                    } else {
                        // No mode is chosen until the finger moves more than 5 pixels on either
                        // axis, so small jitter during a tap isn't treated as a drag.
                        float maxW = 5, maxH = 5;
                        float changeHorizontal = Math.abs(event.getX() - mOriginX);
                        float changeVertical = Math.abs(event.getY() - mOriginY);
                        if (changeHorizontal > maxW || changeVertical > maxH) {
                            // The larger axis decides the mode. A mostly horizontal drag pauses
                            // playback and captures the duration and position as the seek
                            // baseline; a vertical drag picks brightness or volume by which half
                            // of the view it started in.
                            if (changeHorizontal > changeVertical) {// Progress
                                mControlProgress = true;
                                mVideoLength = mPlayer.getDuration();
                                mTvTotalTime.setText(TimeUtil.getTimeLengthFromMillis(mVideoLength));
                                mCurrentPosition = mPlayer.getCurrentPosition();
                                mPlayer.setPlayWhenReady(false);
                            } else {
                                int halfW = v.getWidth() / 2;
                                if (mOriginX <= halfW) {// Brightness
                                    // The system brightness is read only once, while the baseline
                                    // is still -1. If the read fails the baseline stays -1, and
                                    // later drags are clamped into range anyway.
                                    if (mBrightness < 0) {
                                        try {
                                            mBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mControlBrightness = true;
                                    mLlSoundLight.setVisibility(View.VISIBLE);
                                    mIvSoundLight.setImageDrawable(getResources().getDrawable(mBrightness > 0 ? R.drawable.ic_light : R.drawable.ic_light_dark));
                                    mPbProgressSoundLight.setMax(255);
                                    mPbProgressSoundLight.setProgress((int) mBrightness);
                                } else {
                                    mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// Volume
                                    mControlVolume = true;
                                    mLlSoundLight.setVisibility(View.VISIBLE);
                                    mIvSoundLight.setImageDrawable(getResources().getDrawable(mVolume > 0 ? R.drawable.ic_sound : R.drawable.ic_sound_mute));
                                    mPbProgressSoundLight.setMax(mVolumeMax);
                                    mPbProgressSoundLight.setProgress(mVolume);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mControlBrightness) {
                        // Keeps the last value shown on the progress bar as the new baseline, so
                        // the next brightness drag continues from where this one ended.
                        mBrightness = mPbProgressSoundLight.getProgress();
                        mLlSoundLight.setVisibility(View.GONE);
                        mControlBrightness = false;
                    } else if (mControlVolume) {
                        mLlSoundLight.setVisibility(View.GONE);
                        mControlVolume = false;
                    } else if (mControlProgress) {
                        mControlProgress = false;
                        mLlProgressControl.setVisibility(View.GONE);
                        // Playback always resumes after a seek drag, even if the video was paused
                        // before the drag began.
                        mPlayer.setPlayWhenReady(true);
                    } else {
                        long timeMillis = System.currentTimeMillis();
                        // A tap more than one second after the last counted click is a single
                        // click, passed on through performClick. A second tap within that second
                        // toggles play and pause, and resetting to 0 makes a third tap count as a
                        // single click again.
                        if (timeMillis - mLastClickTime > 1000) {
                            mLastClickTime = timeMillis;
                            v.performClick();
                        } else {// onDoubleClick
                            mPlayer.setPlayWhenReady(!mPlayer.isPlaying());
                            mLastClickTime = 0;
                        }
                    }
                    // Only ACTION_UP is reported as consumed; DOWN and MOVE return false after
                    // updating the state above.
                    return true;
            }
            return false;
        });
    }

    private void initPlayer() {
        // With an empty list nothing is prepared, and playStart is never called from here.
        if (mMedias.isEmpty()) {
            return;
        }
        List<String> urlList = new ArrayList<>();
        // Each item contributes its URL for the chosen definition. The id and duration kept for
        // reporting come from the last item.
        for (MediaModel mediaInfo : mMedias) {
            urlList.add(mediaInfo.getPlayUrl(mCurrentDefinition));
            mMediaId = mediaInfo.getId();
            mTotalDuration = mediaInfo.getDuration();
        }

        ConcatenatingMediaSource concatenatedSource = new ConcatenatingMediaSource();
        for (int i = 0; i < urlList.size(); i++) {
            // Each source is tagged with its index in the playlist.
            MediaSource mediaSource = buildMediaSource(urlList.get(i), i);
            concatenatedSource.addMediaSource(mediaSource);
        }
        mPlayer.prepare(concatenatedSource);
        Log.d(TAG, "initPlayer: mTotalDuration = " + mTotalDuration + ", mCurrentPosition = " + mCurrentPosition);
        // The stored position is compared with the duration in the same units, and a position at
        // or past the end restarts from 0. With a duration of 600 and a position of 120, for
        // example, the seek is to 120,000 ms.
        mPlayer.seekTo(mTotalDuration <= mCurrentPosition ? 0 : mCurrentPosition * 1000);
        mVideoPlayer.requestFocus();
        playStart();
    }

    private MediaSource buildMediaSource(String fileName, Object tag) {
        // A new bandwidth meter and data source factory are built for each URL; HTTP requests use
        // a user agent derived from the app name.
        DefaultBandwidthMeter build = new DefaultBandwidthMeter.Builder(this).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                build,
                new DefaultHttpDataSourceFactory(Util.getUserAgent(this, UtilTools.getAppName(this)), build)
        );
        Uri uri = Uri.parse(fileName);
        // ExoPlayer infers the stream type from the URI, and any type other than SmoothStreaming,
        // DASH or HLS falls back to a progressive source.
        int type = Util.inferContentType(uri);
        MediaSource mediaSource = null;
        switch (type) {
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(dataSourceFactory)
                        .setTag(tag)
                        .createMediaSource(uri);
                break;
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                        .setTag(tag)
                        .createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .setTag(tag)
                        .createMediaSource(uri);
                break;
            case C.TYPE_OTHER:
            default:
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setTag(tag)
                        .createMediaSource(uri);
                break;
        }
        return mediaSource;
    }

    @Override
    protected void onDestroy() {
        // Pending tick and end-report messages are removed first, so the Handler doesn't trigger
        // reports after the player is released.
        mHandler.removeMessages(3002);
        mHandler.removeMessages(3004);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            mPlayer.release();
        }
        if (mNetReceiver != null) {
            unregisterReceiver(mNetReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.i(TAG, "onPlayerStateChanged:" + playbackState + ",playWhenReady:" + playWhenReady);
        // Hides the loading overlay once the position has reached the duration, whatever the new
        // state is.
        if (mPlayer.getCurrentPosition() >= mPlayer.getDuration()) {
            mLlLoading.setVisibility(View.GONE);
        }
        switch (playbackState) {
            case Player.STATE_IDLE:// 1
                break;
            case Player.STATE_BUFFERING:// 2
                // While buffering, the overlay shows if the duration is still unknown or the
                // position is short of the end.
                if (mPlayer.getDuration() <= 0 || mPlayer.getCurrentPosition() < mPlayer.getDuration()) {
                    mLlLoading.setVisibility(View.VISIBLE);
                }
                break;
            case Player.STATE_READY:// 3
                mLlLoading.setVisibility(View.GONE);
                mTvLoading.setText("");
                // Each time playback is ready to play, the watch-time counter restarts and the
                // report start time is set in seconds. The first time only, a playback report and
                // a start log report are also sent. The one-second tick then begins.
                if (playWhenReady) {
                    mLearningTime = 0;
                    mReport.setStartTime(UtilTools.getTimeInMillis() / 1000);
                    if (!isReportStart) {
                        Log.i(TAG, "live report start");
                        isReportStart = true;
                        reportPlayback();
                        BusinessLogReport.reportLiveRecoverPlayerStart(this, mMediaId);
                    }
                    // Sent on every such transition; once the tick runs, its handler reschedules
                    // itself through reportProgress.
                    mHandler.sendEmptyMessageDelayed(3002, 1000);
                }
                break;
            case Player.STATE_ENDED:// 4
                break;
            default:
                break;
        }
    }

    private void reportProgress() {
        // Schedules the next 3002 tick one second later, so the tick repeats until
        // onIsPlayingChanged or onDestroy removes it.
        mHandler.sendEmptyMessageDelayed(3002, 1000);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        if (mPlayer != null) {
            // When playback moves to another item, the previous button is hidden on the first item
            // and the next button on the last. With three items, index 0 hides previous and index
            // 2 hides next.
            int index = mPlayer.getCurrentWindowIndex();
            int size = mMedias.size();
            if (index >= 0 && index < size) {
                mTvPrevious.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
                mTvNext.setVisibility(index == size - 1 ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Log.i(TAG, "onIsPlayingChanged:" + isPlaying);
        // Keeps the screen awake only while media is actually playing.
        mVideoPlayer.setKeepScreenOn(isPlaying);
        if (!isPlaying) {
            // When playing stops, the tick is cancelled and an end report is queued with the watch
            // time counted so far.
            mHandler.removeMessages(3002);
            mHandler.sendEmptyMessage(3004);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in layers: ignored while locked, then it closes the speed panel, then it
        // closes the helper overlay and tries to play, and only after that does it leave the
        // screen.
        if (mLocked) {
            return;
        }
        if (mLlSpeed.isShown()) {
            mLlSpeed.setVisibility(View.GONE);
            return;
        }
        if (mIvVideoControlHelper.isShown()) {
            mIvVideoControlHelper.setVisibility(View.GONE);
            playStart();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every back-style id goes through onBackPressed, so lock and panel handling stay in
            // one place.
            case R.id.iv_back:// controller back
            case R.id.iv_cannot_play_back:
            case R.id.iv_no_auth_back:
                onBackPressed();
                break;
            case R.id.iv_video_control_helper:
                mIvVideoControlHelper.setVisibility(View.GONE);
                playStart();
                break;
            case R.id.tv_continue:
                mLlNotWifi.setVisibility(View.GONE);
                // Records consent to use mobile data; playStart then plays if the user was playing
                // before and stops showing the overlay.
                mPlayWithoutWifi = true;
                playStart();
                break;
            case R.id.iv_lock:
                // Locking hides the title and bottom bars but leaves the lock icon itself visible,
                // so it stays the only way to unlock.
                mLocked = !mLocked;
                if (mLocked) {
                    mLlTitle.setVisibility(View.GONE);
                    mRlBottom.setVisibility(View.GONE);
                    mIvLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_locked));
                } else {
                    mLlTitle.setVisibility(View.VISIBLE);
                    mRlBottom.setVisibility(View.VISIBLE);
                    mIvLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlock));
                }
                break;
            case R.id.tv_next:
                if (mPlayer != null && mPlayer.hasNext()) {
                    mPlayer.next();
                }
                break;
            case R.id.tv_previous:
                if (mPlayer != null && mPlayer.hasPrevious()) {
                    mPlayer.previous();
                }
                break;
            case R.id.tv_speed://show
                mLlSpeed.setVisibility(View.VISIBLE);
                // Opening the speed panel highlights the current choice in blue and the others in
                // white.
                mTvSpeed1.setTextColor(mCurrentSpeed == 1 ? mColorBlue : mColorWhite);
                mTvSpeed2.setTextColor(mCurrentSpeed == 2 ? mColorBlue : mColorWhite);
                mTvSpeed3.setTextColor(mCurrentSpeed == 3 ? mColorBlue : mColorWhite);
                mTvSpeed4.setTextColor(mCurrentSpeed == 4 ? mColorBlue : mColorWhite);
                break;
            case R.id.ll_speed://hide
                mLlSpeed.setVisibility(View.GONE);
                break;
            case R.id.tv_speed_1:
                changeSpeed(mTvSpeed1, 1, 0.5f);
                break;
            case R.id.tv_speed_2:
                changeSpeed(mTvSpeed2, 2, 1f);
                break;
            case R.id.tv_speed_3:
                changeSpeed(mTvSpeed3, 3, 1.25f);
                break;
            case R.id.tv_speed_4:
                changeSpeed(mTvSpeed4, 4, 1.5f);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the panel, records the selection index, shows the chosen speed in a toast, copies the
     * option's label onto the speed button and applies the new rate to the player.
     */
    private void changeSpeed(TextView tvSpeed, int current, float speed) {
        mLlSpeed.setVisibility(View.GONE);
        mCurrentSpeed = current;
        Toast.makeText(this, getString(R.string.speed_f, speed), Toast.LENGTH_SHORT).show();
        mTvSpeed.setText(tvSpeed.getText());
        mPlayer.setPlaybackParameters(new PlaybackParameters(speed));
    }

    private void reportPlayback() {
        // Only one request may be in flight; a call made meanwhile is dropped, not queued.
        if (isReporting) return;
        isReporting = true;
        mReport.setLiveLessonId(mMediaId);
        mReport.setEndTime(UtilTools.getTimeInMillis() / 1000);
        if (mPlayer != null && mPlayer.getCurrentPosition() > 0) {
            // The player position is converted to seconds. Before the player has any position, the
            // intent's start position is used instead.
            mReport.setCurrentPosition(mPlayer.getCurrentPosition() / 1000);
        } else {
            mReport.setCurrentPosition(mCurrentPosition);
        }
        // The type is 4 once the first ready-to-play report has set isReportStart, and 5 before
        // that.
        mReport.setType(isReportStart ? 4 : 5);
        Log.d(TAG, "reportPlayback: report = " + mReport);
        RequestUtil.getInstance().reportPlayBackRecord(this, mReport, new RequestUtil.RequestCallback<Integer>() {
            @Override
            public void success(Integer result) {
                if (isDestroyed()) return;
                // After a successful report the start time moves up to its end time, so the next
                // report covers only the time that followed.
                if (mReport.getEndTime() > mReport.getStartTime()) {
                    mReport.setStartTime(mReport.getEndTime());
                }
                isReporting = false;
            }

            @Override
            public void fail(int code, String msg) {
                isReporting = false;
            }
        });
    }

    /**
     * Message 3002 is the one-second watch-time tick and 3004 is the report sent when playback
     * stops; any other message is left unhandled by returning false.
     */
    private Handler mHandler = new Handler(msg -> {
        switch (msg.what) {
            case 3002:// report progress
                reportProgress();
                // Each tick adds 1000 ms, and a report goes out whenever the total is a whole
                // multiple of the configured interval. With a 60-second interval that happens on
                // the 60th tick. If a request is still in flight at that moment, counting
                // continues and the next chance is at 120,000 ms.
                mLearningTime += 1000;
                if (mLearningTime % (SPUtil.getInstance().getLivepPlaybackInterval() * 1000) == 0 && !isReporting) {
                    reportPlayback();
                    BusinessLogReport.reportLiveRecoverPlayerEnd(this, mMediaId, SPUtil.getInstance().getLivepPlaybackInterval() * 1000);
                    mLearningTime = 0;
                }
                break;
            case 3004:
                // The stop report carries whatever watch time has built up since the last report;
                // it is skipped while another request is in flight, and the counter then keeps its
                // value.
                if (!isReporting) {
                    reportPlayback();
                    BusinessLogReport.reportLiveRecoverPlayerEnd(this, mMediaId, mLearningTime);
                    mLearningTime = 0;
                }
                break;
            default:
                return false;
        }
        return true;
    });
}
