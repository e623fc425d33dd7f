/*
 * Binds and handles taps for task rows (view type 1) inside a stage of a training plan. convert
 * shapes each row by its place in the stage (uiStart/uiEnd), then fills the score, time and tag
 * views by task type: exams, credit tasks of types 1 and 2, and types 6 and 7 with a time-based
 * status. onClick relies on setData for the train id and plan status, and blocks not-started
 * plans, future tasks and disabled tasks before jumping.
 */
package com.zalmevik.hiclass.adapter.provider;

import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;

import java.util.Locale;

public class ProfSeqChildProvider extends BaseNodeProvider {
    /**
     * Set by setData. onClick does nothing while the id is 0 or below, and status 2 only shows the
     * not-started toast.
     */
    private long mTrainId;
    private int mStatus;

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_prof_seq_plan_child;
    }

    @Override
    public void convert(BaseViewHolder holder, BaseNode baseNode) {
        TrainingDetailListResult.StageAction data=(TrainingDetailListResult.StageAction) baseNode;

        View bg = holder.itemView;
        // The last row of a stage gets OutlineHelper mode 4 with an 8 dimen radius. Other rows
        // turn outline clipping off, which also resets a recycled row that was last before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(data.uiEnd){
                OutlineHelper.setRadius(bg, 4, Utils.getDimen(8));
            }else{
                bg.setClipToOutline(false);
            }
        }

        ConstraintLayout root = holder.getView(R.id.rl_train_child);
        // The first and last rows of a stage get 20 instead of 10 dimen of vertical padding.
        root.setPadding(0, Utils.getDimen(data.uiStart ? 20 : 10), 0, Utils.getDimen(data.uiEnd ? 20 : 10));

        FrameLayout bgIcon = holder.getView(R.id.fl_icon);
        OutlineHelper.setRadius(bgIcon, Utils.getDimen(4));

        holder.setImageDrawable(R.id.iv_icon,  KnowledgeUtil.getTrainingTypeDrawable(this.getContext(),data.getTaskType(),data.getResourceType(),data.getDocType()));

        holder.setText(R.id.tv_title, data.getTaskName());
        // Types 1 and 2 show credits, so the title gets 12 dimen of top padding and tv_score_time
        // gets 12 of bottom padding; other types get 0 for both. From here on, title refers to
        // tv_score_time.
        boolean scoreTime = data.getTaskType()==1 || data.getTaskType()==2;
        TextView title;
        title = holder.getView(R.id.tv_title);
        title.setPadding(0, scoreTime ? Utils.getDimen(12) : 0, 0, 0);
        title = holder.getView(R.id.tv_score_time);
        title.setPadding(0, 0, 0, scoreTime ? Utils.getDimen(12) : 0);
        int taskType=data.getTaskType();
        // Current time in seconds, the unit that the start and end comparisons below use.
        long curTime = UtilTools.getTimeInMillis() / 1000L;
        holder.setVisible(R.id.iv_status_tag, false);
        if (taskType == 3) {
            // 考试， 考试的分数和进度都没有，只有考试时间
            holder.setVisible(R.id.tv_score_cur, false);
            holder.setVisible(R.id.tv_score_total, false);

            // Exam rows write the duration between start and end, plus the available attempt
            // count, into tv_score_time.
            title.setText(title.getResources().getString(R.string.exam_time_try_info_format, ExamUtil.getDuration(title.getContext(), data.getStartTime(), data.getEndTime(), false), data.getExamAvaiNum()));
            holder.setBackgroundResource(R.id.tv_tag, data.isExempted() ? R.drawable.bg_shy_blue_br_corner:R.drawable.bg_red_br_corner);
            holder.setText(R.id.tv_tag, data.isExempted() ? R.string.term_exemption : R.string.compulsory);
            int examPassFlag=data.getPass();
            // The pass tag shows when pass is not 2 and allowViewScore is 2 or 3. Pass 1 picks the
            // green icon and 0 the red one.
            boolean showPassIcon = (data.getPass()!=2&&(data.getAllowViewScore() == 2 || data.getAllowViewScore() == 3)) ? true : false;
            holder.setVisible(R.id.iv_status_tag, showPassIcon);
            if(examPassFlag== 1){
                holder.setImageResource(R.id.iv_status_tag, R.drawable.icon_pass_green);
            }else if(examPassFlag== 0) {
                holder.setImageResource(R.id.iv_status_tag, R.drawable.icon_fail_red);
            }
        }else if(scoreTime){//在线学习，面授课
            holder.setVisible(R.id.tv_score_cur, true);
            holder.setVisible(R.id.tv_score_total, true);
            holder.setText(R.id.tv_score_cur, ExamUtil.getScoreStr(data.getCompletedCredit()));
            holder.setText(R.id.tv_score_total, String.format(Locale.getDefault(), "/%s", ExamUtil.getScoreStr(data.getTotalCredit())));
            holder.setText(R.id.tv_score_time, holder.itemView.getContext().getResources().getString(R.string.earned_credit));

            // Exemption is checked before study type 1 (compulsory) and 2 (elective).
            if(data.isExempted()){
                holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_shy_blue_br_corner);
                holder.setText(R.id.tv_tag, R.string.exemption);
            }else if(data.getStudyType() == 1){
                holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_red_br_corner);
                holder.setText(R.id.tv_tag, R.string.compulsory);
            }else if(data.getStudyType() == 2){
                holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_blue_br_corner);
                holder.setText(R.id.tv_tag, R.string.elective);
            }

        }else if(taskType==6 || taskType==7){//培训、自修
            holder.setVisible(R.id.tv_score_cur, false);
            holder.setVisible(R.id.tv_score_total, false);
            holder.setText(R.id.tv_score_time, "");
            // Checked in order: a commit time means complete, then a start still ahead means not
            // ready, then a non-zero end already passed means outdated, else ongoing. For start
            // 1000, end 0 and now 2000 the tag reads ongoing, since an end of 0 never counts as
            // passed.
            if(data.getCommitTime()>0){
                holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_gray_br_corner);
                holder.setText(R.id.tv_tag, R.string.exam_complete);
            }else if(curTime < data.getStartTime()){
                holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_yellow_br_corner);
                holder.setText(R.id.tv_tag, R.string.not_ready);
            }else if(data.getEndTime() != 0 && data.getEndTime() < curTime){
                holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_gray_br_corner);
                holder.setText(R.id.tv_tag, R.string.outdated);
            }else{
                holder.setBackgroundResource(R.id.tv_tag, R.drawable.bg_orange_br_corner);
                holder.setText(R.id.tv_tag, R.string.exam_ongoing);
            }
        }
    }

    public void setData(long id, int status) {
        mTrainId = id;
        mStatus = status;
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        super.onClick(helper, view, data, position);
        if (mStatus == 2) {
            Toast.makeText(getContext(), R.string.training_not_started, Toast.LENGTH_SHORT).show();
        } else {
            if (mTrainId > 0L) {
                TrainingDetailListResult.StageAction item = (TrainingDetailListResult.StageAction) data;
                // A start time of 0 skips the not-ready check; otherwise a start later than now
                // (in seconds) blocks the tap, before the order check. Task type 12 never
                // navigates.
                if(item.getStartTime()>0&&item.getStartTime()>UtilTools.getTimeInMillis()/1000){
                    ToastUtils.showShortToast(R.string.not_ready);
                    return;
                }
                if(!item.isEnabled()){
                    ToastUtils.showShortToast(R.string.learn_by_order);
                    return;
                }
                // 任务类型12不跳转
                if(12==item.getTaskType())
                    return;
                KnowledgeUtil.jumpTo(this.getContext(), mTrainId, item);
            }
        }
    }
}
