/*
 * Runs the employee-number login screen. onCreateView inflates the layout, binds the views, wires
 * every click and text listener through initListener, then asks RequestUtil for login parameters
 * to fill in the initial-password hint. Text watchers keep the login button enabled only while
 * both fields have text, and onClick routes each tap by view id. mListener stays null until
 * onResume finds a host activity implementing LoginNavigationListener; while it is null,
 * navigation taps and the agreement check are skipped.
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
import android.widget.LinearLayout;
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
 * 工号登录
 */

public class LoginEmployeeNumberFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity used as the navigation target, assigned in onResume only when the activity
     * implements the interface; it starts as null and keeps its previous value if a later host
     * does not implement it.
     */
    private LoginNavigationListener mListener;

    private EditText mEtPhoneNo;
    private ImageView mIvPhoneNo;
    private EditText mEtPhonePassword;
    private ImageView mIvPhonePassword;
    private TextView mTvPhonePwdInfo;
    private TextView mTvPhoneLogin;
    private TextView mTvPhoneForgetPwd;
    private ImageView mSelectIv;
    private ConstraintLayout mAgreementTipCl;
    private TextView mUserAgreementTv, mPrivacyPolicyTv;
    private LinearLayout mLlOALogin, mLlPhoneLogin;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_login_employee_number, container, false);
        mEtPhoneNo = view.findViewById(R.id.et_phone_no);
        mIvPhoneNo = view.findViewById(R.id.iv_phone_no);
        mEtPhonePassword = view.findViewById(R.id.et_phone_password);
        mIvPhonePassword = view.findViewById(R.id.iv_phone_password);
        mTvPhonePwdInfo = view.findViewById(R.id.tv_account_pwd_info);
        mTvPhoneLogin = view.findViewById(R.id.tv_phone_login);
        mSelectIv = view.findViewById(R.id.select_iv);
        mAgreementTipCl = view.findViewById(R.id.agreement_tip_cl);
        mUserAgreementTv = view.findViewById(R.id.user_agreement_tv);
        mPrivacyPolicyTv = view.findViewById(R.id.privacy_policy_tv);
        mLlOALogin = view.findViewById(R.id.ll_oa_login);
        mLlPhoneLogin = view.findViewById(R.id.ll_phone_login);
        mTvPhoneForgetPwd = view.findViewById(R.id.tv_account_forget_pwd);
        // Must run after every findViewById above, since initListener dereferences each bound view
        // field.
        initListener();
        // The response decides only the hint text under the password field; the cast expects the
        // fragment's context to be an Activity.
        RequestUtil.getInstance().getLoginParams((Activity) getContext(), new RequestUtil.RequestCallback<LoginParamResult.Param>() {
            @Override
            public void success(LoginParamResult.Param result) {
                // A null context means the fragment is no longer attached when the response
                // arrives, so resources can no longer be read; a null result also leaves the hint
                // untouched.
                if (result == null || getContext() == null) {
                    return;
                }
                // isIdCard selects the fixed initial-password message; otherwise the value from
                // getExtra is formatted into the initial_password_s template.
                if (result.isIdCard()) {
                    mTvPhonePwdInfo.setText(R.string.initial_password_info);
                } else {
                    mTvPhonePwdInfo.setText(getContext().getString(R.string.initial_password_s, result.getExtra()));
                }
            }

            @Override
            public void fail(int code, String msg) {
                // Failure falls back to the same fixed message as the isIdCard case, ignoring code
                // and msg.
                mTvPhonePwdInfo.setText(R.string.initial_password_info);
            }
        });
        return view;
    }

    private void initListener() {
        mIvPhoneNo.setOnClickListener(this);
        mIvPhonePassword.setOnClickListener(this);
        mTvPhoneLogin.setOnClickListener(this);
        mTvPhoneForgetPwd.setOnClickListener(this);
        mSelectIv.setOnClickListener(this);
        mUserAgreementTv.setOnClickListener(this);
        mPrivacyPolicyTv.setOnClickListener(this);
        mLlOALogin.setOnClickListener(this);
        mLlPhoneLogin.setOnClickListener(this);
        // Shows the clear icon only while the employee-number field has text, and re-evaluates the
        // login button on every edit.
        mEtPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mIvPhoneNo.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                setButtonTextColor();
            }
        });

        // Password edits only affect the button state; the show/hide icon stays visible whatever
        // the content.
        mEtPhonePassword.addTextChangedListener(new TextWatcher() {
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
        // Re-read on every resume, so the listener follows the current host activity.
        if (getActivity() instanceof LoginNavigationListener) {
            mListener = (LoginNavigationListener) getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_phone_no) {
            // Clearing the text fires the watcher above, which hides this icon and disables the
            // login button.
            mEtPhoneNo.setText("");

        } else if (id == R.id.iv_phone_password) {
            // The selection is saved before the transformation changes and restored afterwards, so
            // the cursor position survives the switch.
            int selectionStart = mEtPhonePassword.getSelectionStart();
            int selectionEnd = mEtPhonePassword.getSelectionEnd();
            // Identity comparison against the shared instance; any other transformation method
            // falls to the else branch and masks the field again.
            if (mEtPhonePassword.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                mIvPhonePassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_show));
                mEtPhonePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mIvPhonePassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_hide));
                mEtPhonePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            mEtPhonePassword.setSelection(selectionStart, selectionEnd);

        } else if (id == R.id.tv_phone_login) {
            // Checks run in order (account, password, agreement), and each failure gives feedback
            // and stops before any request is sent.
            KeyboardUtil.hide(v);
            String phone = mEtPhoneNo.getText().toString();
            if (!isPhone(phone)) {
                return;
            }

            String pwdStr = mEtPhonePassword.getText().toString();
            if (TextUtils.isEmpty(pwdStr)) {
                ToastUtils.showShortToast(R.string.please_input_password);
                return;
            }
            // The agreement is checked only when a listener exists; with a null listener the
            // request goes out without it, and its success is then reported to no one.
            if (mListener != null) {
                boolean isSelect = isSelectAgreement();
                if (!isSelect) {
                    isShowAgreementTip(true);
                    return;
                }
            }
            login(phone, pwdStr);

        } else if (id == R.id.tv_account_forget_pwd) {
            if (mListener != null) {
                mListener.toForgetPwd();
            }
        } else if (id == R.id.ll_oa_login) {
            if (mListener != null) {
                mListener.toOALogin();
            }
        } else if (id == R.id.ll_phone_login) {
            if (mListener != null) {
                mListener.toPhoneLogin();
            }
        } else if (id == R.id.select_iv) {
            // Toggles the agreement state; selecting also hides the tip, while deselecting leaves
            // the tip as it is.
            if (mSelectIv.isSelected()) {
                mSelectIv.setSelected(false);

            } else {
                mSelectIv.setSelected(true);
                isShowAgreementTip(false);
            }
        } else if (v.getId() == R.id.user_agreement_tv) {
            // Opening a page needs an attached activity; a detached fragment ignores the tap.
            if (getActivity() == null) {
                return;
            }
            UtilTools.openH5Url(getActivity(), H5AddressConstant.USER_AGREEMENT);
        } else if (v.getId() == R.id.privacy_policy_tv) {
            if (getActivity() == null) {
                return;
            }
            UtilTools.openH5Url(getActivity(), H5AddressConstant.PRIVACY_AGREEMENT);
        }
    }

    /**
     * Sends the credentials with two fixed int arguments and forwards the outcome. Success only
     * notifies the listener, the reset-password code hands msg and the typed password to
     * toPasswordRest, and any other code shows a toast.
     */
    private void login(String phone, String password) {
        if (getActivity() == null) {
            return;
        }
        RequestUtil.getInstance().hiclassLogin(getActivity(), phone, password, 1, 1, new RequestUtil.RequestCallback<LoginResult>() {
            @Override
            public void success(LoginResult result) {
                if (mListener != null) {
                    mListener.loginSuccess();
                }
            }

            @Override
            public void fail(int code, String msg) {
                // the server asks for a password reset
                if (code == RequestUtil.LOGIN_ERROR_RESET_PASSWORD) {
                    // Without a listener the reset code is dropped silently; an empty msg gets a
                    // generic toast first, and msg is still passed on unchanged.
                    if (mListener != null) {
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtils.showShortToast(R.string.failed_to_login);
                        }
                        mListener.toPasswordRest(msg, null, password);
                    }
                } else {
                    // A server message is preferred; the generic failure text is used only when
                    // msg is null or empty.
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showShortToast(R.string.failed_to_login);
                    } else {
                        ToastUtils.showShortToast(msg);
                    }
                }
            }
        });
    }

    /**
     * 校验账号
     *
     * @param phone 账号
     * @return 账号是否非空
     */
    private boolean isPhone(String phone) {
        // Only emptiness is checked, so any non-empty string, even a single space, passes as an
        // account.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(R.string.service_person_login_toast);
            return false;
        }
        return true;
    }

    /**
     * 设置登录按钮颜色
     */
    private void setButtonTextColor() {
        // Both fields are read fresh each time, so either watcher gets the same result; an empty
        // field gives the translucent color and disables the button.
        String phone = mEtPhoneNo.getText().toString();
        String pwdStr = mEtPhonePassword.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwdStr)) {
            mTvPhoneLogin.setTextColor(getResources().getColor(R.color.color_88FFFFFF));
            mTvPhoneLogin.setEnabled(false);
        } else {
            mTvPhoneLogin.setTextColor(getResources().getColor(R.color.white));
            mTvPhoneLogin.setEnabled(true);
        }
    }

    private boolean isSelectAgreement() {
        // The selected state of the checkbox image is the only record of whether the agreement was
        // accepted.
        return mSelectIv.isSelected();
    }

    private void isShowAgreementTip(boolean isShow) {
        // The tip is shown or hidden by visibility alone; GONE also removes its space from the
        // layout.
        if (mAgreementTipCl != null) {
            mAgreementTipCl.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
