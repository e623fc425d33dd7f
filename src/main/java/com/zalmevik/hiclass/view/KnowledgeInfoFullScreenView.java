/*
 * Shows lesson details full screen as ViewPager pages with sliding tabs. The caller sets a title
 * and an adapter, then calls refreshData when the pages change. With fewer than two pages the
 * title is shown instead of the tabs. Clicking the container or the close icon hides the whole
 * view.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CourseDetailModel;

/**
 * 课时详情全屏查看view
 */
public class KnowledgeInfoFullScreenView extends LinearLayout implements View.OnClickListener {
    private static String TAG = KnowledgeInfoFullScreenView.class.getSimpleName();
    /**
     * Null until setAdapter runs; refreshData returns early in that case.
     */
    private FragmentPagerAdapter mAdapter;
    /**
     * 判断是否正在进行动画
     */
    private boolean mAnimating = false;

    private TextView mTvTitle;
    private ImageView mIvClose;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;
    private LinearLayout mLlKnowledgeInfo;

    /**
     * 课程详情相关model 数据
     */
    private CourseDetailModel.Data mData = null;

    public KnowledgeInfoFullScreenView(Context context) {
        this(context, null);
    }

    public KnowledgeInfoFullScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public KnowledgeInfoFullScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_knowledge_info_fullscreen, this);
        mLlKnowledgeInfo = findViewById(R.id.ll_knowledge_info);
        mTvTitle = findViewById(R.id.tv_title);
        mIvClose = findViewById(R.id.iv_close);
        // The container and the close icon share one handler, and both hide the view.
        mLlKnowledgeInfo.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mStlContent = findViewById(R.id.stl_content);
        mVpContent = findViewById(R.id.vp_kld_info);
    }

    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * The adapter is given to the pager first, so that the tab layout can build its tabs from the
     * pager's pages.
     */
    public void setAdapter(FragmentPagerAdapter adapter) {
        this.mAdapter = adapter;
        mVpContent.setAdapter(adapter);
        //初始化tab
        mStlContent.setViewPager(mVpContent);
        //根据tab数量切换标题和tab的显示
        updateTabUI();
    }

    /**
     * 刷新页面数据
     */
    public void refreshData() {
        if (mAdapter == null) {
            Log.d(TAG, "refreshData: mAdapter为null");
            return;
        }
        // The adapter is notified before the tab layout, so the tabs are rebuilt from the updated
        // page count before the title and tab visibility are chosen.
        mAdapter.notifyDataSetChanged();
        mStlContent.notifyDataSetChanged();
        updateTabUI();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_knowledge_info || id == R.id.iv_close) {
            // The view is only set to GONE, not removed, so the caller can make it visible again
            // with its pages intact.
            setVisibility(GONE);
        }
    }

    private void updateTabUI() {
        // Requires mAdapter to be set. With 0 or 1 pages the title is shown and the tabs are
        // hidden; with 3 pages the tabs are shown and the title is hidden.
        if (mAdapter.getCount() < 2) {
            mTvTitle.setVisibility(View.VISIBLE);
            mStlContent.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.GONE);
            mStlContent.setVisibility(View.VISIBLE);
        }
    }
}
