/*
 * Drives the screen where a student writes and submits a homework answer made of text plus
 * picture, video and audio attachments. onCreate wires the views and reads the job, work and train
 * ids from the launching intent, then fetches the job details; their limits and allowed types
 * decide which attachment buttons show and what the media picker offers. Attachments come from the
 * gallery picker, the photo and video camera and the record dialog; each one joins mAttachments
 * with its local path and starts an upload whose callback swaps in the server url, size and name.
 * Per-type counters track added items and are lowered by the grid's delete listener and by failed
 * batch uploads. Submitting checks counts and the minimum text length, then hands off to
 * JobSummitDialog, whose confirm button sets the result and finishes.
 */
package com.zalmevik.hiclass.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.AttachGridAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.AttachModel;
import com.zalmevik.hiclass.model.HomeworkDetailResult;
import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.FileUtil;
import com.zalmevik.hiclass.util.GifSizeFilter;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.UploadFileUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.ImageZoomViewPager;
import com.zalmevik.hiclass.view.JobBackDialog;
import com.zalmevik.hiclass.view.JobSummitDialog;
import com.zalmevik.hiclass.view.RecordDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Do homework
 */
public class DoHomeworkActivity extends BaseCompatActivity implements View.OnClickListener, TextWatcher {
    /**
     * Tokens that can appear in the comma-separated job types string; supportSummitMode maps each
     * one to the ATTACH_TYPE constant with the same number.
     */
    private static final String SUPPORT_VIDEO = "1";
    private static final String SUPPORT_AUDIO = "2";
    private static final String SUPPORT_TEXT = "3";
    private static final String SUPPORT_PIC = "4";
    private static final int MODE_ALL = 0;
    //Attachment types
    private static final int ATTACH_TYPE_VIDEO = 1;
    /**
     * Attachment type codes stored on each AttachModel.Attachments; the counters, limit checks and
     * zoom filter all branch on them, and the delete listener and maxSummitFail count only video,
     * audio and picture.
     */
    private static final int ATTACH_TYPE_AUDIO = 2;
    private static final int ATTACH_TYPE_TEXT = 3;
    private static final int ATTACH_TYPE_PIC = 4;
    private static final int MODE_PIC = 5;
    //Task Id
    public static final String JOB_ID = "jobId";
    //Status returned to the calling page
    public static final String RETURN_STATUS = "returnStatus";
    public static final String WORK_ID = "workId";
    public static final String TRAIN_ID = "trainId";
    //Task reset
    public static final String JOB_RESET = "jonReset";
    /**
     * Layout weight given to the grid and the four attachment buttons when the text editor is
     * hidden, so they share the row evenly.
     */
    public static final float WEIGHT = 1.0f;

    /**
     * Passed to the grid adapter at construction; it stays MODE_ALL in this class.
     */
    private int mJobSummitMode = MODE_ALL;

    private long mJobId;
    private ImageView mBack;
    private TextView mSummit;
    private EditText mHomeworkText;
    private TextView mTextNumber;
    private TextView mSuggestText;
    private LinearLayout mAddAnnex;
    private ImageView mAnnexPicture;
    private GridView mAnnexView;
    private LinearLayout mAttachSuggest;
    private AttachGridAdapter mAdapter;
    private HomeworkDetailResult mHomeworkDetailResult = new HomeworkDetailResult();
    /**
     * The one list of attachments shown in the grid, counted by the limit checks and handed to the
     * submit model; the activity mutates it and then calls notifyDataSetChanged.
     */
    private List<AttachModel.Attachments> mAttachments = new ArrayList<>();
    private HomeworkDetailResult.Data mData;
    private AttachModel mAttachModel = new AttachModel();
    /**
     * Upload callbacks post through this main-looper handler so their view and list changes run on
     * the UI thread whatever thread the uploader calls back on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Media types offered by the picker and whether it shows one media type only; both are set
     * from the supported job types in supportSummitMode.
     */
    private Set<MimeType> mMimeTypes;
    private MediaStoreCompat mMediaStoreCompat;
    private boolean mSingleMedia = false;
    private ImageView mAnnexVideo;
    private LinearLayout mEditJobModel;
    private ImageView mAnnexRecord;
    /**
     * Largest selection the gallery picker allows. It stays 0 unless pictures or video are
     * supported, and showGallery does nothing below 1.
     */
    private int maxSelect;
    /**
     * Current length of the editor text, kept up to date by afterTextChanged and compared with
     * mTextNumMin on submit.
     */
    private int mInputCount;
    private String mJobTypes;
    private long mPicSizeMax;
    /**
     * Initial video size limit used until the job details replace it.
     */
    private long mVideoSizeMax = 200;
    private long mAudioSizeMax;
    private int mTextNumMin;
    /**
     * A value of 1 makes submit report the unreviewed status; any other value reports finished.
     */
    private int mReviewFlag;
    private long mWorkId;
    private int mPicNumMax;
    private int mVideoNumMax;
    private int mAudioNumMax;
    private int mAudioTime;
    private long mTrainId;
    private ImageView mAnnexPhoto;
    private LinearLayout mPageShow;
    private ImageZoomViewPager mImageZoom;
    private String mReminderStr;
    private int mImgCurrentCount = 0;
    private boolean mIsResetEdit = false;
    /**
     * Counts of attachments added in this session per type. Each add path raises the counter first
     * and lowers it again when the limit is passed; attachments restored by jobResetEdit are not
     * counted here.
     */
    private int mAddPicNumber = 0;
    private int mAddVideoNumber = 0;
    private int mAddAudioNumber = 0;
    /**
     * Full-screen waiting overlay shown while uploads run; it is made clickable in initView so it
     * takes touches away from the page behind it.
     */
    private View mUploadWaiting;
    /**
     * Number of batch uploads still waiting for a callback. Each start raises it and each success
     * or failure lowers it, and the overlay hides when it reaches 0.
     */
    private int mBatchUploadCount = 0;
    /**
     * Position-to-url snapshot of mAttachments, cleared when a gallery selection arrives and
     * refilled after each batch upload success; isHasLocalUrl reads it.
     */
    Map<Integer, String> urlMap = new HashMap<>();
    /**
     * Single toast reused for upload successes, so quick successive uploads replace the text
     * instead of queuing several toasts.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData because the detail request's callback writes into the
        // views found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_homework);
        initView();
        initData();
    }

    private void initView() {
        mUploadWaiting = findViewById(R.id.uploadWaiting);
        // A clickable view consumes touch events, so while the overlay is visible taps do not
        // reach the buttons underneath.
        mUploadWaiting.setClickable(true);
        mBack = findViewById(R.id.iv_page_back);
        mSummit = findViewById(R.id.tv_homework_summit);
        mHomeworkText = findViewById(R.id.et_homework_text);
        mTextNumber = findViewById(R.id.tv_edit_number);
        mAddAnnex = findViewById(R.id.ll_add_annex);
        mAnnexPicture = findViewById(R.id.iv_annex_picture);
        mAnnexPhoto = findViewById(R.id.iv_annex_photo);
        mAnnexVideo = findViewById(R.id.iv_annex_video);
        mAnnexRecord = findViewById(R.id.iv_annex_record);
        mEditJobModel = findViewById(R.id.ll_edit_text);
        mAnnexView = findViewById(R.id.gv_annex);
        mAttachSuggest = findViewById(R.id.ll_homework_suggest);
        mSuggestText = findViewById(R.id.tv_attach_warning);
        mPageShow = findViewById(R.id.ll_page);
        mImageZoom = findViewById(R.id.vp_pic_content);
        // The adapter receives the same mAttachments instance the activity later adds to and
        // removes from.
        mAdapter = new AttachGridAdapter(this, mJobSummitMode, mAttachments);
        mAnnexView.setAdapter(mAdapter);
        // Without extras the job, work and train ids stay 0 and the reset flag stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mJobId = bundle.getLong(JOB_ID);
            mWorkId = bundle.getLong(WORK_ID);
            mTrainId = bundle.getLong(TRAIN_ID);
            mIsResetEdit = bundle.getBoolean(JOB_RESET);
        }
        mBack.setOnClickListener(this);
        mSummit.setOnClickListener(this);
        mAnnexPicture.setOnClickListener(this);
        mAnnexPhoto.setOnClickListener(this);
        mAnnexRecord.setOnClickListener(this);
        mAnnexVideo.setOnClickListener(this);
        mHomeworkText.addTextChangedListener(this);
        // A grid tap opens the zoom pager at the tapped position, which showZoom converts to an
        // index among pictures only.
        mAdapter.setItemClickListener(position -> showZoom(position));
        // Only the per-type counters change here; the list itself is not touched in this listener.
        // Text and unknown types change no counter.
        mAdapter.setDelListener(position -> {
            if (mAttachments.get(position).getType() == ATTACH_TYPE_PIC) {
                mAddPicNumber--;
            } else if (mAttachments.get(position).getType() == ATTACH_TYPE_VIDEO) {
                mAddVideoNumber--;
            } else if (mAttachments.get(position).getType() == ATTACH_TYPE_AUDIO) {
                mAddAudioNumber--;
            }
        });
    }

    private void initData() {
        mMediaStoreCompat = new MediaStoreCompat(this);
        // Asynchronous request; every limit below stays 0 (video size stays at its initial value)
        // until it succeeds, and on failure nothing is configured and supportSummitMode never
        // runs.
        RequestUtil.getInstance().getJobDetail(this, mJobId, "" + mTrainId, new RequestUtil.RequestCallback<HomeworkDetailResult.Data>() {
            @Override
            public void success(HomeworkDetailResult.Data result) {
                mHomeworkDetailResult.setData(result);
                mData = mHomeworkDetailResult.getData();
                // If the result carries no data the limits keep their defaults, mJobTypes stays
                // null, and supportSummitMode then leaves the layout unchanged.
                if (mData != null) {
                    mPicNumMax = mData.getPicNumMax();
                    mPicSizeMax = mData.getPicSizeMax();
                    mVideoNumMax = mData.getVideoNumMax();
                    mVideoSizeMax = mData.getVideoSizeMax();
                    mAudioNumMax = mData.getAudioNumMax();
                    mAudioSizeMax = mData.getAudioWebSizeMax();
                    mAudioTime = mData.getAudioAppDurationMax();
                    mTextNumMin = mData.getWordsNumMin();
                    // The counter starts at the full minimum, for example 50 when wordsNumMin is
                    // 50; afterTextChanged lowers it as text is typed.
                    mTextNumber.setText(getResources().getString(R.string.left_numbers, mTextNumMin));
                    mReviewFlag = mData.getReviewFlag();
                    mJobTypes = mData.getJobTypes();
                    // An empty reminder from the server falls back to the built-in reminder
                    // string, which becomes the editor hint.
                    if (TextUtils.isEmpty(mData.getJobReminder())) {
                        mReminderStr = getResources().getString(R.string.job_reminder);
                    } else {
                        mReminderStr = mData.getJobReminder();
                    }
                }
                // Built even when data is missing, in which case all three counts read 0.
                mSuggestText.setText(getResources().getString(R.string.homework_summit_request, mAudioNumMax, mVideoNumMax, mPicNumMax));
                // Layout setup comes before jobResetEdit so the hint and limits are already in
                // place when restored text and attachments appear.
                supportSummitMode(mJobTypes);
                jobResetEdit();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    /**
     * Support summit mode
     *
     * @param jobTypes comma-separated list of the supported job types
     */
    private void supportSummitMode(String jobTypes) {
        // Local flags collect which of the four kinds the job allows; all stay false for a null or
        // empty string, and then nothing below runs.
        boolean mSupportVideo = false;
        boolean mSupportAudio = false;
        boolean mSupportText = false;
        boolean mSupportPic = false;
        int length = jobTypes == null ? 0 : jobTypes.length();
        if (length > 0) {
            String[] jobStatus = jobTypes.substring(0, length).split(",");
            // Tokens must match exactly: " 4" with a space or an unknown token maps to -1 and is
            // ignored. For "1,4" both video and picture become supported.
            for (String status : jobStatus) {
                int type = -1;
                switch (status) {
                    case SUPPORT_VIDEO:
                        type = ATTACH_TYPE_VIDEO;
                        break;
                    case SUPPORT_AUDIO:
                        type = ATTACH_TYPE_AUDIO;
                        break;
                    case SUPPORT_TEXT:
                        type = ATTACH_TYPE_TEXT;
                        break;
                    case SUPPORT_PIC:
                        type = ATTACH_TYPE_PIC;
                        break;
                    default:
                        break;
                }
                switch (type) {
                    case ATTACH_TYPE_VIDEO:
                        mSupportVideo = true;
                        break;
                    case ATTACH_TYPE_AUDIO:
                        mSupportAudio = true;
                        break;
                    case ATTACH_TYPE_TEXT:
                        mSupportText = true;
                        break;
                    case ATTACH_TYPE_PIC:
                        mSupportPic = true;
                        break;
                    default:
                        break;
                }
            }

            // The hint is set only when at least one type was listed, because the whole block sits
            // under length > 0.
            mHomeworkText.setHint(mReminderStr);
            if (mSupportPic || mSupportAudio || mSupportVideo) {
                mAnnexView.setVisibility(View.VISIBLE);
                mAddAnnex.setVisibility(View.VISIBLE);
                mAttachSuggest.setVisibility(View.VISIBLE);
                // Each attachment button is hidden only when its type is missing; the picture and
                // gallery buttons start visible from the layout.
                if (!mSupportAudio) {
                    mAnnexRecord.setVisibility(View.GONE);
                }
                if (!mSupportVideo) {
                    mAnnexVideo.setVisibility(View.GONE);
                }
                if (!mSupportPic) {
                    mAnnexPhoto.setVisibility(View.GONE);
                } else {
                    maxSelect = mPicNumMax;
                }
            }
            //No text input: hide the editor and spread the attachment buttons
            if (!mSupportText) {
                // With no text type the editor row is hidden, and the grid and four buttons get
                // equal weight and the same square size from one dimension resource.
                mAnnexView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        WEIGHT));
                int tailorPix = getResources().getDimensionPixelOffset(R.dimen.webdemen_28);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tailorPix, getResources().getDimensionPixelOffset(R.dimen.webdemen_28), WEIGHT);
                mAnnexPhoto.setLayoutParams(lp);
                mAnnexRecord.setLayoutParams(lp);
                mAnnexVideo.setLayoutParams(lp);
                mAnnexPicture.setLayoutParams(lp);
                mEditJobModel.setVisibility(View.GONE);
            }
            // Picker setup from the allowed media. For "1,4" the third case applies: all media
            // types, both shown together, with maxSelect left at the picture maximum set above.
            // Video alone sets maxSelect to the video maximum.
            if (mSupportPic && !mSupportVideo) {
                mMimeTypes = MimeType.ofImage();
                maxSelect = mPicNumMax;
                mSingleMedia = true;
            }
            if (!mSupportPic && mSupportVideo) {
                mMimeTypes = MimeType.ofVideo();
                maxSelect = mVideoNumMax;
                mSingleMedia = true;
            }
            if (mSupportPic && mSupportVideo) {
                mMimeTypes = MimeType.ofAll();
                mSingleMedia = false;
            }
            // With audio as the only attachment kind, the gallery button is removed because the
            // picker has nothing to offer.
            if (mSupportAudio && !mSupportPic && !mSupportVideo) {
                mAnnexPicture.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_page_back) {
            onBackPressed();
        } else if (id == R.id.tv_homework_summit) {
            // Count limits are checked first, then the text and attachment list are put into the
            // model, and only after that the minimum length.
            if (maxSummitFail()) {
                return;
            }
            //Filter text content characters
            String jobText = UtilTools.stringCovert(mHomeworkText.getText().toString());
            //Attachment list
            mAttachModel.setAttachmentsList(mAttachments);
            // The access token is read at submit time and stored with the attachment list in the
            // model handed to the dialog.
            mAttachModel.setAccessToken(SPUtil.getInstance().getToken());
            // For a minimum of 50 and 20 typed characters the toast asks for 30 more and
            // submission stops.
            if (mInputCount < mTextNumMin) {
                String require = getResources().getString(R.string.job_summit_require, mTextNumMin - mInputCount);
                Toast.makeText(this, require, Toast.LENGTH_SHORT).show();
                return;
            }
            // Submission runs inside JobSummitDialog; this activity reacts only when its confirm
            // button is clicked, returning a status to the caller and closing.
            new JobSummitDialog(this, mWorkId, mJobId, jobText, mReviewFlag, mAttachModel,
                    view -> {
                        if (view.getId() == R.id.btn_confirm) {
                            Intent data = new Intent();
                            //Teacher review: Submitted evaluating
                            if (mReviewFlag == 1) {
                                data.putExtra(RETURN_STATUS, Const.JobKey.RETURN_STATUS_UNREVIEW);
                            } else {
                                //Teacher does not review: Completed
                                data.putExtra(RETURN_STATUS, Const.JobKey.RETURN_STATUS_FINISH);
                            }
                            setResult(Const.JobKey.RESULT_CODE_SUMMIT, data);
                            finish();
                        }
                    }).show();
        } else if (id == R.id.iv_annex_picture) {
            showGallery();
        } else if (id == R.id.iv_annex_photo) {
            showCamera();
        } else if (id == R.id.iv_annex_video) {
            showCameraVideo();
        } else if (id == R.id.iv_annex_record) {
            showRecord();
        }
    }

    /**
     * The number of uploaded attachments exceeds the maximum, and the submission fails
     *
     * @return true if a limit is exceeded
     */
    private boolean maxSummitFail() {
        // Counts the whole list, including restored attachments, by type; text attachments are
        // ignored.
        int videoNum = 0;
        int picNum = 0;
        int audioNum = 0;
        for (int i = 0; i < mAttachments.size(); i++) {
            if (mAttachments.get(i).getType() == ATTACH_TYPE_VIDEO) {
                videoNum++;
            } else if (mAttachments.get(i).getType() == ATTACH_TYPE_AUDIO) {
                audioNum++;
            } else if (mAttachments.get(i).getType() == ATTACH_TYPE_PIC) {
                picNum++;
            }
        }
        // A maximum of 0 turns the check off for that type. Checks run video, audio, picture, so
        // only the first exceeded limit is reported; for a picture maximum of 3, four pictures
        // stop the submit.
        if (0 != mVideoNumMax && videoNum > mVideoNumMax) {
            Toast.makeText(this, getResources().getString(R.string.video_pass_max, mVideoNumMax), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (0 != mAudioNumMax && audioNum > mAudioNumMax) {
            Toast.makeText(this, getResources().getString(R.string.audio_pass_max, mAudioNumMax), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (0 != mPicNumMax && picNum > mPicNumMax) {
            Toast.makeText(this, getResources().getString(R.string.pic_pass_max, mPicNumMax), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void showZoom(int position) {
        List<AttachModel.Attachments> picAttachments = new ArrayList<>();
        // Converts the grid position into an index among pictures by subtracting every non-picture
        // item before it. For [audio, pic, video, pic] and position 3, two items are skipped,
        // giving index 1, the second picture.
        int mPosition = position;
        if (mAttachments != null) {
            for (int i = 0; i < mAttachments.size(); i++) {
                if (mAttachments.get(i).getType() == ATTACH_TYPE_PIC) {
                    picAttachments.add(mAttachments.get(i));
                } else {
                    if (i < position) {
                        mPosition--;
                    }
                }
            }
        }
        // The pager replaces the page until one of its photos is tapped.
        mImageZoom.setVisibility(View.VISIBLE);
        mPageShow.setVisibility(View.GONE);
        mImageZoom.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return picAttachments.size();
            }

            @Override
            public View instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                // Skips the image load once the activity is finishing, since Glide should not
                // start work for a closing page.
                if (!isFinishing()) {
                    Glide.with(photoView)
                            .load(picAttachments.get(position).getUrl())
                            .into(photoView);
                }
                // Tapping a photo closes the zoom view and brings the page back.
                photoView.setOnClickListener(view -> {
                    mImageZoom.setVisibility(View.GONE);
                    mPageShow.setVisibility(View.VISIBLE);
                });
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        mImageZoom.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Guards the case where the converted index lands past the last picture, for example when
        // there are no pictures at all; the pager then stays at its default page.
        if (mPosition < picAttachments.size()) {
            mImageZoom.setCurrentItem(mPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo capture can come back without RESULT_OK or without data, so request 103 is still
        // handled here whenever the capture path holds a file with a size above 0.
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (requestCode == 103) {
                String path = mMediaStoreCompat.getCurrentPhotoPath();
                double size = FileUtil.getAutoFileOrFilesSize(path);
                if (size > 0) {
                    // Here the limit is tested with mAddPicNumber + 1 before raising the counter,
                    // so a refused photo leaves the counter unchanged.
                    if ((mAddPicNumber + 1) > mPicNumMax) {
                        Toast.makeText(this, getResources().getString(R.string.pic_pass_max, mPicNumMax), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (mPicSizeMax < size) {
                            Toast.makeText(this, getResources().getString(R.string.pic_size_max, mPicSizeMax), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Accepted capture: count it, start its upload, and list it at once with the
                    // local path so the grid shows it during the upload.
                    mAddPicNumber++;
                    AttachModel.Attachments attach = new AttachModel.Attachments();
                    attach.setType(ATTACH_TYPE_PIC);
                    //path Just for display
                    attach.setUrl(path);
                    uploadImgProcess(path, 4, attach, mPicSizeMax);
                    mAttachments.add(attach);
                    mAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        if (requestCode == 103) {//Photograph
            String path = mMediaStoreCompat.getCurrentPhotoPath();
            // This path raises the counter first and lowers it again on either refusal, which ends
            // in the same count as the check above. With a maximum of 3 and three pictures already
            // added, the fourth makes it 4, the toast shows, and the counter returns to 3.
            mAddPicNumber++;
            double size = FileUtil.getAutoFileOrFilesSize(path);
            if (mAddPicNumber > mPicNumMax) {
                Toast.makeText(this, getResources().getString(R.string.pic_pass_max, mPicNumMax), Toast.LENGTH_SHORT).show();
                mAddPicNumber--;
                return;
            } else {
                if (mPicSizeMax < size) {
                    Toast.makeText(this, getResources().getString(R.string.pic_size_max, mPicSizeMax), Toast.LENGTH_SHORT).show();
                    mAddPicNumber--;
                    return;
                }
            }
            AttachModel.Attachments attach = new AttachModel.Attachments();
            attach.setType(ATTACH_TYPE_PIC);
            //path Just for display
            attach.setUrl(path);
            uploadImgProcess(path, 4, attach, mPicSizeMax);
            mAttachments.add(attach);
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == 107) {//Choice of pictures
            // Gallery result. Each path is classed by its lower-cased extension: the listed image
            // extensions count as pictures and everything else as video.
            List<String> paths = Matisse.obtainPathResult(data);
            Map<String, AttachModel.Attachments> upLoadPathsMap = new HashMap<>();
            // The url snapshot starts fresh for every selection and is refilled as its uploads
            // succeed.
            urlMap.clear();
            if (paths == null) {
                return;
            }
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                if (!TextUtils.isEmpty(path)) {
                    AttachModel.Attachments attach = new AttachModel.Attachments();
                    String pathLower = path.toLowerCase();
                    if (pathLower.endsWith(".jpg") ||
                            pathLower.endsWith(".jpeg") ||
                            pathLower.endsWith(".png") ||
                            pathLower.endsWith(".bmp") ||
                            pathLower.endsWith(".gif") ||
                            pathLower.endsWith(".webp")) {
                        mAddPicNumber++;
                        if (mAddPicNumber > mPicNumMax) {
                            mAddPicNumber--;
                            Toast.makeText(this, getResources().getString(R.string.pic_pass_max, mPicNumMax), Toast.LENGTH_SHORT).show();
                            // break stops the loop, so paths after the first over-limit item are
                            // neither added nor uploaded.
                            break;
                        }
                        attach.setType(ATTACH_TYPE_PIC);
                    } else {
                        mAddVideoNumber++;
                        if (mAddVideoNumber > mVideoNumMax) {
                            mAddVideoNumber--;
                            Toast.makeText(this, getResources().getString(R.string.video_pass_max, mVideoNumMax), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        attach.setType(ATTACH_TYPE_VIDEO);
                    }
                    attach.setUrl(path);
                    // Keyed by path, so the attachments are added below in the map's iteration
                    // order, which need not match the selection order.
                    upLoadPathsMap.put(path, attach);
                    if (ATTACH_TYPE_PIC == attach.getType()) {
                        // index is 1-based and total is the full selection size. For three paths
                        // the toasts read 1 of 3, 2 of 3, 3 of 3, and the overlay hides once
                        // every started batch upload has called back.
                        uploadImgListProcess(path, 4, attach, mPicSizeMax, i + 1, paths.size());
                    } else if (ATTACH_TYPE_VIDEO == attach.getType()) {
                        uploadImgListProcess(path, 4, attach, mVideoSizeMax, i + 1, paths.size());
                    }
                }
            }
            // The new attachments join the list only after the loop has started their uploads, so
            // passMaxNumber inside each upload sees only earlier items.
            mAttachments.addAll(upLoadPathsMap.values());
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == 109) {//Shoot video
            // Reads the video capture path from the MediaStoreCompat that showCameraVideo created
            // for this capture.
            String path = mMediaStoreCompat.getCurrentPhotoPath();
            mAddVideoNumber++;
            if (mAddVideoNumber > mVideoNumMax) {
                mAddVideoNumber--;
                Toast.makeText(this, getResources().getString(R.string.video_pass_max, mVideoNumMax), Toast.LENGTH_SHORT).show();
                return;
            }
            AttachModel.Attachments attach = new AttachModel.Attachments();
            attach.setType(ATTACH_TYPE_VIDEO);
            //path Just for display
            attach.setUrl(path);
            // Unlike photos, no local size check runs here; the video size limit goes only to the
            // uploader.
            uploadImgProcess(path, 1, attach, mVideoSizeMax);
            mAttachments.add(attach);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed from the editor on every change, including the setText in jobResetEdit. With
        // a minimum of 50, 20 characters show 30 left and 60 characters show 0, since the value
        // never drops below zero.
        mInputCount = 0;
        String mInput = mHomeworkText.getText().toString();
        if (!TextUtils.isEmpty(mInput)) {
            mInputCount = mInput.length();
        }
        int mShowNumber = Math.max(mTextNumMin - mInputCount, 0);
        mTextNumber.setText(getResources().getString(R.string.left_numbers, mShowNumber));
    }

    @Override
    public void onBackPressed() {
        // Every back action, including the page's back button through onClick, first shows the
        // dialog; leaving happens only when the dialog calls back into the superclass.
        new JobBackDialog(this, view -> DoHomeworkActivity.super.onBackPressed()).show();
    }

    @Override
    protected void onDestroy() {
        // The adapter's player is closed before the superclass tears the activity down.
        mAdapter.closePlayer();
        super.onDestroy();
    }

    public void showGallery() {
        // Returns silently when no picture or video type is allowed, because maxSelect then stays
        // 0.
        if (maxSelect < 1) {
            return;
        }
        // After a grant the method calls itself again so the picker opens; a denial shows the
        // permission popup instead.
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 108, grantResults -> {
                if (Utils.isGranted(grantResults)) {
                    showGallery();
                } else {
                    showPopupWindows(getString(R.string.storage), getString(R.string.do_homework));
                }
            });
        } else {
            // The picker's selection comes back in onActivityResult under request code 107.
            Matisse.from(this)
                    .choose(mMimeTypes)
                    .showSingleMediaType(mSingleMedia)
                    .theme(R.style.Matisse_Dracula_HiClass)
                    .countable(false)
                    .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                    .maxSelectable(maxSelect)
                    .originalEnable(true)
                    .maxOriginalSize(120)
                    .spanCount(4)
                    .imageEngine(new PicassoEngine())
                    .originalSelect(mImgCurrentCount)
                    .forResult(107);
        }
    }

    public void showCamera() {
        // Below Lollipop no runtime permission check is made; the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!checkPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 103, grantResults -> {
                    if (Utils.isGranted(grantResults)) {
                        showCamera();
                    } else {
                        showPopupWindows(getString(R.string.camera_and_storage), getString(R.string.do_homework));
                    }
                });
            } else {
                toCamera();
            }
        } else {
            toCamera();
        }
    }

    private void toCamera() {
        // The capture goes through a file provider under this app's package name; any error while
        // launching the camera is logged and shown as the permission popup.
        try {
            mMediaStoreCompat.setCaptureStrategy(new CaptureStrategy(true, getPackageName() + ".fileProvider", "photo"));
            mMediaStoreCompat.dispatchCaptureIntent(this, 103);
        } catch (Throwable e) {
            Log.e("toCamera", "error:", e);
            showPopupWindows(getString(R.string.camera_and_storage), getString(R.string.do_homework));
        }
    }

    public void showCameraVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!checkPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 109, grantResults -> {
                    if (Utils.isGranted(grantResults)) {
                        showCameraVideo();
                    } else {
                        showPopupWindows(getString(R.string.camera_and_storage), getString(R.string.do_homework));
                    }
                });
            } else {
                // A fresh MediaStoreCompat with the video strategy replaces the shared one, and
                // onActivityResult reads the recorded path from it for request 109.
                mMediaStoreCompat = new MediaStoreCompat(this);
                mMediaStoreCompat.setCaptureStrategy(new CaptureStrategy(true, getPackageName() + ".fileProvider", "video"));
                mMediaStoreCompat.dispatchVideoIntent(this, 109);
            }
        } else {
            mMediaStoreCompat = new MediaStoreCompat(this);
            mMediaStoreCompat.setCaptureStrategy(new CaptureStrategy(true, getPackageName() + ".fileProvider", "video"));
            mMediaStoreCompat.dispatchVideoIntent(this, 109);
        }
    }

    public void showRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Needs both microphone and storage; after a grant the method calls itself again to
            // open the recorder.
            if (!checkPermission(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, 105, grantResults -> {
                    if (Utils.isGranted(grantResults)) {
                        showRecord();
                    } else {
                        showPopupWindows(getString(R.string.microphone_permissions), getString(R.string.do_homework));
                    }
                });
            } else {
                initRecordDialog();
            }
        } else {
            initRecordDialog();
        }
    }

    public void initRecordDialog() {
        // The record dialog gets the app-side duration limit from the job details and hands back
        // the recorded file path, which is then counted, uploaded and listed like the other
        // attachments.
        RecordDialog.showRecordDialog(this, mAudioTime,
                recordFilePath -> {
                    mAddAudioNumber++;
                    // Raised first and lowered on refusal, so with an audio maximum of 2 a third
                    // recording shows the toast and is dropped.
                    if (mAddAudioNumber > mAudioNumMax) {
                        mAddAudioNumber--;
                        Toast.makeText(this, getResources().getString(R.string.audio_pass_max, mAudioNumMax), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AttachModel.Attachments attach = new AttachModel.Attachments();
                    attach.setType(ATTACH_TYPE_AUDIO);
                    attach.setUrl(recordFilePath);
                    uploadImgProcess(recordFilePath, 2, attach, mAudioSizeMax);
                    mAttachments.add(attach);
                    mAdapter.notifyDataSetChanged();
                });
    }

    /**
     * Task reset
     */
    public void jobResetEdit() {
        // Runs only when the caller asked for a reset and details loaded; it refills the editor
        // and the attachment list from the earlier submission.
        if (mIsResetEdit && mData != null) {
            // setText fires afterTextChanged, so mInputCount and the remaining-count label match
            // the restored text.
            mHomeworkText.setText(mData.getTextContent());
            List<HomeworkDetailResult.Attachment> list = mData.getAttachments();
            if (list != null && list.size() > 0) {
                // The list is copied only when the first entry exists and has a url; otherwise no
                // attachments are restored. Restored items keep their server type and url and do
                // not raise the per-type counters.
                if (null != list.get(0) && !TextUtils.isEmpty(list.get(0).getUrl())) {
                    for (int i = 0; i < list.size(); i++) {
                        int jobType = list.get(i).getType();
                        AttachModel.Attachments attach = new AttachModel.Attachments();
                        attach.setType(jobType);
                        attach.setUrl(list.get(i).getUrl());
                        mAttachments.add(attach);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void uploadImgProcess(String path, int mode, AttachModel.Attachments attach, long maxSize) {
        // The limit check runs on the list as it stands before the caller adds this attachment;
        // when it fails no upload starts and no overlay shows.
        if (passMaxNumber()) {
            return;
        }
        // One file per upload, sent with the type's size limit; the overlay stays up until this
        // upload's callback hides it.
        mUploadWaiting.setVisibility(View.VISIBLE);
        List<String> paths = new ArrayList<>();
        paths.add(path);

        UploadFileUtil.getInstance().uploadMediaFiles(this, paths, maxSize, new UploadFileUtil.CallBack() {
            @Override
            public void sucess(String result) {
                // On success the JSON response replaces the local path with the server url and
                // fills size and name; if parsing fails the attachment keeps its local path.
                mHandler.post(() -> {
                    mUploadWaiting.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        long size = jsonObject.optLong("size");
                        String url = jsonObject.optString("url");
                        String name = jsonObject.optString("name");
                        attach.setSize(size);
                        attach.setUrl(url);
                        attach.setName(name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (null == toast) {
                        toast = Toast.makeText(DoHomeworkActivity.this, getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(getResources().getString(R.string.upload_success));
                    }
                    toast.show();
                });
            }

            @Override
            public void fail(String result, int sucessCount, int errorCount, int largeCount) {
                mHandler.post(() -> {
                    mUploadWaiting.setVisibility(View.GONE);
                    // largeCount above 0 means the uploader rejected the file for size, which gets
                    // its own message; other failures share a generic one.
                    if (largeCount > 0) {
                        Toast.makeText(DoHomeworkActivity.this, getResources().getString(R.string.upload_fail_simple_max_size), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DoHomeworkActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void uploadImgListProcess(String path, int mode, AttachModel.Attachments attach, long maxSize, int index, int total) {
        // Same check as the single upload; when it fails the batch counter is not raised, so the
        // overlay logic is unaffected.
        if (passMaxNumber()) {
            return;
        }
        mUploadWaiting.setVisibility(View.VISIBLE);
        // Counting starts before the request so that a fast callback cannot bring the counter to 0
        // while other uploads from the same selection are still pending.
        mBatchUploadCount++;
        List<String> paths = new ArrayList<>();
        paths.add(path);
        UploadFileUtil.getInstance().uploadMediaFiles(this, paths, maxSize, new UploadFileUtil.CallBack() {
            @Override
            public void sucess(String result) {
                mHandler.post(() -> {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        long size = jsonObject.optLong("size");
                        String url = jsonObject.optString("url");
                        String name = jsonObject.optString("name");
                        attach.setSize(size);
                        attach.setUrl(url);
                        attach.setName(name);
                        // After each success the url of every listed attachment is stored by
                        // position; paths not yet replaced by a server url stay visible to
                        // isHasLocalUrl.
                        for (int i = 0; i < mAttachments.size(); i++) {
                            String picUrl = mAttachments.get(i).getUrl();
                            urlMap.put(i, picUrl);
                        }
                        if (--mBatchUploadCount <= 0) {
                            mUploadWaiting.setVisibility(View.GONE);
                        }
                        String toastText = getResources().getString(R.string.upload_success_d, index, total);
                        // A single-file selection uses the plain success text instead of the
                        // numbered form.
                        if (total == 1) {
                            toastText = getResources().getString(R.string.upload_success);
                        }
                        if (null == toast) {
                            toast = Toast.makeText(DoHomeworkActivity.this, toastText, Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(toastText);
                        }
                        toast.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void fail(String result, int sucessCount, int errorCount, int largeCount) {
                mHandler.post(() -> {
                    // The overlay is hidden by the callback that ends the last pending batch
                    // upload, on success or failure.
                    if (--mBatchUploadCount <= 0) {
                        mUploadWaiting.setVisibility(View.GONE);
                    }
                    if (largeCount > 0) {
                        String toastText = getResources().getString(R.string.upload_fail_max_size, index, total);
                        Toast.makeText(DoHomeworkActivity.this, toastText, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DoHomeworkActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                    }
                    // On a failed batch upload the item is removed from the list, its per-type
                    // counter is lowered, and the grid is refreshed.
                    if (mAttachments.remove(attach)) {
                        if (attach.getType() == ATTACH_TYPE_PIC) {
                            mAddPicNumber--;
                        } else if (attach.getType() == ATTACH_TYPE_VIDEO) {
                            mAddVideoNumber--;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                });
            }
        });
    }

    private boolean isHasLocalUrl() {
        boolean isLocalUrl = false;
        for (Map.Entry<Integer, String> entry : urlMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue()) && !entry.getValue().startsWith("https") && !entry.getValue().startsWith("http")) {
                isLocalUrl = true;
                break;
            }
        }
        return isLocalUrl;
    }

    /**
     * Checks whether the attachments exceed the picture, video or audio limits
     */
    public boolean passMaxNumber() {
        // Counts types in list order and stops at the first one past its maximum, showing that
        // type's toast. A maximum of 0 means a single item of that type already fails, unlike
        // maxSummitFail where 0 turns the check off.
        int picNumber = 0, videoNumber = 0, audioNumber = 0;
        // An empty list never fails, so the first attachment of an allowed type always gets
        // through.
        if (null != mAttachments && mAttachments.size() != 0) {
            for (int i = 0; i < mAttachments.size(); i++) {
                int type = mAttachments.get(i).getType();
                if (type == ATTACH_TYPE_PIC) {
                    picNumber++;
                    if (picNumber > mPicNumMax) {
                        Toast.makeText(this, getResources().getString(R.string.pic_pass_max, mPicNumMax), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else if (type == ATTACH_TYPE_VIDEO) {
                    videoNumber++;
                    if (videoNumber > mVideoNumMax) {
                        Toast.makeText(this, getResources().getString(R.string.video_pass_max, mVideoNumMax), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else if (type == ATTACH_TYPE_AUDIO) {
                    audioNumber++;
                    if (audioNumber > mAudioNumMax) {
                        Toast.makeText(this, getResources().getString(R.string.audio_pass_max, mAudioNumMax), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
