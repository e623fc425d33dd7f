/*
 * Lists the auditors for one node and lets the user pick one; a tap returns the auditor and node
 * id to the hosting Activity as its result and closes the screen. getItemCount and getItemViewType
 * together add one extra row: a no-data placeholder when mList is empty, otherwise a bottom margin
 * after the last auditor. onCreateViewHolder chooses the layout from that type and stores the
 * parent's Context. onBindViewHolder then uses that Context for resources and as the Activity to
 * finish.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zalmevik.hiclass.model.AuditResult;

import java.util.List;

public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.PersonVH> {
    /**
     * Intent extra keys under which the picked auditor and the node id are returned; the screen
     * reading the result must use the same keys.
     */
    public static final String NODE_ID = "node_id";
    public static final String AUDITOR = "auditor";
    private static final int TYPE_NONE = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MARGIN = 2;
    private Context mContext;
    private List<AuditResult.Auditor> mList;
    /**
     * Echoed back unchanged in the result intent with every pick.
     */
    private long mNodeId;

    public PersonAdapter(List<AuditResult.Auditor> list, long nodeId) {
        mList = list;
        mNodeId = nodeId;
    }

    @NonNull
    @Override
    public PersonVH onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // The Context comes from the first parent seen rather than from the constructor, so
        // mContext stays null until a holder has been created; binding always happens after
        // creation.
        if (null == mContext) {
            mContext = parent.getContext();
        }
        // An unrecognised view type falls back to the footer margin layout.
        int layoutId = R.layout.item_footer_margin;
        switch (viewType) {
            case TYPE_NONE:
                layoutId = R.layout.item_no_data;
                break;
            case TYPE_ITEM:
                layoutId = R.layout.item_person;
                break;
            case TYPE_MARGIN:
                layoutId = R.layout.item_footer_margin;
                break;
            default:
                break;
        }
        return new PersonVH(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    /**
     * 绑定用户数据
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final PersonVH holder, final int position) {
        // TYPE_MARGIN reaches the default branch, so the margin row binds nothing.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NONE:
                Glide.with(holder.ivNone).load(R.drawable.ic_no_comment).into(holder.ivNone);
                holder.tvNone.setText(R.string.intro_no_data);
                break;
            case TYPE_ITEM:
                // Indexing is in range here because getItemViewType returns TYPE_ITEM only for
                // positions below mList.size().
                final AuditResult.Auditor item = mList.get(position);
                holder.ivCheck.setImageDrawable(mContext.getResources()
                        .getDrawable(item.isChosen() ? R.drawable.ic_checked_blue : R.drawable.ic_unchecked_grey));
                holder.tvName.setText(item.getName());
                // An empty or null email clears the text so a recycled row does not keep an
                // earlier auditor's email; otherwise the email is formatted with bracket_s.
                if (TextUtils.isEmpty(item.getEmail())) {
                    holder.tvEmail.setText("");
                } else {
                    holder.tvEmail.setText(mContext.getString(R.string.bracket_s, item.getEmail()));
                }
                holder.tvPosition.setText(item.getDepartment());
                // The tap sets RESULT_OK with the chosen Auditor and mNodeId, then onBackPressed
                // leaves the screen; the cast requires the RecyclerView's context to be an
                // Activity.
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra(PersonAdapter.AUDITOR, item);
                    intent.putExtra(NODE_ID, mNodeId);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    ((Activity) mContext).onBackPressed();
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is always added: an empty list gives a count of 1 (the no-data row), and
        // three auditors give 4, where positions 0 to 2 are auditors and position 3 is the margin.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mList.isEmpty()) {
            return TYPE_NONE;
        } else if (position >= mList.size()) {
            return TYPE_MARGIN;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * All six lookups run for every layout; ids missing from the inflated layout come back null,
     * and onBindViewHolder touches only the fields that belong to that row's type.
     */
    class PersonVH extends RecyclerView.ViewHolder {

        private ImageView ivCheck;
        private TextView tvName;
        private TextView tvEmail;
        private TextView tvPosition;
        private TextView tvNone;
        private ImageView ivNone;

        PersonVH(View itemView) {
            super(itemView);
            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            ivCheck = itemView.findViewById(R.id.iv_check);
            tvName = itemView.findViewById(R.id.tv_name);
            tvEmail = itemView.findViewById(R.id.tv_email);
            tvPosition = itemView.findViewById(R.id.tv_position);
        }
    }
}
