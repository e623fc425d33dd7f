/*
 * Shows CollectionFirstDialog only when SPUtil reports a first collection, then records through
 * SPUtil that it has been shown so later calls skip the dialog.
 */
package com.zalmevik.hiclass.util;

import android.content.Context;

import com.zalmevik.hiclass.view.CollectionFirstDialog;

public class CollectionUtil {
    private boolean isFirstCollection = true;

    public void performCollection(Context context) {
        isFirstCollection = SPUtil.getInstance().isFirstCollection();
        if(isFirstCollection) {
            CollectionFirstDialog cfd = new CollectionFirstDialog(context);
            cfd.show();
            SPUtil.getInstance().setFirstCollection();

        }
    }


}
