/*
 * Shows quiz questions with a loading placeholder, an empty notice, question rows and a trailing
 * footer margin. getItemViewType chooses among them from mLoading and the list size. The list
 * starts loading until finishLoading is called. setStatus stores a filter status that decides
 * whether completion badges appear, and both calls rebind every row. Each row shows the name, a
 * time range from ExamUtil and optional points. Its badge, fading and click action depend on the
 * question state, and state 6 rows only show a toast instead of opening the question.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.QuestionListResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.ToastUtils;

import java.util.ArrayList;

/**
 * @desc 问题列表
 */

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionVh> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_NO_DATA = 0;
    private static final int TYPE_MARGIN = -1;
    private static final int TYPE_LOADING = -2;

    /**
     * Must not be null, because getItemViewType and getItemCount call isEmpty and size on it
     * directly.
     */
    private ArrayList<QuestionListResult.Question> mList;
    private Context mContext;
    /**
     * Only the value -1 lets status badges show. The default of 0 hides them until setStatus(-1)
     * is called.
     */
    private int mStatus = 0;
    //是否加载中
    private boolean mLoading = true;

    public QuestionAdapter(ArrayList<QuestionListResult.Question> list) {
        mList = list;
    }

    public void finishLoading() {
        this.mLoading = false;
        notifyDataSetChanged();
    }

    public void setStatus(int status){
        this.mStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // While loading, every position, the trailing one included, uses the loading layout.
        if(mLoading) {
            return TYPE_LOADING;
        }
        if(mList.isEmpty()) {
            return TYPE_NO_DATA;
        } else {
            return position >= mList.size() ? TYPE_MARGIN : TYPE_ITEM;
        }
    }

    @Override
    public QuestionVh onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        int layoutId;
        switch (viewType) {
            case TYPE_ITEM:
                layoutId = R.layout.item_question;
                break;
            case TYPE_NO_DATA:
                layoutId = R.layout.item_no_data;
                break;
            case TYPE_LOADING:
                layoutId = R.layout.item_loading_view;
                break;
            case TYPE_MARGIN:
            default:
                layoutId = R.layout.item_footer_margin;
                break;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(layoutId, parent, false);
        return new QuestionVh(view);
    }

    @Override
    public void onBindViewHolder(QuestionVh holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_MARGIN || type == TYPE_LOADING) {
            return;
        }
        if (type == TYPE_NO_DATA) {
            // The empty-state drawable is loaded through Glide, scoped to the image view.
            Glide.with(holder.ivNone)
                .load(R.drawable.ic_no_question)
                .into(holder.ivNone);
            holder.tvNone.setText(R.string.no_question);
            return;
        }

        QuestionListResult.Question question = mList.get(position);
        Log.e("onBindViewHolder: ",new Gson().toJson(question));
        holder.tvTitle.setText(question.getActionName());
        holder.tvDateTime.setText(ExamUtil.getQuestionDuration(mContext, question.getStartTime(), question.getEndTime()));
        // tvInfo is hidden at the start of every bind so a recycled holder does not keep it. Only
        // a terminated question in state 6 shows it again below.
        holder.tvInfo.setVisibility(View.GONE);
        // Positive points are shown through tv_question_points, so 10 points fills that format
        // with 10. Zero or negative points hide the field.
        if (mList.get(position).getPoints() > 0){
            holder.tvPoints.setVisibility(View.VISIBLE);
            holder.tvPoints.setText(mContext.getResources().getString(R.string.tv_question_points,mList.get(position).getPoints()));
        }else{
            holder.tvPoints.setVisibility(View.GONE);
        }
        // State 5 shows the completed icon and state 6 the outdated icon. Any other state hides
        // the badge.
        if (question.getState() == 5) {
            holder.ivStatus.setVisibility(View.VISIBLE);
            Glide.with(holder.ivStatus)
                .load(R.drawable.ic_completed)
                .into(holder.ivStatus);
        } else if (question.getState() == 6) {
            holder.ivStatus.setVisibility(View.VISIBLE);
            Log.e("onBindViewHolder", question.isTerminated()+"");
            holder.tvInfo.setVisibility(question.isTerminated() ? View.VISIBLE : View.GONE);
            Glide.with(holder.ivStatus)
                .load(R.drawable.ic_outdated)
                .into(holder.ivStatus);
        } else {
            holder.ivStatus.setVisibility(View.GONE);
        }
        // This runs after the state check and overrides it. Unless mStatus is -1, the badge is
        // hidden whatever the state.
        if (mStatus != -1){
            holder.ivStatus.setVisibility(View.GONE);
        }
        // Alpha and the click listener are set in both branches because holders are reused. State
        // 6 rows are faded to half and only show a toast when tapped. Other states open the
        // question by its action id.
        if (question.getState() == 6) {
            holder.tvTitle.setAlpha(0.5f);
            holder.tvDateTime.setAlpha(0.5f);
            holder.tvInfo.setAlpha(0.5f);
            holder.itemView.setOnClickListener(v -> ToastUtils.showShortToast(R.string.quiz_outdated));
        } else {
            holder.tvTitle.setAlpha(1);
            holder.tvDateTime.setAlpha(1);
            holder.tvInfo.setAlpha(1);
            holder.itemView.setOnClickListener(v -> KnowledgeUtil.jumpToQuestion(mContext, question.getActionId()));
        }
    }

    @Override
    public int getItemCount() {
        // One row is added for the trailing footer, or for the single loading or empty row when
        // the list is empty.
        return mList.size()+1;
    }


    public class QuestionVh extends RecyclerView.ViewHolder {


        private ImageView ivNone;
        private TextView tvNone;
        private TextView tvTitle;
        private TextView tvDateTime;
        private TextView tvInfo;
        private ImageView ivStatus;
        private TextView tvPoints;

        public QuestionVh(View itemView) {
            super(itemView);

            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            tvInfo = itemView.findViewById(R.id.tv_info);
            ivStatus = itemView.findViewById(R.id.iv_status);
            tvPoints = itemView.findViewById(R.id.tv_question_points);
        }
    }
}
