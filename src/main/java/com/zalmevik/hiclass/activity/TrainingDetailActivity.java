/*
 * Shows one training's detail page: a header with progress, credits and rank, a list of stages,
 * and a top-bar action card offering sync, description and share. `start` stores the training id
 * and status both in static fields and as intent extras, and `onCreate`/`onResume` copy the extras
 * back into those fields. Each `onResume` runs `getData`, which fires three separate requests
 * (detail, stage list, position); their callbacks fill the header and list in whatever order they
 * return. `onStop` saves which stages are expanded to a disk cache, and the next stage-list load
 * reapplies that state.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.TrainingDetailAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.SyncProgressResult;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.model.TrainingDetailResult;
import com.zalmevik.hiclass.util.DiskLRUCacheUtil;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.view.SyncProgressTipDialog;
import com.zalmevik.hiclass.view.TrainingDescriptionView;

import java.util.ArrayList;
import java.util.List;

/**
 * One `onClick` serves the back, more, sync, description and share views, branching on the clicked
 * view's id.
 */
public class TrainingDetailActivity extends BaseCompatActivity implements View.OnClickListener {
    private RecyclerView mRvContent;
    private RelativeLayout mRlTitle;
    private View mVBg;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private ImageView mIvMore;
    private CardView mCvAction;
    private TextView mTvSync;
    private TextView mTvDescription;
    private TextView mTvShare;
    private TrainingDescriptionView mTdvContent;
    private TextView mHeaderTvTitle;
    private TextView mHeaderTvTime;
    private TextView mHeaderTvAssignor;
    private TextView mHeaderTvProgress;
    private ProgressBar mHeaderPbProgress;
    private TextView mHeaderTvCreditTotal;
    private TextView mHeaderTvCreditCompulsory;
    private TextView mHeaderTvCreditElective;
    private TextView mHeaderTvPosition;

    private LinearLayoutManager mLlManager;
    private TrainingDetailAdapter mAdapter;
    private View mHeaderView;

    /**
     * Null until the detail request succeeds; the position callback and the description click both
     * check it before use.
     */
    private TrainingDetailResult.Data mData;
    /**
     * Rank returned by the position request; 0 (the initial value) or any negative value is shown
     * as "-".
     */
    private int mPosition;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, never reassigned,
     * and `onStop` casts each element to `TrainingDetailListResult.Data`.
     */
    private ArrayList<BaseNode> mList;

    private SyncProgressTipDialog mSyncProgressTipDialog;

    /**
     * Holds the activity so request callbacks, where `this` is the anonymous callback, can still
     * show toasts.
     */
    private Context mContext;

    /**
     * The id and status are kept in static fields and also sent as intent extras; each screen
     * restores them from its own intent when it is created or resumed.
     */
    private static long sId;
    private static int sStatus;

    private static final String EXTRA_ID = "id";
    private static final String EXTRA_STATUS = "status";

    /**
     * Opens the page with status 1, which leaves sync and share enabled and shows real progress
     * values.
     */
    public static void start(Context context, final long id) {
        start(context, id, 1);
    }

    /**
     * A status of 2 greys out sync and share and makes the header show "0" progress and "-" for
     * earned credits and rank.
     */
    public static void start(Context context, final long id, final int status) {
        sId = id;
        sStatus = status;
        Intent intent = new Intent(context, TrainingDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_STATUS, status);
        context.startActivity(intent);
    }

    /**
     * Field setup happens before `onCreate`, so `mList` is never null afterwards and the layout
     * manager exists before the `RecyclerView` is looked up.
     */
    public TrainingDetailActivity() {
        mLlManager = new LinearLayoutManager(this);
        mData = null;
        mPosition = 0;
        mList = new ArrayList<>();
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the page timing; `getData` later records the network start and end for the same
        // page type.
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
        // If an extra is missing, the last value stored by `start` is kept as the fallback.
        sId = getIntent().getLongExtra(EXTRA_ID, sId);
        sStatus = getIntent().getIntExtra(EXTRA_STATUS, sStatus);
        setContentView(R.layout.activity_training_detail);

        mRvContent = findViewById(R.id.rv_content);
        mRlTitle = findViewById(R.id.rl_title);
        mVBg = findViewById(R.id.v_bg);
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mIvMore = findViewById(R.id.iv_more);
        mCvAction = findViewById(R.id.cv_action);
        mTvSync = findViewById(R.id.tv_sync);
        mTvDescription = findViewById(R.id.tv_description);
        mTvShare = findViewById(R.id.tv_share);
        mTdvContent = findViewById(R.id.tdv_content);

        mIvBack.setOnClickListener(this);
        mIvMore.setOnClickListener(this);
        mTvSync.setOnClickListener(this);
        mTvDescription.setOnClickListener(this);
        mTvShare.setOnClickListener(this);

        // Sync and share are disabled and shown in the muted colour only for status 2; other
        // statuses keep the layout defaults.
        if (sStatus == 2) {
            mTvSync.setEnabled(false);
            mTvSync.setTextColor(getResources().getColor(R.color.color_black50));
            mTvShare.setEnabled(false);
            mTvShare.setTextColor(getResources().getColor(R.color.color_black50));
        }

        mRvContent.setLayoutManager(mLlManager);
        mAdapter = new TrainingDetailAdapter(true);
        mRvContent.setAdapter(mAdapter);

        // Inflated against the `RecyclerView` but not attached, so the adapter can own it as a
        // header; as the header it sits at adapter position 0, which the scroll listener relies
        // on.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.item_training_detail_header, mRvContent, false);
        mHeaderTvTitle = mHeaderView.findViewById(R.id.tv_title);
        mHeaderTvTime = mHeaderView.findViewById(R.id.tv_time);
        mHeaderTvAssignor = mHeaderView.findViewById(R.id.tv_assignor);
        mHeaderTvProgress = mHeaderView.findViewById(R.id.tv_progress);
        mHeaderPbProgress = mHeaderView.findViewById(R.id.pb_progress);
        mHeaderTvCreditTotal = mHeaderView.findViewById(R.id.tv_credit_total);
        mHeaderTvCreditCompulsory = mHeaderView.findViewById(R.id.tv_credit_compulsory);
        mHeaderTvCreditElective = mHeaderView.findViewById(R.id.tv_credit_elective);
        mHeaderTvPosition = mHeaderView.findViewById(R.id.tv_position);
        mAdapter.addHeaderView(mHeaderView);

        // A spacer footer, so the last stage is not flush with the bottom edge.
        View footer = LayoutInflater.from(this).inflate(R.layout.item_footer_margin, mRvContent, false);
        mAdapter.addFooterView(footer);

        // Fades in the title background as the header scrolls out of view
        mRvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mLlManager.findFirstVisibleItemPosition() == 0) {
                    View v = mLlManager.findViewByPosition(0);
                    if (v != null) {
                        // The header's top going negative drives the fade. Example: y = -30 gives
                        // alpha 0.5, and y = -60 or lower is clamped to 1. Once the header is no
                        // longer the first visible item, the background is fully opaque.
                        float alpha = -v.getY() / 60f;
                        if (alpha > 1f) {
                            alpha = 1f;
                        }
                        mVBg.setAlpha(alpha);
                    }
                } else {
                    mVBg.setAlpha(1f);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary), false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mList != null) {
            List<String> expandSections = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                TrainingDetailListResult.Data data = (TrainingDetailListResult.Data) mList.get(i);
                if (data.isExpanded()) {
                    expandSections.add(String.valueOf(data.getStageId()));
                }
            }
            // Keyed by the same training id that `getData` reads back, with 0 as the second key in
            // both places.
            DiskLRUCacheUtil.setCacheExpandSections(this, getIntent().getLongExtra(EXTRA_ID, sId), 0, expandSections);
        }
    }

    /**
     * A one-time guide: the preference flag is cleared right after the first display, so later
     * syncable loads skip the dialog.
     */
    public void showSyncProgressGuide() {
        if (SPUtil.getInstance().isFirstSyncProgress()) {
            showSyncProgressTipDialog();
            SPUtil.getInstance().setIsfirstsyncprogress(false);
        }
    }

    /**
     * Reuses a single dialog instance across calls and re-applies its listener and cancel rules
     * before each show.
     */
    private void showSyncProgressTipDialog() {
        if (mSyncProgressTipDialog == null) {
            mSyncProgressTipDialog = new SyncProgressTipDialog(this);
        }
        mSyncProgressTipDialog.setCanceledOnTouchOutside(false);
        mSyncProgressTipDialog.setCancelable(true);

        mSyncProgressTipDialog.setCustomDialogListener(new SyncProgressTipDialog.OnCustomDialogListener() {
            @Override
            public void cancle() {
            }
        });

        Window win = mSyncProgressTipDialog.getWindow();
        // Pins the tip near the top-right menu button.
        win.setGravity(Gravity.RIGHT | Gravity.TOP);
        WindowManager.LayoutParams lp = win.getAttributes();
        // The window is stretched to full size and shifted by the two dimension offsets, so the
        // tip content sits relative to the top-right corner.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.x = (int) getResources().getDimension(R.dimen.webdemen_13);
        lp.y = (int) getResources().getDimension(R.dimen.webdemen_33);

        mSyncProgressTipDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sId = getIntent().getLongExtra(EXTRA_ID, sId);
        sStatus = getIntent().getIntExtra(EXTRA_STATUS, sStatus);
        getData();
    }

    /**
     * The three requests are independent and may finish in any order. The rank text is written by
     * both the detail and position callbacks using the same format, so whichever arrives last sets
     * the final text.
     */
    private void getData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
        RequestUtil.getInstance().getTrainingDetail(this, sId, new RequestUtil.RequestCallback<TrainingDetailResult.Data>() {
            @Override
            public void success(TrainingDetailResult.Data result) {
                mData = result;
                if (mData != null) {
                    mHeaderTvTitle.setText(mData.getTrainName());
                    mHeaderTvTime.setText(ExamUtil.getTrainingDetailDuration(TrainingDetailActivity.this, mData.getStartTime(), mData.getEndTime(), true));
                    // Shows the leader names when present, otherwise falls back to the assigner.
                    mHeaderTvAssignor.setText(getResources().getString(R.string.principal_s, TextUtils.isEmpty(mData.getLeaderNames()) ? mData.getAssigner() : mData.getLeaderNames()));
                    mHeaderTvProgress.setText(getResources().getString(R.string.study_progress_s, sStatus == 2
                            ? "0"
                            : ExamUtil.getScoreString(mData.getProgress())));
                    // The bar takes the progress value cast to an int; the text beside it uses the
                    // score formatting instead.
                    mHeaderPbProgress.setProgress(sStatus == 2 ? 0 : (int) mData.getProgress());

                    // Each credit pair shows "-" for a zero or hidden value. Example: completed 0
                    // of 12 gives "-/12", completed 3 of 0 gives "3/-", and status 2 with 12 total
                    // gives "-/12".
                    String completedCredit = sStatus == 2 || mData.getCompletedCredit() == 0
                            ? "-"
                            : String.valueOf(mData.getCompletedCredit());
                    String totalCredit = mData.getTotalCredit() == 0 ? "-" : String.valueOf(mData.getTotalCredit());
                    mHeaderTvCreditTotal.setText(completedCredit + "/" + totalCredit);

                    completedCredit = sStatus == 2 || mData.getCompulsoryCurrentCredit() == 0
                            ? "-"
                            : String.valueOf(mData.getCompulsoryCurrentCredit());
                    totalCredit = mData.getCompulsoryTotalCredit() == 0 ? "-" : String.valueOf(mData.getCompulsoryTotalCredit());
                    mHeaderTvCreditCompulsory.setText(completedCredit + "/" + totalCredit);

                    completedCredit = sStatus == 2 || mData.getElectiveCurrentCredit() == 0
                            ? "-"
                            : String.valueOf(mData.getElectiveCurrentCredit());
                    totalCredit = mData.getElectiveTotalCredit() == 0 ? "-" : String.valueOf(mData.getElectiveTotalCredit());
                    mHeaderTvCreditElective.setText(completedCredit + "/" + totalCredit);
                    // If the position request has not returned yet, `mPosition` is still 0 and
                    // this shows "-/total"; the position callback overwrites it later.
                    mHeaderTvPosition.setText((sStatus == 2 || mPosition <= 0 ? "-" : mPosition) + "/" + mData.getTotalNum());
                    // The sync entry is visible only for syncable trainings, and only those
                    // trigger the first-time guide.
                    mTvSync.setVisibility(mData.isSync() ? View.VISIBLE : View.GONE);
                    mTdvContent.setData(mData);
                    if (mData.isSync()) {
                        showSyncProgressGuide();
                    }
                }
            }

            @Override
            public void fail(int code, String msg) {
                // On a failed detail load the title background is made opaque, so the bar stays
                // readable over an empty header.
                mVBg.setAlpha(1f);
            }
        });
        RequestUtil.getInstance().getTrainingDetailList(this, sId, new RequestUtil.RequestCallback<List<TrainingDetailListResult.Data>>() {
            @Override
            public void success(List<TrainingDetailListResult.Data> result) {
                // The network end time is recorded on both success and failure, so a failed load
                // still closes the timing.
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
                if (result == null) {
                    return;
                }
                mList.clear();
                // Cached ids restore the expanded groups; with no cached ids, the expanded flags
                // from the server are kept untouched.
                List<String> expandSections = DiskLRUCacheUtil.getCachedExpandSections(TrainingDetailActivity.this, sId, 0);
                if (!expandSections.isEmpty()) {
                    for (int i = 0; i < result.size(); i++) {
                        TrainingDetailListResult.Data data = result.get(i);
                        data.setExpanded(expandSections.contains(String.valueOf(data.getStageId())));
                    }
                }
                mList.addAll(result);
                mAdapter.setNewData(mList);
                // The terminated flag is read from the first stage only and is false for an empty
                // list.
                mAdapter.setDataAndStatus(sId, -1, -1, sStatus, result.size() > 0 && result.get(0).isTerminated());
                mAdapter.notifyDataSetChanged();
                // Replays the list's layout animation on each refresh.
                mRvContent.scheduleLayoutAnimation();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
            }
        });

        RequestUtil.getInstance().getTrainingPosition(this, sId, new RequestUtil.RequestCallback<Integer>() {

            @Override
            public void success(Integer result) {
                mPosition = result;
                if (mData != null) {
                    // Same rank format as the detail callback; without detail data yet, the total
                    // is shown as "-".
                    mHeaderTvPosition.setText((sStatus == 2 || mPosition <= 0 ? "-" : mPosition + "") + "/" + mData.getTotalNum());
                } else {
                    mHeaderTvPosition.setText((sStatus == 2 || mPosition <= 0 ? "-" : mPosition + "") + "/-");
                }
            }

            @Override
            public void fail(int code, String msg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_more) {
            // Toggles the action card open or closed; every menu action below also closes it.
            mCvAction.setVisibility(mCvAction.isShown() ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_sync) {
            mCvAction.setVisibility(View.GONE);
            // A successful sync that reports changes reloads all three requests; an unchanged
            // result only shows a toast.
            RequestUtil.getInstance().syncProgress(this, sId, new RequestUtil.RequestCallback<SyncProgressResult>() {
                @Override
                public void success(SyncProgressResult result) {
                    if (result.isSynced()) {
                        getData();
                        Toast.makeText(mContext, R.string.sync_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.no_need_to_sync, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    Toast.makeText(mContext, R.string.failed_to_sync, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (id == R.id.tv_description) {
            mCvAction.setVisibility(View.GONE);
            // The description view already received the data in the detail callback, so it is
            // shown only once that data exists.
            if (mData != null) {
                mTdvContent.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, R.string.fail_to_obtain_data, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.tv_share) {
            mCvAction.setVisibility(View.GONE);
            // Passes the currently loaded detail and rank to the share screen.
            TrainingShareActivity.start(this, mData, mPosition);
        }
    }
}
