/*
 * A title bar built as a compound view: it inflates its own layout, looks up the child views, then
 * reads title, left and right image, text, color and image-visibility settings from XML attributes
 * and applies them once. The lookup in init must run before the attribute values are applied,
 * because the child view fields stay null until then. After construction, callers attach click
 * listeners to the side views and can replace the title text, while the colors and images keep
 * their attribute values.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

public class CustomActionBar extends RelativeLayout {

    private View mRootView;

    /**
     * Container found by id rl_back; it receives the left image click listener in place of the
     * image itself.
     */
    private RelativeLayout mBackRl;

    private ImageView mRightLabelIv;

    private ImageView mLeftLabelIv;

    private TextView mRightTextTv;

    private TextView mLeftTextTv;

    private TextView mTitleTv;

    private String mTitle;

    private int mTitleColor;

    private int mLeftImageResourceId;

    private String mLeftTextContent;

    private int mLeftTextColor;

    private int mRightImageResourceId;

    private String mRightTextContent;

    private int mRightTextColor;

    /**
     * Holds a View visibility constant read from attributes and passed straight to setVisibility
     * on the left image.
     */
    private int mLeftVisible;

    private int mRightVisible;

    /**
     * Chains to the three-argument constructor with null attributes, so every setting falls back
     * to its default.
     */
    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must come first: the apply steps below dereference the child view fields that init
        // fills.
        init();
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LimeCustomActionBar);
        // getString returns null when the attribute is absent; TextView shows null as empty text.
        mTitle = typedArray.getString(R.styleable.LimeCustomActionBar_title_content);
        mTitleColor = typedArray.getColor(R.styleable.LimeCustomActionBar_title_color,
                context.getResources().getColor(R.color.color_181818));
        // Without an attribute, the left image is icon_back and the right image is icon_search.
        mLeftImageResourceId = typedArray.getResourceId(R.styleable.LimeCustomActionBar_left_image_label, R.drawable.icon_back);
        mLeftTextContent = typedArray.getString(R.styleable.LimeCustomActionBar_left_text_content);
        mLeftTextColor = typedArray.getColor(R.styleable.LimeCustomActionBar_left_text_color,
                context.getResources().getColor(R.color.color_181818));
        // Defaults to GONE, so each side image stays hidden unless the attribute supplies VISIBLE
        // (0) or INVISIBLE (4).
        mLeftVisible = typedArray.getInt(R.styleable.LimeCustomActionBar_left_image_visible, View.GONE);
        mRightImageResourceId = typedArray.getResourceId(R.styleable.LimeCustomActionBar_right_image_label, R.drawable.icon_search);
        mRightTextContent = typedArray.getString(R.styleable.LimeCustomActionBar_right_text_content);
        mRightTextColor = typedArray.getColor(R.styleable.LimeCustomActionBar_right_text_color,
                context.getResources().getColor(R.color.color_00BED7));
        mRightVisible = typedArray.getInt(R.styleable.LimeCustomActionBar_right_image_visible, View.GONE);
        // The TypedArray is released only after every attribute has been read into a field.
        typedArray.recycle();

        mLeftLabelIv.setImageResource(mLeftImageResourceId);
        mLeftTextTv.setTextColor(mLeftTextColor);
        mLeftTextTv.setText(mLeftTextContent);
        mRightLabelIv.setImageResource(mRightImageResourceId);
        mRightTextTv.setTextColor(mRightTextColor);
        mRightTextTv.setText(mRightTextContent);
        mTitleTv.setText(mTitle);
        mTitleTv.setTextColor(mTitleColor);
        // Only the images get these visibilities; the side text views keep whatever visibility the
        // layout gives them.
        mLeftLabelIv.setVisibility(mLeftVisible);
        mRightLabelIv.setVisibility(mRightVisible);
    }

    private void init() {
        // Passing this as the root attaches the inflated layout as children, so the findViewById
        // calls below search that layout.
        mRootView = inflate(getContext(), R.layout.view_action_bar, this);
        mBackRl = (RelativeLayout) findViewById(R.id.rl_back);
        mLeftLabelIv = (ImageView) findViewById(R.id.action_bar_left_iv);
        mLeftTextTv = (TextView) findViewById(R.id.action_bar_left_text);
        mRightTextTv = (TextView) findViewById(R.id.action_bar_right_text);
        mTitleTv = (TextView) findViewById(R.id.action_bar_title_tv);
        mRightLabelIv = (ImageView) findViewById(R.id.action_bar_right_iv);
    }

    public void setRightTextClickListener(OnClickListener listener) {
        // The child view lookups return null if the layout lacks a view with that id, so the call
        // then does nothing.
        if (mRightTextTv != null) {
            mRightTextTv.setOnClickListener(listener);
        }
    }

    /**
     * Returns the field whether or not it is null, so callers must handle null.
     */
    public TextView getRightTextView() {
        if (mRightTextTv != null) {
            return mRightTextTv;
        }
        return null;
    }

    public void setLeftTextClickListener(OnClickListener listener) {
        if (mLeftTextTv != null) {
            mLeftTextTv.setOnClickListener(listener);
        }
    }

    public TextView getLeftTextView() {
        if (mLeftTextTv != null) {
            return mLeftTextTv;
        }
        return null;
    }

    public void setRightImageClickListener(OnClickListener listener) {
        if (mRightLabelIv != null) {
            mRightLabelIv.setOnClickListener(listener);
        }
    }

    /**
     * The listener goes on the rl_back container, which makes its whole area clickable.
     */
    public void setLeftImageClickListener(OnClickListener listener) {
        if (mBackRl != null) {
            mBackRl.setOnClickListener(listener);
        }
    }

    /**
     * Overrides the title from the attribute; the title color stays as set at construction.
     */
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }
}
