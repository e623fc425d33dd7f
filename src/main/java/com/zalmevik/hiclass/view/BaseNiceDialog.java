/*
 * Gives subclasses a dialog fragment shell: intLayoutId names the layout, convertView binds its
 * views through a ViewHolder. The chaining setters store a side margin, bottom placement and
 * outside cancelling; onStart applies them to the dialog window. onSaveInstanceState and onCreate
 * carry these fields across recreation, and show adds the fragment under a time-based tag.
 */
package com.zalmevik.hiclass.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog fragment whose layout comes from intLayoutId() and whose views are bound in
 * convertView(). The setters chain: side margin, shown at the bottom, closed by a touch outside.
 */
public abstract class BaseNiceDialog extends DialogFragment {
    private static final String MARGIN = "margin";
    private static final String SHOW_BOTTOM = "show_bottom";
    private static final String OUT_CANCEL = "out_cancel";
    private static final String LAYOUT_ID = "layout_id";

    protected int mLayoutId;
    private int mMargin;
    private boolean mShowBottom;
    /**
     * Defaults to true, so the dialog can be cancelled unless a caller turns it off.
     */
    private boolean mOutCancel = true;

    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Only on recreation: restores the settings saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            mMargin = savedInstanceState.getInt(MARGIN);
            mShowBottom = savedInstanceState.getBoolean(SHOW_BOTTOM);
            mOutCancel = savedInstanceState.getBoolean(OUT_CANCEL);
            mLayoutId = savedInstanceState.getInt(LAYOUT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is asked from intLayoutId on every view creation.
        View view = inflater.inflate(intLayoutId(), container, false);
        convertView(new ViewHolder(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied here, after the dialog exists; it governs both the back key and touches outside.
        setCancelable(mOutCancel);
        // No window, for example when no dialog was made, leaves the size and gravity unset.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // The margin is taken off each side: a 1080 px wide screen with margin 40 gives width
        // 1000.
        lp.width = getResources().getDisplayMetrics().widthPixels - 2 * mMargin;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = mShowBottom ? Gravity.BOTTOM : Gravity.CENTER;
        window.setAttributes(lp);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment keeps the same margin, placement and cancelling.
        outState.putInt(MARGIN, mMargin);
        outState.putBoolean(SHOW_BOTTOM, mShowBottom);
        outState.putBoolean(OUT_CANCEL, mOutCancel);
        outState.putInt(LAYOUT_ID, mLayoutId);
    }

    public BaseNiceDialog setmMargin(int margin) {
        mMargin = margin;
        return this;
    }

    public BaseNiceDialog setmShowBottom(boolean showBottom) {
        mShowBottom = showBottom;
        return this;
    }

    public BaseNiceDialog setmOutCancel(boolean outCancel) {
        mOutCancel = outCancel;
        return this;
    }

    public BaseNiceDialog show(FragmentManager manager) {
        // The current time as tag keeps tags distinct between shows; commitAllowingStateLoss lets
        // this run even after the host saved its state.
        manager.beginTransaction().add(this, String.valueOf(System.currentTimeMillis()))
                .commitAllowingStateLoss();
        return this;
    }
}
