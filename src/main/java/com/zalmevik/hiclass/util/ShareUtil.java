package com.zalmevik.hiclass.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.zalmevik.hiclass.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    /**
     * Builds a chooser limited to activities whose package contains one of the listed substrings,
     * or the system chooser when none is installed. The two named collection and favorite
     * activities are excluded.
     */
    public static Intent shareTextIntent(Context context, String title) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        List<Intent> targetedIntents = new ArrayList<>();
        for (ResolveInfo info : resolveInfos) {
            Intent target = new Intent(Intent.ACTION_SEND);
            target.setType("text/plain");
            // 只保留微信和kdweibo的分享入口，排除收藏类入口
            if ((info.activityInfo.packageName.contains("tencent.mm") || info.activityInfo.packageName.contains("com.zalmevik.kdweibo.client"))
                    && !info.activityInfo.name.contains("CollectionToCloudDisk") && !info.activityInfo.name.contains("AddFavoriteUI")) {
                target.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                target.putExtra(Intent.EXTRA_TEXT, title);
                target.setPackage(info.activityInfo.packageName);
                targetedIntents.add(target);
            }
        }
        // With no matching app the plain text share goes to the system chooser. Otherwise the first
        // matching target becomes the chooser's main intent, and the rest are offered as initial
        // intents.
        if (targetedIntents.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
            return Intent.createChooser(shareIntent, context.getString(R.string.share_title));
        }
        Intent chooserIntent = Intent.createChooser(targetedIntents.remove(0), context.getString(R.string.share_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    public static Intent shareImageIntent(Context context, String imagePath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        // From Android 7 a file:// Uri handed to another app throws, so a FileProvider Uri is used.
        Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? UriUtils.getFileUri(context, "image/*", new File(imagePath)) : Uri.fromFile(new File(imagePath));
        List<Intent> targetedIntents = new ArrayList<>();
        for (ResolveInfo info : resolveInfos) {
            Intent target = new Intent(Intent.ACTION_SEND);
            target.setType("image/*");
            // Package names are lower-cased before matching here, unlike in the text variant. The
            // image is passed as a Uri stream extra.
            if (info.activityInfo.packageName.toLowerCase().contains("tencent.mm")
                    || info.activityInfo.packageName.toLowerCase().contains("hisense.kdweibo")) {
                target.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                target.putExtra(Intent.EXTRA_STREAM, imageUri);
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                targetedIntents.add(target);
            }
        }
        if (targetedIntents.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return Intent.createChooser(shareIntent, context.getString(R.string.share_title));
        }
        Intent chooserIntent = Intent.createChooser(targetedIntents.remove(0), context.getString(R.string.share_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    /**
     * Returns true only if the package is installed. A failed lookup is logged and yields false.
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


}
