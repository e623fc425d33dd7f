/*
 * Shows a list of message categories, one MsgModel.Data per row, placed in mList in a fixed order
 * that the adapter renders. Each resume fires one getMessageList request per category. Each
 * successful reply copies its message and group lists into the matching Data object in place and
 * refreshes the adapter, so the objects in mList are reused across reloads. Tapping a row opens
 * the detail activity chosen by the row's position.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.MessageCenterAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseCompatActivity {
    /**
     * These ints serve two roles: they are sent as category codes, turned into strings, by
     * initData, and they are compared against row positions in the click handler.
     */
    public static int TASK_NEW = 0;
    public static int TASK_NEWS = 1;
    public static int PENDING_NEWS = 2;
    public static int CONTENT_NEWS = 3;
    public static int GROUP_NEWS = 4;
    public static int COMMONT_NEWS = 5;
    public static int MSG_NEWS = 6;
    public static int COMMUNITY_NEWS = 7;

    private Context mContext;
    private ImageView mIvBack;
    private TextView mTitle;
    private ListView mMessageClassificatonList;
    private MessageCenterAdapter mMessageCenterAdapter;
    /**
     * Each Data object is created once and reused. Replies overwrite its lists, and the object
     * itself is never replaced.
     */
    private MsgModel.Data mMsgModelTaskNews = new MsgModel.Data();
    private MsgModel.Data mMsgModelContentNews = new MsgModel.Data();
    private MsgModel.Data mMsgModelPendingNews = new MsgModel.Data();
    private MsgModel.Data mMsgModelGroupNews = new MsgModel.Data();
    private MsgModel.Data mMsgModelCommondNews = new MsgModel.Data();
    private MsgModel.Data mMsgNews = new MsgModel.Data();
    private MsgModel.Data mCommunityNews = new MsgModel.Data();
    private List<MsgModel.Data> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        mContext = this;
        // The order of these adds fixes which Data each row shows: task, content, pending,
        // comment, message, community. Reordering them changes which row receives which reply.
        mList.add(mMsgModelTaskNews);
        mList.add(mMsgModelContentNews);
        mList.add(mMsgModelPendingNews);
        mList.add(mMsgModelCommondNews);
        mList.add(mMsgNews);
        mList.add(mCommunityNews);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(mContext.getResources().getString(R.string.message_center));
        mIvBack.setOnClickListener(v -> onBackPressed());
        mMessageClassificatonList = (ListView) findViewById(R.id.msg_main);
        // The adapter holds this same list, so filling the Data objects in place and then calling
        // notifyDataSetChanged updates the rows.
        mMessageCenterAdapter = new MessageCenterAdapter(mList);
        mMessageClassificatonList.setAdapter(mMessageCenterAdapter);
        mMessageClassificatonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each position 0 through 5 opens one activity. For example, tapping row 3 matches
                // CONTENT_NEWS (3) and opens CommentNewsActivity, and row 5 is compared by its
                // literal value.
                if (position == MessageCenterActivity.TASK_NEW) {
                    Intent intent = new Intent(mContext, TaskNewsActivity.class);
                    startActivity(intent);
                } else if (position == MessageCenterActivity.TASK_NEWS) {
                    // 点击“内容消息”
                    Intent intent = new Intent(mContext, ContentNewsActivity.class);
                    startActivity(intent);
                } else if (position == MessageCenterActivity.PENDING_NEWS) {
                    // 点击“待完成”
                    Intent intent = new Intent(mContext, PendingNewsActivity.class);
                    startActivity(intent);
                } else if (position == MessageCenterActivity.CONTENT_NEWS) {
                    // 点击“评论我”
                    Intent intent = new Intent(mContext, CommentNewsActivity.class);
                    startActivity(intent);
                } else if (position == GROUP_NEWS) {
                    // 点击“应用消息”
                    Intent intent = new Intent(mContext, MessageNewsActivity.class);
                    startActivity(intent);
                } else if (position == 5) {
                    // 点击“社区”
                    Intent intent = new Intent(mContext, CommunityNewsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Data is reloaded on every resume, including the first one after onCreate, so the rows
        // refresh when the user returns from a detail screen.
        initData();
        super.onResume();
    }

    private void initData() {

        // The six requests run independently, and replies can arrive in any order. Each reply
        // refreshes the whole list. Code "1" (TASK_NEWS) fills row 0 here.
        RequestUtil.getInstance().getMessageList(this, String.valueOf(TASK_NEWS), new RequestUtil.RequestCallback<MsgModel.Data>() {
            @Override
            public void success(MsgModel.Data result) {
                mMsgModelTaskNews.setMessageList(result.getMessageList());
                mMsgModelTaskNews.setMessageGroupList(result.getMessageGroupList());
                mMessageCenterAdapter.notifyDataSetChanged();
            }

            // Failures are ignored, so the row keeps whatever it showed before, or an empty Data
            // on the first load.
            @Override
            public void fail(int code, String msg) {

            }
        });

        RequestUtil.getInstance().getMessageList(this, String.valueOf(PENDING_NEWS), new RequestUtil.RequestCallback<MsgModel.Data>() {
            @Override
            public void success(MsgModel.Data result) {
                mMsgModelPendingNews.setMessageList(result.getMessageList());
                mMsgModelPendingNews.setMessageGroupList(result.getMessageGroupList());
                mMessageCenterAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });

        // Code "3" (CONTENT_NEWS) fills row 1, mMsgModelContentNews.
        RequestUtil.getInstance().getMessageList(this, String.valueOf(CONTENT_NEWS), new RequestUtil.RequestCallback<MsgModel.Data>() {
            @Override
            public void success(MsgModel.Data result) {
                mMsgModelContentNews.setMessageList(result.getMessageList());
                mMsgModelContentNews.setMessageGroupList(result.getMessageGroupList());
                mMessageCenterAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });

        // Code "5" (COMMONT_NEWS) fills row 3, mMsgModelCommondNews.
        RequestUtil.getInstance().getMessageList(this, String.valueOf(COMMONT_NEWS), new RequestUtil.RequestCallback<MsgModel.Data>() {
            @Override
            public void success(MsgModel.Data result) {
                mMsgModelCommondNews.setMessageList(result.getMessageList());
                mMsgModelCommondNews.setMessageGroupList(result.getMessageGroupList());
                mMessageCenterAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });

        // Code "6" (MSG_NEWS) fills row 4, the same category that MessageNewsActivity lists.
        RequestUtil.getInstance().getMessageList(this, String.valueOf(MSG_NEWS), new RequestUtil.RequestCallback<MsgModel.Data>() {
            @Override
            public void success(MsgModel.Data result) {
                mMsgNews.setMessageList(result.getMessageList());
                mMsgNews.setMessageGroupList(result.getMessageGroupList());
                mMessageCenterAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });

        RequestUtil.getInstance().getMessageList(this, String.valueOf(COMMUNITY_NEWS), new RequestUtil.RequestCallback<MsgModel.Data>() {
            @Override
            public void success(MsgModel.Data result) {
                mCommunityNews.setMessageList(result.getMessageList());
                mCommunityNews.setMessageGroupList(result.getMessageGroupList());
                mMessageCenterAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });

    }
}
