/*
 * Lets a user sign in with an account and password. onCreateView inflates the layout and wires the
 * views, text watchers keep the login button and the account clear icon in step with the inputs,
 * and onClick handles every tap. A login tap checks the inputs and the agreement box, then login
 * sends the request through RequestUtil. Switching screens and reporting success go through
 * mListener, which is the hosting activity. mListener is only available after onResume has run and
 * only if that activity implements LoginNavigationListener.
 */
package com.zalmevik.hiclass.fragment;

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
import com.zalmevik.hiclass.model.LoginResult;
import com.zalmevik.hiclass.util.KeyboardUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;

public class LoginOAFragment extends Fragment implements View.OnClickListener {

    private EditText mEtOaAccount;
    private ImageView mIvOaAccount;
    private EditText mEtOaPassword;
    private ImageView mIvOaPassword;
    private TextView mTvOaLogin;
    private ImageView mSelectIv;
    private ConstraintLayout mAgreementTipCl;
    private TextView mUserAgreementTv;
    private TextView mPrivacyPolicyTv;
    private LinearLayout mLlEmployeeLogin;
    private LinearLayout mLlPhoneLogin;
    /**
     * Stays null until onResume finds a host implementing LoginNavigationListener; every use
     * checks for null, so switching screens or reporting success before that, or with another
     * host, does nothing.
     */
    private LoginNavigationListener mListener = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_oa, container, false);
        this.mEtOaAccount = (EditText) view.findViewById(R.id.et_oa_account);
        this.mIvOaAccount = (ImageView) view.findViewById(R.id.iv_oa_account);
        this.mEtOaPassword = (EditText) view.findViewById(R.id.et_oa_password);
        this.mIvOaPassword = (ImageView) view.findViewById(R.id.iv_oa_password);
        this.mTvOaLogin = (TextView) view.findViewById(R.id.tv_oa_login);
        this.mSelectIv = (ImageView) view.findViewById(R.id.select_iv);
        this.mAgreementTipCl = (ConstraintLayout) view.findViewById(R.id.agreement_tip_cl);
        this.mUserAgreementTv = (TextView) view.findViewById(R.id.user_agreement_tv);
        this.mPrivacyPolicyTv = (TextView) view.findViewById(R.id.privacy_policy_tv);
        this.mLlEmployeeLogin = (LinearLayout) view.findViewById(R.id.ll_employee_number_login);
        this.mLlPhoneLogin = (LinearLayout) view.findViewById(R.id.ll_phone_login);
        // Must run after every findViewById above, since initListener dereferences these fields.
        initListener();
        return view;
    }

    private void initListener() {
        this.mIvOaAccount.setOnClickListener(this);
        this.mIvOaPassword.setOnClickListener(this);
        this.mTvOaLogin.setOnClickListener(this);
        this.mEtOaAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the account has text, so tapping it always has
                // something to clear.
                mIvOaAccount.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                setButtonTextColor();
            }
        });
        this.mEtOaPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the button state depends on the password; its visibility icon stays shown
                // whatever the content.
                setButtonTextColor();
            }
        });
        this.mSelectIv.setOnClickListener(this);
        this.mUserAgreementTv.setOnClickListener(this);
        this.mPrivacyPolicyTv.setOnClickListener(this);
        this.mLlPhoneLogin.setOnClickListener(this);
        this.mLlEmployeeLogin.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof LoginNavigationListener) {
            this.mListener = (LoginNavigationListener) getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_oa_account) {
            // Clearing fires the account watcher, which hides this icon and disables the login
            // button.
            this.mEtOaAccount.setText("");
        } else if (id == R.id.tv_oa_login) {
            KeyboardUtil.hide(v);
            String account = this.mEtOaAccount.getText().toString();
            String password = this.mEtOaPassword.getText().toString();
            // Checked in this order: empty account, empty password, unticked agreement. The first
            // failure shows its message and stops, so an empty account with an unticked box only
            // toasts and leaves the tip hidden.
            if (account.length() == 0) {
                ToastUtils.showShortToast(R.string.account_cannot_be_null);
                return;
            } else if (password.length() == 0) {
                ToastUtils.showShortToast(R.string.please_input_password);
                return;
            } else if (!isSelectAgreement()) {
                isShowAgreementTip(true);
                return;
            }
            login(account, password);
        } else if (id == R.id.iv_oa_password) {
            // Changing the transformation method resets the cursor, so the selection is saved here
            // and restored afterwards.
            int start = this.mEtOaPassword.getSelectionStart();
            int end = this.mEtOaPassword.getSelectionEnd();
            // Identity comparison works because PasswordTransformationMethod.getInstance returns a
            // shared instance; any other method, including none, is treated as visible and
            // switches back to masked.
            if (this.mEtOaPassword.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                this.mIvOaPassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_show));
                this.mEtOaPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                this.mIvOaPassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_hide));
                this.mEtOaPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            this.mEtOaPassword.setSelection(start, end);
        } else if (id == R.id.ll_phone_login) {
            if (this.mListener != null) {
                this.mListener.toPhoneLogin();
            }
        } else if (id == R.id.ll_employee_number_login) {
            if (this.mListener != null) {
                this.mListener.toEmployeeNumberLogin();
            }
        } else if (id == R.id.select_iv) {
            // Ticking the box also hides the agreement tip; unticking leaves the tip hidden until
            // a later login attempt shows it again.
            if (this.mSelectIv.isSelected()) {
                this.mSelectIv.setSelected(false);
            } else {
                this.mSelectIv.setSelected(true);
                isShowAgreementTip(false);
            }
        } else if (id == R.id.user_agreement_tv) {
            if (getActivity() != null) {
                // Opens the agreement page with the activity as context, and is skipped while
                // detached.
                UtilTools.openH5Url(getActivity(), H5AddressConstant.USER_AGREEMENT);
            }
        } else if (id == R.id.privacy_policy_tv) {
            if (getActivity() != null) {
                UtilTools.openH5Url(getActivity(), H5AddressConstant.PRIVACY_AGREEMENT);
            }
        }
    }

    /**
     * OA登陆
     *
     * @param account  账号
     * @param password 密码
     */
    private void login(String account, String password) {
        // Skips the request while detached, since RequestUtil is handed the activity.
        if (getActivity() == null) {
            return;
        }
        // The returned LoginResult is not read here; success only notifies the host through
        // mListener, and nothing happens if it is null.
        RequestUtil.getInstance().hiclassLogin(getActivity(), account, password, 2, 0, new RequestUtil.RequestCallback<LoginResult>() {
            @Override
            public void success(LoginResult data) {
                if (mListener != null) {
                    mListener.loginSuccess();
                }
            }

            @Override
            public void fail(int code, String message) {
                // A blank server message falls back to the generic login-failure string.
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.showShortToast(R.string.failed_to_login);
                } else {
                    ToastUtils.showShortToast(message);
                }
            }
        });
    }

    /**
     * Enables the login button only when both fields have text; for example, account filled and
     * password empty disables it and dims its text.
     */
    private void setButtonTextColor() {
        if (!TextUtils.isEmpty(mEtOaAccount.getText().toString())
                && !TextUtils.isEmpty(mEtOaPassword.getText().toString())) {
            // getResources needs the fragment attached to a context, so the colour change is
            // skipped while detached, but the enabled state is still updated.
            if (isAdded()) {
                mTvOaLogin.setTextColor(getResources().getColor(R.color.white));
            }
            mTvOaLogin.setEnabled(true);
        } else {
            if (isAdded()) {
                mTvOaLogin.setTextColor(getResources().getColor(R.color.color_88FFFFFF));
            }
            mTvOaLogin.setEnabled(false);
        }
    }

    private boolean isSelectAgreement() {
        return this.mSelectIv.isSelected();
    }

    private void isShowAgreementTip(boolean isShow) {
        if (this.mAgreementTipCl != null) {
            this.mAgreementTipCl.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
