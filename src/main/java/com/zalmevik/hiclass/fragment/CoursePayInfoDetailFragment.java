/*
 * Shows a course's detail page with its cover, knowledge info, bottom control bar and comment
 * panels, and runs the purchase flow. Each resume reloads the detail for the learning record, then
 * reloads the comments. Bottom bar callbacks open the comment views or the payment platform
 * dialog. Choosing a platform creates an order and sets waitingPay, and the outcome arrives as a
 * PaymentEvent over EventBus. That event starts status polling, notifies the pay-success listener,
 * or ends the wait with a message. State comes from getInstance assigning fields directly, not
 * from Bundle arguments.
 */
package com.zalmevik.hiclass.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.UserRightsResult;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.PaymentUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.view.BottomControlView;
import com.zalmevik.hiclass.view.CommentPostView;
import com.zalmevik.hiclass.view.CommentRepliesView;
import com.zalmevik.hiclass.view.CommentReplyView;
import com.zalmevik.hiclass.view.CommentsView;
import com.zalmevik.hiclass.view.CommonHiclassDialog;
import com.zalmevik.hiclass.view.KnowledgeInfoView;
import com.zalmevik.hiclass.view.LoadingDialog;
import com.zalmevik.hiclass.view.PayPlatformDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoursePayInfoDetailFragment extends Fragment implements View.OnClickListener, BottomControlView.BottomViewControlListener, PayPlatformDialog.OnPayNowClickListener {
    private static final String TAG = CoursePayInfoDetailFragment.class.getSimpleName();

    private ImageView mIvCover;
    private ImageView mIvBack;
    private KnowledgeInfoView mKivContent;
    private BottomControlView mBcControl;
    private CommentsView mCvComments;
    private CommentPostView mCpvContent;
    private CommentReplyView mCrvReply;
    private CommentRepliesView mCrvReplies;
    private RelativeLayout mRlNoAuth;
    /**
     * Notified when a payment event reports code 1, and after user rights are reloaded on code -6.
     */
    private OnPaySuccessListener mListener;

    /**
     * Shared with the caller by reference: getData overwrites its data, and showPlatformView and
     * payNow read base info from it.
     */
    private CourseDetailModel mCourseDetail;
    private PayPlatformDialog mPlatformDialog;
    /**
     * Supplies the record for the detail and comment requests; getData writes media type, credit,
     * credit hours and points back into that record.
     */
    private LearningRecordUtil sRecord;
    private PaymentUtil mPaymentUtil;
    private LoadingDialog mLoadingDialog;
    /**
     * True from payNow until a non-zero payment event arrives; while it is set, every onResume
     * shows the loading dialog again, so returning to this screen keeps the wait visible.
     */
    private boolean waitingPay;
    private CommonHiclassDialog mCancelPayDialog;

    /**
     * The detail is expected to be non-null, because the detail request's success callback stores
     * into it without a check.
     */
    public static CoursePayInfoDetailFragment getInstance(OnPaySuccessListener listener, CourseDetailModel detail, LearningRecordUtil record) {
        CoursePayInfoDetailFragment fragment = new CoursePayInfoDetailFragment();
        fragment.mCourseDetail = detail;
        fragment.sRecord = record;
        fragment.mListener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_pay_info_detail, container, false);

        mIvCover = view.findViewById(R.id.iv_cover);
        mIvBack = view.findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);

        mKivContent = view.findViewById(R.id.kiv_content);
        mBcControl = view.findViewById(R.id.bc_control);
        mBcControl.setEventListener(this);

        mCvComments = view.findViewById(R.id.cv_comments);
        mCpvContent = view.findViewById(R.id.cpv_content);
        mCrvReply = view.findViewById(R.id.crv_reply);
        mCrvReplies = view.findViewById(R.id.crv_replies);
        mRlNoAuth = view.findViewById(R.id.rl_no_auth);

        // The payment helper is created with the view; its polling timer is stopped in onDestroy.
        mPaymentUtil = new PaymentUtil(getActivity());
        // The guard avoids registering twice when the view is recreated for the same instance,
        // since EventBus throws on a duplicate register.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the detail and comments reload each time the fragment returns
        // to the foreground.
        getData();
        if (waitingPay) {
            showLoadingDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView; no payment events reach this instance after
        // this point.
        EventBus.getDefault().unregister(this);
        hideLoadingDialog();
        if (mPlatformDialog != null && mPlatformDialog.isShowing())
            mPlatformDialog.dismiss();
        if (mCancelPayDialog != null && mCancelPayDialog.isShowing())
            mCancelPayDialog.dismiss();
        if (mPaymentUtil != null) {
            mPaymentUtil.stopTimer();
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the dialogs and toasts can be touched directly. Every event
     * closes the platform dialog. Only code 0 leaves waitingPay and the loading dialog in place;
     * every other code clears them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPayment(PaymentUtil.PaymentEvent paymentEvent) {
        int errorCode = paymentEvent.getErrorCode();
        Log.d(TAG, "onEventPayment: " + errorCode);
        if (mPlatformDialog != null && mPlatformDialog.isShowing())
            mPlatformDialog.dismiss();
        if (errorCode != 0) { // 非0结果时不再等待支付，隐藏loading dialog
            hideLoadingDialog();
            waitingPay = false;
        }
        switch (errorCode) {
            case 0:
                // 开始轮询支付状态
                mPaymentUtil.startQueryPayStatusTimer();
                break;
            case -3:
                // The toast shows only when the payment platform is 2; for other platforms, code
                // -3 ends the wait silently.
                if (mPaymentUtil.getPlatform() == 2)
                    ToastUtils.showShortToast(R.string.pay_not_install_wechat);
                break;
            case -6: // 已有权限，重新获取用户权限
                ToastUtils.showShortToast(R.string.pay_failed_have_right);
                // getUserRight stores the fresh rights and then calls onPaySuccess, so code -6
                // ends like a successful payment.
                getUserRight();
                break;
            case 1: // 支付成功
                if (mListener != null)
                    mListener.onPaySuccess();
                break;
            case -5:
            case -4:
                ToastUtils.showShortToast(R.string.pay_failed_no_right_result);
                break;
            default:
                ToastUtils.showShortToast(R.string.pay_failed);
                hideLoadingDialog();
                waitingPay = false;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
        }
    }

    /**
     * Returns quietly with no record. On success, it stores the data into the shared model and
     * feeds the bottom bar and info view, even when the data is null. It then loads the cover,
     * copies base info into the record, and refreshes the comments.
     */
    private void getData() {
        if (sRecord == null || sRecord.getRecord() == null)
            return;
        RequestUtil.getInstance().getCourseKldDetail(getActivity(), sRecord.getRecord(), new RequestUtil.RequestCallback<CourseDetailModel.Data>() {
            @Override
            public void success(CourseDetailModel.Data data) {
                com.google.android.exoplayer2.util.Log.i(TAG, "" + GsonUtil.getInstance().toJson(data));
                mCourseDetail.setData(data);
                mBcControl.setData(sRecord, data);
                mKivContent.setData(data, sRecord);
                if (data != null) {
                    if (data.getBaseInfo() != null)
                        Glide.with(mIvCover).load(data.getBaseInfo().getCoverPic()).into(mIvCover);
                    // The copy needs a non-null media info list, even though only base info fields
                    // are copied; without that list, the record keeps its old values.
                    if (data.getBaseInfo() != null && data.getBaseInfo().getMediaInfoList() != null && sRecord.getRecord() != null) {
                        sRecord.getRecord().setMediaType(data.getBaseInfo().getResourceType());
                        sRecord.getRecord().setCredit(data.getBaseInfo().getCredit());
                        sRecord.getRecord().setKldCreditHours(data.getBaseInfo().getCreditHours());
                        sRecord.getRecord().setPoints(data.getBaseInfo().getPoints());
                    }
                }
                refreshComments();
            }

            @Override
            public void fail(int code, String message) {
                // Only code 40005 shows the no-auth overlay; other failures leave the screen
                // unchanged.
                if (code == 40005)
                    mRlNoAuth.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Writes the user, department and vendor rights into the RightsUtil singleton before notifying
     * the listener; a failure is ignored, so no notification is sent.
     */
    private void getUserRight() {
        RequestUtil.getInstance().getUserRight(getActivity(), new RequestUtil.RequestCallback<UserRightsResult.Data>() {
            @Override
            public void success(UserRightsResult.Data data) {
                RightsUtil.getInstance().setUserRight(data.getUserRight());
                RightsUtil.getInstance().setDeptRight(data.getDeptRight());
                RightsUtil.getInstance().setVenderRight(data.getVenderRight());
                if (mListener != null)
                    mListener.onPaySuccess();
            }

            @Override
            public void fail(int code, String message) {

            }
        });
    }
    /**
     * The panel is bound to the detail and listener before it is shown and refreshed, so the
     * refresh uses the current course.
     */
    @Override
    public void showComments(CourseDetailModel.Data detail, BottomControlView.BottomViewControlListener listener) {
        mCvComments.setComments(detail, listener);
        mCvComments.setVisibility(View.VISIBLE);
        mCvComments.refresh();
    }

    @Override
    public void showCommentPost(CourseDetailModel.Data detail, BottomControlView.BottomViewControlListener listener) {
        if (sRecord != null && sRecord.getRecord() != null) {
            mCpvContent.setData(detail, sRecord.getRecord(), listener);
            mCpvContent.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "showCommentPost: record is null");
        }

    }

    /**
     * The replies panel opens over the comment list, and both stay visible.
     */
    @Override
    public void showCommentReplies(CourseDetailModel.Data detail, CommentResult.Comment comment, BottomControlView.BottomViewControlListener listener) {
        mCvComments.setVisibility(View.VISIBLE);
        mCrvReplies.setVisibility(View.VISIBLE);
        mCrvReplies.setComments(detail, comment, listener);
    }

    /**
     * The reply editor hides both the comment list and the replies panel, so it is the only
     * comment view shown.
     */
    @Override
    public void showCommentReply(CourseDetailModel.Data detail, CommentResult.Comment comment, BottomControlView.BottomViewControlListener listener) {
        mCvComments.setVisibility(View.GONE);
        mCrvReplies.setVisibility(View.GONE);
        mCrvReply.setData(detail, comment, listener);
        mCrvReply.setVisibility(View.VISIBLE);
    }

    /**
     * This screen does nothing on switch and like callbacks.
     */
    @Override
    public void showSwitch() {

    }

    @Override
    public void isLike(boolean isLike) {

    }

    /**
     * Refreshes the list view, then requests comments for the record's knowledge id. When sRecord
     * is non-null, its record must be non-null too, because getKldId is called on it directly.
     */
    @Override
    public void refreshComments() {
        mCvComments.refresh();

        if (sRecord != null) {
            RequestUtil.getInstance().getComments(getActivity(), sRecord.getRecord().getKldId(), 7, 0, 20, new RequestUtil.RequestCallback<CommentResult>() {
                @Override
                public void success(CommentResult commentResult) {
                    if (commentResult != null && commentResult.getCommentlists() != null) {
                        mBcControl.setComments(commentResult.getCommentlists());
                        // A non-empty list shows the server total; an empty list forces 0. A null
                        // result clears the comments but leaves the count unchanged.
                        if (commentResult.getCommentlists().size() > 0) {
                            mBcControl.setCommentsNum(commentResult.getTotalnum());
                        } else {
                            mBcControl.setCommentsNum(0);
                        }
                    } else {
                        mBcControl.setComments(new ArrayList<>());
                    }
                }

                @Override
                public void fail(int code, String message) {

                }
            });
        }
    }

    @Override
    public void buyNow() {
        showPlatformView();
    }

    /**
     * Needs the detail to be loaded, since it reads base info without checks; waitingPay is set
     * once the order request has been issued.
     */
    @Override
    public void payNow(int platform) {
        mPaymentUtil.createCourseOrder(mCourseDetail.getData().getBaseInfo(), platform);
        waitingPay = true;
    }

    @Override
    public void cancelPay() {
        showCancelDialog();
    }

    /**
     * Does nothing until base info is loaded, or while the dialog is already up. The dialog is
     * built once with the base info of that moment and then reused.
     */
    private void showPlatformView() {
        if (mCourseDetail == null || mCourseDetail.getData() == null || mCourseDetail.getData().getBaseInfo() == null)
            return;
        if (mPlatformDialog != null && mPlatformDialog.isShowing())
            return;
        if (mPlatformDialog == null)
            mPlatformDialog = new PayPlatformDialog(getActivity(), this, mCourseDetail.getData().getBaseInfo());
        mPlatformDialog.show();
    }

    /**
     * Built once and reused. The cancel button only closes the dialog; continue reopens the
     * platform dialog, which restarts platform choice.
     */
    private void showCancelDialog() {
        if (mCancelPayDialog != null && mCancelPayDialog.isShowing())
            return;
        if (mCancelPayDialog == null) {
            mCancelPayDialog = new CommonHiclassDialog(getActivity(), "", getResources().getString(R.string.cancel_pay_dialog_content));
            mCancelPayDialog.setNegativeButton(getResources().getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            mCancelPayDialog.setPositiveButton(getResources().getString(R.string.continue_pay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showPlatformView();
                }
            });
        }
        mCancelPayDialog.show();
    }

    /**
     * Created lazily and reused; showing it again while it is visible is a no-op.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            return;
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog.Builder(getActivity()).create();
        mLoadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Implemented by the host to react once the course is paid or the rights are confirmed.
     */
    public interface OnPaySuccessListener {
        void onPaySuccess();
    }
}
