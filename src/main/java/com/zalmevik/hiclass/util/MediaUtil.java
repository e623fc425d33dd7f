/*
 * Opens a media file in whichever external app handles the given MIME type. Remote http and https
 * paths are passed on as they are. Local paths become a content URI from the app's FileProvider on
 * Android 7.0 and later, or a file URI before that. Any failure, including no matching app, is
 * printed and swallowed.
 */
package com.zalmevik.hiclass.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class MediaUtil {

  public static void openMediaResource(String pathVideo, Context context, String videoType) {
    try {
      Intent intentVideo = new Intent(Intent.ACTION_VIEW);
      File fileVideo;
      // The scheme check is case-sensitive, so an upper-case scheme is treated as a local path.
      if (pathVideo.startsWith("http://") || pathVideo.startsWith("https://")) {
        Uri uri = Uri.parse(pathVideo);
        intentVideo.setDataAndType(uri, videoType);
        intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      } else {
        fileVideo = new File(pathVideo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          //Android7.0之后获取uri要用contentProvider
          intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          // The authority is the package name plus .fileProvider and must match a provider the app
          // declares, or getUriForFile throws and the method ends in the catch.
          Uri contentUri =
            FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider",
              fileVideo);
          intentVideo.setDataAndType(contentUri, videoType);
          context.grantUriPermission(context.getPackageName(),
            contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
              Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          // Beyond the intent flags, read and write access is granted explicitly to every package
          // that can handle the intent, so whichever of them opens the URI can read it.
          List<ResolveInfo> resInfoList = context.getPackageManager()
            .queryIntentActivities(intentVideo, PackageManager.MATCH_DEFAULT_ONLY);

          if (resInfoList != null && resInfoList.size() > 0) {
            for (ResolveInfo resolveInfo : resInfoList) {
              if (resolveInfo != null && resolveInfo.activityInfo != null) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, contentUri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              }
            }
          }
        } else {
          intentVideo.setDataAndType(Uri.fromFile(fileVideo), videoType);
          intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
      }

      context.startActivity(intentVideo);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
