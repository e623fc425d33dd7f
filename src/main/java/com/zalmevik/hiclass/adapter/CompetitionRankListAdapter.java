/*
 * Binds a ranking list for one rank type into a RecyclerView; the rank type string given at
 * construction decides which name is shown and whether portraits load. getItemCount and
 * getItemViewType lay out one more row than there are entries: entry 0 uses the my-rank layout,
 * later entries use ranking rows, and the last position is a footer margin. A null or empty list
 * gives a single no-data row. onCreateViewHolder inflates the layout for each type, and
 * onBindViewHolder fills the shared holder according to that type.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CompetitionRankListResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.ImageUtil;

import java.util.List;

/**
 * Competition ranking list data adapter
 */
public class CompetitionRankListAdapter extends RecyclerView.Adapter<CompetitionRankListAdapter.CompetitionRankListVH> {
    private static String TAG = "CompetitionRankListAdapter";
    /**
     * Compared against "userPointsRank", "deptPointsRank" and "zonePointsRank" while binding; any
     * other value shows the division name.
     */
    private String mRankType;
    /**
     * Position indexes this list directly, so entry 0 feeds the my-rank row at the top and entries
     * 1 onward feed the ranking rows.
     */
    private List<CompetitionRankListResult.RankInfo> mRankInfoList;
    public static final int TYPE_ITEM_DEPT_RANK = 2;
    public static final int TYPE_ITEM_MY_RANK = 3;
    /**
     * Taken from the first parent passed to onCreateViewHolder and reused for resources and Glide
     * in binding; RecyclerView creates a holder before binding one, so it is set before
     * onBindViewHolder runs.
     */
    private Context mContext;

    public CompetitionRankListAdapter(String rankType, List<CompetitionRankListResult.RankInfo> rankInfoList) {
        this.mRankType = rankType;
        this.mRankInfoList = rankInfoList;
    }

    @Override
    public CompetitionRankListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        int layoutId;
        // View types map to layouts: 1 user row, 2 department or zone row, 3 my-rank row, 0 no
        // data, -1 footer margin; any unknown type also gets the footer margin.
        switch (viewType) {
            case 1:
                layoutId = R.layout.item_points_ranking;
                break;
            case -1:
                layoutId = R.layout.item_footer_margin;
                break;
            case -2:
                layoutId = R.layout.item_loading_view;
                break;
            case 0:
                layoutId = R.layout.item_no_data;
                break;
            case TYPE_ITEM_DEPT_RANK:
                layoutId = R.layout.item_points_ranking_dept;
                break;
            case TYPE_ITEM_MY_RANK:
                layoutId = R.layout.item_points_ranking_mine;
                break;
            default:
                layoutId = R.layout.item_footer_margin;
                break;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new CompetitionRankListAdapter.CompetitionRankListVH(view);
    }

    @Override
    public void onBindViewHolder(CompetitionRankListVH holder, int position) {
        int itemViewType = getItemViewType(position);
        // Footer and no-data rows carry no entry and return before the list lookup; for the
        // footer, whose position equals the list size, that lookup would be out of range.
        if (itemViewType == -1) {
            return;
        }
        if (itemViewType == 0) {
            holder.ivNone.setImageResource(R.drawable.ic_no_data);
            holder.tvNone.setText(R.string.colum_nodata);
            return;
        }

        CompetitionRankListResult.RankInfo rankInfo = mRankInfoList.get(position);
        if (rankInfo == null) {
            return;
        }

        // Person name for user rankings, department name for department rankings, division name
        // otherwise.
        if (mRankType.equals("userPointsRank")) {
            holder.tvName.setText(rankInfo.getName());
        } else if (mRankType.equals("deptPointsRank")) {
            holder.tvName.setText(rankInfo.getDeptName());
        } else {
            holder.tvName.setText(rankInfo.getDivisionName());
        }
        holder.tvPoints.setText(mContext.getResources()
                .getString(R.string.offclass_point, ExamUtil.getScoreString(rankInfo.getPoints())));
        // Visibility and points colour are set on both branches because holders are recycled
        // between rows of different ranks. Example: rank 2 shows icon_rank_second with
        // color_FF8500, while rank 7 shows the text "7" in color_858585.
        if (rankInfo.getRank() <= 3) {
            //  top 3, show icon
            holder.tvRanking.setVisibility(View.GONE);
            holder.ivRanking.setVisibility(View.VISIBLE);
            switch (rankInfo.getRank()) {
                case 1:
                    holder.ivRanking.setImageResource(R.drawable.icon_rank_first);
                    holder.tvPoints.setTextColor(mContext.getResources().getColor(R.color.color_FF4B4B));
                    break;
                case 2:
                    holder.ivRanking.setImageResource(R.drawable.icon_rank_second);
                    holder.tvPoints.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
                    break;
                case 3:
                    holder.ivRanking.setImageResource(R.drawable.icon_rank_third);
                    holder.tvPoints.setTextColor(mContext.getResources().getColor(R.color.color_F5A623));
                    break;
                default:
                    break;
            }

        } else {
            holder.tvRanking.setVisibility(View.VISIBLE);
            holder.ivRanking.setVisibility(View.GONE);
            holder.tvPoints.setTextColor(mContext.getResources().getColor(R.color.color_858585));
            holder.tvRanking.setText(String.valueOf(rankInfo.getRank()));
        }
        // Only user rankings load a portrait, and this includes the my-rank row at position 0.
        // Glide falls back to a name-based default head when loading fails, then crops and rounds
        // corners by webdemen_4.
        if (mRankType.equals("userPointsRank")) {
            try {
                Glide.with(mContext)
                        .load(rankInfo.getPicUrl())
                        .error(ImageUtil.getNameDefaultHead(rankInfo.getName()))
                        .apply(new RequestOptions().transform(
                                new CenterCrop(), new RoundedCorners(
                                mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_4))))
                        .into(holder.ivPortrait);
            } catch (Exception e) {
                // An exception while starting the load is printed and binding continues with the
                // portrait left unchanged.
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(rankInfo.getDeptName())) {
                holder.tvCompany.setVisibility(View.VISIBLE);
                holder.tvCompany.setText(rankInfo.getDeptName());
            } else {
                holder.tvCompany.setVisibility(View.GONE);
            }
        } else if (itemViewType == TYPE_ITEM_MY_RANK) {
            holder.tvCompany.setVisibility(View.VISIBLE);
            if (mRankType.equals("deptPointsRank")) {
                holder.tvCompany.setText(mContext.getResources().getString(R.string.my_dept_ranking));
            } else if (mRankType.equals("zonePointsRank")) {
                holder.tvCompany.setText(mContext.getResources().getString(R.string.my_zone_ranking));
            }
            holder.ivPortrait.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (mRankInfoList == null) {
            return 1;
        }
        Log.d(TAG, mRankType + " getItemCount: " + mRankInfoList.size());
        // One extra row for the footer. Example: 5 entries give 6 rows: 0 my-rank, 1 to 4 ranking
        // rows, 5 footer.
        return mRankInfoList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mRankInfoList == null || mRankInfoList.isEmpty()) {
            return 0;
        }
        if (position == 0) {
            return TYPE_ITEM_MY_RANK;
        }
        int itemType = 1;
        if (mRankType.equals("userPointsRank")) {
            itemType = 1;
        } else {
            //  department and zone rankings use the dept layout
            itemType = TYPE_ITEM_DEPT_RANK;
        }
        return position < mRankInfoList.size() ? itemType : -1;
    }


    /**
     * One holder class serves every layout; findViewById leaves a field null when the inflated
     * layout lacks that id, and binding only touches the fields of the type being drawn.
     */
    public class CompetitionRankListVH extends RecyclerView.ViewHolder {
        private TextView tvNone;
        private ImageView ivNone;
        private TextView tvRanking;
        private ImageView ivRanking;
        private ImageView ivPortrait;
        private TextView tvName;
        private TextView tvCompany;
        private TextView tvPoints;

        public CompetitionRankListVH(View itemView) {
            super(itemView);
            this.ivNone = itemView.findViewById(R.id.iv_none);
            this.tvNone = itemView.findViewById(R.id.tv_none);
            this.tvName = itemView.findViewById(R.id.tv_name);
            this.tvCompany = itemView.findViewById(R.id.tv_company);
            this.tvRanking = itemView.findViewById(R.id.tv_ranking);
            this.ivRanking = itemView.findViewById(R.id.iv_ranking);
            this.ivPortrait = itemView.findViewById(R.id.iv_portrait);
            this.tvPoints = itemView.findViewById(R.id.tv_points);
        }
    }

}
