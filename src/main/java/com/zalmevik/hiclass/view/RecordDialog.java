/*
 * Records a press-and-hold voice clip in a bottom dialog and returns its file path through a
 * callback. initRecordDialog first asks for storage and microphone permissions and then either
 * offers the system settings or calls showRecordDialog. That dialog creates one SuperMediaManager
 * and one timestamp-named .mp3 path. The hold-to-record widget's down and up callbacks start and
 * stop the recording, and a CountDownTimer caps its length. The static fields firstTime,
 * mCountDownTimer and flag carry state between those callbacks and the upload button, and every
 * dialog shown shares them.
 */
package com.zalmevik.hiclass.view;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.util.SuperMediaManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RecordDialog {
    public static final String TAG = "MYTAG";
    /**
     * Held statically so that onActionUp and the timer's own callbacks can cancel the countdown
     * started in onActionDown; they null it after cancelling.
     */
    static CountDownTimer mCountDownTimer;
    /**
     * Set from System.currentTimeMillis when a press starts and compared in onActionUp to spot
     * presses shorter than INTERVAL_TIME_500.
     */
    public static long firstTime = 0;

    public static long INTERVAL_TIME_500 = 500;
    /**
     * 1 means a usable recording exists, and 0 means none yet or the last press was too short. The
     * upload button reads it.
     */
    public static int flag = 0;

    public interface PassRecordDialogInterface {
        void passRecordFilePath(String filePath);
    }

    public static void initRecordDialog(FragmentActivity mActivity, final int max, final PassRecordDialogInterface passRecordDialogInterface) {
        RxPermissions rxPermission = new RxPermissions(mActivity);
        // Requests the three permissions together, so the consumer receives a single Boolean that
        // is true only when all of them were granted.
        rxPermission.request(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            PopupWindows.getInstance().showRequestPermission((ViewGroup) mActivity.getWindow().getDecorView(),
                                    mActivity.getResources().getString(R.string.permissions_application),
                                    mActivity.getResources().getString(R.string.permission_tip, mActivity.getString(R.string.microphone_and_storage), mActivity.getString(R.string.do_homework)),
                                    mActivity.getResources().getString(R.string.cancel), mActivity.getResources().getString(R.string.go_setting),
                                    new PopupWindows.ConfirmCancelCallback() {
                                        @Override
                                        public void confirm() {
                                            // The confirm button opens this app's system
                                            // permission settings. Cancel just closes the popup.
                                            AndPermission.with(mActivity).runtime().setting().start();
                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                        } else {
                            showRecordDialog(mActivity, max, passRecordDialogInterface);
                        }
                    }
                });
    }

    public static void showRecordDialog(final FragmentActivity mActivity, final int max, final PassRecordDialogInterface passRecordDialogInterface) {
        final SuperMediaManager mSuperMediaManager = new SuperMediaManager();
        long time = new Date().getTime();
        // The file name is the current millisecond timestamp. The path is fixed once per dialog,
        // so every recording made in that dialog uses the same path.
        final String filepath = mActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File.separator + (time) + ".mp3";

        NiceDialog.init()
                .setLayoutId(R.layout.dialog_rec_audio_layout)
                .setmConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        final RecordImageView rivRecord = (RecordImageView) holder.getView(R.id.riv_record);
                        // max is in seconds and the widget takes milliseconds, so max 60 becomes
                        // 60000.
                        rivRecord.setDurataion(max * 1000L);
                        final LinearLayout llPaly = (LinearLayout) holder.getView(R.id.ll_paly);
                        final TextView tvPaly = (TextView) holder.getView(R.id.tv_paly);
                        final ImageView mAnimationView = (ImageView) holder.getView(R.id.message_item_audio_playing_animation);

                        mAnimationView.setBackgroundResource(R.drawable.audio_animation_list_3);
                        final TextView tvCancl = (TextView) holder.getView(R.id.tv_cancl);
                        final TextView tvUpload = (TextView) holder.getView(R.id.tv_upload);
                        final TextView tvText = (TextView) holder.getView(R.id.tv_text);

                        final RelativeLayout llVoice = (RelativeLayout) holder.getView(R.id.ll_voice);
                        RecordImageView.OnRecordImageViewClickListener listener;
                        rivRecord.setOnRecordImageViewClickListener(listener = new RecordImageView.OnRecordImageViewClickListener() {
                            // Holds the delayed stop scheduled after a too-short press so that the
                            // next press can cancel it.
                            Timer pendingStopTimer;

                            @Override
                            public void onActionDown() {
                                // If a delayed stop from a too-short press is still pending, it is
                                // cancelled and the recorder is stopped now. Otherwise that task
                                // would fire about 500 ms later and stop the new recording started
                                // below.
                                if (pendingStopTimer != null) {
                                    pendingStopTimer.cancel();
                                    pendingStopTimer = null;
                                    mSuperMediaManager.stopRecord();
                                }
                                llPaly.setVisibility(View.GONE);
                                llVoice.setVisibility(View.VISIBLE);

                                Log.v(TAG, "onStart1Click startRecord...");
                                mSuperMediaManager.startRecord(filepath);

                                firstTime = System.currentTimeMillis();

                                tvText.setText(mActivity.getResources().getString(R.string.loosen_finish));

                                // Runs for max * 1000 ms and ticks every 1000 ms. When max is 60,
                                // onFinish fires after 60 seconds unless the press is released
                                // first.
                                mCountDownTimer = new CountDownTimer(max * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        //每隔interval（参数2）的时间回调一次，剩余时间为：millisUntilFinished（参数1）
                                        Log.d(TAG, "onTick: " + max * 1000 + "-----" + millisUntilFinished);
                                        // UI updates are skipped once the activity is finishing.
                                        if (!mActivity.isFinishing()) {
                                            if (millisUntilFinished == 0) {
                                                mSuperMediaManager.stopRecord();


                                                if (mCountDownTimer != null) {
                                                    mCountDownTimer.cancel();
                                                    mCountDownTimer = null;
                                                }
                                                llVoice.setVisibility(View.GONE);
                                                llPaly.setVisibility(View.VISIBLE);
                                                tvPaly.setText(max + "\u201D");
                                                tvText.setText(mActivity.getResources().getString(R.string.press_again_rec));
                                                flag = 1;

                                            }
                                        }
                                    }

                                    // This is the time-limit path. The recording lasted the full
                                    // limit, so the label shows max seconds directly instead of
                                    // measuring the file. flag = 1 then lets upload proceed.
                                    @Override
                                    public void onFinish() {
                                        //倒计时结束时调用
                                        mSuperMediaManager.stopRecord();


                                        if (mCountDownTimer != null) {
                                            mCountDownTimer.cancel();
                                            mCountDownTimer = null;
                                        }
                                        llVoice.setVisibility(View.GONE);
                                        llPaly.setVisibility(View.VISIBLE);
                                        tvPaly.setText(max + "\u201D");
                                        tvText.setText(mActivity.getResources().getString(R.string.press_again_rec));
                                        flag = 1;
                                    }
                                };
                                mCountDownTimer.start();

                            }

                            @Override
                            public void onActionUp() {
                                long secondTime = System.currentTimeMillis();
                                // The press length is measured from onActionDown. Down at 10000 ms
                                // and up at 10300 ms gives 300 < 500, so the recording is
                                // discarded.
                                if (secondTime - firstTime < INTERVAL_TIME_500) {
                                    //录音时间过短，取消本次录音
                                    if (mCountDownTimer != null) {
                                        mCountDownTimer.cancel();
                                        mCountDownTimer = null;
                                    }
                                    // llPaly was set GONE on press and stays that way, so the
                                    // upload button keeps refusing even though flag is now 0.
                                    llVoice.setVisibility(View.INVISIBLE);
                                    tvText.setText(mActivity.getResources().getString(R.string.press_again_rec));
                                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.recording_time_too_short), Toast.LENGTH_LONG).show();
                                    flag = 0;

                                    // The recorder is stopped 500 ms later on the Timer's own
                                    // thread instead of at once. timer.cancel() inside run ends
                                    // that thread after its single run.
                                    final Timer timer = new Timer();
                                    pendingStopTimer = timer;
                                    timer.schedule(new TimerTask() {
                                        public void run() {
                                            timer.cancel();
                                            if (mSuperMediaManager != null) {
                                                mSuperMediaManager.stopRecord();
                                            }
                                        }
                                    }, INTERVAL_TIME_500);

                                } else {
                                    if (mSuperMediaManager != null) {
                                        mSuperMediaManager.stopRecord();
                                        if (mCountDownTimer != null) {
                                            mCountDownTimer.cancel();
                                            mCountDownTimer = null;
                                        }

                                        // llPaly is already visible when onFinish handled the time
                                        // limit, so the duration is only measured and shown for a
                                        // release that came before the limit.
                                        if (llPaly.getVisibility() == View.GONE) {

                                            int recordDuration = mSuperMediaManager.getRecordDuration(filepath);
                                            int seconds;
                                            // Whole seconds are truncated and anything up to one
                                            // second shows as 1: 2700 ms gives 2, 800 ms gives 1,
                                            // and exactly 1000 ms also gives 1.
                                            if (recordDuration > 1000) {
                                                seconds = recordDuration / 1000;
                                            } else {
                                                seconds = 1;
                                            }
                                            llVoice.setVisibility(View.GONE);
                                            llPaly.setVisibility(View.VISIBLE);
                                            tvPaly.setText(seconds + "\u201D");
                                            tvText.setText(mActivity.getResources().getString(R.string.press_again_rec));
                                            flag = 1;
                                        }
                                    }
                                }
                            }
                        });


                        llPaly.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Playback starts only while the play row is shown, which means a
                                // finished recording exists.
                                if (view.getVisibility() == View.VISIBLE) {
                                    if (mSuperMediaManager != null) {
                                        mSuperMediaManager.play(filepath);
                                        mSuperMediaManager.initPlayAnim(mAnimationView);
                                        mSuperMediaManager.playAnimation();
                                    }
                                }
                            }
                        });


                        // Cancel closes the dialog and releases the media manager without calling
                        // back, so the caller never receives the path.
                        tvCancl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (mSuperMediaManager != null) {
                                    mSuperMediaManager.destory();
                                }
                            }
                        });

                        tvUpload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Upload needs both flag 1 and a visible play row. Either one
                                // alone is not enough, and the no-recording toast covers both
                                // refusals.
                                if (flag == 0) {//没录音
                                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_record), Toast.LENGTH_LONG).show();
                                } else {
                                    if (llPaly.getVisibility() == View.GONE || llPaly.getVisibility() == View.INVISIBLE) {
                                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_record), Toast.LENGTH_LONG).show();

                                    } else {
                                        // The path is passed to the caller before the dialog
                                        // closes and the media manager is destroyed.
                                        passRecordDialogInterface.passRecordFilePath(filepath);
                                        dialog.dismiss();
                                        if (mSuperMediaManager != null) {
                                            mSuperMediaManager.destory();
                                        }
                                    }
                                }
                            }
                        });

                    }
                })
                .setmShowBottom(true).setmOutCancel(false).show(mActivity.getSupportFragmentManager());
    }
}
