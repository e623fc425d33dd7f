/*
 * Hosts a ColumnFragment configured with the count type and time from the intent, and lets the
 * user share a drawn picture of the fragment's selected entry. The right action-bar text checks
 * storage write permission, then calls starDrawPicture and showDialog. The draw's success callback
 * builds mShareIntent for the image URI, and showDialog opens a ColumuShareDialog. When that
 * dialog reports share and mShareIntent exists, it closes and posts SHARE_BOTTOM_SHOW, which
 * onHandleMessage turns into a ShareBottomDialog. Picking an app there points mShareIntent at that
 * app's package and class and starts it. mCheckPosition == -1 in the fragment means no entry is
 * selected, and both share steps then return early.
 */
package com.zalmevik.hiclass.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseActivity;
import com.zalmevik.hiclass.fragment.ColumnFragment;
import com.zalmevik.hiclass.model.ShareBean;
import com.zalmevik.hiclass.util.ShareByUriUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.ColumuShareDialog;
import com.zalmevik.hiclass.view.CustomActionBar;
import com.zalmevik.hiclass.view.DrawPictureView;
import com.zalmevik.hiclass.view.ShareBottomDialog;

public class ColumnActivity extends BaseActivity implements ShareBottomDialog.OnItemClickListener {

    private static final String TAG = ColumnActivity.class.getSimpleName();
    private ColumnFragment mColumnFragment;
    CustomActionBar mCustomActionBar;
    private Intent mShareIntent;
    private DrawPictureView mDrawPictureView;
    public final static String COUNT_TIME = "COUNT_TIME";
    public final static String COUNT_TYPE = "COUNT_TYPE";
    public final static int SHARE_BOTTOM_SHOW = 0x9996;
    private Dialog mShareBottomDialog = null;
    private ColumuShareDialog mShareDialog;
    /**
     * Defaults used when the intent lacks the extras: type 3, time 0. Both are passed to the
     * fragment, and the type also goes to the drawing and the share dialog.
     */
    private int mCountType = 3;
    private int mCountTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras and the draw view are set up before super.onCreate, so these fields already
        // hold their values before any base-class lifecycle work runs.
        mCountType = getIntent().getIntExtra(COUNT_TYPE, 3);
        mCountTime = getIntent().getIntExtra(COUNT_TIME, 0);
        mDrawPictureView = new DrawPictureView(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_column;
    }

    @Override
    protected void initView() {
        mCustomActionBar = findViewById(R.id.title_bar);
        mColumnFragment = new ColumnFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(COUNT_TYPE, mCountType);
        bundle.putInt(COUNT_TIME, mCountTime);
        mColumnFragment.setArguments(bundle);
        // commit() only schedules the add; the fragment's share fields are read later, from click
        // handlers.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, mColumnFragment).commit();
        mCustomActionBar.setLeftImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCustomActionBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission request code 111. On grant, the same two steps run as in the
                // already-granted branch; on denial, a popup built from the storage and
                // column_show strings is shown instead.
                if (PackageManager.PERMISSION_GRANTED != checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111, grantResult -> {
                        if (Utils.isGranted(grantResult)) {
                            // Drawing and the dialog start together; mShareIntent is set only once
                            // the draw succeeds, which onShareCallBack checks before going
                            // further.
                            starDrawPicture();
                            showDialog();
                        } else {
                            showPopupWindows(getString(R.string.storage), getString(R.string.column_show));
                        }

                    });
                } else {
                    starDrawPicture();
                    showDialog();
                }
            }
        });
        // When fetchLess is false the right text is recoloured to color_8000BED7; when it is true
        // the colour is left unchanged.
        mColumnFragment.setOnRankDataFetchCallbackListener(fetchLess -> {
            if (!fetchLess) {
                TextView rightTextView = mCustomActionBar.getRightTextView();
                if (rightTextView != null) {
                    rightTextView.setTextColor(getResources().getColor(R.color.color_8000BED7));
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        if (message.what == SHARE_BOTTOM_SHOW) {
            showShareBottomDialog();
        }
    }

    private void starDrawPicture() {
        // Nothing is drawn without a share list or with no selection (-1). The drawing then never
        // succeeds, so sharing stays blocked.
        if (mColumnFragment == null || mColumnFragment.mRankShareList == null || -1 == mColumnFragment.mCheckPosition) {
            return;
        }
        mDrawPictureView.setListener(new DrawPictureView.OnDrawListener() {
            @Override
            public void onSuccess(Uri uri) {
                // Replaces any earlier intent, so sharing uses the newest drawn image. On onFail
                // the previous intent, if any, is kept.
                mShareIntent = new ShareByUriUtil.Builder(ColumnActivity.this)
                        .setContentType("image/*")
                        .setShareFileUri(uri)
                        .setTitle(getResources().getString(R.string.share_pic))
                        .build().getShareIntent();
            }

            @Override
            public void onFail() {
                Log.e(TAG, "Draw failed");
            }
        });
        mDrawPictureView.setShareData(mColumnFragment.mRankShareList, mColumnFragment.mCheckPosition, mCountType);
    }

    private void showDialog() {
        if (mColumnFragment == null || null == mColumnFragment.mOwnerInfo || -1 == mColumnFragment.mCheckPosition) {
            return;
        }
        // A new dialog is built on each call and replaces the earlier reference; closeDialog acts
        // only on the latest one.
        mShareDialog = new ColumuShareDialog.Builder(this, onShareListener).create(mColumnFragment.mOwnerInfo, mColumnFragment.mCheckPosition, mCountType);
        mShareDialog.show();
    }

    private void closeDialog() {
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

    ColumuShareDialog.OnShareListener onShareListener = new ColumuShareDialog.OnShareListener() {
        @Override
        public void onShareCallBack() {
            // If no draw has succeeded yet, tapping share does nothing and the dialog stays open.
            if (mShareIntent != null) {
                closeDialog();
                sendEmptyMessage(SHARE_BOTTOM_SHOW);
            }
        }

        @Override
        public void onColseCallBack() {
            closeDialog();
        }
    };

    private void showShareBottomDialog() {
        // The bottom dialog is built once and reused; later calls only show it again if it is
        // hidden.
        if (null != mShareBottomDialog) {
            if (!mShareBottomDialog.isShowing()) {
                mShareBottomDialog.show();
            }
        } else {
            mShareBottomDialog = new ShareBottomDialog(this);
            ((ShareBottomDialog) mShareBottomDialog).setOnItemClickListener(this);
            mShareBottomDialog.show();
        }
    }

    @Override
    public void onBottomDialogHide() {
        if (mShareBottomDialog != null && mShareBottomDialog.isShowing()) {
            mShareBottomDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(ShareBean shareBean) {
        // mShareIntent is non-null here, because in this class the bottom dialog opens only after
        // onShareCallBack found it set, and nothing here resets it to null.
        mShareIntent.setComponent(new ComponentName(shareBean.getPackageName(), shareBean.getClassName()));
        startActivity(mShareIntent);
        if (mShareBottomDialog != null && mShareBottomDialog.isShowing()) {
            mShareBottomDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mDrawPictureView) {
            // Detaches the draw listener, whose callbacks reference this activity.
            mDrawPictureView.removeListener();
        }
    }
}
