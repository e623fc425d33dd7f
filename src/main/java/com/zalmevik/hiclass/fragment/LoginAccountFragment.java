/*
 * Account and password login screen. On creation it asks the server for login parameters to choose
 * the initial-password hint. Text watchers enable the login button only when both fields hold
 * text. A login tap checks the account, the password and the agreement checkbox, then calls
 * hiclassLogin. Outcomes go to the host's LoginNavigationListener, which is picked up in onResume.
 * Without that listener the agreement check is skipped and a successful login is not passed on.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.listener.LoginNavigationListener;
import com.zalmevik.hiclass.model.LoginParamResult;
import com.zalmevik.hiclass.model.LoginResult;
import com.zalmevik.hiclass.util.KeyboardUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;

/**
 * 账号密码登录界面
 */
public class LoginAccountFragment extends Fragment implements View.OnClickListener {

    private EditText mEtAccountNo;
    private ImageView mIvAccountNo;
    private EditText mEtAccountPassword;
    private ImageView mIvAccountPassword;
    private TextView mTvAccountPwdInfo;
    private TextView mTvAccountForgetPwd;
    private TextView mTvAccountLogin;
    private ImageView mSelectIv;
    private ConstraintLayout mAgreementTipCl;
    private TextView mUserAgreementTv;
    private TextView mPrivacyPolicyTv;

    /**
     * The host activity, set in onResume only if it implements the interface; otherwise it stays
     * null.
     */
    private LoginNavigationListener mListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_account, container, false);
        mEtAccountNo = view.findViewById(R.id.et_account_no);
        mIvAccountNo = view.findViewById(R.id.iv_account_no);
        mEtAccountPassword = view.findViewById(R.id.et_account_password);
        mIvAccountPassword = view.findViewById(R.id.iv_account_password);
        mTvAccountPwdInfo = view.findViewById(R.id.tv_account_pwd_info);
        mTvAccountLogin = view.findViewById(R.id.tv_account_login);
        mTvAccountForgetPwd = view.findViewById(R.id.tv_account_forget_pwd);
        mSelectIv = view.findViewById(R.id.select_iv);
        mAgreementTipCl = view.findViewById(R.id.agreement_tip_cl);
        mUserAgreementTv = view.findViewById(R.id.user_agreement_tv);
        mPrivacyPolicyTv = view.findViewById(R.id.privacy_policy_tv);

        initListener();

        // Runs on each view creation; the hint keeps its layout text until a response arrives.
        RequestUtil.getInstance().getLoginParams((Activity) getContext(), new RequestUtil.RequestCallback<LoginParamResult.Param>() {
            @Override
            public void success(@Nullable LoginParamResult.Param result) {
                // getContext is checked because the response can arrive after the fragment is
                // detached.
                if (result != null && getContext() != null) {
                    // An id-card account or an empty extra shows the generic hint; otherwise the
                    // extra is placed into the initial_password_s format.
                    if (result.isIdCard() || TextUtils.isEmpty(result.getExtra())) {
                        mTvAccountPwdInfo.setText(R.string.initial_password_info);
                    } else {
                        mTvAccountPwdInfo.setText(getContext().getResources().getString(R.string.initial_password_s, result.getExtra()));
                    }
                }
            }

            @Override
            public void fail(int code, @Nullable String msg) {
                // On failure the generic hint is shown.
                mTvAccountPwdInfo.setText(R.string.initial_password_info);
            }
        });

        return view;
    }

    /**
     * All seven clickable views share onClick, which dispatches on view id.
     */
    private void initListener() {
        mIvAccountNo.setOnClickListener(this);
        mIvAccountPassword.setOnClickListener(this);
        mTvAccountLogin.setOnClickListener(this);
        mTvAccountForgetPwd.setOnClickListener(this);
        mSelectIv.setOnClickListener(this);
        mUserAgreementTv.setOnClickListener(this);
        mPrivacyPolicyTv.setOnClickListener(this);

        // 监听账号输入
        mEtAccountNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // 判断文本是否为空，如果为空则隐藏二级控件，否则将其显示
                mIvAccountNo.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                // Each edit also re-checks both fields to enable or disable the login button.
                setButtonTextColor();
            }
        });

        // 监听密码输入
        mEtAccountPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                setButtonTextColor();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so that the listener follows the current host activity.
        if (getActivity() instanceof LoginNavigationListener) {
            mListener = (LoginNavigationListener) getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_account_no) { // 清除帐号
            // Clearing the text fires the watcher, which hides this clear icon and disables login.
            mEtAccountNo.setText("");
        } else if (id == R.id.iv_account_password) { // 切换密码是否可见
            // 保存光标的位置
            int start = mEtAccountPassword.getSelectionStart();
            // The selection is saved because swapping the transformation method can move the
            // cursor; it is restored after the swap.
            int end = mEtAccountPassword.getSelectionEnd();
            // Compares against the shared PasswordTransformationMethod instance: if masked, the
            // text is shown in plain form and the icon changes; otherwise it is masked again.
            if (mEtAccountPassword.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                mIvAccountPassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_show));
                mEtAccountPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mIvAccountPassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_hide));
                mEtAccountPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // 恢复光标的位置
            mEtAccountPassword.setSelection(start, end);
        } else if (id == R.id.tv_account_login) { // 登录
            // The keyboard is hidden first so that toasts and the agreement tip are not covered.
            KeyboardUtil.hide(v);
            String account = mEtAccountNo.getText().toString();
            // isAccount shows its own toast when the field is empty.
            if (!isAccount(account)) {
                return;
            }
            String pwd = mEtAccountPassword.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.showShortToast(R.string.please_input_password);
                return;
            }
            // The agreement is checked only when a listener exists; with no listener, login goes
            // ahead at once.
            if (mListener != null) {
                //是否已经勾选协议
                boolean isSelect = isSelectAgreement();
                if (!isSelect) {
                    // Shows the tip and stops the login; the tip is hidden again when the checkbox
                    // is selected.
                    isShowAgreementTip(true);
                    return;
                }
            }
            //开始登陆
            login(account, pwd);
        } else if (id == R.id.tv_account_forget_pwd) { // 忘记密码
            if (mListener != null) {
                mListener.toForgetPwd();
            }
        } else if (id == R.id.select_iv) {
            // Unchecking does not show the tip; only a login attempt does.
            if (mSelectIv.isSelected()) {
                mSelectIv.setSelected(false);
            } else {
                mSelectIv.setSelected(true);
                isShowAgreementTip(false);
            }
        } else if(id == R.id.user_agreement_tv){
            if(getActivity()!= null) {
                // Both document links open only while an activity is attached.
                UtilTools.openH5Url(getActivity(),H5AddressConstant.USER_AGREEMENT);
            }
        } else if(id == R.id.privacy_policy_tv){
            if(getActivity()!= null) {
                UtilTools.openH5Url(getActivity(),H5AddressConstant.PRIVACY_AGREEMENT);
            }
        }
    }

    private void login(String account, String pwd) {
        // The LoginResult body is not read; any success is passed on as loginSuccess.
        RequestUtil.getInstance().hiclassLogin((Activity) getContext(), account, pwd, RequestUtil.ACCOUNT, 0, new RequestUtil.RequestCallback<LoginResult>() {
            @Override
            public void success(@Nullable LoginResult result) {
                if (mListener != null) {
                    mListener.loginSuccess();
                }
            }

            @Override
            public void fail(int code, @Nullable String msg) {
                // 密码已被重置，需要修改密码
                if (code == RequestUtil.LOGIN_ERROR_RESET_PASSWORD) {
                    // This error code means the password was reset; the typed account and password
                    // are sent to the reset flow, with null as its middle argument.
                    if (mListener != null) {
                        mListener.toPasswordRest(account, null, pwd);
                    }
                } else {
                    // Falls back to a generic failure toast when the server gives no message.
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showShortToast(R.string.failed_to_login);
                    } else {
                        ToastUtils.showShortToast(msg);
                    }
                }
            }
        });
    }

    // 判断帐号是否为空，为空则提示
    private boolean isAccount(String account) {
        // Returns true only for non-empty text; an empty account shows the hint toast and returns
        // false.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShortToast(R.string.account_login_hint);
        } else {
            return true;
        }
        return false;
    }

    private void setButtonTextColor(){
        String account = mEtAccountNo.getText().toString();
        String pwd = mEtAccountPassword.getText().toString();
        // 判断帐号或密码是否为空
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            // Login is dimmed and disabled while either field is empty.
            mTvAccountLogin.setTextColor(getResources().getColor(R.color.color_88FFFFFF));
            mTvAccountLogin.setEnabled(false);
        } else {
            mTvAccountLogin.setTextColor(getResources().getColor(R.color.white));
            mTvAccountLogin.setEnabled(true);
        }
    }

    private boolean isSelectAgreement(){
        // The checkbox state is the selected state of this image, which is toggled in onClick.
        return mSelectIv.isSelected();
    }

    private void isShowAgreementTip(boolean isShow) {
        // Null check so the call is harmless if the view was not found.
        if (mAgreementTipCl != null) {
            mAgreementTipCl.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

}
