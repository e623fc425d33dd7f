/*
 * Renders a ranking share card off screen and saves it as a JPEG image for sharing. The card
 * layout is inflated without being attached to this view, then measured and laid out by hand to
 * the screen width. setShareData fills in the main person and up to three further entries, picks
 * labels by count type and period, starts the avatar loads, measures again and starts a
 * DrawThread. That thread waits 300 ms, draws the laid-out card onto a white bitmap, saves it and
 * compresses it into the public Pictures share folder. It then reports a Uri, or a failure, to the
 * OnDrawListener set beforehand.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CloumRankAdapter;
import com.zalmevik.hiclass.model.RankListResultModel;
import com.zalmevik.hiclass.util.CompressHelper;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.PhoneUtil;
import com.zalmevik.hiclass.util.UriUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * draw PictureView
 */

public class DrawPictureView extends LinearLayout {
    /**
     * Values of mCheckPosition in setShareData: 0 picks the week labels, 1 the month labels, and
     * any other value the year labels.
     */
    private static final int POSITION_ZERO = 0;
    private static final int POSITION_ONE = 1;
    private static final int POSITION_TWO = 2;
    /**
     * mCountType value that selects the column_grade and column_rank_grade strings; 5 selects the
     * time strings, and any other value selects the points strings.
     */
    private static final int COUNT_TYPE = 3;
    /**
     * Row views for list indexes 1 to 3, filled by the fetchItemData methods. Names with no prefix
     * belong to index 1, Se names to index 2 and Th names to index 3.
     */
    TextView mTvName;
    TextView mTvPosition;
    TextView mTvGrade;
    TextView mTvSeName;
    TextView mTvSePosition;
    TextView mTvSeGrade;

    TextView mTvThName;
    TextView mTvThPosition;
    TextView mTvThGrade;
    ImageView mIvNum;// 第一个
    ImageView mIvIcon;
    ImageView mIvSeNum;
    ImageView mIvSeIcon;
    ImageView mIvThNum;
    ImageView mIvThIcon;
    List<RankListResultModel.PersonInfo> mRankList = new ArrayList<>();
    private Context mContext;
    private View mRootView;
    private LinearLayout mViewLl;
    //第一排

    private ImageView mIvTitle;
    //第二排
    private ImageView mIconIv;
    private TextView mNameTv;
    private TextView mPositionTv;
    private TextView mGradeTv;
    private TextView mRankTv;
    private TextView mSignTv;
    private CloumRankAdapter mCloumRdapter;
    //第三排
    private TextView mPersionGradeTv;
    private TextView mPersionGradeRankTv;
    private LinearLayout mRankLl;
    /**
     * Set through setListener and read inside draw on the DrawThread, so its callbacks run on that
     * background thread.
     */
    private OnDrawListener mOnDrawListener;

    /**
     * Measured size of the share layout, taken during construction and taken again once the share
     * data is set.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Screen width from PhoneUtil. It is the width of the final bitmap, the target width for
     * resizeImage and the maximum width for compression.
     */
    private int mPictureWidth;
    /**
     * Copied from mPictureWidth just before compression and passed to the builder as its maximum
     * width.
     */
    private int mFinalCompressPictureWidth;

    public DrawPictureView(Context context) {
        super(context);
        init(context);
    }

    public DrawPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * After this, a draw already in progress skips both callbacks, because draw checks for null
     * before each call.
     */
    public void removeListener() {
        mOnDrawListener = null;
    }

    public void setListener(OnDrawListener listener) {
        mOnDrawListener = listener;
    }

    /**
     * mRootView is inflated with attachToRoot false and is not added as a child here, so the card
     * is only ever rendered through draw.
     */
    private void init(Context context) {
        mContext = context;
        mPictureWidth = PhoneUtil.getPhoneWid(context);
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_draw_layout, this, false);
        initView();
    }

    /**
     * Looks up every card view in mRootView and swaps the title image when UtilTools.isZhiYu() is
     * true. It then measures the still-empty card once, so mWidth and mHeight hold a size before
     * any data arrives.
     */
    private void initView() {
        mIvTitle = mRootView.findViewById(R.id.iv_title);
        if (UtilTools.isZhiYu()) {
            mIvTitle.setImageResource(R.drawable.icon_share_rank_zhiyu);
        }
        mViewLl = (LinearLayout) mRootView.findViewById(R.id.ll_view);

        mIconIv = (ImageView) mRootView.findViewById(R.id.iv_icon);
        mNameTv = (TextView) mRootView.findViewById(R.id.tv_name);
        mPositionTv = (TextView) mRootView.findViewById(R.id.tv_position);
        mGradeTv = (TextView) mRootView.findViewById(R.id.tv_grade);
        mRankTv = (TextView) mRootView.findViewById(R.id.tv_rank);
        mSignTv = (TextView) mRootView.findViewById(R.id.tv_content);

        mPersionGradeTv = (TextView) mRootView.findViewById(R.id.tv_persition_grade);
        mPersionGradeRankTv = (TextView) mRootView.findViewById(R.id.tv_persition_grade_rank);
        //第一名
        mIvNum = mRootView.findViewById(R.id.iv_item_num);
        mIvIcon = mRootView.findViewById(R.id.iv_item_icon);
        mTvName = mRootView.findViewById(R.id.tv_item_name);
        mTvPosition = mRootView.findViewById(R.id.tv_item_position);
        mTvGrade = mRootView.findViewById(R.id.tv_item_grade);
        //第二名
        mIvSeNum = mRootView.findViewById(R.id.iv_second_num);
        mIvSeIcon = mRootView.findViewById(R.id.iv_second_icon);
        mTvSeName = mRootView.findViewById(R.id.tv_second_name);
        mTvSePosition = mRootView.findViewById(R.id.tv_second_position);
        mTvSeGrade = mRootView.findViewById(R.id.tv_second_grade);
        //第三名
        mIvThNum = mRootView.findViewById(R.id.iv_third_num);
        mIvThIcon = mRootView.findViewById(R.id.iv_third_icon);
        mTvThName = mRootView.findViewById(R.id.tv_third_name);
        mTvThPosition = mRootView.findViewById(R.id.tv_third_position);
        mTvThGrade = mRootView.findViewById(R.id.tv_third_grade);

        layoutView(mViewLl);
        mWidth = mViewLl.getMeasuredWidth();
        mHeight = mViewLl.getMeasuredHeight();
    }

    /**
     * Gives v an exact width of the screen width and a height of at most (1 << 30) - 1, the
     * largest size a MeasureSpec can carry, so the card can grow as tall as its content. It then
     * lays v out at its measured size, so draw can render it without a window.
     */
    private void layoutView(View v) {

        int width = PhoneUtil.getPhoneWid(mContext);
        int height = PhoneUtil.getPhoneHei(mContext);
        v.layout(0, 0, width, height);
        int maxWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int maxHeight = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        v.measure(maxWidth, maxHeight);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * 设置分享数据
     *
     * @param mRankShareList
     * @param mCheckPosition
     * @param mCountType
     */
    public void setShareData(List<RankListResultModel.PersonInfo> mRankShareList, int mCheckPosition, int mCountType) {
        // Nothing is filled or drawn for a null or empty list. Element 0 is the person the card is
        // about, and elements 1, 2 and 3 fill the first, second and third rows; the loop stops at
        // index 4. With a list of size 2, only the first row is filled and the other rows stay as
        // inflated.
        if (mRankShareList != null && mRankShareList.size() > 0) {
            RankListResultModel.PersonInfo personInfo = mRankShareList.get(0);
            // 第一名  第二名  第三名
            for (int i = 0; i < mRankShareList.size(); i++) {
                if (i == 4) {
                    break;
                }
                if (i == 1) {
                    fetchItemDataFir(mRankShareList.get(i));

                } else if (i == 2) {
                    fetchItemDataSec(mRankShareList.get(i));

                } else if (i == 3) {
                    fetchItemDataThird(mRankShareList.get(i));
                }
            }
            mNameTv.setText(personInfo.getName());
            mPositionTv.setText(personInfo.getDept());
            //排名
            if (personInfo.getOrderNum() != -1) {
                mRankTv.setText("" + personInfo.getOrderNum());
                mGradeTv.setText(personInfo.getScore());
            } else {
                mRankTv.setText(mContext.getResources().getString(R.string.person_empty));
                mGradeTv.setText(mContext.getResources().getString(R.string.column_grade_empty));
            }
            //积分 智慧时间排名 排行榜
            if (COUNT_TYPE == mCountType) {
                if (mCheckPosition == POSITION_ZERO) {
                    mPersionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_week));
                    mPersionGradeRankTv.setText(mContext.getResources().getString(R.string.column_rank_grade_week));
                } else if (POSITION_ONE == mCheckPosition) {
                    mPersionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_mounth));
                    mPersionGradeRankTv.setText(mContext.getResources().getString(R.string.column_rank_grade_mounth));
                } else {
                    mPersionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_year));
                    mPersionGradeRankTv.setText(mContext.getResources().getString(R.string.column_rank_grade_year));
                }
            } else if (5 == mCountType) {
                if (mCheckPosition == POSITION_ZERO) {
                    mPersionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_time_week));
                    mPersionGradeRankTv.setText(mContext.getResources().getString(R.string.column_rank_time_week));
                } else if (POSITION_ONE == mCheckPosition) {
                    mPersionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_time_mounth));
                    mPersionGradeRankTv.setText(mContext.getResources().getString(R.string.column_rank_time_mounth));
                } else {
                    mPersionGradeTv.setText(mContext.getResources().getString(R.string.column_grade_time_year));
                    mPersionGradeRankTv.setText(mContext.getResources().getString(R.string.column_rank_time_year));
                }
            } else {
                if (mCheckPosition == POSITION_ZERO) {
                    mPersionGradeTv.setText(mContext.getResources().getString(R.string.column_points_time_week));
                    mPersionGradeRankTv.setText(mContext.getResources().getString(R.string.column_rank_points_week));
                } else if (POSITION_ONE == mCheckPosition) {
                    mPersionGradeTv.setText(mContext.getResources().getString(R.string.column_points_time_mounth));
                    mPersionGradeRankTv.setText(mContext.getResources().getString(R.string.column_rank_points_mounth));
                } else {
                    mPersionGradeTv.setText(mContext.getResources().getString(R.string.column_points_time_year));
                    mPersionGradeRankTv.setText(mContext.getResources().getString(R.string.column_rank_points_year));
                }
            }
            //头像设置
            FilletTransformation transformation = new FilletTransformation(4);
            RequestOptions options = new RequestOptions();
            options.error(R.drawable.icon_default_person);
            if (!TextUtils.isEmpty(personInfo.getName())) {
                int imageHeight = getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
                int imageWidth = getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
                options.error(ImageUtil.getNameDefaultHead(personInfo.getName()));
            }
            options.placeholder(R.drawable.shape_placeholder_bg)
                    .skipMemoryCache(true).transform(transformation);
            // Glide is started only for an Activity context that is not finishing; with any other
            // context, the avatar view keeps what the layout shows.
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(personInfo.getPic()).apply(options).into(mIconIv);
            }
            // The card is measured again after the text is set, because names and labels change
            // the height that draw uses for the bitmap.
            layoutView(mViewLl);
            mWidth = mViewLl.getMeasuredWidth();
            mHeight = mViewLl.getMeasuredHeight();
            // Each call starts a fresh thread and replaces mThread; a thread started earlier keeps
            // running.
            startDraw();
        }
    }

    /**
     * 第一名  排行榜-成绩榜
     */
    private void fetchItemDataFir(RankListResultModel.PersonInfo bean) {
        // A null entry leaves this row unchanged. Otherwise the rank image is made visible, the
        // texts are set and the avatar is loaded with the same options as the main avatar.
        if (bean != null) {
            mIvNum.setVisibility(View.VISIBLE);
            mTvName.setText(bean.getName());
            mTvPosition.setText(bean.getDept());
            mTvGrade.setText(bean.getScore());
            FilletTransformation transformation = new FilletTransformation(4);
            RequestOptions options = new RequestOptions();
            options.error(R.drawable.icon_default_person);
            if (!TextUtils.isEmpty(bean.getName())) {
                int imageHeight = getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
                int imageWidth = getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
                options.error(ImageUtil.getNameDefaultHead(bean.getName()));
            }
            options.placeholder(R.drawable.shape_placeholder_bg)
                    .skipMemoryCache(true).transform(transformation);
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(bean.getPic()).apply(options).into(mIvIcon);
            }
        }
    }

    /**
     * 第二名  排行榜-成绩榜
     */
    private void fetchItemDataSec(RankListResultModel.PersonInfo bean) {
        // Same steps as fetchItemDataFir, applied to the second row's views.
        if (bean != null) {
            mIvSeNum.setVisibility(View.VISIBLE);
            mTvSeName.setText(bean.getName());
            mTvSePosition.setText(bean.getDept());
            mTvSeGrade.setText(bean.getScore());
            FilletTransformation transformation = new FilletTransformation(4);
            RequestOptions options = new RequestOptions();
            options.error(R.drawable.icon_default_person);
            if (!TextUtils.isEmpty(bean.getName())) {
                int imageHeight = getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
                int imageWidth = getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
                options.error(ImageUtil.getNameDefaultHead(bean.getName()));
            }
            options.placeholder(R.drawable.shape_placeholder_bg)
                    .skipMemoryCache(true).transform(transformation);

            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(bean.getPic()).apply(options).into(mIvSeIcon);
            }
        }
    }

    /**
     * 第三名  排行榜-成绩榜
     */
    private void fetchItemDataThird(RankListResultModel.PersonInfo bean) {
        // Same steps as fetchItemDataFir, applied to the third row's views.
        if (bean != null) {
            mIvThNum.setVisibility(View.VISIBLE);
            mTvThName.setText(bean.getName());
            mTvThPosition.setText(bean.getDept());
            mTvThGrade.setText(bean.getScore());
            FilletTransformation transformation = new FilletTransformation(4);
            RequestOptions options = new RequestOptions();
            options.error(R.drawable.icon_default_person);
            if (!TextUtils.isEmpty(bean.getName())) {
                int imageHeight = getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
                int imageWidth = getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
                options.error(ImageUtil.getNameDefaultHead(bean.getName()));
            }
            options.placeholder(R.drawable.shape_placeholder_bg)
                    .skipMemoryCache(true).transform(transformation);
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(bean.getPic()).apply(options).into(mIvThIcon);
            }
        }
    }

    /**
     * Most recent drawing thread, replaced by each startDraw call.
     */
    public DrawThread mThread;

    /**
     * Draws using whatever is currently laid out in mViewLl and mHeight, on a new background
     * thread.
     */
    public void startDraw() {
        mThread = new DrawThread();
        mThread.start();
    }

    /**
     * 加载view控件，转为图片
     * <p>
     * ImageUtil.resizeImage进行了大小裁剪实验性处理
     *
     * @param linearLayout
     * @param widthPixels
     * @param heightPixels
     * @return
     */
    private Bitmap getLinearLayoutBitmap(LinearLayout linearLayout, int widthPixels, int heightPixels) {
        // Renders the laid-out layout into a new ARGB_8888 bitmap of the given size, then returns
        // ImageUtil.resizeImage's result for the screen width and the same height.
        Bitmap originBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originBitmap);
         /* 用LinearLayout的layout方法定位位置之后，直接调用draw方法绘制即可 */
        linearLayout.draw(canvas);
        return ImageUtil.resizeImage(originBitmap, mPictureWidth, heightPixels);
    }

    /**
     * Sleeps 300 ms and then calls draw on this background thread. Avatar loads that have not
     * finished by then are missing from the image, and an interrupt only ends the wait early.
     */
    private class DrawThread extends Thread {

        @Override
        public void run() {
            try {
                sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            draw();
        }
    }

    private void draw() {
        Bitmap bitmap = null;
        Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
        try {
            // Full colour takes 4 bytes per pixel: 1080 × 3000 is about 13 MB, while RGB_565
            // halves that. The fallback allocation is not caught, and mHeight must be above zero
            // or creation throws.
            bitmap = Bitmap.createBitmap(mPictureWidth, mHeight, mBitmapConfig); // 保存及操作保持 ARGB_8888
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            mBitmapConfig = Bitmap.Config.RGB_565;
            bitmap = Bitmap.createBitmap(mPictureWidth, mHeight, mBitmapConfig);
        }
        Canvas canvas = new Canvas(bitmap); // 画布
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // mWidth and mPictureWidth both come from the screen width, so the card bitmap covers the
        // white canvas across its full width.
        canvas.drawBitmap(getLinearLayoutBitmap(mViewLl, mWidth, mHeight), 0, 0, paint); // 画主页面控件
        canvas.save();
        canvas.restore();
        invalidate();
        try {
            // ImageUtil saves the bitmap first. The saved file is then recompressed to JPEG at
            // quality 90, capped at the screen width with no height cap, into Pictures/share/
            // under the name from R.string.share_picture. Any exception while saving, compressing
            // or building the Uri leads to onFail.
            String picPath = ImageUtil.saveBitmapBackPath(bitmap);
            mFinalCompressPictureWidth = mPictureWidth;
            File file = new CompressHelper.Builder(mContext)
                    .setMaxWidth(mFinalCompressPictureWidth)
                    .setMaxHeight(Integer.MAX_VALUE)
                    .setQuality(90)
                    .setFileName(mContext.getResources().getString(R.string.share_picture))
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/share/")
                    .build()
                    .compressToFile(new File(picPath));
            String filePath = file.getAbsolutePath();
            // Both callbacks run on the DrawThread rather than the main thread, so a listener has
            // to move any view work to the main thread itself.
            if (mOnDrawListener != null) {
                Uri uri = fetPictureUri(filePath);
                mOnDrawListener.onSuccess(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mOnDrawListener != null) {
                mOnDrawListener.onFail();
            }
        }
    }

    private Uri fetPictureUri(String path) {
        path = StringVerifyUtil.verifyNonNullString(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.parse("file://" + path);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return UriUtils.getFileUri(mContext, "*/*", new File(path));
        } else {
            return Uri.parse("file://" + path);
        }
    }

    /**
     * Receives the shared image Uri or a failure, once for each draw that reaches the save step.
     */
    public interface OnDrawListener {
        void onSuccess(Uri uri);

        void onFail();
    }

}
