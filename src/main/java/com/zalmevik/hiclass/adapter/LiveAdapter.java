/*
 * Shows a list of live lessons, with a single extra row that is a loading view, a no-data view or
 * a footer margin. Raw view-type ints stand for the row kinds: -2 for loading, 0 for no data, -1
 * for footer and 1 for a lesson. mStatus of -1 turns on per-row status badges, and mSource is
 * passed on when a live page is opened. The first onCreateViewHolder call captures the context and
 * loads the three badge drawables that binding later uses. Row taps share a single lastClickTime,
 * which throttles them. Ended lessons go to playback through goToReplay, and all others open the
 * live page.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.zalmevik.hiclass.model.LiveListResult;
import com.zalmevik.hiclass.player.MediaModel;
import com.zalmevik.hiclass.util.PageNavigationUtil;
import com.zalmevik.hiclass.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.LiveVh> {
    private static final String TAG = LiveAdapter.class.getSimpleName();
    /**
     * This is the minimum gap, in milliseconds, between two accepted row taps.
     */
    private static final int INTERVAL_TIME = 1000;
    private Context mContext;
    private ArrayList<LiveListResult.LiveLesson> mList;
    /**
     * Only -1 shows status badges; any other value hides them.
     */
    private int mStatus = 0;
    private int mSource = 1;
    private Drawable mYellow;
    private Drawable mOrange;
    private Drawable mGrey;
    private boolean mLoading = true;
    private HashMap<String, Object> params = new HashMap<>();

    /**
     * This is one value for the whole adapter, so a tap on any row is measured against the last
     * accepted tap on any row.
     */
    private long lastClickTime = 0;

    public LiveAdapter(ArrayList<LiveListResult.LiveLesson> list, int status, int source) {
        mList = list;
        mStatus = status;
        mSource = source;
    }

    public void finishLoading() {
        mLoading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
            // The order of checks matters: loading comes before an empty list, which comes before
            // the footer position.
            if (mLoading){
                return -2;
            }
            if (mList.isEmpty()){
                return 0;
            }
            if (position >= mList.size()) {
                return -1;
            }
        return 1;
    }

    @Override
    public LiveVh onCreateViewHolder(ViewGroup parent, int viewType) {
        // The drawables are loaded only once, together with the context, so every later row reuses
        // the same Drawable instances.
        if (mContext == null) {
            mContext = parent.getContext();
            mGrey = mContext.getResources().getDrawable(R.drawable.bg_gray_tr_bl_corner);
            mYellow = mContext.getResources().getDrawable(R.drawable.bg_yellow_tr_bl_corner);
            mOrange = mContext.getResources().getDrawable(R.drawable.bg_orange_tr_bl_corner);
        }
        int layoutId;
        switch (viewType) {
            case -2:
                layoutId = R.layout.item_loading_view;
                break;
            case 0:
                layoutId = R.layout.item_no_data;
                break;
            case 1:
                layoutId = R.layout.item_live;
                break;
            // Type -1, the footer, and any unknown type get the margin layout.
            default:
                layoutId = R.layout.item_footer_margin;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new LiveVh(view);
    }

    @Override
    public void onBindViewHolder(LiveVh holder, int position) {
        int type = getItemViewType(position);
        // Loading and footer rows have nothing to fill.
        if ( type == -2 ||type == -1 ) {
            return;
        }
        if (type == 0) {
            Glide.with(holder.ivNone).load(R.drawable.ic_no_live).into(holder.ivNone);
            holder.tvNone.setText(R.string.no_live);
        } else {
            // init() runs on every bind, before any getter of the lesson is read here.
            mList.get(position).init();
            LiveListResult.LiveLesson item = mList.get(position);

            // The placeholder and the error image are the same icon, and the memory cache is
            // skipped for cover images.
            Glide.with(holder.ivHead).load(mList.get(position).getUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.icon_video_place).skipMemoryCache(true).error(R.drawable.icon_video_place))
                    .centerCrop()
                    .into(holder.ivHead);
            holder.tvTitle.setText(mList.get(position).getTitle());
            holder.tvTime.setText(mList.get(position).getTime());
            holder.tvTutor.setText(mList.get(position).getTutor());

            //显示直播状态
            if (mStatus == -1) {
                holder.tvStatus.setVisibility(View.VISIBLE);
                // Status 1 maps to the starting label on yellow, 2 to ongoing on orange and 3 to
                // terminated on grey. Any other status hides the badge.
                switch (mList.get(position).getStatus()) {
                    case 1:
                        holder.tvStatus.setText(R.string.tv_starting);
                        holder.tvStatus.setBackground(mYellow);
                        break;
                    case 2:
                        holder.tvStatus.setText(R.string.ongoing);
                        holder.tvStatus.setBackground(mOrange);
                        break;
                    case 3:
                        holder.tvStatus.setText(R.string.terminated);
                        holder.tvStatus.setBackground(mGrey);
                        break;
                    default:
                        holder.tvStatus.setVisibility(View.GONE);
                }
            } else {
                holder.tvStatus.setVisibility(View.GONE);
            }
            //积分
            if (mList.get(position).getStatus() == 3){
                // An ended lesson never shows points; other lessons show them only when the count
                // is above zero.
                holder.tvPoints.setVisibility(View.GONE);
            } else if (mList.get(position) != null && mList.get(position).getPoints()>0){
                holder.tvPoints.setVisibility(View.VISIBLE);
                holder.tvPoints.setText(mContext.getResources().getString(R.string.tv_live_points,mList.get(position).getPoints()));
            }else{
                holder.tvPoints.setVisibility(View.GONE);
            }

            // The replay button appears only for an ended lesson that has at least one replay URL,
            // and its taps skip the row's click throttle.
            if (mList.get(position).getStatus() == 3 && !mList.get(position).getReplayUrls().isEmpty()) {
                holder.tvReplay.setVisibility(View.VISIBLE);
                holder.tvReplay.setOnClickListener(v -> {
                    goToReplay(item);
                });
            } else {
                holder.tvReplay.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(v -> {

                // For example, if the last accepted tap was at 5000 ms, a tap at 5600 gives a gap
                // of 600 and is ignored without moving lastClickTime. A tap at 6100 gives 1100, is
                // accepted, and becomes the new reference.
                long nowTime = System.currentTimeMillis();
                long timeD = nowTime - lastClickTime;
                //连续点击时间间隔过小，不跳转
                if (timeD < INTERVAL_TIME) {
                    Log.d(TAG, "onBindViewHolder: 连续点击时间间隔过小，被忽略");
                    return;
                }
                lastClickTime = nowTime;

                // An ended lesson without replay URLs only shows a toast. With URLs it opens
                // playback, and any other status opens the live page with mSource.
                if (item.getStatus() == 3){
                    if (item.getReplayUrls().isEmpty()){
                        ToastUtils.showShortToast(R.string.live_finished);
                    }else {
                        goToReplay(item);
                    }
                }else {
                    PageNavigationUtil.jumpToLive(mContext, item.getId(),mSource);
                }
            });
        }

    }

    /**
     * Builds one MediaModel per replay URL, in list order. The URL is stored as the 480P source,
     * and each model carries the lesson's id and full duration. A null lesson or a context not yet
     * captured makes this do nothing.
     */
    private void goToReplay(LiveListResult.LiveLesson liveLesson) {
        if (liveLesson == null||mContext==null) {
            return;
        }
        ArrayList<MediaModel> videoModels = new ArrayList<>();
        for (String url : liveLesson.getReplayUrls()) {
            MediaModel mediaModel = new MediaModel();
            mediaModel.setUrl480P(url);
            mediaModel.setId(liveLesson.getId());
            mediaModel.setDuration(liveLesson.getDuration());
            videoModels.add(mediaModel);
        }
        PageNavigationUtil.jumpToLivePlayback(mContext, liveLesson.getId(), videoModels);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer. It becomes the single no-data row when the list is empty,
        // and one more loading row while loading.
        return mList.size() + 1;
    }

    /**
     * One holder class serves every row kind. Views that a layout lacks stay null, and only the
     * lesson and no-data branches touch them.
     */
    public class LiveVh extends RecyclerView.ViewHolder {
        private ImageView ivNone;
        private TextView tvNone;
        private ImageView ivHead;
        private TextView tvTitle;
        private TextView tvTutor;
        private TextView tvTime;
        private TextView tvStatus;
        private TextView tvReplay;
        private TextView tvPoints;

        public LiveVh(View itemView) {
            super(itemView);
            ivNone = (ImageView) itemView.findViewById(R.id.iv_none);
            tvNone = (TextView) itemView.findViewById(R.id.tv_none);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTutor = (TextView) itemView.findViewById(R.id.tv_tutor);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvReplay = (TextView) itemView.findViewById(R.id.tv_replay);
            tvPoints = (TextView) itemView.findViewById(R.id.tv_points);
        }
    }
}
