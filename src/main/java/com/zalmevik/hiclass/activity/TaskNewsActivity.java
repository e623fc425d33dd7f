/*
 * Shows the task-news message list and marks messages as read. onCreate binds the views and a
 * TaskNewsAdapter built over the shared mMsgModelTaskNews object, then initData fetches the list
 * and refills that same object in place so the adapter sees the new rows. After a non-empty load,
 * every fetched message id is sent to the server as read in one batch, and the local statuses are
 * left as they are. Tapping a row sends a separate read request for that one message, which
 * updates its status and redraws the list only if the server reports success. If the message has a
 * jump URL, the tap also opens the app that URL resolves to.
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
import com.zalmevik.hiclass.adapter.TaskNewsAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.CommonResult;
import com.zalmevik.hiclass.model.Msg;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.JumpUrlToPNameUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.bradalor.cloud.sdk.utils.StartAppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Task Message Activity
 */

public class TaskNewsActivity extends BaseCompatActivity {
    public static final String MSG_TYPE = "KEY_MSG_TYPE";
    public static int NEWS_STATUS_READ = 1;
    private static int NEWS_STATUS_NOT_READ = 0;
    public static String ACTION_SET_STATUS = "1";
    private Context mContext;
    private ImageView mIvBack;
    private TextView mTitle;
    private ListView mTaskMessageList;
    private TaskNewsAdapter mTaskNewAdapter;
    private List<MsgModel.Data> mList;
    private View mNoDataView;
    private ImageView mNodataImg;
    private TextView mNoDataText;
    /**
     * Created once and never replaced, because the adapter keeps this instance; loads must change
     * it through its setters, not assign a new object.
     */
    private MsgModel.Data mMsgModelTaskNews = new MsgModel.Data();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        mContext = this;
        initView();
        mTitle.setText(mContext.getResources().getString(R.string.task_news_title));
        mIvBack.setOnClickListener(v -> onBackPressed());
        mTaskMessageList = findViewById(R.id.msg_main);
        mTaskNewAdapter = new TaskNewsAdapter(mMsgModelTaskNews);
        mTaskMessageList.setAdapter(mTaskNewAdapter);
        mTaskMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped message by row position in the same list the adapter was
                // built over.
                Msg msg = mMsgModelTaskNews.getMessageList().get(position);
                // Only a message whose local status is still unread triggers a status request; a
                // message already marked read locally makes no network call.
                if (msg.getStatus() == NEWS_STATUS_NOT_READ) {
                    setMessageStatus(NEWS_STATUS_READ, msg);
                }
                // TextUtils.isEmpty is true for both null and "", so a message without a jump URL
                // opens nothing.
                if (!TextUtils.isEmpty(msg.getJumpUrl())) {
                    StartAppUtil.startApp(mContext, JumpUrlToPNameUtil.jumpUrlToStr(TaskNewsActivity.this, msg.getJumpUrl()));
                }

            }
        });
        initData();
    }

    private void initData() {
        RequestUtil.getInstance().getMessageList(this, String.valueOf(MessageCenterActivity.TASK_NEWS), new RequestUtil.RequestCallback<MsgModel.Data>() {
            @Override
            public void success(MsgModel.Data result) {
                // A null list from the server is replaced with an empty list, so the size check
                // below and later row lookups never read null.
                mMsgModelTaskNews.setMessageList(result.getMessageList() == null ? new ArrayList<>() : result.getMessageList());
                mMsgModelTaskNews.setMessageGroupList(result.getMessageGroupList());
                mTaskNewAdapter.notifyDataSetChanged();
                if (mMsgModelTaskNews.getMessageList().size() == 0) {
                    mNoDataView.setVisibility(View.VISIBLE);
                    mTaskMessageList.setVisibility(View.GONE);
                } else {
                    mNoDataView.setVisibility(View.GONE);
                    mTaskMessageList.setVisibility(View.VISIBLE);
                    // The result's list is non-null here: a null list would have become the empty
                    // list above and taken the empty branch.
                    setReadedWithoutUpdateUI(result.getMessageList());
                }
            }

            @Override
            public void fail(int code, String msg) {
                // A failed request shows the same placeholder as an empty result.
                mNoDataView.setVisibility(View.VISIBLE);
                mTaskMessageList.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 初始化控件
     */
    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTitle = findViewById(R.id.tv_title);
        mNoDataView = findViewById(R.id.msg_main_nodata);
        mNodataImg = findViewById(R.id.iv_nodata);
        mNoDataText = findViewById(R.id.tv_nodata);
        // The shared placeholder layout is given task-specific text and image.
        mNoDataText.setText(R.string.message_center_no_task);
        mNodataImg.setImageResource(R.drawable.ic_no_task);
    }


    /**
     * Sends a single-id status change; the local Msg is updated only in success, so a failed
     * request leaves the row unread and a later tap retries.
     */
    private void setMessageStatus(int status, Msg msg) {
        List<String> msgIds = new ArrayList<>();
        msgIds.add(String.valueOf(msg.getId()));
        RequestUtil.getInstance().setMessageStatus(this, msgIds, String.valueOf(status), ACTION_SET_STATUS, new RequestUtil.RequestCallback<CommonResult>() {
            @Override
            public void success(CommonResult result) {
                //服务器接口，刷新消息活动状态
                msg.setStatus(status);
                mTaskNewAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    /**
     * Static and called with a null context, so it needs no activity instance. It builds one id
     * string per message and ignores both outcomes; an empty list still sends a request with no
     * ids.
     */
    public static void setReadedWithoutUpdateUI(List<Msg> msgs) {
        List<String> msgIds = new ArrayList<>();
        for (int i = 0; i < msgs.size(); i++) {
            msgIds.add(String.valueOf(msgs.get(i).getId()));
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
