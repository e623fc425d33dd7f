/*
 * Shows a titled vertical list of recommended knowledge items for a given type and id. start()
 * launches the screen with both values; onCreate builds the list over mList, then requests the
 * recommendations and puts the result into that list when the request succeeds.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.KnowledgeRecommendAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeRecommendActivity extends BaseCompatActivity {
    private CommonTitleWhiteView mCtContent;
    private RecyclerView mRvContent;
    private ArrayList<CourseDetailModel.Recommend> mList = new ArrayList<>();
    private KnowledgeRecommendAdapter mAdapter;
    /**
     * Type and id are passed as intent extras; the static fields keep the values from the most
     * recent start() call and are used only when the extras are missing.
     */
    private static int sType;
    private static long sId;
    /**
     * Sets the static fallbacks before launching, so they hold this call's values by the time
     * onCreate reads them.
     */
    public static void start(Context context, int type, long id) {
        sType = type;
        sId = id;
        Intent intent = new Intent(context, KnowledgeRecommendActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        mCtContent = findViewById(R.id.ct_content);
        mRvContent = findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new KnowledgeRecommendAdapter(mList);
        mRvContent.setAdapter(mAdapter);
        mCtContent.setTitle(getString(R.string.more_knowlege_recommend));
        // Each extra falls back to its matching static only when the intent lacks it, for example
        // when the activity is launched without going through start().
        int type = getIntent().getIntExtra("type", sType);
        long id = getIntent().getLongExtra("id", sId);
        RequestUtil.getInstance().getRecommendKnowledge(this, type, id, new RequestUtil.RequestCallback<List<CourseDetailModel.Recommend>>() {
            @Override
            public void success(List<CourseDetailModel.Recommend> result) {
                // A success replaces the whole list rather than appending to it. A null result
                // leaves the list empty, and the adapter is notified in both cases.
                mList.clear();
                if (result != null) {
                    mList.addAll(result);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }
}
