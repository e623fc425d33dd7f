/*
 * Shows the group message list in the shared message-center layout. onCreate binds the list to a
 * GroupNewsAdapter that reads the single mMsgModelGroupNews holder, then initData requests the
 * group-news messages. The success callback fills that same holder in place and switches between
 * the list and the empty view. Tapping a row marks it read on the server when its group still
 * reports unread items, then opens the app resolved from the message's jump URL.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.GroupNewsAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.CommonResult;
import com.zalmevik.hiclass.model.Msg;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.JumpUrlToPNameUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.bradalor.cloud.sdk.utils.StartAppUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupNewsActivity extends BaseCompatActivity {
    /**
     * Status values sent to the server as strings by setMessageStatus; only the read value is used
     * here.
     */
    private static int NEWS_STATUS_READ = 1;
    private static int NEWS_STATUS_NOT_READ = 0;
    /**
     * Action code passed with every status update.
     */
    private static String ACTION_SET_STATUS = "1";

    private ListView mGroupMessageList;
    private List<MsgModel.Data> mList;
    private GroupNewsAdapter mGroupNewAdapter;
    /**
     * Shared by the adapter and both request callbacks. It is filled in place rather than
     * replaced, so the adapter created in onCreate keeps seeing fresh data.
     */
    private MsgModel.Data mMsgModelGroupNews = new MsgModel.Data();
    private Context mContext;
    private ImageView mIvBack;
    private TextView mTitle;
    private View mNoDataView;
    private TextView mNoDataText;
    private ImageView mNodataImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        mContext = this;
        mIvBack = findViewById(R.id.iv_back);
        mTitle = findViewById(R.id.tv_title);
        mNoDataView = findViewById(R.id.msg_main_nodata);
        mNodataImg = findViewById(R.id.iv_nodata);
        mNoDataText = findViewById(R.id.tv_nodata);
        mNoDataText.setText(R.string.message_center_no_group);
        mNodataImg.setImageResource(R.drawable.ic_no_group_msg);
        mTitle.setText(mContext.getResources().getString(R.string.group_title));
        mIvBack.setOnClickListener((View v) -> onBackPressed());

        mGroupMessageList = findViewById(R.id.msg_main);
        mGroupNewAdapter = new GroupNewsAdapter(mMsgModelGroupNews);
        mGroupMessageList.setAdapter(mGroupNewAdapter);
        mGroupMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // jump to read it
                Msg msg = mMsgModelGroupNews.getMessageList().get(position);
                // The same position indexes both the message list and the group list, so the two
                // lists must line up row for row. A nonzero unread count sends a read-status
                // update for this message.
                int num = mMsgModelGroupNews.getMessageGroupList().get(position).getUnreadNum();
                if (num != 0) {
                    setMessageStatus(NEWS_STATUS_READ, msg);
                }
                // Rows without a jump URL are only marked read and open nothing.
                if (!TextUtils.isEmpty(msg.getJumpUrl())) {
                    StartAppUtil.startApp(mContext,
                            JumpUrlToPNameUtil.jumpUrlToStr(GroupNewsActivity.this, msg.getJumpUrl()));
                }
            }
        });
        initData();
    }

    private void initData() {
        RequestUtil.getInstance().getMessageList(this, String.valueOf(
                MessageCenterActivity.GROUP_NEWS),
                new RequestUtil.RequestCallback<MsgModel.Data>() {
                    @Override
                    public void success(MsgModel.Data result) {
                        // A null message list becomes an empty one, so the size check below and
                        // the click lookup never hit null.
                        mMsgModelGroupNews.setMessageList(result.getMessageList() == null ? new ArrayList<>() : result.getMessageList());
                        mMsgModelGroupNews.setMessageGroupList(result.getMessageGroupList());
                        mGroupNewAdapter.notifyDataSetChanged();
                        // An empty result shows the no-data view instead of the list.
                        if (mMsgModelGroupNews.getMessageList().size() == 0) {
                            mNoDataView.setVisibility(View.VISIBLE);
                            mGroupMessageList.setVisibility(View.GONE);
                        } else {
                            mNoDataView.setVisibility(View.GONE);
                            mGroupMessageList.setVisibility(View.VISIBLE);
                            // Only non-empty results are passed to
                            // TaskNewsActivity.setReadedWithoutUpdateUI.
                            TaskNewsActivity.setReadedWithoutUpdateUI(result.getMessageList());
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // A failed request is shown the same way as an empty result.
                        mNoDataView.setVisibility(View.VISIBLE);
                        mGroupMessageList.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Sends a one-element id list with the status and action code. Only after the server accepts
     * does it update the local Msg and redraw, so a failure leaves the row unchanged.
     */
    private void setMessageStatus(final int status, final Msg msg) {
        List<String> msgIds = new ArrayList<String>();
        msgIds.add(String.valueOf(msg.getId()));
        RequestUtil.getInstance().setMessageStatus(this,
                msgIds,
                String.valueOf(status),
                ACTION_SET_STATUS,
                new RequestUtil.RequestCallback<CommonResult>() {
                    @Override
                    public void success(CommonResult result) {
                        msg.setStatus(status);
                        mGroupNewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(int code, String msg) {
                    }
                });
    }
}
