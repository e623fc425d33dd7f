/*
 * Collects a new password twice and submits it along with the phone, code and password passed in
 * through getInstance. onCreateView restores those three values from the arguments and wires the
 * views. Text watchers enable the save button once both fields have text, and onClick validates
 * the input and calls RequestUtil.changePassword. On success the hosting activity, held in
 * mListener between onResume and onPause, is told to move to a login screen.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.listener.LoginNavigationListener;
import com.zalmevik.hiclass.util.KeyboardUtil;
import com.zalmevik.hiclass.util.RegexUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;

/**
 * 密码重置
 */
public class LoginPasswordResetFragment extends Fragment implements View.OnClickListener {

    private ImageView mIvPwdResetBack;
    private EditText mEtPwdResetNew;
    private ImageView mIvPwdResetNew;
    private EditText mEtPwdResetPassword;
    private ImageView mIvPwdResetPassword;
    private TextView mTvPwdResetSave;

    /**
     * Filled from the arguments in onCreateView, so they are null before the view exists.
     */
    private String phone;
    private String code;
    private String password;
    /**
     * Set in onResume and cleared in onPause, so a result arriving while paused shows its toast
     * but navigates nowhere.
     */
    private LoginNavigationListener mListener;

    /**
     * Stores phone, code and password in the arguments, which a re-created fragment gets back.
     * They are sent unchanged, together with the new password, when the user saves.
     */
    public static LoginPasswordResetFragment getInstance(String phone, String code, String password) {
        LoginPasswordResetFragment fragment = new LoginPasswordResetFragment();
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("code", code);
        args.putString("password", password);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept empty because the framework re-creates fragments through this constructor and restores
     * their arguments; build new ones with getInstance so onCreateView finds them.
     */
    public LoginPasswordResetFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_reset, container, false);
        // Requires arguments set as getInstance does; getArguments returns null otherwise and this
        // line throws.
        this.phone = getArguments().getString("phone");
        this.code = getArguments().getString("code");
        this.password = getArguments().getString("password");
        this.mIvPwdResetBack = (ImageView) view.findViewById(R.id.iv_pwd_reset_back);
        this.mEtPwdResetNew = (EditText) view.findViewById(R.id.et_pwd_reset_new);
        this.mIvPwdResetNew = (ImageView) view.findViewById(R.id.iv_pwd_reset_new);
        this.mEtPwdResetPassword = (EditText) view.findViewById(R.id.et_pwd_reset_password);
        this.mIvPwdResetPassword = (ImageView) view.findViewById(R.id.iv_pwd_reset_password);
        this.mTvPwdResetSave = (TextView) view.findViewById(R.id.tv_pwd_reset_save);

        // The back icon is hidden, so its click branch cannot be reached while it stays GONE.
        this.mIvPwdResetBack.setVisibility(View.GONE);
        this.mIvPwdResetBack.setOnClickListener(this);
        this.mIvPwdResetNew.setOnClickListener(this);
        this.mIvPwdResetPassword.setOnClickListener(this);
        this.mTvPwdResetSave.setOnClickListener(this);

        this.mEtPwdResetNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers call the same method, so after any edit the button reflects both
                // fields.
                setButtonTextColor();
            }
        });
        this.mEtPwdResetPassword.addTextChangedListener(new TextWatcher() {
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
        if (getActivity() instanceof LoginNavigationListener) {
            this.mListener = (LoginNavigationListener) getActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_pwd_reset_back) {
            if (mListener != null) {
                mListener.toForgetPwd();
            }
        } else if (id == R.id.iv_pwd_reset_new) {
            int start = this.mEtPwdResetNew.getSelectionStart();
            int end = this.mEtPwdResetNew.getSelectionEnd();
            // The comparison with the shared getInstance object decides the state; anything else
            // is treated as visible and masked again. The selection is restored afterwards because
            // swapping the method resets the cursor.
            if (this.mEtPwdResetNew.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                this.mIvPwdResetNew.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_show));
                this.mEtPwdResetNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                this.mIvPwdResetNew.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_hide));
                this.mEtPwdResetNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            this.mEtPwdResetNew.setSelection(start, end);
        } else if (id == R.id.iv_pwd_reset_password) {
            int start = this.mEtPwdResetPassword.getSelectionStart();
            int end = this.mEtPwdResetPassword.getSelectionEnd();
            if (this.mEtPwdResetPassword.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                this.mIvPwdResetPassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_show));
                this.mEtPwdResetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                this.mIvPwdResetPassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_hide));
                this.mEtPwdResetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            this.mEtPwdResetPassword.setSelection(start, end);
        } else if (id == R.id.tv_pwd_reset_save) {
            KeyboardUtil.hide(v);
            String pwd_new_txt = this.mEtPwdResetNew.getText().toString();
            String pwd_again_txt = this.mEtPwdResetPassword.getText().toString();
            // Checks run in order and stop at the first failure: empty field, new length under 6,
            // over 16, mismatch, then RegexUtil. For example, a 5-character entry reports too
            // short even if the confirmation differs; lengths 6 to 16 inclusive pass the length
            // checks.
            if (TextUtils.isEmpty(pwd_new_txt) || TextUtils.isEmpty(pwd_again_txt)) {
                Toast.makeText(getContext(), getString(R.string.please_input_password), Toast.LENGTH_SHORT).show();
                return;
            } else if (pwd_new_txt.length() < 6) {
                Toast.makeText(getContext(), getString(R.string.password_too_short), Toast.LENGTH_SHORT).show();
                return;
            } else if (pwd_new_txt.length() >16) {
                Toast.makeText(getContext(), getString(R.string.password_too_long), Toast.LENGTH_SHORT).show();
                return;
            } else if (!pwd_new_txt.equals(pwd_again_txt)) {
                Toast.makeText(getContext(), getString(R.string.passwords_does_not_match), Toast.LENGTH_SHORT).show();
                return;
            } else if (!RegexUtil.isValidPwd(pwd_new_txt)) {
                Toast.makeText(getContext(), getString(R.string.password_regulation), Toast.LENGTH_SHORT).show();
                return;
            }
            // The cast assumes the host is an Activity. Phone, code and old password come from the
            // arguments; only the new password here is typed by the user.
            RequestUtil.getInstance().changePassword((Activity) this.getContext(), phone, code, password, pwd_new_txt, 1, new RequestUtil.RequestCallback<Integer>() {
                @Override
                public void success(Integer value) {
                    ToastUtils.showShortToast(R.string.succeed_to_save);
                    if (mListener != null) {
                        // The next screen depends on the two UtilTools checks: if either is true
                        // it goes to account login, otherwise to OA login.
                        if (UtilTools.isZhiYu() || UtilTools.isAITiac()) {
                            mListener.toAccountLogin();
                        } else {
                            mListener.toOALogin();
                        }
                    }
                }

                @Override
                public void fail(int code, String message) {
                    // An empty message falls back to the generic reset-failure string.
                    if (TextUtils.isEmpty(message)) {
                        ToastUtils.showShortToast(R.string.failed_to_reset_password);
                    } else {
                        ToastUtils.showShortToast(message);
                    }
                }
            });

        }
    }

    /**
     * Enables saving and whitens the text only when both fields are non-empty; for example, new
     * filled and confirmation empty leaves it disabled and dimmed. Content rules such as length
     * are checked only on save.
     */
    private void setButtonTextColor() {
        String pwd_new_txt = this.mEtPwdResetNew.getText().toString();
        String pwd_again_txt = this.mEtPwdResetPassword.getText().toString();
        if (!TextUtils.isEmpty(pwd_new_txt) && !TextUtils.isEmpty(pwd_again_txt)) {
            this.mTvPwdResetSave.setTextColor(getResources().getColor(R.color.white));
            this.mTvPwdResetSave.setEnabled(true);
        } else {
            this.mTvPwdResetSave.setTextColor(getResources().getColor(R.color.color_88FFFFFF));
            this.mTvPwdResetSave.setEnabled(false);
        }
    }
}
