/*
 * Places one inflated point view per waypoint on a FrameLayout map, positioned by MapPointHelper
 * and sized with the width ratio. It then overlays a progress popup above the current waypoint and
 * pulses that waypoint's icon. The constructor does all of the work: it inflates the popup, builds
 * the helper, and then runs the full or the partial rendering pass, chosen by the show-all flag.
 * Both passes record the current waypoint's holder, which starAnimator reads to place the popup
 * and run the animation. Clicks on point views and on the popup go to one listener, read at click
 * time, so it can be set after construction.
 */
package com.zalmevik.hiclass.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.MapLineModel;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.MapPointHelper;

import java.util.List;

public class MapLineAdapter {

    /**
     * Show-all flag value that selects getAllPosView; any other value selects getPartPosView.
     */
    private static final int SHOW = 0;
    /**
     * Compared with getHasMore(); on a match the more-level string is appended to the level name
     * after a "|".
     */
    private static final int HAS_MORE = 1;
    private static final String TAG = MapLineAdapter.class.getSimpleName();

    private FrameLayout mMapView;
    private Context mContext;
    List<MapLineModel.DataBean.WayDetailBean> mDatas;
    /**
     * Passed to MapPointHelper, and used in starAnimator, where twice this value is the right-hand
     * limit for the popup.
     */
    private int mSelf;
    private View mPopView;
    private TextView mProcessTv;
    private ImageView mPopCloseIv;
    private ProgressBar mProcessPb;
    private PopupWindow mProcessPw;
    private RelativeLayout mPopCloseRv;
    /**
     * Multipliers applied to dimension pixel sizes in the two render helpers; mHeiRat is read only
     * by renderResouseHeiDp.
     */
    private float mWeiRat, mHeiRat;
    MapPointHelper mMapPointHelper;
    /**
     * Set by the render passes to the holder whose waypoint is current; if several are current the
     * last one wins, and if none is, it stays null and starAnimator returns at once.
     */
    public ViewHolder mCurrentHolder = null;
    OnClickPosViewListener mOnClickPosViewListener;

    private int mIsShowAll;

    /**
     * Matched against getIsCurrentNode() to find the current waypoint.
     */
    private static final int CURRENT_POS = 1;
    /**
     * Starting index for "current" and "next": at 1000, the test i > index stays false for every
     * index up to 1000 until a current node is found.
     */
    private static final int FUTURE_POS = 1000;



    public MapLineAdapter(Context mContext, int mSelf, float weiRat, float heiRate, List<MapLineModel.DataBean.WayDetailBean> mPopsDetails, FrameLayout mMapView, int isShowAll) {
        this.mContext = mContext;
        this.mSelf = mSelf;
        this.mWeiRat = weiRat;
        this.mHeiRat = heiRate;
        // Runs before mMapView is assigned; the close handler reads the field only when clicked,
        // so by then it sees the map view.
        getPopView();
        this.mDatas = mPopsDetails;
        this.mMapView = mMapView;
        this.mIsShowAll = isShowAll;
        if (null != mProcessPw && mProcessPw.isShowing()) {
            mProcessPw.dismiss();
            mProcessPw = null;
        }
        mMapPointHelper = new MapPointHelper(mContext, mSelf, weiRat, heiRate);
        if (mIsShowAll == SHOW) {
            getAllPosView(mDatas);
        } else {
            getPartPosView(mDatas);
        }
    }

    /**
     * Inflates the popup with no parent and caches its child views; with a null context it only
     * logs, and the popup fields stay null.
     */
    private void getPopView() {
        if (null == mContext) {
            Log.w(TAG, "getPopView: mContext is null");
            return;
        }
        mPopView = LayoutInflater.from(mContext).inflate(R.layout.view_map_pop, null);
        mPopCloseIv = mPopView.findViewById(R.id.iv_pop_close);
        mPopCloseRv = mPopView.findViewById(R.id.rv_pop_close);
        mProcessTv = mPopView.findViewById(R.id.tv_process);
        mProcessPb = mPopView.findViewById(R.id.pb_process);
        // The close area removes the popup from the map but leaves the point views in place.
        mPopCloseRv.setOnClickListener(view -> mMapView.removeView(mPopView));
    }

    /**
     * Enables every point; the current one gets the current icon and each later one the future
     * icon, while earlier ones keep the layout's default icon. For example, with 5 items and the
     * current one at index 2, indexes 0 and 1 keep the default, 2 is current, and 3 and 4 are
     * future.
     */
    private void getAllPosView(List<MapLineModel.DataBean.WayDetailBean> mPosiTionList) {
        int mCurrentIndex = FUTURE_POS;
        if (null == mContext) {
            Log.e(TAG, "getAllPosView: mContext is null");
            return;
        }
        for (int i = 0; i < mPosiTionList.size(); i++) {
            ViewHolder mHolderNew = new ViewHolder(mPosiTionList.get(i), View.inflate(mContext, R.layout.item_point_view, null));
            // Reads back the bean that the ViewHolder constructor stored as the tag.
            MapLineModel.DataBean.WayDetailBean mPos = (MapLineModel.DataBean.WayDetailBean) mHolderNew.mPointView.getTag();
            mHolderNew.mPosTv.setText(mPos.getPostName());
            if (mPos.getHasMore() == HAS_MORE) {
                mHolderNew.mDexTv.setText(mPos.getLevelName() + "|" + mContext.getResources().getString(R.string.pos_more_level));
            } else {
                mHolderNew.mDexTv.setText(mPos.getLevelName());
            }
            if (CURRENT_POS == mPos.getIsCurrentNode()) {
                //当前节点
                mCurrentIndex = i;
                mCurrentHolder = mHolderNew;
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    Glide.with(mContext).load(mContext.getResources().getDrawable(R.drawable.icon_point_current)).into(mHolderNew.mPointIv);
                }
            }
            // Runs after the current check, so the current index itself never counts as future,
            // because i > i is false.
            if (i > mCurrentIndex) {
                //未来节点
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    Glide.with(mContext).load(mContext.getResources().getDrawable(R.drawable.icon_point_future)).into(mHolderNew.mPointIv);
                }
            }


            // A null result means the helper gives no position; that point is then not added to
            // the map.
            FrameLayout.LayoutParams paramsNew = mMapPointHelper.getPosParams(i, mPosiTionList.size());
            if (null != paramsNew) {
                // Only the current holder's margins are kept in mLeft and mTop.
                if (mCurrentHolder == mHolderNew) {
                    mCurrentHolder.mLeft = paramsNew.leftMargin;
                    mCurrentHolder.mTop = paramsNew.topMargin;
                }
                // Both width and height are scaled by the width ratio, so the point keeps its
                // aspect.
                paramsNew.width = renderResourceWidDp(R.dimen.webdemen_120);
                paramsNew.height = renderResourceWidDp(R.dimen.webdemen_76);
                mHolderNew.mPointView.setLayoutParams(paramsNew);
                mMapView.addView(mHolderNew.mPointView, paramsNew);
            }
        }
        //开启动画效果
        starAnimator();
    }

    /**
     * Only the current point and the one right after it are enabled; all others are disabled and
     * gray. For example, with the current point at 2, the next index is 3, index 3 gets the future
     * icon, and 0, 1 and 4 are gray. Unlike the full pass, there is no null-context check here.
     */
    private void getPartPosView(List<MapLineModel.DataBean.WayDetailBean> mPosiTionList) {
        int mCurrentIndex = FUTURE_POS;
        int mFetureIndex = FUTURE_POS;

        for (int i = 0; i < mPosiTionList.size(); i++) {
            ViewHolder mHolderNew = new ViewHolder(mPosiTionList.get(i), View.inflate(mContext, R.layout.item_point_view, null));
            MapLineModel.DataBean.WayDetailBean mPos = (MapLineModel.DataBean.WayDetailBean) mHolderNew.mPointView.getTag();
            mHolderNew.mPosTv.setText(mPos.getPostName());
            if (mPos.getHasMore() == HAS_MORE) {
                mHolderNew.mDexTv.setText(mPos.getLevelName() + "|" + mContext.getResources().getString(R.string.pos_more_level));
            } else {
                mHolderNew.mDexTv.setText(mPos.getLevelName());
            }
            // Disabled by default; only the two branches below turn it back on.
            mHolderNew.mPointView.setEnabled(false);

            //当前节点，其后一个节点可点击
            if (CURRENT_POS == mPos.getIsCurrentNode()) {
                mCurrentIndex = i;
                mFetureIndex = i + 1;
                mCurrentHolder = mHolderNew;
                mHolderNew.mPointView.setEnabled(true);
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    Glide.with(mContext).load(mContext.getResources().getDrawable(R.drawable.icon_point_current)).into(mHolderNew.mPointIv);
                }
            } else if (i > mCurrentIndex && i <= mFetureIndex) {//未来节点

                mHolderNew.mPointView.setEnabled(true);
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    Glide.with(mContext).load(mContext.getResources().getDrawable(R.drawable.icon_point_future)).into(mHolderNew.mPointIv);
                }
            } else {
                //不可点击的节点
                mHolderNew.mPointView.setEnabled(false);
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    Glide.with(mContext).load(mContext.getResources().getDrawable(R.drawable.icon_point_gray)).into(mHolderNew.mPointIv);
                }
            }
            FrameLayout.LayoutParams paramsNew = mMapPointHelper.getPosParams(i, mPosiTionList.size());
            if (null != paramsNew) {
                if (mCurrentHolder == mHolderNew) {
                    mCurrentHolder.mLeft = paramsNew.leftMargin;
                    mCurrentHolder.mTop = paramsNew.topMargin;
                }
                paramsNew.width = renderResourceWidDp(R.dimen.webdemen_120);
                paramsNew.height = renderResourceWidDp(R.dimen.webdemen_76);
                mHolderNew.mPointView.setLayoutParams(paramsNew);
                mMapView.addView(mHolderNew.mPointView, paramsNew);
            }
        }
        //开启动画效果
        starAnimator();
    }


    /**
     * Scale keyframes for the pulse: shrink, overshoot, then settle at normal size.
     */
    private float mAnimaSmall = 0.7f;//缩小
    private float mAnima = 1.0f;//正常
    private float mAnimaLarge = 1.7f;//放大

    ObjectAnimator mObjectXAnimator;
    ObjectAnimator mObjectYAnimator;
    AnimatorSet mAnimatorSet;

    /**
     * Needs mCurrentHolder to have been set by a render pass. It fills the popup with the current
     * waypoint's progress, centers the popup above the point, clamps it within the map, and pulses
     * the point icon.
     */
    public void starAnimator() {
        if (null == mCurrentHolder) {
            return;
        }
        MapLineModel.DataBean.WayDetailBean mPos = (MapLineModel.DataBean.WayDetailBean) mCurrentHolder.mPointView.getTag();
        double current = mPos.getTaskProgress();
        mProcessTv.setText(mContext.getString(R.string.study_progress_s, ExamUtil.getScoreString(current)));
        // The cast truncates, so 66.7 shows as 66 on the bar while the text shows the formatted
        // score.
        mProcessPb.setProgress((int) current);
        int x = mContext.getResources().getDimensionPixelSize(R.dimen.webdemen_144);
        int y = mContext.getResources().getDimensionPixelSize(R.dimen.webdemen_74);
        FrameLayout.LayoutParams mCurrentPointParams = (FrameLayout.LayoutParams) mCurrentHolder.mPointView.getLayoutParams();
        int left = mCurrentPointParams.leftMargin;
        int top = mCurrentPointParams.topMargin;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup sits one point height above the point's top, and its center lines up with the
        // point's center. For example, left 300, width 120 and x 144 give 300 + 60 - 72 = 288.
        params.topMargin = top - mCurrentPointParams.height;
        params.leftMargin = left + mCurrentPointParams.width / 2 - (x / 2);

        // Adding the absolute value of a negative margin gives 0, which pins the popup to the left
        // edge; for example, -20 becomes 0.
        if (params.leftMargin < 0) {
            params.leftMargin += Math.abs(params.leftMargin);
        } else {
            // Shifts the popup left so its right edge is exactly mSelf*2. For example, with mSelf
            // 500 the limit is 1000; a left of 900 with x 144 reaches 1044, so it moves back 44 to
            // 856.
            if ((params.leftMargin + x) > (mSelf * 2)) {
                params.leftMargin -= (params.leftMargin + x - (mSelf * 2));
            } else {
                params.leftMargin = left + mCurrentPointParams.width / 2 - (x / 2);
            }
        }
        params.width = x;
        params.height = y;
        mPopView.setLayoutParams(params);
        // A popup click sends the current waypoint's bean, the same one a click on that point
        // would send.
        mPopView.setOnClickListener(view -> {
            if (null == mOnClickPosViewListener) {
                return;
            }
            mOnClickPosViewListener.onClick(mPos);
        });
        // A View can have only one parent, so removing first lets starAnimator run again without
        // addView throwing.
        mMapView.removeView(mPopView);
        mMapView.addView(mPopView, params);

        mObjectXAnimator = ObjectAnimator.ofFloat(mCurrentHolder.mPointIv, "scaleX", mAnimaSmall, mAnimaLarge, mAnima);
        // A repeat count of 2 plays the pulse three times in all.
        mObjectXAnimator.setRepeatCount(2);
        mObjectYAnimator = ObjectAnimator.ofFloat(mCurrentHolder.mPointIv, "scaleY", mAnimaSmall, mAnimaLarge, mAnima);
        mObjectYAnimator.setRepeatCount(2);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(mObjectXAnimator).with(mObjectYAnimator);
        // Integer arithmetic gives 1200 ms per pass for both child animators, so about 3.6 s
        // across the three passes.
        mAnimatorSet.setDuration(800 * 3 / 2);
        mAnimatorSet.start();
    }

    /**
     * An inner class, so its click lambda can read the adapter's listener. The point view's tag
     * holds the bean, and mLeft and mTop are filled only for the current holder.
     */
    public class ViewHolder {
        View mPointView;
        ImageView mPointIv;
        TextView mPosTv;
        TextView mDexTv;
        int mLeft;
        int mTop;

        public ViewHolder(MapLineModel.DataBean.WayDetailBean bean, View mPointView) {
            this.mPointView = mPointView;
            this.mPointView.setTag(bean);
            this.mPointView.setOnClickListener(view -> {
                if (null != mOnClickPosViewListener) {
                    mOnClickPosViewListener.onClick(bean);
                }
            });
            mPointIv = mPointView.findViewById(R.id.iv_point);
            mPosTv = mPointView.findViewById(R.id.tv_position);
            mDexTv = mPointView.findViewById(R.id.tv_index);
        }
    }

    /**
     * The dimension's pixel size times the height ratio, truncated toward zero.
     */
    private int renderResouseHeiDp(int res) {
        return (int) ((mContext.getResources().getDimensionPixelSize(res)) * mHeiRat);
    }

    /**
     * The dimension's pixel size times the width ratio, truncated toward zero; for example, 120 px
     * at 0.5 gives 60.
     */
    private int renderResourceWidDp(int res) {
        return (int) ((mContext.getResources().getDimensionPixelSize(res)) * mWeiRat);
    }

    /**
     * Both click lambdas read this field when clicked, so it applies to views already on the map;
     * with null, clicks do nothing.
     */
    public void setOnClickPosViewListener(OnClickPosViewListener listener) {
        this.mOnClickPosViewListener = listener;
    }

    public interface OnClickPosViewListener {
        void onClick(MapLineModel.DataBean.WayDetailBean bean);
    }

}
