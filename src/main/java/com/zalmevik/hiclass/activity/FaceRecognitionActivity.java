/*
 * Drives a face-verification screen that runs a camera countdown, captures preview frames, uploads
 * them for checking and, after repeated failures, falls back to a manual audit that is polled
 * until it is decided. The launch intent sets the mode and scene: mode 3 opens straight onto the
 * audit wait, the "inExam" scene jumps directly to the preview, and other scenes show the intro
 * panel first. Control runs through the preview (startIdentification or onCreate), then countDown,
 * then countDownOver, which sets canTake and lets onPreviewFrame upload. The outcome is reported
 * through AppBackgroundRunManager before the screen finishes.
 */
package com.zalmevik.hiclass.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.util.AppBackgroundRunManager;
import com.zalmevik.hiclass.util.FaceRecognitionUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.util.camera.face.CameraSurfaceView;
import com.zalmevik.hiclass.util.camera.face.CameraUtils;
import com.zalmevik.hiclass.utils.FaceStrategyMsgUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.zalmevik.hiclass.view.FaceExitDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FaceRecognitionActivity extends BaseCompatActivity implements View.OnClickListener {

  private static final String TAG = FaceRecognitionActivity.class.getSimpleName();
  /**
   * Message code used by mHandler to trigger the next audit-result request.
   */
  private static int AUDIT_RESULT_POLLING = 10001;
  private CountDownHandler mCountDownHandler;
  private TextView mReturnIdentificationBtn;
  private TextView mStartIdentificationBtn;
  private TextView mFaceTip;
  private TextView mFaceTip2Tv;
  private TextView mFaceTip3Tv;
  private CommonTitleWhiteView mCtContent;
  private LinearLayout mRecognitionErrorLl;
  private LinearLayout mFaceRecognitionPreviewLl;
  private CameraSurfaceView mCameraSurfaceView;
  private RelativeLayout mFaceRecognitionRl;
  private TextView mCountDownTv;
  private LinearLayout mIdentificationResultLl;
  /**
   * Gates onPreviewFrame: only true between the end of the countdown, or a retry, and the moment
   * enough frames have been gathered for one upload.
   */
  private boolean canTake = false;
  private Animation mTopBottom;
  private Animation mBottomTop;
  private ImageView mScanImage;
  /**
   * Counts recognition attempts, starting at 1 and incremented by the retry button; compared with
   * the configured retry limit after each upload result.
   */
  private int mTestTryFaceRecogntion = 1;
  private Runnable mTestRunnable;

  /**
   * Zero means leaving while the audit panel or in-exam preview is shown finishes at once; any
   * other value asks for confirmation through FaceExitDialog.
   */
  private int mPermissionScreen;
  private long mObjectId;
  /**
   * Mode from the launch intent; 3 skips recognition and only polls an already submitted audit.
   */
  private int mFaceType;
  private String sceneCode = "beforeExam";
  private ImageView mGif;
  private FaceExitDialog mFaceExitDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_face_recognition);
    initView();
    initListener();

    Intent intent = getIntent();
    if (intent != null) {
      // The mode defaults to 1 and the permission flag to 0 when the extras are absent.
      mFaceType = intent.getIntExtra("type", 1);
      mObjectId = intent.getLongExtra("OBJECTID", 0);
      mPermissionScreen = intent.getIntExtra("PERMISSIONSCREEN", 0);
      sceneCode = intent.getStringExtra("SCENECODE");
    }
      Log.i(TAG,"type=" + mFaceType + ",mObjectId=" + mObjectId
              + ",mPermissionScreen=" + mPermissionScreen + ",sceneCode=" + sceneCode);

    // Mode 3 shows only the audit panel and starts polling without submitting a new audit, since
    // getCommitAudit is not called on this path.
    if (mFaceType == 3) {
      mFaceRecognitionRl.setVisibility(View.GONE);
      mFaceRecognitionPreviewLl.setVisibility(View.GONE);
      mRecognitionErrorLl.setVisibility(View.VISIBLE);
      getAuditResult();
    } else {
      // In the "inExam" scene the intro panel is skipped and the countdown starts right away,
      // without the camera permission check that startIdentification makes.
      if (sceneCode.equals("inExam")){
        mRecognitionErrorLl.setVisibility(View.GONE);
        goFaceRecognitionPreviewLl();
      }else{
        mRecognitionErrorLl.setVisibility(View.GONE);
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();

  }

  private void initListener() {
    mCtContent.setBackClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        back();
      }
    });
    mReturnIdentificationBtn.setOnClickListener(this);
    mStartIdentificationBtn.setOnClickListener(this);
  }

  /**
   * Picks the back action from which panel is visible: the live preview either leaves or returns
   * to the intro, the intro finishes, and the audit panel goes through the exit confirmation.
   */
  private void back() {
    if (mFaceRecognitionRl.getVisibility() == View.GONE
          && mFaceRecognitionPreviewLl.getVisibility() == View.VISIBLE) {
      // During an exam, backing out of the preview is treated as leaving the exam; otherwise
      // dialogBack just returns to the intro panel.
      if (sceneCode.equals("inExam")){
        exitDialog();
      }else{
        dialogBack();
      }

    } else if (mFaceRecognitionRl.getVisibility() == View.VISIBLE) {
      finish();
    }else if (mFaceRecognitionRl.getVisibility() == View.GONE
            && mRecognitionErrorLl.getVisibility() == View.VISIBLE){
      exitDialog();
    }
  }

  private void exitDialog(){
    // With no confirmation required, the camera is paused before finishing; only the in-exam scene
    // tells the background manager the exam has ended.
    if (mPermissionScreen == 0){
      CameraUtils.pause();
      if (sceneCode.equals("inExam")){
        AppBackgroundRunManager.getInstance().sendEndExam();
        finish();
      }else{
        finish();
      }
    }else{
      // The dialog is built once and reused; a cancel leaves everything as it is, while a confirm
      // reports a return for "beforeExam" or an exam end for any other scene, then finishes.
      if (mFaceExitDialog == null) {
        mFaceExitDialog = new FaceExitDialog(this,
                new FaceExitDialog.CallBackListener() {
                  @Override public void callBackResult(boolean isCancle) {
                    if (!isCancle) {
                      if (sceneCode.equals("beforeExam")) {
                        AppBackgroundRunManager.getInstance().sendReturnExam();
                      } else {
                        AppBackgroundRunManager.getInstance().sendEndExam();
                      }
                      finish();
                    }
                  }
                });
      }

      if (mFaceExitDialog != null && !mFaceExitDialog.isShowing()) {
        mFaceExitDialog.show();
      }
    }
  }

  /**
   * Runs before onCreate reads the intent extras, so the intro panel visibility chosen here is
   * based on sceneCode's initial value; onCreate then adjusts the panels for the requested mode.
   */
  private void initView() {
    mRecognitionErrorLl = (LinearLayout) findViewById(R.id.recognition_error_ll);
    mGif = (ImageView) findViewById(R.id.gif);
    RequestOptions mRequestOptions =
            new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    Glide.with(this).load(R.drawable.under_review).apply(mRequestOptions).into(mGif);
    mReturnIdentificationBtn = (TextView) findViewById(R.id.return_identification_btn);
    mFaceTip2Tv = (TextView) findViewById(R.id.face_tip2_tv);
    mFaceTip3Tv = (TextView) findViewById(R.id.face_tip3_tv);
    mIdentificationResultLl = (LinearLayout) findViewById(R.id.identification_result_ll);
    mFaceTip = (TextView) findViewById(R.id.face_tip);
    mCtContent = (CommonTitleWhiteView) findViewById(R.id.ct_content);
    mCtContent.setTitle(R.string.face_identification);

    mFaceRecognitionRl = (RelativeLayout) findViewById(R.id.face_recognition_rl);
    if (sceneCode.equals("inExam")){
      mFaceRecognitionRl.setVisibility(View.GONE);
    }else{
      mFaceRecognitionRl.setVisibility(View.VISIBLE);
    }
    mFaceRecognitionPreviewLl = (LinearLayout) findViewById(R.id.face_recognition_preview_ll);
    mStartIdentificationBtn = (TextView) findViewById(R.id.start_identification_btn);
    mCameraSurfaceView = (CameraSurfaceView) findViewById(R.id.cameraSurfaceView);
    mScanImage = (ImageView) findViewById(R.id.scan_image);
    mCountDownTv = (TextView) findViewById(R.id.count_down_tv);
    initScanAnimation();
    // The countdown handler holds only a weak reference to this activity.
    mCountDownHandler = new CountDownHandler(this);
  }

  /**
   * Registers the per-frame callback on the camera view; frames are ignored unless canTake is set.
   */
  private void startPreview() {
    mCameraSurfaceView.setOnPreview(new Camera.PreviewCallback() {
      @Override
      public void onPreviewFrame(byte[] data, Camera camera) {
        if (canTake) {
          // Cleared first so that frames arriving while this one is processed are skipped.
          canTake = false;
          Camera.Size size = camera.getParameters().getPreviewSize();
          HashMap<String, String> parameters = FaceRecognitionUtil.getInstance().writeCompressImage(data, size);

          // The map from writeCompressImage is compared with the configured shot count: with a
          // count of 3, a map of size 2 sets canTake back so the next frame is processed, and a
          // map of size 3 triggers the upload.
          if (parameters.size() == FaceStrategyMsgUtil.getBeforeShotNum()) {
            canTake = false;
            RequestUtil.getInstance().uploadFaceProcess(FaceRecognitionActivity.this, sceneCode,FaceRecognitionUtil.getInstance().getFaceImageTxt(), String.valueOf(mObjectId),
                    parameters, new RequestUtil.RequestCallback<String>() {
                      @Override
                      public void success(String data) {
                        Log.i(TAG,"===success====");
                        // The request callbacks switch to the UI thread before touching views.
                        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            FaceRecognitionUtil.getInstance().clearData();
                            // A result of "1" is a pass; in the exam the background manager is
                            // told the activity started, before the exam it is told to enter the
                            // exam.
                            if ("1".equals(data)){
                              Log.i(TAG,"人工审核 --识别成功");
                              if (sceneCode.equals("inExam")){
                                AppBackgroundRunManager.getInstance().activityStarted();
                              }else{
                                AppBackgroundRunManager.getInstance().sendEnterExam();
                              }
                              finish();
                            }else{
                              // With a retry limit of 3, results on attempts 1 and 2 show the
                              // retry button, and the third non-passing result submits a manual
                              // audit and shows the audit panel.
                              if (mTestTryFaceRecogntion >= FaceStrategyMsgUtil.getBeforeRetryNum()){
                                mFaceRecognitionRl.setVisibility(View.GONE);
                                mFaceRecognitionPreviewLl.setVisibility(View.GONE);
                                mRecognitionErrorLl.setVisibility(View.VISIBLE);
                                getCommitAudit();
                              }else {
                                mReturnIdentificationBtn.setVisibility(View.VISIBLE);
                                mFaceTip2Tv.setText(getResources().getString(R.string.identification_error));
                                mFaceTip3Tv.setText(getResources().getString(R.string.face_tip4));
                              }
                            }
                          }
                        });                      }

                      @Override
                      public void fail(int code, String message) {
                        Log.i(TAG,"===fail====");
                        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            FaceRecognitionUtil.getInstance().clearData();
                            // A failed request counts as a failed attempt, using the same retry
                            // rule as a non-passing result.
                            if (mTestTryFaceRecogntion >= FaceStrategyMsgUtil.getBeforeRetryNum()){
                              mFaceRecognitionRl.setVisibility(View.GONE);
                              mFaceRecognitionPreviewLl.setVisibility(View.GONE);
                              mRecognitionErrorLl.setVisibility(View.VISIBLE);
                              getCommitAudit();
                            }else {
                              mReturnIdentificationBtn.setVisibility(View.VISIBLE);
                              mFaceTip2Tv.setText(getResources().getString(R.string.identification_error));
                              mFaceTip3Tv.setText(getResources().getString(R.string.face_tip4));
                            }
                          }
                        });                      }
                    });
          }else {
            // Not enough frames yet, so capturing continues on the next preview frame.
            canTake = true;
          }
        }
      }
    });
  }

  /**
   * Launches this screen with the given mode, object id, permission flag and scene code.
   */
  public static void startFaceRecognitionActivity(Context mContext,int type,long objectId,int permission,String sceneCode) {
    Intent mIntent = new Intent(mContext, FaceRecognitionActivity.class);
    mIntent.putExtra("type", type);
    mIntent.putExtra("OBJECTID",objectId);
    mIntent.putExtra("PERMISSIONSCREEN",permission);
    mIntent.putExtra("SCENECODE",sceneCode);
    // From an activity the screen is started for a result with request code 112; getAuditResult
    // sets result code 112 on an in-exam approval. Other contexts need FLAG_ACTIVITY_NEW_TASK to
    // start an activity.
    if (mContext instanceof Activity){
      ((Activity) mContext).startActivityForResult(mIntent, 112);
    } else {
      mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mContext.startActivity(mIntent);
    }
  }

  /**
   * Returns from the preview to the intro panel, pausing the camera and stopping any pending
   * countdown tick and the scan animation so they cannot later restart capturing.
   */
  private void dialogBack() {
    mFaceRecognitionRl.setVisibility(View.VISIBLE);
    mFaceRecognitionPreviewLl.setVisibility(View.GONE);
    mReturnIdentificationBtn.setVisibility(View.GONE);
    CameraUtils.pause();
    if (null != mCountDownHandler) {
      mCountDownHandler.removeCallbacksAndMessages(null);
    }

    if (mScanImage != null) {
      mScanImage.clearAnimation();
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.start_identification_btn:
        startIdentification();
        break;

      // Retry: restores the instruction texts, counts one more attempt, clears the gathered frames
      // and re-arms capture without running the countdown again.
      case R.id.return_identification_btn:
        mReturnIdentificationBtn.setVisibility(View.GONE);
        mFaceTip2Tv.setText(getResources().getString(R.string.face_tip2));
        mFaceTip3Tv.setText(getResources().getString(R.string.face_tip3));
        mTestTryFaceRecogntion++;
        FaceRecognitionUtil.getInstance().clearData();
        canTake = true;
        break;

      default:
        break;
    }
  }

  /**
   * Asks for the camera permission when it is missing; on a grant the method calls itself again
   * and then reaches the preview, while on a denial a permission explanation is shown instead.
   */
  private void startIdentification() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (checkPermission(Manifest.permission.CAMERA)
          != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[] { Manifest.permission.CAMERA },
          103, grantResults -> {
            if (Utils.isGranted(grantResults)) {
              startIdentification();
            } else {
              showPopupWindows(getString(R.string.camera_and_storage),
                      getString(R.string.face_identification));
            }
          });
      } else {
        goFaceRecognitionPreviewLl();
      }
    } else {
      goFaceRecognitionPreviewLl();
    }
  }

  /**
   * Resets the preview panel to its countdown state (scan line hidden, countdown visible),
   * switches panels, registers the frame callback and starts the three-second countdown.
   */
  private void goFaceRecognitionPreviewLl() {
    mFaceTip.setVisibility(View.VISIBLE);
    mIdentificationResultLl.setVisibility(View.GONE);
    mScanImage.setAnimation(null);
    mScanImage.setVisibility(View.GONE);
    mCountDownTv.setVisibility(View.VISIBLE);
    mCameraSurfaceView.setVisibility(View.VISIBLE);
    mFaceRecognitionRl.setVisibility(View.GONE);
    mFaceRecognitionPreviewLl.setVisibility(View.VISIBLE);
    CameraUtils.pause();
    startPreview();
    countDown();
  }

  /**
   * Builds two vertical sweeps over the full parent height, top to bottom and bottom to top, each
   * lasting 1.5 seconds at constant speed.
   */
  private void initScanAnimation() {
    mTopBottom = new TranslateAnimation(Animation.ABSOLUTE, 0f,
      Animation.ABSOLUTE, 0f,
      Animation.RELATIVE_TO_PARENT, 0f,
      Animation.RELATIVE_TO_PARENT, 1f);

    mBottomTop = new TranslateAnimation(Animation.ABSOLUTE, 0f,
      Animation.ABSOLUTE, 0f,
      Animation.RELATIVE_TO_PARENT, 1f,
      Animation.RELATIVE_TO_PARENT, 0f);

    mBottomTop.setRepeatMode(Animation.RESTART);
    mBottomTop.setInterpolator(new LinearInterpolator());
    mBottomTop.setDuration(1500);
    mBottomTop.setFillEnabled(true);
    mBottomTop.setFillAfter(true);
    mBottomTop.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        if (mScanImage != null) {
          mScanImage.startAnimation(mTopBottom);
        }
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });

    mTopBottom.setRepeatMode(Animation.RESTART);
    mTopBottom.setInterpolator(new LinearInterpolator());
    mTopBottom.setDuration(1500);
    mTopBottom.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      // The top-to-bottom sweep restarts itself when it ends, so the scan line keeps moving until
      // clearAnimation is called.
      @Override public void onAnimationEnd(Animation animation) {
        if (mScanImage != null) {
          mScanImage.startAnimation(mTopBottom);
        }
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  /**
   * Called by CountDownHandler when the count reaches zero: shows the scan line and instructions,
   * drops any leftover ticks, clears earlier frames and sets canTake so onPreviewFrame starts
   * collecting.
   */
  public void countDownOver() {
    mCountDownTv.setVisibility(View.GONE);
    mScanImage.setVisibility(View.VISIBLE);
    mScanImage.startAnimation(mTopBottom);

    mIdentificationResultLl.setVisibility(View.VISIBLE);
    mFaceTip.setVisibility(View.GONE);
    mFaceTip2Tv.setText(getResources().getString(R.string.face_tip2));
    mFaceTip3Tv.setText(getResources().getString(R.string.face_tip3));
    if (null != mCountDownHandler) {
      mCountDownHandler.removeCallbacksAndMessages(null);
    }
    FaceRecognitionUtil.getInstance().clearData();
    canTake = true;
  }

  public TextView getmCountNumber() {
    return mCountDownTv;
  }

  /**
   * Sends 3 at once; the handler then shows 3, 2 and 1 one second apart and calls countDownOver on
   * 0, about three seconds later.
   */
  private void countDown() {
    mCountDownTv.setText("" + 3);
    Message msg = mCountDownHandler.obtainMessage();
    msg.obj = 3;
    // Removing earlier messages first stops a previous countdown from running alongside the new
    // one.
    mCountDownHandler.removeCallbacksAndMessages(null);
    mCountDownHandler.sendMessageDelayed(msg, 0);
  }

  /**
   * Submits the attempt for manual audit; on success the first result poll is scheduled after the
   * scene's interval, given in seconds, so an interval of 5 waits 5000 ms. A failed submit shows a
   * toast and closes the screen.
   */
  private void getCommitAudit(){
    RequestUtil.getInstance().getCommitAudit(this,mObjectId,0, new RequestUtil.RequestCallback<String>() {
      @Override
      public void success(String data) {
        if (sceneCode.equals("beforeExam")){
          mHandler.sendEmptyMessageDelayed(AUDIT_RESULT_POLLING,
                  FaceStrategyMsgUtil.getBeforePollingInterval() * 1000);
        }else{
          mHandler.sendEmptyMessageDelayed(AUDIT_RESULT_POLLING,
                  FaceStrategyMsgUtil.getInPollingInterval() * 1000);
        }
      }

      @Override
      public void fail(int code, String message) {
        ToastUtils.showShortToast("提交人工审核失败");
        finish();
      }
    });
  }

  /**
   * Asks for the audit result and acts on it: "2" is approval, "3" is rejection, and any other
   * non-empty value schedules another poll.
   */
  private void getAuditResult(){
    RequestUtil.getInstance().getAuditResult(this,mObjectId,0, new RequestUtil.RequestCallback<String>() {
      @Override
      public void success(String data) {
        // An empty result schedules nothing, so polling stops there.
        if (!TextUtils.isEmpty(data)){
          // Pending polls are dropped before a new one is scheduled, keeping at most one in
          // flight.
          mHandler.removeMessages(AUDIT_RESULT_POLLING);
          if (data.equals("2")){
            // On approval in the exam the background manager is told to show the face check and
            // that the activity started, and result code 112 is set; before the exam it is told to
            // enter the exam after a manual check.
            if (sceneCode.equals("inExam")){
              AppBackgroundRunManager.getInstance().sendShowFaceAI();
              AppBackgroundRunManager.getInstance().activityStarted();
              setResult(112,new Intent());
            }else{
              AppBackgroundRunManager.getInstance().sendHumanEnterExam();
            }
            finish();
          }else if (data.equals("3")){
            //审核失败,退出考试
            if (sceneCode.equals("inExam")){
              AppBackgroundRunManager.getInstance().sendEndExam();
            }else{
              AppBackgroundRunManager.getInstance().sendReturnExam();
            }
            finish();
            Log.i(TAG,"审核失败,退出考试");
          }else{
            if (sceneCode.equals("beforeExam")){
              mHandler.sendEmptyMessageDelayed(AUDIT_RESULT_POLLING,
                      FaceStrategyMsgUtil.getBeforePollingInterval() * 1000);
            }else{
              mHandler.sendEmptyMessageDelayed(AUDIT_RESULT_POLLING,
                      FaceStrategyMsgUtil.getInPollingInterval() * 1000);
            }
          }
        }
      }

      @Override
      public void fail(int code, String message) {
        // A failed request does not end polling; the next attempt is scheduled after the same
        // interval as a pending result.
        mHandler.removeMessages(AUDIT_RESULT_POLLING);
        if (sceneCode.equals("beforeExam")){
          mHandler.sendEmptyMessageDelayed(AUDIT_RESULT_POLLING,
                  FaceStrategyMsgUtil.getBeforePollingInterval() * 1000);
        }else{
          mHandler.sendEmptyMessageDelayed(AUDIT_RESULT_POLLING,
                  FaceStrategyMsgUtil.getInPollingInterval() * 1000);
        }
      }
    });
  }

  /**
   * Created while the activity is constructed, so polls run on that thread's looper; each
   * AUDIT_RESULT_POLLING message makes one getAuditResult request.
   */
  private Handler mHandler = new Handler(){

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      int what = msg.what;
      if (what == AUDIT_RESULT_POLLING){
        getAuditResult();
      }
    }

  };

  /**
   * Stops the countdown and the scan animation, releases the face-recognition helper and drops
   * pending audit polls so no callback runs against the destroyed screen.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (null != mCountDownHandler) {
      mCountDownHandler.removeCallbacksAndMessages(null);
      mCountDownHandler = null;
    }

    if (mScanImage != null) {
      mScanImage.clearAnimation();
      mScanImage = null;
    }

    FaceRecognitionUtil.getInstance().release();


    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
    }

  }

  // Ticks the countdown once per second and starts the scan when it reaches zero
  public static class CountDownHandler extends Handler {

    /**
     * Weak, so pending countdown messages do not keep the activity reachable on their own.
     */
    public final WeakReference<FaceRecognitionActivity> mainActivityWeakReference;

    public CountDownHandler(FaceRecognitionActivity clazz) {
      mainActivityWeakReference = new WeakReference<>(clazz);
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      FaceRecognitionActivity clazz = mainActivityWeakReference.get();
      // Each message carries the remaining seconds in obj; a nonzero value is shown and the next
      // tick, one lower, is posted one second later.
      int num = (int) msg.obj;
      if (num == 0) {
        clazz.countDownOver();
      } else {
        clazz.getmCountNumber().setText(String.valueOf(num));
        Message message = Message.obtain();
        message.obj = num - 1;
        sendMessageDelayed(message, 1000);
      }
    }
  }

  /**
   * The back key always goes through back(); super is not called for it, so the panel logic alone
   * decides whether the screen closes.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      back();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }
}
