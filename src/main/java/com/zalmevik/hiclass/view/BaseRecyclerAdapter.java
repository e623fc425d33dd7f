/*
 * Subclasses supply convert() for data rows. The adapter counts the data plus at most one footer
 * and works out each position's view type from the two footer flags, so getItemCount,
 * getItemViewType and onBindViewHolder agree on where the footer sits. showLoadMoreFooter and
 * showLoadDoneTip flip those flags and refresh the whole list; when both are on, the load-more row
 * wins. Row clicks go to the one registered OnRecyclerItemClickListener with the row's current
 * adapter position.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter of a PullRecyclerView: one row layout bound by convert(), plus one footer row at the
 * end, either the load-more progress or the load-done tip. It adds no header rows.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * View type ids. Only the two footer types get views built in code; every other position
     * inflates mLayoutId.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOAD_MORE = 1;
    private static final int TYPE_LOAD_DONE = 2;

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mData;
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;
    private boolean mShowLoadMore;
    private boolean mShowLoadDone;
    private int mLoadDoneTipRes;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> data) {
        mContext = context;
        mLayoutId = layoutId;
        mData = data;
    }

    protected abstract void convert(BaseViewHolder holder, T item);

    public void setmOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        mOnRecyclerItemClickListener = listener;
    }

    /** Shows or hides the load-more progress row. */
    void showLoadMoreFooter(boolean show) {
        mShowLoadMore = show;
        notifyDataSetChanged();
    }

    /** Shows or hides the tip that everything is loaded; tipRes 0 shows no tip. */
    void showLoadDoneTip(boolean show, int tipRes) {
        // Forcing the flag off for tipRes 0 means onBindViewHolder never calls setText with
        // resource 0.
        mShowLoadDone = show && tipRes != 0;
        mLoadDoneTipRes = tipRes;
        notifyDataSetChanged();
    }

    private int dataCount() {
        return mData == null ? 0 : mData.size();
    }

    private boolean hasFooter() {
        // The done tip needs at least one data row, so an empty list shows no tip, while the
        // load-more row shows even with no data.
        return mShowLoadMore || (mShowLoadDone && dataCount() > 0);
    }

    public boolean isLoadMoreFooter(int position) {
        return mShowLoadMore && position == dataCount();
    }

    public boolean isLoadDoneTip(int position) {
        return !mShowLoadMore && mShowLoadDone && dataCount() > 0 && position == dataCount();
    }

    public boolean isSectionHeader(int position) {
        return false;
    }

    public boolean isRecyclerHeaderView(int position) {
        return false;
    }

    @Override
    public int getItemCount() {
        // Example: 5 data rows with load-more on gives 6, and position 5 is the footer. No data
        // with only the done tip on gives 0.
        return dataCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMoreFooter(position)) {
            return TYPE_LOAD_MORE;
        }
        return isLoadDoneTip(position) ? TYPE_LOAD_DONE : TYPE_ITEM;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_LOAD_MORE) {
            view = new ProgressBar(mContext);
        } else if (viewType == TYPE_LOAD_DONE) {
            TextView tip = new TextView(mContext);
            tip.setGravity(Gravity.CENTER);
            view = tip;
        } else {
            return new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
        }
        // Footers get 12dp of vertical padding, e.g. 24px at density 2. They also get explicit
        // layout params because they are not inflated against the parent.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_LOAD_DONE) {
            ((TextView) holder.itemView).setText(mLoadDoneTipRes);
            return;
        }
        if (type == TYPE_LOAD_MORE) {
            return;
        }
        // Both footer types returned above, so position here is below dataCount and indexes mData
        // directly.
        convert(holder, mData.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, not the bound one, so rows that moved since
                // binding report where they are now. NO_POSITION covers a row that is being
                // removed.
                int pos = holder.getAdapterPosition();
                if (mOnRecyclerItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnRecyclerItemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }
}
