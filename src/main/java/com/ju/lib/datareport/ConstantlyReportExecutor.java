/*
 * Sends single report events right away, following a per-type strategy delivered through
 * onFinished. report picks the event type's sub-strategy, wraps the event for that sub-strategy's
 * URL and hands it to a three-thread pool, where a ReportPoster built from the same strategy posts
 * it with retries. isConstantlyReport lets callers check beforehand whether an event qualifies for
 * this path. Strategy, poster and readiness are set together, so nothing is sent until onFinished
 * supplies a non-null strategy.
 */
package com.ju.lib.datareport;

import com.ju.lib.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConstantlyReportExecutor implements Reporter.StrategyListener {


    private Strategy strategy;
    private ReportPoster mPoster;
    private ExecutorService mExecutorService;
    /**
     * Extra attempts after the first: the loop runs i = 0..2, so a report is posted at most three
     * times.
     */
    private static final int MAX_RETRY_TIMES = 2;
    private final String TAG = "ConstantlyReportExecutor";
    /**
     * Sequence number shown in logs; it advances only when a report is actually queued.
     */
    private int index = 0;
    private boolean isReady = false;


    public ConstantlyReportExecutor() {
        createReportThread();

    }


    public void report(final ReportBean reportInfo) {
        try {
            // Needs a strategy from onFinished; before that getStrategy dereferences null, the
            // exception lands in the catch below and the event is dropped.
            Strategy.TypeStrategy bean = getStrategy(reportInfo.getType(), strategy);
            if (bean == null) return;
            String url = bean.getUrl();
            if (reportInfo != null && url != null && !url.isEmpty()) {
                // Plain text is chosen only for cycle-type events whose strategy turns encryption
                // off.
                boolean isCycleAndUsePlainText = Reporter.TYPE_CYCLE == reportInfo.getType() && bean != null && !bean.getIsUseEncrypt();
                LogUtil.d(TAG, "ReportInfo = index:", index + ",code:" + reportInfo.getEventCode(), ",isCycleAndUsePlainText:", isCycleAndUsePlainText);
                doReport(new ReportInfo(url, reportInfo, index, isCycleAndUsePlainText));
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFinished(Strategy bean) {
        setStrategy(bean);
    }

    private void setStrategy(Strategy bean) {
        if (bean != null) {
            this.strategy = bean;
            isReady = true;
            mPoster = new ReportPoster(bean);
        }
    }

    public boolean isReady() {
        return isReady;
    }


    /**
     * An event qualifies when its code is in the strategy tags and its type's strategy is enabled.
     * With isCheckStrategy set, it must also count as real-time, meaning a duration below 1 or a
     * file size of at most 1. For example, a duration of 0 qualifies, while a duration of 5 with a
     * file size of 10 does not.
     */
    public boolean isConstantlyReport(ReportBean reportBean, boolean isCheckStrategy) {
        if (strategy == null) return false;
        if (!strategy.getTags().contains(reportBean.getEventCode())) {
            LogUtil.d(TAG, "strategy not contains the eventcode:" + reportBean.getEventCode());
            return false;
        }
        Strategy.TypeStrategy bean = getStrategy(reportBean.getType(), strategy);
        if (bean != null && bean.isStatus()) {
            if (!isCheckStrategy)
                return true;
            if (bean.getDuration() < 1 || bean.getFileSize() <= 1) {
                return true;
            }
        }
        LogUtil.d(TAG, "strategy is not realtime :" + reportBean.getEventCode());
        return false;

    }

    /**
     * Exception and crash events share the exception strategy; any other type yields null, so
     * report drops the event.
     */
    private Strategy.TypeStrategy getStrategy(int type, Strategy bean) {
        switch (type) {
            case Reporter.TYPE_BUSINESS:
                return bean.getBusinessStrategy();
            case Reporter.TYPE_CYCLE:
                return bean.getCycleStrategy();
            case Reporter.TYPE_DEBUG:
                return bean.getDebugStrategy();
            case Reporter.TYPE_EXCEPTION:
            case Reporter.TYPE_CRASH:
                return bean.getExceptionStrategy();
        }
        return null;
    }


    private void createReportThread() {
        // Three worker threads, so reports can be posted concurrently and finish out of index
        // order.
        mExecutorService = Executors.newFixedThreadPool(3);
    }


    private void doReport(final ReportInfo reportInfo) {
        if (mExecutorService == null)
            createReportThread();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Without a poster the task ends without posting and the report is lost.
                if (mPoster != null) {
                    for (int i = 0; i <= MAX_RETRY_TIMES; i++) {
                        try {
                            LogUtil.d(TAG, reportInfo.toString());
                            mPoster.post(reportInfo.mUrl, reportInfo.mReportInfo, reportInfo.mIsCycleAndUsePlainText);
                            LogUtil.d(TAG, "report success :" + reportInfo.toString());
                            // A successful post ends the loop; a thrown exception counts a retry
                            // and tries again until attempts run out.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportInfo.retryTimes++;
                            LogUtil.d(TAG, "report fail :" + reportInfo.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps a single event in a list for the poster; toString relies on that first element being
     * present.
     */
    private class ReportInfo {

        String mUrl;
        List<ReportBean> mReportInfo = new ArrayList<>();
        int retryTimes = 0;
        int index = 0;
        boolean mIsCycleAndUsePlainText = false;

        public ReportInfo(String url, ReportBean reportBean, int index, boolean isCycleAndUsePlainText) {
            mUrl = url;
            mReportInfo.add(reportBean);
            this.index = index;
            this.mIsCycleAndUsePlainText = isCycleAndUsePlainText;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("ReportInfo{");
            sb.append("mUrl='").append(mUrl).append('\'');
            sb.append(", retryTimes=").append(retryTimes);
            sb.append(", index=").append(index);
            if (mReportInfo != null && mReportInfo.get(0) != null) {
                sb.append(", eventCode='").append(mReportInfo.get(0).getEventCode()).append('\'');
            }
            sb.append(", mIsCycleAndUsePlainText=").append(mIsCycleAndUsePlainText);
            sb.append('}');
            return sb.toString();
        }
    }
}
