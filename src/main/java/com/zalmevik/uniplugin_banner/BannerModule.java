/*
 * Shows a short-lived in-app notification banner in a child panel window above the current
 * Activity, driven from script through show and hide. show checks the Activity and its window
 * token, builds a card view, adds it through the WindowManager, slides it in and schedules an
 * automatic dismiss on the main-thread handler. The current banner, its WindowManager and the
 * pending dismiss Runnable are fields that every dismiss path shares. Each path clears mBannerView
 * first, and later removal steps compare against it to tell whether a newer banner has taken over.
 * Touches on the banner lead to a swipe-up close, a sideways swipe close, a tap click, or a snap
 * back to place.
 */
package com.zalmevik.uniplugin_banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class BannerModule extends UniModule {

    private static final String TAG = "BannerModule";

    /**
     * A platform id is reused to tag the icon ImageView, so the async icon loader can find it with
     * findViewById inside the banner tree.
     */
    private static final int ICON_VIEW_ID = android.R.id.icon;

    /**
     * Auto-dismiss, fallback removal and delivery of a downloaded icon all run through this
     * main-looper handler, so they touch views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WindowManager mWindowManager; // 记录 bannerView 所属的 WindowManager，保证 remove 用同一个
    private View mBannerView;
    private Runnable mAutoDismiss;
    /**
     * Set by each show and consumed once by emit, which clears it after the first click or dismiss
     * event.
     */
    private UniJSCallback mCallback;
    /**
     * Auto-dismiss delay in milliseconds, replaced on every show by the "duration" option.
     */
    private int mDuration = 4000;

    @UniJSMethod(uiThread = true)
    public void show(String optionsJson, UniJSCallback callback) {
        // Each early failure replies with a code -1 JSON string and returns before the current
        // banner or any field is touched.
        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            if (callback != null) callback.invoke("{\"code\":-1,\"msg\":\"context is null\"}");
            return;
        }
        Context ctx = mUniSDKInstance.getContext();
        if (!(ctx instanceof Activity)) {
            if (callback != null) callback.invoke("{\"code\":-1,\"msg\":\"context is not activity\"}");
            return;
        }
        Activity activity = (Activity) ctx;
        // Activity 已销毁时不操作
        if (activity.isFinishing() || activity.isDestroyed()) {
            if (callback != null) callback.invoke("{\"code\":-1,\"msg\":\"activity is finishing\"}");
            return;
        }

        // 拿到 Activity 的 DecorView 的 windowToken，保证在同一个 Window 层级内
        View decorView = activity.getWindow() != null
                ? activity.getWindow().getDecorView() : null;
        // A panel window needs its parent's token, so show stops here until the DecorView is
        // attached and has one.
        if (decorView == null || decorView.getWindowToken() == null) {
            if (callback != null) callback.invoke("{\"code\":-1,\"msg\":\"window token is null\"}");
            return;
        }

        // parseOptions never returns null, so missing keys just take their defaults. A notifyId of
        // -1 means there is no system notification to cancel on tap.
        JSONObject opts = parseOptions(optionsJson);
        final String title = opts.optString("title", "消息提醒");
        final String content = opts.optString("content", "");
        final String iconUrl = opts.optString("iconUrl", "");
        final int notifyId = opts.optInt("notifyId", -1);
        mCallback = callback;
        mDuration = opts.optInt("duration", 4000);

        // 清理旧的
        dismissImmediate();

        // The earlier banner has just been removed without animation and its timer cancelled, so
        // only one banner is tracked at a time.
        final View banner = buildBannerView(activity, title, content, notifyId);

        // 使用 TYPE_APPLICATION_PANEL (1000) + decorView.windowToken。
        // 该类型属于"子面板窗口"，token 必须与 DecorView 一致。
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL; // 不需要 SYSTEM_ALERT_WINDOW 权限
        lp.token = decorView.getWindowToken();
        lp.format = PixelFormat.TRANSLUCENT;
        // NOT_FOCUSABLE leaves key input with the Activity, and NOT_TOUCH_MODAL passes touches
        // outside the banner through to it. The layout flags let the window extend under the
        // status bar, which is why the container pads its top by the status bar height.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        lp.y = 0;

        final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.addView(banner, lp);
        } catch (Exception e) {
            Log.e(TAG, "addView fail", e);
            // A failed add is logged and reported to the caller. The state is reset so later hide
            // or dismiss calls find nothing to remove.
            mBannerView = null;
            mWindowManager = null;
            mCallback = null;
            if (callback != null) callback.invoke("{\"code\":-1,\"msg\":\"addView fail\"}");
            return;
        }

        // The fields are set only after a successful add, so dismiss paths never try to remove a
        // view that was never added.
        mBannerView = banner;
        mWindowManager = wm;
        // The icon load starts after mBannerView is set, because its UI-thread update applies the
        // bitmap only while this banner is still current.
        if (!TextUtils.isEmpty(iconUrl)) loadIconAsync(banner, iconUrl);

        // 进场动画：传给系统的 y=0 不变，视觉位置由 translationY 负偏移控制，只靠位移进出。
        banner.setTranslationY(-dp(activity, 200));

        // lp.y is 0, so the start position is -(height + 8dp). For example, a 300px banner at
        // density 2 starts at -(300 + 0 + 16) = -316px.
        final int topOffset = lp.y;
        banner.post(new Runnable() {
            @Override public void run() {
                // The posted Runnable runs after layout, so getHeight is real. The identity check
                // skips the entrance if the banner was dismissed or replaced before then, and the
                // earlier -200dp offset keeps it off-screen until this point.
                if (banner != mBannerView) return;
                float startY = -(banner.getHeight() + topOffset + dp(activity, 8));
                banner.setTranslationY(startY);
                ObjectAnimator in = ObjectAnimator.ofFloat(banner, "translationY", startY, 0f);
                in.setDuration(320);
                in.setInterpolator(new DecelerateInterpolator(1.6f));
                in.start();
            }
        });

        // 触感反馈
        banner.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // 无障碍
        String a11y = TextUtils.isEmpty(content) ? title : (title + "，" + content);
        banner.setContentDescription(a11y);
        banner.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        // The countdown starts while the entrance animation is still running. A finger down on the
        // banner cancels it.
        scheduleAutoDismiss();
    }

    /**
     * Cancels any pending Runnable first, so only one auto-dismiss is queued. When it fires, the
     * banner animates out and a dismiss event is emitted.
     */
    private void scheduleAutoDismiss() {
        cancelAutoDismiss();
        mAutoDismiss = new Runnable() {
            @Override public void run() { dismissInternal(true); }
        };
        mHandler.postDelayed(mAutoDismiss, mDuration);
    }

    private void cancelAutoDismiss() {
        if (mAutoDismiss != null) {
            mHandler.removeCallbacks(mAutoDismiss);
            mAutoDismiss = null;
        }
    }

    /**
     * Removes the banner at once, with no animation and no event. mWindowManager is cleared only
     * after removeFromParent, because that method returns early when it is null.
     */
    private void dismissImmediate() {
        cancelAutoDismiss();
        View v = mBannerView;
        mBannerView = null;
        if (v == null) return;
        removeFromParent(v);
        mWindowManager = null;
    }

    /**
     * Animates the banner out without emitting dismiss, and replies code 0 even when no banner is
     * showing.
     */
    @UniJSMethod(uiThread = true)
    public void hide(String optionsJson, UniJSCallback callback) {
        dismissInternal(false);
        if (callback != null) callback.invoke("{\"code\":0}");
    }

    // ========== 构建 banner view ==========
    private View buildBannerView(final Activity activity, String title, String content, final int notifyId) {
        // 外层容器：撑满宽度，内部放 banner 卡片
        final LinearLayout container = new LinearLayout(activity);
        int p = dp(activity, 8);
        // The window is laid out from the top of the screen, so the top padding is the status bar
        // height plus 4dp. For example, 72px + 12px = 84px at density 3.
        container.setPadding(p, getStatusBarHeight(activity) + dp(activity, 4), p, dp(activity, 10));
        // 取消 clipChildren / clipToPadding，避免阴影被裁切
        container.setClipChildren(false);
        container.setClipToPadding(false);

        CardView card = new CardView(activity);
        card.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        card.setRadius(dp(activity, 12));
        card.setCardElevation(dp(activity, 8));
        // 使用纯白实色，不透明
        card.setCardBackgroundColor(Color.WHITE);
        card.setPreventCornerOverlap(true);
        card.setClipToOutline(true);
        card.setUseCompatPadding(false);

        // 内部区域：图标 + 文字列
        LinearLayout inner = new LinearLayout(activity);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER_VERTICAL);
        int ip = dp(activity, 12);
        inner.setPadding(ip, ip, ip, ip);
        // FrameLayout params are used because CardView is a FrameLayout subclass.
        inner.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 图标（从 App 安装包读取应用自身图标，用 id 供后续可选替换）
        ImageView iconView = new ImageView(activity);
        int iconSize = dp(activity, 40);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconLp.rightMargin = dp(activity, 12);
        iconView.setLayoutParams(iconLp);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setId(ICON_VIEW_ID);
        // If the app icon cannot be read, the ImageView stays empty and the banner is still shown.
        try {
            Drawable appIcon = activity.getPackageManager()
                    .getApplicationIcon(activity.getPackageName());
            iconView.setImageDrawable(appIcon);
        } catch (Exception e) {
            Log.w(TAG, "load app icon fail", e);
        }

        // 文字列
        LinearLayout textCol = new LinearLayout(activity);
        textCol.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 gives the text column the space left after the icon and its
        // margin, so the END ellipsizing has a fixed width to cut at.
        textCol.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView titleTv = new TextView(activity);
        titleTv.setText(title);
        titleTv.setTextColor(Color.parseColor("#1D2129"));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleTv.getPaint().setFakeBoldText(true);
        titleTv.setMaxLines(1);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setPadding(0, 0, 0, 0);
        titleTv.setIncludeFontPadding(false);

        TextView contentTv = new TextView(activity);
        contentTv.setText(content);
        contentTv.setTextColor(Color.parseColor("#4E5969"));
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentTv.setPadding(0, 0, 0, 0);
        contentTv.setIncludeFontPadding(false);
        contentTv.setSingleLine(false);
        contentTv.setMaxLines(2);
        contentTv.setEllipsize(TextUtils.TruncateAt.END);
        contentTv.setLineSpacing(dp(activity, 2), 1.0f);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.topMargin = dp(activity, 4);
        contentTv.setLayoutParams(contentLp);

        textCol.addView(titleTv);
        textCol.addView(contentTv);

        inner.addView(iconView);
        inner.addView(textCol);
        card.addView(inner);
        container.addView(card);

        // Gestures are bound to the outer container, so touches on the padding around the card
        // also count.
        bindGesture(activity, container, notifyId);
        return container;
    }

    // ========== 手势绑定 ==========
    private void bindGesture(final Activity activity, final View banner, final int notifyId) {
        // Single-element arrays hold mutable gesture state that the anonymous listener can change.
        // This state belongs to this banner view and is reset on each ACTION_DOWN.
        final float[] downX = {0};
        final float[] downY = {0};
        final boolean[] moved = {false};
        final int[] axis = {0}; // 0=undecided, 1=vertical, 2=horizontal
        // A vertical close needs a 20dp upward drag. A horizontal close needs one third of the
        // screen width, for example 360px on a 1080px-wide display.
        final int slideCloseY = dp(activity, 20);
        final int clickTol = dp(activity, 10);
        final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        final float slideCloseX = screenWidth / 3f;

        banner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX[0] = e.getRawX(); downY[0] = e.getRawY();
                        moved[0] = false; axis[0] = 0;
                        // The countdown is cancelled while the finger is down, so the banner
                        // cannot vanish mid-gesture. Returning true claims the rest of the touch
                        // stream.
                        cancelAutoDismiss();
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float dx = e.getRawX() - downX[0];
                        float dy = e.getRawY() - downY[0];
                        if (Math.abs(dx) > clickTol || Math.abs(dy) > clickTol) moved[0] = true;
                        // The axis is locked once either offset passes the system touch slop, and
                        // it stays fixed until the next DOWN. For example, dx=30 and dy=-12 with a
                        // slop of 24 lock horizontal (2).
                        if (axis[0] == 0 && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop))
                            axis[0] = Math.abs(dx) > Math.abs(dy) ? 2 : 1;
                        // The vertical axis follows the finger only upward. A downward drag leaves
                        // the banner where it is.
                        if (axis[0] == 1 && dy < 0) {
                            banner.setTranslationY(dy);
                        } else if (axis[0] == 2) {
                            banner.setTranslationX(dx);
                            // Alpha fades in proportion to the drag, so half a screen width gives
                            // 0.5 and a full width or more gives 0.
                            float progress = Math.abs(dx) / screenWidth;
                            banner.setAlpha(1f - Math.min(1f, progress));
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        float dx = e.getRawX() - downX[0];
                        float dy = e.getRawY() - downY[0];
                        // UP and CANCEL share this branch, but a tap needs UP with no axis chosen,
                        // meaning the finger never moved past the touch slop.
                        if (axis[0] == 1 && dy <= -slideCloseY) {
                            dismissInternal(false);
                        } else if (axis[0] == 2 && Math.abs(dx) >= slideCloseX) {
                            // The target is a full screen width in the drag direction, so the
                            // banner slides completely off-screen.
                            float tx = dx > 0 ? screenWidth : -screenWidth;
                            dismissBySwipe(banner, tx);
                        } else if (axis[0] == 0 && e.getAction() == MotionEvent.ACTION_UP) {
                            // 轻点：从通知抽屉移除 + 触发 click 回调
                            Log.d(TAG, "banner tapped -> emit click");
                            // Cancels the system notification with the same id. click is then
                            // emitted before dismissInternal(false), so the caller receives click
                            // and not dismiss.
                            removeNotification(activity, notifyId);
                            emit("click");
                            dismissInternal(false);
                        } else {
                            // 回弹
                            banner.animate().translationX(0).translationY(0).alpha(1f)
                                .setDuration(150).start();
                            scheduleAutoDismiss();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    // ========== 动画关闭 ==========
    private void dismissBySwipe(final View banner, final float translationX) {
        // Swipes on a banner that is already dismissed or replaced are ignored. Clearing
        // mBannerView at once turns later dismiss calls into no-ops. This path emits no event, so
        // the callback stays set.
        cancelAutoDismiss();
        if (banner != mBannerView) return;
        mBannerView = null;
        banner.animate().translationX(translationX).alpha(0f)
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override public void run() {
                        removeFromParent(banner);
                        // The WindowManager reference is dropped only if no newer banner was shown
                        // during the 200ms animation.
                        if (mBannerView == null) mWindowManager = null;
                    }
                }).start();
    }

    /**
     * The banner is captured and the field cleared before anything else, so a second call returns
     * early. The banner slides from its current translationY to -160dp over 220ms and is then
     * removed.
     */
    private void dismissInternal(boolean emitEvent) {
        cancelAutoDismiss();
        final View banner = mBannerView;
        mBannerView = null;
        if (banner == null) return;
        // Captured so the failure path clears mWindowManager only if it still belongs to this
        // banner.
        final WindowManager wm = mWindowManager;
        try {
            ObjectAnimator out = ObjectAnimator.ofFloat(
                    banner, "translationY", banner.getTranslationY(),
                    -dp(banner.getContext(), 160));
            out.setDuration(220);
            out.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    removeFromParent(banner);
                    // 只清理本次 banner 的 wm 引用；若引用已变更（被新代替），不清除
                    if (mBannerView == null) mWindowManager = null;
                }
            });
            out.start();
            // 兜底 remove：万一动画没走完（快速切换），延迟 260ms 后再移除一次
            mHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    removeFromParent(banner);
                    if (mBannerView == null) mWindowManager = null;
                }
            }, 260);
        } catch (Exception e) {
            Log.e(TAG, "dismiss fail", e);
            removeFromParent(banner);
            if (mWindowManager == wm) mWindowManager = null;
        }
        // The event goes out at once, not after the animation. Only the auto-dismiss timer passes
        // true.
        if (emitEvent) emit("dismiss");
    }

    // ========== 工具 ==========
    private void removeFromParent(View v) {
        // Removal goes through the mWindowManager field, so nothing is removed once that field is
        // null.
        if (v == null || mWindowManager == null) return;
        if (v.getParent() == null && !v.isAttachedToWindow()) return;
        try {
            mWindowManager.removeViewImmediate(v);
        } catch (Exception e) {
            Log.w(TAG, "removeFromParent fail", e);
        }
    }

    private void removeNotification(Context ctx, int notifyId) {
        // Negative ids, including the default -1, mean no notification was given.
        if (notifyId < 0) return;
        try {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.cancel(notifyId);
        } catch (Exception e) {
            Log.w(TAG, "removeNotification fail", e);
        }
    }

    /**
     * Downloads on a new thread with 5s connect and read timeouts, then posts the bitmap to the
     * main thread. A stream that does not decode leaves the app icon in place, and the connection
     * is closed in every case.
     */
    private void loadIconAsync(final View banner, final String url) {
        new Thread(new Runnable() {
            @Override public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setDoInput(true);
                    conn.connect();
                    final Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());
                    if (bmp == null) return;
                    mHandler.post(new Runnable() {
                        @Override public void run() {
                            // Skips the update when the banner was dismissed or replaced while
                            // downloading.
                            if (banner != mBannerView) return;
                            View iv = banner.findViewById(ICON_VIEW_ID);
                            if (iv instanceof ImageView) ((ImageView) iv).setImageBitmap(bmp);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "loadIcon fail", e);
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * One-shot delivery: the callback is cleared after the attempt even if invoke throws. Callers
     * pass only the fixed words click and dismiss, so the string is built without escaping.
     */
    private void emit(String event) {
        UniJSCallback cb = mCallback;
        if (cb == null) {
            return;
        }
        try {
            cb.invoke("{\"code\":0,\"event\":\"" + event + "\"}");
        } catch (Exception e) {
            Log.w(TAG, "emit fail", e);
        }
        mCallback = null;
    }

    private JSONObject parseOptions(String json) {
        try {
            // Null, empty or malformed input all give an empty object, so every option falls back
            // to its default.
            if (json == null || json.isEmpty()) return new JSONObject();
            return new JSONObject(json);
        } catch (Exception e) {
            Log.e(TAG, "parseOptions error: " + e.getMessage());
            return new JSONObject();
        }
    }

    /**
     * The cast truncates toward zero, so 12dp at density 2.75 gives 33px.
     */
    private int dp(Context ctx, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ctx.getResources().getDisplayMetrics());
    }

    private int getStatusBarHeight(Context ctx) {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int h = id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
        // Falls back to 24dp when the system dimension is missing or resolves to 0.
        return h > 0 ? h : dp(ctx, 24);
    }
}
