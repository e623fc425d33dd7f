/*
 * Test screen that downloads one sample video and reports its progress. onCreate logs the free
 * storage, builds a Learning with fixed values, converts it into a DownloadTask and attaches a
 * listener that logs each download event. The listener also posts progress and speed to two
 * TextViews. The three buttons start the task, pause it, and alternate between FileCipherUtil's
 * decrypt-and-play and encrypt-and-pause calls on that same task.
 */
package com.zalmevik.hiclass.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.download.DownloadVideoUtil;
import com.zalmevik.hiclass.download.FileCipherUtil;
import com.zalmevik.hiclass.model.Learning;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.logging.HiLog;

/*********************************************************

 @desc   test
 **********************************************************/
public class DownloadTestActivity extends BaseCompatActivity {


    private static final String TAG = DownloadTestActivity.class.getSimpleName();


    private TextView progress;
    private TextView speed;
    private Button beginDownload;
    private Button pauseDownload;
    private Button deleteDownload;


    /**
     * Bound to the main looper, so the progress callback can update views from whichever thread
     * reports the progress.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadtest);

        progress = (TextView) findViewById(R.id.progress);
        speed =(TextView) findViewById(R.id.speed);

        beginDownload = (Button) findViewById(R.id.beginDownload);
        pauseDownload =(Button) findViewById(R.id.pauseDownload);
        deleteDownload =(Button) findViewById(R.id.deleteDownload);


        // External storage is tried first; a result of 0 or less falls back to the data
        // partition's free size. Both values are only logged.
        long size = EnvironmentService.getAvailableExternalMemorySize();
        HiLog.d(TAG,"JavascriptInterface getAvailableDownloadSize1:" + size);
        if (size <= 0) {
            size = EnvironmentService.getAndroidDataAvailableMemorySize();
        }
        HiLog.d(TAG,"JavascriptInterface getAvailableDownloadSize:" + size);

        String url = "http://flv.bn.netease.com/videolib3/1707/03/bGYNX4211/SD/movie_index.m3u8";
        // Fixed knowledge and course ids, a download size and sample names fill the Learning that
        // the task is built from.
        Learning videos =new Learning();

        videos.setKnowledgeId(1001L);
        videos.setCourseId(1002L);
        videos.setDownloadUrl(url);
        videos.setDownloadSize(3213444L);
        videos.setCourseName("setCourseName");
        videos.setKnowledgeName("test1");
        videos.setCoursePicUrl("img");

        // This one task is shared by the listener and all three buttons, so each button acts on
        // the same download.
        DownloadTask tempTask = DownloadVideoUtil.getDownloadTaskFromLearing(videos);

        // Every callback logs the task or event; only the progress callback touches the UI.
        tempTask.addDownloadListener(new DownloadListener() {
            @Override
            public void reportDownloadStart(DownloadTask downloadTask) {
                Log.i(TAG,"reportDownloadStart "+downloadTask);
            }

            @Override
            public void reportDownloadResume(DownloadTask downloadTask) {
                Log.i(TAG,"reportDownloadResume "+downloadTask);
            }

            @Override
            public void reportDownloadPause(DownloadTask downloadTask) {
                Log.i(TAG,"reportDownloadPause "+downloadTask);

            }

            @Override
            public void reportDownloadCancel(DownloadTask downloadTask) {
                Log.i(TAG,"reportDownloadCancel "+downloadTask);
            }

            @Override
            public void reportDownloadFinish(DownloadTask downloadTask) {
                Log.i(TAG,"reportDownloadFinish "+downloadTask);
            }

            @Override
            public void reportDownloadFailed(DownloadTask downloadTask) {
                Log.i(TAG,"reportDownloadFailed "+downloadTask);
            }

            @Override
            public void reportDownloadProgress(DownloadTask downloadTask) {

                Log.i(TAG,"reportDownloadProgress "+downloadTask.getProgress());
                // The runnable reads progress and speed when it runs on the main thread, so it
                // shows the task's values at that moment rather than at the time of the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setText(String.valueOf(downloadTask.getProgress()));
                        speed.setText(String.valueOf(downloadTask.getSpeed()));
                    }
                });

            }

            @Override
            public void reportDownloadInstallFinish(DownloadTask downloadTask) {
                Log.i(TAG,"reportDownloadInstallFinish ");
            }

            @Override
            public void reportDownloadPatching(DownloadTask downloadTask) {
                Log.i(TAG,"reportDownloadPatching ");
            }

            @Override
            public void reportDownloadWaiting(DownloadTask downloadTask) {
                Log.i(TAG,"reportDownloadWaiting ");
            }
        });


        beginDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is passed as the context for starting the download.
                DownloadVideoUtil.doDownloadTask(tempTask,DownloadTestActivity.this);
            }
        });

        pauseDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadVideoUtil.pauseDownloadTask(tempTask);
            }
        });


        deleteDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag starts true, so the first tap decrypts and plays, the second encrypts and
                // pauses, and so on; the button bound to deleteDownload deletes nothing.
                if(flag){
                    FileCipherUtil.decryptAndPlayVideo(tempTask);
                }else{
                    FileCipherUtil.encryptAndPauseVideo(tempTask);
                }
                flag=!flag;
            }
        });
    }

    /**
     * Toggle for the third button, kept as a field so the anonymous listener can flip it between
     * taps.
     */
    boolean flag = true;

    /**
     * These lifecycle and input overrides only call the superclass and add no behavior.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

}
