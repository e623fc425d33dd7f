/*
 * Builds a shareable card for a training ranking and hands it to the system share sheet as a PNG
 * image. start stores the training data and rank in static fields, and onCreate reads them to fill
 * the card with the user's name and avatar, the training name, the date range and a rank message.
 * Tapping share calls saveCache, which renders the card layout into a bitmap and writes it to the
 * Downloads directory. The click handler then wraps the file in a share Intent whose Uri form
 * depends on the Android version.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.TrainingDetailResult;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.io.File;
import java.io.FileOutputStream;

public class TrainingShareActivity extends BaseCompatActivity {

    private CommonTitleWhiteView mCtContent;

    private LinearLayout mLlShareContent;

    private ImageView mIvHead;

    private TextView mTvName;

    private TextView mTvTaskName;

    private TextView mTvTime;

    private TextView mTvRank;

    private TextView mTvRankDesc;

    private TextView mTvShare;

    private Context mContext = this;

    /**
     * Set by start and read in onCreate, so start must run before the activity is created; when it
     * is null the card shows only the title and rank.
     */
    private static TrainingDetailResult.Data sData;

    /**
     * The rank shown on the card; it also picks the message: 1 and 2 get their own strings, and
     * every other value, 0 or negative included, gets the extra message.
     */
    private static int sPosition;

    public static void start(Context context, TrainingDetailResult.Data info, int position) {
        sData = info;
        sPosition = position;
        context.startActivity(new Intent(context, TrainingShareActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_share);
        mCtContent = findViewById(R.id.ct_content);
        mLlShareContent = findViewById(R.id.ll_share_content);
        mIvHead = findViewById(R.id.iv_head);
        mTvName = findViewById(R.id.tv_name);
        mTvTaskName = findViewById(R.id.tv_task_name);
        mTvTime = findViewById(R.id.tv_time);
        mTvRank = findViewById(R.id.tv_rank);
        mTvRankDesc = findViewById(R.id.tv_rank_desc);
        mTvShare = findViewById(R.id.tv_share);

        mCtContent.setTitle(getString(R.string.training_share));
        mTvRank.setText(String.valueOf(sPosition));

        if (sData != null) {
            String customerName = SPUtil.getInstance().getCustomerName();
            // The avatar loads from the stored customer picture URL with a placeholder; if loading
            // fails, the error drawable built from the customer name is shown instead.
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(TrainingShareActivity.this).load(SPUtil.getInstance().getCustomerPic()).placeholder(R.drawable.shape_placeholder_bg);

            drawableRequestBuilder.error(ImageUtil.getNameDefaultHead(customerName)).into(mIvHead);
            mTvName.setText(customerName);
            mTvTaskName.setText(sData.getTrainName());
            mTvTime.setText(getString(R.string.from_to_s_s, TimeUtil.getMonthDate(sData.getStartTime()), TimeUtil.getMonthDate(sData.getEndTime())));
            String descString;
            switch (sPosition) {
                case 1:
                    descString = getString(R.string.first_desc);
                    break;
                case 2:
                    descString = getString(R.string.second_desc);
                    break;
                default:
                    descString = getString(R.string.extra_desc);
                    break;
            }
            mTvRankDesc.setText(descString);

            // The share handler is set only inside the sData check, so with no data the share
            // button does nothing.
            mTvShare.setOnClickListener(view -> {

                // A null path means writing the PNG failed, so no share sheet is opened.
                String path = saveCache();
                if (path == null) {
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileProvider", new File(path));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                }
                // Wrapping the Intent in a chooser makes the user pick the target app each time.
                shareIntent = Intent.createChooser(shareIntent, getResources().getString(R.string.share_title));
                startActivity(shareIntent);
            });
        }
    }

    /**
     * Renders mLlShareContent to a bitmap and writes it as a full-quality PNG; returns the file's
     * absolute path, or null if opening or writing the file throws.
     */
    private String saveCache() {
        mLlShareContent.setDrawingCacheEnabled(true);
        // Destroying the cache right after enabling it makes getDrawingCache redraw the view as it
        // looks now rather than return an older bitmap.
        mLlShareContent.destroyDrawingCache();

        Bitmap bitmap = mLlShareContent.getDrawingCache();
        // The millisecond timestamp makes each name unique, e.g. 12345 gives
        // ".../Download/training12345.png" under external storage.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator +
                Environment.DIRECTORY_DOWNLOADS +
                File.separator +
                "training" +
                System.currentTimeMillis() + ".png";
        File fileImage = new File(filePath);
        try {
            if (fileImage.exists()) {
                fileImage.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // try-with-resources closes the stream whether compress succeeds or throws.
        try (FileOutputStream fos = new FileOutputStream(fileImage)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception ignored) {
            filePath = null;
        }
        // The cache is released and the bitmap recycled once written, so the file is the only copy
        // kept.
        mLlShareContent.destroyDrawingCache();
        bitmap.recycle();
        return filePath;
    }
}
