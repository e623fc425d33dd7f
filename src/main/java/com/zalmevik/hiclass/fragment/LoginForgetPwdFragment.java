/*
 * Drives the forgot-password screen, where the user enters a phone number, requests a verification
 * code, and types a new password twice. The code button is gated by codeClickable: it is cleared
 * before the request and restored on failure or when the 60-second countdown ends. The next button
 * runs a fixed chain of checks before calling changePassword, and on success navigates back to a
 * login screen chosen by UtilTools.isZhiYu. Watchers enable the next button only while all four
 * fields have text, and onDestroy cancels any running countdown.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.listener.LoginNavigationListener;
import com.zalmevik.hiclass.util.KeyboardUtil;
import com.zalmevik.hiclass.util.RegexUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.Locale;

/**
 * 忘记密码
 */

public class LoginForgetPwdFragment extends Fragment implements View.OnClickListener {
    /**
     * Navigation target taken from the host activity in onResume; while it is null, back and
     * post-success navigation do nothing.
     */
    private LoginNavigationListener mListener;
    /**
     * Created only after a successful code send; each send replaces it, and onDestroy cancels the
     * current one so ticks stop touching views.
     */
    private CountDownTimer countDownTimer;

    private ImageView mIvPhoneCheckBack;
    private EditText mEtPhoneCheckPhone;
    private ImageView mIvPhoneCheckPhone;
    private EditText mEtPhoneCheckCode;
    private TextView mTvPhoneCheckCode;
    private EditText mEtPwdResetNew;
    private ImageView mIvPwdResetNew;
    private EditText mEtPwdResetPassword;
    private ImageView mIvPwdResetPassword;
    private TextView mTvPhoneCheckNext;
    /**
     * True while a code may be requested. It is cleared before the request and set back by request
     * failure or by countdown finish, so taps during a pending request or a running countdown are
     * ignored.
     */
    private boolean codeClickable = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_forget_pwd, container, false);
        mIvPhoneCheckBack = view.findViewById(R.id.iv_phone_check_back);
        mEtPhoneCheckPhone = view.findViewById(R.id.et_phone_check_phone);
        mIvPhoneCheckPhone = view.findViewById(R.id.iv_phone_check_phone);
        mEtPhoneCheckCode = view.findViewById(R.id.et_phone_check_code);
        mTvPhoneCheckCode = view.findViewById(R.id.tv_phone_check_code);
        mEtPwdResetNew = view.findViewById(R.id.et_pwd_reset_new);
        mIvPwdResetNew = view.findViewById(R.id.iv_pwd_reset_new);
        mEtPwdResetPassword = view.findViewById(R.id.et_pwd_reset_password);
        mIvPwdResetPassword = view.findViewById(R.id.iv_pwd_reset_password);
        mTvPhoneCheckNext = view.findViewById(R.id.tv_phone_check_next);

        mIvPhoneCheckBack.setOnClickListener(this);
        mIvPhoneCheckPhone.setOnClickListener(this);
        mTvPhoneCheckCode.setOnClickListener(this);
        mIvPwdResetNew.setOnClickListener(this);
        mIvPwdResetPassword.setOnClickListener(this);
        mTvPhoneCheckNext.setOnClickListener(this);
        // Shows the phone clear icon only while the field has text, and re-evaluates the next
        // button.
        mEtPhoneCheckPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mIvPhoneCheckPhone.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                setButtonTextColor();
            }
        });
        // The code and both password fields only re-evaluate the next button; they have no clear
        // icons.
        mEtPhoneCheckCode.addTextChangedListener(new TextWatcher() {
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

        mEtPwdResetNew.addTextChangedListener(new TextWatcher() {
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
        mEtPwdResetPassword.addTextChangedListener(new TextWatcher() {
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
        return view;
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
    public void onDestroy() {
        // The timer exists only after a successful send, hence the null check.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_phone_check_back) {
            if (mListener != null) {
                // Back always returns to the phone login screen, whatever screen led here.
                mListener.toPhoneLogin();
            }

        } else if (id == R.id.iv_phone_check_phone) {
            // Clearing fires the phone watcher, which hides this icon and disables the next
            // button.
            mEtPhoneCheckPhone.setText("");

        } else if (v.getId() == R.id.tv_phone_check_code) {
            KeyboardUtil.hide(v);
            String phone = mEtPhoneCheckPhone.getText().toString();
            // codeClickable is checked first, so while a request or countdown is active a tap
            // shows no validation toast. The flag is cleared before the asynchronous call so a
            // second tap before the response is ignored.
            if (!codeClickable || !isPhone(phone)) {
                return;
            } else {
                codeClickable = false;
            }
            // The cast expects the fragment's context to be an Activity.
            RequestUtil.getInstance().sendAuthCode((Activity) getContext(), phone, new RequestUtil.RequestCallback<Integer>() {
                @Override
                public void success(Integer result) {
                    Toast.makeText(getContext(), getString(R.string.code_sent), Toast.LENGTH_SHORT).show();
                    // The countdown starts only after the server confirms the send; it replaces
                    // the button text every second.
                    countDownStart();
                }

                @Override
                public void fail(int code, String msg) {
                    // Re-enables the button at once, so the user can retry without waiting out a
                    // countdown.
                    codeClickable = true;
                    if (TextUtils.isEmpty(msg)) {
                        Toast.makeText(getContext(), getString(R.string.failed_to_obtain_validation_code), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if (v.getId() == R.id.iv_pwd_reset_new) {
            // The selection is saved and restored around the transformation change so the cursor
            // stays in place; identity with the shared instance decides which way the toggle goes.
            int selectionStart = mEtPwdResetNew.getSelectionStart();
            int selectionEnd = mEtPwdResetNew.getSelectionEnd();
            if (mEtPwdResetNew.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                mIvPwdResetNew.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_show));
                mEtPwdResetNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mIvPwdResetNew.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_hide));
                mEtPwdResetNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            mEtPwdResetNew.setSelection(selectionStart, selectionEnd);

        } else if (v.getId() == R.id.iv_pwd_reset_password) {
            // Same toggle as above, applied to the confirmation field and its icon.
            int selectionStart = mEtPwdResetPassword.getSelectionStart();
            int selectionEnd = mEtPwdResetPassword.getSelectionEnd();
            if (mEtPwdResetPassword.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                mIvPwdResetPassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_show));
                mEtPwdResetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mIvPwdResetPassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_hide));
                mEtPwdResetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            mEtPwdResetPassword.setSelection(selectionStart, selectionEnd);

        } else if (v.getId() == R.id.tv_phone_check_next) {
            // Checks run in a fixed order: phone format, non-empty code, both passwords non-empty,
            // new-password length 6 to 16, match, then the RegexUtil rule. The first failure
            // toasts and stops; for example "abc12" has 5 characters and fails on length before
            // matching or the rule are checked.
            KeyboardUtil.hide(v);
            String phone = mEtPhoneCheckPhone.getText().toString();
            String code = mEtPhoneCheckCode.getText().toString();
            if (!isPhone(phone)) {
                return;
            }
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(getContext(), getString(R.string.please_input_validation_code), Toast.LENGTH_SHORT).show();
                return;
            }

            String pwdNew = mEtPwdResetNew.getText().toString();
            String pwd = mEtPwdResetPassword.getText().toString();
            if (TextUtils.isEmpty(pwdNew) || TextUtils.isEmpty(pwd)) {
                Toast.makeText(getContext(), getString(R.string.please_input_password), Toast.LENGTH_SHORT).show();
                return;
            }

            // The bounds apply to the new password only, but because the confirmation must equal
            // it, both end up within them; 16 characters pass and 17 fail.
            int passwordMinLength = 6;
            //密码太短
            if (pwdNew.length() < passwordMinLength) {
                Toast.makeText(getContext(), getString(R.string.password_too_short), Toast.LENGTH_SHORT).show();
                return;
            }
            int passwordMaxLength = 16;
            //密码太长
            if (pwdNew.length() > passwordMaxLength) {
                Toast.makeText(getContext(), getString(R.string.password_too_long), Toast.LENGTH_SHORT).show();
                return;
            }

            //密码不一致
            if (!pwdNew.equals(pwd)) {
                Toast.makeText(getContext(), getString(R.string.passwords_does_not_match), Toast.LENGTH_SHORT).show();
                return;
            }
            //密码规则校验
            if (!RegexUtil.isValidPwd(pwdNew)) {
                Toast.makeText(getContext(), getString(R.string.password_regulation), Toast.LENGTH_SHORT).show();
                return;
            }
            // The phone, code and new password are sent with a null third argument and a fixed
            // int; the confirmation value is not sent.
            RequestUtil.getInstance().changePassword((Activity) getContext(), phone, code, null, pwdNew, 1, new RequestUtil.RequestCallback<Integer>() {
                @Override
                public void success(Integer result) {
                    Toast.makeText(getContext(), getString(R.string.succeed_to_save), Toast.LENGTH_SHORT).show();
                    if (mListener != null) {
                        // On success the destination depends on UtilTools.isZhiYu: true leads to
                        // phone login, otherwise to OA login.
                        if (UtilTools.isZhiYu()||UtilTools.isZhiYu()) {
                            mListener.toPhoneLogin();
                        } else {
                            mListener.toOALogin();
                        }
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    // A server message is preferred; the generic reset-failure text is used only
                    // when msg is null or empty.
                    if (TextUtils.isEmpty(msg)) {
                        Toast.makeText(getContext(), getString(R.string.failed_to_reset_password), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

    }

    /**
     * Counts 60,000 ms in 1,000 ms steps. Because codeClickable stays false until onFinish, a
     * second timer cannot start while one is running.
     */
    private void countDownStart() {
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining seconds and the +1 rounds up: 59,998 ms
                // left shows 60, and 420 ms shows 0 + 1 = 1, so zero is never displayed during
                // ticks.
                mTvPhoneCheckCode.setText(String.format(Locale.getDefault(), getString(R.string.wait_for_sent), (int) (millisUntilFinished / 1000) + 1));
            }

            @Override
            public void onFinish() {
                // Re-enables requests and swaps the label to the resend text.
                codeClickable = true;
                mTvPhoneCheckCode.setText(R.string.resent);
            }

        };
        countDownTimer.start();
    }

    /**
     * 校验手机号
     *
     * @param phone 手机号
     * @return 是否为合格手机
     */
    private boolean isPhone(String phone) {
        // Empty input and a badly formatted number get different toasts; the format test is
        // RegexUtil.isPhoneNO.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), getString(R.string.phone_hint), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!RegexUtil.isPhoneNO(phone)) {
            Toast.makeText(getContext(), getString(R.string.please_input_correct_phone_number), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 设置“下一步”按钮颜色
     */
    private void setButtonTextColor() {
        // All four fields are read fresh, so any watcher gives the same result. The button is
        // enabled only when none of them is empty; format and length are checked later in onClick.
        String phone = mEtPhoneCheckPhone.getText().toString();
        String code = mEtPhoneCheckCode.getText().toString();
        String pwdNew = mEtPwdResetNew.getText().toString();
        String pwd = mEtPwdResetPassword.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwdNew) || TextUtils.isEmpty(pwd)) {
            mTvPhoneCheckNext.setTextColor(getResources().getColor(R.color.color_88FFFFFF));
            mTvPhoneCheckNext.setEnabled(false);
        } else {
            mTvPhoneCheckNext.setTextColor(getResources().getColor(R.color.white));
            mTvPhoneCheckNext.setEnabled(true);
        }
    }
}
