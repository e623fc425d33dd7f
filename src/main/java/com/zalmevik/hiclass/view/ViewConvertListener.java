package com.zalmevik.hiclass.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Binds a NiceDialog's views. It is Parcelable so the dialog can keep it in its saved state; it
 * carries no data of its own.
 */
public abstract class ViewConvertListener implements Parcelable {

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    public static final Creator<ViewConvertListener> CREATOR = new Creator<ViewConvertListener>() {
        @Override
        public ViewConvertListener createFromParcel(Parcel source) {
            return new ViewConvertListener() {
                @Override
                public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                    // The caller's bindings are lost with the process, so the dialog is closed.
                    dialog.dismissAllowingStateLoss();
                }
            };
        }

        @Override
        public ViewConvertListener[] newArray(int size) {
            return new ViewConvertListener[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
