/*
 * Lists the user's applications in a RecyclerView and shows one status per row. getItemViewType
 * picks one of four row kinds from the mLoading flag, whether the list is empty, and the position.
 * getItemCount always reports one row more than the list holds, so that extra row becomes the
 * loading placeholder, the no-data placeholder or a trailing margin. Binding a data row turns the
 * item's fields into a single status code through RegisterUtil.getRegisterStatus; a switch on that
 * code sets the status label, its colour and the reason line. Tapping a row opens either the
 * offline training detail screen or a web detail page.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.OfflineTrainingDetailActivity;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.model.ApplyDetailResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.RegisterUtil;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.ArrayList;

public class ApplyAdapter extends RecyclerView.Adapter<ApplyAdapter.ApplyVh> {

    /**
     * Row kinds: every row is loading while mLoading is true, the single extra row is no-data when
     * the list is empty, and otherwise it is a bottom margin after the data rows.
     */
    private static final int TYPE_LOADING = -2;
    private static final int TYPE_MARGIN = -1;
    private static final int TYPE_NO_DATA = 0;
    private static final int TYPE_DATA = 1;

    private String mTab = "";
    private ArrayList<ApplyDetailResult.Apply> mList;
    private Context mContext;

    private int mBlue;
    private int mGreen;
    private int mYellow;
    private int mRed;
    private int mGreyLight;
    private int mGreyDark;

    /**
     * Starts true, so the list shows a loading row until finishLoading is called, even if mList
     * already has items.
     */
    private boolean mLoading = true;

    public ApplyAdapter(ArrayList<ApplyDetailResult.Apply> list) {
        mList = list;
    }

    /**
     * Clears the loading flag and redraws every row, so all view types are worked out again.
     */
    public void finishLoading() {
        mLoading = false;
        notifyDataSetChanged();
    }

    public void setTab(String tab) {
        mTab = tab;
    }

    @Override
    public int getItemViewType(int position) {
        if (mLoading) {
            return TYPE_LOADING;
        }
        if (mList.isEmpty()) {
            return TYPE_NO_DATA;
        }
        if (position >= mList.size()) {
            return TYPE_MARGIN;
        }
        return TYPE_DATA;
    }

    @NonNull
    @Override
    public ApplyVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Colours are looked up once, from the context of the first parent, and reused for every
        // later bind.
        if (mContext == null) {
            mContext = parent.getContext();
            mBlue = mContext.getResources().getColor(R.color.color_00BED7);
            mGreen = mContext.getResources().getColor(R.color.color_14BE6E);
            mGreyLight = mContext.getResources().getColor(R.color.color_999999);
            mGreyDark = mContext.getResources().getColor(R.color.color_858585);
            mRed = mContext.getResources().getColor(R.color.color_FF4B4B);
            mYellow = mContext.getResources().getColor(R.color.color_FF8500);
        }
        int id;
        switch (viewType) {
            case TYPE_LOADING:
                id = R.layout.item_loading_view;
                break;
            case TYPE_NO_DATA:
                id = R.layout.item_no_data;
                break;
            case TYPE_DATA:
                id = R.layout.item_apply;
                break;
            default:
                id = R.layout.item_footer_margin;
                break;
        }
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it twice.
        return new ApplyVh(LayoutInflater.from(mContext).inflate(id, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ApplyAdapter.ApplyVh holder, int position) {
        int type = getItemViewType(position);
        // Loading and margin rows have no content to bind.
        if (type == TYPE_LOADING || type == TYPE_MARGIN) {
            return;
        }
        if (type == TYPE_NO_DATA) {
            Glide.with(holder.ivNone)
                    .load(R.drawable.ic_no_exam)
                    .into(holder.ivNone);

            String text = mContext.getString(R.string.no_apply);
            holder.tvNone.setText(text);
            return;
        }
        // Only reached for data rows, so position is always below mList.size().
        ApplyDetailResult.Apply item = mList.get(position);
        holder.tvTitle.setText(item.getName());
        String time = ExamUtil.getDuration(mContext, item.getStartTime(), item.getEndTime());
        holder.tvDuration.setText(mContext.getString(R.string.apply_time_s, time));
        // Duration colour and registered-count visibility are reset on every bind because holders
        // are recycled; some status cases hide the count again below.
        int applyTextColor = mGreyDark;
        holder.tvDuration.setTextColor(applyTextColor);
        holder.tvRegisteredCount.setText(mContext.getString(R.string.applied_count_s, item.getRegisterApplyNum() + ""));
        holder.tvRegisteredCount.setVisibility(View.VISIBLE);
        // A limit of 0 or less shows the "no limit" text; otherwise the number itself fills the
        // format, e.g. 30 gives the enroll string with 30.
        String enrollText = mContext.getString(R.string.enroll_count_s, item.getEnrollmentNumber() <= 0 ?
                mContext.getString(R.string.no_enroll_limit) :
                item.getEnrollmentNumber());
        holder.tvEnrollCount.setText(enrollText);

        // The status code combines the activity status, registration status, the user's own
        // registration status, start time, the applicant limit and the applied count; the cases
        // below only map the code to labels.
        int state = RegisterUtil.getRegisterStatus(item.getStatus(), item.getRegisterStatus(), item.getUserRegisterStatus(), item.getStartTime(), item.getApplicationsNumber(), item.getRegisterApplyNum());
        switch (state) {
            // Cases 1 and 5 also hide the applied count that was made visible above.
            case 1:
                holder.tvStatus.setText(R.string.job_unstarted);
                holder.tvStatus.setTextColor(mGreyLight);
                holder.tvRegisteredCount.setVisibility(View.GONE);
                holder.tvReason.setVisibility(View.GONE);
                break;
            case 3:
                holder.tvStatus.setText(R.string.apply_ongoing);
                holder.tvStatus.setTextColor(mBlue);
                holder.tvReason.setVisibility(View.GONE);
                break;
            case 2:
                holder.tvStatus.setText(R.string.seats_remain_none);
                holder.tvStatus.setTextColor(mRed);
                holder.tvReason.setVisibility(View.GONE);
                break;
            case 5:
                holder.tvStatus.setText(R.string.success_to_apply);
                holder.tvStatus.setTextColor(mGreen);
                holder.tvRegisteredCount.setVisibility(View.GONE);
                holder.tvReason.setVisibility(View.GONE);
                break;
            case 9:
                holder.tvStatus.setText(R.string.fail_to_apply);
                holder.tvStatus.setTextColor(mRed);
                String name = item.getCurApproverName();
                // An approval status of -1 names the approver, or uses an empty name if none is
                // known; any other approval status shows the expired message.
                if (item.getApprovalStatus() == -1) {
                    holder.tvReason.setText(mContext.getResources().getString(R.string.disapproved_by_s, !TextUtils.isEmpty(name) ? name : ""));
                } else {
                    holder.tvReason.setText(mContext.getResources().getString(R.string.disapproved_by_expired));
                }
                holder.tvReason.setTextColor(mRed);
                holder.tvReason.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.tvStatus.setText(R.string.approving);
                holder.tvStatus.setTextColor(mGreyLight);
                // 没有理由文本
                holder.tvReason.setVisibility(View.GONE);
                break;
            case 6:
                holder.tvStatus.setText(R.string.waiting);
                holder.tvStatus.setTextColor(mGreyLight);
                // Codes 6, 10 and 11 show a fixed explanation in yellow under the status.
                holder.tvReason.setVisibility(View.VISIBLE);
                holder.tvReason.setText(R.string.waiting_for_admin_to_add);
                holder.tvReason.setTextColor(mYellow);
                break;

            case 0:
                holder.tvStatus.setText(R.string.apply_paused);
                holder.tvStatus.setTextColor(mGreyLight);
                holder.tvReason.setVisibility(View.GONE);
                break;

            case 10:
                holder.tvStatus.setText(R.string.terminated);
                holder.tvStatus.setTextColor(mGreyLight);
                holder.tvReason.setVisibility(View.VISIBLE);
                holder.tvReason.setText(R.string.apply_terminated_by_admin);
                holder.tvReason.setTextColor(mYellow);
                break;
            case 11:
                holder.tvStatus.setText(R.string.outdated);
                holder.tvStatus.setTextColor(mGreyLight);
                holder.tvReason.setVisibility(View.VISIBLE);
                holder.tvReason.setText(R.string.apply_outdated);
                holder.tvReason.setTextColor(mYellow);
                break;
            case 7:
                holder.tvStatus.setText(R.string.abandon_check_in);
                holder.tvStatus.setTextColor(mYellow);
                holder.tvReason.setVisibility(View.GONE);
                break;
            case 8:
                holder.tvStatus.setText(R.string.apply_canceled_by_admin);
                holder.tvStatus.setTextColor(mRed);
                // The reason line appears only when the expel reason is non-empty; otherwise it is
                // hidden so a recycled row shows no old text.
                String reason = item.getExpelReason();
                if (TextUtils.isEmpty(reason)) {
                    holder.tvReason.setVisibility(View.GONE);
                } else {
                    holder.tvReason.setVisibility(View.VISIBLE);
                    holder.tvReason.setText(reason);
                    holder.tvReason.setTextColor(mRed);
                }
                break;
            default:
                break;
        }

        // Training applications open the native offline detail screen with the train id, the
        // application id and true; all others open a web page built by appending the id to the
        // detail address.
        holder.itemView.setOnClickListener(view -> {
            if (item.isTrain()) {
                OfflineTrainingDetailActivity.start(mContext, item.getTrainId(), item.getId(), true);
            } else {
                UtilTools.openH5Url(mContext, H5AddressConstant.APPLY_DETAIL + item.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is always present, so the list shows at least one row even when mList is
        // empty.
        return mList.size() + 1;
    }

    /**
     * All views are looked up in every row kind; ones a layout lacks stay null and are used only
     * by the binds that need them.
     */
    public class ApplyVh extends RecyclerView.ViewHolder {

        private ImageView ivNone;
        private TextView tvNone;
        private TextView tvTitle;
        private TextView tvStatus;
        private TextView tvDuration;
        private TextView tvRegisteredCount;
        private TextView tvEnrollCount;
        private TextView tvReason;

        public ApplyVh(@NonNull View itemView) {
            super(itemView);
            // ivNone and tvNone come from the no-data layout; the other views come from the data
            // layout.
            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            tvRegisteredCount = itemView.findViewById(R.id.tv_registered_count);
            tvEnrollCount = itemView.findViewById(R.id.tv_enroll_count);
            tvReason = itemView.findViewById(R.id.tv_reason);

        }
    }
}
