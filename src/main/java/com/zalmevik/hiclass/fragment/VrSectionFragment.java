/*
 * Shows the VR sections of one learning record as an expandable two-level list that is loaded from
 * the network. The record is passed in the arguments through create, read back in onAttach, and
 * used by request on the first resume or on pull-to-refresh. The response goes through onResult: a
 * failure shows a network error view with a retry, and a success stores the data and hands the
 * top-level nodes to the adapter in initData. The parent provider draws each section header and
 * toggles its expansion. The child provider draws progress, remaining exam attempts, a pass seal
 * and a nested list of exam records whose rows open the exam page.
 */
package com.zalmevik.hiclass.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseVrActivity;
import com.zalmevik.hiclass.activity.CourseVrExamActivity;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.LearningRecordReport;
import com.zalmevik.hiclass.model.VrSectionResult;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 课程课节详情 - 章节 fragment
 */
public class VrSectionFragment extends Fragment {
    public static final String TAG = "VrSectionFragment";

    /**
     * Stores the record under the TAG key, and onAttach reads it back with that same key, so the
     * two must stay in step.
     */
    public static VrSectionFragment create(LearningRecordReport data) {
        VrSectionFragment f = new VrSectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(TAG, data);
        f.setArguments(args);
        return f;
    }

    private final List<BaseNode> mList = new ArrayList<>();
    private SmartRefreshLayout mSrl;
    private VrSectionAdapter mAdapter;
    private CourseVrActivity mActivity;

    /**
     * Null until the first successful response; onResume checks it so it does not fetch again on
     * every resume.
     */
    private VrSectionResult mDetailData;
    /**
     * Without a record, no host activity is kept, so request and onResult do nothing.
     */
    private LearningRecordReport mRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_corner_list, container, false);
        RecyclerView rv = v.findViewById(R.id.rv_content);
        // Clears the list's own background so the container behind it shows through.
        rv.setBackgroundResource(0);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mAdapter = new VrSectionAdapter());
        mSrl = v.findViewById(R.id.srl);
        mSrl.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Clears any no-more-data state left on the refresh layout before fetching again.
                mSrl.resetNoMoreData();
                request();
            }
        });
        // Load-more is off because the whole section list comes from one request.
        mSrl.setEnableLoadMore(false);
        return v;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Expects arguments set by create; the cast yields null if that key holds nothing.
        mRecord = (LearningRecordReport) getArguments().getSerializable(TAG);
        if (mRecord != null) {
            if (c instanceof CourseVrActivity) {
                // Kept only when the host is a CourseVrActivity, because request and onResult need
                // its loading dialog and error view.
                mActivity = (CourseVrActivity) c;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach return early instead of touching a gone
        // activity.
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only on the first resume that has both a record and a host; later refreshes go
        // through pull-to-refresh.
        if (mRecord != null && mActivity != null) {
            if (mDetailData == null) {
                request();
            }
        }
    }

    private void request() {
        // Reads the field into a local once, so the null check and the calls below see the same
        // value.
        CourseVrActivity activity = mActivity;
        if (activity == null) {
            return;
        }

        activity.showLoadingDialog();
        // Starts the network timing that onResult closes with the matching end time.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        // Both outcomes go to onResult; a failure passes null so one path handles every error.
        RequestUtil.getInstance().getVrSections(mRecord.getTrainInfoId(), mRecord.getTaskId(), new RequestUtil.RequestCallback<VrSectionResult>() {
            @Override
            public void success(VrSectionResult data) {
                onResult(data);
            }

            @Override
            public void fail(int code, String msg) {
                onResult(null);
            }
        });
    }

    private void onResult(VrSectionResult data) {
        CourseVrActivity activity = mActivity;
        // The callback may arrive after onDetach, so it returns early once the host is gone.
        if (activity == null) {
            return;
        }

        activity.hideLoadingDialog();
        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        // Treats a null response, a non-zero result code or a missing list as an error; for
        // example, result code 1 shows the error view with request as the retry action.
        if (data == null || data.getResultCode() != 0 || data.data == null) {
            activity.onNetworkErrorUI(activity.findViewById(R.id.rl_root), this::request);
            // Stops the pull indicator on error too, otherwise a pull-to-refresh would keep
            // spinning.
            mSrl.finishRefresh();
            return;
        }
        mDetailData = data;
        initData();
    }

    private void initData() {
        final List<VrSectionResult.Data> data = mDetailData.data;
        mList.clear();
        mList.addAll(data);
        // The raw list lets a List of Data be passed where a list of BaseNode is expected.
        ArrayList list = new ArrayList<BaseNode>(data.size());
        list.addAll(data); //转型
        // Only the top-level Data nodes are given; child rows appear through the node adapter's
        // expand handling.
        mAdapter.setNewInstance(list);
        mAdapter.notifyDataSetChanged();
        mSrl.finishRefresh();
    }

    public static class VrSectionAdapter extends BaseNodeAdapter {
        public VrSectionAdapter() {
            addFullSpanNodeProvider(new VrParentProvider());
            addNodeProvider(new VrChildProvider());
        }

        @Override
        protected int getItemType(@NotNull List<? extends BaseNode> data, int position) {
            final BaseNode node = data.get(position);
            if (node instanceof VrSectionResult.Data) {
                ((VrSectionResult.Data) node).uiPos = position;
                return ViewType.Parent;
            }
            if (node instanceof VrSectionResult.ChildData) {
                return ViewType.Child;
            }
            // Other node classes get -1, a type that has no registered provider.
            return -1;
        }
    }

    /**
     * These values must match between getItemType and each provider's getItemViewType, or rows get
     * no layout.
     */
    public @interface ViewType {
        int Parent = 0;
        int Child = 1;
    }

    public static class VrParentProvider extends BaseNodeProvider {
        @Override
        public int getItemViewType() {
            return ViewType.Parent;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_vr_section_parent;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, BaseNode item) {
            if (item == null) {
                return;
            }
            final VrSectionResult.Data data = (VrSectionResult.Data) item;
            final View itemView = holder.getView(R.id.rl_vr_p_item);
            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin = Utils.getDimen(16);
            // Outline clipping needs API 21; an expanded header rounds only its top corners so it
            // joins the child card, which rounds only its bottom corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //noinspection ConstantConditions
                if (data.isExpanded()) {
                    OutlineHelper.setRadius(itemView, OutlineHelper.RadiusType.TOP, Utils.getDimen(8));
                } else {
                    OutlineHelper.setRadius(itemView, Utils.getDimen(8));
                }
            }
            holder.setText(R.id.tv_title, data.name);
            // A studyType of 1 shows the required tag in red, and any other value shows the
            // alternative tag in blue.
            final boolean isRequired = data.studyType == 1;
            holder.setText(R.id.tv_title_tag, isRequired ? R.string.tag_required : R.string.tag_alternative);
            holder.setTextColor(R.id.tv_title_tag, Color.parseColor(isRequired ? "#FF5959" : "#2C87F2"));
            holder.setVisible(R.id.v_divider, data.isExpanded());
            //noinspection ConstantConditions
            final View v = holder.findView(R.id.iv_arrow);
            if (v != null) {
                //noinspection ConstantConditions
                v.setRotation(data.isExpanded() ? 180 : 0);
            }
        }

        @Override
        public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
            final BaseNodeAdapter adapter = getAdapter();
            if (adapter != null) {
                // Toggles the children with animation and notify, then the header is re-bound
                // below so its corners, divider and arrow match the new state at once.
                adapter.expandOrCollapse(position, true, true, ViewType.Child);
            }
            convert(helper, data);
        }
    }

    public static class VrChildProvider extends BaseNodeProvider {
        @Override
        public int getItemViewType() {
            return ViewType.Child;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_vr_section_child;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, BaseNode item) {
            // The child node wraps its parent's Data, so all fields are read from that parent.
            final VrSectionResult.Data data = ((VrSectionResult.ChildData) item).data;
            OutlineHelper.setRadius(holder.itemView, OutlineHelper.RadiusType.BOTTOM, Utils.getDimen(8));
            final ProgressBar pbProgress = holder.findView(R.id.pb_progress);
            // trainProgress is a fraction scaled to a whole percent with truncation; for example,
            // 0.456 gives 45.
            final int progress = (int) (data.trainProgress * 100);
            pbProgress.setProgress(progress);
            final Resources res = holder.itemView.getResources();
            holder.setText(R.id.tv_progress, res.getString(R.string.progress_percent_d, progress));
            // Remaining attempts are examTimes minus usedTimes; for example, 3 and 1 show 2.
            holder.setText(R.id.tv_exam_count, res.getString(R.string.vr_exam_count, data.examTimes - data.usedTimes));
            final ImageView passIcon = holder.getView(R.id.iv_seal);
            // An isPass of 2 hides the seal, 1 shows the passed image, and any other value shows
            // the failed image.
            passIcon.setVisibility(data.isPass == 2 ? View.GONE : View.VISIBLE);
            passIcon.setImageResource(data.isPass == 1 ? R.drawable.pass_ok : R.drawable.pass_no);
            final RecyclerView rv = holder.itemView.findViewById(R.id.rv_exams);
            rv.setNestedScrollingEnabled(false); //禁掉嵌套滑动，使内层列表全部展开为平常大小
            final View divider = holder.getView(R.id.v_divider2);
            final View tv = holder.getView(R.id.tv_exam_record);
            if (data.examRecordList != null && !data.examRecordList.isEmpty()) {
                // The layout manager and spacing decoration are added only on the first bind of
                // this view; on reuse only the adapter is replaced, so decorations do not pile up.
                if (rv.getAdapter() == null) {
                    rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), LinearLayoutManager.VERTICAL, false));
                    rv.setAdapter(new VrExamAdapter(data.examRecordList));

                    rv.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            // Adds an 8-unit gap below each exam row.
                            outRect.bottom = Utils.getDimen(8);
                        }
                    });
                } else {
                    rv.setAdapter(new VrExamAdapter(data.examRecordList));
                }

                tv.setVisibility(View.VISIBLE);
                rv.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
                rv.setVisibility(View.GONE);
                // INVISIBLE keeps the divider's space while the label and list are removed.
                divider.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static class VrExamAdapter extends RecyclerView.Adapter<VrExamHolder> {
        private final List<VrSectionResult.ExamRecord> records;

        public VrExamAdapter(List<VrSectionResult.ExamRecord> records) {
            this.records = records;
        }

        @NonNull
        @Override
        public VrExamHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VrExamHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vr_exam, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VrExamHolder holder, int position) {
            holder.onBind(position, records.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, so onBindViewHolder is never reached for it.
            return records == null ? 0 : records.size();
        }
    }

    public static class VrExamHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder has its own formatter, which uses the device's default locale.
         */
        private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        TextView mRecordTv, mResultTv;

        public VrExamHolder(@NonNull View itemView) {
            super(itemView);
            mRecordTv = itemView.findViewById(R.id.tv_record_time);
            mResultTv = itemView.findViewById(R.id.tv_record_result);
            OutlineHelper.setRadius(itemView, Utils.getDimen(6));
        }

        void onBind(int position, VrSectionResult.ExamRecord data) {
            // submitTime is in seconds and is scaled to milliseconds for the formatter; for
            // example, 5 becomes 5000.
            mRecordTv.setText(sdf.format(data.submitTime * 1000L));

            final boolean isQualified = data.isPass == 1;
            mResultTv.setText(isQualified ? R.string.qualified : R.string.not_qualified);
            mResultTv.setTextColor(itemView.getResources().getColor(isQualified ? R.color.color_14BE6E : R.color.color_FF4B4B));
            // A status of 0 hides the result but keeps its space in the row.
            mResultTv.setVisibility(data.status == 0 ? View.INVISIBLE : View.VISIBLE);

            itemView.setClickable(true);
            // Tapping a row opens the exam page for that record's id.
            itemView.setOnClickListener(v -> CourseVrExamActivity.start(itemView.getContext(), data.id));
        }
    }
}
