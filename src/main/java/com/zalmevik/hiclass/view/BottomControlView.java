/*
 * Runs the bottom action bar of a course detail screen: it inflates its own layout, sends every
 * tappable row to one onClick, and shows the collect, like and buy state taken from
 * CourseDetailModel.Data. setData must come first, because onClick ignores taps until data is set;
 * it chooses between the buy-button layout and the action layout and applies the initial collect
 * and like flags. Collect and like taps post requests through RequestUtil, and the replies write
 * the new flag back into mData and restyle the row. Comment, post, switch and buy taps go to
 * BottomViewControlListener and to host views passed in through setters. slideIn and slideOut
 * animate translationY between 0 and the bar height.
 */
package com.zalmevik.hiclass.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomControlView extends LinearLayout implements View.OnClickListener {
    /**
     * True from the start of a slide animation until its onAnimationEnd; slideIn and slideOut
     * return early while it is set, so toggles during the 200 ms run are dropped.
     */
    private boolean mAnimating = false;
    /**
     * Null until setData; toggleLike and toggleCollect write flags into its ControlInfo, so the
     * next tap reads the state last applied.
     */
    private CourseDetailModel.Data mData = null;
    /**
     * Replaced wholesale by setComments.
     */
    private List<CommentResult.Comment> mComments = new ArrayList<>();
    private ImageView mIvComments;
    private ImageView mIvComment;
    private ImageView mIvCollect;
    private ImageView mIvLike;
    private ImageView mIvSwitch;
    private ImageView mIvMore;
    private TextView mTvCommentsCount;
    private TextView mTvCollect;
    private TextView mTvLike;
    private TextView mTvSwitch;
    private TextView mTvMore;
    private Button mBtBuyNow;
    private View mSpace1;
    private View mSpace2;
    private LinearLayout mLlComment;
    private LinearLayout mLlCollect;
    private LinearLayout mLlLike;
    private LinearLayout mLlMore;
    private LinearLayout mLlSwitch;
    private RelativeLayout mRlComments;
    private TextView mTvComments;
    /**
     * May stay null; every call through it is null-checked.
     */
    private BottomViewControlListener mListener = null;
    /**
     * Set while a like request is in flight so repeated taps send no second request; both success
     * and fail clear it.
     */
    private boolean isClickLike = false;

    /**
     * The host-owned panels below are only toggled from onClick; any left null is skipped.
     */
    private View mCommentsView;
    private View mCommentView;
    private View mSwitchView;
    private TextView mTvInfo;

    //专属的展开信息View
    private View mKnowledgeInfoView;
    /**
     * Supplies the learning record used in setData to decide the buy button and, in like requests,
     * the courseKLDId and specialAreaId.
     */
    private LearningRecordUtil mRecordUtil;

    public BottomControlView(Context context) {
        this(context, null);
    }

    public BottomControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this as root attaches the layout's children here, which lets the findViewById
     * calls below find them; the seven tappable views all route to this class's onClick.
     */
    public BottomControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_bottom_control, this);
        mRlComments = (RelativeLayout) findViewById(R.id.rl_comments);
        mIvComments = (ImageView) findViewById(R.id.iv_comments);
        mTvComments = (TextView) findViewById(R.id.tv_comments);
        mTvCommentsCount = (TextView) findViewById(R.id.tv_comments_count);
        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mIvComment = (ImageView) findViewById(R.id.iv_comment);
        mLlCollect = (LinearLayout) findViewById(R.id.ll_collect);
        mIvCollect = (ImageView) findViewById(R.id.iv_collect);
        mTvCollect = (TextView) findViewById(R.id.tv_collect);
        mLlLike = (LinearLayout) findViewById(R.id.ll_like);
        mIvLike = (ImageView) findViewById(R.id.iv_like);
        mTvLike = (TextView) findViewById(R.id.tv_like);
        mLlSwitch = (LinearLayout) findViewById(R.id.ll_switch);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
        mTvSwitch = (TextView) findViewById(R.id.tv_switch);
        mLlMore = (LinearLayout) findViewById(R.id.ll_more);
        mIvMore = (ImageView) findViewById(R.id.iv_more);

        mTvMore = (TextView) findViewById(R.id.tv_more);
        mSpace1 = findViewById(R.id.v_space_1);
        mSpace2 = findViewById(R.id.v_space_2);
        mBtBuyNow = (Button) findViewById(R.id.bt_buy_now);

        mRlComments.setOnClickListener(this);
        mLlComment.setOnClickListener(this);
        mLlCollect.setOnClickListener(this);
        mLlLike.setOnClickListener(this);
        mLlSwitch.setOnClickListener(this);
        mLlMore.setOnClickListener(this);
        mBtBuyNow.setOnClickListener(this);
    }

    public void setEventListener(BottomViewControlListener listener) {
        this.mListener = listener;
    }

    /**
     * With a record present, the buy button stays hidden unless type is 7 with neither trainInfoId
     * nor courseKLDId above 0, or type is 6 with trainInfoId not above 0; in those cases, or with
     * no record, it shows only for RIGHT_NO_RIGHT. Example: record with trainInfoId 0, type 6, no
     * right gives showBuyBtn.
     */
    public void setData(LearningRecordUtil recordUtil, CourseDetailModel.Data data) {
        this.mRecordUtil = recordUtil;
        mData = data;
        if (mData != null && mData.getBaseInfo() != null) {
            CourseDetailModel.BaseInfo base = mData.getBaseInfo();
            if (mRecordUtil != null && mRecordUtil.getRecord() != null && ((mRecordUtil.getRecord().getTrainInfoId() > 0 || mRecordUtil.getRecord().getCourseKLDId() > 0 || base.getType() != 7)
                    && (mRecordUtil.getRecord().getTrainInfoId() > 0 || base.getType() != 6))) {
                hideBuyBtn();
            } else if (base.getRightType() == RightsUtil.RightType.RIGHT_NO_RIGHT) {
                showBuyBtn();
            } else {
                hideBuyBtn();
            }
            if (mData.getControlInfo() != null) {
                // The initial collect state is applied without the popup.
                toggleCollect(mData.getControlInfo().getCollectionFlag() == 1, false);
                // toggleLike also calls listener.isLike, so a listener set before setData receives
                // the initial like state.
                toggleLike(mData.getControlInfo().getLikeFlag() == 1);
            }
        }
    }

    /**
     * Clears first, so a null list leaves no comments rather than the old ones.
     */
    public void setComments(List<CommentResult.Comment> result) {
        mComments.clear();
        if (result == null) {
            return;
        }
        int count = result.size();

        mComments.addAll(result);
    }

    public void setCommentsNum(int commentsNum) {
        mTvCommentsCount.setText(String.valueOf(commentsNum));
    }

    /**
     * Notifies the listener, then stores 1 or 0 in ControlInfo and swaps icon, label and color
     * (orange when liked); mData and its ControlInfo must be non-null.
     */
    private void toggleLike(boolean isLike) {
        if (mListener != null) {
            mListener.isLike(isLike);
        }
        mData.getControlInfo().setLikeFlag(isLike ? 1 : 0);
        mIvLike.setImageDrawable(getResources().getDrawable(isLike ? R.drawable.ic_liked : R.drawable.ic_like));
        mTvLike.setText(getResources().getString(isLike ? R.string.liked : R.string.like));
        mTvLike.setTextColor(getResources().getColor(isLike ? R.color.color_FF8500 : R.color.color_858585));
    }

    /**
     * Shows no popup while the bar is slid out or mid-animation. showPop is passed as true only
     * after a successful request, and the popup appears on the first collect only, as recorded by
     * SPUtil.
     */
    private void toggleCollect(boolean isCollect, boolean showPop) {
        mData.getControlInfo().setCollectionFlag(isCollect ? 1 : 0);
        mIvCollect.setImageDrawable(getResources().getDrawable(isCollect ? R.drawable.ic_collected : R.drawable.ic_collect));
        mTvCollect.setText(getResources().getString(isCollect ? R.string.collected : R.string.collect));
        mTvCollect.setTextColor(getResources().getColor(isCollect ? R.color.color_FF8500 : R.color.color_858585));
        // The flag and visuals are updated before this check, so state stays right even while the
        // bar is slid out.
        if (!isShowing()) {
            return;
        }
        if (showPop) {
            if (isCollect && SPUtil.getInstance().isFirstCollection()) {
                PopupWindows.getInstance().showCollectPopup(this);
                // Recording after the popup makes later collects skip it.
                SPUtil.getInstance().setFirstCollection();
            }
        }
    }

    public void setCommentsView(View commentsView) {
        mCommentsView = commentsView;
    }

    public void setCommentView(View commentView) {
        mCommentView = commentView;
    }

    public void setSwitchView(View rlSwitch) {
        mSwitchView = rlSwitch;
    }

    public void setTimeView(TextView tvInfo) {
        mTvInfo = tvInfo;
    }

    public void setKnowledgeInfoView(View knowledgeInfoView) {
        mKnowledgeInfoView = knowledgeInfoView;
    }

    /**
     * 控制栏是否展示
     */
    public boolean isShowing() {
        // Only an exact 0 counts as showing; partial offsets during a slide count as hidden.
        return getTranslationY() == 0;
    }

    /**
     * 隐藏控制栏
     */
    public void slideOut() {
        // Returns when already hidden or mid-slide.
        if (mAnimating || getTranslationY() > 0) {
            return;
        }
        mAnimating = true;
        // Moves from 0 to the current height, placing the bar fully below its resting spot;
        // accelerating suits the exit.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0, getHeight());
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimating = false;
            }
        });
        animator.start();
    }

    /**
     * 展示控制栏
     */
    public void slideIn() {
        if (mAnimating || getTranslationY() == 0) {
            return;
        }
        mAnimating = true;
        // Starts at the full height and decelerates into place; any earlier offset is not read.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimating = false;
            }
        });
        animator.start();
    }

    /**
     * 隐藏和展示控制
     */
    public void toggleVisibility() {
        // Any positive offset is treated as hidden; at 0 it slides out, and the callees drop the
        // call while an animation runs.
        if (getTranslationY() > 0) {
            slideIn();
        } else {
            slideOut();
        }
    }

    /**
     * Shows the action rows and first spacer and removes the buy button; reads mData, so it needs
     * data set.
     */
    public void hideBuyBtn() {
        mSpace1.setVisibility(VISIBLE);
        mBtBuyNow.setVisibility(GONE);
        mSpace2.setVisibility(GONE);
        mLlLike.setVisibility(VISIBLE);
        mLlMore.setVisibility(VISIBLE);
        mLlComment.setVisibility(VISIBLE);
        // With no base info the switch row keeps its current visibility.
        if (mData.getBaseInfo() != null) {
            // 仅资源类型 0 和 3 展示切换按钮
            if (mData.getBaseInfo().getResourceType() == 0 || mData.getBaseInfo().getResourceType() == 3) {
                mLlSwitch.setVisibility(VISIBLE);
            } else {
                mLlSwitch.setVisibility(GONE);
            }
        }

    }

    /**
     * Gives the bar to the buy button; the collect row and comments entry are left as they were.
     */
    public void showBuyBtn() {
        mSpace1.setVisibility(GONE);
        mBtBuyNow.setVisibility(VISIBLE);
        mSpace2.setVisibility(VISIBLE);
        mLlLike.setVisibility(GONE);
        mLlMore.setVisibility(GONE);
        mLlComment.setVisibility(GONE);
        mLlSwitch.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Every branch reads mData, so taps before setData do nothing.
        if (null == mData) {
            return;
        }
        if (v.getId() == R.id.rl_comments) {
            if (mListener != null) {
                // The listener is passed back so the comment UI it opens can use the same
                // callbacks.
                mListener.showComments(mData, mListener);
            }
            if (mCommentsView != null) {
                mCommentsView.setVisibility(VISIBLE);
            }
            if (mData.getBaseInfo() != null) {
                BusinessLogReport
                        .reportCourseKldBtn(getContext(), mData.getBaseInfo().getId(), mData.getBaseInfo().getResourceType(),
                                mData.getBaseInfo().getType(), "comment");
            }
        } else if (v.getId() == R.id.ll_comment) {
            if (mListener != null) {
                mListener.showCommentPost(mData, mListener);
            }
            if (mCommentView != null) {
                mCommentView.setVisibility(VISIBLE);
            }
        } else if (v.getId() == R.id.ll_collect) {
            if (mData.getControlInfo() == null || mData.getBaseInfo() == null) {
                return;
            }
            BusinessLogReport
                    .reportCourseKldBtn(getContext(), mData.getBaseInfo().getId(), mData.getBaseInfo().getResourceType(),
                            mData.getBaseInfo().getType(), "collect");
            // Target state: flag 0 requests collect, flag 1 uncollect; being final, both callbacks
            // apply the same target.
            final boolean isCollect = mData.getControlInfo().getCollectionFlag() == 0;
            RequestUtil.getInstance().postCollect((Activity) getContext(), mData.getBaseInfo().getType(),
                    mData.getBaseInfo().getId(), isCollect, new RequestUtil.RequestCallback<Integer>() {
                        @Override
                        public void success(Integer result) {
                            // Success applies the target and may show the first-collect popup.
                            toggleCollect(isCollect, true);
                            Toast.makeText(getContext(), getContext().getString(isCollect ? R.string.collect_success : R.string.uncollect_success), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void fail(int code, String msg) {
                            // Failure re-applies the previous state without a popup, keeping icon
                            // and flag in line.
                            toggleCollect(!isCollect, false);
                            Toast.makeText(getContext(), getContext().getString(isCollect ? R.string.collect_fail : R.string.uncollect_fail), Toast.LENGTH_SHORT).show();
                        }
                    });

        } else if (v.getId() == R.id.ll_like) {
            if (mData.getControlInfo() == null || mData.getBaseInfo() == null) {
                return;
            }
            if (isClickLike) {
                return;
            }
            isClickLike = true;
            BusinessLogReport
                    .reportCourseKldBtn(getContext(), mData.getBaseInfo().getId(), mData.getBaseInfo().getResourceType(),
                            mData.getBaseInfo().getType(), "like");
            // Same target rule as collect: flag 0 sends a like, flag 1 removes it.
            final boolean isLike = mData.getControlInfo().getLikeFlag() == 0;
            // Sent as -1 when no record is available.
            long specialAreaId = -1, courseKLDId = -1;
            if (mRecordUtil != null && mRecordUtil.getRecord() != null) {
                courseKLDId = mRecordUtil.getRecord().getCourseKLDId();
                specialAreaId = mRecordUtil.getRecord().getSpecialAreaId();
            }
            RequestUtil.getInstance().postLike((Activity) getContext(), mData.getBaseInfo().getType(), mData.getBaseInfo().getId(), isLike, courseKLDId, specialAreaId, new RequestUtil.RequestCallback<Integer>() {
                @Override
                public void success(Integer result) {
                    isClickLike = false;
                    toggleLike(isLike);
                    // A positive result is formatted into tv_common_top, e.g. 5 is inserted as the
                    // argument; 0 or less gives the plain like or dislike message.
                    if (result > 0){
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.tv_common_top, result), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getContext(), getContext().getString(isLike ? R.string.like_success : R.string.dislike_success), Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void fail(int code, String msg) {
                    isClickLike = false;
                    // Restores the previous like state so the row matches the server.
                    toggleLike(!isLike);
                    Toast.makeText(getContext(), getContext().getString(isLike ? R.string.like_fail : R.string.dislike_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (v.getId() == R.id.ll_switch) {
            if (mListener != null) {
                mListener.showSwitch();
            }
            if (mSwitchView != null) {
                // isShown is false when an ancestor is hidden too, so in that case the view is set
                // VISIBLE rather than GONE.
                mSwitchView.setVisibility(mSwitchView.isShown() ? View.GONE : View.VISIBLE);
            }
            if (mTvInfo != null) {
                mTvInfo.setVisibility(mTvInfo.isShown() ? View.GONE : View.VISIBLE);
            }
        } else if (v.getId() == R.id.ll_more) {
            if (mData == null || mData.getBaseInfo() == null || mData.getControlInfo() == null) {
                return;
            }
            // The dialog gets the record util, the data and the knowledge info view to expand.
            new MoreActionDialog(getContext(), mRecordUtil, mData, mKnowledgeInfoView).show();
        } else if (v.getId() == R.id.bt_buy_now) {
            if (mData == null || mData.getBaseInfo() == null || mData.getControlInfo() == null) {
                return;
            }
            if (mListener != null) {
                mListener.buyNow();
            }
        }
    }

    /**
     * Callbacks from the bar to its host; this class calls showComments, showCommentPost, isLike,
     * showSwitch and buyNow.
     */
    public interface BottomViewControlListener {
        void showCommentReply(CourseDetailModel.Data data, CommentResult.Comment comment, BottomViewControlListener listener);

        void showCommentReplies(CourseDetailModel.Data data, CommentResult.Comment comment, BottomViewControlListener listener);

        void showComments(CourseDetailModel.Data data, BottomViewControlListener listener);

        void showCommentPost(CourseDetailModel.Data data, BottomViewControlListener listener);

        void refreshComments();

        void isLike(boolean isLike);

        void showSwitch();

        void buyNow();
    }
}
