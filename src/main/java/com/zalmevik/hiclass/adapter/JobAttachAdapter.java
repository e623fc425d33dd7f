/*
 * Shows a job's attachments as tiles and handles taps by type. Type 4 tiles load their picture
 * through Glide and report the tap to the registered listener. Type 1 tiles open the URL in a
 * video viewer through MediaUtil, and type 2 tiles play the URL with a SuperMediaManager. Other
 * types show an empty tile and do nothing on tap. The audio player lives in a field, so each later
 * tap, or a call to closePlayer, releases it first.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.AttachModel;
import com.zalmevik.hiclass.util.MediaUtil;
import com.zalmevik.hiclass.util.SuperMediaManager;

import java.util.List;

public class JobAttachAdapter extends BaseAdapter {
    private Context mContext;
    private List<AttachModel.Attachments> mAttachList;
    private static final int ATTACH_TYPE_VIDEO = 1;
    private static final int ATTACH_TYPE_AUDIO = 2;
    private static final int ATTACH_TYPE_TEXT = 3;
    private static final int ATTACH_TYPE_PIC = 4;

    /**
     * A new instance is created on each audio tap; only the latest one is kept, and that is the
     * one closePlayer releases.
     */
    private SuperMediaManager mSuperMediaManager;

    public JobAttachAdapter(Context context, List<AttachModel.Attachments> attachList) {
        this.mContext = context;
        this.mAttachList = attachList;
    }

    @Override
    public int getCount() {
        return mAttachList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAttachList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("JobAttachAdapter", "getView: " + mAttachList.get(position).getUrl());
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_job_attach, null);
            mViewHolder = new ViewHolder();
            convertView.setTag(mViewHolder);
        } else
            mViewHolder = (ViewHolder) convertView.getTag();


        // The image view is looked up again on every bind, not once at creation.
        mViewHolder.mAttachPic = (ImageView) convertView.findViewById(R.id.iv_attach_pic);
        // Cancelling any pending Glide load and clearing the drawable stops a recycled tile from
        // showing the previous attachment's picture, or receiving it late.
        Glide.with(mContext).clear(mViewHolder.mAttachPic);
        mViewHolder.mAttachPic.setImageDrawable(null);

        if (mAttachList.get(position).getType() == ATTACH_TYPE_VIDEO)
            mViewHolder.mAttachPic.setImageResource(R.drawable.ic_type_video);
        else if (mAttachList.get(position).getType() == ATTACH_TYPE_AUDIO)
            mViewHolder.mAttachPic.setImageResource(R.drawable.ic_type_audio);
        else if (mAttachList.get(position).getType() == ATTACH_TYPE_PIC) {
            if (mAttachList.get(position).getUrl() != null) {
                // Glide starts only when the context is an Activity that is not finishing. With
                // any other context, a picture tile stays empty.
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    Glide.with(mContext).load(mAttachList.get(position).getUrl()).into(mViewHolder.mAttachPic);
                }
            }
        }
        // The listener captures this bind's position, and the attachment at that index is read
        // again when the tap happens.
        convertView.setOnClickListener(v -> {
            // Any audio still playing is released before the tap is handled, whatever type was
            // tapped.
            closePlayer();
            if (mAttachList.get(position).getType() == ATTACH_TYPE_PIC) {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            } else if (mAttachList.get(position).getType() == ATTACH_TYPE_VIDEO) {
                if (mAttachList.get(position).getUrl() != null) {
                    String filePath = mAttachList.get(position).getUrl();
                    MediaUtil.openMediaResource(filePath, mContext, "video/*");
                }
            } else if (mAttachList.get(position).getType() == ATTACH_TYPE_AUDIO) {
                mSuperMediaManager = new SuperMediaManager();
                if (mSuperMediaManager != null)
                    mSuperMediaManager.play(mAttachList.get(position).getUrl());
            }
        });
        return convertView;
    }

    /**
     * Does nothing before the first audio tap, because the field starts out null.
     */
    public void closePlayer() {
        if (mSuperMediaManager != null)
            mSuperMediaManager.destory();
    }

    static class ViewHolder {
        ImageView mAttachPic;
    }

    private OnClickListener mListener;

    public void setItemClickListener(OnClickListener l) {
        mListener = l;
    }

    /**
     * Receives the list position of a tapped picture attachment; taps on other types never reach
     * it.
     */
    public interface OnClickListener {
        void onClick(int position);
    }
}
