/*
 * Builds its whole layout in code when created: a title, one text row per activity that accepts an
 * ACTION_SEND of an image, and a cancel row, inside a scroll view pinned to the bottom of the
 * screen at full width. Tapping a row passes that activity's package and class to the listener as
 * a ShareBean. Cancel, back and a touch outside all go through close(). That method leaves
 * dismissing to the listener when one is set.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.ShareBean;


/**
 * Bottom sheet that lists the apps able to receive a shared image; a tap on one reports it as a
 * ShareBean (package and activity), cancel or a touch outside reports onBottomDialogHide().
 */
public class ShareBottomDialog extends Dialog {
    private OnItemClickListener mOnItemClickListener;

    public ShareBottomDialog(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16 dp in pixels; at density 2.0 this is 32 px, and each app row gets half of it (16 px)
        // above and below its label.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(R.string.share_title);
        list.addView(title);

        PackageManager pm = context.getPackageManager();
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*");
        // Flags 0 lists every matching activity; if none match, only the title and cancel rows are
        // shown.
        for (ResolveInfo info : pm.queryIntentActivities(share, 0)) {
            // A fresh final bean per row, so each click lambda reports its own activity.
            final ShareBean bean = new ShareBean();
            bean.setPackageName(info.activityInfo.packageName);
            bean.setClassName(info.activityInfo.name);
            TextView item = new TextView(context);
            item.setText(info.loadLabel(pm));
            item.setPadding(0, padding / 2, 0, padding / 2);
            // Tapping a row does not dismiss the dialog; the listener decides what happens next.
            item.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(bean);
                }
            });
            list.addView(item);
        }
        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, padding, 0, 0);
        cancel.setOnClickListener(v -> close());
        list.addView(cancel);
        // The ScrollView lets a long list of apps scroll instead of overflowing the screen.
        ScrollView root = new ScrollView(context);
        root.addView(list);
        setContentView(root);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(d -> close());
        // Set after setContentView so the bottom gravity and full-width layout apply to the shown
        // window.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * With a listener set, the dialog is not dismissed here; only without a listener does it close
     * itself.
     */
    private void close() {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onBottomDialogHide();
        } else {
            dismiss();
        }
    }

    public interface OnItemClickListener {
        void onBottomDialogHide();

        void onItemClick(ShareBean shareBean);
    }
}
