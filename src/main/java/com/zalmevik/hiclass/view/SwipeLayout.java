/*
 * A FrameLayout row with a code-built delete TextView kept at child index 0, under the inflated
 * content at index 1. The touch hooks track a gesture from its down position. A horizontal move
 * past the touch slop becomes a drag that shifts the content left by translationX. Release decides
 * open or close, and a tap becomes an item click or a close. Opening and closing report to the
 * SwipeLayoutManager singleton, which closes any other open row first.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.utils.SwipeLayoutManager;

/**
 * List row whose content slides left to uncover a delete button at its right end. The content
 * (the first child) follows a horizontal drag by up to mDeleteViewWidth pixels (0 turns swiping
 * off); on release it opens fully past half that width, else closes. A tap on a closed row is an
 * item click, a tap on an open row closes it. Only one row is open at a time (SwipeLayoutManager).
 */
public class SwipeLayout extends FrameLayout {
    /**
     * Public and read again on every measure and drag, so callers may change it; values of 0 or
     * less turn swiping off.
     */
    public int mDeleteViewWidth;

    private View mContentView;
    private TextView mDeleteView;
    private OnItemClickListener mOnItemClickListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mDragging;
    private boolean mOpen;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDeleteViewWidth = getResources().getDimensionPixelOffset(R.dimen.webdemen_66);
        mDeleteView = new TextView(context);
        mDeleteView.setText(R.string.delete);
        mDeleteView.setTextColor(Color.WHITE);
        mDeleteView.setBackgroundColor(Color.rgb(0xFF, 0x4B, 0x4B));
        mDeleteView.setGravity(Gravity.CENTER);
        // Added in the constructor, so it is index 0 before inflated children follow.
        addView(mDeleteView, new LayoutParams(mDeleteViewWidth, LayoutParams.MATCH_PARENT, Gravity.END));
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The delete button stays under the content: it is drawn first.
        removeView(mDeleteView);
        // Re-added at index 0 after inflation so the content is drawn over it, and content() can
        // take index 1.
        addView(mDeleteView, 0, new LayoutParams(mDeleteViewWidth, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Re-applied on each measure so a changed mDeleteViewWidth resizes the button; a negative
        // width becomes 0.
        mDeleteView.getLayoutParams().width = Math.max(mDeleteViewWidth, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Cached on first use; it stays null while the row has no inflated child, and every method
     * that uses it tolerates null.
     */
    private View content() {
        if (mContentView == null && getChildCount() > 1) {
            mContentView = getChildAt(1);
        }
        return mContentView;
    }

    public View getDeleteView() {
        return mDeleteView;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void setOffset(float offset) {
        View content = content();
        if (content != null) {
            // Clamps to 0..mDeleteViewWidth and moves left; with a width of 120, an offset of 150
            // gives -120 and -10 gives 0.
            content.setTranslationX(-Math.max(0, Math.min(offset, mDeleteViewWidth)));
        }
    }

    public void open() {
        SwipeLayoutManager manager = SwipeLayoutManager.getInstance();
        // Closes whichever other row is open before this one registers, so at most one row stays
        // open.
        if (!manager.isOpenRow(this)) {
            manager.quickClose();
        }
        mOpen = true;
        setOffset(mDeleteViewWidth);
        manager.setOpenRow(this);
    }

    public void close() {
        mOpen = false;
        setOffset(0);
        SwipeLayoutManager.getInstance().clearOpenRow(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            View content = content();
            // The drag starts from the current open amount, so dragging an open row continues from
            // its full width instead of jumping.
            mStartOffset = content == null ? 0 : -content.getTranslationX();
            // Returns false so children still receive the down event and taps on them work.
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            mDragging = true;
            return true;
        }
        return false;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // A drag needs swiping on, a move beyond the touch slop, and more horizontal than vertical
        // travel.
        return mDeleteViewWidth > 0 && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start when no child took the down event, so the intercept path never
                // ran.
                onInterceptTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && isHorizontalDrag(ev)) {
                    mDragging = true;
                }
                if (mDragging) {
                    if (getParent() != null) {
                        // Stops the parent list from stealing the gesture for vertical scrolling
                        // once the row is dragging.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    setOffset(mStartOffset + mDownX - ev.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Opens past half the width; with a width of 120 from closed, a 70 px left
                    // drag opens (70 > 60) and a 50 px one closes.
                    if (mStartOffset + mDownX - ev.getX() > mDeleteViewWidth / 2f) {
                        open();
                    } else {
                        close();
                    }
                } else if (mOpen) {
                    close();
                } else if (mOnItemClickListener != null) {
                    // Closes any other open row before reporting the click.
                    SwipeLayoutManager.getInstance().quickClose();
                    mOnItemClickListener.onItemClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancelled drag snaps back to the state held before it began.
                    setOffset(mOpen ? mDeleteViewWidth : 0);
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
