/*
 * Shows a full-screen course appraisal form that is fetched from the server, lets the user rate
 * items and answer free-text questions in a list, and submits the answers. open() requests the
 * form, and on a usable result it calls show(), which stores the form and binds it. Because
 * Dialog.onCreate only runs on the first show, binding done before that point is a no-op, so
 * onCreate binds the stored form again. The row holders write score and text straight back into
 * the form's ContentItem objects, and commit() validates and serializes those same objects.
 * Judgment labels reach the rows through the static RateAdapter.JUDGEMENT.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseMediaDetailActivity;
import com.zalmevik.hiclass.model.CommonResult;
import com.zalmevik.hiclass.model.TrainAppraiseResultModel;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.util.camera.decode.BGAQRCodeUtil;
import com.ju.lib.utils.log.LogUtil;

import java.util.List;

import per.wsj.library.AndRatingBar;

public class CourseRateDialog extends Dialog {
    private static final String TAG = CourseRateDialog.class.getSimpleName();

    /**
     * Created with the dialog so that initData can hand it items whether or not the views exist
     * yet.
     */
    private final RateAdapter adapter = new RateAdapter();
    private long courseId;
    private TextView mTvTitle;
    /**
     * The form currently shown; its ContentItems are edited in place by the row holders and later
     * serialized as-is by commit().
     */
    private TrainAppraiseResultModel.Appraise appraise;
    /**
     * Taken once at construction and used only to pick the judgment labels; the request language
     * in open is read fresh from the activity, and commit sends the form's own language.
     */
    private int language;
    private String sceneCode;
    private long kldId;

    public CourseRateDialog(@NonNull Context context) {
        super(context, R.style.updateall_dialog);
        language = Utils.getCurLanguage(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_course_evaluation);

        initView();
        // Binds the form stored by show(); the initData call inside show returned early because
        // mTvTitle was still null at that point.
        initData(appraise);

        getWindow().setBackgroundDrawable(new ColorDrawable(ResourcesCompat.getColor(getContext().getResources(), R.color.color_black50, getContext().getTheme())));
        // Fills the whole screen so the color_black50 background covers everything behind the
        // sheet.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Back key and outside touches do not close the dialog; only the close icon or a
        // successful submit does.
        setCancelable(false);
    }

    /**
     * Stores the scene, knowledge and course ids because commit() sends them back with the
     * answers.
     */
    public void open(Activity activity, String sceneCode, long kldId, long courseId) {
        this.sceneCode = sceneCode;
        this.kldId = kldId;
        this.courseId = courseId;
        RequestUtil.getInstance().checkTrainAppraise(activity, sceneCode, Utils.getCurLanguage(activity), kldId, courseId, new RequestUtil.RequestCallback<TrainAppraiseResultModel>() {
            @Override
            public void success(TrainAppraiseResultModel result) {
                // A result counts as a form only when its data has a positive id; anything else is
                // just logged.
                if (result != null && result.data != null && result.data.id > 0) {
                    int orientation = activity.getResources().getConfiguration().orientation;
                    LogUtil.d(TAG, "checkQuiz set to display from:", orientation);
                    // Switches a landscape activity to portrait before showing; a portrait
                    // activity is left as it is.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    show(result.data);
                    // Playback is stopped even if show() rejected the form for missing content or
                    // labels.
                    if (activity instanceof CourseMediaDetailActivity) {
                        ((CourseMediaDetailActivity) activity).playStop();
                    }
                } else {
                    LogUtil.i(TAG, "checkQuiz empty");
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                LogUtil.i(TAG, "checkQuiz fail code:", errorCode, " msg:", errorMsg);
            }
        });
    }

    /**
     * Returns silently when the form has no content list or no judgment labels for the dialog's
     * language. The form is rebound only when its id changes, so a second Appraise with the same
     * id (for example id 7 again) is ignored and the first object, with any answers already
     * entered, stays in use.
     */
    public void show(TrainAppraiseResultModel.Appraise appraise) {
        if (appraise.getContent() == null || appraise.getContent().content == null ||
                appraise.getJudgment(language) == null || appraise.getJudgment(language).isEmpty()) {
            return;
        }
        try {
            if (this.appraise == null || this.appraise.id != appraise.id) {
                this.appraise = appraise;
                initData(appraise);
            }
            if (!isShowing()) {
                super.show();
            }
        } catch (Throwable e) {
            // Any failure while binding or showing is only logged, and the dialog may stay hidden.
            LogUtil.i(TAG, "show fail: ", e);
        }
    }

    private void initView() {
        FrameLayout flRoot = findViewById(R.id.fl_root);
        // Top padding is 88 scaled units minus the status bar height.
        flRoot.setPadding(0, Utils.getDimen(88) - BGAQRCodeUtil.getStatusBarHeight(getContext()), 0, 0);
        ConstraintLayout mClRoot = findViewById(R.id.cl_root);
        ImageView mIvClose = findViewById(R.id.iv_close);
        mTvTitle = findViewById(R.id.tv_title);
        TextView mTvSubmit = findViewById(R.id.tv_submit);
        RecyclerView mRecycleView = findViewById(R.id.recycle_view);

        OutlineHelper.setRadius(mClRoot, OutlineHelper.RadiusType.TOP, Utils.getDimen(12));
        OutlineHelper.setRadius(mTvSubmit, Utils.getDimen(8));

        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycleView.setAdapter(adapter);

        // Goes through cancel(), which is overridden below to dismiss.
        mIvClose.setOnClickListener(v -> cancel());

        mTvSubmit.setOnClickListener(v -> commit());
    }

    @Override
    public void cancel() {
        // Overriding Dialog.cancel this way skips the cancel message, so an OnCancelListener would
        // not be called from the close icon.
        dismiss();
    }

    /**
     * A required item blocks submission only when it has neither a score nor text. For example, a
     * required rating at score 3 passes, and a required question with score 0 and empty text shows
     * the incomplete toast.
     */
    private void commit() {
        List<TrainAppraiseResultModel.ContentItem> items = appraise.getContent().content;
        for (TrainAppraiseResultModel.ContentItem item : items) {
            if (item.required == 1 && item.score == 0 && TextUtils.isEmpty(item.text)) {
                ToastUtils.showShortToast(R.string.appraise_not_complete);
                return;
            }
        }

        // The activity argument is null; the plan id comes from SPUtil, and the whole content,
        // including the user's scores and text, is sent as JSON.
        RequestUtil.getInstance().commitAppraise(null, sceneCode, appraise.language, kldId, courseId, SPUtil.getInstance().getCurPlanId(), GsonUtil.getInstance().toJson(appraise.getContent()), new RequestUtil.RequestCallback<CommonResult>() {
            @Override
            public void success(CommonResult result) {
                ToastUtils.showShortToast(R.string.appraise_success);
                // The dialog closes only on success; on failure it stays open with the answers
                // kept, so the user can submit again.
                dismiss();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                LogUtil.i(TAG, "commitAppraise fail: ", errorCode, " ", errorMsg);
                // Falls back to a generic message when the server gave none.
                if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showShortToast(R.string.appraise_fail);
                } else {
                    ToastUtils.showShortToast(errorMsg);
                }
            }
        });
    }

    private void initData(TrainAppraiseResultModel.Appraise appraise) {
        // The views are created in onCreate; until then there is nothing to bind, and onCreate
        // calls this again.
        if (mTvTitle == null) return;

        mTvTitle.setText(appraise.getContent().title);

        // Set before the items so that rows bound by notifyDataSetChanged already find the labels
        // for this language.
        RateAdapter.JUDGEMENT = appraise.getJudgment(language);
        this.adapter.setContentItems(appraise.getContent().content);
    }

    /**
     * Row type comes straight from ContentItem.type: 1 gives a rating row, and any other value
     * gives a text question row.
     */
    private static class RateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Static, so it is shared by every adapter and holder; the last form bound decides the
         * labels.
         */
        static List<String> JUDGEMENT;
        private List<TrainAppraiseResultModel.ContentItem> contentItems;

        public void setContentItems(List<TrainAppraiseResultModel.ContentItem> contentItems) {
            this.contentItems = contentItems;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new RateVh(parent);
            } else {
                return new AskVh(parent);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AskVh) {
                ((AskVh) holder).bindData(contentItems.get(position));
            } else if (holder instanceof RateVh) {
                ((RateVh) holder).bindData(contentItems.get(position));
            }

            // 最后一个Item，附加底边距
            boolean isLast = position + 1 == getItemCount();
            // Margins are reset to 0 on non-last rows because holders are recycled; otherwise a
            // former last row would keep its 20-unit bottom margin.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            layoutParams.bottomMargin = isLast ? Utils.getDimen(20) : 0;
            holder.itemView.setLayoutParams(layoutParams);

        }

        @Override
        public int getItemViewType(int position) {
            return contentItems.get(position).type;
        }

        @Override
        public int getItemCount() {
            // Zero until setContentItems has been called.
            return contentItems == null ? 0 : contentItems.size();
        }
    }

    private static class RateVh extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private TextView mTvMust;
        private AndRatingBar mRatingBar;
        private TextView mTvRate;
        private TrainAppraiseResultModel.ContentItem contentItem;

        public RateVh(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluation_rate, parent, false));
            initView();
        }

        private void initView() {
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvMust = itemView.findViewById(R.id.tv_must);
            mRatingBar = itemView.findViewById(R.id.rating_bar);
            mTvRate = itemView.findViewById(R.id.tv_rate);

            // Also fires when bindData calls setRating; contentItem is null at that moment, so the
            // old item is not overwritten. Rating is truncated to int, so 3.5 stores 3 and shows
            // label index 2. If the labels list is shorter than the score, the text is left
            // unchanged.
            mRatingBar.setOnRatingChangeListener((ratingBar, rating, fromUser) -> {
                if (contentItem != null) {
                    contentItem.score = (int) rating;
                    if (contentItem.score == 0) {
                        mTvRate.setText("");
                    } else if (RateAdapter.JUDGEMENT != null && RateAdapter.JUDGEMENT.size() >= contentItem.score) {
                        mTvRate.setText(RateAdapter.JUDGEMENT.get(contentItem.score - 1));
                    }
                }
            });
        }

        public void bindData(TrainAppraiseResultModel.ContentItem item) {
            // Cleared before the views are touched so that listener callbacks during binding do
            // not write into the previously bound item.
            contentItem = null;
            if (item != null) {
                mTvMust.setVisibility(item.required == 1 ? View.VISIBLE : View.INVISIBLE);

                // Numbering follows the adapter position: position 0 shows "1." followed by the
                // item title.
                mTvTitle.setText(String.valueOf(getAbsoluteAdapterPosition() + 1));
                mTvTitle.append(".");
                mTvTitle.append(item.title);

                mRatingBar.setRating(item.score);

                // Same label rule as the listener, except that a missing label clears the text.
                mTvRate.setText(item.score > 0 && RateAdapter.JUDGEMENT != null && RateAdapter.JUDGEMENT.size() >= item.score
                        ? RateAdapter.JUDGEMENT.get(item.score - 1) : "");
                contentItem = item;
            }
        }
    }

    private static class AskVh extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private TextView mTvMust;
        private TrainAppraiseResultModel.ContentItem contentItem;
        private EditText mEtContent;

        public AskVh(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluation_ask, parent, false));
            initView();
        }

        private void initView() {
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvMust = itemView.findViewById(R.id.tv_must);
            mEtContent = itemView.findViewById(R.id.et_content);

            OutlineHelper.setRadius(mEtContent, Utils.getDimen(8));

            // Keeps ContentItem.text in step with the field so commit() sees the typed answer
            // without reading the views.
            mEtContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (contentItem != null && s != null) {
                        contentItem.text = s.toString();
                    }
                }
            });
        }

        public void bindData(TrainAppraiseResultModel.ContentItem item) {
            // Cleared first because setText below triggers afterTextChanged, which would otherwise
            // copy this item's text into the previous item.
            contentItem = null;
            if (item != null) {
                mTvMust.setVisibility(item.required == 1 ? View.VISIBLE : View.INVISIBLE);

                mTvTitle.setText(String.valueOf(getAbsoluteAdapterPosition() + 1));
                mTvTitle.append(".");
                mTvTitle.append(item.title);

                mEtContent.setText(item.text);
                contentItem = item;
            }
        }
    }

}
