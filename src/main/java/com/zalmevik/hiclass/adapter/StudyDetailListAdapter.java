/*
 * Shows study details as a vertical list of dated sections, each section holding its own nested
 * RecyclerView driven by a StudyDetailSectionAdapter. The outer adapter always reports one row
 * more than the number of sections. That extra row, and every other row while loading, takes one
 * of the placeholder types chosen in getItemViewType, and the view type decides both the inflated
 * layout and how binding fills it.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.StudyDetailsResult;

import java.util.List;

public class StudyDetailListAdapter extends RecyclerView.Adapter<StudyDetailListAdapter.StudyDetailListViewHolder> {
    /**
     * View types for a section row and for the three placeholder rows: no data, bottom margin and
     * loading.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_NO_DATA = 0;
    private static final int TYPE_MARGIN = -1;
    private static final int TYPE_LOADING = -2;

    private final Context context;
    private final List<StudyDetailsResult.StudyDetailSection> sectionList;
    /**
     * Starts true, so every row shows as loading until finishLoading clears it; nothing sets it
     * back to true.
     */
    private boolean mLoading = true;

    public StudyDetailListAdapter(Context context, List<StudyDetailsResult.StudyDetailSection> sectionList) {
        this.context = context;
        this.sectionList = sectionList;
    }

    @Override
    public StudyDetailListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRsId;
        switch (viewType) {
            case TYPE_NO_DATA:
                layoutRsId = R.layout.item_no_data;
                break;
            case TYPE_LOADING:
                layoutRsId = R.layout.item_loading_view;
                break;
            case TYPE_MARGIN:
                layoutRsId = R.layout.item_footer_margin;
                break;
            case TYPE_ITEM:
            default:
                layoutRsId = R.layout.item_study_detail_section;
                break;
        }
        View view = LayoutInflater.from(context).inflate(layoutRsId, parent, false);
        return new StudyDetailListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StudyDetailListViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_NO_DATA:
                holder.ivNone.setImageResource(R.drawable.ic_no_comment);
                holder.tvNone.setText(R.string.no_study_details);
                break;
            case TYPE_ITEM:
                StudyDetailsResult.StudyDetailSection studyDetailSection = sectionList.get(position);
                holder.setDate(studyDetailSection.getDate());

                // A recycled holder keeps its nested adapter, so only the data is swapped in; a
                // holder's first bind creates the adapter and layout manager instead.
                if (holder.rvDetailList != null && holder.rvDetailList.getAdapter() != null) {
                    // The cast relies on this adapter being the only one ever set on the nested
                    // list.
                    StudyDetailSectionAdapter sectionAdapter = (StudyDetailSectionAdapter) holder.rvDetailList.getAdapter();
                    sectionAdapter.updateSection(studyDetailSection.getList());
                } else {
                    StudyDetailSectionAdapter sectionAdapter = new StudyDetailSectionAdapter(context, studyDetailSection.getList());
                    holder.setupRecycleView(context, sectionAdapter);
                }
                break;
            case TYPE_LOADING:
            case TYPE_MARGIN:
                // No action.
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One row beyond the sections: 3 sections give 4 rows, the last being the margin; a null
        // list gives a single row.
        return sectionList != null ? sectionList.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: loading beats everything, then a null or empty list makes the
        // single row a no-data row, then positions past the last section become the margin.
        if (mLoading) {
            return TYPE_LOADING;
        }
        if (sectionList == null || sectionList.isEmpty()) {
            return TYPE_NO_DATA;
        }
        if (position >= sectionList.size()) {
            return TYPE_MARGIN;
        }

        return TYPE_ITEM;
    }

    /**
     * Ends the loading state and redraws all rows so they take their real types.
     */
    public void finishLoading() {
        mLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Built for every view type, so views absent from a given layout come back null; binding only
     * touches the views of the type it handles.
     */
    public class StudyDetailListViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivNone;
        private TextView tvNone, tvDate;
        public RecyclerView rvDetailList;

        public StudyDetailListViewHolder(View itemView) {
            super(itemView);
            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            tvDate = itemView.findViewById(R.id.tv_date);
            rvDetailList = itemView.findViewById(R.id.rv_detailList);
        }

        public void setDate(String tvDate) {
            this.tvDate.setText(tvDate);
        }

        public void setupRecycleView(Context context, StudyDetailSectionAdapter detailsAdapter) {
            rvDetailList.setLayoutManager(new LinearLayoutManager(context));
            rvDetailList.setAdapter(detailsAdapter);
        }
    }


}
