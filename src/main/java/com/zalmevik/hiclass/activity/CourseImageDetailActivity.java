/*
 * Loads the detail for the course record passed in the launching intent and puts either an image
 * detail fragment or a pay-info fragment into ll_container. getData requests the detail, and its
 * callback picks the fragment. Error codes 40005 and 40009 instead hide the container and show the
 * no-auth panel with the server message. Fragment swaps go through mStateEnable and mPendingShow:
 * a show call made outside the resumed window is parked as one pending runnable and runs on the
 * next onResume. Page timing is reported around the request under FUNC_SECONDARY_PAGE. The pay
 * fragment's onPaySuccess switches the page to the image fragment.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.CourseImageDetailFragment;
import com.zalmevik.hiclass.fragment.CoursePayInfoDetailFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.RightsUtil;

public class CourseImageDetailActivity extends BaseCompatActivity implements CoursePayInfoDetailFragment.OnPaySuccessListener {
    /**
     * Holds the "record" extra; onNewIntent replaces it when the activity is reused for another
     * course.
     */
    private LearningRecordUtil sRecord;
    /**
     * The same instance is passed to both fragment factories and is updated in place through
     * setData rather than replaced.
     */
    private CourseDetailModel mCourseDetail = new CourseDetailModel();
    private CoursePayInfoDetailFragment mPayInfoDetailFragment;
    private CourseImageDetailFragment mImageDetailFragment;
    /**
     * True only from onResume until onStop or onSaveInstanceState. Fragment commits are deferred
     * to the next onResume outside that window, because committing after the state is saved throws
     * IllegalStateException.
     */
    private boolean mStateEnable = false;
    /**
     * Holds at most one deferred show call. A newer deferral overwrites an older one, so only the
     * latest choice runs on resume.
     */
    private Runnable mPendingShow;
    private RelativeLayout mRlNoAuth;
    private TextView mTvNoAuth;
    private ImageView mIvNoAuthBack;
    private LinearLayout mLlContainer;

    /**
     * 跳转到图文详情页面页面
     */
    public static void start(Context context, LearningRecordUtil record) {
        context.startActivity(new Intent(context, CourseImageDetailActivity.class).putExtra("record", record));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sRecord = (LearningRecordUtil) intent.getSerializableExtra("record");
        // Clears the previous course's data before requesting the new record, so the callback does
        // not see stale detail.
        mCourseDetail.setData(null);
        getData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Key FUNC_SECONDARY_PAGE must match the key used for the network start and end times in
        // getData.
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        setContentView(R.layout.activity_course_image_detail);
        mRlNoAuth = findViewById(R.id.rl_no_auth);
        mTvNoAuth = findViewById(R.id.iv_no_auth_info);
        mLlContainer = findViewById(R.id.ll_container);
        mIvNoAuthBack = findViewById(R.id.iv_no_auth_back);
        mIvNoAuthBack.setOnClickListener(view -> finish());
        sRecord = (LearningRecordUtil) getIntent().getSerializableExtra("record");
        showImageDetailFragment();
        // No show is pending when onCreate ends, so the first fragment committed comes from the
        // getData callback (or from onPaySuccess).
        mPendingShow = null;
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the pending call runs, so that call commits instead of parking
        // itself again.
        mStateEnable = true;
        if (mPendingShow != null) {
            Runnable pending = mPendingShow;
            // The field is cleared before running the call, so the same call cannot run twice.
            mPendingShow = null;
            pending.run();
        }
    }

    @Override
    protected void onStop() {
        // The flag is cleared before super runs, so any callback arriving from here on defers its
        // fragment swap.
        mStateEnable = false;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mStateEnable = false;
        super.onSaveInstanceState(outState);
    }


    private void getData() {
        // No request is made without a record and its inner record, and the container then stays
        // empty.
        if(sRecord != null && sRecord.getRecord() != null) {
            PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
            RequestUtil.getInstance().getCourseKldDetail(this,
                    sRecord.getRecord(), new RequestUtil.RequestCallback<CourseDetailModel.Data>() {
                        @Override
                        public void success(CourseDetailModel.Data data) {
                            PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                            // isDestroyed exists only from API 17. On older versions this guard is
                            // skipped and the callback continues.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                                return; // already destroyed
                            }
                            // Missing data or base info still shows the image fragment, built from
                            // whatever mCourseDetail already holds.
                            if(data == null || data.getBaseInfo() == null){
                                showImageDetailFragment();
                            } else {
                                mCourseDetail.setData(data);
                                CourseDetailModel.BaseInfo baseInfo = data.getBaseInfo();
                                // The pay page appears only when both record ids are 0 or below
                                // and the right type is RIGHT_NO_RIGHT. For example, trainInfoId
                                // 0, courseKLDId 0 and no right leads to showPayInfoFragment,
                                // while courseKLDId 7 alone is enough for the image fragment.
                                if (sRecord.getRecord().getTrainInfoId() > 0 || sRecord.getRecord().getCourseKLDId() > 0 || baseInfo.getRightType() != RightsUtil.RightType.RIGHT_NO_RIGHT) {
                                    showImageDetailFragment();
                                } else {
                                    // 开通权益
                                    showPayInfoFragment();
                                }
                            }
                        }
                        @Override
                        public void fail(int code, String message) {
                            PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                                return; // already destroyed
                            }
                            // Only these two codes switch to the no-auth panel. Any other failure
                            // leaves the page as it is.
                            if(code == 40005 || code == 40009){
                                mRlNoAuth.setVisibility(View.VISIBLE);
                                mTvNoAuth.setText(message);
                                mLlContainer.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }


    /**
     * 显示权益详情
     */
    public void showPayInfoFragment() {
        if(!mStateEnable){
            mPendingShow = this::showPayInfoFragment;
            return;
        }
        // The pay fragment is created once and reused on later calls, unlike the image fragment,
        // which is rebuilt on every call.
        if(mPayInfoDetailFragment == null){
            mPayInfoDetailFragment = CoursePayInfoDetailFragment.getInstance(this, mCourseDetail, sRecord);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whichever fragment currently fills ll_container before adding this one.
        transaction.replace(R.id.ll_container, mPayInfoDetailFragment);
        transaction.commit();
    }

    /**
     * 显示课程图片列表
     */
    public void showImageDetailFragment() {
        if(!mStateEnable){
            mPendingShow = this::showImageDetailFragment;
            return;
        }
        // A fresh fragment on each call is built from the current mCourseDetail and sRecord, for
        // example after a new intent or a successful payment.
        mImageDetailFragment = CourseImageDetailFragment.getInstance(mCourseDetail, sRecord);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.ll_container, mImageDetailFragment);
        transaction.commit();
    }

    /**
     * Goes through the same deferral as any other show call, so a payment reported while the state
     * is saved is applied on the next resume.
     */
    @Override
    public void onPaySuccess() {
        showImageDetailFragment();
    }
}
