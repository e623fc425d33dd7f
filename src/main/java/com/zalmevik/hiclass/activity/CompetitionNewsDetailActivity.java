/*
 * Opens a competition news page in the inherited web view, with a titled bar and the web app cache
 * turned off. When a page finishes loading, it logs an open event for the news item.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.logreport.BusinessLogReport;

/**
 * 竞赛新闻详情
 */
public class CompetitionNewsDetailActivity extends WebViewActivity {

    public static String KEY_MEDIA_ID = "KEY_MEDIA_ID";
    private long mMediaId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Defaults to -1 when the extra is absent; the check in pageLoadFinished then skips
            // the log.
            mMediaId = getIntent().getLongExtra(KEY_MEDIA_ID,-1);
        }
        showTitleBar(getResources().getString(R.string.competition_news_detail),true);
        getWebView().getSettings().setAppCacheEnabled(false);
    }

    @Override
    public void pageLoadFinished() {
        super.pageLoadFinished();
        // The open event is sent only for a positive media id.
        if (mMediaId > 0) {
            BusinessLogReport.competitionNewsOpen(this,mMediaId);
        }
    }
}
