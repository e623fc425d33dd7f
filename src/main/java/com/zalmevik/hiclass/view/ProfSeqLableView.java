/*
 * A composite view that shows one professional level's label, percent progress and certification
 * status, and routes taps either to the owning fragment's tip or to that level's plan detail
 * screen. The constructor inflates the layout and wires the click targets. setInfo fills the
 * display and stores the plan id and the hasPlan flag, which onClick reads later.
 * setProfSeqFragment must be called for taps on the progress background to do anything.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ProfSeqDetailActivity;
import com.zalmevik.hiclass.fragment.ProfSeqFragment;
import com.zalmevik.hiclass.model.RzPlanDetailModel;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.Utils;

import java.util.List;
import java.util.Locale;

public class ProfSeqLableView extends ConstraintLayout implements View.OnClickListener {

    private ProgressBar vProgress;
    private ImageView ivInfo;
    private TextView tvProcess;
    private ImageView ivHali;
    private TextView tvLabel;
    private ImageView ivLabel;
    private TextView tvCurLabel;
    /**
     * Receives taps on the progress background; stays null until setProfSeqFragment is called, and
     * while null those taps do nothing.
     */
    private ProfSeqFragment profSeqFragment;
    /**
     * Defaults to 0, so taps on the label, badge or status text show the error toast until setInfo
     * stores a positive id.
     */
    private long planId;
    private final int language;
    private boolean hasPlan;
    private View mVProgress;

    public ProfSeqLableView(Context context) {
        this(context, null);
    }

    public ProfSeqLableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfSeqLableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_prof_seq_label, this, true);
        // Read once here, so the text sizes chosen in initView do not change if the language
        // setting changes later.
        language = Utils.getCurLanguage(context);
        initView();
    }

    /**
     * Finds the child views of the inflated layout and registers this view as click listener for
     * four of them. Only v_bg_progress gets its own branch in onClick.
     */
    private void initView() {
        ivInfo = findViewById(R.id.iv_info);
        tvProcess = findViewById(R.id.tv_process);
        vProgress = findViewById(R.id.pb_progress);
        ivHali = findViewById(R.id.iv_hali);
        ivLabel = findViewById(R.id.iv_label);
        tvLabel = findViewById(R.id.tv_label);
        tvCurLabel = findViewById(R.id.tv_cur_label);
        mVProgress = findViewById(R.id.v_bg_progress);
        mVProgress.setOnClickListener(this);
        ivLabel.setOnClickListener(this);
        ivHali.setOnClickListener(this);
        tvCurLabel.setOnClickListener(this);
        TextView tvProgress = findViewById(R.id.tv_process_title);
        // A language value of 1 selects the size-11 dimension and any other value selects size 13,
        // for both the title and the status text.
        tvProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getDimen(language == 1 ? 11 : 13));
        tvCurLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getDimen(language == 1 ? 11 : 13));
    }

    public void setProfSeqFragment(ProfSeqFragment profSeqFragment) {
        this.profSeqFragment = profSeqFragment;
    }


    /**
     * 设置进度条信息
     *
     * @param id       计划id
     * @param statue   认证状态
     * @param isPass   是否显示进度背景
     * @param isLeader true 显示 M 前缀，false 显示 P 前缀
     * @param level    阶段等级
     * @param progress 进度
     * @param hasPlan  true:可以查看计划，false ：不能查看计划
     */
    public void setInfo(long id, String statue, boolean isPass, boolean isLeader, int level, int progress, boolean hasPlan) {
        // The format picks the prefix and appends the level, so isLeader true with level 3 gives
        // "M3" and false gives "P3".
        tvLabel.setText(String.format(Locale.getDefault(), isLeader ? "M%d" : "P%d", level));
        // "%%" prints a literal percent sign, so progress 45 shows as "45%".
        tvProcess.setText(String.format(Locale.getDefault(), "%d%%", progress));
        vProgress.setProgress(progress);
        planId = id;
        this.hasPlan = hasPlan;
        setCurrent(statue);
        // INVISIBLE, unlike GONE, keeps the background's space in the layout when isPass is false.
        mVProgress.setVisibility(isPass ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Calling equals on the constant keeps a null status from throwing. Null, empty or any other
     * value counts as not pending: the badge is hidden and the icon is blue. The status text is
     * hidden only for null or empty input.
     */
    private void setCurrent(String status) {
//        PENDING=待认证，其他=已认证
        boolean isCurrent = "PENDING".equals(status);
        ivHali.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
        if (TextUtils.isEmpty(status)) {
            tvCurLabel.setVisibility(View.INVISIBLE);
        } else {
            tvCurLabel.setText(isCurrent ? R.string.levels_to_be_certified : R.string.levels_certified);
            tvCurLabel.setBackgroundResource(isCurrent ? R.drawable.bg_prof_seq_tips : R.drawable.bg_prof_seq_tip_blue);
            tvCurLabel.setVisibility(VISIBLE);
        }
        ivLabel.setImageResource(isCurrent ? R.drawable.ic_yellow_sign : R.drawable.iv_blue_sign);
    }

    @Override
    public void onClick(View v) {
        // Taps on the progress background only show the fragment's tip. Taps on the label icon,
        // the badge or the status text all fall through to the plan check below.
        if (R.id.v_bg_progress == v.getId()) {
            if (profSeqFragment != null) {
                profSeqFragment.showTip();
            }
        } else if (planId > 0 && hasPlan) {
            ProfSeqDetailActivity.open(getContext(), planId);
        } else {
            toastError();
        }
    }

    private void checkPlan() {
        RequestUtil.getInstance().getRzPlanDetail(null, planId, new RequestUtil.RequestCallback<RzPlanDetailModel.Detail>() {
            @Override
            public void success(RzPlanDetailModel.Detail result) {
                if (result != null) {
                    RequestUtil.getInstance().getTrainingDetailList(null, result.trainId
                            , new RequestUtil.RequestCallback<List<TrainingDetailListResult.Data>>() {
                                @Override
                                public void success(List<TrainingDetailListResult.Data> result) {
                                    if (result == null) {
                                        toastError();
                                    } else {
                                        ProfSeqDetailActivity.open(getContext(), planId);
                                    }
                                }

                                @Override
                                public void fail(int status, String message) {
                                    toastError();
                                }
                            });

                } else {
                    toastError();
                }
            }

            @Override
            public void fail(int status, String message) {
                toastError();
            }
        });
    }

    /**
     * Shows the short "no plan" toast used for every refusal or failure in this view.
     */
    private void toastError() {
        ToastUtils.showShortToast(R.string.no_plan_toast);
    }
}
