/*
 * Shows the signed-in user's profile from a JSON "baseInfo" extra and lets the user replace the
 * head picture. Tapping the head row opens a popup. The camera (request code 103) and the Matisse
 * gallery (107) each hand a Uri and a path to ClipImageActivity (108). The cropped file that comes
 * back is shown at once and uploaded. A successful upload stores the returned URL in mUrl and
 * posts UPLOAD_SUCCESS to the base class's message handler, which sends the profile update; the
 * update or failure messages then hide the waiting view and show a toast.
 */
package com.zalmevik.hiclass.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseToolBarActivity;
import com.zalmevik.hiclass.base.BaseViewHelper;
import com.zalmevik.hiclass.model.MyResult;
import com.zalmevik.hiclass.model.UpdatePersonInfoModel;
import com.zalmevik.hiclass.util.GifSizeFilter;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SecureUtil;
import com.zalmevik.hiclass.util.UploadFileUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.CircleImageView;
import com.zalmevik.hiclass.view.FileUtil;
import com.zalmevik.hiclass.view.SelectPhotoPopWindow;
import com.zalmevik.hiclass.view.StringVerifyUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 个人信息
 */
public class PersonInformationActivity extends BaseToolBarActivity implements View.OnClickListener {


    /**
     * Used as the request code for both the camera permission request and the camera capture
     * intent, so the matching onActivityResult branch treats it as the camera result.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, passed to uploadFiles together with the path list.
     */
    private long mImgSize = 5 * 1024 * 1024L;
    private SelectPhotoPopWindow mSelectPhotoPopWindow;
    private LinearLayout mLlHead;
    private TextView mTvName;
    private TextView mTvBirth;
    private TextView mTvSex;
    private View mUploadWaiting;
    private TextView mTvDeparment;
    private CircleImageView mIvHead;
    private MyResult.BaseInfoBean mBaseInfo;
    private TextView mTvPosition;
    private MediaStoreCompat mMediaStoreCompat;
    /**
     * Camera Uri and path restored from saved state; onActivityResult reads them only when
     * mMediaStoreCompat is null, as it is after the activity is recreated.
     */
    private Uri mCameraPhotoUri;
    private String mCameraPhotoPath;
    /**
     * Written by the upload callback just before UPLOAD_SUCCESS is posted, and read when that
     * message is handled, so the message must follow the assignment.
     */
    String mUrl;
    /**
     * Extra key under which the image path is passed to ClipImageActivity.
     */
    private String PATH = "path";
    /**
     * Extra key holding the profile as JSON, parsed in initView.
     */
    private String BASEINFO = "baseInfo";
    /**
     * Message codes handled in onHandleMessage: the upload pair ends the file upload step and the
     * update pair ends the profile update step.
     */
    public static final int UPDATE_SUCCESS = 31120;
    public static final int UPDATE_FEILD = 31121;
    public static final int UPLOAD_SUCCESS = 39312;
    public static final int UPLOAD_FEILD = 39313;

    @Override
    protected int getContentViewId() {

        return R.layout.activity_person_information;
    }

    @Override
    protected void initView() {
        SecureUtil.setCanRecordWindow(this);
        hideLoading();
        setToolBarTitle(getResources().getString(R.string.person_information), true);
        // Fallback when the extra is missing or empty; the null check below also covers a null
        // bean from either source.
        mBaseInfo = new MyResult.DataBean().getBaseInfo();
        if (!TextUtils.isEmpty(getIntent().getStringExtra(BASEINFO))) {

            mBaseInfo = GsonUtil.getInstance().toObject((getIntent().getStringExtra(BASEINFO)), MyResult.BaseInfoBean.class);
        }
        mLlHead = (LinearLayout) findViewById(R.id.ll_person_information_head);
        mIvHead = (CircleImageView) findViewById(R.id.iv_person_info_head);
        mTvName = (TextView) findViewById(R.id.tv_person_info_name);
        mTvBirth = (TextView) findViewById(R.id.tv_person_info_birth);
        mTvSex = (TextView) findViewById(R.id.tv_person_info_sex);
        mUploadWaiting = findViewById(R.id.uploadWaiting);
        mTvDeparment = (TextView) findViewById(R.id.tv_person_info_deparment);
        mTvPosition = (TextView) findViewById(R.id.tv_person_info_position);
        BaseViewHelper.click(this, mLlHead);
        if (mBaseInfo != null) {
            if (!TextUtils.isEmpty(mBaseInfo.getHeadPic())) {
                // Skips the Glide load once the activity is finishing, because Glide.with(this)
                // binds the request to this activity's lifecycle.
                if (!isFinishing()) {
                    Glide.with(this).load(mBaseInfo.getHeadPic()).into(mIvHead);
                }
            } else {
                // With no picture URL, a default head generated from the name is shown instead.
                mIvHead.setImageDrawable(ImageUtil.getNameDefaultHead(mBaseInfo.getName()));
            }

            mTvName.setText(!TextUtils.isEmpty(mBaseInfo.getName()) ? mBaseInfo.getName() : getResources().getString(R.string.person_empty));
            mTvBirth.setText(!TextUtils.isEmpty(mBaseInfo.getBirthday()) ? mBaseInfo.getBirthday() : getResources().getString(R.string.person_empty));

            if (TextUtils.isEmpty(mBaseInfo.getSex())) {
                mTvSex.setText(getResources().getString(R.string.person_empty));
            } else {
                // "1" maps to man and "0" to woman; any other non-empty value leaves the text as
                // the layout set it.
                if (mBaseInfo.getSex().equals("1")) {
                    mTvSex.setText(getResources().getString(R.string.tv_man));
                } else if (mBaseInfo.getSex().equals("0")) {
                    mTvSex.setText(getResources().getString(R.string.tv_woman));
                }
            }
            mTvDeparment.setText(!TextUtils.isEmpty(mBaseInfo.getDepartment()) ? mBaseInfo.getDepartment() : getResources().getString(R.string.person_empty));
            mTvPosition.setText(!TextUtils.isEmpty(mBaseInfo.getPost()) ? mBaseInfo.getPost() : getResources().getString(R.string.person_empty));
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isOpenToolbar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_person_information_head) {
            // A new popup is built on every tap, replacing the earlier reference that the popup
            // listener and gotoClipActivity use.
            mSelectPhotoPopWindow = new SelectPhotoPopWindow(this);
            mSelectPhotoPopWindow.showPopupWindow(v);
            mSelectPhotoPopWindow.setOnClickListener(onclick);
        }
    }

    /**
     * 显示弹框
     */

    private void onDenyPermission() {

        // Called when a permission is refused or the camera cannot start; it shows the base class
        // popup with the camera and head-portrait texts.
        showPopupWindows(getString(R.string.camera), getString(R.string.upload_head_portrait));

    }

    private void showGallery() {

        // On grant, the callback re-enters showGallery, which then passes this check and opens the
        // picker.
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 108, (@NonNull int[] grantResults) -> {
                        if (Utils.isGranted(grantResults)) {
                            showGallery();
                        } else {
                            onDenyPermission();
                        }
                    });
        } else {
            // Single-image picker; the result arrives in onActivityResult with request code 107.
            Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .theme(R.style.Matisse_Dracula_HiClass).countable(false)
                    .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                    .maxSelectable(1)
                    .originalEnable(true)
                    .maxOriginalSize(10)
                    .spanCount(4)
                    .imageEngine(new PicassoEngine())
                    .forResult(107);
        }
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks if no popup has been created yet.
            if (mSelectPhotoPopWindow == null) {
                return;
            }

            if (v.getId() == R.id.tv_photo) {
                // The camera needs all three permissions; if any is missing, all three are
                // requested and toCamera runs only when every one is granted.
                if (!checkPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE, (@NonNull int[] grantResults) -> {
                                if (Utils.isGranted(grantResults)) {
                                    toCamera();
                                } else {
                                    onDenyPermission();
                                }
                            });
                } else {
                    toCamera();
                }
            } else if (v.getId() == R.id.tv_album) {
                showGallery();
            } else {
                // Any other view in the popup, such as a cancel item, just closes it.
                mSelectPhotoPopWindow.close();
            }
        }
    };


    private void toCamera() {
        try {
            // A fresh MediaStoreCompat is made each time so its current photo Uri and path belong
            // to this capture. The authority is the package name plus ".fileProvider". Any
            // Throwable, such as no camera app, is logged and handled like a denial.
            mMediaStoreCompat = new MediaStoreCompat(this);
            mMediaStoreCompat.setCaptureStrategy(new CaptureStrategy(true, getPackageName() + ".fileProvider", "test"));
            mMediaStoreCompat.dispatchCaptureIntent(this, READ_EXTERNAL_STORAGE_REQUEST_CODE);
        } catch (Throwable e) {
            Log.e("toCamera", "error:", e);
            onDenyPermission();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMediaStoreCompat != null) {
            // Saves the capture target so the result can still be found if the activity is
            // recreated while the camera is open.
            outState.putParcelable("camera_photo_uri", mMediaStoreCompat.getCurrentPhotoUri());
            outState.putString("camera_photo_path", mMediaStoreCompat.getCurrentPhotoPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCameraPhotoUri = savedInstanceState.getParcelable("camera_photo_uri");
        mCameraPhotoPath = savedInstanceState.getString("camera_photo_path");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Prefers the live MediaStoreCompat and falls back to the values restored in
                // onRestoreInstanceState.
                Uri currentPhotoUri = mMediaStoreCompat != null ? mMediaStoreCompat.getCurrentPhotoUri() : mCameraPhotoUri;
                String currentPhotoPath = mMediaStoreCompat != null ? mMediaStoreCompat.getCurrentPhotoPath() : mCameraPhotoPath;
                gotoClipActivity(currentPhotoUri, currentPhotoPath);
            }
        } else if (requestCode == 107) {
            if (resultCode == RESULT_OK) {
                if (Matisse.obtainResult(data) == null) {
                    return;
                }
                if (Matisse.obtainPathResult(data) == null) {
                    return;
                }
                // maxSelectable(1) limits the selection to one image, so the first Uri and path
                // are the picked image.
                gotoClipActivity(Matisse.obtainResult(data).get(0), Matisse.obtainPathResult(data).get(0));
            }
        } else if (requestCode == 108) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                // ClipImageActivity returns the cropped image as a Uri, which is resolved to a
                // file path before it is decoded and uploaded.
                String cropImagePath =
                        StringVerifyUtil.verifyNonNullString(FileUtil.getRealFilePathFromUri(getApplicationContext(), uri));

                if (!TextUtils.isEmpty(cropImagePath)) {
                    // The cropped bitmap is shown right away, before the upload finishes.
                    Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
                    mIvHead.setImageBitmap(bitMap);

                    List<String> pathList = new ArrayList<>();
                    pathList.add(cropImagePath);
                    uploadImgProcess(pathList);
                }
            }
        }

    }

    public void gotoClipActivity(Uri uri, String path) {


        // A null Uri does nothing and leaves the popup open.
        if (uri == null) {
            return;
        }
        if (mSelectPhotoPopWindow != null) {
            if (mSelectPhotoPopWindow.isShow()) {
                mSelectPhotoPopWindow.close();
            }
        }
        // The crop result comes back under request code 108 and is handled in onActivityResult.
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.setData(uri);
        intent.putExtra(PATH, path);

        startActivityForResult(intent, 108);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // UPLOAD_SUCCESS leaves the waiting view visible; the update step that follows hides
            // it.
            case UPLOAD_SUCCESS:
                updatePersonInfoData(mUrl);
                break;
            case UPDATE_SUCCESS:
                mUploadWaiting.setVisibility(View.GONE);
                Toast.makeText(this, getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                break;
            case UPDATE_FEILD:
            case UPLOAD_FEILD:
                mUploadWaiting.setVisibility(View.GONE);
                Toast.makeText(this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


    private void updatePersonInfoData(String url) {

        RequestUtil.getInstance().updatePersonInfo(this, url, new RequestUtil.RequestCallback<UpdatePersonInfoModel.DataBean>() {
            @Override
            public void success(UpdatePersonInfoModel.DataBean result) {
                if (isFinishing()) {
                    return;
                }
                // When the server awards points, the toast shows the point count and hides the
                // waiting view here. Otherwise UPDATE_SUCCESS shows the plain success toast.
                if (result != null && result.getPoints()>0) {
                    mUploadWaiting.setVisibility(View.GONE);
                    Toast.makeText(PersonInformationActivity.this, getResources().getString(R.string.tv_head_upload,result.getPoints()), Toast.LENGTH_SHORT).show();
                } else {
                    sendEmptyMessage(UPDATE_SUCCESS);
                }
            }

            @Override
            public void fail(int errorCode, String msg) {
                if (isFinishing()) {
                    return;
                }
                sendEmptyMessage(UPDATE_FEILD);
            }
        });
    }

    /*
     * 图片上传处理
     * */
    private void uploadImgProcess(List<String> path) {
        // Shown until a success or failure message, or the points toast, hides it.
        mUploadWaiting.setVisibility(View.VISIBLE);
        UploadFileUtil.getInstance().uploadFiles(this, path,mImgSize, 1, new UploadFileUtil.CallBack() {
            @Override
            public void sucess(String result) {
                try {
                    // The result is read as a JSON array; the first element's "fileUrl" becomes
                    // mUrl. An empty array or bad JSON posts UPLOAD_FEILD.
                    JSONArray jo = new JSONArray(result);
                    if (jo.length() > 0) {
                        JSONObject jsonObject = jo.optJSONObject(0);
                        mUrl = jsonObject.optString("fileUrl");
                        sendEmptyMessage(UPLOAD_SUCCESS);
                    } else {
                        sendEmptyMessage(UPLOAD_FEILD);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendEmptyMessage(UPLOAD_FEILD);
                }


            }

            @Override
            public void fail(String result, int sucessCount, int errorCount, int largeCount) {
                sendEmptyMessage(UPLOAD_FEILD);
            }
        });
    }
}
