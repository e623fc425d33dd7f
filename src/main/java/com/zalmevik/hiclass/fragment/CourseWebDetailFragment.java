/*
 * Shows a course's playable web content in a web view, together with a bottom control bar, comment
 * overlays and a full-screen pager of course info pages. getInstance stores the course detail and
 * learning record, and it must be called before the view is built. onCreateView then binds the
 * views and registers the web listeners. Next, initView copies course fields into the record,
 * builds the intro page, loads either the play URL or a SCORM player page, and fetches comments.
 * Knowledge points and recommended courses arrive asynchronously and append pages to the shared
 * mFragments/mTitles lists that the pager adapter reads. The bottom bar calls back into the
 * listener methods to open comment overlays.
 */
package com.zalmevik.hiclass.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.KnowledgeItemsResult;
import com.zalmevik.hiclass.model.LearningRecordReport;
import com.zalmevik.hiclass.model.RecommendCourseListResult;
import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.BottomControlView;
import com.zalmevik.hiclass.view.CommentPostView;
import com.zalmevik.hiclass.view.CommentRepliesFullscreenView;
import com.zalmevik.hiclass.view.CommentReplyView;
import com.zalmevik.hiclass.view.CommentsFullscreenView;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.zalmevik.hiclass.view.CustomWebView;
import com.zalmevik.hiclass.view.KnowledgeInfoFullScreenView;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Course detail shown in a web view
 */
public class CourseWebDetailFragment extends Fragment implements BottomControlView.BottomViewControlListener {

    private static final String TAG = CourseWebDetailFragment.class.getSimpleName();

    /**
     * Views bound in onCreateView; they are null until then, and mWebView is set back to null in
     * onDestroy.
     */
    private CommonTitleWhiteView mCtContent;
    private CustomWebView mWebView;
    private ProgressBar mPbLinear;
    private KnowledgeInfoFullScreenView mKifsvContent;
    private BottomControlView mBcControl;
    private CommentsFullscreenView mCfvComments;
    private CommentPostView mCpvContent;
    private CommentReplyView mCrvReply;
    private CommentRepliesFullscreenView mCrfvReplies;

    /**
     * Starts as an empty model so initView's null checks on getData() work even if getInstance was
     * not used; getInstance replaces it.
     */
    private CourseDetailModel mCourseDetail = new CourseDetailModel();
    /**
     * mFragments and mTitles are parallel lists: mTitles at index i is the tab title of the page
     * at index i. The adapter reads both live, so any append must add to both before refreshData
     * is called.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private List<KnowledgeItemsResult.KnowledgePoint> mKnowledgePoints = new ArrayList<>();
    private List<RecommendCourseListResult.RecommendCourse> mRecommendCourses = new ArrayList<>();

    /**
     * The knowledge and recommendation pages stay null until their requests return a non-empty
     * list; non-null also marks that the page was already created.
     */
    private CourseIntroductionFragment mIntroductionFragment;
    private CourseKnowledgePointsFragment mKnowledgePointsFragment;
    private CourseRecommendFragment mRecommendFragment;
    /**
     * Learning record handed in through getInstance; most methods return early when it or its
     * inner record is null.
     */
    private LearningRecordUtil sRecord;
    /**
     * Built in initPagerAdapter; it stays null when the fragment has no activity at that moment,
     * and the info view is then given no adapter.
     */
    FragmentPagerAdapter mKLDInfoAdapter;


    /**
     * Sets the fields directly on the new instance, so they are available to onCreateView without
     * going through an arguments Bundle.
     */
    public static CourseWebDetailFragment getInstance(CourseDetailModel courseDetial, LearningRecordUtil record) {
        CourseWebDetailFragment fragment = new CourseWebDetailFragment();
        fragment.mCourseDetail = courseDetial;
        fragment.sRecord = record;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_web_detail, container, false);
        mCtContent = (CommonTitleWhiteView) rootView.findViewById(R.id.ct_content);
        mCtContent.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        mWebView = (CustomWebView) rootView.findViewById(R.id.customWebView);
        mPbLinear = (ProgressBar) rootView.findViewById(R.id.pb_linear);
        mKifsvContent = (KnowledgeInfoFullScreenView) rootView.findViewById(R.id.kifsv_content);
        mKifsvContent.setTitle(getResources().getString(R.string.knowledge_introduce));
        mBcControl = (BottomControlView) rootView.findViewById(R.id.bc_control);
        mCfvComments = (CommentsFullscreenView) rootView.findViewById(R.id.cfv_comments);
        mCpvContent = (CommentPostView) rootView.findViewById(R.id.cpv_content);
        mCrvReply = (CommentReplyView) rootView.findViewById(R.id.crv_reply);
        mCrfvReplies = (CommentRepliesFullscreenView) rootView.findViewById(R.id.crfv_replies);

        // The bottom bar gets the knowledge-info view so it can open it itself, and it reports its
        // events back through the listener methods of this fragment.
        mBcControl.setKnowledgeInfoView(mKifsvContent);
        mBcControl.setEventListener(this);

        // Order matters: the web listeners are registered before initView can call loadUrl, so the
        // first onPageStarted is caught. initView also runs before the two requests, so the intro
        // page is at index 0 ahead of any page they append.
        initViewListener();
        initView();
        getKnowledgePoints();
        getRecommendCourses();

        return rootView;


    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches knowledge points on each resume. The first fetch also runs from onCreateView;
        // whichever reply arrives first adds the page, and later replies only update it.
        getKnowledgePoints();
    }

    private void getComments() {

        // Fills the bottom bar with the comment list. The count shows the server total only when
        // the list has entries: a list of 3 with total 45 shows 45, while an empty list with total
        // 5 shows 0. A null result, a null list or a failed request clears both the list and the
        // count.
        RequestUtil.getInstance().getComments(getActivity(), sRecord.getRecord().getKldId(), 7, 0, 20, new RequestUtil.RequestCallback<CommentResult>() {
            @Override
            public void success(CommentResult result) {
                if (result != null && result.getCommentlists() != null) {
                    mBcControl.setComments(result.getCommentlists());
                    if (result.getCommentlists().size() > 0) {
                        mBcControl.setCommentsNum(result.getTotalnum());
                    }else {
                        mBcControl.setCommentsNum(0);
                    }
                } else {
                    mBcControl.setComments(new ArrayList<CommentResult.Comment>());
                    mBcControl.setCommentsNum(0);
                }
            }

            @Override
            public void fail(int errorCode, String error) {
                mBcControl.setComments(new ArrayList<CommentResult.Comment>());
                mBcControl.setCommentsNum(0);
            }
        });
    }

    private void initView() {
        // Without base info or a record there is nothing to play or report, so the title, the
        // intro page and the comments are all skipped.
        if (mCourseDetail == null || mCourseDetail.getData() == null || mCourseDetail.getData().getBaseInfo() == null) {//课程详情对象为空或者课程wrapper为空
            return;
        }
        if (sRecord == null || sRecord.getRecord() == null) {
            return;
        }

        final CourseDetailModel.Data result = mCourseDetail.getData();

        // These course fields go into the record before it is handed to the bottom bar and
        // serialized into the SCORM request below.
        sRecord.getRecord().setMediaType(result.getBaseInfo().getResourceType());
        sRecord.getRecord().setCredit(result.getBaseInfo().getCredit());
        sRecord.getRecord().setKldCreditHours(result.getBaseInfo().getCreditHours());
        sRecord.getRecord().setPoints(result.getBaseInfo().getPoints());

        mCourseDetail.setData(result);


        // Building the intro page here puts it first in mFragments, ahead of the knowledge and
        // recommendation pages.
        initKldInfo(result, sRecord);
        mBcControl.setData(sRecord, result);


        if (!TextUtils.isEmpty(result.getBaseInfo().getName())) {
            mCtContent.setTitle(result.getBaseInfo().getName());
        }

        if (mWebView == null) {
            return;
        }
        // An empty play URL loads nothing, but getComments below still runs.
        if (!TextUtils.isEmpty(result.getBaseInfo().getPlayUrl())) {
            if (result.getBaseInfo().getResourceType() == 5) {
                //资源类型为scorm课件的时候用scorm网页播放器进行播放
                RequestUtil.getInstance().getScormXML(getActivity(), result.getBaseInfo().getPlayUrl(), new RequestUtil.RequestCallback<String>() {
                    @Override
                    public void success(String res) {
                        if (TextUtils.isEmpty(res)){
                            return;
                        }
                        // The three placeholders are filled in order: the URL-encoded XML, the
                        // JSON of srm, and the clock offset in whole seconds.
                        String url = Const.HiClassURL.DOC_CDN_URL + "/HEDUWeb/scorm-player/index.html?scormUrl=%s&request=%s&timeDiff=%d";
                        ScormRequestModule srm = new ScormRequestModule();
                        srm.setUrl(RequestUtil.sCommonBaseUrl + "/heduapi/v1.0/webapi/reportLearningRecord");
                        srm.setParams(sRecord.getRecord());
                        // Although this runs after setParams, srm holds a reference to this same
                        // record object, and serialization happens below, so the token appears in
                        // the JSON.
                        sRecord.getRecord().setAccessToken(SPUtil.getInstance().getToken());
                        try {
                            // Encoding the XML keeps its characters intact as a query value.
                            String encodeRes = URLEncoder.encode(res, "UTF-8");
                            // The offset is truncated toward zero by long division: a server-side
                            // clock 5999 ms ahead gives 5, and one 1500 ms behind gives -1.
                            url = String.format(Locale.getDefault(),url, encodeRes, GsonUtil.getInstance().toJson(srm), (UtilTools.getTimeInMillis() - System.currentTimeMillis()) / 1000L);
                            if (mWebView != null) {
                                mWebView.loadUrl(url);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        //显示续播弹窗
                        if (result.getPlayRecordInfo() != null && getContext() != null) {
                            KnowledgeUtil.showUpdateDialog(getContext(), mCourseDetail, sRecord);
                        }

                    }

                    // A failed XML fetch leaves the web view without content.
                    @Override
                    public void fail(int errorCode, String error) {

                    }
                });
            } else {
                mWebView.loadUrl(result.getBaseInfo().getPlayUrl());
            }
        }

        getComments();

    }

    /**
     * Adds the intro page and its title, builds the adapter over the shared lists, and hands it to
     * the info view.
     */
    private void initKldInfo(CourseDetailModel.Data result, LearningRecordUtil record) {
        mIntroductionFragment = CourseIntroductionFragment.getInstance(result,record);
        mFragments.add(mIntroductionFragment);

        mTitles.add(getResources().getString(R.string.knowledge_introduce));
        initPagerAdapter();

        if (mKLDInfoAdapter != null) {
            mKifsvContent.setAdapter(mKLDInfoAdapter);
        }
    }

    private void initPagerAdapter() {
        if (getActivity() == null) {
            return;
        }

        // The adapter uses the activity's fragment manager. With this behavior, only the page
        // currently shown is moved to the resumed state.
        mKLDInfoAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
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

            // Pages are kept instead of being destroyed
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        };
    }


    private void getKnowledgePoints() {
        if (getActivity() == null) {
            return;
        }
        if (sRecord == null || sRecord.getRecord() == null) {
            Log.e(TAG, "getKnowledgePoints: record is null");
            return;
        }
        // Results are applied only while the fragment is added. An empty or null list changes
        // nothing, and failures are ignored.
        RequestUtil.getInstance().getKnowledgeItems(getActivity(), sRecord.getRecord().getChildId(), 7, new RequestUtil.RequestCallback<List<KnowledgeItemsResult.KnowledgePoint>>() {
            @Override
            public void success(List<KnowledgeItemsResult.KnowledgePoint> result) {
                // A reply that comes after the page left its screen is dropped.
                if (!isAdded()) {
                    return;
                }
                if (result != null && !result.isEmpty()) {
                    // First non-empty reply: the knowledge page becomes the next page. If
                    // recommendations already arrived, their page is appended right after it. For
                    // example, if recommendations come first they are held, and this reply then
                    // adds pages 1 and 2; if knowledge comes first it takes page 1 and the
                    // recommendation reply adds page 2.
                    if (mKnowledgePointsFragment == null) {
                        mKnowledgePointsFragment = CourseKnowledgePointsFragment.getInstance(result);
                        mFragments.add(mKnowledgePointsFragment);

                        mTitles.add(getResources().getString(R.string.knowledge_point));
                        if (mRecommendFragment != null) {
                            mFragments.add(mRecommendFragment);

                            mTitles.add(getResources().getString(R.string.related_suggestion));
                        }
                    } else {
                        // Later replies, such as the one from onResume, refresh the existing page
                        // instead of adding another tab.
                        mKnowledgePointsFragment.setKnowledgePointList(result);
                    }
                    mKifsvContent.refreshData();
                }
            }

            @Override
            public void fail(int errorCode, String error) {
            }
        });
    }

    private void getRecommendCourses() {
        if (getActivity() == null) {
            return;
        }
        if (sRecord == null || sRecord.getRecord() == null) {
            Log.e(TAG, "getRecommendList: record is null");
            return;
        }
        // Every non-empty reply replaces mRecommendFragment. The page is appended only if the
        // knowledge page is already in the list and its title is not yet present, so there is
        // never a second recommendation tab. Otherwise the knowledge reply appends it later.
        RequestUtil.getInstance().getRecommendList(getActivity(), sRecord.getRecord().getKldType(), sRecord.getRecord().getChildId(), new RequestUtil.RequestCallback<List<RecommendCourseListResult.RecommendCourse>>() {
            @Override
            public void success(List<RecommendCourseListResult.RecommendCourse> result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null && !result.isEmpty()) {
                    mRecommendFragment = CourseRecommendFragment.getInstance(result);

                    if (mKnowledgePointsFragment != null && mFragments.contains(mKnowledgePointsFragment) && !mTitles.contains(getResources().getString(R.string.related_suggestion))) {
                        mFragments.add(mRecommendFragment);
                        mTitles.add(getResources().getString(R.string.related_suggestion));
                        mKifsvContent.refreshData();
                    }
                }
            }

            @Override
            public void fail(int errorCode, String error) {
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is removed from its parent before stopLoading and destroy; when it has no
        // parent, none of these steps run and the field keeps its reference.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
                mWebView.stopLoading();
                mWebView.clearHistory();
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
        }
    }

    private void initViewListener() {

        // Page start marks the load start time and shows the bar; page finish reports the timing
        // and hides it. An error only hides the bar.
        mWebView.setOnWebChangeListener(new CustomWebView.OnWebChangeListener() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_WEB_VIEW_LOADING);
                mPbLinear.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                PagePerformanceReporter.getInstance().report(getContext(), PageFunctionType.FUNC_WEB_VIEW_LOADING);
                mPbLinear.setVisibility(View.GONE);
            }


            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                mPbLinear.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                mPbLinear.setProgress(newProgress);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // Returning null lets every request load normally from the network.
                return null;
            }
        });
    }

    /**
     * Back navigation first walks the web view's history, and it hands the press to the activity
     * only when there is no earlier page or the web view is gone.
     */
    public void backClick() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().onBackPressed();
        }
    }

        /**
         * showSwitch, isLike and buyNow have no behavior in this screen.
         */
        @Override
        public void showSwitch() {

        }

        @Override
        public void showComments(CourseDetailModel.Data resultData, BottomControlView.BottomViewControlListener
                listener){
            // Uses the listener passed in by the caller, not necessarily this fragment, for events
            // from the comment list.
            mCfvComments.setComments(resultData, listener);
            mCfvComments.setVisibility(View.VISIBLE);
        }

        @Override
        public void showCommentPost (CourseDetailModel.Data resultData, BottomControlView.BottomViewControlListener
                listener){
            // Posting needs the record, so without it the post view is not opened.
            if (sRecord == null || sRecord.getRecord() == null) {
                Log.e(TAG, "showCommentPost: record is null");
                return;
            }
            mCpvContent.setData(resultData, sRecord.getRecord(), listener);
            mCpvContent.setVisibility(View.VISIBLE);

        }

        @Override
        public void showCommentReplies (CourseDetailModel.Data resultData, CommentResult.Comment
                comment, BottomControlView.BottomViewControlListener listener){
            // The comment list is made visible as well, beneath the replies view.
            mCfvComments.setVisibility(View.VISIBLE);
            mCrfvReplies.setComments(resultData, comment, listener);
            mCrfvReplies.setVisibility(View.VISIBLE);

        }

        @Override
        public void showCommentReply (CourseDetailModel.Data resultData, CommentResult.Comment comment
                , BottomControlView.BottomViewControlListener listener){
            mCrvReply.setData(resultData, comment, listener);
            mCrvReply.setVisibility(View.VISIBLE);

        }

        @Override
        public void refreshComments () {
            mCfvComments.refresh();
            // Reloads the comment list overlay and then refetches the same comment page as
            // getComments. Here the count is always set from the total, even when the list is
            // empty, and failures leave the bar unchanged.
            RequestUtil.getInstance().getComments(getActivity(), sRecord.getRecord().getKldId(), 7, 0, 20, new RequestUtil.RequestCallback<CommentResult>() {
                @Override
                public void success(CommentResult result) {
                    // isDestroyed is only available from API 17. Below that, the result is applied
                    // without the check. A page that left its screen has no activity and drops it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        boolean destroyed = getActivity() == null || getActivity().isDestroyed();
                        if (destroyed) {
                            return;
                        }
                    }
                    if (result.getCommentlists() != null) {
                        mBcControl.setComments(result.getCommentlists());
                    } else {
                        mBcControl.setComments(new ArrayList<CommentResult.Comment>());
                    }
                    mBcControl.setCommentsNum(result.getTotalnum());
                }

                @Override
                public void fail(int errorCode, String error) {
                }
            });
        }

        @Override
        public void isLike ( boolean b){

        }

        @Override
        public void buyNow () {

        }

    /**
     * Holder serialized with Gson into the SCORM player's request parameter; it carries the report
     * endpoint and the learning record the player sends to it.
     */
    private static class ScormRequestModule {
        private String url;
        private LearningRecordReport params;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public LearningRecordReport getParams() {
            return params;
        }

        public void setParams(LearningRecordReport params) {
            this.params = params;
        }
    }

}
