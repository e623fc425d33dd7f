/*
 * Fills a ListView from the message list inside a MsgModel.Data. Each row shows the message
 * content, title and time, converted by UtilTools helpers. A holder cached in the row view's tag
 * spares recycled rows the view lookups.
 */
package com.zalmevik.hiclass.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.UtilTools;

public class CommentNewsAdapter extends BaseAdapter {
    private MsgModel.Data msgCommentList;

    public CommentNewsAdapter(MsgModel.Data list) {
        this.msgCommentList = list;
    }

    @Override
    public int getCount() {
        // The message list is read again on each call, so later changes to it show after the
        // ListView refreshes.
        return msgCommentList.getMessageList().size();
    }

    @Override
    public Object getItem(int position) {
        return msgCommentList.getMessageList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position itself, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder newsViewHolder;
        // Only a new row is inflated and gets its holder. A recycled convertView brings its holder
        // back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_news, parent, false);
            newsViewHolder = new NewsViewHolder();
            newsViewHolder.newsTime = convertView.findViewById(R.id.news_time);
            newsViewHolder.groupContent = convertView.findViewById(R.id.comment_content_tv);
            newsViewHolder.title = convertView.findViewById(R.id.news_type_tl);
            convertView.setTag(newsViewHolder);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }
        newsViewHolder.groupContent.setText(UtilTools.stringCovert(msgCommentList.getMessageList().get(position).getContent()));
        newsViewHolder.newsTime.setText(UtilTools.formatMsgCenterDate(msgCommentList.getMessageList().get(position).getTime()));
        newsViewHolder.title.setText(UtilTools.stringCovert(msgCommentList.getMessageList().get(position).getTitle()));
        return convertView;
    }

    static class NewsViewHolder {
        TextView groupContent;
        TextView newsTime;
        TextView title;
    }
}
