/*
 * Keeps a process-wide stack of activities so the app can reach the newest one and finish one
 * activity, every activity of a class, or all of them at exit. addActivity pushes onto the stack.
 * finishActivity(Activity) removes and finishes, while finishAllActivity finishes only
 * BaseCompatActivity subclasses and then empties the stack. The stack is static and is created by
 * the private constructor on the first getInstance call.
 */
package com.zalmevik.hiclass.util;

import android.app.Activity;
import android.content.Context;

import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.Stack;

public class AppExitManager {
    private static AppExitManager mAppExitManager;
    private static Stack<Activity> mActivityStack;

    private AppExitManager() {
        if (mActivityStack == null) {
            mActivityStack = new Stack<Activity>();
        }

    }

    public static AppExitManager getInstance() {
        if (mAppExitManager == null) {
            mAppExitManager = new AppExitManager();
        }
        return mAppExitManager;
    }

    public void addActivity(Activity activity) {
        HiLog.i("--zyl7--add activity to stack, activity is: " + activity);
        mActivityStack.add(activity);
    }

    /**
     * Stack.lastElement throws NoSuchElementException when the stack is empty.
     */
    public Activity currentActivity() {
        return mActivityStack.lastElement();
    }

    /**
     * Finishes the newest activity but leaves it on the stack, unlike the overload that takes an
     * Activity.
     */
    public void finishActivity() {
        Activity activity = mActivityStack.lastElement();
        if (activity != null) {
            activity.finish();
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            try {
                mActivityStack.remove(activity);
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void finishActivity(Class<?> cls) {
        // iterate over a copy, finishActivity(Activity) removes from the stack
        for (Activity activity : new ArrayList<Activity>(mActivityStack)) {
            // Needs an exact class match, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        HiLog.d("Finish all activity:" + mActivityStack.size());
        // The size is read once, and this loop removes nothing from the stack, so every index
        // stays valid until the clear below.
        for (int i = 0, size = mActivityStack.size(); i < size; i++) {
            try {
                if (mActivityStack.get(i) != null) {
                    // Activities that do not extend BaseCompatActivity are not finished, yet the
                    // clear below drops them from the stack too.
                    if (BaseCompatActivity.class.isAssignableFrom(mActivityStack.get(i).getClass())) {
                        mActivityStack.get(i).finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mActivityStack.clear();
    }

    /**
     * Empties the stack without finishing any activity.
     */
    public void clearStack() {
        HiLog.i("--zyl7--clear activity stack--" + mActivityStack.size());
        mActivityStack.clear();
        HiLog.i("--zyl7--stachk num is: " + mActivityStack.size());
    }

    /**
     * Delegates to finishAllActivity and catches any exception it throws.
     */
    public void appExit(Context context) {
        try {
            finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
