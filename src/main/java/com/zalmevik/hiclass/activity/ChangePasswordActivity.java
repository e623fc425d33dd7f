/*
 * Lets the user change their password through three fields (old, new, confirm), each with a
 * show/hide toggle, and a save button that is enabled only while all three fields are non-empty.
 * Each field's TextWatcher calls setButtonTextColor after every edit, so the button's state
 * follows the field contents. Save runs client-side checks, then calls
 * RequestUtil.getChangePassword. On success the callback posts message 0 to mHandler, which shows
 * a ConfirmDialog; confirming restarts the login activity in a cleared task with the CHANGE_PSW
 * extra. onDestroy drops any queued handler messages.
 */
package com.zalmevik.hiclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.util.KeyboardUtil;
import com.zalmevik.hiclass.util.RegexUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.ConfirmDialog;

public class ChangePasswordActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key put on the login intent after a successful change, with the value "0".
     */
    private final static String CHANGE_PSW = "change_psw";
    private ImageView mIvPhoneCheckBack;
    private EditText mEtPwdResetNew;
    private ImageView mIvPwdResetNew;
    private EditText mEtPwdResetOld;
    private ImageView mIvPwdResetOld;
    private TextView mTvPhoneCheckNext;
    private EditText mEtPwdResetPassword;
    private ImageView mIvPwdResetPassword;
    /**
     * Server error code that fail() maps to the tv_oldpsw_error string; any other code shows the
     * server's own msg instead.
     */
    private int ERRORCODE = 202012;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // initView must run after setContentView, because every findViewById in it looks up ids
        // from activity_change_password.
        initView();
    }

    private void initView() {
        mIvPhoneCheckBack = (ImageView) findViewById(R.id.iv_phone_check_back);
        mEtPwdResetOld = (EditText) findViewById(R.id.et_pwd_reset_old);
        mIvPwdResetOld = (ImageView) findViewById(R.id.iv_pwd_reset_old);
        mEtPwdResetNew = (EditText) findViewById(R.id.et_pwd_reset_new);
        mIvPwdResetNew = (ImageView) findViewById(R.id.iv_pwd_reset_new);
        mEtPwdResetPassword = (EditText) findViewById(R.id.et_pwd_reset_password);
        mIvPwdResetPassword = (ImageView) findViewById(R.id.iv_pwd_reset_password);
        // Bound to tv_pwd_reset_save; setButtonTextColor enables and disables this view, and
        // onClick recognises it by that id.
        mTvPhoneCheckNext = (TextView) findViewById(R.id.tv_pwd_reset_save);

        // All five clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        mIvPhoneCheckBack.setOnClickListener(this);
        mIvPwdResetOld.setOnClickListener(this);
        mIvPwdResetNew.setOnClickListener(this);
        mIvPwdResetPassword.setOnClickListener(this);
        mTvPhoneCheckNext.setOnClickListener(this);

        // The three watchers are identical, and only afterTextChanged does work. Until the first
        // edit, the save button keeps whatever state the layout gives it, since setButtonTextColor
        // is not called during setup.
        mEtPwdResetOld.addTextChangedListener(new TextWatcher() {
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
    }

    /**
     * Only what == 0 is handled; it is sent from the change-password success callback. The login
     * activity is started from the application context, which requires FLAG_ACTIVITY_NEW_TASK, and
     * CLEAR_TASK removes this and every other activity already in the task. Returning false lets
     * the Handler continue its normal dispatch.
     */
    private Handler mHandler = new Handler(msg -> {
        if (msg.what == 0) {
            ConfirmDialog mConfirmDialg = new ConfirmDialog(this);
            mConfirmDialg.setOnConfirmDialogClickListener(() -> {
                Intent intent = new Intent(HiClassApp.getInstance().getApplicationContext(), HiClassApp.getInstance().getLoginActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(CHANGE_PSW, "0");
                HiClassApp.getInstance().getApplicationContext().startActivity(intent);
            }).show();
        }
        return false;
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // A null token removes every pending callback and message, so a queued what == 0
            // message is not handled after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_phone_check_back) {
            finish();
        } else if (id == R.id.iv_pwd_reset_old) {
            // The selection is saved before the transformation method is swapped and restored
            // afterwards, because setTransformationMethod moves the cursor; without this the caret
            // would jump.
            int start = mEtPwdResetOld.getSelectionStart();
            int end = mEtPwdResetOld.getSelectionEnd();
            // The identity comparison works because getInstance() returns a shared instance. A
            // field in any other state counts as visible and is switched to hidden.
            if (mEtPwdResetOld.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                mIvPwdResetOld.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_show));
                mEtPwdResetOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mIvPwdResetOld.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_hide));
                mEtPwdResetOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            mEtPwdResetOld.setSelection(start, end);
        } else if (id == R.id.iv_pwd_reset_new) {
            // Same visibility toggle as the old-password branch, applied to the new-password field
            // and its icon.
            int starts = mEtPwdResetNew.getSelectionStart();
            int ends = mEtPwdResetNew.getSelectionEnd();
            if (mEtPwdResetNew.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                mIvPwdResetNew.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_show));
                mEtPwdResetNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mIvPwdResetNew.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_hide));
                mEtPwdResetNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            mEtPwdResetNew.setSelection(starts, ends);
        } else if (id == R.id.iv_pwd_reset_password) {
            // Same visibility toggle, applied to the confirmation field and its icon.
            int startPwd = mEtPwdResetPassword.getSelectionStart();
            int endPwd = mEtPwdResetPassword.getSelectionEnd();
            if (mEtPwdResetPassword.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                mIvPwdResetPassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_show));
                mEtPwdResetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mIvPwdResetPassword.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_hide));
                mEtPwdResetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            mEtPwdResetPassword.setSelection(startPwd, endPwd);
        } else if (id == R.id.tv_pwd_reset_save) {
            KeyboardUtil.hide(v);
            String oldStr = mEtPwdResetOld.getText().toString();
            String newStr = mEtPwdResetNew.getText().toString();
            String pwdStr = mEtPwdResetPassword.getText().toString();
            // The checks run in a fixed order: all fields filled, new password length 6 to 16
            // inclusive, new equals confirmation, RegexUtil rule, new differs from old. The first
            // failure shows its toast and returns. For example, "abc12" stops at
            // password_too_short before the confirmation is compared.
            if (TextUtils.isEmpty(oldStr) || TextUtils.isEmpty(newStr) || TextUtils.isEmpty(pwdStr)) {
                Toast.makeText(this, getString(R.string.please_input_password), Toast.LENGTH_SHORT).show();
                return;
            }
            // Length is String.length(), so it counts UTF-16 chars. Only the new password is
            // length-checked; the old one only has to be non-empty.
            if (newStr.length() < 6) {
                Toast.makeText(this, getString(R.string.password_too_short), Toast.LENGTH_SHORT).show();
                return;
            }
            if (newStr.length() > 16) {
                Toast.makeText(this, getString(R.string.password_too_long), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!newStr.equals(pwdStr)) {
                Toast.makeText(this, getString(R.string.passwords_does_not_match), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!RegexUtil.isValidPwd(newStr)) {
                Toast.makeText(this, getString(R.string.password_regulation), Toast.LENGTH_SHORT).show();
                return;
            }
            if (newStr.equals(oldStr)) {
                Toast.makeText(this, getString(R.string.tv_oldpsw_newpsw), Toast.LENGTH_SHORT).show();
                return;
            }
            // success ignores its Integer result and only posts message 0, so the dialog is built
            // inside mHandler. fail chooses between the local string for ERRORCODE and the
            // server's msg.
            RequestUtil.getInstance().getChangePassword(this, oldStr, newStr, new RequestUtil.RequestCallback<Integer>() {
                @Override
                public void success(Integer result) {
                    mHandler.sendEmptyMessage(0);
                }

                @Override
                public void fail(int code, String msg) {
                    if (code == ERRORCODE) {
                        Toast.makeText(ChangePasswordActivity.this, getString(R.string.tv_oldpsw_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Runs after every edit in any of the three fields. While any field is empty, the save button
     * is dimmed with color_88FFFFFF and disabled. TextUtils.isEmpty does not trim, so a field
     * holding only spaces counts as filled.
     */
    private void setButtonTextColor() {
        String pwdOld = mEtPwdResetOld.getText().toString();
        String pwdNew = mEtPwdResetNew.getText().toString();
        String pwd = mEtPwdResetPassword.getText().toString();
        if (TextUtils.isEmpty(pwdOld) || TextUtils.isEmpty(pwdNew) || TextUtils.isEmpty(pwd)) {
            mTvPhoneCheckNext.setTextColor(getResources().getColor(R.color.color_88FFFFFF));
            mTvPhoneCheckNext.setEnabled(false);
        } else {
            mTvPhoneCheckNext.setTextColor(getResources().getColor(R.color.white));
            mTvPhoneCheckNext.setEnabled(true);
        }
    }

}
