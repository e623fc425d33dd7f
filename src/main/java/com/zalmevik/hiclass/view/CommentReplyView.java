/*
 * A reply panel for a single comment. The host calls setData with the course data, the comment
 * being answered and a listener, and then makes the view visible. Showing the view pops up the
 * soft keyboard, and hiding it dismisses the keyboard. Typing keeps mComment in step with the
 * input, enables the post button only when there is text, and shows a countdown from 1000. Posting
 * sends the text through RequestUtil.replyComment. On success it clears the input, hides the panel
 * and drops the stored comment, so the next post needs a fresh setData call.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.KeyboardUtil;
import com.zalmevik.hiclass.util.RequestUtil;

/**
 * 评论回复页面
 */
public class CommentReplyView extends FrameLayout implements View.OnClickListener {

    private View mVBlank;
    private TextView mTvUser;
    private ImageView mIvClose;
    private EditText mEtCommentContent;
    private TextView mTvInputCount;
    private TextView mTvPost;

    private Context mContext;
    /**
     * Starts as an empty string so that the first counter reads 1000 and a post before any typing
     * fails the non-empty check.
     */
    private String mComment = "";
    private CourseDetailModel.Data mData;
    /**
     * The comment being answered; its id goes into the reply request, and it is set to null after
     * a successful post.
     */
    private CommentResult.Comment mCommentData;
    private BottomControlView.BottomViewControlListener mListener;

    public CommentReplyView(@NonNull Context context) {
        this(context, null);
    }

    public CommentReplyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentReplyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.view_comment_reply, this);

        mVBlank = findViewById(R.id.v_blank);
        mTvUser = findViewById(R.id.tv_user);
        mIvClose = findViewById(R.id.iv_close);
        mEtCommentContent = findViewById(R.id.et_comment_content);
        mTvInputCount = findViewById(R.id.tv_input_count);
        mTvPost = findViewById(R.id.tv_post);

        // Multi-line text input with wrapping enabled, so a long reply breaks onto new lines
        // instead of scrolling sideways.
        mEtCommentContent.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        mEtCommentContent.setSingleLine(false);
        mEtCommentContent.setHorizontallyScrolling(false);

        mVBlank.setOnClickListener(this);

        mIvClose.setOnClickListener(this);

        mTvPost.setOnClickListener(this);

        mTvInputCount.setText("" + (1000 - mComment.length()));

        mEtCommentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the full text into mComment, which is the value onClick later
                // posts.
                mComment = s.toString();
                int length = mComment.length();

                // Any non-empty text enables posting, including text made only of spaces, since
                // TextUtils.isEmpty treats that as non-empty.
                mTvPost.setEnabled(length > 0);

                // The counter shows 1000 minus the current length, so 25 typed characters display
                // "975".
                mTvInputCount.setText("" + (1000 - length));
            }
        });

        // An empty listener makes the panel clickable, so taps on its own area are consumed here
        // and do not reach views underneath.
        setOnClickListener(view -> {

        });
    }

    @Override
    public void setVisibility(int visibility) {
        // The visibility change always happens first; the keyboard work below needs the input
        // field, which stays null until the constructor has inflated the layout.
        super.setVisibility(visibility);

        if (mEtCommentContent == null) {
            return;
        }

        //判断弹出键盘
        if (visibility == VISIBLE) {
            KeyboardUtil.show(mEtCommentContent);
        } else {
            KeyboardUtil.hide(mEtCommentContent);
        }
    }

    /**
     * Must run before posting can work: a null commentData clears the user label and leaves the
     * post click doing nothing.
     */
    public void setData(CourseDetailModel.Data data, CommentResult.Comment commentData,
            BottomControlView.BottomViewControlListener listener) {
        mData = data;
        mCommentData = commentData;

        if (commentData != null) {
            mTvUser.setText(commentData.getUsername());
        } else {
            mTvUser.setText("");
        }

        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the blank area and tapping close share one path; going through setVisibility
            // also hides the keyboard.
            case R.id.v_blank:
            case R.id.iv_close: {
                setVisibility(GONE);
                break;
            }
            // A reply is sent only when there is course data with base info, a target comment and
            // non-empty text; otherwise the click is ignored.
            case R.id.tv_post: {
                //发送
                if (mData != null
                        && mCommentData != null
                        && mData.getBaseInfo() != null
                        && !TextUtils.isEmpty(mComment)) {

                    KeyboardUtil.hide(v);

                    // Casts the context to Activity, so this view must be hosted in an Activity.
                    // The request carries the comment id, the course type from base info and the
                    // typed text.
                    RequestUtil.getInstance().replyComment((Activity) getContext(), mCommentData.getCommentid(), mData.getBaseInfo().getType(),
                            mComment, new RequestUtil.RequestCallback<Integer>() {
                                @Override
                                public void success(Integer model) {
                                    // Clearing the field fires afterTextChanged, which resets
                                    // mComment to empty, sets the counter back to 1000 and
                                    // disables the post button.
                                    mEtCommentContent.setText("");
                                    setVisibility(View.GONE);

                                    Toast.makeText(mContext, R.string.post_success, Toast.LENGTH_SHORT).show();

                                    //回复完成，修改数据
                                    mCommentData = null;
                                }

                                // On failure the text and the panel stay as they are, so the user
                                // can try again; a toast appears only when the server gave a
                                // message.
                                @Override
                                public void fail(int errorCode, String errorMsg) {
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                }
                break;
            }
        }
    }
}
