/*
 * Shows a VR or AR training task as two swipeable tabs and lets the learner bind a headset by
 * scanning a QR code. start packs the record and task type into the intent, initView reads them
 * back and builds the tabs, and the scan button opens CaptureActivity for a result.
 * onActivityResult hands the scanned text to onVrQrScan, which extracts a device id, checks the
 * code's declared type against the task type, then asks the server to bind. The server's answer is
 * drawn as an overlay inside mRootRl, which both its own back button and onBackPressed dismiss.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.VrIntroFragment;
import com.zalmevik.hiclass.fragment.VrSectionFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.LearningRecordReport;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * vr/ar 辅导课程实训Activity
 */
public class CourseVrActivity extends BaseCompatActivity {

    /**
     * Expected hisType values; onVrQrScan maps task type 19 to AR and 20 to VR.
     */
    protected static final String KEY_TYPE_AR = "AR";
    protected static final String KEY_TYPE_VR = "VR";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_HIS_TYPE = "hisType";
    private static String TAG = CourseVrActivity.class.getSimpleName();
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    /**
     * Pages come from mFragments and titles from mTitles by the same index, so both lists must
     * hold the same count, filled in initView before the adapter is attached.
     */
    private final FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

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

        // Left empty without calling super, so a page swiped out of range keeps its fragment
        // instead of having FragmentPagerAdapter detach it.
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    };
    private RelativeLayout mRootRl;
    private LearningRecordReport mRecord;
    private LearningRecordUtil sRecord;
    /**
     * Task type from the intent, 0 when absent; it decides which hisType a scanned code may carry.
     */
    private int mTaskType;

    /**
     * The record must be non-null, since initView calls getRecord on it directly; type should be
     * 19 for AR or 20 for VR for a scan to ever bind.
     */
    public static void start(Context context, LearningRecordUtil record, int type) {
        Intent intent = new Intent(context, CourseVrActivity.class);
        intent.putExtra("record", record);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        setContentView(R.layout.activity_vr_details);
        initView();
    }

    @Override
    public void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_69eeff), true);
    }

    //初始化view
    private void initView() {
        mRootRl = findViewById(R.id.rl_root);
        SlidingTabLayout mStlContent = findViewById(R.id.stl_content);
        ViewPager mVpContent = findViewById(R.id.vp_content);
        View mScanBtn = findViewById(R.id.cl_btn_vr_qr);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        OutlineHelper.setRadius(mScanBtn, Utils.getDimen(6));
        // Opens the scanner for a result; the answer arrives in onActivityResult with
        // CaptureActivity.REQ_RESULT.
        mScanBtn.setOnClickListener(v -> CaptureActivity.launch(this, true));

        sRecord = (LearningRecordUtil) getIntent().getSerializableExtra("record");
        mTaskType = getIntent().getIntExtra("type", 0);
        mRecord = sRecord.getRecord();

        mFragments.add(VrIntroFragment.create(mRecord));
        mFragments.add(VrSectionFragment.create(mRecord));
        String[] titles = getResources().getStringArray(R.array.course_vr_detail_tab);
        Collections.addAll(mTitles, titles);
        mVpContent.setAdapter(mAdapter);
        mStlContent.setViewPager(mVpContent);
        // Opens on the second tab, the section list, rather than the intro.
        mStlContent.setCurrentTab(1);

        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(mRecord.getNoteTitle());
        TextView descTv = findViewById(R.id.tv_scan_desc);
        // Parent type 19 shows the AR scan hint; any other value shows the VR one.
        descTv.setText(mRecord.getParentType() == 19 ? R.string.qr_ar_desc : R.string.qr_vr_desc);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan from CaptureActivity is handled; a cancelled scan or another
        // request code does nothing here.
        if (resultCode == RESULT_OK && requestCode == CaptureActivity.REQ_RESULT) {
            String qrScan = data.getStringExtra("result");
            // mRootRl is the parent for the result overlay, and its context is this activity, so
            // the loading dialog and status bar calls in the static helpers reach it.
            onVrQrScan(mRootRl, mRecord.getTrainInfoId(), mRecord.getTaskId(), mTaskType, qrScan);
        }
    }

    //处理二维码
    public static void onVrQrScan(ViewGroup parent, long trainId, long taskId, int taskType, String qrScan) {
        // A null or empty id means the text had no usable hisVrDevice entry, so the learner sees
        // the invalid-code toast and nothing is sent.
        String deviceId = onScanVrDevice(qrScan);
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtils.showShortToast(R.string.qr_vr_invalid);
            return;
        }
        // Binding needs a typed code's hisType to equal the expected type. For example,
        // {"hisVrDevice":"x","hisType":"VR"} binds for taskType 20 but shows the mismatch toast
        // for 19.
        String hisType = getKeyHisType(qrScan);
        String type = "";
        if (taskType == 19) {
            type = KEY_TYPE_AR;
        } else if (taskType == 20) {
            type = KEY_TYPE_VR;
        }
        Log.i(TAG, "qrScan:" + qrScan + " > " + deviceId + " type:" + type + " taskType:" + taskType);
        // type stays "" for any task type other than 19 or 20, and then nothing binds. For an AR
        // or VR task a code with no hisType binds, and a typed code must equal type.
        if (!TextUtils.isEmpty(type) && (TextUtils.isEmpty(hisType) || TextUtils.equals(hisType, type))) {
            onVrDeviceBind(parent, trainId, taskId, deviceId);
        } else {
            ToastUtils.showShortToast(R.string.qr_device_mismatch);//校验设备是否一致
        }
    }

    /**
     * Returns the code's hisType value, or "" when the text is empty, lacks the key, or is not
     * valid JSON; "" lets the code bind to either task type.
     */
    private static String getKeyHisType(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jo = new JSONObject(result);
                //有类型字段，则表示只允许绑定对应一种类型结果
                if (jo.has(KEY_HIS_TYPE)) {
                    return jo.optString(KEY_HIS_TYPE);
                }
            }
        } catch (Throwable t) {
            Log.i(TAG, "onScanVrDevice error: " + t);
        }
        return "";
    }

    //扫描结果，处理是否是VR设备
    private static String onScanVrDevice(String result) {
        // Cheap text check for the quoted key before paying for a JSON parse; plain URLs or other
        // codes return null here.
        String regex = "\"hisVrDevice\"";
        if (!result.contains(regex))
            return null;
        try {
            JSONObject jo = new JSONObject(result);
            // Any parse failure also yields null, which the caller treats as an invalid code.
            return jo.getString("hisVrDevice");
        } catch (Throwable ignored) {
            return null;
        }
    }

    //VR设备接口绑定
    private static void onVrDeviceBind(ViewGroup parent, long trainId, long taskId, String deviceId) {
        // The dialog is shown only when the parent lives in a BaseCompatActivity; onVrDeviceTip
        // hides it on either outcome.
        if (parent.getContext() instanceof BaseCompatActivity) {
            ((BaseCompatActivity) parent.getContext()).showLoadingDialog();
        }
        RequestUtil.getInstance().bindVrDevice(deviceId, trainId, taskId, new RequestUtil.RequestCallback<Integer>() {
            @Override
            public void success(Integer result) {
                // The success result and the failure code share one path: onVrDeviceTip treats 0
                // as a bound device and any other value as a failure.
                onVrDeviceTip(parent, result);
            }

            @Override
            public void fail(int code, String msg) {
                onVrDeviceTip(parent, code);
            }
        });
    }

    //VR结果展示
    private static void onVrDeviceTip(ViewGroup parent, int code) {
        BaseCompatActivity act = null;
        if (parent.getContext() instanceof BaseCompatActivity) {
            act = (BaseCompatActivity) parent.getContext();
            act.hideLoadingDialog();
            StatusBarCompat.setStatusBarColor(act, ContextCompat.getColor(act, R.color.color_69eeff), true);
        }
        // Effectively final copy of act so the animation listener lambda can capture it.
        BaseCompatActivity fact = act;

        Log.i(TAG, "onVrDeviceTip:" + code);
        // With a parent given, inflate attaches the overlay to parent and returns parent itself,
        // so rl_tip is looked up from there.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vr_scan_result, parent);
        RelativeLayout ui = view.findViewById(R.id.rl_tip);
        // Code 0 keeps the layout's own success text and image; any other code swaps in the fail
        // image, with 500208 choosing the occupied message and every other code the generic
        // failure.
        if (code != 0) {
            TextView tv = ui.findViewById(R.id.tv_tip);
            tv.setText(code == 500208 ? R.string.vr_qr_scan_occupy : R.string.vr_qr_scan_fail);
            ImageView iv = ui.findViewById(R.id.iv_tip);
            iv.setImageResource(R.drawable.tip_vr_fail);
        }
        // Slides the overlay right by its own measured width over 200 ms, then removes it and
        // restores the activity's status bar color.
        ui.findViewById(R.id.iv_back).setOnClickListener(view1 -> ViewCompat.animate(ui)
            .translationX(ui.getMeasuredWidth())
            .setInterpolator(new AccelerateInterpolator())
            .setDuration(200)
            .setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                }

                @Override
                public void onAnimationEnd(View view) {
                    Utils.removeParent(ui);
                    if (fact != null)
                        fact.setStatusBarColor();
                }

                @Override
                public void onAnimationCancel(View view) {
                }
            }).start());
    }

    @Override
    public void onBackPressed() {
        // A present rl_tip means a result overlay is showing; back dismisses it through its own
        // back button instead of leaving the activity.
        RelativeLayout ui = findViewById(R.id.rl_tip);
        if (ui != null) {
            ui.findViewById(R.id.iv_back).performClick();
            return;
        }
        super.onBackPressed();
    }//重写返回按钮

}
