/*
 * Feeds a ListView with the message list held inside a MsgModel.Data object, one row per message
 * showing an unread marker, title, converted content and formatted time. getCount, getItem and
 * getView all read the same list on each call, so the Data object and its message list must be
 * non-null for as long as the adapter is attached. Rows are recycled through a holder stored in
 * the view tag.
 */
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

public class TaskNewsAdapter extends BaseAdapter {

    private MsgModel.Data msgTaskList;

    public TaskNewsAdapter(MsgModel.Data msgTaskList) {
        this.msgTaskList = msgTaskList;
    }

    @Override
    public int getCount() {
        // Dereferences the message list on every call with no null check, so a null list throws
        // here first.
        return msgTaskList.getMessageList().size();
    }

    @Override
    public Object getItem(int position) {
        return msgTaskList.getMessageList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder mNewsViewHolder;
        // A row view is inflated and its four child views are looked up only once. Later calls
        // reuse the holder from the tag and skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_news, parent, false);
            mNewsViewHolder = new NewsViewHolder();
            mNewsViewHolder.newStatus = (ImageView) convertView.findViewById(R.id.news_status);
            mNewsViewHolder.groupTitle = (TextView) convertView.findViewById(R.id.news_type_tl);
            mNewsViewHolder.groupContent = (TextView) convertView.findViewById(R.id.news_content);
            mNewsViewHolder.time = (TextView) convertView.findViewById(R.id.news_time);
            convertView.setTag(mNewsViewHolder);
        } else {
            mNewsViewHolder = (NewsViewHolder) convertView.getTag();
        }
        // Status 0 shows the marker and any other value hides it. Both branches must set
        // visibility, or a recycled row would keep the previous message's state. INVISIBLE keeps
        // the marker's space, so text does not shift between rows.
        if (msgTaskList.getMessageList().get(position).getStatus() == 0) {
            mNewsViewHolder.newStatus.setVisibility(View.VISIBLE);
        } else {
            mNewsViewHolder.newStatus.setVisibility(View.INVISIBLE);
        }
        mNewsViewHolder.groupTitle.setText(msgTaskList.getMessageList().get(position).getTitle());
        // The content passes through UtilTools.stringCovert before display, and the time goes
        // through the message-center date formatter instead of being shown raw.
        mNewsViewHolder.groupContent.setText(UtilTools.stringCovert(msgTaskList.getMessageList().get(position).getContent()));
        mNewsViewHolder.time.setText(UtilTools.formatMsgCenterDate(msgTaskList.getMessageList().get(position).getTime()));

        return convertView;
    }

    static class NewsViewHolder {
        ImageView newStatus; //是否是最新的task
        TextView groupTitle; //title of task
        TextView time;
        TextView groupContent;//content of task
    }
}
