/*
 * Lists the user's purchased courses with one trailing row: a footer margin after the courses, or
 * the only row, an empty notice, when there are none. getItemViewType derives the row kind from
 * the list size, and onCreateViewHolder and onBindViewHolder act on it. Each card shows the cover,
 * order id, paid price, resource name, and a score and learner-count line. Tapping a card opens
 * the course through KnowledgeUtil, unless the course is flagged deleted, in which case a toast is
 * shown.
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
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.PurchasedCourseListResult;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 我的已购课程
 */

public class PurchasedCourseListAdapter extends RecyclerView.Adapter<PurchasedCourseListAdapter.PurchasedCourseVH> {

    private static final String TAG = PurchasedCourseListAdapter.class.getSimpleName();
    private List<PurchasedCourseListResult.PurchasedCourse> mList;
    private Context mContext;

    /**
     * Takes a raw List and stores it without checking element types. A null list is replaced with
     * an empty one, so getItemCount and getItemViewType need no null checks.
     */
    public PurchasedCourseListAdapter(List list) {
        if(list == null) {
            mList = new ArrayList<>();
        } else {
            mList = list;
        }
    }

    @Override
    public PurchasedCourseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        if(mContext == null) {
            mContext = parent.getContext();
        }
        int layoutId;
        // Type 1 is a course card, 0 is the empty notice, and the footer margin (-1) falls to the
        // default.
        switch (viewType) {
            case 1:
                layoutId = R.layout.item_purchased_course_list;
                break;
            case 0:
                layoutId = R.layout.item_no_data;
                break;
            default:
                layoutId = R.layout.item_footer_margin;
                break;
        }
        Log.d(TAG,"onCreateViewHolder: layout="+layoutId);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(layoutId, parent, false);
        return new PurchasedCourseVH(view);
    }

    @Override
    public void onBindViewHolder(PurchasedCourseVH holder, int position) {
        int type = getItemViewType(position);
        Log.d(TAG,"onBindViewHolder, position="+position);
        // The footer row has nothing to bind.
        if(type == -1) {
            return;
        }
        if(type == 0){
            holder.ivNone.setImageResource(R.drawable.ic_no_note);
            holder.tvNone.setText(R.string.no_purchased_course);
            return;
        }

        // The options are built anew for each bind. skipMemoryCache(true) makes Glide skip its
        // memory cache for covers, and the same placeholder drawable serves for both loading and
        // error.
        FilletTransformation fil4 = new FilletTransformation(4);
        RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.shape_placeholder_bg)
            .error(R.drawable.shape_placeholder_bg)
            .skipMemoryCache(true)
            .transform(fil4);
        PurchasedCourseListResult.PurchasedCourse purchasedCourse = mList.get(position);
        // No image request is made when the cover URL is empty.
        if(!TextUtils.isEmpty(purchasedCourse.getCoverPic())) {
            Glide.with(mContext).load(purchasedCourse.getCoverPic()).apply(options).into(holder.ivIcon);
        }
        holder.tvOrderId.setText(mContext.getResources().getString(R.string.order_id_s, purchasedCourse.getOrderId()));

        // The price is divided by 100 before formatting. For example, a stored 1990 becomes 19.9,
        // which is passed to paid_price_f.
        Double price = purchasedCourse.getPrice() / (double)100;
        holder.tvPaidPrice.setText(mContext.getResources().getString(R.string.paid_price_f, price));
        holder.tvTitle.setText(purchasedCourse.getResourceName());

        // Score and learner count are converted to strings first, so score_learners_num receives
        // two string arguments.
        String secondText = mContext.getResources().getString(R.string.score_learners_num,
            String.valueOf(purchasedCourse.getScore()),String.valueOf(purchasedCourse.getLearnUserCount()));
        holder.tvSecondTitle.setText(secondText);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A delFlag of 1 stops navigation and shows a toast. Any other value opens the
                // course by type, resource id and resource type.
                if(purchasedCourse.getDelFlag() == 1){
                    ToastUtils.showShortToastSafe(R.string.course_deleted_hint);
                    return;
                }
                Log.d(TAG,"onClick: resId=" + purchasedCourse.getResourceId());
                KnowledgeUtil.jumpToTypeCourseKnowledge(mContext,purchasedCourse.getType(),
                    purchasedCourse.getResourceId(), purchasedCourse.getResourceType());
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is always one row more than the list size. An empty list yields a single row,
        // which getItemViewType reports as type 0.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(mList.isEmpty()){
            return 0;
        }
        return position >= mList.size() ? -1 : 1;
    }

    /**
     * One holder serves all three layouts. Fields whose views are absent from the inflated layout
     * stay null and are not touched for that row type.
     */
    public static class PurchasedCourseVH extends RecyclerView.ViewHolder {
        private ImageView ivNone;
        private TextView tvNone;
        private TextView tvTitle;
        private TextView tvSecondTitle;
        private TextView tvOrderId;
        private TextView tvPaidPrice;
        private ImageView ivIcon;
        private TextView tvRankMark;

        public PurchasedCourseVH(View itemView) {
            super(itemView);
            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSecondTitle = itemView.findViewById(R.id.tv_second_title);
            tvOrderId = itemView.findViewById(R.id.tv_order_id);
            tvPaidPrice = itemView.findViewById(R.id.tv_paid_price);
            ivIcon = itemView.findViewById(R.id.iv_icon);
        }
    }
}
