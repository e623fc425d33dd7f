/*
 * Configurable dialog that takes its layout id and a view-binding callback from the caller through
 * chained setters, for example NiceDialog.init().setLayoutId(id).setmConvertListener(l). The
 * callback is saved into the instance-state bundle and read back in onCreate, so a recreated
 * dialog can still bind its views. It is cleared in onDestroyView.
 */
package com.zalmevik.hiclass.view;

import android.os.Bundle;

public class NiceDialog extends BaseNiceDialog {
    /**
     * Bundle key under which the convert listener is saved and restored.
     */
    public static String LISTENER = "listener";
    private ViewConvertListener mConvertListener;

    public static NiceDialog init() {
        return new NiceDialog();
    }

    @Override
    public int intLayoutId() {
        // Returns the layout id stored in the inherited mLayoutId field by setLayoutId.
        return mLayoutId;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        // With no listener, the inflated layout is shown without any binding.
        if (mConvertListener != null) {
            mConvertListener.convertView(holder, dialog);
        }
    }

    public NiceDialog setLayoutId(int layoutId) {
        this.mLayoutId = layoutId;
        return this;
    }

    public NiceDialog setmConvertListener(ViewConvertListener listener) {
        this.mConvertListener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the listener after recreation. ViewConvertListener must be Parcelable for
            // the save step to compile.
            mConvertListener = (ViewConvertListener) savedInstanceState.getParcelable(LISTENER);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(LISTENER, mConvertListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mConvertListener = null;
    }
}
