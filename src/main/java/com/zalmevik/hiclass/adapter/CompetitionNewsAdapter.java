/*
 * Shows competition news with the same loading, empty and footer rows as the other list adapters,
 * plus three item layouts picked by each item's template type. Rows stay in the loading state
 * until finishLoading is called. Tapping an item passes its id and detail URL to
 * PageNavigationUtil.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CompetitionNewsListResult;
import com.zalmevik.hiclass.util.PageNavigationUtil;
import com.zalmevik.hiclass.util.TimeUtil;

import java.util.ArrayList;

/**
 * 竞赛新闻列表适配器
 */
public class CompetitionNewsAdapter extends RecyclerView.Adapter<CompetitionNewsAdapter.CompetitionViewHolder> {
    private static final String TAG = "CompetitionNewsAdapter";

    private Context mContext;
    /**
     * Read directly by size() and get(), so it must not be null.
     */
    private ArrayList<CompetitionNewsListResult.CompetitionNews> mList;
    private boolean mLoading = true;

    /**
     * These values serve as view types and as valid template types, so they must stay 1 to 3 with
     * no gaps.
     */
    private static final int TYPE_ITEM_TEXT = 1;        //无配图
    private static final int TYPE_ITEM_BIG_COVER = 2;   //大配图
    private static final int TYPE_ITEM_SMALL_COVER = 3; //小配图

    public CompetitionNewsAdapter(ArrayList<CompetitionNewsListResult.CompetitionNews> mList) {
        this.mList = mList;
    }

    public void finishLoading() {
        mLoading = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CompetitionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        @LayoutRes int itemLayout;
        switch (viewType) {
            case -2: //loading
                itemLayout = R.layout.item_loading_view;
                break;
            case 0: //空
                itemLayout = R.layout.item_no_data;
                break;
            case TYPE_ITEM_TEXT://无配图
                itemLayout = R.layout.item_competition_news_text;
                break;
            case TYPE_ITEM_BIG_COVER://大配图
                itemLayout = R.layout.item_competition_news_big_cover;
                break;
            case TYPE_ITEM_SMALL_COVER://小配图
                itemLayout = R.layout.item_competition_news_small_cover;
                break;
            default:
                itemLayout = R.layout.item_footer_margin;
                break;
        }
        return new CompetitionViewHolder(LayoutInflater.from(mContext).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CompetitionViewHolder competitionViewHolder, int position) {
        int type = getItemViewType(position);
        // Footer rows and items with unknown template types (both -1) are left unbound.
        if (type == -1 || type == -2) {
            return;
        }
        if (type == 0) {
            competitionViewHolder.ivNone.setImageResource(R.drawable.ic_no_data);
            competitionViewHolder.tvNone.setText(R.string.no_competition_news);
            return;
        }

        CompetitionNewsListResult.CompetitionNews competitionNews = mList.get(position);
        competitionViewHolder.tvTitle.setText(competitionNews.getName());
        competitionViewHolder.tvDate.setText(TimeUtil.getYearMonthDateHourMinute(competitionNews.getEffectTime()));
        competitionViewHolder.tvViewCount.setText(mContext.getString(R.string.news_view_count, competitionNews.getPageViews()));

        // The text-only layout has no cover image, so only the two cover types load one.
        if (type == TYPE_ITEM_BIG_COVER || type == TYPE_ITEM_SMALL_COVER) {
            Glide.with(competitionViewHolder.ivCover).load(competitionNews.getCoverPic()).into(competitionViewHolder.ivCover);
        }

        //点击
        competitionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigationUtil.jumpToCompetitionNewsDetail(mContext, competitionNews.getId(), competitionNews.getDetailUrl());
            }
        });

    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, or the empty-state row when the list is empty.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mLoading) {
            return -2;
        }
        if (mList.isEmpty()) {
            return 0;
        }
        if (position >= mList.size()) {
            return -1;
        }
        int templateType = mList.get(position).getTemplateType();
        // Template types from 1 to 3 are used as they are; any other value, such as 5, becomes -1
        // and shows the footer spacer with no content.
        return templateType >= TYPE_ITEM_TEXT && templateType <= TYPE_ITEM_SMALL_COVER ? templateType : -1;
    }

    /**
     * Fields whose ids are absent from the inflated layout stay null; binding reads only those
     * that the row's type has.
     */
    public class CompetitionViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivNone, ivCover;
        private TextView tvNone, tvTitle, tvDate, tvViewCount;

        public CompetitionViewHolder(@NonNull View itemView) {
            super(itemView);
            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvViewCount = itemView.findViewById(R.id.tv_view_count);
            ivCover = itemView.findViewById(R.id.iv_cover);
        }
    }
}
