package com.zalmevik.hiclass.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Binds a NiceDialog's views. It is Parcelable so the dialog can keep it in its saved state; it
 * carries no data of its own.
 */
public abstract class ViewConvertListener implements Parcelable {

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
