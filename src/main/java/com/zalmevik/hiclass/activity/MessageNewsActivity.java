/*
 * Lists the messages of the MSG_NEWS category, reusing the message-center layout and its no-data
 * view. It loads once in onCreate. A successful reply is copied into the single Data object the
 * adapter shares, the screen switches between the list and the empty view, and every returned
 * message is reported read to the server. Tapping a row marks an unread message read and opens the
 * app that its jump URL maps to.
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
import com.zalmevik.hiclass.adapter.MessageNewsAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.CommonResult;
import com.zalmevik.hiclass.model.Msg;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.JumpUrlToPNameUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.bradalor.cloud.sdk.utils.StartAppUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageNewsActivity extends BaseCompatActivity {
    /**
     * Status 1 means read and 0 means unread. ACTION_SET_STATUS is the action string sent with
     * every setMessageStatus call here.
     */
    public static int NEWS_STATUS_READ = 1;
    private static int NEWS_STATUS_NOT_READ = 0;
    public static String ACTION_SET_STATUS = "1";
    private Context mContext;
    private ImageView mIvBack;
    private TextView mTitle;
    private TextView mNoDataText;
    private ImageView mNodataImg;
    private ListView mTaskMessageList;
    private MessageNewsAdapter mMessageNewAdapter;
    private MsgModel.Data mMsgModelTaskNews = new MsgModel.Data();
    private View mNoDataView;
    private List<MsgModel.Data> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        mContext = this;
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mNoDataView = findViewById(R.id.msg_main_nodata);
        mNodataImg = (ImageView) findViewById(R.id.iv_nodata);
        mNoDataText = (TextView) findViewById(R.id.tv_nodata);
        mNoDataText.setText(R.string.message_center_no_msg);
        mNodataImg.setImageResource(R.drawable.ic_no_task);
        mTitle.setText(mContext.getResources().getString(R.string.tv_msg));
        mIvBack.setOnClickListener(v -> onBackPressed());
        mTaskMessageList = (ListView) findViewById(R.id.msg_main);
        // The adapter shares mMsgModelTaskNews, so replies change it in place instead of replacing
        // it.
        mMessageNewAdapter = new MessageNewsAdapter(mMsgModelTaskNews);
        mTaskMessageList.setAdapter(mMessageNewAdapter);

        mTaskMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Msg msg = mMsgModelTaskNews.getMessageList().get(position);
                // The read update is only requested here. The local status changes when the server
                // reply arrives, after the launch below has already started.
                if (msg.getStatus() == NEWS_STATUS_NOT_READ) {
                    setMessageStatus(NEWS_STATUS_READ, msg);
                }
                // A null or empty jump URL means the tap opens nothing. Otherwise the URL is
                // mapped to a string, and StartAppUtil launches from it.
                if (!TextUtils.isEmpty(msg.getJumpUrl())) {
                    StartAppUtil.startApp(mContext, JumpUrlToPNameUtil.jumpUrlToStr(MessageNewsActivity.this, msg.getJumpUrl()));
                }
            }
        });
        initData();
    }

    private void initData() {
        RequestUtil.getInstance().getMessageList(this, String.valueOf(MessageCenterActivity.MSG_NEWS), new RequestUtil.RequestCallback<MsgModel.Data>() {
            @Override
            public void success(MsgModel.Data result) {
                mMsgModelTaskNews.setMessageList(result.getMessageList());
                mMsgModelTaskNews.setMessageGroupList(result.getMessageGroupList());
                mMessageNewAdapter.notifyDataSetChanged();
                // An empty list shows the no-data view and hides the list. A non-empty list
                // reports all fetched messages as read at once, while each local Msg keeps the
                // status it was fetched with.
                if (mMsgModelTaskNews.getMessageList().size() == 0) {
                    mNoDataView.setVisibility(View.VISIBLE);
                    mTaskMessageList.setVisibility(View.GONE);
                } else {
                    mNoDataView.setVisibility(View.GONE);
                    mTaskMessageList.setVisibility(View.VISIBLE);
                    setReadedWithoutUpdateUI(result.getMessageList());
                }

            }

            @Override
            public void fail(int code, String msg) {
                // A failure shows the same no-data view as an empty reply.
                mNoDataView.setVisibility(View.VISIBLE);
                mTaskMessageList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends a one-id list. Only on success are the local Msg and its row updated. On failure the
     * message stays unread on screen.
     */
    private void setMessageStatus(int status, Msg msg) {
        List<String> msgIds = new ArrayList<>();
        msgIds.add(String.valueOf(msg.getId()));
        RequestUtil.getInstance().setMessageStatus(this, msgIds, String.valueOf(status), ACTION_SET_STATUS, new RequestUtil.RequestCallback<CommonResult>() {
            @Override
            public void success(CommonResult result) {
                msg.setStatus(status);
                mMessageNewAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }


    /**
     * Static, with a null context and empty callbacks, so no result affects the UI. For example,
     * messages with ids 7, 8 and 9 are sent as ["7","8","9"] with status "1".
     */
    public static void setReadedWithoutUpdateUI(List<Msg> messageList) {
        List<String> msgIds = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            msgIds.add(String.valueOf(messageList.get(i).getId()));
        }
        RequestUtil.getInstance().setMessageStatus(null, msgIds, String.valueOf(NEWS_STATUS_READ), ACTION_SET_STATUS, new RequestUtil.RequestCallback<CommonResult>() {
            @Override
            public void success(CommonResult result) {

            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }
}
