package com.zalmevik.hiclass.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.Msg;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.List;

/**
 * The message-centre list has one fixed row per category. Row position indexes the title,
 * description and icon arrays, so msgList must follow that same order. Rows past index 5 match no
 * case and are left unbound.
 */
public class MessageCenterAdapter extends BaseAdapter {

    private List<MsgModel.Data> msgList;

    /**
     * The order here must match mNewsContents, mImageList and the switch cases.
     */
    private int[] mNewTitles = new int[]{
      R.string.task_title,
      R.string.content_title,
      R.string.pending_title,
      R.string.comment_title,
      R.string.tv_msg,
      R.string.community_msg,
    };

    private int[] mNewsContents = new int[]{
            R.string.task_default_desc,
            R.string.content_default_desc,
            R.string.pending_default_desc,
            R.string.comment_default_desc,
            R.string.tv_msg_tip,
            R.string.community_msg_desc,
    };

    private int[] mImageList = new int[]{
            R.drawable.task_news_icon,
            R.drawable.content_news_icon,
            R.drawable.pending_news_icon,
            R.drawable.commont_news_icon,
            R.drawable.msg_news_icon,
            R.drawable.community_news_icon,
    };


    public MessageCenterAdapter(List<MsgModel.Data> msList) {
        msgList = msList;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder newsViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
            newsViewHolder = new NewsViewHolder();
            newsViewHolder.icon = convertView.findViewById(R.id.news_type_img);
            newsViewHolder.groupTitle = convertView.findViewById(R.id.news_type_tl);
            newsViewHolder.groupContent = convertView.findViewById(R.id.news_content);
            newsViewHolder.time = convertView.findViewById(R.id.news_time);
            newsViewHolder.newNumNotRead = convertView.findViewById(R.id.news_num_noread);
            convertView.setTag(newsViewHolder);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }

        // Every branch sets all five views. A recycled convertView would otherwise keep another
        // row's time, text or badge.
        switch (position) {
            case 0://作业通知
            case 1://新内容通知
            case 2://待办提醒
            case 4:
            case 5://社区消息
                // A null entry or an empty list shows the category's default description with no
                // time and no badge.
                if(msgList.get(position) == null || msgList.get(position).getMessageList().size() == 0){
                    newsViewHolder.icon.setImageResource(mImageList[position]);
                    newsViewHolder.groupTitle.setText(mNewTitles[position]);
                    newsViewHolder.groupContent.setText(mNewsContents[position]);
                    newsViewHolder.time.setText("");
                    // INVISIBLE rather than GONE keeps the badge's space, so row layout stays the
                    // same.
                    newsViewHolder.newNumNotRead.setVisibility(View.INVISIBLE);
                }else{
                    newsViewHolder.icon.setImageResource(mImageList[position]);
                    newsViewHolder.groupTitle.setText(mNewTitles[position]);
                    // The first entry of the list supplies the title and time shown.
                    Msg msg = msgList.get(position).getMessageList().get(0);
                    int notReadNum = getMsgNotReadNum(msgList.get(position).getMessageList());
                    newsViewHolder.groupContent.setText(parent.getContext().getResources()
                            .getString(R.string.receive_default_msg) + "[" + msg.getTitle() + "]");
                    newsViewHolder.time.setText(UtilTools.formatMsgCenterDate(msg.getTime()));
                    newsViewHolder.newNumNotRead.setVisibility(View.VISIBLE);
                    // The badge is capped at "99+". A count of 0 falls back to the default text
                    // even though messages exist.
                    if (notReadNum > 99) {
                        newsViewHolder.newNumNotRead.setText("99+");
                    } else if (notReadNum == 0) {
                        newsViewHolder.groupContent.setText(mNewsContents[position]);
                        newsViewHolder.time.setText("");
                        newsViewHolder.newNumNotRead.setVisibility(View.INVISIBLE);
                    } else {
                        newsViewHolder.newNumNotRead.setText(String.valueOf(notReadNum));
                    }
                }
                break;
            // Comments and likes: the default text shows whenever there are no unread messages.
            case 3://评论与点赞
                if(msgList.get(position) == null || msgList.get(position).getMessageGroupList().size() == 0){
                    newsViewHolder.icon.setImageResource(mImageList[position]);
                    newsViewHolder.groupTitle.setText(mNewTitles[position]);
                    newsViewHolder.groupContent.setText(mNewsContents[position]);
                    newsViewHolder.time.setText("");
                    newsViewHolder.newNumNotRead.setVisibility(View.INVISIBLE);
                }else {
                    newsViewHolder.icon.setImageResource(mImageList[position]);
                    newsViewHolder.groupTitle.setText(mNewTitles[position]);
                    Msg msg = msgList.get(position).getMessageList().get(0);
                    int notReadNum = getMsgNotReadNum(msgList.get(position).getMessageList());
                    if(notReadNum == 0){
                        newsViewHolder.groupContent.setText(mNewsContents[position]);
                        newsViewHolder.time.setText("");
                        newsViewHolder.newNumNotRead.setVisibility(View.INVISIBLE);
                    }else {
                        newsViewHolder.groupContent.setText(parent.getContext().getResources()
                                .getString(R.string.receive_default_msg) + "[" + msg.getTitle() + "]");
                        newsViewHolder.time.setText(UtilTools.formatMsgCenterDate(msg.getTime()));
                        newsViewHolder.newNumNotRead.setVisibility(View.VISIBLE);
                        if (notReadNum > 99) {
                            newsViewHolder.newNumNotRead.setText("99+");
                        } else {
                            newsViewHolder.newNumNotRead.setText(String.valueOf(notReadNum));
                        }
                    }
                }
                break;
        }

        return convertView;
    }

    static class NewsViewHolder {
        ImageView icon;
        TextView groupTitle;
        TextView groupContent;
        TextView newNumNotRead;
        TextView time;
    }

    /**
     * 获取 未读消息数量
     * */
    private int getMsgNotReadNum(List<Msg> msgList){
        int unReadNum = 0;
        for(int i = 0;i < msgList.size();i ++){
            if(msgList.get(i).getStatus() == 0){
                unReadNum ++;
            }
        }

        return unReadNum;
    }

    private int getMsgNotReadOfGroupNum(List<MsgModel.MessageGroup> group){
        int unReadNum = 0;
        for(int i = 0; i < group.size();i ++){
            unReadNum += group.get(i).getUnreadNum();
        }
        return unReadNum;
    }


}
