/*
 * Backs a grid of attachments (video, audio, document or picture) for a ListView-style
 * AdapterView. In picture mode one extra trailing tile acts as the add-picture button. getView
 * fills each tile from the attachment's type: icons for video and audio, the image itself for
 * pictures, and a cleared image for documents. Delete taps notify the optional OnDelListener and
 * then remove the item from the shared list. Tile taps send pictures to the OnClickListener, open
 * videos with MediaUtil and play audio through a SuperMediaManager that closePlayer later
 * destroys.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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

public class AttachGridAdapter extends BaseAdapter {
    private List<AttachModel.Attachments> mAttachList;
    private Context mContext;
    private int mSummitMode;
    private OnClickListener mListener;
    private OnDelListener mDelListener;
    /**
     * Holds the player created by the most recent audio tap; closePlayer destroys only this
     * instance.
     */
    public SuperMediaManager mSuperMediaManager;
    /**
     * Submit mode in which the grid gets the extra add-picture tile.
     */
    private static final int MODE_PIC = 5;//从图库选择
    private static final int ATTACH_TYPE_VIDEO = 1;  //视频
    private static final int ATTACH_TYPE_AUDIO = 2;  //音频
    private static final int ATTACH_TYPE_TEXT = 3;   //文档
    private static final int ATTACH_TYPE_PIC = 4;    //图片
    public AttachGridAdapter(Context context, int summitMode, List<AttachModel.Attachments> list) {
        mContext = context;
        this.mSummitMode = summitMode;
        this.mAttachList = list;
    }
    @Override
    public int getCount() {
        // In picture mode the count is one above the list size, e.g. 3 attachments give 4 tiles,
        // with the add tile at position 3.
        if (mSummitMode == MODE_PIC) {
            return mAttachList.size() + 1;
        } else {
            return mAttachList.size();
        }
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
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // Type 0 is an attachment tile; type 1 is only the trailing add tile, which exists only in
        // picture mode.
        return position < mAttachList.size() ? 0 : 1;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_annex, null);
            mViewHolder = new ViewHolder();
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The views are looked up again on every call, even when the holder is reused, so the
        // holder works only as a tag on the view.
        mViewHolder.mAttachDelete = convertView.findViewById(R.id.iv_annex1_delete);
        mViewHolder.mAttachPic = convertView.findViewById(R.id.iv_annex1_pic);
        if (position < mAttachList.size()) {
            if (mAttachList.get(position).getType() == ATTACH_TYPE_VIDEO) {
                Glide.with(mContext).load(R.drawable.ic_type_video).into(mViewHolder.mAttachPic);
            } else if (mAttachList.get(position).getType() == ATTACH_TYPE_AUDIO) {
                Glide.with(mContext).load(R.drawable.ic_type_audio).into(mViewHolder.mAttachPic);
            } else if (mAttachList.get(position).getType() == ATTACH_TYPE_PIC) {
                String picUrl = mAttachList.get(position).getUrl();
                if (!TextUtils.isEmpty(picUrl) && (picUrl.startsWith("http://") || picUrl.startsWith("https://"))) {
                    // Picture loads are skipped when the context is not an Activity or the
                    // Activity is finishing.
                    if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                        Glide.with(mContext).load(mAttachList.get(position).getUrl()).into(mViewHolder.mAttachPic);
                    }
                } else {
                    if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                        Glide.with(mContext).load("file://" + mAttachList.get(position).getUrl()).into(mViewHolder.mAttachPic);
                    }
                }

            } else if (mAttachList.get(position).getType() == ATTACH_TYPE_TEXT) {
                // Loading a null model clears whatever image the recycled tile last showed.
                Glide.with(mContext).load((String) null).into(mViewHolder.mAttachPic);
            }
        } else {
            //图片按钮隐藏删除
            mViewHolder.mAttachDelete.setVisibility(View.GONE);
            mViewHolder.mAttachPic.setImageResource(R.drawable.icon_annex_picture);
            mViewHolder.mAttachPic.setScaleType(ImageView.ScaleType.CENTER);
            // This no-op handler makes the image consume taps, so a tap on it never reaches the
            // tile's click listener, which reads from the list.
            mViewHolder.mAttachPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        //删除
        mViewHolder.mAttachDelete.setOnClickListener(v -> {
            // The listener is called before removal, so it can still read the item at that
            // position; the grid is redrawn even when the list was already empty.
            if (mAttachList.size() > 0) {
                if (mDelListener != null) {
                    mDelListener.onDelete(position);
                }
                mAttachList.remove(position);
            }
            notifyDataSetChanged();
        });
        //点击附件
        convertView.setOnClickListener(v -> {
            // Pictures go to the external listener; videos open in another app only when they have
            // a URL; document tiles ignore taps.
            if (mAttachList.get(position).getType() == ATTACH_TYPE_PIC) {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            } else if (mAttachList.get(position).getType() == ATTACH_TYPE_VIDEO) {
                //播放视频
                if (mAttachList.get(position).getUrl() != null) {
                    String url = mAttachList.get(position).getUrl();
                    MediaUtil.openMediaResource(url, mContext, "video/*");
                }
            } else if (mAttachList.get(position).getType() == ATTACH_TYPE_AUDIO) {
                //播放音频
                mSuperMediaManager = new SuperMediaManager();
                if (mSuperMediaManager != null) {
                    mSuperMediaManager.play(mAttachList.get(position).getUrl());
                }
            }
        });
        return convertView;
    }
    /**
     * Stops only the last player created; it does nothing if no audio was played.
     */
    public void closePlayer() {
        if (null != mSuperMediaManager) {
            mSuperMediaManager.destory();
        }
    }
    static class ViewHolder {
        ImageView mAttachDelete;
        ImageView mAttachPic;
    }
    public interface OnClickListener {
        void onClick(int position);
    }
    public interface OnDelListener {
        void onDelete(int position);
    }
    public void setItemClickListener(OnClickListener listener) {
        mListener = listener;
    }
    public void setDelListener(OnDelListener listener) {
        mDelListener = listener;
    }
}
