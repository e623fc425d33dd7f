/*
 * Plays one media URL full screen with ExoPlayer, with a back button that closes the screen.
 * start() stores the URL in a static field before launching, and onCreate() builds the player,
 * attaches it to the PlayerView and starts playback from position zero. The media source type is
 * chosen from the URL. onDestroy() stops and releases the player.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.C;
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
import com.zalmevik.hiclass.base.BaseStatusBarActivity;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayActivity extends BaseStatusBarActivity {

    private List<CourseDetailModel.MediaInfo> mMedias = new ArrayList<>();
    /**
     * Set by start() and read once in onCreate(); it is shared across instances, so a screen
     * created later plays whichever URL was stored last.
     */
    public  static  String  sUrl = "";
    private  ImageView mIvBack;

    private LinearLayout mLlProgressControl;
    private PlayerView mVideoPlayer;
    private SimpleExoPlayer mPlayer;

    public static void start(Context context, String record) {
        sUrl = record;
        Intent intent = new Intent(context, AudioPlayActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);
        initView();
        setClick();
    }

    private void setClick() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioPlayActivity.this.finish();
            }
        });
    }

    private void initView() {
        mVideoPlayer = findViewById(R.id.video_player);
        // The back button and the progress controls are looked up inside the player view's layout,
        // not the activity's, and the progress controls are hidden at once.
        mIvBack = mVideoPlayer.findViewById(R.id.iv_back);
        mLlProgressControl = mVideoPlayer.findViewById(R.id.ll_progress_control);
        // The player must exist before setPlayer() and initplay(), which both use it.
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mLlProgressControl.setVisibility(View.GONE);
        mVideoPlayer.setPlayer(mPlayer);
        initplay();

    }

    public void initplay(){
        // The single source is wrapped in a concatenating source, prepared and sought to the
        // start, then playStart() sets play-when-ready so playback begins once it is buffered.
        ConcatenatingMediaSource concatenatedSource = new ConcatenatingMediaSource();
        MediaSource source = buildMediaSource(sUrl);
        concatenatedSource.addMediaSource(source);
        mPlayer.prepare(concatenatedSource);
        mPlayer.seekTo(0L);
        mVideoPlayer.requestFocus();
        playStart();
    }

    private MediaSource buildMediaSource( String url ) {
        // One bandwidth meter feeds both the HTTP factory and the default factory that wraps it;
        // the HTTP user agent is built from the app name.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();

        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(
                        this,
                        bandwidthMeter,
                        new DefaultHttpDataSourceFactory(Util.getUserAgent(
                                this, UtilTools.getAppName(this)), bandwidthMeter));

        Uri uri = Uri.parse( url );
        // The type is inferred from the URI, e.g. a path ending in .m3u8 gives TYPE_HLS and an HLS
        // source; anything not recognized falls through to the progressive source.
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
            default:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        }
    }

    private void playStart(){
        if(mPlayer == null){
            return;
        }
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        if(mPlayer != null){
            // Pauses before release, and both happen before super.onDestroy().
            mPlayer.setPlayWhenReady(false);
            mPlayer.release();
        }
        super.onDestroy();
    }
}
