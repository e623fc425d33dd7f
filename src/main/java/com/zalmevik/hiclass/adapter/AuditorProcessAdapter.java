/*
 * Shows an approval chain as a vertical list of nodes, each with its auditor and, in progress
 * mode, a status ring and label. getItemViewType sorts positions into three kinds: a no-data row
 * when the list is empty, one row per node, and a trailing footer. onCreateViewHolder picks the
 * layout from that type. In progress mode rows are read-only; otherwise tapping a node's person
 * area opens ChoosePersonActivity to pick an auditor. Binding can write into the nodes, since a
 * node with exactly one candidate auditor gets that auditor assigned.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ChoosePersonActivity;
import com.zalmevik.hiclass.model.AuditResult;

import java.util.List;

public class AuditorProcessAdapter extends RecyclerView.Adapter<AuditorProcessAdapter.NodeVH> {

    private List<AuditResult.Node> mList;
    private Context mContext;
    /**
     * These colors are resolved once from the first parent's context in onCreateViewHolder and
     * reused for every status label.
     */
    private int mRed;
    private int mGreen;
    private int mGrey;
    /**
     * When true, rows show approval progress and cannot be edited; when false, rows show no status
     * and open the auditor picker on tap.
     */
    private boolean mViewProgress;

    public AuditorProcessAdapter(List<AuditResult.Node> list, boolean viewProgress) {
        this.mList = list;
        mViewProgress = viewProgress;
    }

    @NonNull
    @Override
    public NodeVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Context and colors are cached on the first inflation, and binding relies on them;
        // RecyclerView always creates a holder before binding one.
        if (mContext == null) {
            mContext = parent.getContext();
            mGreen = mContext.getResources().getColor(R.color.color_14BE6E);
            mRed = mContext.getResources().getColor(R.color.color_FF4B4B);
            mGrey = mContext.getResources().getColor(R.color.color_858585);
        }
        // The footer layout is the fallback, and view type -1 falls through to it.
        int layout = R.layout.item_footer_margin;
        switch (viewType) {
            case 0:
                layout = R.layout.item_no_data;
                break;
            case 1:
                layout = R.layout.item_auth_stream;
                break;
            default:
                break;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new NodeVH(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull NodeVH holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                Glide.with(holder.ivNone).load(R.drawable.ic_no_comment).into(holder.ivNone);
                holder.tvNone.setText(R.string.intro_no_data);
                break;
            case 1:
                AuditResult.Node node = mList.get(position);
                // The connector above the ring is hidden on position 0, so the chain starts at the
                // first node's ring.
                holder.vLineUp.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                holder.tvNode.setText(node.getName());

                // A sole candidate is stored on the node as its auditor, so the name shows without
                // a choice and later reads of the node see that assignment.
                if (node.getAuditTemplateNodeAuditors().size() == 1) {
                    node.setAuditProcessNodeAuditor(node.getAuditTemplateNodeAuditors().get(0));
                }
                if (node.getAuditProcessNodeAuditor() != null) {
                    holder.tvName.setText(node.getAuditProcessNodeAuditor().getName());
                    holder.tvName.setVisibility(View.VISIBLE);
                    holder.tvHint.setVisibility(View.GONE);
                    holder.vPersonBg.setBackground(mContext.getResources().getDrawable(R.drawable.bg_border_corner2));
                } else {
                    holder.tvName.setVisibility(View.GONE);
                    holder.tvHint.setVisibility(View.VISIBLE);
                    // With no auditor set, several candidates prompt a choice among them, while
                    // zero candidates prompt a choice from the organization.
                    holder.tvHint.setText(node.getAuditTemplateNodeAuditors().size() > 1 ?
                            R.string.choose_auditor : R.string.choose_auditor_from_org);
                    holder.vPersonBg.setBackground(mContext.getResources().getDrawable(R.drawable.bg_solid_border_corner2));
                }

                if (mViewProgress) {
                    // The label is made visible first because a recycled holder may still have it
                    // hidden from an earlier bind.
                    holder.tvStatus.setVisibility(View.VISIBLE);
                    switch (node.getStatus()) {
                        case 0:
                            // A pending node shows as awaiting approval only when it is the first
                            // node or the node before it has passed (status 2). For statuses [2,
                            // 0, 0], the second node gets the orange ring with "to approve", and
                            // the third gets the grey ring with no label.
                            if (position - 1 >= 0 && mList.get(position - 1).getStatus() != 2) {
                                holder.ivRing.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ring_grey_white));
                                holder.tvStatus.setVisibility(View.GONE);
                            } else {
                                holder.ivRing.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ring_orange_white));
                                holder.tvStatus.setText(R.string.to_approve);
                                holder.tvStatus.setTextColor(mGrey);
                            }
                            break;
                        case 2:
                            holder.ivRing.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ring_blue_white));
                            holder.tvStatus.setText(R.string.passed);
                            holder.tvStatus.setTextColor(mGreen);
                            break;
                        case 3:
                            holder.ivRing.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ring_red_white));
                            holder.tvStatus.setText(R.string.rejected);
                            holder.tvStatus.setTextColor(mRed);
                            break;
                        // Any status other than 0, 2 or 3 shows a grey ring and no label.
                        default:
                            holder.ivRing.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ring_grey_white));
                            holder.tvStatus.setVisibility(View.GONE);
                            break;
                    }
                    // The listener is cleared so that a recycled holder keeps no picker listener
                    // in read-only mode.
                    holder.vPersonBg.setOnClickListener(null);
                } else {
                    // The cast requires the parent's context to be an Activity. The picker
                    // receives the current auditor, the candidate list and the node id.
                    holder.vPersonBg.setOnClickListener(v -> ChoosePersonActivity.start((Activity) mContext,
                            node.getAuditProcessNodeAuditor(), node.getAuditTemplateNodeAuditors(), node.getId()));
                    holder.tvStatus.setVisibility(View.GONE);
                }
                break;
            case -1:
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer when there are nodes, or the single no-data row when the
        // list is empty.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list gives type 0 for its only position. Positions past the last node give -1,
        // the footer.
        if (mList.isEmpty()) {
            return 0;
        }
        if (position >= mList.size()) {
            return -1;
        }
        return 1;
    }

    /**
     * Every view id is looked up once. findViewById returns null for an id missing from the
     * inflated layout, so each bind case may only touch views its own layout contains.
     */
    class NodeVH extends RecyclerView.ViewHolder {
        private ImageView ivNone;
        private TextView tvNone;
        private ImageView ivRing;
        private View vLineUp;
        private View vLineDown;
        private TextView tvNode;
        private View vPersonBg;
        private TextView tvHint;
        private TextView tvName;
        private TextView tvStatus;

        NodeVH(@NonNull View itemView) {
            super(itemView);
            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            ivRing = itemView.findViewById(R.id.iv_ring);
            vLineUp = itemView.findViewById(R.id.v_line_up);
            vLineDown = itemView.findViewById(R.id.v_line_down);
            tvNode = itemView.findViewById(R.id.tv_node);
            vPersonBg = itemView.findViewById(R.id.v_person_bg);
            tvHint = itemView.findViewById(R.id.tv_hint);
            tvName = itemView.findViewById(R.id.tv_name);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }

}
