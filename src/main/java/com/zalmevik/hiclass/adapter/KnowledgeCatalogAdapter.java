/*
 * Shows one level of a catalog tree as a RecyclerView list and forwards taps to a
 * CatalogItemClickListener. The constructor fixes the list and the level, and that level picks the
 * row layout for every item: LEVEL_FIRST gives plain title rows, LEVEL_SECOND gives rows with a
 * header and a nested grid of each child's children, and any other level gives a footer row. Until
 * finishLoading is called, every row is a loading placeholder. After that, a null or empty list
 * shows a single no-data row. Grid taps are reported as LEVEL_THIRD together with the tapped
 * grandchild.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CatalogModel;
import com.zalmevik.hiclass.view.MyGridView;

import java.util.List;

public class KnowledgeCatalogAdapter extends RecyclerView.Adapter<KnowledgeCatalogAdapter.CatalogViewHolder> {
    public static final int LEVEL_OTHER = 0;
    public static final int LEVEL_FIRST = 1;
    public static final int LEVEL_SECOND = 2;
    public static final int LEVEL_THIRD = 3;
    private static final int ITEM_FIRST = 1;
    private static final int ITEM_SECOND = 2;

    /**
     * Taken from the first parent passed to onCreateViewHolder, so binding relies on a holder
     * having been created first.
     */
    private Context mContext;
    private int mLevel;
    private List<CatalogModel.Children> mChildren;
    private CatalogItemClickListener mItemClickListener;

    /**
     * Starts true, so rows bound before finishLoading show the loading layout.
     */
    private boolean mLoading = true;

    public KnowledgeCatalogAdapter(List<CatalogModel.Children> children, int level, CatalogItemClickListener clickListener) {
        mChildren = children;
        mLevel = level;
        mItemClickListener = clickListener;
    }

    /**
     * Only flips the flag and does not notify the adapter, so rows already on screen keep the
     * loading view until the caller refreshes the list.
     */
    public void finishLoading() {
        mLoading = false;
    }

    @NonNull
    @Override
    public CatalogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        int layoutId;
        // The cases must match the values returned by getItemViewType. Anything unmatched, which
        // in practice is the -1 footer type, inflates the footer layout.
        switch (viewType) {
            case -2:
                layoutId = R.layout.item_loading_view;
                break;
            case ITEM_FIRST:
                layoutId = R.layout.item_first_level_catalog;
                break;
            case ITEM_SECOND:
                layoutId = R.layout.item_second_level_catalog;
                break;
            case 0:
                layoutId = R.layout.item_no_data;
                break;
            default:
                layoutId = R.layout.item_footer_margin;
                break;
        }

        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new CatalogViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Returns 1 for a null or empty list so that one row is left for the loading or no-data
        // view. While loading with three children, there are three loading rows.
        if (mChildren == null || mChildren.isEmpty()) {
            return 1;
        }
        return mChildren.size();
    }

    // -2: loading, 0: no data, -1: footer
    @Override
    public int getItemViewType(int position) {
        if (mLoading) {
            return -2;
        }
        if (mChildren == null || mChildren.isEmpty()) {
            return 0;
        }
        // The type depends only on mLevel and not on position, so all rows in one adapter share a
        // layout. LEVEL_OTHER and LEVEL_THIRD fall through to -1.
        if (mLevel == LEVEL_FIRST) {
            return ITEM_FIRST;
        } else if (mLevel == LEVEL_SECOND) {
            return ITEM_SECOND;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == -2) {
            return;
        }
        // Only the item_no_data layout supplies tv_none and iv_none, so these holder fields are
        // non-null only for this type.
        if (viewType == 0) {
            holder.tvNoData.setText(mContext.getResources().getString(R.string.no_catalog));
            holder.ivNoData.setImageResource(R.drawable.ic_no_catalog);
            return;
        }
        if (viewType == -1) {
            return;
        }
        // Indexing is valid here because the earlier returns handled the empty-list and non-data
        // types.
        CatalogModel.Children children = mChildren.get(position);
        holder.tvTitle.setText(children.getCatalogName());
        if (viewType == ITEM_FIRST) {
            if (children.isSelected()) {
                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_00BED7));
            } else {
                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            }
            // The listener captures the position from bind time. If items move without a rebind,
            // that older position is the one reported.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(mLevel, position, children);
                    }
                }
            });
        } else if (viewType == ITEM_SECOND) {
            holder.llTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(mLevel, position, children);
                    }
                }
            });

            // A fresh grid adapter is built on every bind over this child's own children list.
            CatalogGridViewAdapter adapter = new CatalogGridViewAdapter(mContext, children.getChildren());
            holder.gvContent.setAdapter(adapter);
            holder.gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d(TAG, "CatalogGridViewAdapter onItemClick: i=" + i);
                    if (mItemClickListener != null) {
                        // The index i counts into children.getChildren(), and the parent row's
                        // position is passed along with it.
                        mItemClickListener.onClick(LEVEL_THIRD, position, children.getChildren().get(i));
                    }
                }
            });
        }
    }

    /**
     * Each view is looked up by id in whichever layout was inflated. Views missing from that
     * layout stay null, so binding touches only the fields that belong to its view type.
     */
    public class CatalogViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvAll;
        private MyGridView gvContent;
        private LinearLayout llTop;
        private TextView tvNoData;
        private ImageView ivNoData;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            gvContent = itemView.findViewById(R.id.gv_content);
            llTop = itemView.findViewById(R.id.rl_top);
            tvNoData = itemView.findViewById(R.id.tv_none);
            ivNoData = itemView.findViewById(R.id.iv_none);
        }
    }

    public interface CatalogItemClickListener {
        void onClick(int level, int position, CatalogModel.Children children);
    }

    private static final String TAG = KnowledgeCatalogAdapter.class.getSimpleName();
}
