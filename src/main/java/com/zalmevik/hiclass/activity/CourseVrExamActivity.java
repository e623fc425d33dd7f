/*
 * Loads one VR exam result by id and shows its verdict, submit time, duration and a two-level list
 * of exam sections. start passes the id, onCreate builds the views before initData requests the
 * detail, and the callback copies the sections into mSections and refreshes the adapter on the UI
 * thread. VrDetailAdapter renders sections through VrParentProvider and their expanded rows
 * through VrChildProvider, whose nested list of scored actions uses VrActionAdapter. Both
 * providers fetch a section's video URL through requestWatch and open it full screen.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.VrExamResult;
import com.zalmevik.hiclass.model.VrPlayUrlResult;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * vr 课程考试结果
 */
public class CourseVrExamActivity extends BaseCompatActivity {
    private static String TAG = CourseVrExamActivity.class.getSimpleName();
    /**
     * Shared formatter with minute precision; it is used only inside the runOnUiThread block in
     * initData.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Holds the sections of the latest response; written under its own lock in the network
     * callback, then copied into the adapter's list.
     */
    private final List<VrExamResult.ExamSection> mSections = new ArrayList<>();
    private TextView mExamResultTv;
    private TextView mSubmitTimeTv;
    private RecyclerView mDetailRv;
    private VrDetailAdapter mAdapter;
    private VrExamResult.Data mDetailData;

    public static void start(Context context, long id) {
        context.startActivity(new Intent(context, CourseVrExamActivity.class).putExtra("id", id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        setContentView(R.layout.activity_vr_exam);
        initView();
        initData();
    }

    @Override
    public void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_69eeff), true);
    }

    private void initView() {
        mExamResultTv = findViewById(R.id.tv_exam_result);
        mSubmitTimeTv = findViewById(R.id.tv_exam_submit_time);
        mDetailRv = findViewById(R.id.rv_exam_detail);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        OutlineHelper.setRadius(mDetailRv, 4, Utils.getDimen(8));
        mAdapter = new VrDetailAdapter();
        mDetailRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mDetailRv.setAdapter(mAdapter);
    }

    //实时新数据
    private void initData() {
        // Defaults to 0 when the intent carries no id; the id is sent to the server unchanged.
        long id = getIntent().getLongExtra("id", 0);
        // Network start and end marks wrap the request, and both outcomes set the end mark.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        showLoadingDialog();
        RequestUtil.getInstance().getVrExamDetail(id, new RequestUtil.RequestCallback<VrExamResult>() {
            @Override
            public void success(VrExamResult result) {
                hideLoadingDialog();
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                mDetailData = result.data;
                synchronized (mSections) {
                    mSections.clear();
                    // Replaces rather than appends, so a retried load does not duplicate sections.
                    mSections.addAll(mDetailData.itemRecords);
                }
                // The callback's thread is not assumed to be the UI thread, so all view changes
                // are posted here; status 0 shows unreviewed whatever isPass says, otherwise
                // isPass 0 is not qualified and any other value qualified.
                runOnUiThread(() -> {
                    //设置标题，提交时间和考试结果
                    mExamResultTv.setText(
                        mDetailData.status == 0 ? R.string.job_unreview : (mDetailData.isPass == 0 ? R.string.not_qualified : R.string.qualified));
                    // For 125 seconds the long form gets 2 minutes and 5 seconds; for 45 seconds
                    // the short form gets 45.
                    int duration = mDetailData.examDuration;
                    // submitTime is in seconds and is scaled to milliseconds for the formatter.
                    String submitFormat = sdf.format(mDetailData.submitTime * 1000L);
                    if (duration >= 60) { // 时长大于1分提示 分、秒
                        mSubmitTimeTv.setText(getString(R.string.vr_exam_submit_time, submitFormat, duration / 60, duration % 60));
                    } else { // 时长小于1分钟提示 秒
                        mSubmitTimeTv.setText(getString(R.string.vr_exam_submit_time_second, submitFormat, duration));
                    }
                    //设置考试项
                    List<BaseNode> adapterData = new ArrayList<>(mSections.size());
                    // A fresh list is handed to the adapter, so later changes to mSections do not
                    // reach its data directly.
                    adapterData.addAll(mSections);
                    mAdapter.setNewInstance(adapterData);
                    mAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void fail(int code, String msg) {
                hideLoadingDialog();
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                // On failure the error view offers a retry that reruns initData with the same
                // intent id.
                onNetworkErrorUI(findViewById(R.id.rl_root), () -> initData());
            }
        });
    }

    //vr考试结果列表
    public static class VrDetailAdapter extends BaseNodeAdapter {
        /**
         * Sections use a full-span provider of type 0; child rows use type 1, matching
         * getItemType.
         */
        public VrDetailAdapter() {
            addFullSpanNodeProvider(new VrParentProvider());
            addNodeProvider(new VrChildProvider());
        }//注册parent子数据provider

        @Override
        protected int getItemType(List<? extends BaseNode> list, int i) {
            // Records each section's index in the flattened list so VrParentProvider can drop the
            // top margin of the row at index 0; sections map to type 0, child rows to 1, anything
            // else to -1.
            BaseNode node = list.get(i);
            if (node instanceof VrExamResult.ExamSection) {
                ((VrExamResult.ExamSection) node).uiPos = i;
                return 0;
            } else if (node instanceof VrExamResult.ChildData) {
                return 1;
            }
            return -1;
        }//设置项目类型
    }

    //考试实训项目provider
    public static class VrParentProvider extends BaseNodeProvider {
        @Override
        public int getItemViewType() {
            return 0;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_vr_exam_section_parent;
        }

        @Override
        public void convert(BaseViewHolder holder, BaseNode baseNode) {
            if (baseNode == null) return;
            VrExamResult.ExamSection data = (VrExamResult.ExamSection) baseNode;
            View itemView = holder.getView(R.id.rl_vr_exam_p_item);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // Only the first row loses the 16 dp top gap.
            layoutParams.topMargin = data.uiPos == 0 ? 0 : Utils.getDimen(16);// 设置item params

            boolean isQua = data.isPass == 1;//合格状态
            //动作项占位
            boolean hasAction = data.actionRecords != null && !data.actionRecords.isEmpty();
            //是否不显示看视频按钮
            boolean displayMid = hasAction || isQua || TextUtils.isEmpty(data.fileId);
            // 设置 item 圆角（版本校验）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The outline call changes with expanded state, so it is redone on every bind and
                // after each toggle.
                if (data.isExpanded() && hasAction) {
                    OutlineHelper.setRadius(itemView, 2, Utils.getDimen(8));
                } else {
                    OutlineHelper.setRadius(itemView, Utils.getDimen(8));
                }
            }

            // 设置 间距
            View titleTv = holder.getView(R.id.tv_title);
            ViewGroup.MarginLayoutParams titleLp = (ViewGroup.MarginLayoutParams) titleTv.getLayoutParams();
            titleLp.leftMargin = Utils.getDimen(hasAction ? 8 : 4);
            titleLp.bottomMargin = Utils.getDimen(displayMid ? 14 : 3);
            // Width 0 hides the arrow for sections without actions while it stays in the layout.
            holder.findView(R.id.iv_arrow).getLayoutParams().width = hasAction ? Utils.getDimen(16) : 0;

            // 设置 【标题 + 看视频 + 状态】
            View btn = holder.findView(R.id.rl_watch);
            btn.setVisibility(displayMid ? View.GONE : View.VISIBLE);
            btn.setOnClickListener(v -> requestWatch(v, data));
            holder.setText(R.id.tv_title, data.itemName);
            holder.setText(R.id.tv_title_tag, isQua ? R.string.qualified : R.string.not_qualified);
            holder.setTextColor(R.id.tv_title_tag, holder.itemView.getResources().getColor(isQua ? R.color.color_14BE6E : R.color.color_FF4B4B));
            holder.setVisible(R.id.v_divider, hasAction && data.isExpanded());

            // 箭头旋转
            View arrowView = holder.findView(R.id.iv_arrow);
            if (arrowView != null) {
                // Expanded points at 0 degrees, collapsed at 270.
                arrowView.setRotation(data.isExpanded() ? 0f : 270f);
            }
        }

        @Override
        public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
            VrExamResult.ExamSection examSection = (VrExamResult.ExamSection) data;
            // Sections without actions never expand, so tapping them is ignored.
            if (examSection.actionRecords == null || examSection.actionRecords.isEmpty())
                return; // 无动作项
            BaseNodeAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.expandOrCollapse(position, true, true, 1);
            }
            // Rebinds the tapped row at once so arrow, divider, margins and outline match the new
            // expanded state.
            convert(helper, examSection);
        }
    }

    //考试结果动作小项列表
    public static class VrActionHolder extends RecyclerView.ViewHolder {
        TextView mActionTv;
        TextView mResultTv;

        public VrActionHolder(@NonNull View itemView) {
            super(itemView);
            mActionTv = itemView.findViewById(R.id.tv_action);
            mResultTv = itemView.findViewById(R.id.tv_action_result);
        }

        /**
         * isPass 1 shows qualified in green; any other value shows not qualified in red.
         */
        void onBind(int pos, VrExamResult.ExamAction action) {
            mActionTv.setText(action.name);
            boolean isQua = action.isPass == 1;
            mResultTv.setText(isQua ? R.string.qualified : R.string.not_qualified);
            mResultTv.setTextColor(Color.parseColor(isQua ? "#3cbe41" : "#ff5959"));
        }
    }

    //动作小项适配
    public static class VrActionAdapter extends RecyclerView.Adapter<VrActionHolder> {
        private final List<VrExamResult.ExamAction> records;

        public VrActionAdapter(List<VrExamResult.ExamAction> records) {
            this.records = records;
        }

        @Override
        public VrActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VrActionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vr_action, parent, false));
        }

        @Override
        public void onBindViewHolder(VrActionHolder holder, int position) {
            holder.onBind(position, records.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of failing.
            return records == null ? 0 : records.size();
        }
    }

    //动作小项provider
    public static class VrChildProvider extends BaseNodeProvider {

        @Override
        public int getItemViewType() {
            return 1;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_vr_exam_section_child;
        }

        @Override
        public void convert(BaseViewHolder holder, BaseNode baseNode) {
            // Child rows wrap their parent section, so the actions and video shown here are those
            // of that section.
            VrExamResult.ExamSection data = ((VrExamResult.ChildData) baseNode).data;
            OutlineHelper.setRadius(holder.getView(R.id.rl_train_child), 4, Utils.getDimen(8));

            RecyclerView rv = holder.itemView.findViewById(R.id.rv_actions);
            rv.setNestedScrollingEnabled(false);
            View divider = holder.getView(R.id.v_divider);
            if (data.actionRecords == null || data.actionRecords.isEmpty()) {
                // 无动作项
                rv.setVisibility(View.GONE);
                divider.setVisibility(View.INVISIBLE);
            } else {
                // A recycled row already has its layout manager and decoration, so only the
                // adapter is swapped; adding the decoration again would stack 20 dp offsets.
                if (rv.getAdapter() == null) {
                    rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), LinearLayoutManager.VERTICAL, false));
                    rv.setAdapter(new VrActionAdapter(data.actionRecords));
                    rv.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            // Every action row gets a 20 dp top gap, the first included.
                            outRect.top = Utils.getDimen(20);
                        }
                    });
                } else {
                    rv.setAdapter(new VrActionAdapter(data.actionRecords));
                }
                rv.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }

            boolean noWatch = TextUtils.isEmpty(data.fileId); //控制空间和视频结果
            View btn = holder.itemView.findViewById(R.id.rl_btn_watch);
            btn.setVisibility(noWatch ? View.GONE : View.VISIBLE);
            // This runs after the action branch, so the divider's final visibility follows only
            // whether a video file id exists.
            divider.setVisibility(noWatch ? View.INVISIBLE : View.VISIBLE);
            btn.setOnClickListener(v -> requestWatch(v, data));
        }
    }

    //拿到视频url
    private static void requestWatch(View view, VrExamResult.ExamSection data) {
        // Fetches the play URL for the section's file id; a failed request shows the same toast as
        // an empty URL.
        RequestUtil.getInstance().getVrPlayUrl(data.fileId, new RequestUtil.RequestCallback<VrPlayUrlResult>() {
            @Override
            public void success(VrPlayUrlResult result) {
                // A null result, null data or empty URL shows a toast; otherwise the launch is
                // posted to the view's thread with the offset multiplied by 1000, so 12 becomes
                // 12000.
                if (result == null || result.data == null || TextUtils.isEmpty(result.data.fileUrl)) {
                    ToastUtils.showLongToast(R.string.fail_to_obtain_data);
                } else {
                    //在主线程调起
                    view.post(() -> FullscreenVideoPlayActivity.start(view.getContext(), data.itemName, result.data.fileUrl, data.offset * 1000));
                }
            }

            @Override
            public void fail(int code, String msg) {
                ToastUtils.showLongToast(R.string.fail_to_obtain_data);
            }
        });
    }
}
