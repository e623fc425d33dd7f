/*
 * Checks the custom views under Robolectric. It covers how the flow layout wraps and caps lines,
 * single-select tags with a tap listener, swipe rows that reveal a hidden child where opening one
 * row closes the others, and a pull list whose adapter adds a done-tip row. Each test builds its
 * own views from the application context. The helpers layout, box and touch give children fixed
 * sizes, real positions and synthetic gestures.
 */
package com.zalmevik.hiclass.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zalmevik.hiclass.utils.SwipeLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures at an exact width with an unconstrained height, so the height comes from the
     * content alone. It then lays the view out at its measured size. Without the layout call every
     * child's left and top would stay zero.
     */
    private static void layout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * A fixed-size child with zero margins, given MarginLayoutParams rather than plain
     * ViewGroup.LayoutParams.
     */
    private View box(int w, int h) {
        View v = new View(context);
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(w, h));
        return v;
    }

    @Test
    public void flowLayoutWrapsAndStopsAtTheLineLimit() {
        TagFlowLayout flow = new TagFlowLayout(context);
        for (int i = 0; i < 5; i++) {
            flow.addView(box(40, 10));
        }
        // Five 40-px boxes in 100 px: two fit on a line (80), and a third would need 120. The
        // lines therefore hold children 0–1, 2–3 and 4, which gives three 10-px lines and a height
        // of 30.
        layout(flow, 100);
        assertEquals(30, flow.getMeasuredHeight());
        assertEquals(40, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(10, flow.getChildAt(2).getTop());
        assertEquals(20, flow.getChildAt(4).getTop());

        // With a two-line cap the height drops to 20, and the fifth child, which would start a
        // third line, is laid out with zero width.
        flow.setmMaxLine(2);
        layout(flow, 100);
        assertEquals(20, flow.getMeasuredHeight());
        assertEquals(0, flow.getChildAt(4).getWidth());
    }

    @Test
    public void tagFlowLayoutSelectsOneTagAndReportsTheTap() {
        List<String> tags = new ArrayList<>(Arrays.asList("a", "b"));
        TagFlowLayout flow = new TagFlowLayout(context);
        TagAdapter<String> adapter = new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = new TextView(context);
                tv.setText(s);
                return tv;
            }
        };
        // With at most one selection, tapping child 1 after child 0 moves the selection instead of
        // adding to it, as the asserts below expect.
        flow.setMaxSelectCount(1);
        flow.setAdapter(adapter);
        // A one-element array so the lambda can write the result while the captured reference
        // stays effectively final.
        final int[] clicked = {-1};
        flow.setOnTagClickListener((view, position, parent) -> {
            clicked[0] = position;
            return false;
        });
        flow.getChildAt(0).performClick();
        flow.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
        assertFalse(flow.getChildAt(0).isSelected());
        assertTrue(flow.getChildAt(1).isSelected());

        // The adapter was built on this same list, so after notifyDataChanged the layout rebuilds
        // its children and the count goes from 2 to 3.
        tags.add("c");
        adapter.notifyDataChanged();
        assertEquals(3, flow.getChildCount());
    }

    /**
     * The y of 5 falls inside the 50-px rows. The event is recycled after dispatch because obtain
     * hands out pooled instances.
     */
    private static void touch(View v, int action, float x) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, 5, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void swipeLayoutOpensPastHalfAndOnlyOneRowStaysOpen() {
        SwipeLayout first = new SwipeLayout(context);
        SwipeLayout second = new SwipeLayout(context);
        for (SwipeLayout row : new SwipeLayout[]{first, second}) {
            row.addView(box(300, 50));
            // The hidden width is set directly to 100, so the tests below treat 50 as the opening
            // threshold.
            row.mDeleteViewWidth = 100;
            layout(row, 300);
        }
        final int[] clicks = {0};
        first.setOnItemClickListener(() -> clicks[0]++);

        // The finger goes from 250 to 210, a net 40 px left, which is under half of 100, so the
        // row settles closed.
        touch(first, MotionEvent.ACTION_DOWN, 250);
        touch(first, MotionEvent.ACTION_MOVE, 200);
        touch(first, MotionEvent.ACTION_UP, 210);
        assertFalse(first.isOpen());

        // This time it goes from 250 to 150, a net 100 px, which is past half, so the row opens
        // and the second child rests at -100.
        touch(first, MotionEvent.ACTION_DOWN, 250);
        touch(first, MotionEvent.ACTION_MOVE, 150);
        touch(first, MotionEvent.ACTION_UP, 150);
        assertTrue(first.isOpen());
        assertEquals(-100f, first.getChildAt(1).getTranslationX(), 0.01f);

        // SwipeLayoutManager is a shared singleton, so opening the second row closes the first.
        // quickClose then closes the one left open.
        second.open();
        assertFalse(first.isOpen());
        SwipeLayoutManager.getInstance().quickClose();
        assertFalse(second.isOpen());

        // A down and an up at the same x, with no move, counts as one item click on the now-closed
        // row.
        touch(first, MotionEvent.ACTION_DOWN, 100);
        touch(first, MotionEvent.ACTION_UP, 100);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void pullRecyclerViewShowsTheDoneTipOnlyWithLoadMoreOff() {
        List<String> rows = new ArrayList<>(Arrays.asList("a", "b"));
        // Layout id 0 and an empty convert are enough here, because only row counts and row kinds
        // are checked.
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(context, 0, rows) {
            @Override
            protected void convert(BaseViewHolder holder, String item) {
            }
        };
        PullRecyclerView list = new PullRecyclerView(context);
        list.setmLayoutManager(new XLinearLayoutManager(context));
        list.setmAdapter(adapter);
        // While load-more is on, the done tip adds no row, so the count stays at the two data
        // rows. Turning load-more off adds the tip at position 2, and position 2 is not the
        // load-more footer.
        list.enableLoadMore(true);
        list.enableLoadDoneTip(true, android.R.string.ok);
        assertEquals(2, adapter.getItemCount());
        list.enableLoadMore(false);
        assertEquals(3, adapter.getItemCount());
        assertTrue(adapter.isLoadDoneTip(2));
        assertFalse(adapter.isLoadMoreFooter(2));
    }
}
