/*
 * Drives a phone-number login screen: it inflates the layout, binds the views, wires click and
 * text listeners, and asynchronously fetches login parameters to fill in the initial-password
 * hint. The login button is enabled only while both the phone and password fields hold text.
 * Tapping it checks the phone format, a non-empty password and, when a navigation listener is
 * attached, the agreement checkbox, in that order, before sending the login request. Navigation
 * and login results go to the host activity through LoginNavigationListener, which is captured in
 * onResume. Until then, every navigation action silently does nothing.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.listener.LoginNavigationListener;
import com.zalmevik.hiclass.model.LoginParamResult;
import com.zalmevik.hiclass.model.LoginResult;
import com.zalmevik.hiclass.util.KeyboardUtil;
import com.zalmevik.hiclass.util.RegexUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;

/**
 * A simple {@link Fragment} subclass.
 * 手机号登录
 */
public class LoginPhoneFragment extends Fragment implements View.OnClickListener {

    private EditText mEtPhoneNo;
    private ImageView mIvPhoneNo;
    private EditText mEtPhonePassword;
    private TextView mTvPhonePwdInfo;
    private ImageView mIvPhonePassword;
    private TextView mTvPhoneLogin;
    private TextView mTvPhoneForgetPwd;
    /**
     * Its selected state acts as the agreement checkbox; it is toggled in onClick and read by
     * isSelectAgreement.
     */
    private ImageView mSelectIv;
    /**
     * Tip bar shown when login is attempted without agreeing, and hidden again once the checkbox
     * is ticked.
     */
    private ConstraintLayout mAgreementTipCl;
    private TextView mUserAgreementTv;
    private TextView mPrivacyPolicyTv;
    /**
     * Host activity, assigned in onResume only if it implements the interface; it stays null
     * otherwise, so every use is null-checked.
     */
    private LoginNavigationListener mListener;
    private LinearLayout mLlOALogin;
    private LinearLayout mLlEmpNumberLogin;

    public LoginPhoneFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_login_phone, container, false);

        mEtPhoneNo = view.findViewById(R.id.et_phone_no);
        mIvPhoneNo = view.findViewById(R.id.iv_phone_no);
        mEtPhonePassword = view.findViewById(R.id.et_phone_password);
        mIvPhonePassword = view.findViewById(R.id.iv_phone_password);
        mTvPhonePwdInfo = view.findViewById(R.id.tv_account_pwd_info);
        mTvPhoneLogin = view.findViewById(R.id.tv_phone_login);
        mTvPhoneForgetPwd = view.findViewById(R.id.tv_account_forget_pwd);
        mSelectIv = view.findViewById(R.id.select_iv);
        mAgreementTipCl = view.findViewById(R.id.agreement_tip_cl);
        mUserAgreementTv = view.findViewById(R.id.user_agreement_tv);
        mPrivacyPolicyTv = view.findViewById(R.id.privacy_policy_tv);
        mLlOALogin = view.findViewById(R.id.ll_oa_login);
        mLlEmpNumberLogin = view.findViewById(R.id.ll_employee_number_login);

        // Must run after all the findViewById calls above, since it dereferences every view field.
        initListener();
        // 加载默认密码
        RequestUtil.getInstance().getLoginParams((Activity) getContext(), new RequestUtil.RequestCallback<LoginParamResult.Param>() {
            @Override
            public void success(LoginParamResult.Param result) {
                // The reply may arrive after the fragment has detached; the getContext check
                // avoids formatting string resources without a context.
                if ((result != null) && getContext() != null) {
                    // An ID-card result gets the generic hint; otherwise the result's extra value
                    // is formatted into the initial_password_s template.
                    if (result.isIdCard()) {
                        // 身份证
                        mTvPhonePwdInfo.setText(R.string.initial_password_info);
                    } else {
                        mTvPhonePwdInfo.setText(getContext().getString(R.string.initial_password_s, result.getExtra()));
                    }
                }
            }

            @Override
            public void fail(int errCode, String errMsg) {
                // A failed request falls back to the same generic hint used for the ID-card case.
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
        mLlEmpNumberLogin.setOnClickListener(this);

        mEtPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the phone field has text: typing one digit
                // makes it VISIBLE, and deleting the last one makes it GONE.
                mIvPhoneNo.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                // The button state is recomputed on every edit, so both watchers keep it in step
                // with the two fields.
                setButtonTextColor();
            }
        });

        mEtPhonePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 控制按钮颜色
                setButtonTextColor();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof check leaves mListener null for a host that doesn't implement the
        // interface, instead of throwing a ClassCastException.
        if (getActivity() instanceof LoginNavigationListener) {
            mListener = (LoginNavigationListener) getActivity();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_phone_no) {
            mEtPhoneNo.setText("");
        } else if (viewId == R.id.iv_phone_password) {
            // Saves the cursor or selection so it can be restored after the transformation method
            // is swapped below.
            int start = mEtPhonePassword.getSelectionStart();
            int end = mEtPhonePassword.getSelectionEnd();
            // Compares by identity against the shared singleton. A masked field switches to plain
            // text with the show icon, and any other state goes back to masked with the hide icon.
            if (mEtPhonePassword.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                mIvPhonePassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_show));
                mEtPhonePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mIvPhonePassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_hide));
                mEtPhonePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            mEtPhonePassword.setSelection(start, end);
        } else if (viewId == R.id.tv_phone_login) {
            // 登录
            KeyboardUtil.hide(view);
            String account = mEtPhoneNo.getText().toString();
            // isPhone already shows its own toast for an empty or malformed number, so this only
            // needs to return.
            if (!isPhone(account)) {
                return;
            }
            String password = mEtPhonePassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showShortToast(R.string.please_input_password);
                return;
            }
            // The agreement requirement is enforced only when a listener is attached; with a null
            // listener, validation goes straight on to login.
            if (null != mListener) {
                boolean isSelect = isSelectAgreement();
                if (!isSelect) {
                    isShowAgreementTip(true);
                    return;
                }
            }
            // The account and password reach this point only after a non-empty, regex-valid phone
            // number, a non-empty password and, when a listener exists, a ticked agreement.
            login(account, password);
        } else if (viewId == R.id.tv_account_forget_pwd) {
            if (null != mListener) {
                mListener.toForgetPwd();
            }
        } else if (viewId == R.id.ll_oa_login) {
            if (null != mListener) {
                mListener.toOALogin();
            }
        } else if (viewId == R.id.ll_employee_number_login) {
            if (null != mListener) {
                mListener.toEmployeeNumberLogin();
            }
        } else if (viewId == R.id.select_iv) {
            // Ticking the box also hides the agreement tip, but unticking it does not show the tip
            // again; the tip appears only on a blocked login attempt.
            if (mSelectIv.isSelected()) {
                mSelectIv.setSelected(false);
            } else {
                mSelectIv.setSelected(true);
                isShowAgreementTip(false);
            }
        } else if (viewId == R.id.user_agreement_tv) {
            if (getActivity() != null) {
                UtilTools.openH5Url(getActivity(), H5AddressConstant.USER_AGREEMENT);
            }
        } else if (viewId == R.id.privacy_policy_tv) {
            if (getActivity() != null) {
                UtilTools.openH5Url(getActivity(), H5AddressConstant.PRIVACY_AGREEMENT);
            }
        }
    }

    private void login(final String account, String password) {
        // The request needs a live activity, so a detached fragment makes this a no-op.
        if (getActivity() == null) return;
        // 登录
        RequestUtil.getInstance().hiclassLogin(getActivity(), account, password, RequestUtil.PHONE, 0, new RequestUtil.RequestCallback<LoginResult>() {
            @Override
            public void success(LoginResult result) {
                if (null != mListener) {
                    mListener.loginSuccess();
                }
            }

            @Override
            public void fail(int errCode, String errMsg) {
                // The reset-password error code sends the user to the password-reset flow with the
                // entered account and password. Any other failure shows the server message, or the
                // generic failed_to_login text when that message is empty.
                if (errCode == RequestUtil.LOGIN_ERROR_RESET_PASSWORD) {
                    if (null != mListener) {
                        mListener.toPasswordRest(account, null, password);
                    }
                } else if (TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showShortToast(R.string.failed_to_login);
                } else {
                    ToastUtils.showShortToast(errMsg);
                }
            }
        });

    }

    /**
     * 正则验证手机号
     */
    private boolean isPhone(String account) {
        // Has three outcomes: empty input toasts phone_hint and returns false; text rejected by
        // RegexUtil.isPhoneNO toasts the correct-number prompt and returns false; anything else
        // returns true.
        boolean isPhone = false;
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShortToast(R.string.phone_hint);
            isPhone = false;
        } else {
            if (!RegexUtil.isPhoneNO(account)) {
                ToastUtils.showShortToast(R.string.please_input_correct_phone_number);
                isPhone = false;
            } else {
                isPhone = true;
            }
        }
        return isPhone;
    }

    private void setButtonTextColor() {
        String account = mEtPhoneNo.getText().toString();
        String password = mEtPhonePassword.getText().toString();
        // Both fields need text: phone "138…" with an empty password gives the color_88FFFFFF
        // colour and a disabled button, and filling the password turns it white and enabled.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            mTvPhoneLogin.setTextColor(getResources().getColor(R.color.color_88FFFFFF));
            mTvPhoneLogin.setEnabled(false);
        } else {
            mTvPhoneLogin.setTextColor(getResources().getColor(R.color.white));
            mTvPhoneLogin.setEnabled(true);
        }
    }

    /**
     * 是否选中协议
     */
    private boolean isSelectAgreement() {
        // Returns the checkbox's selected state directly; nothing else records agreement.
        if (mSelectIv.isSelected()) {
            return true;
        }
        return false;
    }

    /**
     * 是否展示协议选中提示条
     */
    private void isShowAgreementTip(boolean isShow) {
        // Guarded so a missing tip view is simply skipped.
        if (mAgreementTipCl != null) {
            mAgreementTipCl.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
