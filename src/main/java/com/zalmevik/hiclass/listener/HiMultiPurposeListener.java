/*
 * Measures how long a pull-down refresh or a pull-up load-more takes on a SmartRefreshLayout, from
 * its start callback to the matching header or footer finish callback. The start and end are
 * passed through the shared PagePerformanceReporter singleton, so any timing state lives there
 * rather than in this listener.
 */
package com.zalmevik.hiclass.listener;

import android.util.Log;

import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

/**
 * Times pull-to-refresh and load-more. onRefresh and onLoadMore record a start under
 * FUNC_PAGE_REFRESH, and header or footer finish reports against it.
 */
public class HiMultiPurposeListener implements OnMultiPurposeListener {

    /**
     * Used only as the tag for the state-change debug log.
     */
    private static final String TAG = HiMultiPurposeListener.class.getSimpleName();
    /**
     * The drag and animation callbacks are empty because the interface requires them and only the
     * start and finish points matter for timing.
     */
    @Override
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void onHeaderFinish(RefreshHeader header, boolean success) {
        // The reporter needs a Context, so a null one skips the report and the recorded start time
        // is left unreported.
        if (header.getView().getContext() != null) {
            // This reports whether or not the refresh succeeded, so failed refreshes count toward
            // the timing too.
            PagePerformanceReporter.getInstance().report(header.getView().getContext(), PageFunctionType.FUNC_PAGE_REFRESH);
        }

    }

    @Override
    public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {

    }

    @Override
    public void onFooterReleased(RefreshFooter footer, int footerHeight, int maxDragHeight) {

    }

    @Override
    public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {


    }

    @Override
    public void onFooterFinish(RefreshFooter footer, boolean success) {
        // This follows the same Context check as the header finish; load-more ends here instead of
        // in onHeaderFinish.
        if (footer.getView().getContext() != null) {
            PagePerformanceReporter.getInstance().report(footer.getView().getContext(), PageFunctionType.FUNC_PAGE_REFRESH);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Refresh and load-more share FUNC_PAGE_REFRESH, so overlapping ones overwrite a single
        // start time.
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // This start time is paired with the report in onHeaderFinish.
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Each transition is logged with both states, which shows whether finish callbacks follow
        // their start.
        Log.d(TAG, "onStateChanged: oldState=" + oldState + ", newState=" + newState);
    }
}
