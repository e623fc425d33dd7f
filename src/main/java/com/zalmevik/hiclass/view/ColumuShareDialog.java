/*
 * Builds a full-screen, transparent dialog that shows one person's rank and score from a ranking
 * list, with a share button and a close button. Builder.create inflates the layout and passes its
 * views to initData. initData fills the name, department, rank, score and avatar, then picks the
 * title and labels from countType and countTime. create then hides the share button when neither
 * of two packages is installed, and routes both button taps to an OnShareListener. The dialog
 * never dismisses itself, so closing is left to the listener. show() widens the window once the
 * dialog is shown.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.RankListResultModel;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.ShareByUriUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.utils.FilletTransformation;

public class ColumuShareDialog extends Dialog {
    /**
     * Package name checked with ShareByUriUtil.isInstallApplicaton. The share button stays visible
     * if this package or PM_XINHONG is installed.
     */
    private static final String PM_WEIXIN = "com.tencent.mm";
    private static final String PM_XINHONG = "com.zalmevik.kdweibo.client";
    /**
     * countType value that selects the grade strings. The value 5 selects the time strings, and
     * any other value selects the points strings.
     */
    private static final int COUNT_TYPE_GRADE = 3;
    /**
     * countTime 0 selects the week-named strings, 1 selects the month-named ones, and any other
     * value selects the year-named ones.
     */
    private static final int POSITION_ZERO = 0;
    private static final int POSITION_ONE = 1;

    public ColumuShareDialog(Context context) {
        super(context);
    }

    public ColumuShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void show() {
        // Shows the dialog first, then adjusts the window. The window fills the screen both ways,
        // and the decor view's padding is cleared so the layout reaches the edges. Dimming is
        // turned off and the window background is made transparent, so only the inflated layout is
        // visible.
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(attributes);
            getWindow().setDimAmount(0.0f);
            //消除背景色
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
    }

    /**
     * Keeps the context and listener. Each create call builds a new, independent dialog from them.
     */
    public static class Builder {

        private OnShareListener mOnShareListener;
        private Context mContext;


        /**
         * The listener may be null only if the close button is never tapped. The share tap checks
         * for null, but the close tap calls the listener unchecked.
         */
        public Builder(Context context, OnShareListener listener) {
            this.mContext = context;
            this.mOnShareListener = listener;
        }

        /**
         * countTime and countType follow the constants above. For example, countType 3 with
         * countTime 1 gives the rank-show title and the month-named grade labels.
         */
        public ColumuShareDialog create(RankListResultModel.PersonInfo ownerInfo,
                                        int countTime, int countType) {
            ColumuShareDialog dialog = new ColumuShareDialog(mContext, R.style.Dialog);
            // Inflated with no parent, so layout params are supplied separately below.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_layout, null);
            CircleImageView circleImageView = layout.findViewById(R.id.iv_title);

            // On either of these two builds the header image is replaced. Otherwise the image from
            // the layout is kept.
            if (UtilTools.isZhiYu() || UtilTools.isAITiac()) {
                circleImageView.setImageResource(R.drawable.icon_share_rank_zhiyu);
            }
            TextView mPersitionGradeTv = layout.findViewById(R.id.tv_persion_grade);
            TextView mPersitionRankTv = layout.findViewById(R.id.tv_persion_rank);
            TextView mTitleTv = layout.findViewById(R.id.tv_title);
            TextView mNameTv = layout.findViewById(R.id.tv_name);
            TextView mPositionTv = layout.findViewById(R.id.tv_position);
            ImageView mIconIv = layout.findViewById(R.id.iv_icon);
            TextView mGradeTv = layout.findViewById(R.id.tv_grade);
            TextView mRankTv = layout.findViewById(R.id.tv_rank);
            TextView mShareTv = layout.findViewById(R.id.tv_share);
            ImageView mColseIv = layout.findViewById(R.id.iv_close);

            // Fills all text and the avatar before the listeners are attached.
            initData(ownerInfo, countTime, countType, mPersitionGradeTv, mPersitionRankTv,
                    mTitleTv, mNameTv, mPositionTv, mIconIv, mGradeTv, mRankTv);
            //微信和信鸿都未安装时隐藏分享按钮
            if (!ShareByUriUtil.isInstallApplicaton(mContext, PM_WEIXIN)
                    && !ShareByUriUtil.isInstallApplicaton(mContext, PM_XINHONG)) {
                mShareTv.setVisibility(View.GONE);
            }

            mColseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only notifies the listener and does not dismiss the dialog, so
                    // onColseCallBack has to dismiss it.
                    mOnShareListener.onColseCallBack();
                }
            });

            mShareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnShareListener != null) {
                        mOnShareListener.onShareCallBack();
                    }
                }
            });

            // Full width with content height, added together with the layout before it is set as
            // the content view.
            ConstraintLayout.LayoutParams layoutParams =
                    new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT
                            , ConstraintLayout.LayoutParams.WRAP_CONTENT);
            dialog.addContentView(layout, layoutParams);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * All views must come from the inflated layout. ownerInfo must not be null, because its
         * getters are called without checks.
         */
        private void initData(RankListResultModel.PersonInfo ownerInfo, int countTime, int countType, TextView mPersitionGradeTv, TextView mPersitionRankTv, TextView mTitleTv, TextView mNameTv, TextView mPositionTv, ImageView mIconIv, TextView mGradeTv, TextView mRankTv) {
            mNameTv.setText(ownerInfo.getName());
            mPositionTv.setText(ownerInfo.getDept());
            // An orderNum of -1 shows the empty-rank and empty-grade strings instead of numbers.
            // For example, orderNum 7 with score "95" shows "7" and "95".
            if (ownerInfo.getOrderNum() != -1) {
                mRankTv.setText(ownerInfo.getOrderNum() + "");
                mGradeTv.setText(ownerInfo.getScore());
            } else {
                mRankTv.setText(mContext.getResources().getString(R.string.person_empty));
                mGradeTv.setText(mContext.getResources().getString(R.string.column_grade_empty));
            }

            //设置图片圆角
            FilletTransformation roundedCorners =
                    new FilletTransformation(3);
            RequestOptions options = new RequestOptions();
            // Default error image. The call below replaces it with a name-based head image when
            // the name is not empty, because the later error() setting wins.
            options.error(R.drawable.icon_default_person);
            if (!TextUtils.isEmpty(ownerInfo.getName())) {
                int width = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_38);
                int height = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_38);
                options.error(ImageUtil.getNameDefaultHead(ownerInfo.getName()));
            }
            // The memory cache is skipped, so each load goes through Glide's other sources rather
            // than a cached bitmap. The rounded-corner transform applies to the loaded picture.
            options.placeholder(R.drawable.shape_placeholder_bg)
                    .skipMemoryCache(true)
                    .transform(roundedCorners);
            // Loads only into a live Activity. For a finishing Activity, or a context that is not
            // an Activity, no load starts and the image view keeps its layout image.
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(ownerInfo.getPic()).apply(options).into(mIconIv);
            }


            // Picks the title from countType, then the grade and rank labels from countTime, using
            // the same three-way split in every branch.
            if (COUNT_TYPE_GRADE == countType) {
                mTitleTv.setText(mContext.getResources().getString(R.string.column_rank_show));
                if (countTime == POSITION_ZERO) {
                    mPersitionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_week));
                    mPersitionRankTv.setText(mContext.getResources().getString(R.string.column_rank_grade_week));
                } else if (POSITION_ONE == countTime) {
                    mPersitionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_mounth));
                    mPersitionRankTv.setText(mContext.getResources().getString(R.string.column_rank_grade_mounth));
                } else {
                    mPersitionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_year));
                    mPersitionRankTv.setText(mContext.getResources().getString(R.string.column_rank_grade_year));
                }
            } else if (5 == countType) {
                mTitleTv.setText(mContext.getResources().getString(R.string.column_rank_time_show));
                if (countTime == POSITION_ZERO) {
                    mPersitionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_time_week));
                    mPersitionRankTv.setText(mContext.getResources().getString(R.string.column_rank_time_week));
                } else if (POSITION_ONE == countTime) {
                    mPersitionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_time_mounth));
                    mPersitionRankTv.setText(mContext.getResources().getString(R.string.column_rank_time_mounth));
                } else {
                    mPersitionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_time_year));
                    mPersitionRankTv.setText(mContext.getResources().getString(R.string.column_rank_time_year));
                }
            } else {
                mTitleTv.setText(mContext.getResources().getString(R.string.column_rank_points_show));
                if (countTime == POSITION_ZERO) {
                    mPersitionGradeTv.setText(mContext.getResources().getString(R.string.column_points_time_week));
                    mPersitionRankTv.setText(mContext.getResources().getString(R.string.column_rank_points_week));
                } else if (POSITION_ONE == countTime) {
                    mPersitionGradeTv.setText(mContext.getResources().getString(R.string.column_points_time_mounth));
                    mPersitionRankTv.setText(mContext.getResources().getString(R.string.column_rank_points_mounth));
                } else {
                    mPersitionGradeTv.setText(mContext.getResources().getString(R.string.column_points_time_year));
                    mPersitionRankTv.setText(mContext.getResources().getString(R.string.column_rank_points_year));
                }
            }
        }
    }

    /**
     * 分享接口
     */
    public interface OnShareListener {
        /**
         * Called when the share text is tapped. The button is gone when neither package is
         * installed.
         */
        void onShareCallBack();

        /**
         * Called when the close icon is tapped. The dialog stays open unless the implementation
         * dismisses it.
         */
        void onColseCallBack();
    }
}
