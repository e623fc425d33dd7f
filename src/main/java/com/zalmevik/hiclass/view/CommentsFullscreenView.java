/*
 * A full-screen overlay that wraps a CommentsView. setComments passes the course data and listener
 * to the inner list and loads its first page at once, and refresh reloads from page zero. Tapping
 * the close icon or the ll_comments area hides the whole overlay. Clicks on the comments card
 * reach onClick but match no case, so they are consumed without closing the overlay.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CourseDetailModel;

/**
 * 评论全屏页面
 */
public class CommentsFullscreenView extends FrameLayout implements View.OnClickListener {

    private CommentsView mCvContent;
    private LinearLayout mLlComments;
    private ImageView mIvClose;
    private CardView mCvComments;

    public CommentsFullscreenView(@NonNull Context context) {
        this(context, null);
    }

    public CommentsFullscreenView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentsFullscreenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_comments_fullscreen, this);

        mLlComments = findViewById(R.id.ll_comments);
        mIvClose = findViewById(R.id.iv_close);
        mCvComments = findViewById(R.id.cv_comments);
        mCvContent = findViewById(R.id.cv_content);

        mLlComments.setOnClickListener(this);

        mIvClose.setOnClickListener(this);

        // The card is made clickable so that taps inside it are absorbed instead of counting as
        // taps on the surrounding area.
        mCvComments.setOnClickListener(this);

        setOnClickListener(this);

    }

    public void setComments(CourseDetailModel.Data data, BottomControlView.BottomViewControlListener listener) {
        // The order matters: setComments creates the adapter first, because refresh returns early
        // while no adapter exists.
        mCvContent.setComments(data, listener);
        mCvContent.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_comments:
            case R.id.iv_close: {
                setVisibility(GONE);
                break;
            }
        }
    }

    /**
     * Delegates to the inner list, which resets to page 0 and reloads.
     */
    public void refresh() {
        mCvContent.refresh();
    }
}
