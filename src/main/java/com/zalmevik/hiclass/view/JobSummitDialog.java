/*
 * Confirms submitting a job. The message depends on a review flag. On confirm, attachments without
 * an http(s) URL are filtered out and the job is posted through RequestUtil.postJobSave. Success
 * shows a toast, closes the dialog and then notifies the listener. Failure shows a toast and
 * leaves the dialog open.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.AttachModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hitv.logging.HiLog;

import java.util.List;

public class JobSummitDialog extends Dialog implements View.OnClickListener {

    /**
     * A review flag equal to this value selects the "needs review" text; any other value selects
     * the "no review" text.
     */
    private static final int JOB_NEED_REVIEW = 1;
    private int mReviewFlag;
    private TextView mSubmitWarning;
    private Context mContext;
    private Button mCancelButton;
    private Button mConfirmButton;
    private String mJobText;
    private AttachModel mAttachModel;
    /**
     * The work and job ids are passed to postJobSave in the order job id, then work id.
     */
    private long mWorkId;
    private long mJobId;
    private SaveSuccessListener mListener;

    public interface SaveSuccessListener {
        void onClick(View v);
    }

    public JobSummitDialog(Context context, long workId, long jobId, String jobTextStr, int reviewFlag, AttachModel attachModel, SaveSuccessListener listener) {
        super(context);
        mContext = context;
        mWorkId = workId;
        mJobId = jobId;
        mAttachModel = attachModel;
        mReviewFlag = reviewFlag;
        mJobText = jobTextStr;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_summit_confirm);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mConfirmButton = (Button) findViewById(R.id.btn_confirm);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mSubmitWarning = (TextView) findViewById(R.id.tv_dialog_content);
        String dialogContent;
        // A flag of 1 shows job_need_review, while 0 or 2 falls to job_no_review.
        if (mReviewFlag == JOB_NEED_REVIEW) {
            dialogContent = mContext.getString(R.string.job_need_review);
        } else {
            dialogContent = mContext.getString(R.string.job_no_review);
        }
        mSubmitWarning.setText(dialogContent);
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        HiLog.d("JobSummitDialog dialog show");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mCancelButton)) {
            dismiss();
        } else if (v.equals(mConfirmButton)) {
            // Filtering runs on each confirm, changing the stored model's list before it is
            // posted.
            AttachModel attachModel = filterWithoutUrlCommit(mAttachModel);
            // The first argument is passed as null, and the result is delivered only through the
            // callback below.
            RequestUtil.getInstance().postJobSave(null, mJobId, mWorkId, mJobText, attachModel, new RequestUtil.RequestCallback<Integer>() {
                @Override
                public void success(Integer result) {
                    Toast.makeText(mContext, mContext.getString(R.string.summit_success), Toast.LENGTH_SHORT).show();
                    JobSummitDialog.this.dismiss();
                    // The listener runs after dismiss and receives the confirm button as its view.
                    mListener.onClick(mConfirmButton);
                }

                @Override
                public void fail(int code, String msg) {
                    // The dialog stays open on failure, so confirm can be pressed again to resend.
                    Toast.makeText(mContext, mContext.getString(R.string.success_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        HiLog.d("JobSummitDialog dialog dismiss");
    }

    // 对附件进行过滤，剔除url不是http地址的本地附件
    public AttachModel filterWithoutUrlCommit(AttachModel attachModel) {
        // The model must not be null, because its list is read here without a check.
        List<AttachModel.Attachments> attachMentsList = attachModel.getAttachmentsList();
        if (attachMentsList != null && attachMentsList.size() > 0) {
            int sourceAttachSize = attachMentsList.size();
            for (int attachIndex = sourceAttachSize - 1; attachIndex >= 0; attachIndex--) {
                AttachModel.Attachments attachment = attachMentsList.get(attachIndex);
                if (!TextUtils.isEmpty(attachment.getUrl())) {
                    // A prefix of "http" also matches "https", so the first check adds no case.
                    // Entries with a null or empty URL are never removed.
                    if (!attachment.getUrl().startsWith("https") && !attachment.getUrl().startsWith("http")) {
                        attachMentsList.remove(attachIndex);
                    }
                }
            }
        }
        // The list is written back even when it is null or empty, and the same model object is
        // returned.
        attachModel.setAttachmentsList(attachMentsList);
        return attachModel;
    }
}
