/*
 * Wraps an ExoPlayer instance in a video view. Callers pass in media entries, each a URL tagged
 * with a definition code, and start() turns the entry that matches the chosen definition into a
 * media source and prepares the player. A touch listener on the player surface turns horizontal
 * drags into seeking, vertical drags on the left half into window brightness, vertical drags on
 * the right half into music-stream volume, and taps into clicks or a play/pause toggle. Click
 * handling drives the lock, definition and speed menus, and picking a definition rebuilds the
 * source from the saved position. The player is released when the view leaves the window and
 * rebuilt when it returns, with mCurrentPosition carrying the playback position across each
 * rebuild.
 */
package com.zalmevik.hiclass.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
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
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.List;

/**
 * Registers itself as the event listener on each player it builds, and owns and releases that
 * single SimpleExoPlayer.
 */
public class HisExoPlayer extends FrameLayout implements Player.EventListener, View.OnClickListener {

    /**
     * Definition codes are only compared for equality with MediaInfo.getDefinition(). Entries with
     * any other code never show up in the definition menu, though initPlayer can still fall back
     * to one.
     */
    public static final int DEFINITION_480P = 11;
    public static final int DEFINITION_720P = 21;
    public static final int DEFINITION_1080P = 31;
    public static final int DEFINITION_4K = 41;

    /**
     * While true, the touch listener ignores every gesture and the main controls are hidden; the
     * lock button toggles it.
     */
    private boolean mLocked = false;
    /**
     * Touch point at ACTION_DOWN. Every move is measured from here, so gesture deltas are
     * cumulative rather than per event.
     */
    private float mOriginX = 0f;
    private float mOriginY = 0f;
    /**
     * At most one of these three is true during a drag. The first move beyond 5 px picks which
     * one, and ACTION_UP clears it.
     */
    private boolean mControlVolume = false;
    private boolean mControlBrightness = false;
    private boolean mControlProgress = false;
    /**
     * Duration and start position are captured when a seek drag begins. mCurrentPosition is also
     * the position initPlayer seeks to, so it is refreshed before each definition switch and on
     * detach.
     */
    private long mVideoLength = 0L;
    private long mCurrentPosition = 0L;
    /**
     * Speed index from 1 to 4, mapping to 0.5x, 1x, 1.25x and 1.5x; 2 is normal speed.
     */
    private int mCurrentSpeed = 2;
    /**
     * Preferred definition. initPlayer overwrites it with the first entry's code when no entry
     * matches.
     */
    private int mCurrentDefinition = DEFINITION_1080P;
    private int mNotOperatedInterval = 0;
    /**
     * Brightness on a 0 to 255 scale. The value -1 means not yet read, so the first left-side drag
     * loads the system setting and later drags start from the level the previous drag left.
     */
    private float mBrightness = -1;
    private int mVolume = 0;
    /**
     * mVolumeStep is the number of pixels of vertical drag per volume step, with 500 px spread
     * across the stream's range; with a maximum of 15 it is about 33.3 px.
     */
    private int mVolumeMax = 0;
    private float mVolumeStep = 0;
    /**
     * Time of the last single tap. A second tap within 1000 ms toggles play and resets this to 0.
     */
    private long mLastClickTime = 0L;
    private boolean mPlayWithoutWifi = false;
    /**
     * Set when the one-time helper overlay held back playback, so that dismissing the overlay
     * resumes it.
     */
    private boolean mPlayingBeforeHelperShow = false;
    private List<MediaInfo> mMedias = null;
    private long mCurrentPlayingId = 0L;

    private Context mContext;
    private PlayerView mVideoPlayer;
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
    private Space mSAnchor;
    private LinearLayout mLlLoading;
    private ImageView mIvLoading;
    private TextView mTvLoading;
    private ImageView mIvVideoControlHelper;
    private TextView mTvWatermarkA;
    private TextView mTvWatermarkB;
    private LinearLayout mLlNotWifi;
    private TextView mTvNotWifi;
    private TextView mTvContinue;
    private LinearLayout mLlCannotPlay;
    private ImageView mIvCannotPlayBack;
    private ImageView mIvCannotPlay;
    private TextView mTvCannotPlay;
    private ImageView mIvBack;
    private ImageView mIvLock;
    private ImageView mExoPlay;
    private ImageView mExoPause;
    private TextView mTvResolution;
    private TextView mTvSpeed;
    private ImageView mIvFullscreen;
    private LinearLayout mLlProgressControl;
    private TextView mTvTargetTime;
    private TextView mTvTotalTime;
    /**
     * Text colours for menu items: blue marks the current definition or speed, white marks the
     * rest.
     */
    private int mColorWhite;
    private int mColorBlue;
    private VideoPlayerListener mListener;
    /**
     * Null between onDetachedFromWindow and the next onAttachedToWindow; start, pause, setPosition
     * and getPosition check for this.
     */
    private SimpleExoPlayer mPlayer;
    private AudioManager mAudioManager;

    public HisExoPlayer(Context context) {
        this(context, null);
    }

    public HisExoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public HisExoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        // Inflates the layout into this FrameLayout, so the ids below are looked up in the
        // inflated tree.
        LayoutInflater.from(context).inflate(R.layout.view_his_video_player, this);

        mVideoPlayer = findViewById(R.id.video_player);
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
        mSAnchor = findViewById(R.id.s_anchor);
        mLlLoading = findViewById(R.id.ll_loading);
        mIvLoading = findViewById(R.id.iv_loading);
        mTvLoading = findViewById(R.id.tv_loading);
        mIvVideoControlHelper = findViewById(R.id.iv_video_control_helper);
        mTvWatermarkA = findViewById(R.id.tv_watermark_a);
        mTvWatermarkB = findViewById(R.id.tv_watermark_b);
        mLlNotWifi = findViewById(R.id.ll_not_wifi);
        mTvNotWifi = findViewById(R.id.tv_not_wifi);
        mTvContinue = findViewById(R.id.tv_continue);
        mLlCannotPlay = findViewById(R.id.ll_cannot_play);
        mIvCannotPlayBack = findViewById(R.id.iv_cannot_play_back);
        mIvCannotPlay = findViewById(R.id.iv_cannot_play);
        mTvCannotPlay = findViewById(R.id.tv_cannot_play);

        // These ids belong to the PlayerView's controller layout, so they are looked up under
        // mVideoPlayer.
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

        // A single click handler serves all buttons and menu items; onClick dispatches on the view
        // id.
        for (View view : new View[]{mIvBack, mIvLock, mTvResolution, mTvSpeed, mIvFullscreen,
                mLlDefination, mTv4k, mTv1080p, mTv720p, mTv480p, mLlSpeed, mTvSpeed1, mTvSpeed2,
                mTvSpeed3, mTvSpeed4, mIvVideoControlHelper, mTvContinue, mIvCannotPlayBack}) {
            view.setOnClickListener(this);
        }

        mColorWhite = getResources().getColor(R.color.white);
        mColorBlue = getResources().getColor(R.color.color_00BED7);

        // The constructor builds the first player. onAttachedToWindow only builds another after a
        // detach has released this one.
        mPlayer = new SimpleExoPlayer.Builder(mContext).build();
        mVideoPlayer.setPlayer(mPlayer);
        mPlayer.addListener(this);

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Guarded so the step is only computed when the stream reports a positive maximum.
            if (mVolumeMax > 0) {
                mVolumeStep = 500f / mVolumeMax;
            }
        }

        // Gesture handler. Returning false passes the event on to the PlayerView's own touch
        // handling; only ACTION_UP is consumed.
        mVideoPlayer.setOnTouchListener((v, event) -> {
            if (mLocked || mPlayer == null) return false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mOriginX = event.getX();
                    mOriginY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mControlProgress) {
                        // 每像素 +/- 2s
                        long newPosition = mCurrentPosition + (long) (event.getX() - mOriginX) * 2000;
                        if (newPosition < 0L) {
                            newPosition = 0L;
                        } else if (newPosition > mVideoLength) {
                            newPosition = mVideoLength;
                        }
                        mPlayer.seekTo(newPosition);
                        mLlProgressControl.setVisibility(VISIBLE);
                        mTvTargetTime.setText(TimeUtil.getTimeLengthFromMillis(newPosition));
                    } else if (mControlBrightness) {
                        // Dragging up gives a negative Y delta, so brightness rises. From 100,
                        // moving up 40 px gives 140, applied as the window's screenBrightness 140
                        // / 255 ≈ 0.55 rather than the system setting.
                        float newBrightness = mBrightness - (event.getY() - mOriginY);
                        if (newBrightness < 0) {
                            newBrightness = 0;
                        } else if (newBrightness > 255) {
                            newBrightness = 255;
                        }
                        // Casts the context to Activity, so this gesture needs the view to be
                        // created with an Activity context.
                        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                        lp.screenBrightness = (newBrightness / 255);
                        ((Activity) mContext).getWindow().setAttributes(lp);
                        mIvSoundLight.setImageDrawable(getResources().getDrawable(
                                newBrightness >= 1 ? R.drawable.ic_light : R.drawable.ic_light_dark));
                        mPbProgressSoundLight.setProgress((int) newBrightness);
                    } else if (mControlVolume) {
                        // Volume moves one step per mVolumeStep pixels, and dragging up raises it.
                        // With a maximum of 15 (step ≈ 33.3 px) and volume 5, dragging up 100 px
                        // gives 5 - (int)(-3.0) = 8.
                        int newVolume = mVolume - (int) ((event.getY() - mOriginY) / mVolumeStep);
                        if (newVolume < 0) {
                            newVolume = 0;
                        } else if (newVolume > mVolumeMax) {
                            newVolume = mVolumeMax;
                        }
                        // This flag suppresses the system's feedback sound and vibration while the
                        // volume is dragged.
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        mIvSoundLight.setImageDrawable(getResources().getDrawable(
                                newVolume > 0 ? R.drawable.ic_sound : R.drawable.ic_sound_mute));
                        mPbProgressSoundLight.setProgress(newVolume);
                    } else {
                        // No mode has been chosen yet. Once travel exceeds 5 px on either axis,
                        // the dominant axis picks seek or brightness/volume, and that mode holds
                        // until ACTION_UP even if the finger changes direction.
                        float diffX = Math.abs(event.getX() - mOriginX);
                        float diffY = Math.abs(event.getY() - mOriginY);
                        if (diffX > 5 || diffY > 5) {
                            if (diffX > diffY) {
                                // 水平滑动
                                mControlProgress = true;
                                // Duration and start position are captured once per drag, and
                                // playback stays paused until ACTION_UP resumes it.
                                mVideoLength = mPlayer.getDuration();
                                mTvTotalTime.setText(TimeUtil.getTimeLengthFromMillis(mVideoLength));
                                mCurrentPosition = mPlayer.getCurrentPosition();
                                mPlayer.setPlayWhenReady(false);
                            } else {
                                // 垂直滑动
                                int widthHalf = v.getWidth() / 2;
                                if (mOriginX <= widthHalf) {
                                    // 左侧滑动
                                    if (mBrightness < 0) {
                                        try {
                                            mBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mControlBrightness = true;
                                    mLlSoundLight.setVisibility(VISIBLE);
                                    mIvSoundLight.setImageDrawable(getResources().getDrawable(
                                            mBrightness > 0 ? R.drawable.ic_light : R.drawable.ic_light_dark));
                                    // The shared progress bar is rescaled for each mode: 0 to 255
                                    // for brightness, 0 to the stream maximum for volume.
                                    mPbProgressSoundLight.setMax(255);
                                    mPbProgressSoundLight.setProgress((int) mBrightness);
                                } else {
                                    // 右侧滑动
                                    mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    mControlVolume = true;
                                    mLlSoundLight.setVisibility(VISIBLE);
                                    mIvSoundLight.setImageDrawable(getResources().getDrawable(
                                            mVolume > 0 ? R.drawable.ic_sound : R.drawable.ic_sound_mute));
                                    mPbProgressSoundLight.setMax(mVolumeMax);
                                    mPbProgressSoundLight.setProgress(mVolume);
                                }
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (mControlBrightness) {
                        // Saves the level just applied, so the next brightness drag continues from
                        // it rather than from the system setting.
                        mBrightness = mPbProgressSoundLight.getProgress();
                        mLlSoundLight.setVisibility(GONE);
                        mControlBrightness = false;
                    } else if (mControlVolume) {
                        mLlSoundLight.setVisibility(GONE);
                        mControlVolume = false;
                    } else if (mControlProgress) {
                        mControlProgress = false;
                        mLlProgressControl.setVisibility(GONE);
                        // Resumes playback after every seek drag, even if the video was paused
                        // before the drag began.
                        mPlayer.setPlayWhenReady(true);
                    } else {
                        // 单击：点击事件；双击：暂停 播放
                        if ((System.currentTimeMillis() - mLastClickTime) > 1000) {
                            mLastClickTime = System.currentTimeMillis();
                            v.performClick();
                        } else {
                            mPlayer.setPlayWhenReady(!mPlayer.isPlaying());
                            mLastClickTime = 0;
                        }
                    }
                    // Every branch consumes ACTION_UP, so the end of a gesture does not reach the
                    // PlayerView's own handling.
                    return true;
                }
            }

            return false;
        });

    }

    /**
     * Stored as is. The fullscreen button calls it directly, so it has to be set before that
     * button is used.
     */
    public void setPlayStateChangeListener(VideoPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the caller's list reference. initPlayer and the definition menu read it later, so it
     * must be set before start() or any definition choice.
     */
    public void setMedias(List<MediaInfo> medias) {
        mMedias = medias;
    }

    /**
     * Does not update mCurrentPosition, which is the position initPlayer seeks to whenever it
     * prepares a source.
     */
    public void setPosition(long position) {
        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    /**
     * Returns -1 while the player is released.
     */
    public long getPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }
        return -1;
    }

    /**
     * On an idle player (freshly built or never prepared) with media set, this prepares the source
     * and plays; otherwise it only resumes.
     */
    public void start() {
        if (mPlayer != null) {
            if (mPlayer.getPlaybackState() == Player.STATE_IDLE && mMedias != null) {
                initPlayer(true);
            } else {
                mPlayer.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Builds a player only when a detach has released the old one. The new player is idle, so the
     * next start() rebuilds the source and seeks to the position saved on detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPlayer == null) {
            mPlayer = new SimpleExoPlayer.Builder(mContext).build();
            mVideoPlayer.setPlayer(mPlayer);
            mPlayer.addListener(this);
        }
    }

    /**
     * Saves the position into mCurrentPosition before releasing, then unhooks the view and
     * listener and drops the reference so later calls see null.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPlayer != null) {
            mCurrentPosition = mPlayer.getCurrentPosition();
            mVideoPlayer.setPlayer(null);
            mPlayer.removeListener(this);
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Only clears play-when-ready. The source stays prepared, so start() resumes instead of
     * rebuilding.
     */
    public void pause() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The back ids go through the Activity's back handling, so mContext must be an Activity
        // here too.
        int id = v.getId();
        if (id == R.id.iv_back
                || id == R.id.iv_cannot_play_back
                || id == R.id.iv_no_auth_back) {
            ((Activity) mContext).onBackPressed();
        } else if (id == R.id.iv_video_control_helper) {
            // Dismissing the helper resumes playback only if initPlayer held it back to show the
            // overlay.
            mIvVideoControlHelper.setVisibility(GONE);
            if (mPlayingBeforeHelperShow) {
                if (mPlayer != null) {
                    mPlayer.setPlayWhenReady(true);
                    mPlayingBeforeHelperShow = false;
                }
            }
        } else if (id == R.id.tv_continue) {
            mLlNotWifi.setVisibility(GONE);
            // Records the choice to play without Wi-Fi and resumes playback.
            mPlayWithoutWifi = true;
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(true);
            }
        } else if (id == R.id.iv_lock) {
            // Locking hides back, play/pause, definition, speed and fullscreen but leaves the lock
            // icon so it can be undone. Unlocking shows pause or play depending on whether the
            // player is playing.
            mLocked = !mLocked;
            if (mLocked) {
                mIvBack.setVisibility(GONE);
                mIvLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_locked));
                mExoPlay.setVisibility(GONE);
                mExoPause.setVisibility(GONE);
                mTvResolution.setVisibility(GONE);
                mTvSpeed.setVisibility(GONE);
                mIvFullscreen.setVisibility(GONE);
            } else {
                mIvBack.setVisibility(VISIBLE);
                mIvLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlock));
                if (mPlayer.isPlaying()) {
                    mExoPause.setVisibility(VISIBLE);
                } else {
                    mExoPlay.setVisibility(VISIBLE);
                }
                mTvResolution.setVisibility(VISIBLE);
                mTvSpeed.setVisibility(VISIBLE);
                mIvFullscreen.setVisibility(VISIBLE);
            }
        } else if (id == R.id.tv_resolution) {
            // Makes a label visible only for definitions present in the media list, blue for the
            // current one. Labels for absent codes are not touched here, so their visibility comes
            // from the layout.
            mLlDefination.setVisibility(VISIBLE);
            for (MediaInfo media : mMedias) {
                switch (media.getDefinition()) {
                    case DEFINITION_480P:{
                        mTv480p.setVisibility(VISIBLE);
                        mTv480p.setTextColor(mCurrentDefinition == DEFINITION_480P ? mColorBlue : mColorWhite);
                        break;
                    }
                    case DEFINITION_720P:{
                        mTv720p.setVisibility(VISIBLE);
                        mTv720p.setTextColor(mCurrentDefinition == DEFINITION_720P ? mColorBlue : mColorWhite);
                        break;
                    }
                    case DEFINITION_1080P:{
                        mTv1080p.setVisibility(VISIBLE);
                        mTv1080p.setTextColor(mCurrentDefinition == DEFINITION_1080P ? mColorBlue : mColorWhite);
                        break;
                    }
                    case DEFINITION_4K:{
                        mTv4k.setVisibility(VISIBLE);
                        mTv4k.setTextColor(mCurrentDefinition == DEFINITION_4K ? mColorBlue : mColorWhite);
                        break;
                    }
                }
            }
        } else if (id == R.id.tv_speed) {
            mLlSpeed.setVisibility(VISIBLE);
            mTvSpeed1.setTextColor(mCurrentSpeed == 1 ? mColorBlue : mColorWhite);
            mTvSpeed2.setTextColor(mCurrentSpeed == 2 ? mColorBlue : mColorWhite);
            mTvSpeed3.setTextColor(mCurrentSpeed == 3 ? mColorBlue : mColorWhite);
            mTvSpeed4.setTextColor(mCurrentSpeed == 4 ? mColorBlue : mColorWhite);
        } else if (id == R.id.iv_fullscreen) {
            // Asks the host to enter fullscreen when the screen is not landscape and to leave it
            // when it is; the orientation change itself is left to the listener.
            mListener.changeToFullscreen(!checkLandscapeOrientation());
        } else if (id == R.id.ll_defination) {
            // Tapping the menu background closes it without changing the definition.
            mLlDefination.setVisibility(GONE);
        } else if (id == R.id.tv_4k) {
            mLlDefination.setVisibility(GONE);
            mCurrentDefinition = DEFINITION_4K;
            // Saves the current position before rebuilding, so the new source resumes from the
            // same point, and passes true so it plays once prepared.
            mCurrentPosition = mPlayer.getCurrentPosition();
            initPlayer(true);
        } else if (id == R.id.tv_1080p) {
            mLlDefination.setVisibility(GONE);
            mCurrentDefinition = DEFINITION_1080P;
            mCurrentPosition = mPlayer.getCurrentPosition();
            initPlayer(true);
        } else if (id == R.id.tv_720p) {
            mLlDefination.setVisibility(GONE);
            mCurrentDefinition = DEFINITION_720P;
            mCurrentPosition = mPlayer.getCurrentPosition();
            initPlayer(true);
        } else if (id == R.id.tv_480p) {
            mLlDefination.setVisibility(GONE);
            mCurrentDefinition = DEFINITION_480P;
            mCurrentPosition = mPlayer.getCurrentPosition();
            initPlayer(true);
        } else if (id == R.id.ll_speed) {
            mLlSpeed.setVisibility(GONE);
        }  else if (id == R.id.tv_speed_1) {
            mLlSpeed.setVisibility(GONE);
            mCurrentSpeed = 1;
            // The on-screen speed label is copied from the menu item text, while the toast and
            // PlaybackParameters carry the numeric rate.
            Toast.makeText(mContext, getResources().getString(R.string.speed_f, 0.5f), Toast.LENGTH_SHORT).show();
            mTvSpeed.setText(mTvSpeed1.getText());
            mPlayer.setPlaybackParameters(new PlaybackParameters(0.5f));
        } else if (id == R.id.tv_speed_2) {
            mLlSpeed.setVisibility(GONE);
            mCurrentSpeed = 2;
            Toast.makeText(mContext, R.string.normal_speed, Toast.LENGTH_SHORT).show();
            mTvSpeed.setText(mTvSpeed2.getText());
            mPlayer.setPlaybackParameters(new PlaybackParameters(1f));
        } else if (id == R.id.tv_speed_3) {
            mLlSpeed.setVisibility(GONE);
            mCurrentSpeed = 3;
            Toast.makeText(mContext, getResources().getString(R.string.speed_f, 1.25f), Toast.LENGTH_SHORT).show();
            mTvSpeed.setText(mTvSpeed3.getText());
            mPlayer.setPlaybackParameters(new PlaybackParameters(1.25f));
        } else if (id == R.id.tv_speed_4) {
            mLlSpeed.setVisibility(GONE);
            mCurrentSpeed = 4;
            Toast.makeText(mContext, getResources().getString(R.string.speed_f, 1.5f), Toast.LENGTH_SHORT).show();
            mTvSpeed.setText(mTvSpeed4.getText());
            mPlayer.setPlaybackParameters(new PlaybackParameters(1.5f));
        }
    }

    private void initPlayer(boolean playWhenReady) {
        // Needs mMedias to be non-null. With an empty list it only hides the cannot-play panel and
        // returns, leaving the player as it was.
        mLlCannotPlay.setVisibility(GONE);

        if (mMedias.isEmpty()) return;

        String url = "";
        // Takes the first entry whose definition matches; later entries with the same code are
        // ignored.
        for (MediaInfo media : mMedias) {
            if (media.getDefinition() == mCurrentDefinition) {
                url = media.getUrl();
                mCurrentPlayingId = media.getId();
                break;
            }
        }

        // With no match, or a match whose URL is empty, it falls back to the first entry and
        // adopts its definition. For example, with entries 720P and 480P and the default 1080P,
        // the 720P entry plays and the menu then highlights 720P.
        if (TextUtils.isEmpty(url)) {
            url = mMedias.get(0).getUrl();
            mCurrentDefinition = mMedias.get(0).getDefinition();
            mCurrentPlayingId = mMedias.get(0).getId();
        }

        ConcatenatingMediaSource ccMediaSource = new ConcatenatingMediaSource();
        MediaSource videoSource = buildMediaSource(url);
        ccMediaSource.addMediaSource(videoSource);
        // Codes outside the four constants leave the resolution label and loading text unchanged.
        switch (mCurrentDefinition) {
            case DEFINITION_480P:
                mTvResolution.setText(R.string.definition_SD);
                mTvLoading.setText(mContext.getString(R.string.loading_to_s, mContext.getString(R.string.definition_SD)));
                break;
            case DEFINITION_720P:
                mTvResolution.setText(R.string.definition_HD);
                mTvLoading.setText(mContext.getString(R.string.loading_to_s, mContext.getString(R.string.definition_HD)));
                break;
            case DEFINITION_1080P:
                mTvResolution.setText(R.string.definition_BD);
                mTvLoading.setText(mContext.getString(R.string.loading_to_s, mContext.getString(R.string.definition_BD)));
                break;
            case DEFINITION_4K:
                mTvResolution.setText(R.string.definition_4k);
                mTvLoading.setText(mContext.getString(R.string.loading_to_s, mContext.getString(R.string.definition_4k)));
                break;
        }

        if (mPlayer != null) {
            // Prepares, sets the play state, then seeks to mCurrentPosition, which stays 0 until a
            // drag, a definition switch or a detach has stored a position.
            mPlayer.prepare(ccMediaSource);
            mPlayer.setPlayWhenReady(playWhenReady);
            mPlayer.seekTo(mCurrentPosition);
        }
        mVideoPlayer.requestFocus();

        // The helper overlay appears once, tracked by the SPUtil flag. The flag is set as the
        // overlay is shown, and playback that was about to start is held back until the overlay is
        // tapped.
        if (!SPUtil.getInstance().isVideoControlHelperShown()) {
            if (mPlayer != null && mPlayer.getPlayWhenReady()) {
                mPlayingBeforeHelperShow = true;
                mPlayer.setPlayWhenReady(false);
            }
            SPUtil.getInstance().setVideoControlHelperShown(true);
            mIvVideoControlHelper.setVisibility(VISIBLE);
        }
    }

    private MediaSource buildMediaSource(String url) {
        // A new bandwidth meter and data source factory are built on every call, with the user
        // agent derived from the app name.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(mContext).build();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mContext, bandwidthMeter,
                new DefaultHttpDataSourceFactory(
                        Util.getUserAgent(mContext, UtilTools.getAppName(mContext)),
                        bandwidthMeter));

        Uri uri = Uri.parse(url);
        // Util.inferContentType picks DASH, SmoothStreaming or HLS from the URI. Any other result,
        // including unrecognised types, is played as a progressive stream.
        switch (Util.inferContentType(uri)) {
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

    private boolean checkLandscapeOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Host callbacks. Of these, this class itself only calls changeToFullscreen, where true means
     * enter fullscreen.
     */
    public interface VideoPlayerListener {

        void start();
        void pause();
        void finish();
        void buffering();
        void changeToFullscreen(boolean fullscreen);

    }

    /**
     * One playable variant. The id is recorded as mCurrentPlayingId when the entry is chosen, the
     * definition must be one of the DEFINITION constants for the entry to appear in the menu, and
     * the url is parsed into the media source.
     */
    public static class MediaInfo {

        private long id;
        private int definition;
        private String url;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getDefinition() {
            return definition;
        }

        public void setDefinition(int definition) {
            this.definition = definition;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
