/*
 * Shows a delete confirmation dialog built with NiceDialog from a fixed layout. Cancel only
 * dismisses, while confirm first calls the caller's DeleteConfirmInterface and then dismisses. The
 * click handlers are bound when NiceDialog converts the dialog view, and the dialog is shown
 * through the activity's support fragment manager with a margin taken from a dimension resource.
 */
package com.zalmevik.hiclass.view;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmevik.hiclass.R;

public class DeleteConfirmDialog {
    /**
     * deleteConfirmInterface is called without a null check when confirm is tapped, so it must be
     * non-null then.
     */
    public static void showDeleteConfirmDialog(FragmentActivity mActivity, DeleteConfirmInterface deleteConfirmInterface) {
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_delete_confirm_layout)
                .setmConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        TextView tvCancel = holder.getView(R.id.tv_cancel);
                        TextView tvConfirm = holder.getView(R.id.tv_confirm);
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The callback runs before dismiss, so it runs while the dialog is
                                // still showing.
                                deleteConfirmInterface.diposeDelete();
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setmMargin(mActivity.getResources().getDimensionPixelOffset(R.dimen.webdemen_15))
                .show(mActivity.getSupportFragmentManager());
    }

    /**
     * Single callback, run only on confirm; cancel never calls it.
     */
    public interface DeleteConfirmInterface {
        void diposeDelete();
    }
}
