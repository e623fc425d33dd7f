package com.zalmevik.hiclass.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages that are ready-made views. The list is the caller's own: after adding a page, calling
 * notifyDataSetChanged shows it.
 */
public class CustomerPagerAdapter extends PagerAdapter {

    private final List<View> mViews;

    public CustomerPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Three levels stand side by side: DropMenuAdapter lets the pager scroll past three only. */
    @Override
    public float getPageWidth(int position) {
        return 1f / 3;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = mViews.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}
