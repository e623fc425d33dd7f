/*
 * Binds and handles taps for child rows (view type 1) of a node-tree course list. convert picks
 * the icon, title, lock mask and pass tag by task type, shows a rounded progress bar for types 6,
 * 7 and 18, and reports a page-performance event. onClick blocks rows that are out of order or
 * unpaid, then routes to media, scene training or the generic jump. setRecordUtil supplies the
 * learning record and page data that both methods read, so it must be called before rows are bound
 * or tapped.
 */
package com.zalmevik.hiclass.adapter.provider;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.util.ToastUtils;

public class CourseChildProvider extends BaseNodeProvider {
    private static String TAG = CourseChildProvider.class.getSimpleName();
    private LearningRecordUtil mRecord;
    private CourseDetailModel.Data mData;
    /**
     * Size in pixels of the trial-view badge, passed straight to setBounds in insertSampleFlag
     * without density scaling.
     */
    private static int FREE_ICON_WIDTH = 56;
    private static int FREE_ICON_HEIGHT = 32;

    public void setRecordUtil(LearningRecordUtil record, CourseDetailModel.Data data) {
        mRecord = record;
        mData = data;
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_training_child;
    }

    @Override
    public void convert(BaseViewHolder holder, BaseNode baseNode) {
        // The cast throws ClassCastException if a node of another class is routed to this
        // provider.
        CourseDetailModel.Course data = (CourseDetailModel.Course) baseNode;
        int taskType = data.getType();

        if (taskType == 4) {//考试
            holder.setVisible(R.id.tv_extra, false);
            holder.setImageDrawable(R.id.iv_icon, KnowledgeUtil.getTypeDrawable(getContext(),data.getType(),-1,""));

            if (data.getExamInfo() != null && data.getExamInfo().getBaseInfo() != null)
                holder.setText(R.id.tv_title, data.getExamInfo().getBaseInfo().getName());

            // The pass/fail tag shows only when pass is not 2 and the exam's allowViewScore is 3;
            // missing exam info keeps it hidden. Pass 1 picks the green icon and 0 the red one.
            Boolean showPassIcon = false;
            if (data.getExamInfo() != null && data.getExamInfo().getControlParams() != null) {
                int passFlag = data.getExamInfo().getControlParams().getAllowViewScore();
                showPassIcon = (data.getPass() != 2 && passFlag == 3) ? true : false;
            }
            holder.setVisible(R.id.fl_status_tag, showPassIcon);
            if (data.getPass() == 1) {
                holder.setImageResource(R.id.iv_status_tag, R.drawable.icon_pass_green);
            } else if (data.getPass() == 0) {
                holder.setImageResource(R.id.iv_status_tag, R.drawable.icon_fail_red);
            }
            holder.setVisible(R.id.iv_lock_mask, false);
        } else if(taskType ==15){//场景化交工
            holder.setImageDrawable(R.id.iv_icon, KnowledgeUtil.getTypeDrawable(getContext(),data.getType(),-1,""));
            CourseDetailModel.SceneInfo sceneInfo = data.getSceneInfo();
            if(sceneInfo!=null){
                holder.setText(R.id.tv_title, sceneInfo.getName());
                holder.setVisible(R.id.tv_extra, true);
                holder.setText(R.id.tv_extra, R.string.train_no_times_limit);
                // isPassed 0 hides the tag, 1 shows pass_ok and 2 shows pass_no. When sceneInfo is
                // null, none of these views are touched.
                boolean showPassIcon= sceneInfo.getIsPassed()==0?false:true;
                holder.setVisible(R.id.fl_status_tag, showPassIcon);
                if (sceneInfo.getIsPassed() == 1) {
                    holder.setImageResource(R.id.iv_status_tag, R.drawable.pass_ok);
                } else if (sceneInfo.getIsPassed() == 2) {
                    holder.setImageResource(R.id.iv_status_tag, R.drawable.pass_no);
                }
                holder.setVisible(R.id.iv_lock_mask, false);
            }
        }else if(taskType == 7){//在线学习
            holder.setVisible(R.id.tv_extra, false);
            if (data.getCourseInfo() != null) {
                // The first media entry's suffix chooses the icon variant; a null or empty list
                // leaves the suffix empty.
                String postFix="";
                if (data.getCourseInfo().getMediaInfoList()!=null&&data.getCourseInfo().getMediaInfoList().size()>0)
                    postFix=data.getCourseInfo().getMediaInfoList().get(0).getSuffixName();
                holder.setImageDrawable(R.id.iv_icon,KnowledgeUtil.getTypeDrawable(getContext(),data.getType(),data.getCourseInfo().getResourceType(),postFix));
                // The row is unlocked when a record exists and either the train id is set or the
                // page type allows it. Type 7 pages also accept a course knowledge id, and type 6
                // pages need the train id; anything else falls through to the page's rights.
                if(mRecord != null && mRecord.getRecord() != null &&
                        (mRecord.getRecord().getTrainInfoId() > 0L || mRecord.getRecord().getCourseKLDId() > 0L || mData.getBaseInfo().getType() != 7) &&
                        (mRecord.getRecord().getTrainInfoId() > 0L || mData.getBaseInfo().getType() != 6)){
                    holder.setVisible(R.id.iv_lock_mask, false);
                    holder.setText(R.id.tv_title, data.getCourseInfo().getName());

                }else{
                    // Without rights, a course marked ALLOW_VIEW gets the trial badge before its
                    // title and no lock, and any other fee state shows the lock mask. With rights
                    // the title is plain and unlocked.
                    if (mData.getBaseInfo().getRightType()== RightsUtil.RightType.RIGHT_NO_RIGHT) {//非付费
                        if (data.getIsFee() == RightsUtil.AllowViewType.ALLOW_VIEW){//付费课程试看
                            holder.setText(R.id.tv_title, insertSampleFlag(data.getCourseInfo().getName(),FREE_ICON_WIDTH,FREE_ICON_HEIGHT));
                            holder.setVisible(R.id.iv_lock_mask, false);
                        }else {//不可试看
                            holder.setVisible(R.id.iv_lock_mask, true);
                            holder.setText(R.id.tv_title, data.getCourseInfo().getName());
                        }
                    }else{//免费课程
                        holder.setVisible(R.id.iv_lock_mask, false);
                        holder.setText(R.id.tv_title, data.getCourseInfo().getName());
                    }
                }
            }
        }else if(taskType == 18){//直播
            holder.setVisible(R.id.tv_extra, false);
            if (data.getPostInfo() != null) {
                holder.setImageDrawable(R.id.iv_icon, KnowledgeUtil.getTypeDrawable(getContext(),data.getType(),-1,""));
                holder.setVisible(R.id.iv_lock_mask, false);
                holder.setText(R.id.tv_title,data.getPostInfo().getName());
            }
        }
        holder.setText(R.id.tv_score_time, KnowledgeUtil.getCourseText(this.getContext(), data));

        // Only types 6, 7 and 18 show progress. A rate such as "45.6%" has its '%' stripped and is
        // rounded half up: 45.6 + 0.5 = 46.1, cast to 46. A null or unparsable rate leaves the bar
        // at 0, while the raw text is still shown.
        if (taskType == 6 || taskType == 7 || taskType == 18) {
            holder.setVisible(R.id.pb_progress, true);
            holder.setVisible(R.id.tv_progress, true);

            ProgressBar pb = holder.findView(R.id.pb_progress);//找到布局中progressbar控件
            if (pb != null) {
                float rate = 0f;
                try{
                    rate = Float.parseFloat(data.getLearningRate().replace("%",""));
                }catch (Exception e){
                }

                pb.setProgress((int)(rate+0.5f));
            }
            holder.setText(R.id.tv_progress, data.getLearningRate());
        } else {
            holder.setVisible(R.id.pb_progress, false);
            holder.setVisible(R.id.tv_progress, false);
        }

        holder.setVisible(R.id.tv_tag, false);
        if (getContext() != null){
            // Runs on every bind that has a context, so the reporter is called once per row bound.
            PagePerformanceReporter.getInstance().report(getContext(),PageFunctionType.FUNC_SECONDARY_PAGE);
        }
    }

    /**
     * Prefixes two spaces and covers the first with a baseline-aligned free-to-view image span
     * sized width by height. The second space is left as a gap before the title.
     */
    private SpannableStringBuilder insertSampleFlag(String title, int width,int height){
        String blank = "  ";
        SpannableStringBuilder ssb=new SpannableStringBuilder(blank+title);
        Drawable freeToViewIcon = getContext().getResources().getDrawable(R.drawable.free_to_view);
        freeToViewIcon.setBounds(0,0,width,height);   // icon展示的大小
        ImageSpan imageSpan = new ImageSpan(freeToViewIcon, ImageSpan.ALIGN_BASELINE);
        ssb.setSpan(imageSpan,0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        super.onClick(helper, view, data, position);

        CourseDetailModel.Course course = (CourseDetailModel.Course) data;
        // Disabled rows get the learn-in-order toast, and rows without rights marked
        // NOT_ALLOW_VIEW get the pay toast. Both return before any navigation.
        if (!course.isEnabled()) {
            ToastUtils.showShortToast(R.string.learn_by_order);
            return;
        }

        if (mData.getBaseInfo().getRightType() == RightsUtil.RightType.RIGHT_NO_RIGHT && course.getIsFee() == RightsUtil.AllowViewType.NOT_ALLOW_VIEW) {
            ToastUtils.showShortToast(R.string.need_pay_toast);
            return;
        }

        // The target is set on the object returned by getDeepCopy, not on mRecord, and that object
        // is what the jumps receive.
        LearningRecordUtil record = mRecord.getDeepCopy();
        record.getRecord().setTarget(course);

        // Online-learning resource types 1, 2 and 7 open the media page with the page data, and
        // other resource types use the generic jump. Scene tasks open scene training with the page
        // id and -1, and live (18) and exam (4) use the generic jump. Anything else, including a
        // known type whose info object is null, gets the unsupported toast.
        if (course.getType() == 7 && course.getCourseInfo() != null) {
           if(course.getCourseInfo().getResourceType()==1 || course.getCourseInfo().getResourceType()==2 ||
                    course.getCourseInfo().getResourceType()==7 ) {
                KnowledgeUtil.jumpToCourseMedia(getContext(), record,mData);
            } else{
                KnowledgeUtil.jumpTo(getContext(), record);
            }
        } else if (course.getType()==15 && course.getSceneInfo()!=null)   {
            KnowledgeUtil.jumpToTrainScene(getContext(),mData.getBaseInfo().getId(),-1L,course.getSceneInfo().getSceneTrainId());
        }else if ((course.getType() == 18 && course.getPostInfo()!=null) || (course.getType()==4 && course.getExamInfo()!=null)) {
            KnowledgeUtil.jumpTo(getContext(), record);
        } else {
            ToastUtils.showShortToastSafe(R.string.unsupport_task_type);
        }
    }
}
