/*
 * Owns an inner ViewPager whose adapter reads the mBanners list, plus one repeating Runnable that
 * advances it. setData replaces the list, rebuilds the pages and restarts the timer. Attaching
 * restarts the timer and detaching stops it, so while the view is on screen at most one turn is
 * pending.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.model.HomeTypesDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Home banner carousel: one image page per banner, turning to the next every 4 seconds and from
 * the last back to the first; a tap on a page reports its banner.
 */
public class CycleViewPager extends FrameLayout {
    private static final long INTERVAL_MS = 4000;
    private final ViewPager mViewPager;
    private final List<HomeTypesDataModel.HomeTypesCotentModel> mBanners = new ArrayList<>();
    private ImageCycleViewListener mListener;
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 banner there is nothing to turn to, but the runnable still reschedules
            // itself.
            if (mBanners.size() > 1) {
                // Wraps from last to first: with 3 banners, item 2 goes to (2 + 1) % 3 = 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mBanners.size());
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    public CycleViewPager(Context context) {
        this(context, null);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mBanners.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                final ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final HomeTypesDataModel.HomeTypesCotentModel banner = mBanners.get(position);
                // Glide.with(image) ties the request to the lifecycle of the image's host.
                Glide.with(image).load(banner.getPicPath()).into(image);
                // The listener is read at click time, so a listener set by a later setData applies
                // to pages already built.
                image.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onImageClick(banner, position, image);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes every page rebuild on notifyDataSetChanged. This is needed
                // because setData refills the same list in place.
                return POSITION_NONE;
            }
        });
    }

    public void setData(List<HomeTypesDataModel.HomeTypesCotentModel> banners, ImageCycleViewListener listener) {
        mListener = listener;
        mBanners.clear();
        if (banners != null) {
            mBanners.addAll(banners);
        }
        mViewPager.getAdapter().notifyDataSetChanged();
        // Removing first keeps a single pending turn and restarts the 4-second wait.
        removeCallbacks(mTurn);
        postDelayed(mTurn, INTERVAL_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(mTurn);
        postDelayed(mTurn, INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting runnable so it does not keep running while detached.
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }

    public interface ImageCycleViewListener {
        void onImageClick(HomeTypesDataModel.HomeTypesCotentModel info, int position, View imageView);
    }
}
