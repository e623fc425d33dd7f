/*
 * Shows a training list in a RecyclerView, with one view type per state: a loading row, a no-data
 * row, one card per training item and a trailing margin row. The caller passes in the list and
 * later calls finishLoading() to switch from the loading state to the real rows. setTab and
 * setShowTag change what each bind shows and reports. The view type chosen in getItemViewType
 * drives the layout picked in onCreateViewHolder. onBindViewHolder takes the same branches again
 * to decide which widgets to fill. A tapped card opens one of several detail activities, based on
 * the item's train type and status.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.BreakthroughActivity;
import com.zalmevik.hiclass.activity.OfflineTrainingDetailActivity;
import com.zalmevik.hiclass.activity.TrainingDetailActivity;
import com.zalmevik.hiclass.activity.TrainingMixScheduleActivity;
import com.zalmevik.hiclass.activity.TrainingScheduleActivity;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.TrainingListResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.view.RoundBackgroundColorSpan;

import java.util.ArrayList;

public class TrainingListAdapter extends RecyclerView.Adapter<TrainingListAdapter.TrainingListVh> {

    /**
     * View type ids returned by getItemViewType and mapped to layouts in onCreateViewHolder; the
     * two negative ids are rows that carry no data.
     */
    private static final int TYPE_NO_DATA = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MARGIN = -1;
    private static final int TYPE_LOADING = -2;

    /**
     * Kept as the caller's list reference and read again on every bind, so the caller's edits show
     * up after a notify call.
     */
    private ArrayList<TrainingListResult.Item> mList;
    private boolean mShowTag = false;
    private Context mContext;
    private String mTab = "";
    /**
     * Starts true, so every position is a loading row until finishLoading() is called.
     */
    private boolean mLoading = true;

    public TrainingListAdapter(ArrayList<TrainingListResult.Item> list) {
        mList = list;
    }

    /**
     * Clears the loading flag and redraws everything, because every row's view type changes at
     * once.
     */
    public void finishLoading() {
        mLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Only used as the tab argument in the click-time business log report.
     */
    public void setTab(String tab) {
        mTab = tab;
    }

    /**
     * Controls the status tag on each card; it has no effect until the rows are bound again.
     */
    public void setShowTag(boolean showTag) {
        mShowTag = showTag;
    }

    @Override
    public int getItemViewType(int position) {
        if (mLoading) {
            return TYPE_LOADING;
        } else if (mList.isEmpty()) {
            return TYPE_NO_DATA;
        } else if (position >= mList.size()) {
            return TYPE_MARGIN;
        } else {
            return TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public TrainingListVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is taken from the first parent seen and reused for inflating views, reading
        // resources and starting activities.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // Any view type other than the three named ones, in practice TYPE_MARGIN, falls through to
        // the footer margin layout.
        int layoutId = viewType == TYPE_NO_DATA ? R.layout.item_no_data :
                viewType == TYPE_ITEM ? R.layout.item_training_main :
                        viewType == TYPE_LOADING ? R.layout.item_loading_view :
                                R.layout.item_footer_margin;
        return new TrainingListVh(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrainingListVh holder, int position) {
        // The type is worked out again here so that loading and margin rows stay empty, and the
        // no-data row only gets its image and text.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_LOADING || viewType == TYPE_MARGIN) {
            return;
        } else if (viewType == TYPE_NO_DATA) {
            Glide.with(holder.ivNone).load(R.drawable.ic_no_task).into(holder.ivNone);
            holder.tvNone.setText(R.string.no_training);
            return;
        }
        TrainingListResult.Item item = mList.get(position);
        // The title is the prefix, then the category, then the name. Each non-empty leading part
        // gets its own rounded background span. For example, a 2-char prefix and a 4-char category
        // give spans [0,2) and [2,6).
        String prefix =
                item.isImportant() ? mContext.getString(R.string.important) : "";
        String category = ExamUtil.getTrainingCategory(mContext, item.getTrainCat());
        SpannableString title = new SpannableString(prefix + category + item.getTrainName());
        // Moves forward past the prefix so that the category span starts right after it, or at 0
        // when there is no prefix.
        int startIndex = 0;
        if (!TextUtils.isEmpty(prefix)) {
            title.setSpan(new RoundBackgroundColorSpan(mContext.getResources().getColor(R.color.color_FF7A5D),
                    mContext.getResources().getColor(R.color.color_FF553C),
                    mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getDimension(R.dimen.webdemen_12)), startIndex, startIndex + prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex += prefix.length();
        }
        if (!TextUtils.isEmpty(category)) {
            title.setSpan(new RoundBackgroundColorSpan(ExamUtil.getTrainingCategoryStartColor(mContext, item.getTrainCat()),
                    ExamUtil.getTrainingCategoryEndColor(mContext, item.getTrainCat()),
                    mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getDimension(R.dimen.webdemen_12)), startIndex, startIndex + category.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.tvTitle.setText(title);

        String time;
        // Train type 1 items whose progress is above 99 use the same duration formatter as all
        // other train types; type 1 items at 99 or below use getTrainingDuration.
        if (item.getTrainType() == 1) {
            if (item.getTrainProgress() > 99) {
                time = ExamUtil.getOffLineTrainingDuration(mContext,
                        item.getStartTime(), item.getEndTime(), item.isTerminated());
            } else {
                time = ExamUtil.getTrainingDuration(mContext,
                        item.getStartTime(), item.getEndTime(), item.isTerminated());
            }
        } else {
            time = ExamUtil.getOffLineTrainingDuration(mContext, item.getStartTime(), item.getEndTime(), item.isTerminated());
        }
        // The time text is matched against the two resource strings to pick its colour, so it only
        // turns highlighted if the formatter returned exactly one of them.
        if (time.equals(mContext.getResources().getString(R.string.complete_asap)) || time.equals(mContext.getResources().getString(R.string.train_terminated))) {
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
        } else {
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.color_858585));
        }
        holder.tvTime.setText(time);

        holder.tvType.setText(mContext.getString(R.string.training_type_s,
                ExamUtil.getTrainType(mContext, item.getTrainType())));

        // Train type 1 cards show the plain assignor and a progress bar, and hide the level and
        // both score blocks.
        if (item.getTrainType() == 1) {
            holder.tvLevel.setVisibility(View.GONE);
            holder.llScore.setVisibility(View.GONE);
            holder.llScoreMix.setVisibility(View.GONE);
            holder.tvAssignor.setText(mContext.getString(R.string.assignor_s,
                    item.getTrainAssigner()));
            // Status 2 hides the progress text and bar; any other status shows them.
            if (item.getStatus() == 2) {
                holder.tvProgress.setVisibility(View.GONE);
                holder.pbProgress.setVisibility(View.GONE);
            } else {
                holder.tvProgress.setVisibility(View.VISIBLE);
                holder.pbProgress.setVisibility(View.VISIBLE);
                holder.tvProgress.setText(mContext.getString(R.string.study_progress_s,
                        ExamUtil.getScoreString(item.getTrainProgress())));
                // The cast drops the fraction, so a progress of 99.6 draws as 99 while the text
                // comes from getScoreString.
                holder.pbProgress.setProgress((int) item.getTrainProgress());
            }
        } else {
            holder.tvProgress.setVisibility(View.GONE);
            holder.pbProgress.setVisibility(View.GONE);
            // Points at the score view in whichever score block is visible, so the conclusion
            // switch below fills the right one.
            TextView tvScore;
            if (item.getTrainType() == 2) {
                holder.tvLevel.setVisibility(View.VISIBLE);
                holder.tvLevel.setText(mContext.getString(R.string.level_s,
                        ExamUtil.getTrainLevel(mContext, item.getTrainLevel())));
                holder.llScore.setVisibility(View.VISIBLE);
                tvScore = holder.tvScore;
                holder.llScoreMix.setVisibility(View.GONE);
            } else {
                holder.tvLevel.setVisibility(View.GONE);
                holder.llScore.setVisibility(View.GONE);
                holder.llScoreMix.setVisibility(View.VISIBLE);
                tvScore = holder.tvScoreMix;
            }
            holder.tvAssignor.setText(ExamUtil.getShowingAssigner(mContext,
                    item.getTrainAssigner(), item.isAssigned(), item.getRegisterId()));
            // Conclusions 1 and 2 share their text logic and differ only in colour. A negative
            // result prints "--" rather than a score. Conclusion 3 shows a fixed string, and any
            // other value shows "--".
            switch (item.getTrainConclusion()) {
                case 1:
                    tvScore.setTextColor(mContext.getResources().getColor(R.color.color_14BE6E));
                    if (item.getTrainResult() >= 0) {
                        tvScore.setText(ExamUtil.getScoreString(item.getTrainResult()) + mContext.getResources().getString(R.string.search_score));
                    } else {
                        tvScore.setText("--");
                    }
                    break;
                case 2:
                    tvScore.setTextColor(mContext.getResources().getColor(R.color.color_FF4B4B));
                    if (item.getTrainResult() >= 0) {
                        tvScore.setText(ExamUtil.getScoreString(item.getTrainResult()) + mContext.getResources().getString(R.string.search_score));
                    } else {
                        tvScore.setText("--");
                    }
                    break;
                case 3:
                    tvScore.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                    tvScore.setText(R.string.offclass_drop_up);
                    break;
                default:
                    tvScore.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                    tvScore.setText("--");
                    break;
            }
        }

        // When tags are shown, a terminated item has its status overwritten to 10 in the list
        // itself. That changed status is then used for the tag, for later binds and for the click
        // routing below.
        if (mShowTag) {
            holder.tvOngoing.setVisibility(View.VISIBLE);
            if (item.isTerminated()) {
                item.setStatus(10);
            }
            holder.tvOngoing.setBackground(ExamUtil.getTrainingStatusBackground(mContext, item.getStatus()));
            holder.tvOngoing.setText(ExamUtil.getTrainingStatus(mContext, item.getStatus()));
        } else {
            holder.tvOngoing.setVisibility(View.GONE);
        }
        // The listener captures the bound item and reads its type and status when tapped. All
        // three branches log the same report before starting an activity.
        holder.itemView.setOnClickListener(v -> {
            if (item.getTrainType() == 1) {
                BusinessLogReport.reportTaskTypeToTask(mContext, item.getTrainId(), 12, item.getTrainType(), mTab);
                TrainingDetailActivity.start(mContext, item.getTrainId(), item.getStatus());
            } else if (item.getTrainType() == 2) {
                BusinessLogReport.reportTaskTypeToTask(mContext, item.getTrainId(), 12, item.getTrainType(), mTab);
                // Status 2 opens the offline detail screen, and other statuses open the schedule
                // screen.
                if (item.getStatus() == 2) {
                    OfflineTrainingDetailActivity.start(mContext, item.getTrainId(), item.getRegisterId());
                } else {
                    TrainingScheduleActivity.start(mContext, item.getTrainId(), item.getRegisterId());
                }
            } else {
                BusinessLogReport.reportTaskTypeToTask(mContext, item.getTrainId(), 12, item.getTrainType(), mTab);
                if (item.getStatus() == 2) {
                    OfflineTrainingDetailActivity.start(mContext, item.getTrainId(), item.getRegisterId());
                } else if (item.isClassic()) {
                    TrainingMixScheduleActivity.start(mContext, item.getTrainId(), item.getRegisterId());
                } else {
                    BreakthroughActivity.start(mContext, item.getTrainId(), item.getRegisterId());
                }
            }
        });
        // Runs on every item bind, so the reporter is called again each time a card scrolls into
        // view.
        PagePerformanceReporter.getInstance().report(mContext, PageFunctionType.FUNC_SECONDARY_PAGE);
    }

    @Override
    public int getItemCount() {
        // The extra position is the margin row after the items. An empty list gives a count of 1,
        // which is the single no-data row.
        return mList.size() + 1;
    }

    /**
     * Looks up every widget id in whichever layout was inflated. Ids missing from that layout
     * leave their fields unset, but those fields are only touched for the matching view type.
     */
    public class TrainingListVh extends RecyclerView.ViewHolder {

        private ImageView ivNone;
        private TextView tvNone;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvType;
        private TextView tvAssignor;
        private TextView tvLevel;
        private LinearLayout llScore;
        private TextView tvScore;
        private LinearLayout llScoreMix;
        private TextView tvScoreMix;
        private ProgressBar pbProgress;
        private TextView tvProgress;
        private TextView tvOngoing;

        public TrainingListVh(@NonNull View itemView) {
            super(itemView);
            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvType = itemView.findViewById(R.id.tv_type);
            tvAssignor = itemView.findViewById(R.id.tv_assignor);
            tvLevel = itemView.findViewById(R.id.tv_level);
            llScore = itemView.findViewById(R.id.ll_score);
            tvScore = itemView.findViewById(R.id.tv_score);
            llScoreMix = itemView.findViewById(R.id.ll_score_mix);
            tvScoreMix = itemView.findViewById(R.id.tv_score_mix);
            pbProgress = itemView.findViewById(R.id.pb_progress);
            tvProgress = itemView.findViewById(R.id.tv_progress);
            tvOngoing = itemView.findViewById(R.id.tv_ongoing);
        }
    }
}
