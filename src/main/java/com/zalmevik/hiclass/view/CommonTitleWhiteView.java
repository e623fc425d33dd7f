/*
 * A white title bar with a back icon, a title and an optional "more" icon on the right, inflated
 * from view_common_title_white. By default the back icon calls the hosting Activity's
 * onBackPressed, and setBackClickListener replaces that behaviour. setBackgroundColor is
 * redirected to the inner ll_bg layout instead of this frame.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.hiclass.R;

/**
 * 通用标题白色背景View
 */
public class CommonTitleWhiteView extends FrameLayout {

    private ImageView mIvBack;
    private LinearLayout mLlBg;
    private TextView mTvTitle;

    public CommonTitleWhiteView(@NonNull Context context) {
        this(context, null);
    }

    public CommonTitleWhiteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private ImageView mIvMore;

    public CommonTitleWhiteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_common_title_white, this, true);

        mIvBack = findViewById(R.id.iv_back);
        mLlBg = findViewById(R.id.ll_bg);
        mTvTitle = findViewById(R.id.tv_title);
        mIvMore = findViewById(R.id.iv_more);
        // Casts the constructor's context to Activity, so this default works only when the view is
        // created with an Activity context.
        mIvBack.setOnClickListener(view -> ((Activity) context).onBackPressed());
    }

    public void setTitle(String title) {
        // A null or empty title is ignored, and the previous text stays.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        mTvTitle.setText(title);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors the inner layout instead of this FrameLayout, so the color applies to the visible
        // bar.
        mLlBg.setBackgroundColor(color);
    }

    public void showMoreBtn(boolean showMoreBtn) {
        // Uses INVISIBLE rather than GONE, so the icon keeps its space and the title does not
        // shift.
        mIvMore.setVisibility(showMoreBtn ? VISIBLE : INVISIBLE);
    }

    public void setRightClickListener(OnClickListener onClickListener) {
        mIvMore.setOnClickListener(onClickListener);
    }

    public void setBackClickListener(OnClickListener onClickListener) {
        mIvBack.setOnClickListener(onClickListener);
    }

    public void showBackBtn(boolean showBackBtn) {
        // Uses INVISIBLE rather than GONE, so the layout around the back icon stays in place.
        mIvBack.setVisibility(showBackBtn ? VISIBLE : INVISIBLE);
    }

    /**
     * Takes a string resource id; unlike the String overload, it does not skip empty values.
     */
    public void setTitle(int title) {
        mTvTitle.setText(title);
    }
}
