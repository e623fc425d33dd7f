/*
 * The layout is a vertical stack: the tab row on top, and below it a frame holding the content,
 * the mask and the menu container in that drawing order. Call setContentView once to fill the
 * frame, then setMenuAdapter to build tabs and menus that share indexes. A tab click calls toggle
 * with its index, and mOpenPosition records which menu is showing.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.hiclass.adapter.MenuAdapter;

/**
 * Filter bar over a content view: one tab per menu title; a tap on a tab drops its menu view down
 * over the content (with a dimmed mask), a second tap, a tap on the mask or close() folds it up.
 */
public class DropDownMenu extends LinearLayout {
    public FilterTabsIndicator mFilterTabsIndicator;
    private final FrameLayout mContainer;
    private final View mMask;
    private final FrameLayout mMenuContainer;
    /**
     * -1 while no menu is open; otherwise the index of the visible menu child and of its tab.
     */
    private int mOpenPosition = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mFilterTabsIndicator = new FilterTabsIndicator(context);
        // Height 0 until setContentView sets the real tab height. The frame below takes the rest
        // of the space by weight 1.
        addView(mFilterTabsIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mContainer = new FrameLayout(context);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mMask = new View(context);
        mMask.setBackgroundColor(0x88000000);
        mMask.setVisibility(GONE);
        mMask.setOnClickListener(v -> close());
        mMenuContainer = new FrameLayout(context);
        mMenuContainer.setVisibility(GONE);
    }

    /** Moves content under the tabs; the tab bar is tabHeightDp high (0 hides it). */
    public void setContentView(View content, int tabHeightDp) {
        // Example: 44dp at density 3 gives 132px.
        mFilterTabsIndicator.getLayoutParams().height = (int) (tabHeightDp * getResources().getDisplayMetrics().density);
        if (content != null) {
            // The content is detached from any earlier parent, since a view can have only one.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            mContainer.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Added after the content so the mask, and then the menu, draw on top of it. These two
        // views are added only here, so a second call would throw because they already have a
        // parent.
        mContainer.addView(mMask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContainer.addView(mMenuContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    public void setMenuAdapter(MenuAdapter adapter) {
        // Closing first drops any open index that would point at a menu being removed.
        close();
        mMenuContainer.removeAllViews();
        mFilterTabsIndicator.removeAllViews();
        for (int i = 0; i < adapter.getMenuCount(); i++) {
            mFilterTabsIndicator.addTab(adapter.getMenuTitle(i), i);
            View menu = adapter.getView(i, mMenuContainer);
            if (menu.getParent() instanceof ViewGroup) {
                ((ViewGroup) menu.getParent()).removeView(menu);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = adapter.getBottomMargin(i);
            menu.setVisibility(GONE);
            // Inserting at i keeps child indexes equal to tab indexes, which toggle relies on.
            mMenuContainer.addView(menu, i, lp);
        }
    }

    private void toggle(int position) {
        // Tapping the open tab again folds the menu.
        if (mOpenPosition == position) {
            close();
            return;
        }
        // Example: with menu 0 open, a tap on tab 1 shows child 1, hides child 0, and leaves the
        // mask visible.
        for (int i = 0; i < mMenuContainer.getChildCount(); i++) {
            mMenuContainer.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        mOpenPosition = position;
        mMenuContainer.setVisibility(VISIBLE);
        mMask.setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return mOpenPosition >= 0;
    }

    public void close() {
        mOpenPosition = -1;
        mMenuContainer.setVisibility(GONE);
        mMask.setVisibility(GONE);
    }

    public void setPositionIndicatorText(int position, String text) {
        View tab = mFilterTabsIndicator.getChildAtCurPosVew(position);
        // Tabs built by addTab hold the title as child 0. An index outside the tabs gives null and
        // is ignored.
        if (tab != null) {
            ((TextView) ((ViewGroup) tab).getChildAt(0)).setText(text);
        }
    }

    /** The row of tabs: each tab is a frame holding its title TextView. */
    public class FilterTabsIndicator extends LinearLayout {

        FilterTabsIndicator(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setBackgroundColor(Color.WHITE);
        }

        void addTab(String title, final int position) {
            FrameLayout tab = new FrameLayout(getContext());
            TextView text = new TextView(getContext());
            text.setText(title);
            text.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            tab.addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            tab.setOnClickListener(v -> toggle(position));
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }

        public View getChildAtCurPosVew(int position) {
            return position >= 0 && position < getChildCount() ? getChildAt(position) : null;
        }
    }
}
