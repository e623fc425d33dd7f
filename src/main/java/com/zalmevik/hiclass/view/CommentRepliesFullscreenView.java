/*
 * Full-screen container around a CommentRepliesView. setComments forwards straight to the inner
 * view, which loads the replies. Tapping the comments area or the close icon hides the whole
 * container.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CourseDetailModel;

public class CommentRepliesFullscreenView extends FrameLayout implements View.OnClickListener {

    private LinearLayout mLlComments;
    private ImageView mIvClose;
    private CommentRepliesView mCrvReplies;


    public CommentRepliesFullscreenView(Context context) {
        this(context, null);
    }

    public CommentRepliesFullscreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentRepliesFullscreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_comment_replies_fullscreen, this);

        mLlComments = (LinearLayout) findViewById(R.id.ll_comments);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mCrvReplies = (CommentRepliesView) findViewById(R.id.crv_replies);

        mLlComments.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        // The container's own taps go to onClick too. Unless its id is one of the two checked ids,
        // they are only consumed.
        setOnClickListener(this);
    }

    public void setComments(
            CourseDetailModel.Data data,
            CommentResult.Comment comment,
            BottomControlView.BottomViewControlListener listener) {
        // Each call rebuilds the inner adapter and reloads the replies.
        mCrvReplies.setComments(data, comment, listener);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_comments || id == R.id.iv_close) {
            setVisibility(GONE);
        }
    }
}
