/*
 * Sends app lifecycle and exam state changes within the process through LocalBroadcastManager,
 * using one shared instance. Each public send method passes a fixed type code to
 * sendMessageLocalBroadcast. That method wraps the code in an Intent whose action and extra key
 * are both ACTION_NAME, so a receiver registered for that action reads the code back with the same
 * key.
 */
package com.zalmevik.hiclass.util;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmevik.hiclass.HiClassApp;

/*
 *To monitor the status of the app running in the background
 * */

public class AppBackgroundRunManager {
    private static AppBackgroundRunManager sInstance;

    /**
     * Used both as the intent action and as the int extra key, so receivers filter on it and read
     * the type with it.
     */
    public static final String ACTION_NAME = "appSwitchedToBackground";
    /*
     *app in the stop state
     * */
    public static final int TYPE_STOP = 0;
    /*
     * app in the back
     * */
    public static final int TYPE_BACK = 1;
    /*
     * app in the time is stop
     * */
    public static final int TYPE_STOP_TIME = 2;

    /**
     * enter exam,
     * */
    public static final int TYPE_ENTER_EXAM = 3;
    /**
     * end exam,
     * */
    public static final int TYPE_END_EXAM = 4;
    
    public static final int TYPE_HUMAN_ENTER_EXAM = 5;
    
    public static final int TYPE_RETURN_EXAM = 6;
    public static final int TYPE_SHOW_FACE_AI = 7;
    public static final int TYPE_TAKEPHOTO_START = 8;
    public static final int TYPE_TAKEPHOTO_END = 9;

    private static final int ALL_ACTIVITY_PAUSED = 227;


    private AppBackgroundRunManager() {

    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static AppBackgroundRunManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppBackgroundRunManager();
        }
        return sInstance;
    }

    private void sendMessageLocalBroadcast(int type) {
        Intent intent = new Intent(ACTION_NAME);
        intent.putExtra(ACTION_NAME, type);
        // The application context from HiClassApp's instance is used, so the broadcast does not
        // depend on any activity.
        LocalBroadcastManager.getInstance(HiClassApp.getInstance().getApplicationContext())

                .sendBroadcast(intent);
    }

    /**
     * Sends TYPE_STOP (0), while activityStarted sends TYPE_BACK (1); receivers tell the two apart
     * only by that code.
     */
    public void allActivityStopped() {
        sendMessageLocalBroadcast(TYPE_STOP);
    }

    public void activityStarted() {
        sendMessageLocalBroadcast(TYPE_BACK);
    }

    public void sendEnterExam() {
        sendMessageLocalBroadcast(TYPE_ENTER_EXAM);
    }

    public void sendEndExam() {
        sendMessageLocalBroadcast(TYPE_END_EXAM);
    }
    
    public void sendHumanEnterExam() {
        sendMessageLocalBroadcast(TYPE_HUMAN_ENTER_EXAM);
    }
    
    public void sendReturnExam() {
        sendMessageLocalBroadcast(TYPE_RETURN_EXAM);
    }

    public void sendShowFaceAI() {
        sendMessageLocalBroadcast(TYPE_SHOW_FACE_AI);
    }


}
