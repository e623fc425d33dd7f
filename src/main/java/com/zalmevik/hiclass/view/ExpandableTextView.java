/*
 * setText marks the next measure pass to count the text's lines, and onMeasure then decides
 * whether the toggle is needed and how many lines to show. onClick flips between the two states
 * and only swaps the line limit and the toggle label. The measuring takes up to two passes of the
 * parent's measure.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

/**
 * Text that shows at most MAX_COLLAPSED_LINES lines; when it is longer, a toggle under it
 * ("expand" / "pack up") shows the whole text or collapses it again. New text starts collapsed.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    public static final int MAX_COLLAPSED_LINES = 3;

    private final TextView mTextView;
    private final TextView mToggle;
    private boolean mCollapsed = true;
    /**
     * Set by setText so the next onMeasure re-checks the line count; cleared once that check runs.
     */
    private boolean mRelayout;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTextView = new TextView(context);
        mToggle = new TextView(context);
        mToggle.setTextColor(getResources().getColor(R.color.color_419AFF));
        mToggle.setVisibility(GONE);
        mToggle.setOnClickListener(this);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        mCollapsed = true;
        mRelayout = true;
        mTextView.setText(text);
        requestLayout();
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        mTextView.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        mToggle.setText(mCollapsed ? R.string.expand : R.string.pack_up);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A gone view keeps mRelayout set, so the check runs once the view is shown.
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // Measures the whole text first to learn whether it is longer than the collapsed height.
        mToggle.setVisibility(GONE);
        mTextView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text of 3 lines or fewer keeps the toggle gone, and the full measure stands.
        if (mTextView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (mCollapsed) {
            mTextView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        mToggle.setText(mCollapsed ? R.string.expand : R.string.pack_up);
        mToggle.setVisibility(VISIBLE);
        // Measured again because the line limit and the now visible toggle change the height.
        // Example: 5 lines, collapsed, show 3 lines plus the expand label.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
