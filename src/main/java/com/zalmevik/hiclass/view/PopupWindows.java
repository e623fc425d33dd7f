/*
 * Singleton helper that builds and shows full-screen PopupWindows over a given parent view: one-
 * and two-button message popups, a collect notice, a permission request prompt and a
 * permission-purpose banner. Each show method inflates its own layout, creates a new PopupWindow
 * that blocks outside touches, and wires its buttons to dismiss the popup before running the
 * caller's callback. The purpose banner is the only popup kept in a field:
 * setPermissionPurposeData or showRemindPopup must build it before showPermissionPurpose can show
 * it, and dismissPurposePopup hides it.
 */
package com.zalmevik.hiclass.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.ju.lib.utils.log.LogUtil;

public class PopupWindows {
    private static final String TAG = PopupWindows.class.getSimpleName();
    private static PopupWindows sInstance;

    private PopupWindow mPurposePopup;

    private PopupWindows() {
    }

    /**
     * Created on the first call and reused afterwards, so mPurposePopup is shared by every caller.
     */
    public static PopupWindows getInstance(){
        if (sInstance == null) {
            sInstance = new PopupWindows();
        }
        return sInstance;
    }

    public void showCommonContentButton(ViewGroup parent, String title, String content, String confirm, final ConfirmCallback callback){
        // Inflating with the parent but attachToRoot false gives the root the parent's layout
        // params without adding it to the parent; the PopupWindow hosts it instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_common_title_msg_button, parent, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);

        // MATCH_PARENT on both sides makes the popup cover the parent, so its dimmed area takes
        // every touch. Outside touches therefore never close it.
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setOutsideTouchable(false);
        // NO_GRAVITY with a 0,0 offset places the popup at the parent's origin.
        pop.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

        // Text is set after the popup is shown; the popup displays these same view objects, so the
        // new text appears in it.
        tvTitle.setText(title);
        tvMessage.setText(content);

        tvConfirm.setText(confirm);

        // The popup is dismissed before the callback runs, so the callback sees it closed;
        // callback must not be null, as it is called without a check.
        tvConfirm.setOnClickListener(v -> {
            pop.dismiss();
            callback.confirm();
        });
    }

    /**
     * Two buttons, each dismissing the popup first and then calling cancel or confirm on the
     * callback.
     */
    public void showCommonContentTwoButton(ViewGroup parent, String content, String cancel, String confirm, final ConfirmCancelCallback callback){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_common_content_two_button, parent, false);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);

        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setOutsideTouchable(false);
        pop.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

        tvContent.setText(content);
        tvCancel.setText(cancel);
        tvConfirm.setText(confirm);

        tvCancel.setOnClickListener(v -> {
            pop.dismiss();
            callback.cancel();
        });
        tvConfirm.setOnClickListener(v -> {
            pop.dismiss();
            callback.confirm();
        });

    }

    /**
     * Shows a notice whose single confirm button only closes it; there is no callback, and the
     * popup is centered on the parent instead of placed at its origin.
     */
    public void showCollectPopup(ViewGroup parent){
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_collect, parent, false);

        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tvConfirm = view.findViewById(R.id.tv_confirm);

        tvConfirm.setOnClickListener(v -> popup.dismiss());

        popup.setOutsideTouchable(false);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Same two-button pattern as showCommonContentTwoButton, but on the title-and-message layout,
     * with colors and a default typeface set in code over whatever the layout defines.
     */
    public void showRequestPermission(ViewGroup parent, String title, String content, String cancel, String confirm, final ConfirmCancelCallback callback) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_common_title_msg, parent, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvAgree = view.findViewById(R.id.tv_agree);

        tvTitle.setText(title);
        tvTitle.setTextColor(parent.getContext().getResources().getColor(R.color.color_181818));
        tvTitle.setTypeface(Typeface.DEFAULT);

        tvMessage.setText(content);
        tvMessage.setTextColor(parent.getContext().getResources().getColor(R.color.color_666666));

        tvCancel.setText(cancel);
        tvCancel.setTextColor(parent.getContext().getResources().getColor(R.color.color_666666));
        tvCancel.setTypeface(Typeface.DEFAULT);

        tvAgree.setText(confirm);
        tvAgree.setTextColor(parent.getContext().getResources().getColor(R.color.color_00BED7));
        tvAgree.setTypeface(Typeface.DEFAULT);

        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        pop.setOutsideTouchable(false);
        pop.showAtLocation(parent, Gravity.CENTER, 0, 0);

        tvCancel.setOnClickListener(v -> {
            pop.dismiss();
            callback.cancel();
        });
        tvAgree.setOnClickListener(v -> {
            pop.dismiss();
            callback.confirm();
        });
    }

    /**
     * Maps a permission name to its title and purpose strings and builds the purpose banner from
     * them without showing it. Both storage permissions share one pair; any permission not listed
     * leaves both strings empty, and a null permission throws at the string switch.
     */
    public void showRemindPopup(ViewGroup parent, String permission){
        LogUtil.i(TAG, "showRemindPopup:", permission);
        String title = "";
        String purpose = "";
        Context context = parent.getContext();
        switch (permission) {
            case Manifest.permission.CAMERA:
                title = context.getString(R.string.camera_permissions);
                purpose = context.getString(R.string.camera_permissions_desc_purpose);//设备摄像头
                break;

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE://读写存储
                title = context.getString(R.string.storage_permissions);
                purpose = context.getString(R.string.storage_permissions_desc_purpose);
                break;
            case Manifest.permission.RECORD_AUDIO:
                title = context.getString(R.string.microphone_permissions);
                purpose = context.getString(R.string.microphone_permissions_desc_purpose);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                title = context.getString(R.string.location);
                purpose = context.getString(R.string.location_permissions_desc_purpose);
                break;
            default:
                break;
        }
        setPermissionPurposeData(parent, title, purpose);
    }

    /**
     * Builds a new banner and stores it in mPurposePopup, replacing any earlier one; showing it is
     * left to showPermissionPurpose.
     */
    public void setPermissionPurposeData(ViewGroup parent, String title, String purpose) {
        LogUtil.i(TAG, "setPermissionPurposeData:", title, "-", purpose);
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_purpose, parent, false);
        mPurposePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView titleTv = view.findViewById(R.id.tv_title_p);
        TextView purposeTv = view.findViewById(R.id.tv_purpose);

        titleTv.setText(title);
        purposeTv.setText(purpose);
        mPurposePopup.setOutsideTouchable(false);
    }

    public void showPermissionPurpose(ViewGroup parent) {
        LogUtil.i(TAG, "showPermissionPurpose:");
        // Shows only when a banner has been built and is not already on screen, so repeated calls
        // do not show it twice; it is placed at the top of the parent.
        if (parent.getContext() != null && mPurposePopup != null && !mPurposePopup.isShowing()) {
            mPurposePopup.showAtLocation(parent, Gravity.TOP, 0, 0);
        }
    }

    public void dismissPurposePopup(){
        // Does nothing when no banner was built or it is already hidden.
        if (mPurposePopup != null && mPurposePopup.isShowing()) {
            mPurposePopup.dismiss();
        }
    }

    public interface ConfirmCallback{
        void confirm();
    }
    public interface ConfirmCancelCallback{
        void confirm();
        void cancel();
    }
}
