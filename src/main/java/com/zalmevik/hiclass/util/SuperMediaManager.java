package com.zalmevik.hiclass.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Records a voice note to a file and plays voice notes (a file path or a URL), with the speaker
 * animation of the playing row. One recording and one playback at a time.
 */
public class SuperMediaManager {

    private static final String TAG = "SuperMediaManager";

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private AnimationDrawable mAnimation;

    /** Starts recording the microphone as AAC into path; a recording under way is stopped first. */
    public void startRecord(String path) {
        stopRecord();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            mRecorder = recorder;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecord failed", e);
            recorder.release();
        }
    }

    /** Ends the recording and closes the file; does nothing when not recording. */
    public void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop right after start has no data: the file is unusable, which the duration shows.
            Log.e(TAG, "stopRecord", e);
        }
        mRecorder.release();
        mRecorder = null;
    }

    /** The length of a recorded file in milliseconds, 0 when it cannot be read. */
    public int getRecordDuration(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            return Math.max(0, player.getDuration());
        } catch (IOException | RuntimeException e) {
            return 0;
        } finally {
            player.release();
        }
    }

    /** Plays a file or URL from the start; a playback under way is stopped first. */
    public void play(String path) {
        stopPlay();
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            player.setDataSource(path);
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> stopPlay());
            player.setOnErrorListener((mp, what, extra) -> {
                stopPlay();
                return true;
            });
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play failed", e);
            stopPlay();
        }
    }

    /** The view's background (or image) animation-list becomes the playing animation. */
    public void initPlayAnim(ImageView view) {
        Drawable d = view.getBackground();
        if (!(d instanceof AnimationDrawable)) {
            d = view.getDrawable();
        }
        mAnimation = d instanceof AnimationDrawable ? (AnimationDrawable) d : null;
    }

    /** Runs the animation until the playback ends. */
    public void playAnimation() {
        if (mAnimation != null && mPlayer != null) {
            mAnimation.start();
        }
    }

    private void stopPlay() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mAnimation != null) {
            mAnimation.stop();
            mAnimation.selectDrawable(0);
        }
    }

    /** Stops recording and playback and frees both. */
    public void destory() {
        stopRecord();
        stopPlay();
        mAnimation = null;
    }
}
