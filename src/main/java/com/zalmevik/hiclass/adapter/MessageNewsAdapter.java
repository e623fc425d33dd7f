/*
 * Backs a list view of messages. Each row shows an optional cover image, an unread dot, a title,
 * an optional introduction and a formatted time. Rows are recycled, and a holder stored in each
 * row view's tag caches its child lookups.
 */
package com.zalmevik.hiclass.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.UtilTools;

public class MessageNewsAdapter extends BaseAdapter {

    /**
     * The message list is fetched from this object on every call, so changes to it show on the
     * next count or bind.
     */
    private MsgModel.Data msgTaskList;

    public MessageNewsAdapter(MsgModel.Data msTasklist) {
        msgTaskList = msTasklist;
    }



    @Override
    public int getCount() {
        return msgTaskList.getMessageList().size();
    }

    @Override
    public Object getItem(int position) {
        return msgTaskList.getMessageList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder newsViewHolder;
        // Inflates only when no recycled row is given; attachToRoot is false because the list view
        // adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_news, parent, false);
            newsViewHolder = new NewsViewHolder();
            newsViewHolder.newsDot = convertView.findViewById(R.id.tv_dot);
            newsViewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            newsViewHolder.tvDec = convertView.findViewById(R.id.tv_dec);
            newsViewHolder.time = convertView.findViewById(R.id.tv_news_time);
            newsViewHolder.ivPic = convertView.findViewById(R.id.iv_pic);
            convertView.setTag(newsViewHolder);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }
        // Both branches set visibility, so a recycled row that hid its cover for an empty URL
        // shows it again for a message with one.
        if (!TextUtils.isEmpty(msgTaskList.getMessageList().get(position).getCover())) {
            newsViewHolder.ivPic.setVisibility(View.VISIBLE);
            Glide.with(parent.getContext()).load(msgTaskList.getMessageList().get(position).getCover())
                    .into(newsViewHolder.ivPic);
        } else {
            newsViewHolder.ivPic.setVisibility(View.GONE);
        }
        // Status 0 shows the dot; any other status uses INVISIBLE, so the dot's space is kept and
        // titles stay aligned.
        if (msgTaskList.getMessageList().get(position).getStatus() == 0) {
            newsViewHolder.newsDot.setVisibility(View.VISIBLE);
        } else {
            newsViewHolder.newsDot.setVisibility(View.INVISIBLE);
        }
        newsViewHolder.tvTitle.setText(msgTaskList.getMessageList().get(position).getTitle());
        // An empty or null introduction hides the line with GONE so the row collapses; otherwise
        // the text goes through UtilTools.stringCovert.
        if (!TextUtils.isEmpty(msgTaskList.getMessageList().get(position).getIntroduce())) {
            newsViewHolder.tvDec.setVisibility(View.VISIBLE);
            newsViewHolder.tvDec.setText(UtilTools.stringCovert(msgTaskList.getMessageList().get(position).getIntroduce()));
        } else {
            newsViewHolder.tvDec.setVisibility(View.GONE);
        }
        newsViewHolder.time.setText(UtilTools.formatMsgCenterDate(msgTaskList.getMessageList().get(position).getTime()));
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it holds only the views found at inflation.
     */
    static class NewsViewHolder {
        TextView newsDot;
        TextView tvTitle;
        TextView tvDec;
        ImageView ivPic;
        TextView time;
    }
}
