/*
 * Builds an ACTION_SEND intent for sharing either plain text or an image Uri, optionally aimed at
 * one named activity. Builder collects the activity, content type, text, Uri and target component,
 * and build() copies them into an instance. getShareIntent first validates the fields with
 * checkShareParam and then assembles the intent with createShareIntent, returning null when either
 * step rejects the input.
 */
package com.zalmevik.hiclass.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

/**
 * 仅支持image和纯文本分享类型
 */



public class ShareByUriUtil {

    private String mContentType;
    private String mComponentPackageName;
    private String mComponentClassName;
    private Activity mActivity;
    private String mTitle;
    private String mContentText;
    private Uri mShareFileUri;




    private ShareByUriUtil(Builder builder) {
        mActivity = builder.mActivity;
        mContentType = builder.mContentType;
        mTitle = builder.mTitle;
        mShareFileUri = builder.mShareFileUri;
        mContentText = builder.mTextContent;
        mComponentPackageName = builder.mComponentPackageName;
        mComponentClassName = builder.mComponentClassName;
    }

    public Intent getShareIntent() {
        Intent shareIntent;
        boolean checkParamResult = checkShareParam();
        if (checkParamResult) {
            shareIntent = createShareIntent();
            if (shareIntent == null) {
                return null;
            }
            if (mTitle == null) {
                mTitle = "";
            }
            return shareIntent;
        } else {
            return null;
        }
    }

    private Intent createShareIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The component is set only when both package and class names are non-empty; otherwise the
        // system resolves any matching share target.
        if (!TextUtils.isEmpty(mComponentPackageName) && !TextUtils.isEmpty(mComponentClassName)) {
            ComponentName comp = new ComponentName(mComponentPackageName, mComponentClassName);
            shareIntent.setComponent(comp);
        }
        // Text shares carry the text as EXTRA_TEXT; image shares carry the Uri as EXTRA_STREAM
        // with read permission granted to the receiver.
        if ("text/plain".equals(mContentType)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, mContentText);
            shareIntent.setType(mContentType);
        } else if ("image/*".equals(mContentType)) {
            shareIntent.setType(mContentType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, mShareFileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // On Android 4.4 and below the read flag alone is not honoured for this Uri, so read
            // access is granted explicitly to every package that can handle the intent.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // 4.4及以下系统需要显式授权
                List<ResolveInfo> resInfoList = mActivity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    mActivity.grantUriPermission(packageName, mShareFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        } else {
            return null;
        }
        return shareIntent;
    }

    private boolean checkShareParam() {
        if (mActivity == null) {
            return false;
        }

        if (TextUtils.isEmpty(mContentType)) {
            return false;
        }

        if ("text/plain".equals(mContentType)) {
            if (TextUtils.isEmpty(mContentText)) {
                return false;
            }
        } else {
            if (mShareFileUri == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when the package manager knows the named package; an unknown package raises
     * NameNotFoundException, which is printed and yields false.
     */
    public static boolean isInstallApplicaton(Context context, String packName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builder模式,负责生成ShareByUriUtil
     */
    public static class Builder {
        private Activity mActivity;
        private int mRequestCode = -1;
        /**
         * Default type when setContentType is not called; since it is neither supported type,
         * getShareIntent returns null unless the type is set.
         */
        private String mContentType = "*/*";
        private String mTitle;
        private String mTextContent;
        private Uri mShareFileUri;
        private String mComponentPackageName;
        private String mComponentClassName;


        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setContentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            mShareFileUri = shareFileUri;
            return this;
        }

        public Builder setTextContent(String textContent) {
            mTextContent = textContent;
            return this;
        }

        /**
         * Both names are needed; if either is empty the share is not limited to one component.
         */
        public Builder setShareToComponent(String componentPackageName, String componentClassName) {
            mComponentPackageName = componentPackageName;
            mComponentClassName = componentClassName;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public ShareByUriUtil build() {
            return new ShareByUriUtil(this);
        }
    }
}
