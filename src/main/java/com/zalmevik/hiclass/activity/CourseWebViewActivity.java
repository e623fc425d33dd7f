/*
 * Shows a course page for the learning record passed in the "record" extra, choosing between a web
 * detail fragment and a pay info fragment in the container. onCreate reads the record and calls
 * getData, which requests the course detail. The callback fills mCourseDetail and picks a
 * fragment, or shows the no-auth panel for two error codes. Every fragment swap goes through the
 * two show methods, which queue themselves in mPendingShow until onResume while the state flag is
 * off. A successful payment reported by the pay fragment switches the container to the web detail
 * fragment.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.CoursePayInfoDetailFragment;
import com.zalmevik.hiclass.fragment.CourseWebDetailFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.RightsUtil;

public class CourseWebViewActivity extends BaseCompatActivity implements CoursePayInfoDetailFragment.OnPaySuccessListener {
    private static final String TAG = CourseWebViewActivity.class.getSimpleName();

    private RelativeLayout mRlNoAuth;
    private LinearLayout mLlContainer;
    private ImageView mIvNoAuthBack;
    private TextView mTvNoAuth;
    private CourseWebDetailFragment mWebDetailFragment;
    private CoursePayInfoDetailFragment mPayInfoDetailFragment;
    private CourseDetailModel mCourseDetail = new CourseDetailModel();

    private LearningRecordUtil sRecord;

    /**
     * The record is put as a Serializable extra under "record", the same key onCreate reads back,
     * so the two keys must change together.
     */
    public static void start(Context context,LearningRecordUtil record) {
        context.startActivity(new Intent(context, CourseWebViewActivity.class).putExtra("record",record));
    }

    /**
     * True only between onResume and onStop or onSaveInstanceState. While it is false the show
     * methods only remember the request, which onResume replays, so commit() is never called after
     * state has been saved, which would throw IllegalStateException.
     */
    private boolean mStateEnable = false;

    /**
     * Holds at most one deferred show request; a later call made while the state is disabled
     * replaces an earlier one, and onResume runs whichever is left.
     */
    private Runnable mPendingShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        setContentView(R.layout.activity_course_webview);
        mRlNoAuth = (RelativeLayout) findViewById(R.id.rl_no_auth);
        mLlContainer = (LinearLayout) findViewById(R.id.ll_container);
        mIvNoAuthBack = (ImageView) findViewById(R.id.iv_no_auth_back);
        mTvNoAuth = (TextView) findViewById(R.id.iv_no_auth_info);
        mIvNoAuthBack.setOnClickListener((v) -> {
            finish();
        });
        sRecord = (LearningRecordUtil) getIntent().getSerializableExtra("record");
        // mStateEnable is still false in onCreate, so this call only queues itself and the next
        // line discards it. The fragment first shown is the one chosen when the request answers,
        // and it is replayed in onResume if the answer arrives before that.
        showWebDetailFragment();
        mPendingShow = null;
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStateEnable = true;
        if (mPendingShow != null) {
            // The field is cleared before running, so anything the runnable queues is not wiped
            // out afterwards.
            Runnable pending = mPendingShow;
            mPendingShow = null;
            pending.run();
        }
    }

    @Override
    protected void onStop() {
        // The flag is cleared before the superclass call, so no show method commits once stopping
        // has begun.
        mStateEnable = false;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mStateEnable = false;
        super.onSaveInstanceState(outState);
    }

    private void getData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        // Without a record or its inner record nothing is requested and no fragment is chosen;
        // only the error log shows the cause.
        if (sRecord != null && sRecord.getRecord() != null) {
            RequestUtil.getInstance().getCourseKldDetail(this, sRecord.getRecord(), new RequestUtil.RequestCallback<CourseDetailModel.Data>() {
                @Override
                public void success(CourseDetailModel.Data result) {
                    PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                    if (null != result && null != result.getBaseInfo()) {
                        // mCourseDetail is filled before either show method runs, because both
                        // hand it to the fragment they create.
                        mCourseDetail.setData(result);
                        CourseDetailModel.BaseInfo baseInfo = result.getBaseInfo();
                        // Web detail is chosen when the record has a positive train info id or
                        // course KLD id, or when the right type is anything but RIGHT_NO_RIGHT.
                        // For example, ids 0 and 0 with RIGHT_NO_RIGHT lead to the pay page. A
                        // null result or base info also falls back to web detail.
                        if (sRecord.getRecord().getTrainInfoId() > 0 || sRecord.getRecord().getCourseKLDId() > 0 || baseInfo.getRightType() != RightsUtil.RightType.RIGHT_NO_RIGHT) {
                            showWebDetailFragment();
                        } else {
                            showPayInfoFragment();
                        }
                    } else {
                        showWebDetailFragment();
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                    // isDestroyed exists only from API 17, so older devices skip this check and go
                    // on to touch the views.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                        return;
                    }
                    // Only codes 40005 and 40009 change the screen, replacing the container with
                    // the no-auth panel and the server's message; any other failure leaves the
                    // page as it is.
                    if (code == 40005 || code == 40009) {
                        mRlNoAuth.setVisibility(View.VISIBLE);
                        mTvNoAuth.setText(msg);
                        mLlContainer.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            Log.e(TAG, "getData: sRecord is null, cannot get course data");
        }
    }

    public void showPayInfoFragment() {
        if(!mStateEnable) {
            mPendingShow = this::showPayInfoFragment;
            return;
        }
        // Created once and reused, so later calls add the same instance again; the activity itself
        // is passed in as the payment success listener.
        if (mPayInfoDetailFragment == null) {
            mPayInfoDetailFragment = CoursePayInfoDetailFragment.getInstance(this, mCourseDetail, sRecord);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment the container holds, so only one of the two fragments
        // is attached at a time.
        fragmentTransaction.replace(R.id.ll_container, mPayInfoDetailFragment);
        fragmentTransaction.commit();
    }

    public void showWebDetailFragment() {
        if(!mStateEnable) {
            mPendingShow = this::showWebDetailFragment;
            return;
        }
        if (mWebDetailFragment == null) {
            mWebDetailFragment = CourseWebDetailFragment.getInstance(mCourseDetail, sRecord);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.ll_container, mWebDetailFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onPaySuccess() {
        // After payment the web fragment replaces the pay fragment through the same deferred path,
        // and it is created now if it was never built.
        showWebDetailFragment();
    }
}
