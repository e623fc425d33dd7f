/*
 * Shows a vertical list of images with page navigation and a full-screen zoom pager. The images
 * come either from the files of a downloaded task found by knowledge id, or from a given title and
 * URL list. Both start overloads put their inputs into static fields before launching, and getData
 * reads them during onCreate: a non-empty sUrls takes precedence over the download lookup. The
 * seek bar holds the current 1-based page. The list's scroll listener writes the page while the
 * user scrolls, and the seek bar listener updates the page text and the prev/next buttons, and
 * scrolls the list when the change did not come from scrolling. The buttons step the seek bar one
 * page beyond the visible range, and tapping an item opens the zoom pager at that item.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CourseImageDetailAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.download.DownloadVideoUtil;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.zalmevik.hiclass.view.ImageZoomViewPager;
import com.zalmevik.hitv.download.bean.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 本地已下载课程图文
 */
public class CourseImageLocalActivity extends BaseCompatActivity implements View.OnClickListener {

    private CommonTitleWhiteView mCtContent;
    private RecyclerView mRvContent;
    private TextView mTvPage;
    private ImageView mIvPrevious;
    private ImageView mIvNext;
    private SeekBar mSbProgress;
    private ImageZoomViewPager mVpContent;
    private TextView mTvPageZoom;
    private CourseImageDetailAdapter mAdapter;
    private List<CourseDetailModel.MediaInfo> mList = new ArrayList<>();
    /**
     * Static so that start can set the knowledge id before the activity exists. Every launch
     * reuses this one instance.
     */
    private static LearningRecordUtil sRecord = new LearningRecordUtil();
    private LinearLayoutManager mLlManager;
    /**
     * True while the list is being dragged or is settling. It keeps the seek bar listener from
     * scrolling the list back while the list itself is the source of the change.
     */
    private boolean mTouchScroll = false;
    /**
     * Direction of the last scroll. It decides whether the page is taken from the last or the
     * first visible item.
     */
    private boolean mScrollViewDown = true;
    private static String sTitle;
    /**
     * Filled only by the title-and-URLs overload. The knowledge-id overload clears it and sTitle,
     * so getData falls back to the download lookup.
     */
    private static ArrayList<String> sUrls = new ArrayList<>();

    public static void  start(Context context, long knowledgeId){
        sRecord.getRecord().setKldId(knowledgeId);
        sTitle = null;
        sUrls.clear();
        context.startActivity(new Intent(context, CourseImageLocalActivity.class));
    }

    public static void  start(Context context, String title, ArrayList<String> urls){
        // Invalid input returns without launching and leaves the static state from any earlier
        // launch untouched.
        if(TextUtils.isEmpty(title) || urls == null || urls.isEmpty()){
            return;
        }
        sTitle = title;
        sUrls.clear();
        sUrls.addAll(urls);
        context.startActivity(new Intent(context, CourseImageLocalActivity.class));
    }

    @Override
    protected void onDestroy() {
        mList.clear();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_image_local);
        mCtContent = findViewById(R.id.ct_content);
        mRvContent = findViewById(R.id.rv_content);
        mTvPage = findViewById(R.id.tv_page);
        mIvPrevious = findViewById(R.id.iv_previous);
        mIvNext = findViewById(R.id.iv_next);
        mSbProgress = findViewById(R.id.sb_progress);
        mVpContent = findViewById(R.id.vp_content);
        mTvPageZoom = findViewById(R.id.tv_page_zoom);

        mIvPrevious.setOnClickListener(this);
        mIvNext.setOnClickListener(this);

        mLlManager = new LinearLayoutManager(this);
        mRvContent.setLayoutManager(mLlManager);
        mAdapter = new CourseImageDetailAdapter(mList);
        // A tap on an item opens the zoom pager at that item's adapter position.
        mAdapter.setOnItemClickListener((v, position) -> showZoom(position));
        mRvContent.setAdapter(mAdapter);

        mRvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list is scrolling toward later items.
                mScrollViewDown = dy > 0;
                if(mTouchScroll){
                    if(mScrollViewDown) {
                        // Adds 1 to turn the 0-based item position into a 1-based page. For
                        // example, a last visible index of 4 gives page 5.
                        mSbProgress.setProgress(mLlManager.findLastVisibleItemPosition() + 1);
                    } else {
                        mSbProgress.setProgress(mLlManager.findFirstVisibleItemPosition() + 1);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 1 and 2 are RecyclerView's dragging and settling states; any other state, such
                // as idle, ends the touch scroll.
                if(newState == 1 || newState == 2){
                    mTouchScroll = true;
                    if(mScrollViewDown) {
                        mSbProgress.setProgress(mLlManager.findLastVisibleItemPosition() + 1);
                    } else {
                        mSbProgress.setProgress(mLlManager.findFirstVisibleItemPosition() + 1);
                    }
                } else {
                    mTouchScroll = false;
                }
            }
        });

        mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both buttons are re-enabled first, then disabled again at whichever end the
                // progress has reached.
                mIvPrevious.setEnabled(true);
                mIvPrevious.setAlpha(1f);
                mIvNext.setEnabled(true);
                mIvNext.setAlpha(1f);
                // Clamps the page to the range 1 to size. With an empty list, progress 1 becomes 0
                // at the second check, both buttons are dimmed, and the text reads "0/0".
                if(progress <= 1){
                    progress = 1;
                    mIvPrevious.setEnabled(false);
                    mIvPrevious.setAlpha(0.6f);
                }
                if(progress >= mList.size()){
                    progress = mList.size();
                    mIvNext.setEnabled(false);
                    mIvNext.setAlpha(0.6f);
                }
                // Shows the page as, for example, "3/10" for page 3 of 10 items.
                mTvPage.setText(String.format(Locale.getDefault(), "%d/%d", progress, mList.size()));
                // Only button or seek bar changes scroll the list. The page position minus 1 is
                // the item index.
                if(!mTouchScroll){
                    mRvContent.scrollToPosition(progress - 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        getData();
    }

    private void showZoom(int position) {
        mVpContent.setVisibility(View.VISIBLE);
        mTvPageZoom.setVisibility(View.VISIBLE);
        // Each call sets a new adapter over the same mList, so the pager always reflects the
        // current items.
        mVpContent.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mList.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                Glide.with(photoView).load(mList.get(position).getUrl()).into(photoView);
                // A tap on the zoomed image hides the pager and its counter, revealing the list
                // again.
                photoView.setOnClickListener(v -> {
                    mVpContent.setVisibility(View.GONE);
                    mTvPageZoom.setVisibility(View.GONE);
                });
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updates the counter as 1-based pages and scrolls the list behind the pager to
                // the same item, so the list matches when the zoom is closed.
                mTvPageZoom.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, mList.size()));
                mLlManager.scrollToPosition(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Positions at or past the end are not passed to the pager, which then stays on its
        // default page.
        if(position < mList.size()){
            mVpContent.setCurrentItem(position);
        }
    }


    private void getData() {
        // Rebuilds the list from scratch on each call.
        mList.clear();
        if(sUrls.isEmpty()) {
            DownloadTask task = DownloadVideoUtil.findDownloadByKnowledgeId(sRecord.getRecord().getKldId());
            if (task != null) {
                mCtContent.setTitle(task.getAppName());
                for (String path : task.getMultiFilePaths()) {
                    CourseDetailModel.MediaInfo data = new CourseDetailModel.MediaInfo();
                    data.setUrl("file://" + path);
                    mList.add(data);
                }
            }
        } else {
            mCtContent.setTitle(sTitle);
            for(String url : sUrls){
                CourseDetailModel.MediaInfo data = new CourseDetailModel.MediaInfo();
                data.setUrl(url);
                mList.add(data);
            }
        }
        // An empty list still gets max 1 and progress 1, so the seek bar keeps a valid range.
        if(mList.isEmpty()){
            mSbProgress.setMax(1);
            mSbProgress.setProgress(1);
        } else {
            mSbProgress.setMax(mList.size());
            // Starts at page 1. The progress listener then sets the page text and the button
            // states.
            mSbProgress.setProgress(1);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_previous) {
            if(mList.isEmpty()){
                return;
            }
            // Steps back from the first visible item unless it is already index 0. For example,
            // first visible index 3 becomes 2, the progress becomes 3, and the listener scrolls to
            // index 2.
            int position = mLlManager.findFirstVisibleItemPosition();
            if(position > 0){
                position --;
            }
            mSbProgress.setProgress(position + 1);
        } else if (id == R.id.iv_next) {
            if(mList.isEmpty()){
                return;
            }
            // Steps forward from the last visible item unless it is the final one. For example,
            // last visible index 5 of 10 items becomes 6, the progress becomes 7, and the list
            // scrolls to index 6.
            int position = mLlManager.findLastVisibleItemPosition();
            if(position < mList.size() - 1){
                position ++;
            }
            mSbProgress.setProgress(position + 1);
        }
    }
}
