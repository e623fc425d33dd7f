package com.zalmevik.hiclass.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtils {

    /**
     * A content:// Uri for a file, through the app's FileProvider (authority
     * "<package>.fileProvider", as the other sharing code uses). The type is what the receiver
     * is told the file holds; the Uri does not depend on it.
     */
    public static Uri getFileUri(Context context, String type, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }
}
