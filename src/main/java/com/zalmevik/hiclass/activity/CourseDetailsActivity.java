/*
 * Shows the details of one course knowledge point: a cover header, a "start or continue learning"
 * button, a tabbed pager of fragments, and a bottom bar for comments and purchase. onCreate reads
 * the launching record and fires three requests: the detail (through initData, which also loads
 * comments), the knowledge points and the recommendations. The detail callback picks which course
 * the start button opens and fills the introduction and course-list fragments, while the other two
 * callbacks append extra tabs to the shared mFragments and mTitles lists. Payment results arrive
 * over EventBus while the activity is started, and mNeedRefresh, set on every pause, makes later
 * resumes reload the detail.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.CourseIntroductionFragment;
import com.zalmevik.hiclass.fragment.CourseKnowledgePointsFragment;
import com.zalmevik.hiclass.fragment.CourseListFragment;
import com.zalmevik.hiclass.fragment.CourseRecommendFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.KnowledgeItemsResult;
import com.zalmevik.hiclass.model.RecommendCourseListResult;
import com.zalmevik.hiclass.model.UserRightsResult;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.PaymentUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.view.BottomControlView;
import com.zalmevik.hiclass.view.CommentPostView;
import com.zalmevik.hiclass.view.CommentRepliesView;
import com.zalmevik.hiclass.view.CommentReplyView;
import com.zalmevik.hiclass.view.CommentsView;
import com.zalmevik.hiclass.view.CommonHiclassDialog;
import com.zalmevik.hiclass.view.PayPlatformDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程知识点详情界面
 */
public class CourseDetailsActivity extends BaseCompatActivity implements View.OnClickListener,
        BottomControlView.BottomViewControlListener, PayPlatformDialog.OnPayNowClickListener {

    /**
     * Compared with the play record's file type, so that a scene-training entry is matched by its
     * sceneTrainId.
     */
    private static final int FILE_TYPE_SCENE_TRAIN = 4;

    /**
     * Compared with the play record's resource type (not its file type), so that a case entry is
     * matched by its post info id.
     */
    private static final int FILE_TYPE_CASE = 18;

    private static String TAG = CourseDetailsActivity.class.getSimpleName();

    private RelativeLayout mRlTop;

    private ImageView mIvBackground;

    private ImageView mIvBack;

    private TextView mTvStart;

    private TextView mTvTitle;

    private SlidingTabLayout mStlContent;

    private ViewPager mVpContent;

    private CardView mCvNone;

    private TextView mTvRefresh;

    private BottomControlView mBcControl;

    private CommentsView mCvComments;

    private CommentPostView mCpvContent;

    private CommentReplyView mCrvReply;

    private CommentRepliesView mCrvReplies;

    private RelativeLayout mRlNoAuth;

    private TextView mTvNoAuth;

    private ImageView mIvNoAuthBack;

    /**
     * Tab titles kept parallel to mFragments by index, because getPageTitle reads the same
     * position the adapter uses for the fragment; every append to one list is paired with an
     * append to the other.
     */
    private List<String> mTitles = new ArrayList<>();

    /**
     * Index of the section the course-list fragment should expand. It is set by the continue or
     * start search in the detail callback, and it keeps its previous value (initially 0) when
     * neither search finds anything.
     */
    private int sectionPositionNeedExpand = 0;

    /**
     * Record passed in by start(). When it is null, the detail, knowledge-point and recommendation
     * requests are all skipped.
     */
    private LearningRecordUtil sRecord;

    private Context mContext;

    private CourseDetailModel.Data mCourseDetail;

    /**
     * Copied from the chosen course together with mStartOrContinueRecord, and read only by the
     * start-button fee check.
     */
    private int mStartOrContinueKldIsFee;//开始学习或继续学习所对应的知识点是否付费课程 0免费 1收费

    /**
     * Deep copy of sRecord whose target is the course the start button opens. It stays null until
     * a detail response finds one, and start clicks are ignored while it is null.
     */
    private LearningRecordUtil mStartOrContinueRecord;

    /**
     * False on first creation, so only the first detail response copies the fee flag and may
     * switch tabs. Set on every pause, so each later resume reloads the detail without touching
     * the user's tab.
     */
    private boolean mNeedRefresh = false;

    private PayPlatformDialog mPlatformDialog;

    private CommonHiclassDialog mCancelPayDialog;

    /**
     * Built at field initialisation with this activity; its polling timer is stopped in onStop.
     */
    private PaymentUtil mPaymentUtil = new PaymentUtil(this);

    /**
     * This fragment and the course list are always the first two pages and are refreshed on every
     * successful detail load.
     */
    private CourseIntroductionFragment mIntroductionFragment = new CourseIntroductionFragment();

    private CourseListFragment mCourseListFragment = new CourseListFragment();

    /**
     * Created lazily by getKnowledgePoints, only when a non-empty list arrives.
     */
    private CourseKnowledgePointsFragment mKnowledgePointsFragment;

    /**
     * Created by getRecommendCourses, but shown only once the knowledge-point tab exists.
     */
    private CourseRecommendFragment mRecommendFragment;

    /**
     * Page order is introduction, course list, then knowledge points and recommendations when
     * present; the adapter reads this list live.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
     */
    private FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Reads the shared list directly, so appending to it and calling notifyDataSetChanged
            // is enough to add a tab.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        // Because super is skipped, pages scrolled out of range keep their fragment in place
        // instead of having it detached.
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            //不要对父类中的执行destroy动作。
        }
    };

    /**
     * The record travels as a Serializable extra under the key "record", which is the same key
     * onCreate reads back.
     */
    public static void start(Context context, LearningRecordUtil learningRecordUtil) {
        Intent intent = new Intent(context, CourseDetailsActivity.class);
        intent.putExtra("record", learningRecordUtil);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the page timer; the network start and end marks are set in initData and in the
        // detail callbacks.
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        setContentView(R.layout.activity_course_details);
        mRlTop = findViewById(R.id.rl_top);
        mIvBackground = findViewById(R.id.iv_background);
        mIvBack = findViewById(R.id.iv_back);
        mTvStart = findViewById(R.id.tv_start);
        mTvTitle = findViewById(R.id.tv_title);
        mStlContent = findViewById(R.id.stl_content);
        mVpContent = findViewById(R.id.vp_content);
        mCvNone = findViewById(R.id.cv_none);
        mTvRefresh = findViewById(R.id.tv_refresh);
        mBcControl = findViewById(R.id.bc_control);
        mCvComments = findViewById(R.id.cv_comments);
        mCpvContent = findViewById(R.id.cpv_content);
        mCrvReply = findViewById(R.id.crv_reply);
        mCrvReplies = findViewById(R.id.crv_replies);
        mRlNoAuth = findViewById(R.id.rl_no_auth);
        mIvNoAuthBack = findViewById(R.id.iv_no_auth_back);
        mTvNoAuth = findViewById(R.id.iv_no_auth_info);
        mContext = this;
        mBcControl.setEventListener(this);
        mIvBack.setOnClickListener(this);
        mIvNoAuthBack.setOnClickListener(this);
        mTvStart.setOnClickListener(this);
        mTvRefresh.setOnClickListener(this);
        // Both fixed pages are added before the adapter is attached, so the pager opens with two
        // pages whose titles come from the string array by position.
        mFragments.add(mIntroductionFragment);
        mFragments.add(mCourseListFragment);
        String[] tabs = getResources().getStringArray(R.array.course_detail_tab);
        Collections.addAll(mTitles, tabs);
        mVpContent.setAdapter(mAdapter);
        mStlContent.setViewPager(mVpContent);
        // Opens on the second tab (the course list); a first detail load without rights switches
        // to tab 0.
        mStlContent.setCurrentTab(1);

        // Read before initData and the two other requests, since all three depend on it.
        sRecord = (LearningRecordUtil) getIntent().getSerializableExtra("record");
        initData();
        getKnowledgePoints();
        getRecommendCourses();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_no_auth_back:
                onBackPressed();
                break;
            case R.id.tv_start:
                // No target chosen yet, either because the detail has not loaded or because it had
                // no playable course, so the click does nothing.
                if (mStartOrContinueRecord == null) {
                    break;
                }
                // Records with a positive trainInfoId skip the fee check. Otherwise a course
                // without rights whose chosen knowledge point is paid (flag 1) only shows a toast.
                if (sRecord.getRecord().getTrainInfoId() > 0) {
                    //从培训计划跳转过来
                } else {
                    if (mCourseDetail.getBaseInfo().getRightType() == RightsUtil.RightType.RIGHT_NO_RIGHT
                            && mStartOrContinueKldIsFee == 1) {
                        //无权限&&知识点为收费课，无权播放
                        ToastUtils.showShortToast(R.string.need_pay_toast);
                        break;
                    }
                }
                // Parent type 7 with child type 1, 2 or 7 goes to the media page and also receives
                // the loaded course detail; every other record goes through the generic jumpTo.
                if (mStartOrContinueRecord.getRecord().getParentType() == 7
                        && (mStartOrContinueRecord.getRecord().getChildType() == 1 || mStartOrContinueRecord.getRecord().getChildType() == 2
                        || mStartOrContinueRecord.getRecord().getChildType() == 7)) {
                    //综合课程预览直接跳转至媒体播放页
                    KnowledgeUtil.jumpToCourseMedia(mContext, mStartOrContinueRecord, mCourseDetail);
                } else {
                    KnowledgeUtil.jumpTo(mContext, mStartOrContinueRecord);
                }
                break;
            case R.id.tv_refresh:
                // Retries both the comments and the detail after the failure card has been shown.
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate with mNeedRefresh still false, so the detail is not
        // requested twice at launch.
        if (mNeedRefresh) {
            initData();
        }
        // Knowledge points are requested on every resume, the first one included. Once the tab
        // exists, a later result only updates the fragment's list.
        getKnowledgePoints();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on any pause, such as leaving for an external payment app, so the next resume
        // reloads the detail and comments.
        mNeedRefresh = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so payment events are delivered only while the
        // activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (mPaymentUtil != null) {
            // Stops any payment-status polling started by a code-0 event, so the polling does not
            // outlive visibility.
            mPaymentUtil.stopTimer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPayment(PaymentUtil.PaymentEvent paymentEvent) {
        int code = paymentEvent.getErrorCode();
        Log.d(TAG, "onEventPayment: " + code);
        // The platform dialog is closed for every result code, including "in progress".
        if (mPlatformDialog != null && mPlatformDialog.isShowing()) {
            mPlatformDialog.dismiss();
        }
        // Code 0 keeps the loading dialog up while polling continues, and every other code hides
        // it.
        if (code != 0) {
            hideLoadingDialog();
        }
        switch (code) {
            case 1:
                //支付成功
                initData();
                break;
            case -3:
                //微信未安装
                if (mPaymentUtil.getPlatform() == 2) {
                    ToastUtils.showShortToast(R.string.pay_not_install_wechat);
                }
                break;
            case 0:
                //支付中
                //开始定时器询问支付结果
                mPaymentUtil.startQueryPayStatusTimer();
                break;
            // Codes -4 and -5 share the same failure toast.
            case -5:
            case -4:
                ToastUtils.showShortToast(R.string.pay_failed_no_right_result);
                break;
            case -6:
                //已有权限
                ToastUtils.showShortToast(R.string.pay_failed_have_right);
                // The user already owns the course, so the rights are refetched; getUserRight then
                // calls initData.
                getUserRight();
                break;
            default:
                // Any code not listed above, positive or negative, shows the generic failure
                // toast.
                ToastUtils.showShortToast(R.string.pay_failed);
                break;
        }
    }

    private void initData() {
        // Marks the network start for the page timer; the detail callback marks its end on both
        // success and failure.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        refreshComments();
        if (sRecord != null) {
            // Comments are refreshed even without a record, but the detail request needs one.
            getKLDDetail();
        }
    }

    private void getKLDDetail() {
        RequestUtil.getInstance().getCourseKldDetail(this, sRecord.getRecord(), new RequestUtil.RequestCallback<CourseDetailModel.Data>() {
            @Override
            public void success(CourseDetailModel.Data data) {
                // The response may arrive after the activity is gone, so views are not touched
                // then.
                if (isDestroyed()) {
                    Log.w(TAG, "success: CourseDetailActivity is Destroyed");
                    return;
                }
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                mCourseDetail = data;
                // The fee flag and the tab switch apply only to the first load (mNeedRefresh
                // false), so later reloads keep the tab the user chose.
                if (sRecord != null && sRecord.getRecord() != null && !mNeedRefresh) {
                    if (data.getBaseInfo() != null) {
                        sRecord.getRecord().setCourseIsFee(data.getBaseInfo().getIsFee());
                        if (sRecord.getRecord().getTrainInfoId() > 0) {
                            //从培训计划跳转过来
                        } else {
                            if (mCourseDetail.getBaseInfo().getRightType() == RightsUtil.RightType.RIGHT_NO_RIGHT
                                    && mStlContent != null) {
                                //无权限时切换至第一个标签页
                                mStlContent.setCurrentTab(0);
                            }
                        }
                    }
                }
                // A successful load shows the bottom bar and hides the failure card that an
                // earlier failed load may have shown.
                mBcControl.setData(sRecord, data);
                mBcControl.setVisibility(View.VISIBLE);
                mCvNone.setVisibility(View.GONE);
                if (data.getBaseInfo() != null) {
                    // The cover is loaded into the header, with bg_header shown while loading and
                    // when the URL is null.
                    Glide.with(mContext)
                            .load(data.getBaseInfo().getCoverPic())
                            .placeholder(R.drawable.bg_header)
                            .fallback(R.drawable.bg_header)
                            .into(mIvBackground);
                }
                // Two phases: first look for the play record's course ("continue learning"); only
                // if that fails, take the first playable course ("start learning").
                boolean haveFoundContinueLearningRecord = false;
                boolean haveFoundStartLearningRecord = false;
                if (mCourseDetail != null && mCourseDetail.getKldSectionList() != null) {
                    if (mCourseDetail.getPlayRecordInfo() != null) {
                        // The play record gives the section to look in (sectionId) and the id
                        // compared against each course's post, scene or course info.
                        long resourceId = mCourseDetail.getPlayRecordInfo().getCourseId();
                        long courseKldSectionId = mCourseDetail.getPlayRecordInfo().getSectionId();
                        int fileType = mCourseDetail.getPlayRecordInfo().getFileType();
                        int courseType = mCourseDetail.getPlayRecordInfo().getResourceType();

                        for (int i = 0; i < mCourseDetail.getKldSectionList().size(); i++) {
                            CourseDetailModel.KLDSection section = mCourseDetail.getKldSectionList().get(i);
                            if (section == null || section.getCourseList() == null) {
                                //section为空，进入下一轮循环
                                continue;
                            }
                            // Only the section whose id equals the play record's section is
                            // scanned. Its index becomes the expanded section even if no course
                            // inside it matches.
                            if (courseKldSectionId == section.getId()) {
                                sectionPositionNeedExpand = i;
                                for (CourseDetailModel.Course course : section.getCourseList()) {
                                    // In this phase a null course ends the scan of the whole
                                    // section, unlike the start phase, which just skips it.
                                    if (course == null) {
                                        //course为空，结束本章节的查找
                                        break;
                                    }
                                    // The match rules are tried per course in order: a case by
                                    // post id when the resource type is 18, a scene training by
                                    // sceneTrainId when the file type is 4, then any course by
                                    // course info id.
                                    if (courseType == FILE_TYPE_CASE
                                            && course.getPostInfo() != null
                                            && resourceId == course.getPostInfo().getId()) {
                                        mTvTitle.setText(course.getPostInfo().getName());
                                        mTvStart.setText(getResources().getString(R.string.continue_learn));
                                        haveFoundContinueLearningRecord = true;
                                        // A deep copy is targeted so that setTarget leaves
                                        // sRecord, which every request uses, unchanged.
                                        mStartOrContinueRecord = sRecord.getDeepCopy();
                                        mStartOrContinueRecord.getRecord().setTarget(course);
                                        mStartOrContinueKldIsFee = course.getIsFee();
                                        break;
                                    }
                                    if (fileType == FILE_TYPE_SCENE_TRAIN
                                            && course.getSceneInfo() != null
                                            && resourceId == course.getSceneInfo().getSceneTrainId()) {
                                        mTvTitle.setText(course.getSceneInfo().getName());
                                        mTvStart.setText(getResources().getString(R.string.continue_learn));
                                        haveFoundContinueLearningRecord = true;
                                        mStartOrContinueRecord = sRecord.getDeepCopy();
                                        mStartOrContinueRecord.getRecord().setTarget(course);
                                        mStartOrContinueKldIsFee = course.getIsFee();
                                        break;
                                    }
                                    if (course.getCourseInfo() != null
                                            && resourceId == course.getCourseInfo().getId()) {
                                        mTvTitle.setText(course.getCourseInfo().getName());
                                        mTvStart.setText(getResources().getString(R.string.continue_learn));
                                        haveFoundContinueLearningRecord = true;
                                        mStartOrContinueRecord = sRecord.getDeepCopy();
                                        mStartOrContinueRecord.getRecord().setTarget(course);
                                        mStartOrContinueKldIsFee = course.getIsFee();
                                        break;
                                    }
                                }
                            }
                            // A match ends the section loop; otherwise later sections are checked,
                            // but their ids cannot equal the record's section.
                            if (haveFoundContinueLearningRecord) {
                                break;
                            }
                        }
                    }
                    // Takes the first course in section order whose type is 4, 7, 15 or 18 and
                    // that carries the matching info object. For example, sections [[type 3],
                    // [type 7 with course info X]] pick X and expand section 1.
                    if (!haveFoundContinueLearningRecord) {
                        for (int i = 0; i < mCourseDetail.getKldSectionList().size(); i++) {
                            CourseDetailModel.KLDSection section = mCourseDetail.getKldSectionList().get(i);
                            if (section == null || section.getCourseList() == null) {
                                //section为空，进入下一轮循环
                                continue;
                            }
                            for (CourseDetailModel.Course course : section.getCourseList()) {
                                if (course == null) {
                                    //course为空，进入下一轮循环
                                    continue;
                                }
                                if (course.getType() == 4
                                        && course.getExamInfo() != null
                                        && course.getExamInfo().getBaseInfo() != null) {
                                    mTvTitle.setText(course.getExamInfo().getBaseInfo().getName());
                                } else if (course.getType() == 7
                                        && course.getCourseInfo() != null) {
                                    mTvTitle.setText(course.getCourseInfo().getName());
                                } else if (course.getType() == 15
                                        && course.getSceneInfo() != null) {
                                    mTvTitle.setText(course.getSceneInfo().getName());
                                } else if (course.getType() == 18
                                        && course.getPostInfo() != null) {
                                    mTvTitle.setText(course.getPostInfo().getName());
                                } else {
                                    // Courses of other types, or without their info object, are
                                    // skipped rather than chosen.
                                    continue;
                                }
                                haveFoundStartLearningRecord = true;
                                mTvStart.setText(getResources().getString(R.string.start_learn));
                                mStartOrContinueRecord = sRecord.getDeepCopy();
                                mStartOrContinueRecord.getRecord().setTarget(course);
                                mStartOrContinueKldIsFee = course.getIsFee();
                                sectionPositionNeedExpand = i;
                                break;
                            }
                            if (haveFoundStartLearningRecord) {
                                break;
                            }
                        }
                    }
                    // Nothing playable was found, so the title and the button are hidden.
                    if (!haveFoundContinueLearningRecord && !haveFoundStartLearningRecord) {
                        mTvTitle.setVisibility(View.GONE);
                        mTvStart.setVisibility(View.GONE);
                    }
                }
                // Both fragments receive the new detail on every success, whatever the search
                // found.
                mIntroductionFragment.setData(mCourseDetail, sRecord);
                mCourseListFragment.setData(mCourseDetail, sectionPositionNeedExpand, sRecord);
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                // For codes 40005 and 40009, the no-access overlay shows the server message; any
                // other failure shows the refresh card.
                if (code == 40005 || code == 40009) {
                    mRlNoAuth.setVisibility(View.VISIBLE);
                    mTvNoAuth.setText(msg);
                } else {
                    mCvNone.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 获取当前知识点的知识点标签内容
     */
    private void getKnowledgePoints() {
        // The request needs the record's child id, so nothing is requested without a record.
        if (sRecord == null || sRecord.getRecord() == null) {
            Log.e(TAG, "getKnowledgePoints: record is null");
            return;
        }
        RequestUtil.getInstance().getKnowledgeItems(this,
                sRecord.getRecord().getChildId(),
                6,
                new RequestUtil.RequestCallback<List<KnowledgeItemsResult.KnowledgePoint>>() {
                    @Override
                    public void success(List<KnowledgeItemsResult.KnowledgePoint> data) {
                        // Empty or null results leave the tabs unchanged, and failures are
                        // ignored.
                        if (data == null || data.isEmpty()) {
                            return;
                        }
                        // The first non-empty result adds the knowledge-point tab. If
                        // recommendations arrived earlier, they are appended right after it,
                        // keeping the order knowledge points then recommendations; the adapter and
                        // the tab strip are both notified.
                        if (mKnowledgePointsFragment == null) {
                            mKnowledgePointsFragment = CourseKnowledgePointsFragment.getInstance(data);
                            mFragments.add(mKnowledgePointsFragment);
                            mTitles.add(getResources().getString(R.string.knowledge_point));
                            if (mRecommendFragment != null) {
                                mFragments.add(mRecommendFragment);
                                mTitles.add(getResources().getString(R.string.related_suggestion));
                            }
                            mAdapter.notifyDataSetChanged();
                            mStlContent.notifyDataSetChanged();
                        } else {
                            // Later results update the existing fragment in place.
                            mKnowledgePointsFragment.setKnowledgePointList(data);
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                    }
                });

    }

    /**
     * 获取相关推荐
     */
    private void getRecommendCourses() {
        if (sRecord == null || sRecord.getRecord() == null) {
            Log.e(TAG, "getRecommendCourses: record is null");
            return;
        }
        RequestUtil.getInstance().getRecommendList(this,
                sRecord.getRecord().getKldType(),
                sRecord.getRecord().getChildId(),
                new RequestUtil.RequestCallback<List<RecommendCourseListResult.RecommendCourse>>() {
                    @Override
                    public void success(List<RecommendCourseListResult.RecommendCourse> data) {
                        if (data == null || data.isEmpty()) {
                            return;
                        }
                        // Stored even when it cannot be shown yet. If the knowledge-point tab does
                        // not exist, the knowledge callback appends this fragment later. For
                        // example, if recommendations arrive first, nothing is added here, and
                        // both tabs appear when knowledge points arrive.
                        mRecommendFragment = CourseRecommendFragment.getInstance(data);
                        if (mKnowledgePointsFragment != null
                                && mFragments.contains(mKnowledgePointsFragment)) {
                            // The title check keeps a second recommendation tab from being added.
                            if (!mTitles.contains(getResources().getString(R.string.related_suggestion))) {
                                mFragments.add(mRecommendFragment);
                                mTitles.add(getResources().getString(R.string.related_suggestion));
                                mAdapter.notifyDataSetChanged();
                                mStlContent.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                    }
                });

    }

    @Override
    public void showComments(CourseDetailModel.Data courseDetail, BottomControlView.BottomViewControlListener mEventListener) {
        // Called by the bottom bar; the comment list is shown and reloaded with the listener it
        // passes in.
        mCvComments.setComments(courseDetail, mEventListener);
        mCvComments.setVisibility(View.VISIBLE);
        mCvComments.refresh();
    }

    @Override
    public void showCommentPost(CourseDetailModel.Data courseDetail, BottomControlView.BottomViewControlListener mEventListener) {
        // The post view needs the record, so it stays hidden without one.
        if (sRecord == null || sRecord.getRecord() == null) {
            Log.e(TAG, "showCommentPost: record is null");
            return;
        }
        mCpvContent.setData(courseDetail, sRecord.getRecord(), mEventListener);
        mCpvContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCommentReplies(CourseDetailModel.Data courseDetail, CommentResult.Comment comment, BottomControlView.BottomViewControlListener mEventListener) {
        // The replies view opens over a visible comment list.
        mCvComments.setVisibility(View.VISIBLE);
        mCrvReplies.setVisibility(View.VISIBLE);
        mCrvReplies.setComments(courseDetail, comment, mEventListener);
    }

    @Override
    public void showSwitch() {
    }

    @Override
    public void showCommentReply(CourseDetailModel.Data courseDetail, CommentResult.Comment comment, BottomControlView.BottomViewControlListener mEventListener) {
        // Replying to a comment hides both the list and the replies view, leaving only the reply
        // editor.
        mCvComments.setVisibility(View.GONE);
        mCrvReplies.setVisibility(View.GONE);
        mCrvReply.setData(courseDetail, comment, mEventListener);
        mCrvReply.setVisibility(View.VISIBLE);
    }

    @Override
    public void isLike(boolean like) {
        // The like state from the bottom bar is mirrored in the introduction tab.
        mIntroductionFragment.setLike(like);
    }

    @Override
    public void refreshComments() {
        // Reloads the comment view, then fetches comments for the record's course knowledge point
        // to update the bottom bar.
        mCvComments.refresh();
        if (sRecord != null) {
            RequestUtil.getInstance().getComments(this
                    , sRecord.getRecord().getCourseKLDId(), 6, 0, 20, new RequestUtil.RequestCallback<CommentResult>() {
                        @Override
                        public void success(CommentResult commentResult) {
                            if (commentResult != null && commentResult.getCommentlists() != null) {
                                mBcControl.setComments(commentResult.getCommentlists());
                                // The total is used only when the page is non-empty; an empty page
                                // sets the count to 0.
                                if (commentResult.getCommentlists().size() > 0) {
                                    mBcControl.setCommentsNum(commentResult.getTotalnum());
                                } else {
                                    mBcControl.setCommentsNum(0);
                                }
                            } else {
                                // On a null result the list is cleared but the count is left as it
                                // was.
                                mBcControl.setComments(new ArrayList<>());
                            }
                        }

                        @Override
                        public void fail(int code, String msg) {

                        }
                    });
        }
    }


    /**
     * 从接口获取最新权限信息
     */
    private void getUserRight() {
        // Stores the user, department and vendor rights in the RightsUtil singleton, then reloads
        // so the detail reflects them; failures are ignored.
        RequestUtil.getInstance().getUserRight(this, new RequestUtil.RequestCallback<UserRightsResult.Data>() {
            @Override
            public void success(UserRightsResult.Data data) {
                RightsUtil.getInstance().setUserRight(data.getUserRight());
                RightsUtil.getInstance().setDeptRight(data.getDeptRight());
                RightsUtil.getInstance().setVenderRight(data.getVenderRight());
                initData();
            }

            @Override
            public void fail(int errorCode, String error) {

            }
        });
    }

    @Override
    public void buyNow() {
        // The bottom bar's buy action opens the platform picker.
        showPlatformView();
    }

    @Override
    public void payNow(int platform) {
        // Creates an order for the loaded course on the chosen platform. Its outcome comes back as
        // a PaymentEvent handled by onEventPayment.
        mPaymentUtil.createCourseOrder(mCourseDetail.getBaseInfo(), platform);
        showLoadingDialog();
    }

    @Override
    public void cancelPay() {
        showCancelDialog();
    }

    private void showPlatformView() {
        // Nothing opens before the detail has loaded.
        if (mCourseDetail == null || mCourseDetail.getBaseInfo() == null) {
            return;
        }
        if (mPlatformDialog != null && mPlatformDialog.isShowing()) {
            return;
        }
        // The dialog is built once, with the base info loaded at that moment, and reused
        // afterwards.
        if (mPlatformDialog == null) {
            mPlatformDialog = new PayPlatformDialog(this, this, mCourseDetail.getBaseInfo());
        }
        mPlatformDialog.show();
    }

    private void showCancelDialog() {
        if (mCancelPayDialog != null && mCancelPayDialog.isShowing()) {
            return;
        }
        if (mCancelPayDialog == null) {
            // Built once. The negative button adds no action of its own, and the positive button
            // reopens the platform picker.
            mCancelPayDialog = new CommonHiclassDialog(this, "",
                    getResources().getString(R.string.cancel_pay_dialog_content));
            mCancelPayDialog.setNegativeButton(getResources().getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }
            );
            mCancelPayDialog.setPositiveButton(getResources().getString(R.string.continue_pay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    showPlatformView();
                }
            });
        }
        mCancelPayDialog.show();
    }
}
