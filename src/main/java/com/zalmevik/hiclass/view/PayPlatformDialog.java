/*
 * Bottom-anchored, full-width dialog that shows a course's name and price and lets the user pick a
 * payment platform, held as an int in mPlatform, then pay or back out. The pay button hands
 * mPlatform to OnPayNowClickListener.payNow, while the close button and the back key both call
 * cancelPay; each of these paths dismisses the dialog afterwards. Views are looked up in onCreate,
 * so the view fields are only usable once the dialog has been shown.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CourseDetailModel;

public class PayPlatformDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private RelativeLayout mRlWechat;
    private ImageView mIvSelectWechat;
    private TextView mTvTitle;
    private TextView mTvPrice;
    private Button mBtPay;
    private Button mBtCloseDialog;
    private OnPayNowClickListener mListener;
    private CourseDetailModel.BaseInfo mCourseInfo;

    /**
     * Selected platform code; it starts at 2, which is also the code the rl_wechat row selects, so
     * that row begins selected and payNow receives whatever value this holds when the pay button
     * is pressed.
     */
    private int mPlatform = 2;

    public PayPlatformDialog(Context context, OnPayNowClickListener listener, CourseDetailModel.BaseInfo courseInfo){
        super(context, R.style.updateall_dialog);
        mContext = context;
        mListener = listener;
        mCourseInfo = courseInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_pay_platform);

        mRlWechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        mIvSelectWechat = (ImageView) findViewById(R.id.iv_select_icon_wechat);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mBtPay = (Button) findViewById(R.id.btn_pay_now);
        mBtCloseDialog = (Button) findViewById(R.id.btn_close_dialog);

        mRlWechat.setOnClickListener(this);
        mBtPay.setOnClickListener(this);
        mBtCloseDialog.setOnClickListener(this);

        // Title and price are filled only when course info with a non-empty name was passed;
        // otherwise the layout's own text stays. The price is divided by 100 as a double before
        // formatting, so a stored 1990 is passed to R.string.price_f as 19.9.
        if(mCourseInfo != null && !TextUtils.isEmpty(mCourseInfo.getName())){
            mTvTitle.setText(mCourseInfo.getName());
            mTvPrice.setText(mContext.getResources().getString(R.string.price_f, (mCourseInfo.getPrice() / 100d)));
        }
        this.setCanceledOnTouchOutside(false);
        //返回键取消支付并关闭弹窗
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on the back key's release, so one press triggers cancelPay once;
                // returning false still lets the dialog run its own back handling.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                    if(mListener != null){
                        mListener.cancelPay();
                    }
                    dismiss();
                }
                return false;
            }
        });
    }

    public void show() {
        super.show();
        // Gravity and width are applied after super.show(), which runs onCreate on first show, so
        // the content is already in place when the window is sized.
        Window window = getWindow();
        //设置显示位置
        window.setGravity(Gravity.BOTTOM);
        //宽度充满整个屏幕
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close_dialog) {
            if(mListener != null){
                mListener.cancelPay();
            }
            dismiss();
        } else if (id == R.id.btn_pay_now) {
            if(mListener != null){
                mListener.payNow(mPlatform);
            }
            dismiss();
        } else if (id == R.id.rl_wechat) {
            switchPayPlatform(2);
        }
    }

    /**
     * Swaps the radio images: clears the image of the old selection, marks the new one, then
     * records it. Picking the current code returns at once, so pressing the already-selected row
     * leaves the images unchanged.
     */
    private void switchPayPlatform(int platform){
        if(mPlatform == platform){
            return;
        }
        if(mPlatform == 2){
            mIvSelectWechat.setImageResource(R.drawable.radio_unselect);
        }
        if(platform == 2){
            mIvSelectWechat.setImageResource(R.drawable.radio_select);
        }
        mPlatform = platform;
    }

    public interface OnPayNowClickListener {
        void payNow(int platform);
        void cancelPay();
    }

}
