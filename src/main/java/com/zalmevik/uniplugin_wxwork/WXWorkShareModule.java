/*
 * Exposes three JS-callable methods to uni-app: share a mini program to WeWork, check whether
 * WeWork is installed, and launch WeWork. A share first checks the options and whether the app is
 * installed. It then loads the optional image from the network or local storage on a background
 * thread and shrinks it to a 200x200 JPEG of about 32KB or less. doShareToWXWork builds a
 * WWMediaMiniProgram and sends it through a lazily created IWWAPI. Results go back through the
 * callback as {code, msg}, with 0 for success and negative codes for errors.
 */
package com.zalmevik.uniplugin_wxwork;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaMiniProgram;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 企业微信小程序分享 Module for UniApp
 *
 * 支持使用本地图片或网络图片作为分享缩略图
 */
public class WXWorkShareModule extends UniModule {

    private static final String TAG = "WXWorkShareModule";

    // 企业微信配置
    // 实际使用时请修改为您的企业微信 CorpId
    private static final String CORP_ID = "YOUR_CORP_ID";

    /**
     * Created on first use by getWWApi and then reused for every later share made by this module
     * instance.
     */
    private IWWAPI mWWApi;

    // 包名常量
    private static final String PACKAGE_WXWORK = "com.tencent.wework";

    // schema (用于应用间跳转)
    private static final String SCHEMA = "YOUR_SCHEMA";

    // 缩略图最大字节数
    private static final int THUMB_MAX_SIZE = 32768; // 32KB
    /**
     * Thumbnails are scaled to exactly this width and height, so an image with a different aspect
     * ratio is stretched rather than cropped.
     */
    private static final int THUMB_WIDTH = 200;
    private static final int THUMB_HEIGHT = 200;

    /**
     * 获取 WWAPI 实例（懒加载）
     */
    private IWWAPI getWWApi() {
        // The first call creates the API from the uni-app context and registers SCHEMA. Later
        // calls return the same instance, so registration happens only once.
        if (mWWApi == null) {
            mWWApi = WWAPIFactory.createWWAPI(mUniSDKInstance.getContext());
            mWWApi.registerApp(SCHEMA);
        }
        return mWWApi;
    }

    /**
     * 分享小程序到企业微信
     *
     * @param options 分享参数
     *   - miniProgramId: 小程序原始ID (UserName)
     *   - miniProgramPath: 小程序页面路径
     *   - miniProgramType: 小程序版本类型
     *   - title: 分享标题
     *   - description: 分享描述
     *   - imageUrl: 本地图片路径或网络图片URL
     * @param callback 回调结果
     *   - 成功: { code: 0, msg: "分享请求已发送到企业微信" }
     *   - 失败: { code: 错误码, msg: "错误信息" }
     */
    @UniJSMethod(uiThread = true)
    public void shareMiniProgram(JSONObject options, final UniJSCallback callback) {
        Log.d(TAG, "shareMiniProgram called: " + (options != null ? options.toJSONString() : "null"));

        if (options == null) {
            callbackError(callback, -1, "参数不能为空");
            return;
        }

        final String miniProgramId = options.getString("miniProgramId");
        final String miniProgramPath = options.getString("miniProgramPath");
        // getIntValue yields 0 when the key is absent, and that 0 is passed to the SDK as the
        // program type.
        final int miniProgramType = options.getIntValue("miniProgramType");
        final String title = options.getString("title");
        final String description = options.getString("description");
        final String imageUrl = options.getString("imageUrl");

        // 参数校验
        if (miniProgramId == null || miniProgramId.isEmpty()) {
            callbackError(callback, -3, "miniProgramId 不能为空");
            return;
        }
        if (miniProgramPath == null || miniProgramPath.isEmpty()) {
            callbackError(callback, -4, "miniProgramPath 不能为空");
            return;
        }

        // 检查企业微信是否安装
        if (!isAppInstalled(PACKAGE_WXWORK)) {
            callbackError(callback, -5, "未安装企业微信");
            return;
        }

        // 图片处理
        if (imageUrl != null && !imageUrl.isEmpty()) {
            new AsyncTask<Void, Void, byte[]>() {
                @Override
                protected byte[] doInBackground(Void... voids) {
                    return downloadAndCompressImage(imageUrl);
                }

                @Override
                protected void onPostExecute(byte[] thumbData) {
                    doShareToWXWork(miniProgramId, miniProgramPath, miniProgramType, title, description, thumbData, callback);
                }
            }.execute();
        } else {
            doShareToWXWork(miniProgramId, miniProgramPath, miniProgramType, title, description, null, callback);
        }
    }

    /**
     * 检查企业微信是否已安装
     *
     * @param callback 回调结果
     *   - 已安装: { installed: true }
     *   - 未安装: { installed: false }
     */
    @UniJSMethod(uiThread = false)
    public void isWXWorkInstalled(UniJSCallback callback) {
        // Reports only the boolean under "installed", with no code or msg field, unlike the other
        // methods.
        JSONObject result = new JSONObject();
        result.put("installed", isAppInstalled(PACKAGE_WXWORK));
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 直接打开企业微信
     *
     * @param callback 回调结果
     *   - 成功: { code: 0, msg: "已打开企业微信" }
     *   - 失败: { code: 错误码, msg: "错误信息" }
     */
    @UniJSMethod(uiThread = true)
    public void openWXWork(UniJSCallback callback) {
        Context context = mUniSDKInstance.getContext();

        if (!isAppInstalled(PACKAGE_WXWORK)) {
            callbackError(callback, -5, "未安装企业微信");
            return;
        }

        try {
            // getLaunchIntentForPackage returns null when the package has no launcher entry, which
            // is reported as -6. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a
            // non-Activity context.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_WXWORK);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                callbackSuccess(callback, "已打开企业微信");
            } else {
                callbackError(callback, -6, "无法打开企业微信");
            }
        } catch (Exception e) {
            callbackError(callback, -7, "打开企业微信失败: " + e.getMessage());
        }
    }

    /**
     * 实际执行分享请求
     */
    private void doShareToWXWork(String miniProgramId, String miniProgramPath, int miniProgramType,
                                   String title, String description, byte[] hdImageData, UniJSCallback callback) {
        try {
            IWWAPI api = getWWApi();

            // 调试信息
            Log.d(TAG, "=== 企业微信分享调试信息 ===");
            Log.d(TAG, "CORP_ID: " + CORP_ID);
            Log.d(TAG, "SCHEMA: " + SCHEMA);
            Log.d(TAG, "isWWAppInstalled: " + api.isWWAppInstalled());
            Log.d(TAG, "isWWAppSupportAPI: " + api.isWWAppSupportAPI());
            Log.d(TAG, "getWWAppSupportAPI: " + api.getWWAppSupportAPI());

            // 构建分享消息
            WWMediaMiniProgram miniProgram = new WWMediaMiniProgram();
            miniProgram.username = miniProgramId;
            miniProgram.path = miniProgramPath;
            miniProgram.miniProgramType = miniProgramType;
            // A null title or description becomes an empty string before the message is checked
            // and sent.
            miniProgram.title = title != null ? title : "";
            miniProgram.description = description != null ? description : "";

            // 设置应用信息（用于应用间跳转）
            miniProgram.appPkg = mUniSDKInstance.getContext().getPackageName();
            miniProgram.appId = CORP_ID;
            // AgentId 使用固定值
            miniProgram.agentId = "YOUR_AGENT_ID";
            // schema is the same value that getWWApi passes to registerApp.
            miniProgram.schema = SCHEMA;

            Log.d(TAG, "miniProgram.username: " + miniProgram.username);
            Log.d(TAG, "miniProgram.path: " + miniProgram.path);
            Log.d(TAG, "miniProgram.miniProgramType: " + miniProgram.miniProgramType);
            Log.d(TAG, "miniProgram.title: " + miniProgram.title);
            Log.d(TAG, "miniProgram.appPkg: " + miniProgram.appPkg);
            Log.d(TAG, "miniProgram.appId: " + miniProgram.appId);
            Log.d(TAG, "miniProgram.agentId: " + miniProgram.agentId);
            Log.d(TAG, "miniProgram.schema: " + miniProgram.schema);

            // The same bytes fill both the HD image and the thumbnail. When loading or compression
            // produced nothing, a plain white 200x200 JPEG is used instead. If even that fails,
            // both fields stay unset.
            if (hdImageData != null && hdImageData.length > 0) {
                miniProgram.hdImageData = hdImageData;
                miniProgram.thumbData = hdImageData;
                Log.d(TAG, "hdImageData size: " + hdImageData.length + " bytes");
            } else {
                // 使用默认缩略图
                byte[] defaultThumb = createDefaultThumbData();
                if (defaultThumb != null) {
                    miniProgram.hdImageData = defaultThumb;
                    miniProgram.thumbData = defaultThumb;
                    Log.d(TAG, "using default hdImageData size: " + defaultThumb.length + " bytes");
                }
            }

            // 验证参数
            boolean argsValid = miniProgram.checkArgs();
            Log.d(TAG, "miniProgram.checkArgs(): " + argsValid);

            // 发送请求
            Log.d(TAG, "calling api.sendMessage...");
            boolean result = api.sendMessage(miniProgram);
            Log.d(TAG, "sendMessage result: " + result);

            // Success reflects only the return value of sendMessage. WeWork's later response is
            // delivered to WWApiEntryActivity, not to this callback.
            if (result) {
                callbackSuccess(callback, "分享请求已发送到企业微信");
            } else {
                callbackError(callback, -8, "sendMessage返回false，checkArgs=" + argsValid);
            }
        } catch (Exception e) {
            Log.e(TAG, "doShareToWXWork error", e);
            callbackError(callback, -9, "分享异常: " + e.getMessage());
        }
    }

    /**
     * 下载并压缩图片
     * 支持 http/https 网络图片和本地文件路径
     *
     * @param imageUrl 网络图片URL 或 本地文件路径
     * @return 压缩后的JPEG数据
     */
    private byte[] downloadAndCompressImage(String imageUrl) {
        try {
            Bitmap bitmap = null;

            // 判断是网络图片还是本地图片
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                // 从网络下载
                bitmap = loadBitmapFromNetwork(imageUrl);
            } else if (imageUrl.startsWith("//")) {
                // 支持 //example.com/image.png 格式
                bitmap = loadBitmapFromNetwork("https:" + imageUrl);
            } else {
                // 本地文件路径
                bitmap = loadBitmapFromLocal(imageUrl);
            }

            // Every failure in the loaders (missing file, undecodable data, network error) arrives
            // here as null. Returning null makes the share fall back to the default thumbnail.
            if (bitmap == null) {
                Log.w(TAG, "无法加载图片: " + imageUrl);
                return null;
            }

            // 生成缩略图
            return compressBitmap(bitmap);

        } catch (Exception e) {
            Log.e(TAG, "downloadAndCompressImage error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 从网络加载图片
     */
    private Bitmap loadBitmapFromNetwork(String url) {
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            URL imageUrl = new URL(url);
            conn = (HttpURLConnection) imageUrl.openConnection();
            // Connect and read timeouts are 5000 ms each. A timeout throws, is caught below, and
            // the method returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.connect();
            input = conn.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "loadBitmapFromNetwork error: " + e.getMessage());
            return null;
        } finally {
            // The stream and the connection are released in finally, on both the success and the
            // failure path.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 从本地文件加载图片
     * 支持相对路径格式，如 _doc/xxx.jpg
     */
    private Bitmap loadBitmapFromLocal(String localPath) {
        try {
            Context context = mUniSDKInstance.getContext();
            File file = null;

            // 处理相对路径格式
            if (!localPath.startsWith("/")) {
                // 相对路径，依次在应用的各存储目录中查找

                // 方式1: 应用内部存储
                File internalFilesDir = context.getFilesDir();
                File internalCacheDir = context.getCacheDir();

                // 方式2: 外部存储
                String externalPath = null;
                if (context.getExternalFilesDir(null) != null) {
                    externalPath = context.getExternalFilesDir(null).getAbsolutePath();
                }

                // 方式3: 外部存储固定路径
                String publicPath = "/storage/emulated/0/Android/data/" + context.getPackageName() + "/files";

                // 方式4: 外部存储应用根目录
                String extRootPath = "/storage/emulated/0/Android/data/" + context.getPackageName();

                // 尝试多个可能的路径
                String[] possibleDirs = {
                    internalFilesDir.getAbsolutePath(),
                    internalFilesDir.getParent(),
                    internalCacheDir.getAbsolutePath(),
                    externalPath,
                    externalPath != null ? new File(externalPath).getParent() : null,
                    publicPath,
                    extRootPath
                };

                for (String dir : possibleDirs) {
                    if (dir == null) continue;
                    File testFile = new File(dir, localPath);
                    if (testFile.exists()) {
                        file = testFile;
                        Log.d(TAG, "Found local image at: " + file.getAbsolutePath());
                        break;
                    }
                }

                // 如果还是找不到，尝试移除路径前导的 _doc/
                if (file == null) {
                    String adjustedPath = localPath.startsWith("_doc/") ? localPath.substring(5) : localPath;
                    for (String dir : possibleDirs) {
                        if (dir == null) continue;
                        File testFile = new File(dir, adjustedPath);
                        if (testFile.exists()) {
                            file = testFile;
                            Log.d(TAG, "Found local image (adjusted) at: " + file.getAbsolutePath());
                            break;
                        }
                    }
                }
            } else {
                // 绝对路径
                file = new File(localPath);
            }

            // Covers both a relative path that matched nothing and an absolute path that does not
            // exist.
            if (file == null || !file.exists()) {
                Log.w(TAG, "Local image file not found: " + localPath);
                return null;
            }

            Log.d(TAG, "Loading local image: " + file.getAbsolutePath());
            // decodeFile returns null for data it cannot decode, and the caller treats that the
            // same as a missing file.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "loadBitmapFromLocal error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 压缩图片用于生成缩略图
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        try {
            // 生成200x200的缩略图
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, THUMB_HEIGHT, true);
            // createScaledBitmap can return the source itself when it already has the target size.
            // Recycling it in that case would also recycle thumbBitmap.
            if (thumbBitmap != bitmap) {
                bitmap.recycle();
            }

            // 压缩为JPEG，逐步降低质量直到不超过32KB
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int quality = 85;

            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

            // Quality starts at 85 and drops by 10 while the output exceeds 32768 bytes and
            // quality is above 10. That gives 85, 75, 65, 55, 45, 35, 25, 15, 5, so at most nine
            // encodings. Output still over the limit at quality 5 is returned as is.
            while (outputStream.toByteArray().length > THUMB_MAX_SIZE && quality > 10) {
                // Clears the previous attempt; without this, each new encoding would be appended
                // to the old bytes and the size check would never pass.
                outputStream.reset();
                quality -= 10;
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            }

            // Recycled only after the last compress. The returned array is a copy of the stream's
            // bytes and does not depend on the bitmap.
            thumbBitmap.recycle();
            return outputStream.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "compressBitmap error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 创建默认缩略图
     */
    private byte[] createDefaultThumbData() {
        try {
            // A 200x200 RGB_565 bitmap filled white, encoded at JPEG quality 60 with no size loop,
            // because a single-color image needs no further reduction here.
            Bitmap bitmap = Bitmap.createBitmap(THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFFFFFFFF); // 白色背景

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
            bitmap.recycle();

            return outputStream.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "createDefaultThumbData error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 检查应用是否已安装
     */
    private boolean isAppInstalled(String packageName) {
        try {
            PackageInfo packageInfo = mUniSDKInstance.getContext()
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            // getPackageInfo throws NameNotFoundException for an absent package, so the false
            // result comes from the catch rather than from the null check.
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 回调成功
     */
    private void callbackSuccess(UniJSCallback callback, String msg) {
        // Both callback helpers do nothing when the JS side passed no callback. Success always
        // carries code 0, and every error code used in this class is negative.
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("msg", msg);
            callback.invoke(result);
        }
    }

    /**
     * 回调错误
     */
    private void callbackError(UniJSCallback callback, int code, String msg) {
        if (callback != null) {
            JSONObject error = new JSONObject();
            error.put("code", code);
            error.put("msg", msg);
            callback.invoke(error);
        }
    }
}
