/*
 * Provides a base screen that nests each subclass's layout and a loading overlay inside one shared
 * frame, and optionally wires a toolbar. The work happens in onCreate, in a fixed order: it
 * inflates the base layout, adds the subclass content and then the loading view, wires the back
 * button, and calls initView followed by initData. Toasts and loading visibility go through
 * mHandler as messages, so they are applied on the looper of the thread that built the activity,
 * which lets any thread call them. Subclasses supply the layout and hooks, and can add message
 * codes by overriding onHandleMessage.
 */
package com.zalmevik.hiclass.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.listener.OnThrottleClickListener;
import com.zalmevik.hiclass.util.ToastUtils;

public abstract class BaseToolBarActivity extends BaseCompatActivity {
    /**
     * These three message codes are handled by onHandleMessage below, so a subclass that adds its
     * own codes must choose values different from these.
     */
    public static final int MSG_WHAT_SHOW_TOAST = 39319;
    public static final int MSG_WHAT_HIDE_LOADING = 39320;
    public static final int MSG_WHAT_SHOW_LOADING = 39321;
    /**
     * The shared container taken from the base layout; onCreate fills it with exactly two
     * children, the content first and the loading overlay second.
     */
    private FrameLayout mFyContain;
    /**
     * The overlay that showLoading and hideLoading toggle; it stays null until onCreate has run.
     */
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        mFyContain = (FrameLayout) findViewById(R.id.fy_contain);
        // Inflating with the frame as parent but without attaching gives the view the frame's
        // layout params, and the view is then added explicitly below.
        View contentView = LayoutInflater.from(this).inflate(getContentViewId()
                , mFyContain, false);

        mLoadingView = LayoutInflater.from(this).inflate(R.layout.view_loading
                , mFyContain, false);
        // Adding the content before the loading view puts the overlay later in the FrameLayout, so
        // the overlay draws on top of the content when visible.
        mFyContain.addView(contentView);
        mFyContain.addView(mLoadingView);

        // Wires the toolbar before initView runs, so a subclass can still replace the back
        // listener from its initView.
        defaultToolBar();
        // initView runs before initData, so data loading can rely on views the subclass has
        // already looked up.
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected abstract void initData();

    /**
     * Read once in onCreate, before initView; the id must name a layout that can be inflated into
     * the frame.
     */
    protected abstract int getContentViewId();

    protected abstract void initView();

    /**
     * Checked by each toolbar method; when it returns false, those methods never look up any
     * toolbar view ids.
     */
    protected abstract boolean isOpenToolbar();

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it binds to that thread's looper; every message is forwarded to onHandleMessage.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandleMessage(msg);
        }
    };

    /**
     * Starts an explicit intent with no extras or flags; a screen that needs arguments must build
     * its own Intent.
     */
    protected void goActivity(Class c) {
        Intent intent = new Intent(this, c);
        startActivity(intent);
    }

    /**
     * Sends only a what code with no payload, which suits the loading codes; toasts need showMsg,
     * because the toast code reads message.obj.
     */
    protected void sendEmptyMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    /**
     * Runs on the handler's looper and ignores any unknown code, so an override should call super
     * to keep toasts and loading working.
     */
    protected void onHandleMessage(Message message) {
        switch (message.what) {
            case MSG_WHAT_SHOW_TOAST:
                // obj must be a String, or this cast throws; showMsg is the method that fills obj
                // correctly.
                ToastUtils.showShortToast((String) message.obj);
                break;
            case MSG_WHAT_SHOW_LOADING:
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case MSG_WHAT_HIDE_LOADING:
                // GONE rather than INVISIBLE, so a hidden overlay takes no part in layout.
                mLoadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Queues the change instead of setting visibility directly, so it is safe to call off the main
     * thread, and it takes effect when the message is handled.
     */
    protected void showLoading() {
        mHandler.sendEmptyMessage(MSG_WHAT_SHOW_LOADING);
    }

    protected void hideLoading() {
        mHandler.sendEmptyMessage(MSG_WHAT_HIDE_LOADING);
    }

    /**
     * When the toolbar is enabled, the back button first hides the soft keyboard and then triggers
     * the normal back handling, so no keyboard is left over the next screen.
     */
    private void defaultToolBar() {
        if (isOpenToolbar()) {
            f(R.id.rl_toolbar_back).setOnClickListener(v -> {
                hideInput();
                onBackPressed();
            });

        }
    }

    /**
     * The return type is inferred at the call site, so asking for the wrong view type fails with a
     * ClassCastException there.
     */
    protected final <T extends View> T f(int viewId) {
        return BaseViewHelper.f(this, viewId);
    }

    /**
     * The image slot and the text slot on the right are mutually exclusive, so this hides the text
     * slot; each call replaces the previous listener with a plain, unthrottled one.
     */
    protected void setRightNaIcon(int value, OnToolbarNaviClick click) {
        if (isOpenToolbar()) {
            f(R.id.tv_toolbar_right).setVisibility(View.GONE);
            f(R.id.img_toolbar_right).setVisibility(View.VISIBLE);
            ((ImageView) f(R.id.img_toolbar_right)).setImageResource(value);
            f(R.id.img_toolbar_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click.click();
                }
            });
        }
    }

    /**
     * This is the mirror of setRightNaIcon: it hides the image slot, and its listener is an
     * OnThrottleClickListener instead of a plain click listener.
     */
    protected void setRightNaTitle(String value, OnToolbarNaviClick click) {
        if (isOpenToolbar()) {
            f(R.id.img_toolbar_right).setVisibility(View.GONE);
            f(R.id.tv_toolbar_right).setVisibility(View.VISIBLE);
            ((TextView) f(R.id.tv_toolbar_right)).setText(value);
            f(R.id.tv_toolbar_right).setOnClickListener(new OnThrottleClickListener() {
                @Override
                public void onThrottleClick(View view) {
                    click.click();
                }
            });
        }
    }


    /**
     * A callback that the right toolbar slots invoke with no arguments, so any context has to be
     * captured by the implementation.
     */
    public interface OnToolbarNaviClick {
        void click();
    }

    /**
     * isBack is unboxed, so passing null throws; true shows the back button and false removes it
     * from layout.
     */
    protected void setToolBarTitle(String value, Boolean isBack) {
        if (isOpenToolbar()) {
            ((TextView) f(R.id.tv_toolbar_title)).setText(value);
            f(R.id.rl_toolbar_back).setVisibility(isBack ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Puts the text in obj under MSG_WHAT_SHOW_TOAST, so the toast is shown on the handler's
     * thread, matching the cast in onHandleMessage.
     */
    protected void showMsg(String msg) {
        Message message = new Message();
        message.what = MSG_WHAT_SHOW_TOAST;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window's decor exists; in that case there is no
        // window token, so nothing is hidden.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
