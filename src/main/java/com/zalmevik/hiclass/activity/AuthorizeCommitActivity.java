/*
 * Screen with two modes: submitting an application by choosing an auditor for each node, or
 * showing an existing application's audit progress with pull-to-refresh and an urge action.
 * Callers launch it through start, which stores its arguments in static fields before sending an
 * empty Intent. onCreate reads them and picks the mode from whether sId is positive. In commit
 * mode, auditors chosen on another screen come back through onActivityResult and are written onto
 * the shown nodes, which onClick then turns into the submit request. In progress mode, getData
 * fetches the nodes and replaces the list on each refresh.
 */
package com.zalmevik.hiclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.AuditorProcessAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ApplyNodeModel;
import com.zalmevik.hiclass.model.AuditResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AuthorizeCommitActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Launch arguments are kept in static fields, not Intent extras, so each call to start
     * overwrites the values used by the open screen.
     */
    private static long sApplyId;
    private static String sApplyName;
    private static long sTrainId;
    private static long sId;
    /**
     * In commit mode this is the data passed by the caller; in progress mode each successful fetch
     * replaces it.
     */
    private static AuditResult.Data sData;

    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvCommit;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvContent;
    private View mVUrgeBg;
    private TextView mTvUrge;

    private LinearLayoutManager mLlManager;
    private AuditorProcessAdapter mAdapter;
    /**
     * The adapter is given this same list, so it is changed in place and then followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private List<AuditResult.Node> mList = new ArrayList<>();

    /**
     * Passing id 0 selects commit mode in onCreate.
     */
    public static void startApply(Activity activity, long applyId, String applyName, long trainId, AuditResult.Data data) {
        start(activity, 0, applyId, applyName, trainId, data);
    }

    /**
     * A positive id selects progress mode; the apply fields are reset to 0 or null so no stale
     * commit data is kept.
     */
    public static void showProgress(Activity activity, long id) {
        start(activity, id, 0, null, 0, null);
    }

    public static void start(Activity activity, long id, long applyId, String applyName, long trainId, AuditResult.Data data) {
        sId = id;
        sApplyId = applyId;
        sApplyName = applyName;
        sTrainId = trainId;
        sData = data;
        Intent intent = new Intent(activity, AuthorizeCommitActivity.class);
        // Request code 110 goes back to the caller's own onActivityResult, where RESULT_OK signals
        // a submitted application.
        activity.startActivityForResult(intent, 110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == ChoosePersonActivity.CHOOSE_PERSON) {
            AuditResult.Auditor auditor = (AuditResult.Auditor) data.getSerializableExtra("auditor");
            long nodeId = data.getLongExtra("node_id", 0);
            // A missing auditor or a node id of 0 is ignored; otherwise only the first node with a
            // matching id is updated.
            if (auditor != null && nodeId > 0) {
                for (AuditResult.Node node : mList) {
                    if (node.getId() == nodeId) {
                        // mList holds the same Node objects as sData's template nodes, so this
                        // assignment is what onClick later reads when it builds the submit list.
                        node.setAuditProcessNodeAuditor(auditor);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize_commit);

        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvCommit = findViewById(R.id.tv_commit);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRvContent = findViewById(R.id.rv_content);
        mVUrgeBg = findViewById(R.id.v_urge_bg);
        mTvUrge = findViewById(R.id.tv_urge);

        mIvBack.setOnClickListener(v -> onBackPressed());

        mLlManager = new LinearLayoutManager(this);
        mRvContent.setLayoutManager(mLlManager);
        // The second argument is true only in progress mode.
        mAdapter = new AuditorProcessAdapter(mList, sId > 0);
        mRvContent.setAdapter(mAdapter);

        // No id means a new application is being committed; otherwise show an existing one's progress
        if (sId <= 0) {
            mVUrgeBg.setVisibility(View.GONE);
            mTvUrge.setVisibility(View.GONE);
            mTvCommit.setVisibility(View.VISIBLE);
            mTvCommit.setOnClickListener(this);

            // Commit-mode nodes come from the caller, so there is nothing to reload.
            mRefreshLayout.setEnableRefresh(false);

            // With no data the list stays empty, and a commit tap returns without sending.
            if (sData == null) {
                return;
            }

            // addAll copies references, not nodes, which links the shown rows to sData's template
            // nodes.
            mList.addAll(sData.getAuditTemplateNodes());
            mAdapter.notifyDataSetChanged();
        } else {
            mVUrgeBg.setVisibility(View.VISIBLE);
            mTvUrge.setVisibility(View.VISIBLE);
            mTvCommit.setVisibility(View.INVISIBLE);

            mTvUrge.setOnClickListener(this);
            mVUrgeBg.setOnClickListener(this);

            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    // Pull-to-refresh goes through onRefresh, so it resets the no-more-data state
                    // before fetching again.
                    AuthorizeCommitActivity.this.onRefresh();
                }
            });
            // First load happens at once; the refresh layout is only used for later pulls.
            getData();
        }

        // Load-more is off in both modes because all nodes arrive in one response.
        mRefreshLayout.setEnableLoadMore(false);
    }

    private void getData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getAuditProgress(this, sId, new RequestUtil.RequestCallback<AuditResult.Data>() {
            @Override
            public void success(AuditResult.Data result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                mRefreshLayout.finishRefresh();
                // Progress mode keeps the latest response in sData but shows its process nodes,
                // not its template nodes.
                sData = result;

                mList.clear();
                mList.addAll(sData.getAuditProcessNodes());

                for (AuditResult.Node node : mList) {
                    // A node with exactly one candidate auditor gets that auditor set; for
                    // example, candidates [A] show A, while [A, B] stay as returned.
                    if (node.getAuditTemplateNodeAuditors().size() == 1) {
                        node.setAuditProcessNodeAuditor(node.getAuditTemplateNodeAuditors().get(0));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // The refresh is finished on failure as well, so the spinner stops while the
                // previous list stays on screen.
                mRefreshLayout.finishRefresh();
            }
        });
    }

    public void onRefresh() {
        mRefreshLayout.resetNoMoreData();
        getData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_commit) {
            // Submit timing starts before validation, so it also begins when a missing auditor
            // stops the submit.
            PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_EVENT_SUBMIT);
            List<ApplyNodeModel> nodes = new ArrayList<>();
            if (sData == null || sData.getAuditTemplateNodes() == null) {
                return;
            }
            // Every template node needs an auditor; if, say, the second of three has none, a toast
            // is shown and no request is sent.
            for (AuditResult.Node node : sData.getAuditTemplateNodes()) {
                if (node.getAuditProcessNodeAuditor() != null) {
                    ApplyNodeModel nodeModel = new ApplyNodeModel();
                    nodeModel.setNodeId(node.getId());
                    nodeModel.setAuditor(node.getAuditProcessNodeAuditor().getCustomerId());
                    nodeModel.setNodeName(node.getName());
                    nodeModel.setDisplayOrder(node.getDisplayOrder());
                    nodes.add(nodeModel);
                } else {
                    ToastUtils.showShortToast(R.string.choose_auditor);
                    return;
                }
            }
            PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_EVENT_SUBMIT);
            // The request carries the launch arguments, sData's id, and the nodes in template
            // order with each auditor's customer id.
            RequestUtil.getInstance().apply(this, sApplyId,
                    sTrainId, sApplyName, sData.getId(), nodes, new RequestUtil.RequestCallback<Integer>() {
                        @Override
                        public void success(Integer result) {
                            PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_EVENT_SUBMIT);
                            // RESULT_OK tells the launching screen the application went through
                            // before this screen closes.
                            setResult(Activity.RESULT_OK);
                            onBackPressed();
                        }

                        @Override
                        public void fail(int code, String msg) {
                            PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_EVENT_SUBMIT);
                            // A performance report is sent only on failure; the success path
                            // records the end time only.
                            PagePerformanceReporter.getInstance().report(AuthorizeCommitActivity.this, PageFunctionType.FUNC_EVENT_SUBMIT);
                            // The server's message is shown when there is one; otherwise a fixed
                            // failure string is shown.
                            if (TextUtils.isEmpty(msg)) {
                                ToastUtils.showShortToast(R.string.fail_to_apply);
                            } else {
                                ToastUtils.showShortToast(msg);
                            }
                        }
                    });
        } else if (id == R.id.tv_urge) {
            // The urge request uses the progress id; the urge text and its background both send
            // it, and each tap sends a new request.
            RequestUtil.getInstance().applyUrge(this, sId, new RequestUtil.RequestCallback<Integer>() {
                @Override
                public void success(Integer result) {
                    ToastUtils.showShortToast(R.string.success_to_urge);
                }

                @Override
                public void fail(int code, String msg) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showShortToast(R.string.fail_to_urge);
                    } else {
                        ToastUtils.showShortToast(msg);
                    }
                }
            });
        }
    }
}
