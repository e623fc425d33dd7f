/*
 * Runs a callback on each list element, then spins until reduceCount has lowered a counter from
 * the list size to zero or until the timeout has passed since construction. The timer starts in
 * the constructor, not in process. The count is volatile and its decrement is synchronized, so
 * decrements made on other threads reach the spinning loop.
 */
package com.ju.lib.utils.base;

import com.ju.lib.utils.log.LogUtil;

import java.util.List;

public class LoopLogic<T> {
    private static final String TAG = "LoopLogic";

    private static final long DEFAULT_OVER_TIME_DURATION = 15 * 1000;
    private static class CountParam {
        public volatile int count;
        public long stamp;
        public CountParam(int count, long stamp) {
            this.count = count;
            this.stamp = stamp;
        }
    }
    private long mOverTimeDuration = DEFAULT_OVER_TIME_DURATION;
    private List<T> mList;
    private CountParam mCountParam;
    public LoopLogic(List<T> list) {
        mList = list;
        mCountParam = new CountParam(mList.size(), System.currentTimeMillis());
    }

    public LoopLogic(List<T> list, long overTimeDuration) {
        mList = list;
        mOverTimeDuration = overTimeDuration >= 0 ? overTimeDuration : DEFAULT_OVER_TIME_DURATION;
        mCountParam = new CountParam(mList.size(), System.currentTimeMillis());
    }

    public void process(IMethod iMethod) {
        long startStamp = System.currentTimeMillis();
        for (T elm : mList) {
            iMethod.run(elm);
        }
        while (true) {
            long stamp = System.currentTimeMillis();
            // With the default 15000 ms and construction at t=1000, the loop exits at the first
            // check after t=16000, even if the count is still above zero.
            if (stamp - mCountParam.stamp > mOverTimeDuration) {
                LogUtil.w(TAG, "process(), overtime, counts : ", mCountParam.count);
                break;
            } else if (mCountParam.count == 0) {
                break;
            }
        }
        LogUtil.d(TAG, "process(), duration : ", System.currentTimeMillis() - startStamp);
    }

    public void reduceCount() {
        synchronized (mCountParam) {
            // Stops at zero, so extra calls never push the count negative, where the exit test for
            // zero would not match.
            if (mCountParam.count != 0) {
                mCountParam.count--;
            }
        }
    }

    public interface IMethod<T> {
        void run(T t);
    }
}
