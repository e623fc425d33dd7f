/*
 * Displays a course's pages of images as a vertical list with a 1-based page seek bar, previous
 * and next buttons and a full-screen zoom pager, while reporting learning time to a
 * LearningRecordUtil and loading comments, knowledge points and recommended courses. onCreateView
 * binds the views and listeners, then initView copies the course data into mList and the record,
 * and two async fetches append pages to the knowledge info pager. Page position moves between the
 * list, the seek bar and the zoom pager: seek bar changes scroll the list unless the list itself
 * is being scrolled, and paging the zoom view scrolls the list. A single Handler drives the idle
 * alert, the 30-second progress report and the 2-second auto-hide of the page controls; onResume
 * starts and onPause stops the first two. Every report callback goes through refreshTime, which
 * may open the course rating dialog.
 */
package com.zalmevik.hiclass.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CourseImageDetailAdapter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.KnowledgeItemsResult;
import com.zalmevik.hiclass.model.RecommendCourseListResult;
import com.zalmevik.hiclass.model.ReportLearningResult;
import com.zalmevik.hiclass.util.AndroidLifecycleUtils;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.BottomControlView;
import com.zalmevik.hiclass.view.CommentPostView;
import com.zalmevik.hiclass.view.CommentRepliesFullscreenView;
import com.zalmevik.hiclass.view.CommentReplyView;
import com.zalmevik.hiclass.view.CommentsFullscreenView;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.zalmevik.hiclass.view.CourseRateDialog;
import com.zalmevik.hiclass.view.ImageZoomViewPager;
import com.zalmevik.hiclass.view.KnowledgeInfoFullScreenView;
import com.zalmevik.hiclass.view.PopupWindows;
import com.ju.lib.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener for the page, rotate and back buttons and as the
 * BottomControlView listener, so the bottom bar's comment actions open the overlay views held
 * here.
 */
public class CourseImageDetailFragment extends Fragment implements View.OnClickListener, BottomControlView.BottomViewControlListener {
    private static String TAG = CourseImageDetailFragment.class.getSimpleName();
    /**
     * Starts as an empty model so checks on it pass; getInstance replaces it, and its getData()
     * may still be null, which initView and showZoom check.
     */
    private CourseDetailModel mCourseDetail = new CourseDetailModel();
    private RecyclerView mRvContent;
    private CommentsFullscreenView mCfvComments;
    private CommentPostView mCpvContent;
    private CommentReplyView mCrvReply;
    private CommentRepliesFullscreenView mCrfvReplies;
    /**
     * Pages shown both by the list adapter and by the zoom pager adapter; initView clears and
     * refills it in place so both adapters keep the same reference, and its size becomes the seek
     * bar max and the record's total page count.
     */
    private List<CourseDetailModel.MediaInfo> mList = new ArrayList<>();
    private CourseImageDetailAdapter mAdapter;
    private LinearLayoutManager mLlManager;
    /**
     * True while the list is being dragged or settling; while set, list scrolling moves the seek
     * bar but the seek bar listener does not scroll the list back, which stops the two from
     * driving each other.
     */
    private boolean mTouchScroll = false;
    /**
     * Idle timeout in milliseconds, derived in initView from minutes; 0 disables the idle alert
     * because resetNotOperation then never posts 3001.
     */
    private int mNotOperatedInterval = 0;
    private RelativeLayout mRlSwitchControl;
    private TextView mTvPage;
    private ImageView mIvPrevious;
    private ImageView mIvNext;
    private SeekBar mSbProgress;
    private TextView mTvInfo;
    private KnowledgeInfoFullScreenView mKifsvContent;
    /**
     * Direction of the last scroll, with dy > 0 meaning toward later pages; it decides whether the
     * last or the first visible item sets the page number.
     */
    private boolean mScrollViewDown = true;
    private CommonTitleWhiteView mCtContent;
    private RelativeLayout mRlProgress;
    private BottomControlView mBcControl;
    private RelativeLayout mRlParent;
    private ImageZoomViewPager mVpContent;
    /**
     * Kept so showZoom can remove the previous listener before adding a new one.
     */
    private ViewPager.OnPageChangeListener mZoomPageListener;
    private LayoutInflater mInflater;
    private RequestManager mRequestManager;
    /**
     * A bitmap whose height divided by its width (integer division) exceeds this is shown in the
     * subsampling view rather than PhotoView.
     */
    private static final int MAX_SCALE = 8;
    /**
     * A bitmap at least this many pixels tall also goes to the subsampling view.
     */
    private static final int MAX_SIZE = 4096;
    private TextView mTvWatermarkA;
    private TextView mTvWatermarkB;
    private TextView mTvWatermarkC;
    private TextView mTvPageZoom;
    private ImageButton mBtnRotateVertical;
    private ImageButton mBtnRotateHorizontal;
    /**
     * Records whether the zoom pager was already open when rotating to landscape; true keeps it
     * open on return to portrait, false means the rotation opened it and the return closes it.
     */
    private boolean isZoom = false;
    private RelativeLayout mRlNoAuth;
    private ImageView mIvNoAuthBack;
    /**
     * Kld id whose rating dialog was last cancelled; checkQuiz skips that id. Because it starts at
     * 0 and ids are clamped to at least 0, a record with no positive kld id opens no dialog while
     * no other id has been cancelled.
     */
    private long mLastCancelQuizId = 0;

    /**
     * Assigns the course data and learning record straight to fields, so they exist only on the
     * instance built here; an instance made any other way keeps sRecord null, and the null checks
     * in initView and the fetch methods then skip their work.
     */
    public static CourseImageDetailFragment getInstance(CourseDetailModel courseDetail, LearningRecordUtil record) {
        CourseImageDetailFragment courseImageDetailFragment = new CourseImageDetailFragment();
        courseImageDetailFragment.mCourseDetail = courseDetail;
        courseImageDetailFragment.sRecord = record;
        return courseImageDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_image_detail, container, false);
        mRlParent = v.findViewById(R.id.rl_parent);
        mCtContent = v.findViewById(R.id.ct_content);
        mRlProgress = v.findViewById(R.id.rl_progress);
        mRvContent = v.findViewById(R.id.rv_content);
        mRlSwitchControl = v.findViewById(R.id.rl_switch_control);
        mTvPage = v.findViewById(R.id.tv_page);
        mIvPrevious = v.findViewById(R.id.iv_previous);
        mIvNext = v.findViewById(R.id.iv_next);
        mSbProgress = v.findViewById(R.id.sb_progress);
        mTvInfo = v.findViewById(R.id.tv_info);
        mKifsvContent = v.findViewById(R.id.kifsv_content);
        mKifsvContent.setTitle(getResources().getString(R.string.knowledge_introduce));
        mBcControl = v.findViewById(R.id.bc_control);
        mCfvComments = v.findViewById(R.id.cfv_comments);
        mCpvContent = v.findViewById(R.id.cpv_content);
        mCrvReply = v.findViewById(R.id.crv_reply);
        mCrfvReplies = v.findViewById(R.id.crfv_replies);
        mVpContent = v.findViewById(R.id.vp_content);
        mTvWatermarkA = v.findViewById(R.id.tv_watermark_a);
        mTvWatermarkB = v.findViewById(R.id.tv_watermark_b);
        mTvWatermarkC = v.findViewById(R.id.tv_watermark_c);
        mTvPageZoom = v.findViewById(R.id.tv_page_zoom);
        mBtnRotateVertical = v.findViewById(R.id.btn_rotate_vertical);
        mBtnRotateVertical.setOnClickListener(this);
        mBtnRotateHorizontal = v.findViewById(R.id.btn_rotate_horizontal);
        mBtnRotateHorizontal.setOnClickListener(this);
        mRlNoAuth = v.findViewById(R.id.rl_no_auth);
        mIvNoAuthBack = v.findViewById(R.id.iv_no_auth_back);
        mInflater = LayoutInflater.from(getActivity());
        // Glide requests made through this manager follow the fragment's lifecycle; the zoom pager
        // loads its bitmaps with it.
        mRequestManager = Glide.with(this);
        // The bottom bar is handed the knowledge info view so it can open it.
        mBcControl.setKnowledgeInfoView(mKifsvContent);
        mBcControl.setEventListener(this);
        mIvNoAuthBack.setOnClickListener(this);
        mIvPrevious.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        // mLlManager supplies the first and last visible positions used for page numbers, the
        // previous and next buttons and the progress reports.
        mLlManager = new LinearLayoutManager(getActivity());
        mRvContent.setLayoutManager(mLlManager);
        mAdapter = new CourseImageDetailAdapter(mList);
        // Tapping a page opens the zoom pager at that page.
        mAdapter.setOnItemClickListener((view, position) -> showZoom(position));
        mRvContent.setAdapter(mAdapter);
        mRvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of 0 also counts as upward, so the first visible item is then used.
                mScrollViewDown = dy > 0;
                if (mTouchScroll) {
                    if (mScrollViewDown) {
                        // Page numbers are 1-based: index 4 at the leading edge becomes progress
                        // 5.
                        mSbProgress.setProgress(mLlManager.findLastVisibleItemPosition() + 1);
                    } else {
                        mSbProgress.setProgress(mLlManager.findFirstVisibleItemPosition() + 1);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging or settling marks the scroll as the user's and syncs the seek bar at
                // once; idle clears the flag so later seek bar changes scroll the list again.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mTouchScroll = true;
                    if (mScrollViewDown) {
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
                // Clamps the page to 1..size and dims the button that cannot move further; for 10
                // pages, progress 10 shows 10/10, disables next and scrolls to index 9. With no
                // pages, current ends at 0, the text reads 0/0 and both buttons are disabled.
                int current = progress;
                mIvPrevious.setEnabled(true);
                mIvPrevious.setAlpha(1f);
                mIvNext.setEnabled(true);
                mIvNext.setAlpha(1f);
                if (current <= 1) {
                    current = 1;
                    mIvPrevious.setEnabled(false);
                    mIvPrevious.setAlpha(0.6f);
                }
                if (current >= mList.size()) {
                    current = mList.size();
                    mIvNext.setEnabled(false);
                    mIvNext.setAlpha(0.6f);
                }
                mTvPage.setText(String.format(Locale.getDefault(), "%d/%d", current, mList.size()));
                // Skipped while the list itself is scrolling, since the list already shows this
                // page.
                if (!mTouchScroll) {
                    mRvContent.scrollToPosition(current - 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls visible while the thumb is held, then hides them 2 seconds
                // after release.
                mHandler.removeMessages(3003);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mHandler.sendEmptyMessageDelayed(3003, 2000);
            }
        });
        // Any touch on the page restarts the idle countdown; returning false leaves the event to
        // the child views.
        mRlParent.setOnTouchListener((view, motionEvent) -> {
            resetNotOperation();
            return false;
        });
        // Pressing the button holds off the 2-second auto-hide and releasing restarts it;
        // returning false lets the click still reach onClick.
        mIvPrevious.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHandler.removeMessages(3003);
                    break;
                case MotionEvent.ACTION_UP:
                    mHandler.sendEmptyMessageDelayed(3003, 2000);
                    break;
                default:
                    break;
            }
            return false;
        });
        // Same hold-and-restart of the auto-hide as the previous button.
        mIvNext.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHandler.removeMessages(3003);
                    break;
                case MotionEvent.ACTION_UP:
                    mHandler.sendEmptyMessageDelayed(3003, 2000);
                    break;
                default:
                    break;
            }
            return false;
        });
        mRlSwitchControl.setOnClickListener(this);
        // The control bar itself holds off the auto-hide the same way while touched, and its
        // clicks still reach onClick.
        mRlSwitchControl.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHandler.removeMessages(3003);
                    break;
                case MotionEvent.ACTION_UP:
                    mHandler.sendEmptyMessageDelayed(3003, 2000);
                    break;
                default:
                    break;
            }
            return false;
        });
        initView();
        getKnowledgePoints();
        getRecommendCourses();
        return v;
    }

    /**
     * Assigned only by getInstance; most methods check it before use, while refreshTime is reached
     * only from callbacks registered on it.
     */
    private LearningRecordUtil sRecord;
    // 3001: idle alert, 3002: periodic progress report, 3003: hide page switch controls
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 3001:
                    showNotOperationAlert();
                    return true;
                case 3002:
                    reportLearningProgress();
                    return true;
                case 3003:
                    // The info text is hidden together with the page controls; showSwitch shows
                    // both again.
                    if (mTvInfo != null) {
                        mTvInfo.setVisibility(View.GONE);
                    }
                    if (mRlSwitchControl != null) {
                        mRlSwitchControl.setVisibility(View.GONE);
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onPause() {
        // Stops the idle and progress timers before reporting the end, so no further report is
        // sent while paused; a pending 3003 auto-hide is left in place.
        mHandler.removeMessages(3001);
        mHandler.removeMessages(3002);
        reportEnd();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // totalPage is set by initView from the page count, so the start report here is only sent
        // once pages have been loaded into the record.
        if (sRecord != null && sRecord.getRecord() != null && sRecord.getRecord().getTotalPage() > 0) {
            reportStart();
        }
        resetNotOperation();
        // Starts the 30-second progress cycle that reportLearningProgress keeps re-posting until
        // onPause or the idle alert removes it.
        mHandler.sendEmptyMessageDelayed(3002, 30000);
        // Fetched again on each resume; after the first success this updates the existing
        // knowledge points page instead of adding another.
        getKnowledgePoints();
    }

    /**
     * Restarts the idle countdown: with an interval of 2 minutes, 3001 fires 120000 ms after the
     * last touch unless another touch resets it.
     */
    private void resetNotOperation() {
        if (mNotOperatedInterval != 0) {
            mHandler.removeMessages(3001);
            mHandler.sendEmptyMessageDelayed(3001, mNotOperatedInterval);
        }
    }

    private void showNotOperationAlert() {
        // Treats the learner as gone: both timers stop and the end is reported before the prompt,
        // even when the activity is finishing and no prompt is shown.
        mHandler.removeMessages(3001);
        mHandler.removeMessages(3002);
        reportEnd();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        PopupWindows.getInstance().showCommonContentButton(mBcControl,
                getString(R.string.learning_notify), getString(R.string.still_here), getString(R.string.confirm),
                () -> {
                    resetNotOperation();
                    reportStart();
                    mHandler.sendEmptyMessageDelayed(3002, 30000);
                });
    }

    private void reportLearningProgress() {
        // Removes any pending 3002 before posting the next, so this chain keeps a single progress
        // message queued.
        mHandler.removeMessages(3002);
        mHandler.sendEmptyMessageDelayed(3002, 30000);
        reportProgress();
    }

    private void reportStart() {
        // No start report is sent for a course with no pages.
        if (sRecord != null && mList.size() > 0) {
            sRecord.reportStart(new LearningRecordUtil.OnMediaEndReportListener() {
                @Override
                public void onBackSuccess(ReportLearningResult.Data d) {
                    refreshTime(d);
                }
            });
        }
    }

    private void reportEnd() {
        if (sRecord != null && sRecord.getRecord() != null) {
            // The last visible index is saved as the current 0-based page; with no item laid out
            // it is -1 and is saved as such, while the file id is only updated for an index inside
            // mList.
            int position = mLlManager.findLastVisibleItemPosition();
            sRecord.getRecord().setCurrentPage(position);
            if (position >= 0 && position < mList.size()) {
                sRecord.getRecord().setFileId(mList.get(position).getFileId());
            }
            if (mList.size() > 0) {
                // The end report's response may carry updated credit, which refreshTime turns into
                // the remaining-minutes text.
                sRecord.reportEnd(new LearningRecordUtil.OnMediaEndReportListener() {
                    @Override
                    public void onBackSuccess(ReportLearningResult.Data d) {
                        refreshTime(d);
                    }
                });
            }
        }
    }

    private void reportProgress() {
        if (sRecord != null && sRecord.getRecord() != null) {
            // Same page and file id capture as reportEnd, followed by a duration report instead of
            // an end report.
            int position = mLlManager.findLastVisibleItemPosition();
            sRecord.getRecord().setCurrentPage(position);
            if (position >= 0 && position < mList.size()) {
                sRecord.getRecord().setFileId(mList.get(position).getFileId());
            }
            if (mList.size() > 0) {
                this.sRecord.reportDuration(new LearningRecordUtil.OnMediaEndReportListener() {
                    @Override
                    public void onBackSuccess(ReportLearningResult.Data d) {
                        refreshTime(d);
                    }
                });
            }
        }
    }

    /**
     * Opens the full-screen zoom pager at the given list index, showing the three watermark texts
     * when the course's control info asks for them.
     */
    private void showZoom(int position) {
        mVpContent.setVisibility(View.VISIBLE);
        if (mCourseDetail != null && mCourseDetail.getData() != null
                && mCourseDetail.getData().getControlInfo() != null &&
                mCourseDetail.getData().getControlInfo().showWatermark()) {
            mTvWatermarkA.setVisibility(View.VISIBLE);
            mTvWatermarkB.setVisibility(View.VISIBLE);
            mTvWatermarkC.setVisibility(View.VISIBLE);
            mTvWatermarkA.setText(mCourseDetail.getData().getControlInfo().getWatermarkText());
            mTvWatermarkB.setText(mCourseDetail.getData().getControlInfo().getWatermarkText());
            mTvWatermarkC.setText(mCourseDetail.getData().getControlInfo().getWatermarkText());
        }
        mTvPageZoom.setVisibility(View.VISIBLE);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new PagerAdapter is built on each call over the same mList, so the pager shows
                // the pages as they are now.
                mVpContent.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return mList.size();
                    }

                    @Override
                    public View instantiateItem(@NonNull ViewGroup container, int position) {
                        Context cxt = container.getContext();
                        // Each page holds both a PhotoView and a subsampling view; PhotoView is
                        // shown until the decoded bitmap turns out too large for it.
                        View view = mInflater.inflate(R.layout.layout_image_long, null);
                        PhotoView photoView = view.findViewById(R.id.zoom_image_view);
                        SubsamplingScaleImageView scaleImageView = view.findViewById(R.id.imageView);
                        photoView.setVisibility(View.VISIBLE);
                        scaleImageView.setVisibility(View.GONE);
                        scaleImageView.setMaxScale(10);
                        // When the context cannot load images, the page stays an empty PhotoView.
                        if (AndroidLifecycleUtils.canLoadImage(cxt)) {
                            mRequestManager.asBitmap()
                                    .load(mList.get(position).getUrl())
                                    .dontAnimate()
                                    .dontTransform()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // Worked cases: width 1000 and height 5000 has h >=
                                            // 4096; width 400 and height 3600 gives 3600/400 = 9 >
                                            // 8; width 400 and height 3599 gives 8 by integer
                                            // division and stays in PhotoView.
                                            int h = resource.getHeight();
                                            int w = resource.getWidth();
                                            // very tall or long images go to the subsampling view
                                            if (h >= MAX_SIZE || (h / w) > MAX_SCALE) {
                                                photoView.setVisibility(View.GONE);
                                                scaleImageView.setVisibility(View.VISIBLE);
                                                // The subsampling view reads from a file, so the
                                                // image is fetched as a downloaded File and opened
                                                // from its path at the scale Utils.getImageScale
                                                // computes, anchored at the top-left corner with no
                                                // rotation.
                                                mRequestManager.load(mList.get(position).getUrl())
                                                        .downloadOnly(new SimpleTarget<File>() {
                                                            @Override
                                                            public void onResourceReady(@NonNull File resource,
                                                                                        @Nullable Transition<? super File> transition) {
                                                                float scale = Utils.getImageScale(cxt, resource.getAbsolutePath());
                                                                scaleImageView.setImage(ImageSource.uri(resource.getAbsolutePath()),
                                                                        new ImageViewState(scale, new PointF(0, 0), 0));
                                                            }
                                                        });
                                            } else {
                                                // Images within the limits are loaded again straight
                                                // into PhotoView, which handles pinch zoom.
                                                Glide.with(photoView)
                                                        .load(mList.get(position).getUrl())
                                                        .into(photoView);
                                            }
                                        }
                                    });
                        }
                        photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // In landscape a tap does nothing, so there the zoom pager can
                                // only be left through the rotate button.
                                Configuration mConfiguration = getActivity().getResources().getConfiguration(); //获取设置的配置信息
                                int ori = mConfiguration.orientation; //获取屏幕方向
                                if(ori == Configuration.ORIENTATION_LANDSCAPE){
                                    return;
                                }
                                // Closing hides the pager, watermarks and page label but keeps the
                                // adapter; the list already sits near the last zoomed page because
                                // onPageScrolled scrolled it there.
                                mVpContent.setVisibility(View.GONE);
                                if (mCourseDetail != null && mCourseDetail.getData() != null
                                        && mCourseDetail.getData().getControlInfo() != null
                                        && mCourseDetail.getData().getControlInfo().showWatermark()) {
                                    mTvWatermarkA.setVisibility(View.GONE);
                                    mTvWatermarkB.setVisibility(View.GONE);
                                    mTvWatermarkC.setVisibility(View.GONE);
                                }
                                mTvPageZoom.setVisibility(View.GONE);
                            }
                        });
                        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        return view;
                    }

                    @Override
                    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                        container.removeView((View) object);
                    }

                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                        return (view == object);
                    }
                });
                // Drops the listener from the previous call so repeated openings do not stack
                // listeners on the same pager.
                if (mZoomPageListener != null) {
                    mVpContent.removeOnPageChangeListener(mZoomPageListener);
                }
                mZoomPageListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Runs on every scroll frame, so the label follows the leftmost visible
                        // page and the list is scrolled to that page, which is what reportEnd and
                        // reportProgress later read.
                        mTvPageZoom.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, mList.size()));
                        mLlManager.scrollToPosition(position);
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                mVpContent.addOnPageChangeListener(mZoomPageListener);
                // Positions past the end of mList are not applied.
                if (position < mList.size()) {
                    mVpContent.setCurrentItem(position);
                }
            }
        });
    }


    /**
     * Copies the course data into the record and views, then restores the saved page and starts
     * reporting; without context, data or record it returns early and leaves the list empty.
     */
    private void initView() {
        if (getContext() == null) {
            return;
        }
        if (mCourseDetail == null || mCourseDetail.getData() == null ||
                sRecord == null || sRecord.getRecord() == null) {
            Log.d(TAG, "initView: 数据异常");
            return;
        }
        CourseDetailModel.Data result = mCourseDetail.getData();
        // Page controls shown at start are hidden after 2 seconds.
        mHandler.sendEmptyMessageDelayed(3003, 2000);
        // Remaining minutes: 30 credit hours with 12 used gives 18, shown as 18 followed by the
        // minute string; 0 or less counts as complete and triggers the rating check.
        int min = result.getBaseInfo().getCreditHours() - result.getBaseInfo().getCreditHoursUsed();
        sRecord.getRecord().setMediaType(result.getBaseInfo().getResourceType());
        sRecord.getRecord().setCredit(result.getBaseInfo().getCredit());
        // kldCreditHours is the total that refreshTime later subtracts reported usage from.
        sRecord.getRecord().setKldCreditHours(result.getBaseInfo().getCreditHours());
        sRecord.getRecord().setPoints(result.getBaseInfo().getPoints());
        initKldInfo(result, sRecord);
        mBcControl.setData(sRecord, result);
        if (min <= 0) {
            mTvInfo.setText(getResources().getString(R.string.tv_learn_complete));
            checkQuiz();
        } else {
            mTvInfo.setText(getContext().getResources().getString(R.string.time_to_finish_s,
                    min + getContext().getResources().getString(R.string.minute)));
        }
        // Cleared and refilled rather than replaced so the adapters holding mList see the new
        // pages.
        mList.clear();
        if (result.getBaseInfo() != null) {
            mCtContent.setTitle(result.getBaseInfo().getName());
            if (result.getBaseInfo().getMediaInfoList() != null) {
                mList.addAll(result.getBaseInfo().getMediaInfoList());
            }
        }
        sRecord.getRecord().setTotalPage(mList.size());
        if (result.getControlInfo() != null) {
            // Minutes to milliseconds: 5 becomes 300000.
            mNotOperatedInterval = result.getControlInfo().getNotOperatedIntervel() * 60 * 1000;
        }
        mSbProgress.setMax(mList.size());
        if (result.getControlInfo() != null) {
            if (result.getControlInfo().showWatermark()) {
                mAdapter.setWatermark(result.getControlInfo().getWatermarkText());
            }
        }
        refreshComments();
        // Runs after the list is filled so notifyDataSetChanged sees the new pages.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (mVpContent != null && mVpContent.getAdapter() != null) {
                    mVpContent.getAdapter().notifyDataSetChanged();
                }
                if (result.getPlayRecordInfo() != null) {
                    // The saved page is a 0-based index: 4 on a 10-page course scrolls to index 4
                    // and sets progress 5, shown as 5/10; out-of-range values are not applied.
                    int position = result.getPlayRecordInfo().getCurrentPageNum();
                    if (position >= 0 && position < mList.size()) {
                        sRecord.getRecord().setCurrentPage(position);
                        sRecord.getRecord().setFileId(mList.get(position).getFileId());
                        mRvContent.scrollToPosition(position);
                        mSbProgress.setProgress(position + 1);
                    }
                    // The update dialog is offered whenever a play record exists, even when its
                    // page was out of range.
                    if (getContext() != null) {
                        KnowledgeUtil.showUpdateDialog(getContext(), mCourseDetail, sRecord);
                    }
                }
            }
        });
        // Reported last, after the record has its total page, current page and file id.
        reportStart();
        resetNotOperation();
        PagePerformanceReporter.getInstance().report(getActivity(), PageFunctionType.FUNC_SECONDARY_PAGE);
    }

    /**
     * Pages of the knowledge info pager: mFragments and mTitles are parallel lists, index for
     * index, in the order introduction, knowledge points, related suggestions.
     */
    private CourseIntroductionFragment mIntroductionFragment;
    private CourseKnowledgePointsFragment mKnowledgePointsFragment;
    private CourseRecommendFragment mRecommendFragment;
    private final List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private List<KnowledgeItemsResult.KnowledgePoint> mKnowledgePoints = new ArrayList<>();
    private List<RecommendCourseListResult.RecommendCourse> mRecommendCourses = new ArrayList<>();

    /**
     * Adds the introduction as the first page, then builds the pager adapter and hands it to the
     * knowledge info view.
     */
    private void initKldInfo(CourseDetailModel.Data item, LearningRecordUtil sRecord) {
        mIntroductionFragment = CourseIntroductionFragment.getInstance(item, sRecord);
        mFragments.add(mIntroductionFragment);
        mTitles.add(getResources().getString(R.string.knowledge_introduce));
        initPagerAdapter();
        if (mKLDInfoAdapter != null) {
            mKifsvContent.setAdapter(mKLDInfoAdapter);
        }
    }

    /**
     * Set by initPagerAdapter; it stays null when there is no activity, and the knowledge info
     * view then gets no adapter.
     */
    FragmentPagerAdapter mKLDInfoAdapter;

    private void initPagerAdapter() {
        if (getActivity() == null) return;
        // Built on the activity's fragment manager with only the current page resumed; it reads
        // mFragments and mTitles at call time, so pages appended later appear once the view
        // refreshes.
        mKLDInfoAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }

            // Left empty so pages are not detached when they are swiped away.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        };
    }

    /**
     * 获取知识点
     */
    private void getKnowledgePoints() {
        // Loads the knowledge points for the record's child id; empty or failed results leave the
        // pager unchanged.
        if (getActivity() == null) return;
        if (sRecord == null || sRecord.getRecord() == null) {
            Log.e(TAG, "getKnowledgePoints: record is null");
            return;
        }
        RequestUtil.getInstance().getKnowledgeItems(getActivity(), sRecord.getRecord().getChildId(),
                7, new RequestUtil.RequestCallback<List<KnowledgeItemsResult.KnowledgePoint>>() {
                    @Override
                    public void success(List<KnowledgeItemsResult.KnowledgePoint> result) {
                        if (result == null || result.isEmpty()) {
                            return;
                        }
                        // The first success adds the points page, and also the recommend page if
                        // its fetch already finished, so related suggestions never come before
                        // knowledge points; later successes only update the existing page.
                        if (mKnowledgePointsFragment == null) {
                            mKnowledgePointsFragment = CourseKnowledgePointsFragment.getInstance(result);
                            mFragments.add(mKnowledgePointsFragment);
                            mTitles.add(getResources().getString(R.string.knowledge_point));
                            if (mRecommendFragment != null) {
                                mFragments.add(mRecommendFragment);
                                mTitles.add(getResources().getString(R.string.related_suggestion));
                            }
                        } else {
                            mKnowledgePointsFragment.setKnowledgePointList(result);
                        }
                        mKifsvContent.refreshData();
                    }

                    @Override
                    public void fail(int code, String msg) {

                    }
                });
    }

    /**
     * 获取推荐课程列表
     */
    private void getRecommendCourses() {
        // The result fragment is kept even when it cannot be shown yet, so the knowledge points
        // callback can append it later.
        if (getActivity() == null) {
            Log.e(TAG, "getRecommendCourses: Activity为null");
            return;
        }
        if (sRecord == null || sRecord.getRecord() == null) {
            Log.e(TAG, "getRecommendCourses: record is null");
            return;
        }
        RequestUtil.getInstance().getRecommendList(getActivity(), sRecord.getRecord().getKldType(),
                sRecord.getRecord().getChildId(), new RequestUtil.RequestCallback<List<RecommendCourseListResult.RecommendCourse>>() {
                    @Override
                    public void success(List<RecommendCourseListResult.RecommendCourse> result) {
                        if (result == null || result.isEmpty()) {
                            return;
                        }
                        mRecommendFragment = CourseRecommendFragment.getInstance(result);
                        // Appends only when the knowledge points page is already present and no
                        // related suggestions title exists, which keeps a single such page placed
                        // after knowledge points.
                        if (mKnowledgePointsFragment != null && mFragments.contains(mKnowledgePointsFragment) &&
                                !mTitles.contains(getResources().getString(R.string.related_suggestion))) {
                            mFragments.add(mRecommendFragment);
                            mTitles.add(getResources().getString(R.string.related_suggestion));
                            mKifsvContent.refreshData();
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Previous moves one item above the first visible one and next one item below the last
        // visible one, both by setting the seek bar, whose listener does the scrolling.
        int id = v.getId();
        if (id == R.id.iv_no_auth_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.iv_previous) {
            if (mList.isEmpty()) {
                return;
            }
            // First visible 3 gives progress 3, which scrolls to index 2; at index 0 it stays at
            // 0.
            int currentFirstPosition = mLlManager.findFirstVisibleItemPosition();
            if (currentFirstPosition > 0) {
                currentFirstPosition--;
            }
            mSbProgress.setProgress(currentFirstPosition + 1);
        } else if (id == R.id.iv_next) {
            if (mList.isEmpty()) {
                return;
            }
            // With 10 pages, last visible 4 gives progress 6, which scrolls to index 5; at index 9
            // it stays at 9.
            int currentLastPosition = mLlManager.findLastVisibleItemPosition();
            if (currentLastPosition < mList.size() - 1) {
                currentLastPosition++;
            }
            mSbProgress.setProgress(currentLastPosition + 1);
        } else if (id == R.id.btn_rotate_vertical) {
            // Acts only when portrait was explicitly requested; with any other requested
            // orientation this button does nothing.
            if(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){ // 竖屏
                mBtnRotateVertical.setVisibility(View.GONE);
                mBtnRotateHorizontal.setVisibility(View.VISIBLE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mCtContent.setVisibility(View.GONE);
                // If zoom is closed, rotating opens it at the last visible page, and isZoom false
                // marks that the rotation opened it.
                if (mVpContent.getVisibility() == View.GONE) {
                    isZoom = false;
                    int currentLastPosition = mLlManager.findLastVisibleItemPosition();
                    showZoom(currentLastPosition);
                } else {
                    isZoom = true;
                }
            }

        }  else if(v.getId() == R.id.btn_rotate_horizontal){
            // The buttons are swapped before the orientation check, so they swap even when
            // landscape was not requested.
            mBtnRotateVertical.setVisibility(View.VISIBLE);
            mBtnRotateHorizontal.setVisibility(View.GONE);
            if(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){ //　横屏
                // Only a zoom opened by rotation is closed; one the user opened before rotating
                // stays open.
                if (!isZoom) {
                    mVpContent.setVisibility(View.GONE);
                    if (mCourseDetail.getData() != null && mCourseDetail.getData().getControlInfo() != null && mCourseDetail.getData().getControlInfo().showWatermark()) {
                        mTvWatermarkA.setVisibility(View.GONE);
                        mTvWatermarkB.setVisibility(View.GONE);
                        mTvWatermarkC.setVisibility(View.GONE);
                    }
                    mTvPageZoom.setVisibility(View.GONE);
                }
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mCtContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void showComments(CourseDetailModel.Data item, BottomControlView.BottomViewControlListener listener) {
        mCfvComments.setComments(item, listener);
        mCfvComments.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCommentPost(CourseDetailModel.Data item, BottomControlView.BottomViewControlListener listener) {
        // Posting needs the record, which the post view receives along with the course data.
        if (sRecord == null || sRecord.getRecord() == null) {
            Log.e(TAG, "showCommentPost: record is null");
            return;
        }
        mCpvContent.setData(item, sRecord.getRecord(), listener);
        mCpvContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCommentReplies(CourseDetailModel.Data item, CommentResult.Comment parent, BottomControlView.BottomViewControlListener listener) {
        // The comment list is made visible as well, behind the replies view.
        mCfvComments.setVisibility(View.VISIBLE);
        mCrfvReplies.setComments(item, parent, listener);
        mCrfvReplies.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCommentReply(CourseDetailModel.Data item, CommentResult.Comment parent, BottomControlView.BottomViewControlListener listener) {
        mCrvReply.setData(item, parent, listener);
        mCrvReply.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSwitch() {
        // Toggles the page controls and info text; hiding cancels the pending auto-hide and
        // showing schedules it 2 seconds out. isShown also reports false when an ancestor is
        // hidden.
        if (mRlSwitchControl.isShown()) {
            mRlSwitchControl.setVisibility(View.GONE);
            mTvInfo.setVisibility(View.GONE);
            mHandler.removeMessages(3003);
        } else {
            mRlSwitchControl.setVisibility(View.VISIBLE);
            mTvInfo.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(3003, 2000);
        }
    }

    @Override
    public void refreshComments() {
        // Resets the comment list view, then reloads comments for the record's kld id into the
        // bottom bar.
        mCfvComments.refresh();
        if (sRecord == null || sRecord.getRecord() == null) {
            return;
        }
        RequestUtil.getInstance().getComments(getActivity(), sRecord.getRecord().getKldId(), 7,
                0, 20, new RequestUtil.RequestCallback<CommentResult>() {
                    @Override
                    public void success(CommentResult result) {
                        // The destroyed-activity check needs API 17; on older versions the
                        // getContext check below is the only guard.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (getActivity() == null || getActivity().isDestroyed()) {
                                return;
                            }
                        }
                        // A missing result clears the list but leaves the comment count as it was.
                        if (getContext() == null || result == null || result.getCommentlists() == null) {
                            mBcControl.setComments(new ArrayList<>());
                            return;
                        }
                        mBcControl.setComments(result.getCommentlists());
                        // The server total is shown only when the returned list is non-empty; an
                        // empty list shows 0 whatever total came back.
                        if (result.getCommentlists().size() > 0) {
                            mBcControl.setCommentsNum(result.getTotalnum());
                        }else{
                            mBcControl.setCommentsNum(0);
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.d(TAG, "fail: "+msg);
                        // A failed request clears both the count and the list.
                        mBcControl.setCommentsNum(0);
                        mBcControl.setComments(new ArrayList<>());
                    }
                });
    }

    @Override
    public void isLike(boolean like) {

    }

    @Override
    public void buyNow() {

    }

    private void refreshTime(@Nullable ReportLearningResult.Data data) {
        // Recomputes remaining minutes from a report response; responses with no credit or no
        // hours used change nothing. 30 credit hours with 31 used gives -1, so the text turns to
        // complete and the rating check runs.
        if (getContext() == null || data == null || TextUtils.isEmpty(data.getCredit())) {
            return;
        }
        if (data.getCreditHoursUsed() > 0) {
            int min = sRecord.getRecord().getKldCreditHours() - data.getCreditHoursUsed();
            sRecord.getRecord().setCredit(data.getCredit());
            if (min <= 0) {
                checkQuiz();
                mTvInfo.setText(getContext().getResources().getString(R.string.tv_learn_complete));
            } else {
                mTvInfo.setText(getContext().getResources().getString(R.string.time_to_finish_s,
                        min + getContext().getResources().getString(R.string.minute)));
            }
        }
    }

    private CourseRateDialog courseRateDialog;

    private void checkQuiz() {
        // Opens the course rating dialog for the record's kld id unless record or activity is
        // missing, the id was the last one cancelled, or the dialog is already showing.
        if (sRecord == null || sRecord.getRecord() == null || getActivity() == null) {
            return;
        }
        long kId = Math.max(sRecord.getRecord().getKldId(), 0);
        if (kId == mLastCancelQuizId) {
            LogUtil.i(TAG,"checkQuiz cancel last quiz id:", kId);
            return;
        }

        String sceneCode = "";
        // A current plan id above 0 sends the qualification scene code; otherwise the code is
        // empty.
        if (SPUtil.getInstance().getCurPlanId() > 0){
            sceneCode = "qualification";
        }

        long courseId = Math.max(sRecord.getRecord().getCourseKLDId(), 0);
        // Created once and reused; its cancel override keeps the kId of the call that created it,
        // so a cancel records that id.
        if (courseRateDialog == null) {
            courseRateDialog = new CourseRateDialog(getActivity()) {
                @Override
                public void cancel() {
                    super.cancel();
                    mLastCancelQuizId = kId;
                }
            };
        }
        // Skips opening while already open, so repeated report callbacks do not reopen it.
        if (!courseRateDialog.isShowing()) {
            courseRateDialog.open(getActivity(), sceneCode, kId, courseId);
        }
    }
}
