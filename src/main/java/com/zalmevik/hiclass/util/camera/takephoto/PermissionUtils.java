/*
 * Asks for Android runtime permissions through AndPermission and reports the outcome to a
 * PermissionListener. Both overloads call onSuccess at once, on the calling thread, when the
 * device runs API 22 or lower or when every listed permission is already held. Otherwise they
 * start an AndPermission request and later call onSuccess or onFailed from its granted and denied
 * callbacks. The first overload takes whole permission groups as String arrays; the second takes
 * single permission names.
 */
package com.zalmevik.hiclass.util.camera.takephoto;

import android.content.Context;
import android.os.Build;

import com.yanzhenjie.permission.AndPermission;

/**
 * 权限处理
 */
public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * 权限申请回调接口
     */
    public interface PermissionListener {
        /**
         * 授权成功
         */
        void onSuccess(Context context);

        /**
         * 授权失败
         */
        void onFailed(Context context);
    }

    /**
     * 权限组申请
     */
    public static void applicationPermissions(final Context context, final PermissionListener permissionInterface, String[] ... permissionList) {
        // Runtime permissions exist only from API 23, so older systems are treated as already
        // granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!AndPermission.hasPermissions(context, permissionList)) { //默认提示提示语
                // The rationale handler resumes the request at once, so no explanation is shown
                // before the system dialog.
                AndPermission.with(context).runtime().permission(permissionList).
                        rationale((context1, data, executor) -> executor.execute())
                        .onGranted(permission -> permissionInterface.onSuccess(context))
                        .onDenied(permission -> permissionInterface.onFailed(context))
                        .start();
            } else {
                permissionInterface.onSuccess(context);
            }
        } else {
            permissionInterface.onSuccess(context);
        }
    }

    /**
     * 单权限申请
     */
    public static void applicationPermissions(final Context context, final PermissionListener permissionInterface, String... permissionList) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!AndPermission.hasPermissions(context, permissionList)) { //默认提示提示语
                AndPermission.with(context).runtime().permission(permissionList).
                        rationale((context1, data, executor) -> executor.execute())
                        .onGranted(permission -> permissionInterface.onSuccess(context))
                        .onDenied(permission -> permissionInterface.onFailed(context))
                        .start();
            } else {
                permissionInterface.onSuccess(context);
            }
        } else {
            permissionInterface.onSuccess(context);
        }
    }
}
