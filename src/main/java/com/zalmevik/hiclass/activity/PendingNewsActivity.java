/*
 * Lists pending messages fetched for the MessageCenterActivity.PENDING_NEWS category. One
 * MsgModel.Data instance is shared with the adapter, and the request callback copies the received
 * lists into it rather than replacing it, then notifies the adapter and switches between the list
 * and the empty view. Tapping an unread message asks the server to mark it read, changing it
 * locally only on success. A message with a jump URL launches its target through StartAppUtil.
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

public class PendingNewsActivity extends BaseCompatActivity {

    /**
     * Must stay the same object, because the adapter is built with it in onCreate and only sees
     * changes made to it.
     */
    private MsgModel.Data mMsgModelPendingNews = new MsgModel.Data();

    private Context mContext;
    private ImageView mIvBack;
    private TextView mTitle;
    private ListView mTaskMessageList;
    private TaskNewsAdapter mTaskNewAdapter;
    private View mNoDataView;
    private ImageView mNodataImg;
    private TextView mNoDataText;

    /**
     * Compared against Msg.getStatus() on click; ACTION_SET_STATUS is sent as the action argument
     * of the status request.
     */
    private static int NEWS_STATUS_READ = 1;
    private static int NEWS_STATUS_NOT_READ = 0;
    private static String ACTION_SET_STATUS = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);

        this.mContext = PendingNewsActivity.this;
        this.mIvBack = (ImageView) findViewById(R.id.iv_back);
        this.mTitle = (TextView) findViewById(R.id.tv_title);
        this.mNoDataView = findViewById(R.id.msg_main_nodata);
        this.mNodataImg = (ImageView) findViewById(R.id.iv_nodata);
        this.mNoDataText = (TextView) findViewById(R.id.tv_nodata);
        mNoDataText.setText(R.string.message_center_no_pending);
        mNodataImg.setImageResource(R.drawable.msg_pending_nodata);
        this.mTitle.setText(mContext.getResources().getString(R.string.pending_news_title));
        this.mIvBack.setOnClickListener(v -> onBackPressed());

        this.mTaskMessageList = (ListView) findViewById(R.id.msg_main);
        this.mTaskNewAdapter = new TaskNewsAdapter(mMsgModelPendingNews);
        this.mTaskMessageList.setAdapter(this.mTaskNewAdapter);

        mTaskMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is looked up in the same message list that the success callback
                // filled.
                Msg msg = mMsgModelPendingNews.getMessageList().get(position);
                if (msg.getStatus() == NEWS_STATUS_NOT_READ) {
                    setMessageStatus(NEWS_STATUS_READ, msg);
                }

                // Navigation does not wait for the mark-as-read request, so the target opens even
                // if that request later fails.
                if (!TextUtils.isEmpty(msg.getJumpUrl())) {
                    StartAppUtil.startApp(mContext, JumpUrlToPNameUtil.jumpUrlToStr(PendingNewsActivity.this, msg.getJumpUrl()));
                }
            }
        });

        // Runs after the adapter and click listener are attached, so the first result is shown and
        // clickable straight away.
        this.initData();
    }

    private void initData() {
        RequestUtil.getInstance().getMessageList(PendingNewsActivity.this,
                String.valueOf(MessageCenterActivity.PENDING_NEWS),
                new RequestUtil.RequestCallback<MsgModel.Data>() {
            @Override
            public void success(MsgModel.Data result) {
                mMsgModelPendingNews.setMessageList(result.getMessageList());
                mMsgModelPendingNews.setMessageGroupList(result.getMessageGroupList());
                mTaskNewAdapter.notifyDataSetChanged();

                // An empty result hides the list behind the no-pending view, and the fail callback
                // does the same, so an error looks the same as having no messages.
                if (mMsgModelPendingNews.getMessageList().size() == 0) {
                    mNoDataView.setVisibility(View.VISIBLE);
                    mTaskMessageList.setVisibility(View.GONE);
                } else {
                    mNoDataView.setVisibility(View.GONE);
                    mTaskMessageList.setVisibility(View.VISIBLE);
                    // Called only when at least one message arrived.
                    TaskNewsActivity.setReadedWithoutUpdateUI(result.getMessageList());
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                mNoDataView.setVisibility(View.VISIBLE);
                mTaskMessageList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Wraps the single message id in a list for the request. Only success updates the local status
     * and redraws the rows. Failure is ignored, so the message stays unread and the next tap sends
     * the request again.
     */
    private void setMessageStatus(final int status, final Msg msg) {
        List<String> msgIds = new ArrayList<>();
        msgIds.add(String.valueOf(msg.getId()));
        RequestUtil.getInstance().setMessageStatus(PendingNewsActivity.this,
                msgIds, String.valueOf(status), ACTION_SET_STATUS,
                new RequestUtil.RequestCallback<CommonResult>() {
                    @Override
                    public void success(CommonResult result) {
                        msg.setStatus(status);
                        mTaskNewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {

                    }
                });
    }
}
