/*
 * Overlay panel for rating a course with one to five stars and writing a comment, then posting
 * both. A TextWatcher mirrors the field into mComment, enables posting only for non-empty text,
 * and shows how many of 1000 characters remain. setData must be called before posting; without it,
 * the post tap does nothing. Showing or hiding the view also shows or hides the keyboard. A post
 * goes through RequestUtil.postComment. On success the rating and text are reset, the panel hides
 * and the listener is asked to reload comments.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.LearningRecordReport;
import com.zalmevik.hiclass.util.KeyboardUtil;
import com.zalmevik.hiclass.util.RequestUtil;

public class CommentPostView extends FrameLayout implements View.OnClickListener {

    private TextView mTvInputCount;
    private TextView mTvPost;
    private EditText mEtCommentContent;

    /**
     * Current rating, set by refreshRateView and sent with the post. It starts at 5 and is reset
     * to 5 after a successful post.
     */
    private int mRate = 5;
    /**
     * Always the field's latest text, updated in afterTextChanged.
     */
    private String mComment = "";
    private CourseDetailModel.Data mData;
    private ImageView mIvStar1;
    private ImageView mIvStar2;
    private ImageView mIvStar3;
    private ImageView mIvStar4;
    private ImageView mIvStar5;
    private TextView mTvStarInfo;
    private View mVBlank;
    private BottomControlView.BottomViewControlListener mListener;
    private Context mContext;
    private ImageView mIvClose;
    /**
     * Optional. Without a record, the course and area ids are sent as -1.
     */
    private LearningRecordReport mRecord;


    public CommentPostView(Context context) {
        this(context, null, 0);
    }

    public CommentPostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.view_comment_post, this);

        mVBlank = findViewById(R.id.v_blank);
        mIvClose = findViewById(R.id.iv_close);
        mIvStar1 = findViewById(R.id.iv_star_1);
        mIvStar2 = findViewById(R.id.iv_star_2);
        mIvStar3 = findViewById(R.id.iv_star_3);
        mIvStar4 = findViewById(R.id.iv_star_4);
        mIvStar5 = findViewById(R.id.iv_star_5);
        mTvStarInfo = findViewById(R.id.tv_star_info);
        mEtCommentContent = findViewById(R.id.et_comment_content);
        mTvInputCount = findViewById(R.id.tv_input_count);
        mTvPost = findViewById(R.id.tv_post);

        // Multi-line plain text that wraps instead of scrolling sideways.
        mEtCommentContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEtCommentContent.setSingleLine(false);
        mEtCommentContent.setHorizontallyScrolling(false);

        mVBlank.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mIvStar1.setOnClickListener(this);
        mIvStar2.setOnClickListener(this);
        mIvStar3.setOnClickListener(this);
        mIvStar4.setOnClickListener(this);
        mIvStar5.setOnClickListener(this);
        mTvPost.setOnClickListener(this);

        // Makes the panel clickable, so taps on it are consumed rather than reaching views
        // underneath.
        setOnClickListener(v -> {});

        // Starts at 1000 because the comment is empty. For example, 12 typed characters show 988.
        mTvInputCount.setText("" + (1000 - mComment.length()));
        mEtCommentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mComment = editable.toString();
                int length = mComment.length();
                // Post is enabled only when there is at least one character. Clearing the text
                // disables it again.
                mTvPost.setEnabled(length > 0);
                mTvInputCount.setText("" + (1000 - length));
            }
        });
    }

    /**
     * Stores the course data, record and listener used by the post tap. Call it before the user
     * can post.
     */
    public void setData(CourseDetailModel.Data data, LearningRecordReport record, BottomControlView.BottomViewControlListener listener) {
        mData = data;
        mListener = listener;
        mRecord = record;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Skips keyboard handling while the edit field has not been found yet, such as during
        // construction.
        if (mEtCommentContent == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            KeyboardUtil.show(mEtCommentContent);
        } else {
            KeyboardUtil.hide(mEtCommentContent);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the blank area or the close icon hides the panel. setVisibility also hides the
        // keyboard.
        if (id == R.id.v_blank || id == R.id.iv_close) {
            setVisibility(GONE);
        } else if (id == R.id.iv_star_1) {
            refreshRateView(1);
        } else if (id == R.id.iv_star_2) {
            refreshRateView(2);
        } else if (id == R.id.iv_star_3) {
            refreshRateView(3);
        } else if (id == R.id.iv_star_4) {
            refreshRateView(4);
        } else if (id == R.id.iv_star_5) {
            refreshRateView(5);
        } else if (id == R.id.tv_post) {
            // Posting needs base info for the course id and type.
            if (mData == null || mData.getBaseInfo() == null) {
                return;
            }
            KeyboardUtil.hide(view);
            // Blocks repeat taps while the request runs. Both callbacks make the button clickable
            // again.
            mTvPost.setClickable(false);
            // With no record, both ids fall back to -1.
            Long courseId = mRecord == null ? -1L : mRecord.getCourseKLDId();
            Long specialAreaId = mRecord != null ? mRecord.getSpecialAreaId() : -1L;
            // Casts the context to Activity, so this view must be created with an Activity
            // context.
            RequestUtil.getInstance().postComment(
                    (Activity) getContext(),
                    mData.getBaseInfo().getId(),
                    mData.getBaseInfo().getType(),
                    mRate,
                    mComment,
                    courseId,
                    specialAreaId,
                    new RequestUtil.RequestCallback<Integer>() {
                        @Override
                        public void success(Integer result) {
                            // Resets the rating display to five stars. Clearing the field makes
                            // the watcher reset the count to 1000 and disable posting.
                            refreshRateView(5);
                            mComment = "";
                            mEtCommentContent.setText("");
                            setVisibility(GONE);
                            Toast.makeText(mContext, R.string.post_success, Toast.LENGTH_SHORT).show();
                            mTvPost.setClickable(true);
                            // The listener is optional. When present, it reloads the comment list
                            // so the new comment appears.
                            if (mListener != null) {
                                mListener.refreshComments();
                            }
                        }

                        @Override
                        public void fail(int code, String msg) {
                            mTvPost.setClickable(true);
                            Toast.makeText(mContext, R.string.post_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Stores the rating, shows its label, and colours stars 2 through rate orange and the rest
     * gray. Star 1 is never changed. For example, rate 3 makes stars 2 and 3 orange and stars 4
     * and 5 gray. A value outside 1 to 5 is stored but changes no view.
     */
    private void refreshRateView(int rate) {
        mRate = rate;
        Drawable drawableOrange = getResources().getDrawable(R.drawable.icon_star_orange);
        Drawable drawableGray = getResources().getDrawable(R.drawable.icon_star_gray);
        switch (rate) {
            case 1:
                mTvStarInfo.setText(R.string.rate_1_star);
                mIvStar2.setImageDrawable(drawableGray);
                mIvStar3.setImageDrawable(drawableGray);
                mIvStar4.setImageDrawable(drawableGray);
                mIvStar5.setImageDrawable(drawableGray);
                break;
            case 2:
                mTvStarInfo.setText(R.string.rate_2_star);
                mIvStar2.setImageDrawable(drawableOrange);
                mIvStar3.setImageDrawable(drawableGray);
                mIvStar4.setImageDrawable(drawableGray);
                mIvStar5.setImageDrawable(drawableGray);
                break;
            case 3:
                mTvStarInfo.setText(R.string.rate_3_star);
                mIvStar2.setImageDrawable(drawableOrange);
                mIvStar3.setImageDrawable(drawableOrange);
                mIvStar4.setImageDrawable(drawableGray);
                mIvStar5.setImageDrawable(drawableGray);
                break;
            case 4:
                mTvStarInfo.setText(R.string.rate_4_star);
                mIvStar2.setImageDrawable(drawableOrange);
                mIvStar3.setImageDrawable(drawableOrange);
                mIvStar4.setImageDrawable(drawableOrange);
                mIvStar5.setImageDrawable(drawableGray);
                break;
            case 5:
                mTvStarInfo.setText(R.string.rate_5_star);
                mIvStar2.setImageDrawable(drawableOrange);
                mIvStar3.setImageDrawable(drawableOrange);
                mIvStar4.setImageDrawable(drawableOrange);
                mIvStar5.setImageDrawable(drawableOrange);
                break;
        }
    }
}
