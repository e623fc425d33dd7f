/*
 * Shows a paged list of VR/AR editor items and binds a VR device by scanning a QR code. onCreate
 * builds the views and requests page 1. Pull-to-refresh resets the page and load-more advances it,
 * and each success appends to mData, which ItemAdapter reads directly. The scan button starts
 * CaptureActivity, and its result flows through onActivityResult, onVrQrScan and onScanVrDevice
 * into the bind request. onVrDeviceTip then adds a result overlay to the root, and the overlay's
 * back button or the system back key slides it out and removes it.
 */
package com.zalmevik.hiclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.model.VrEditorResult;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AREditorActivity extends BaseCompatActivity {
    private static final String TAG = "AREditorActivity";
    private SmartRefreshLayout mSrl;
    private RecyclerView mRv;
    private ViewGroup mNoResultCl;
    /**
     * The same list instance is handed to ItemAdapter, so every change here must be followed by an
     * adapter notify call for the list to stay in step.
     */
    private final List<VrEditorResult.Data> mData = new ArrayList<>();
    /**
     * One-based page index sent with each request; refresh sets it back to 1 and load-more
     * increments it before requesting.
     */
    private int mPageNo = 1;

    @Override
    public void setStatusBarColor() {
        // The same color is applied again in onVrDeviceTip, and this method is called again after
        // the overlay closes to restore it.
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_69eeff), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_editor);
        initView();
        // Runs after initView because the request callbacks use mSrl and mRv.
        request();
    }

    private void initView() {
        View scanBtn = findViewById(R.id.cl_btn_vr_qr);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        OutlineHelper.setRadius(scanBtn, Utils.getDimen(6));
        // The scan result returns through onActivityResult, which only handles
        // CaptureActivity.REQ_RESULT.
        scanBtn.setOnClickListener(v -> CaptureActivity.launch(this, true));
        mNoResultCl = findViewById(R.id.cl_no_result);

        mRv = findViewById(R.id.rv_content);
        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRv.setAdapter(new ItemAdapter(mData));
        int dp16 = Utils.getDimen(16);
        // Adds 16dp of space below every item, the last one included.
        mRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = dp16;
            }
        });

        mSrl = findViewById(R.id.srl);
        mSrl.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Page 1 makes the success path clear the list before adding, so a refresh
                // replaces the items rather than appending to them.
                mPageNo = 1;
                mNoResultCl.setVisibility(View.GONE);
                request();
            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {
                super.onFooterStartAnimator(footer, footerHeight, maxDragHeight);
                mPageNo++;
                request();
            }
        });
        mSrl.setEnableLoadMore(true);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView descTv;
        ImageView posterIv;
        TextView tagTv;

        ItemHolder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.tv_title);
            descTv = view.findViewById(R.id.tv_desc);
            posterIv = view.findViewById(R.id.iv_icon);
            tagTv = view.findViewById(R.id.tv_tag);

            OutlineHelper.setRadius(itemView, Utils.getDimen(8));
            OutlineHelper.setRadius(posterIv, Utils.getDimen(4));
        }

        /**
         * type 2 shows the VR poster and any other type shows the AR poster. status 0 gives a red
         * "unposted" tag, status 2 a green "post updated" tag, and any other status a green
         * "posted" tag.
         */
        void onBind(int position, VrEditorResult.Data data) {
            titleTv.setText(data.name);
            descTv.setText(descTv.getResources().getString(R.string.number_vr_exams, data.itemCount));
            posterIv.setImageResource(data.type == 2 ? R.drawable.ic_vr_poster : R.drawable.ic_ar_poster);
            tagTv.setBackgroundResource(data.status == 0 ? R.drawable.bg_red_poster_tag : R.drawable.bg_green_poster_tag);
            tagTv.setText(data.status == 0 ? R.string.unposted : (data.status == 2 ? R.string.post_updated : R.string.posted));
        }
    }

    static class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        final List<VrEditorResult.Data> mData;

        ItemAdapter(List<VrEditorResult.Data> data) {
            mData = data;
        }

        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vr_editor, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            holder.onBind(position, mData.get(position));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /**
     * Both callbacks finish the refresh and the load-more indicators, so the callback doesn't need
     * to know which gesture started the request.
     */
    private void request() {
        RequestUtil.getInstance().getVrEditorItems(mPageNo, new RequestUtil.RequestCallback<VrEditorResult>() {
            @Override
            public void success(VrEditorResult result) {
                mSrl.finishRefresh();
                mSrl.finishLoadMore();
                // A null or empty page is handled like a failed request, so on a refresh that
                // returns nothing the old items stay on screen.
                if (result != null && result.data != null && !result.data.isEmpty()) {
                    // Example: a refresh that returns 20 items clears the list, then inserts 20
                    // rows at 0; a later page of 15 items inserts 15 rows at position 20.
                    if (mPageNo == 1) {
                        mData.clear();
                        mRv.getAdapter().notifyDataSetChanged();
                    }
                    int size = mData.size();
                    mData.addAll(result.data);
                    mRv.getAdapter().notifyItemRangeInserted(size, result.data.size());
                } else {
                    onRequestFail();
                }
            }

            @Override
            public void fail(int code, String msg) {
                mSrl.finishRefresh();
                mSrl.finishLoadMore();
                onRequestFail();
            }
        });
    }

    /**
     * Once items are shown, an empty or failed page turns off further load-more. With no items,
     * the empty-state view appears instead; for example, a failed first page shows the empty view.
     */
    private void onRequestFail() {
        Log.i(TAG, "onRequestFail, fetched:" + mData.size());
        if (mData.size() > 0) {
            mSrl.setNoMoreData(true);
        } else {
            mNoResultCl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the scanner is handled, and it reads the "result" string
        // extra.
        if (Activity.RESULT_OK == resultCode && CaptureActivity.REQ_RESULT == requestCode) {
            String qrScan = data.getStringExtra("result");
            onVrQrScan(qrScan);
        }
    }

    public void onVrQrScan(final String qrScan) {
        String deviceId = onScanVrDevice(qrScan);
        Log.i(TAG, "qrScan:" + qrScan + " > " + deviceId);
        // A null or empty device id means the code wasn't a VR device code, so only a toast is
        // shown.
        if (!TextUtils.isEmpty(deviceId)) {
            onVrDeviceBind(deviceId);
        } else {
            ToastUtils.showShortToast(R.string.qr_vr_invalid);
        }
    }

    // Extracts the device id from a scanned JSON payload, or null if it is not a VR device code.
    private static String onScanVrDevice(String result) {
        // The substring test skips JSON parsing for codes that don't mention the key. Any parse or
        // lookup exception also returns null.
        String regex = "\"hisVrDevice\"";
        if (!result.contains(regex)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            return jsonObject.getString("hisVrDevice");
        } catch (Throwable ignore) {
        }
        return null;
    }

    private void onVrDeviceBind(String deviceId) {
        // The dialog is hidden in onVrDeviceTip, which runs on both the success and the fail path.
        showLoadingDialog();
        RequestUtil.getInstance().bindVrEditorDevice(deviceId, new RequestUtil.RequestCallback<Integer>() {
            @Override
            public void success(Integer result) {
                onVrDeviceTip(result);
            }

            @Override
            public void fail(int code, String msg) {
                // 0 means success in onVrDeviceTip, so a fail with code 0 is changed to -1 and
                // can't show the success text.
                onVrDeviceTip(code == 0 ? -1 : code);
            }
        });
    }

    /**
     * Code 0 shows the success text. 500208 shows the "occupied" text with the fail icon, and any
     * other code shows the generic fail text and icon.
     */
    private void onVrDeviceTip(int code) {
        hideLoadingDialog();
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_69eeff), true);
        Log.i(TAG, "onVrDeviceTip:" + code);
        ViewGroup parent = findViewById(R.id.rl_root);
        // With a parent passed in, inflate attaches the layout to rl_root and returns rl_root
        // itself, so rl_tip is looked up from there.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vr_scan_result, parent);
        RelativeLayout ui = v.findViewById(R.id.rl_tip);
        TextView tv = ui.findViewById(R.id.tv_tip);
        if (code != 0) {
            tv.setText(code == 500208 ? R.string.vr_qr_scan_occupy : R.string.vr_qr_scan_fail);
            ImageView iv = ui.findViewById(R.id.iv_tip);
            iv.setImageResource(R.drawable.tip_vr_fail);
        } else {
            tv.setText(R.string.vr_qr_scan_editor_success);
        }

        // Slides the overlay right by its own measured width over 200 ms with an accelerating
        // curve. When the animation ends, the overlay is removed and the page's status bar color
        // is set again.
        ui.findViewById(R.id.iv_back).setOnClickListener(v2 -> ViewCompat.animate(ui).translationX(ui.getMeasuredWidth())
                .setInterpolator(new AccelerateInterpolator()).setDuration(200).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        Utils.removeParent(ui);
                        setStatusBarColor();
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                }).start());
    }

    @Override
    public void onBackPressed() {
        // rl_tip exists in the view tree only while an overlay is attached, so back closes the
        // overlay with its animation before it can leave the activity.
        RelativeLayout ui = findViewById(R.id.rl_tip);
        if (ui != null) {
            ui.findViewById(R.id.iv_back).performClick();
        } else {
            super.onBackPressed();
        }
    }
}
