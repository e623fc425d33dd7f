/*
 * Shows content-type messages from the message center in a list, or a placeholder when there are
 * none. onCreate wires the views and an adapter to one shared MsgModel.Data, and initData fills
 * that object in place from the server reply. A reply without a message list is stored as an empty
 * list, so the size check and the click handler can read it. Tapping a row marks an unread message
 * as read on the server. If the message has a jump URL, the tap also starts the package that URL
 * maps to.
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
import com.zalmevik.hiclass.adapter.ContentNewsAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.CommonResult;
import com.zalmevik.hiclass.model.Msg;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.JumpUrlToPNameUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.bradalor.cloud.sdk.utils.StartAppUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentNewsActivity extends BaseCompatActivity {

    private Context mContext;
    private ImageView mIvBack;
    private TextView mTitle;
    private ImageView mNodataImg;
    private TextView mNoDataText;
    private View mNoDataView;
    private ListView mContentMessageList;
    private ContentNewsAdapter mContentNewAdapter;
    private List<MsgModel.Data> mList;
    /**
     * Built once and passed to the adapter. The success callback fills it through setters and
     * never reassigns it.
     */
    private MsgModel.Data mMsgModelContentNews = new MsgModel.Data();
    /**
     * Status values from the message list: 0 is unread and 1 is read.
     */
    private static int NEWS_STATUS_READ = 1;
    private static int NEWS_STATUS_NOT_READ = 0;
    private static final String ACTION_SET_STATUS = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        mContext = this;
        mIvBack = findViewById(R.id.iv_back);
        mTitle = findViewById(R.id.tv_title);
        mNoDataView = findViewById(R.id.msg_main_nodata);
        mNodataImg =  findViewById(R.id.iv_nodata);
        mNoDataText =  findViewById(R.id.tv_nodata);
        mNoDataText.setText(R.string.message_center_no_content);
        mNodataImg.setImageResource(R.drawable.ic_no_content);
        mTitle.setText(mContext.getResources().getString(R.string.content_title));
        mIvBack.setOnClickListener(v -> onBackPressed());
        mContentMessageList = findViewById(R.id.msg_main);
        mContentNewAdapter = new ContentNewsAdapter(mMsgModelContentNews);
        mContentMessageList.setAdapter(mContentNewAdapter);
        mContentMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until a message list has been set.
                if (mMsgModelContentNews == null || mMsgModelContentNews.getMessageList() == null) {
                    return;
                } else {
                    // The row position is used directly as an index into the message list.
                    Msg msg = mMsgModelContentNews.getMessageList().get(position);
                    // Only unread items cause a status request. The row changes to read once the
                    // server accepts it.
                    if (msg.getStatus() == NEWS_STATUS_NOT_READ) {
                        setMessageStatus(NEWS_STATUS_READ, msg);
                    }
                    // Messages without a jump URL are only marked read. Otherwise the URL is
                    // mapped to a package name, which StartAppUtil then starts.
                    if (!TextUtils.isEmpty(msg.getJumpUrl())) {
                        String targetPname = JumpUrlToPNameUtil.jumpUrlToStr(ContentNewsActivity.this, msg.getJumpUrl());
                        StartAppUtil.startApp(mContext, targetPname);
                    }
                }
            }
        });
        initData();
    }

    private void initData() {
        RequestUtil.getInstance().getMessageList(this, String.valueOf(MessageCenterActivity.CONTENT_NEWS), new RequestUtil.RequestCallback<MsgModel.Data>() {
            @Override
            public void success(MsgModel.Data data) {
                // This fills the same Data object the adapter was built with. Assigning a new Data
                // here would leave the adapter showing the old one.
                // A reply without a message list is shown as an empty list; the adapter needs a
                // non-null list.
                mMsgModelContentNews.setMessageList(data.getMessageList() == null ? new ArrayList<>() : data.getMessageList());
                mMsgModelContentNews.setMessageGroupList(data.getMessageGroupList());
                mContentNewAdapter.notifyDataSetChanged();
                // An empty list, including a reply that had no list, shows the no-content
                // placeholder and hides the list.
                if (mMsgModelContentNews.getMessageList().size() == 0 ) {
                    mNoDataView.setVisibility(View.VISIBLE);
                    mContentMessageList.setVisibility(View.GONE);
                } else {
                    mNoDataView.setVisibility(View.GONE);
                    mContentMessageList.setVisibility(View.VISIBLE);
                    // Reached only when the stored list is non-empty, which means the reply's own
                    // list was non-null, so it can be passed on directly.
                    TaskNewsActivity.setReadedWithoutUpdateUI(data.getMessageList());
                }
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                // A failed request is shown the same way as an empty result.
                mNoDataView.setVisibility(View.VISIBLE);
                mContentMessageList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends a status change for one message id. The local Msg and the list change only after the
     * server reports success, so a failed call leaves the row as it was.
     */
    private void setMessageStatus(int status, Msg msg) {
        List<String> ids = new ArrayList<>();
        ids.add(String.valueOf(msg.getId()));
        RequestUtil.getInstance().setMessageStatus(this, ids, String.valueOf(status), ACTION_SET_STATUS, new RequestUtil.RequestCallback<CommonResult>() {
            @Override
            public void success(CommonResult commonResult) {
                msg.setStatus(status);
                mContentNewAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int errorCode, String errorMessage) {

            }
        });
    }

}
