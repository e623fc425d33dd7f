package com.zalmevik.hiclass.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.UtilTools;

/**
 * ListView adapter for the message centre; each row shows an unread marker, the message text and
 * its time.
 */
public class ContentNewsAdapter extends BaseAdapter {

    /**
     * Must be non-null with a non-null message list, or getCount and getView throw.
     */
    private MsgModel.Data msgTaskList;

    public ContentNewsAdapter(MsgModel.Data list){
        this.msgTaskList = list;
    }

    /**
     * Returns the number of messages in the message list.
     *
     * @return The number of items available
     */
    @Override
    public int getCount() {
        return msgTaskList.getMessageList().size();
    }

    /**
     * Called by ListView.
     */
    @Override
    public Object getItem(int position) {
        return msgTaskList.getMessageList().get(position);
    }

    /**
     * Item index.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Displays data for each item.
     *
     * @param position    The index of the currently moving item in the ListView.
     * @param convertView Each item of the current movement of a cached item is moved off the
     *                    screen. If it is not empty, the cached item view is used directly
     *                    instead of loading it again from the layout.
     * @param parent      The parent View of the function. Here, it is the ListView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored as the row's tag so recycled rows skip findViewById.
        NewsViewHolder newsViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_task_news, parent, false);

            newsViewHolder = new NewsViewHolder();
            newsViewHolder.newStatus = convertView.findViewById(R.id.news_status);
            newsViewHolder.groupContent = convertView.findViewById(R.id.news_content);
            newsViewHolder.time = convertView.findViewById(R.id.news_time);

            convertView.setTag(newsViewHolder);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }
        // status 0 marks an unread message
        if (msgTaskList.getMessageList().get(position).getStatus() == 0) {
            newsViewHolder.newStatus.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space so text lines up whether a message is read or
            // not.
            newsViewHolder.newStatus.setVisibility(View.INVISIBLE);
        }

        newsViewHolder.groupContent.setText(UtilTools.stringCovert(
                msgTaskList.getMessageList().get(position).getContent()));
        newsViewHolder.time.setText(UtilTools.formatMsgCenterDate(
                msgTaskList.getMessageList().get(position).getTime()));
        return convertView;
    }

    static class NewsViewHolder {
        ImageView newStatus;
        TextView groupContent;
        TextView time;
    }
}
