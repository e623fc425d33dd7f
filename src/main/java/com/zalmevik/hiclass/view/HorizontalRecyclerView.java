/*
 * Tracks whether the final adapter item sits flush against the inner right edge after each scroll,
 * keeping the answer in mIsLast, and records where each touch gesture starts. Every constructor
 * attaches the scroll listener. dispatchTouchEvent stores the down position and then passes every
 * event on to normal RecyclerView handling. A ContentFragment reference is held through a getter
 * and setter.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.fragment.ContentFragment;

public class HorizontalRecyclerView extends RecyclerView {

    /**
     * Touch-down coordinates, set on ACTION_DOWN and reset to 0 when the gesture ends or is
     * cancelled.
     */
    private float x1;
    private float y1;
    private ContentFragment mContentFragment;
    /**
     * True only after a scroll that left the last item flush with the padded right edge.
     */
    private boolean mIsLast = false;

    public HorizontalRecyclerView(Context context) {
        super(context);
        // Field initializers run before this line, so the listener is already non-null here.
        addOnScrollListener(mOnScrollListener);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(mOnScrollListener);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(mOnScrollListener);
    }

    public ContentFragment getContentFragment() {
        return mContentFragment;
    }

    public void setContentFragment(ContentFragment contentFragment) {
        mContentFragment = contentFragment;
    }

    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Takes the child with the highest index the layout manager holds. With no children
            // this is null, which clears the flag.
            View lastVisibleItemView =
                    recyclerView.getLayoutManager().getChildAt(
                            recyclerView.getLayoutManager().getChildCount() - 1);
            if (lastVisibleItemView == null) {
                mIsLast = false;
                return;
            }
            // 获取View距离RecyclerView最右边的距离
            int right = lastVisibleItemView.getRight();
            int recyclerViewRight = recyclerView.getRight() - recyclerView.getPaddingRight();

            int lastPosition =
                    recyclerView.getLayoutManager().getPosition(lastVisibleItemView);
            // Example: right 1080 and padding 40 give 1040. A child ending at 1040 at position
            // itemCount-1 sets the flag; ending at 1041, or being an earlier item, clears it.
            if (right == recyclerViewRight
                    && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {

                mIsLast = true;

            } else {
                mIsLast = false;
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = ev.getX();
                y1 = ev.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                x1 = 0;
                y1 = 0;
                break;
        }

        // Recording the coordinates does not consume the event; it always reaches the normal
        // dispatch.
        return super.dispatchTouchEvent(ev);
    }
}
