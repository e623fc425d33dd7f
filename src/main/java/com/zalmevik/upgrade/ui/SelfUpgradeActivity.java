/*
 * Shows the upgrade prompt as a dialog-style Activity whose screen is driven from outside through
 * static methods that act on the single live instance held in sInstance. Only an instance started
 * through launch may proceed: launch opens a one-shot static gate and onCreate closes it, so any
 * other start finishes at once. onCreate fills in version, size and description from Global;
 * onStart then picks reminder or install mode from the current upgrade stage. Button clicks and
 * permission results send messages to SelfUpgradeService and report events through Global.
 * onDestroy reports a forced upgrade left unfinished and clears the static reference.
 */
package com.zalmevik.upgrade.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalmevik.upgrade.Global;
import com.zalmevik.upgrade.R;
import com.zalmevik.upgrade.SelfUpgradeService;
import com.zalmevik.upgrade.util.IgnoreList;
import com.zalmevik.upgrade.util.SUSConst.IUpdateFlag;
import com.zalmevik.upgrade.util.SUSConst.IUpgradeEvent;
import com.zalmevik.upgrade.util.SUSLog;

/**
 * Show the prepare upgrade dialog.
 */
public class SelfUpgradeActivity extends Activity {
    private static final String TAG = SelfUpgradeActivity.class.getSimpleName() + "Tag";
    /**
     * Request codes that tell onRequestPermissionsResult whether the request came from the first
     * download click or from the retry button shown after a failed download.
     */
    private static final int MSG_REQUEST_STORAGE = 1;
    private static final int MSG_REQUEST_DOWNLOAD = 2;
    /**
     * The live dialog. Every static method acts through it and does nothing while it is null; it
     * is set in onCreate once the launch gate passes and cleared in onDestroy.
     */
    private static SelfUpgradeActivity sInstance;
    /**
     * One-shot launch gate. It starts true, so an instance started any way other than launch
     * finishes at once; launch sets it false and onCreate sets it back to true, so each launch
     * admits exactly one onCreate.
     */
    private static boolean sDisableSelfUpgradeActivity = true;
    RoundImageView mRoundImg;
    TextView mTitle;
    TextView mVersionName;
    TextView mApkSize;
    TextView mAppIntroduce;
    TextView mAppIntroduceTitle;
    ProgressBar mProgressBar;
    TextView mUpgradeStatus;
    TextView mDownloadPercentage;
    TextView mForceText;
    Button mPositiveBtn;
    Button mNegativeBtn;
    Resources mRes;
    /**
     * Last percentage received by updateDownloadProgress. pressBack reads 0 as "download not
     * started", and only then records the back press as an ignore.
     */
    int mCurrentProgress = 0;
    View mAreaLin;
    // Set when onCreate refuses this instance. It never showed the dialog, so its onDestroy
    // reports nothing.
    boolean mRefused;

    /**
     * Starts the dialog and must be used instead of a plain startActivity, because it opens the
     * gate before the start so the new instance's onCreate reads false. FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context start it.
     */
    public static void launch(Context context) {
        SUSLog.d(TAG, "launch(Context context = " + context + ")");
        Intent intent = new Intent(context, SelfUpgradeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sDisableSelfUpgradeActivity = false;
        context.startActivity(intent);

        HisenseToast.hideToast();
    }

    /**
     * Resolves the resource through the live instance, since a string can only be loaded from a
     * context; with no instance nothing happens.
     */
    public static void showDownloadBegin(int resInt) {
        if (sInstance != null) {
            showDownloadBegin(sInstance.getString(resInt));
        }
    }

    /**
     * Switches the dialog into download mode. The status text only reaches the log. Both buttons
     * are hidden so the download cannot be started twice while it runs.
     */
    public static void showDownloadBegin(String UpgradeStatus) {
        SUSLog.d(TAG, "showDownloadBegin(String upgradeStatus = " + UpgradeStatus + ")");
        if (sInstance != null) {
            sInstance.mAreaLin.setVisibility(View.VISIBLE);
            sInstance.mProgressBar.setVisibility(View.VISIBLE);
            sInstance.mDownloadPercentage.setVisibility(View.VISIBLE);
            sInstance.mForceText.setVisibility(View.GONE);
            sInstance.mNegativeBtn.setVisibility(View.GONE);
            sInstance.mPositiveBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the value for back-press handling before showing it, e.g. 42 sets the bar to 42 and
     * formats 42 into the percentage text. With a custom layout the second setText replaces the
     * first with the alternative string.
     */
    public static void updateDownloadProgress(int progress) {
        SUSLog.d(TAG, "updateDownloadProgress(int progress = " + progress + ")");
        if (sInstance != null) {
            sInstance.mCurrentProgress = progress;
            sInstance.mProgressBar.setProgress(progress);
            sInstance.mDownloadPercentage.setText(sInstance.getString(R.string.upd_current_progress, progress));
            if (Global.getLayoutId() != 0) {
                sInstance.mDownloadPercentage.setText(sInstance.getString(R.string.upd_current_progress_jwx, progress));
            }
        }
    }

    /**
     * Forced upgrades keep the dialog open; only other update flags close it here.
     */
    public static void finishUpgradeActivity() {
        SUSLog.d(TAG, "finishUpgradeActivity()");
        if (sInstance != null) {
            if (IUpdateFlag.FORCE_UPGRADE != Global.getUpdateFlag()) {
                sInstance.finish();
            }
        }
    }

    /**
     * Same rule as finishUpgradeActivity: a successful download closes the dialog unless the
     * upgrade is forced.
     */
    public static void showDownloadSuccess() {
        SUSLog.d(TAG, "showDownloadSuccess()");
        if (sInstance != null) {
            if (IUpdateFlag.FORCE_UPGRADE != Global.getUpdateFlag()) {
                sInstance.finish();
            }
        }
    }

    /**
     * Puts the dialog into retry mode with a single wide positive button and the detail area
     * hidden. A click checks the storage permission again; with it, the download is restarted, and
     * without it the permission is requested under MSG_REQUEST_DOWNLOAD so the result handler
     * restarts the download instead.
     */
    public static void showDownloadApkFail() {
        SUSLog.d(TAG, "showDownloadApkFail()");
        if (sInstance != null) {
            sInstance.mNegativeBtn.setVisibility(View.GONE);
            sInstance.mPositiveBtn.setVisibility(View.VISIBLE);
            sInstance.mAreaLin.setVisibility(View.GONE);

            // The button is widened because the negative button is gone. The cast relies on the
            // button's parent being a LinearLayout in both layouts.
            LinearLayout.LayoutParams poslp = (LinearLayout.LayoutParams) sInstance.mPositiveBtn.getLayoutParams();
            poslp.width = sInstance.getResources().getDimensionPixelOffset(R.dimen.webdemen_200);
            sInstance.mPositiveBtn.setLayoutParams(poslp);
            sInstance.mPositiveBtn.setText(R.string.upd_retry);
            sInstance.mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(sInstance, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        SUSLog.d(TAG, "download retry");
                        SelfUpgradeService.sendEmptyMessage(SelfUpgradeService.DOWNLOAD_PREPARE);
                        // INVISIBLE keeps the button's space in the layout while stopping a second
                        // retry until the service reports again.
                        sInstance.mPositiveBtn.setVisibility(View.INVISIBLE);
                    } else {
                        //申请WRITE_EXTERNAL_STORAGE权限
                        ActivityCompat.requestPermissions(sInstance, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MSG_REQUEST_DOWNLOAD);
                    }
                }
            });
        }
    }

    /**
     * Install mode is applied only for forced or normal update flags; any other flag leaves the
     * dialog as it is. onStart also calls this when the stage is INSTALL_APK, so a returning user
     * sees the install button again.
     */
    public static void initInstallReminder() {
        SUSLog.d(TAG, "initInstallReminder()");
        if (sInstance != null && (IUpdateFlag.FORCE_UPGRADE == Global.getUpdateFlag() || IUpdateFlag.NORMAL_UPGRADE == Global.getUpdateFlag())) {
            sInstance.mProgressBar.setVisibility(View.GONE);
            sInstance.mDownloadPercentage.setVisibility(View.GONE);
            sInstance.mNegativeBtn.setVisibility(View.GONE);

            sInstance.mPositiveBtn.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams poslp = (LinearLayout.LayoutParams) sInstance.mPositiveBtn.getLayoutParams();
            poslp.width = sInstance.getResources().getDimensionPixelOffset(R.dimen.webdemen_200);
            sInstance.mPositiveBtn.setLayoutParams(poslp);
            sInstance.mPositiveBtn.setText(R.string.upd_install_begin);
            sInstance.mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SUSLog.d(TAG, "user choose upgrade");
                        // Failures while sending are caught and printed, so an install click
                        // cannot crash the dialog.
                        SelfUpgradeService.sendEmptyMessage(SelfUpgradeService.INSTALL_APK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup finishes the Activity instead of crashing. sInstance may
        // already point at this instance by then; onDestroy clears it.
        try {
            super.onCreate(savedInstanceState);
            SUSLog.d(TAG, "onCreate(Bundle savedInstanceState = " + savedInstanceState + ")");
            // Tapping outside does not dismiss the dialog, so it can only be left through its
            // buttons or the back key.
            setFinishOnTouchOutside(false);
            // The gate is checked and reset under the class lock, so two starts racing after one
            // launch cannot both pass.
            synchronized (SelfUpgradeActivity.class) {
                if (sDisableSelfUpgradeActivity) {
                    SUSLog.d(TAG, "refuse startActivity outside of SelfUpgradeActivity");
                    mRefused = true;
                    finish();
                    return;
                } else {
                    sDisableSelfUpgradeActivity = true;
                }
            }
            // The instance is published only after the gate passes, so a refused instance never
            // becomes the target of the static updates.
            sInstance = this;

            // A non-zero layout id from Global selects an alternative layout; the theme, size
            // text, percentage text and back handling all branch on the same choice.
            if (Global.getLayoutId() != 0) {
                setContentView(Global.getLayoutId());
            } else {
                setContentView(R.layout.self_upgrade_layout3);
            }

            mRes = getResources();

            mTitle = (TextView) findViewById(R.id.title);
            mRoundImg = (RoundImageView) findViewById(R.id.roundimg);
            mVersionName = (TextView) findViewById(R.id.version_name);
            mApkSize = (TextView) findViewById(R.id.apk_size);
            mAppIntroduceTitle = (TextView) findViewById(R.id.version_introduce_title);
            mAppIntroduce = (TextView) findViewById(R.id.version_introduce);
            // Lets a long description scroll inside its TextView instead of being cut off.
            mAppIntroduce.setMovementMethod(ScrollingMovementMethod.getInstance());
            mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
            mDownloadPercentage = (TextView) findViewById(R.id.download_percentage);
            mForceText = (TextView) findViewById(R.id.force_text);
            mPositiveBtn = (Button) findViewById(R.id.positive_btn);
            mNegativeBtn = (Button) findViewById(R.id.negative_btn);
            mAreaLin = findViewById(R.id.area_detail_info);

            // colour theme depends on the host package
            if ("com.zalmevik.ms.fly2tv".equals(getPackageName())) {
                mRoundImg.setImageResource(R.drawable.rocket_bg_red);
                mNegativeBtn.setTextColor(getResources().getColor(R.color.text_red));
                mPositiveBtn.setBackgroundResource(R.drawable.btn_bg_selector_ri_red);
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progressbar_style_red));
            } else if ("com.zalmevik.edu.hiclass".equals(getPackageName()) || "com.zalmevik.edu.zhiyu".equals(getPackageName())) {
                mRoundImg.setImageResource(R.drawable.rocket_bg_blue);
                mNegativeBtn.setTextColor(getResources().getColor(R.color.text_blue));
                mPositiveBtn.setBackgroundResource(R.drawable.btn_bg_selector_ri_blue);
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progressbar_style_blue));
            } else {
                // With a custom layout no colour theme is applied, so that layout's own styling
                // stays in place.
                if (Global.getLayoutId() != 0) {//jwx
                    SUSLog.d(TAG, "Global.getLayoutId:" + Global.getLayoutId());
                } else {
                    mRoundImg.setImageResource(R.drawable.rocket_bg_green);
                    mNegativeBtn.setTextColor(getResources().getColor(R.color.text_green));
                    mPositiveBtn.setBackgroundResource(R.drawable.btn_bg_selector_ri_green);
                    mProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progressbar_style_green));
                }
            }

            mVersionName.setText(getString(R.string.upd_version_name, Global.getTargetVerName()));
            if (Global.getLayoutId() != 0) {
                // The size is integer-divided into whole megabytes, e.g. 15,728,640 becomes 15;
                // anything under 1 MB shows as 0.
                mApkSize.setText(Global.getApkSize() / (1024 * 1024) + " MB");
            } else {
                mApkSize.setText(getString(R.string.upd_apk_size_mb, Global.getApkSize() / (1024 * 1024)));
            }
            String appIntroduce = Global.getTargetVerDescribe();
            // A null or empty description hides only the heading; the description view keeps the
            // visibility the layout gives it.
            if (TextUtils.isEmpty(appIntroduce)) {
                SUSLog.d(TAG, "introduce is empty");
                if (mAppIntroduceTitle != null) {
                    mAppIntroduceTitle.setVisibility(View.GONE);
                }
            } else {
                mAppIntroduce.setVisibility(View.VISIBLE);
                // A layout with its own heading view gets the raw text; otherwise the text is
                // formatted into a string that carries the heading itself.
                if (mAppIntroduceTitle != null) {
                    mAppIntroduce.setText(appIntroduce);
                } else {
                    mAppIntroduce.setText(getString(R.string.upd_version_introduce, appIntroduce));
                }
            }

            // A forced upgrade shows its reminder, drops the negative button and widens the
            // positive one; any other flag shows the second reminder text with the negative button
            // visible.
            if (IUpdateFlag.FORCE_UPGRADE == Global.getUpdateFlag()) {
                mForceText.setVisibility(View.VISIBLE);
                mForceText.setText(R.string.upd_force_upgrade_reminder);

                mNegativeBtn.setVisibility(View.GONE);

                mPositiveBtn.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams poslp = (LinearLayout.LayoutParams) mPositiveBtn.getLayoutParams();
                poslp.width = getResources().getDimensionPixelOffset(R.dimen.webdemen_200);
                mPositiveBtn.setLayoutParams(poslp);
            } else {
                mForceText.setVisibility(View.VISIBLE);
                mForceText.setText(R.string.upd_force_upgrade_reminder_2);
                mNegativeBtn.setVisibility(View.VISIBLE);

            }

            // When a download is already under way, e.g. the dialog is launched again
            // mid-download, it opens straight in the download mode that showDownloadBegin sets.
            // mCurrentProgress stays 0 until the next progress update arrives.
            if (Global.getDownloadedPercent() > 0) {

                sInstance.mAreaLin.setVisibility(View.VISIBLE);
                sInstance.mProgressBar.setVisibility(View.VISIBLE);
                sInstance.mDownloadPercentage.setVisibility(View.VISIBLE);
                sInstance.mForceText.setVisibility(View.GONE);
                sInstance.mNegativeBtn.setVisibility(View.GONE);
                sInstance.mPositiveBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            SUSLog.d(TAG, "onCreate exception");
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            SUSLog.d(TAG, "onStart()");
            // Runs on every start, so the click handlers are set again each time the dialog comes
            // back to the front. Stages other than these two keep the state built in onCreate.
            int currentStage = Global.getUpgradeStage();
            switch (currentStage) {
                case SelfUpgradeService.SHOW_DOWNLOAD_REMINDER:
                    initUpgradeReminder();
                    break;
                case SelfUpgradeService.INSTALL_APK:
                    initInstallReminder();
                    break;
            }
        } catch (Exception e) {
            SUSLog.d(TAG, "onStart exception");
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            SUSLog.d(TAG, "onDestroy()");
            // Only an instance that actually showed reports, and only for a forced upgrade. If the
            // stage had reached INSTALL_APK, the install had begun and the exit counts as an
            // install failure; otherwise it counts as a user cancel.
            if (!mRefused && IUpdateFlag.FORCE_UPGRADE == Global.getUpdateFlag()) {
                if (SelfUpgradeService.INSTALL_APK == Global.getUpgradeStage()) {
                    SUSLog.d(TAG, "user cancel after system install UI was started or install fail");
                    Global.notify(IUpgradeEvent.INSTALL_FAIL);
                } else {
                    SUSLog.d(TAG, "user cancel before system install UI was started");
                    Global.notify(IUpgradeEvent.USER_CANCEL_UPGRADE);
                }
            }
            // The listener is told the dialog is gone, again only for an instance that was shown.
            if (!mRefused && Global.getUpdateFlagListener() != null) {
                Global.getUpdateFlagListener().UpdateDialogHide();
            }
            // Clears the static reference, when it points at this instance, so the static update
            // methods become no-ops after the dialog is gone.
            if (sInstance == this) {
                sInstance = null;
            }
        } catch (Exception e) {
            SUSLog.d(TAG, "onDestroy exception");
            e.printStackTrace();
        }
        // Called outside the try so the framework's teardown runs even when the reporting above
        // throws.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            SUSLog.d(TAG, "onBackPressed() mCurrentProgress:" + mCurrentProgress);
            // For one host package, a non-normal upgrade first asks for confirmation in a dialog;
            // only its positive button goes on to pressBack. Other packages go straight to
            // pressBack.
            if ("com.bradalor.micro.school".equals(getPackageName())) {
                if (IUpdateFlag.NORMAL_UPGRADE == Global.getUpdateFlag()) {
                    pressBack();
                } else {
                    String titleMsg = getString(R.string.upd_common_hint_jwx);
                    String msg = getString(R.string.upd_common_quit_hint, getString(Global.getAppNameId()));
                    JwxKeepDialog dialog = new JwxKeepDialog(this, titleMsg, msg);
                    dialog.setPositiveButton("", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pressBack();
                        }
                    });
                    dialog.show();
                }
            } else {
                pressBack();
            }
        } catch (Exception e) {
            SUSLog.d(TAG, "onBackPressed exception");
            e.printStackTrace();
        }
    }

    /**
     * For a normal upgrade the dialog simply closes, and it counts as an ignore only if no
     * download progress has been seen. For other flags the default back handling finishes the
     * Activity, and onDestroy then reports a forced upgrade as cancelled.
     */
    private void pressBack() {
        if (IUpdateFlag.NORMAL_UPGRADE == Global.getUpdateFlag()) {
            if (mCurrentProgress == 0) {
                SUSLog.d(TAG, "User ignore");
                Global.notify(IUpgradeEvent.USER_CANCEL_UPGRADE);
                SUSLog.d(TAG, "record user's ignore times");
                IgnoreList.record(Global.getRuleId(), Global.getTargetVerCode());
            }
            finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Sets up reminder mode. With storage permission, a positive click hides the button, reports
     * the confirmation and starts the download. Without it, the permission is requested under
     * MSG_REQUEST_STORAGE and onRequestPermissionsResult repeats the same steps once it is
     * granted.
     */
    private void initUpgradeReminder() {
        SUSLog.d(TAG, "initUpgradeReminder()");
        if (mTitle != null) {
            mTitle.setText(R.string.upd_new_version_reminder);
        }
        if (mPositiveBtn != null) {
            mPositiveBtn.setText(R.string.upd_upgrade2);
            mPositiveBtn.setVisibility(View.VISIBLE);
            mPositiveBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(SelfUpgradeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        try {
                            SUSLog.d(TAG, "User confirm download");
                            // Hidden before the message is sent so a quick second tap cannot start
                            // a second download.
                            mPositiveBtn.setVisibility(View.INVISIBLE);
                            Global.notify(IUpgradeEvent.USER_CONFIRM_UPGRADE);
                            SelfUpgradeService.sendEmptyMessage(SelfUpgradeService.DOWNLOAD_PREPARE);
                        } catch (Exception e) {
                            SUSLog.d(TAG, "PositiveButton exception");
                            e.printStackTrace();
                        }
                    } else {
                        //申请WRITE_EXTERNAL_STORAGE权限
                        ActivityCompat.requestPermissions(SelfUpgradeActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MSG_REQUEST_STORAGE);
                    }
                }
            });
        }
        // Only a normal upgrade offers an ignore button. It reports a cancel and records the
        // ignore against the rule id and target version code before closing.
        if (IUpdateFlag.NORMAL_UPGRADE == Global.getUpdateFlag()) {
            if (mNegativeBtn != null) {
                mNegativeBtn.setVisibility(View.VISIBLE);
                mNegativeBtn.setText(R.string.upd_ignore);
                mNegativeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            SUSLog.d(TAG, "User ignore");
                            Global.notify(IUpgradeEvent.USER_CANCEL_UPGRADE);
                            SUSLog.d(TAG, "record user's ignore times");
                            IgnoreList.record(Global.getRuleId(), Global.getTargetVerCode());
                            finish();
                        } catch (Exception e) {
                            SUSLog.d(TAG, "NegativeButton exception");
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    //add for 6.0 permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first-download request: a grant repeats the positive-click steps of
        // initUpgradeReminder. On a denial on Android 6.0 or later, a false rationale result means
        // the system will not show the prompt again, so a long toast with a storage-permission
        // notice is shown instead.
        if (requestCode == MSG_REQUEST_STORAGE) {
            // Exactly one permission was requested, so a result that is not one grant, including
            // an empty array from an interrupted request, counts as a denial.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    SUSLog.d(TAG, "User confirm permission download");
                    mPositiveBtn.setVisibility(View.INVISIBLE);
                    Global.notify(IUpgradeEvent.USER_CONFIRM_UPGRADE);
                    SelfUpgradeService.sendEmptyMessage(SelfUpgradeService.DOWNLOAD_PREPARE);
                } catch (Exception e) {
                    SUSLog.d(TAG, "PositiveButton permission exception");
                    e.printStackTrace();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean showRequestPermission = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!showRequestPermission) {
                    HisenseToast.showLongTime(this, R.string.upd_permission_notic_storage);
                }
            }
        }
        // The retry request: a grant restarts the download like the retry button does, going
        // through sInstance. A denial is handled the same way as for the first request.
        if (requestCode == MSG_REQUEST_DOWNLOAD) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SUSLog.d(TAG, "download  permission retry");
                SelfUpgradeService.sendEmptyMessage(SelfUpgradeService.DOWNLOAD_PREPARE);
                sInstance.mPositiveBtn.setVisibility(View.INVISIBLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean showRequestPermission = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!showRequestPermission) {
                    HisenseToast.showLongTime(this, R.string.upd_permission_notic_storage);
                }
            }
        }


    }


}
