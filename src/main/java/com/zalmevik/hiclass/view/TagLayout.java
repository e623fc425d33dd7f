/*
 * Places tags left to right and wraps to a new row when the next tag would pass the view's
 * measured width, and builds those tags as styled TextViews from a list. onMeasure measures every
 * child, works out each child's rectangle and stores it in children, and onLayout then places each
 * child by index from that list, so both passes must see the same child count and order. The add
 * methods replace all children and reset the stored positions and height, and the next measure
 * pass rebuilds them. getTotalHeight reports the summed row height from the last measure.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.InstructorInfoResult;

import java.util.ArrayList;
import java.util.List;

public class TagLayout extends ViewGroup {

    /**
     * One {left, top, right, bottom} array per child, in child order and relative to this view;
     * filled by onMeasure and read by onLayout.
     */
    private List<int[]> children = new ArrayList<>();
    /**
     * Content height from the last onMeasure, kept even when the height spec is EXACTLY and the
     * measured height differs.
     */
    private int totalHeight;

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Swaps in a new empty position list; the next onMeasure refills it.
     */
    public void initView(){
        children = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets a provisional measured size first, so getMeasuredWidth inside the loop gives the
        // width each row must fit in.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 逐个测量每一个子View
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();

        // 清除上次测量保存的子view坐标
        children.clear();
        // 子view的左边
        int left = 0;
        // 子view的顶边
        int top = 0;
        // 自身的宽度，即最宽一行的总宽度
        int maxWidth = 0;
        // 自身的高度，即所有行的总高度
        int maxHeight = 0;

        // Every child must carry LinearLayout.LayoutParams or the cast in the loop throws; both
        // add methods attach exactly that type.
        LinearLayout.LayoutParams params;

        // 逐个保存子view的坐标
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // 获取子view的宽度和高度
            params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // Height starts at the first child's full height, and later rows add height only when
            // a wrap happens, using the wrapping child's height, so each row counts the height of
            // the child that opens it.
            if (i == 0)
                maxHeight = params.topMargin + child.getMeasuredHeight()
                        + params.bottomMargin;

            // 判断当前行是否可以放下
            if (left > 0 && params.leftMargin + left + child.getMeasuredWidth() + params.rightMargin > getMeasuredWidth()) {
                // 不能放下，换到下一行的左侧，高度加上该控件的高度
                left = 0;
                // Wrap example: with a measured width of 300 and tags 100 wide with a right margin
                // of 8, the first two start at left 0 and 108, and the third would end at 324, so
                // it moves to a new row here; the left > 0 test lets a tag wider than the row sit
                // alone on a row instead of leaving an empty row above it.
                top += params.topMargin + child.getMeasuredHeight()
                        + params.bottomMargin;
                maxHeight += params.topMargin + child.getMeasuredHeight()
                        + params.bottomMargin;
            }

            // 将坐标保存起来
            children.add(new int[] {
                    left + params.leftMargin,
                    top + params.topMargin,
                    left + params.leftMargin + child.getMeasuredWidth(),
                    top + params.topMargin + child.getMeasuredHeight() });

            // 计算宽度，一行上的宽度总和
            left += child.getMeasuredWidth() + params.rightMargin
                    + params.leftMargin;
            // 记录下所有最大宽度的一行
            if (left > maxWidth)
                maxWidth = left;
        }

        /**
         * 获取自身的高度和宽度模式
         */
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only EXACTLY takes the parent's size; AT_MOST and UNSPECIFIED both fall back to the
        // widest row and the summed row height computed above.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        totalHeight = maxHeight;

        /** 如果是wrap_content，设置为我们计算的值; 否则：直接设置为父控件给我们的值 */
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                        : maxWidth,
                heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 获取所有子view的数量
        int count = getChildCount();
        // 逐个摆放子view
        for (int i = 0; i < count; i++) {
            // 为每个子view设置摆放位置
            View child = getChildAt(i);
            // Relies on onMeasure having run for the current children, since the index into
            // children matches getChildAt order.
            int[] position = children.get(i);
            child.layout(position[0], position[1], position[2], position[3]);
        }
    }

    public int getTotalHeight(){
        return totalHeight;
    }

    /**
     * 添加讲师领域标签
     * 会先清除已添加的标签
     */
    public void addInstructorTag(List<InstructorInfoResult.Tag> data){
        // A null list leaves the current tags as they are, while an empty list clears them all.
        if (data == null){
            return;
        }
        // Resetting positions and height along with the views keeps values from the previous list
        // from being read before the next measure pass.
        removeAllViews();
        children.clear();
        totalHeight = 0;
        invalidate();
        for (int i = 0; i < data.size(); i ++) {
            // Each tag is a new TextView with its text size in pixels taken from a dimension
            // resource, fixed text colour, padding on all sides and a drawable background.
            TextView tv = new TextView(getContext());
            String content = data.get(i).getTagName();
            tv.setText(content);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.webdemen_14));
            tv.setTextColor(getResources().getColor(R.color.color_333333));
            // Only the right and bottom margins are set, giving the gap between tags.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.webdemen_0),getResources().getDimensionPixelOffset(R.dimen.webdemen_0),
                    getResources().getDimensionPixelOffset(R.dimen.webdemen_8),getResources().getDimensionPixelOffset(R.dimen.webdemen_8));
            tv.setLayoutParams(lp);
            tv.setPadding(getResources().getDimensionPixelOffset(R.dimen.webdemen_16),
                    getResources().getDimensionPixelOffset(R.dimen.webdemen_6),
                    getResources().getDimensionPixelOffset(R.dimen.webdemen_16),
                    getResources().getDimensionPixelOffset(R.dimen.webdemen_6));
            tv.setBackgroundResource(R.drawable.shape_tag_text_bg);
            addView(tv);
        }
    }

    /**
     * 添加搜索标签
     * 会先清除已添加的标签
     */
    public void addSearchTag(List<String> data){
        // Works like addInstructorTag but takes plain strings and uses a different background
        // drawable.
        if (data == null){
            return;
        }
        removeAllViews();
        children.clear();
        totalHeight = 0;
        invalidate();
        for (int i = 0; i < data.size(); i ++) {
            TextView tv = new TextView(getContext());
            String content = data.get(i);
            tv.setText(content);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.webdemen_14));
            tv.setTextColor(getResources().getColor(R.color.color_333333));
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.webdemen_0),getResources().getDimensionPixelOffset(R.dimen.webdemen_0),
                    getResources().getDimensionPixelOffset(R.dimen.webdemen_8),getResources().getDimensionPixelOffset(R.dimen.webdemen_8));
            tv.setLayoutParams(lp);
            tv.setPadding(getResources().getDimensionPixelOffset(R.dimen.webdemen_16),
                    getResources().getDimensionPixelOffset(R.dimen.webdemen_6),
                    getResources().getDimensionPixelOffset(R.dimen.webdemen_16),
                    getResources().getDimensionPixelOffset(R.dimen.webdemen_6));
            tv.setBackgroundResource(R.drawable.shape_search_tag_text_bg);
            addView(tv);
        }
    }
}
