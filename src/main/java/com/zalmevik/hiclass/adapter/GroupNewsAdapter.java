package com.zalmevik.hiclass.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.Msg;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.UtilTools;

/**
 * Rows mirror getMessageGroupList() of the Data passed in, and item ids are plain positions.
 */
public class GroupNewsAdapter extends BaseAdapter {

    private MsgModel.Data msgGroupList;

    public GroupNewsAdapter(MsgModel.Data msgGroupList) {
        this.msgGroupList = msgGroupList;
    }

    @Override
    public int getCount() {
        return msgGroupList.getMessageGroupList().size();
    }

    @Override
    public Object getItem(int position) {
        return msgGroupList.getMessageGroupList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewsViewHolder newsViewHolder;
        // A row is inflated only when none is recycled. The holder is stored as the tag so that
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group__news, parent, false);
            newsViewHolder = new NewsViewHolder();
            newsViewHolder.groupTitle = convertView.findViewById(R.id.news_type_tv);
            newsViewHolder.groupContent = convertView.findViewById(R.id.news_content);
            newsViewHolder.time = convertView.findViewById(R.id.news_time);
            newsViewHolder.newNumNotRead = convertView.findViewById(R.id.news_num_noread);
            convertView.setTag(newsViewHolder);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }

        if (msgGroupList != null && msgGroupList.getMessageGroupList().size() > 0) {
            newsViewHolder.groupTitle.setText(msgGroupList.getMessageGroupList().get(position).getGroupName());
            // The first message of each group supplies both the preview text and the time. Every
            // group therefore needs at least one message, or get(0) throws.
            newsViewHolder.groupContent.setText(msgGroupList.getMessageGroupList().get(position).getMessageList().get(0).getContent());
            newsViewHolder.time.setText(UtilTools.formatMsgCenterDate(msgGroupList.getMessageGroupList().get(position).getMessageList().get(0).getTime()));

            int unreadNumNoRead = msgGroupList.getMessageGroupList().get(position).getUnreadNum();
            // Counts above 99 are capped, so 150 shows "99+", while 99 and 0 show as they are.
            if (unreadNumNoRead > 99) {
                newsViewHolder.newNumNotRead.setText("99+");
            } else {
                newsViewHolder.newNumNotRead.setText(String.valueOf(unreadNumNoRead));
            }


        }

        return convertView;
    }

    static class NewsViewHolder {
        TextView groupTitle;
        TextView groupContent;
        TextView newNumNotRead;
        TextView time;
    }
}
