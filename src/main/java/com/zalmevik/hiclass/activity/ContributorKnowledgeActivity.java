/*
 * Shows a contributor's header (picture, name, positions) and a list of course items fetched for
 * that contributor's id. The caller hands over the contributor through the static start method,
 * which stores it in a static field and launches the activity with an intent that carries no
 * extras. onCreate reads that field to fill the header, then requests the list. On success the
 * callback refills the list that the adapter already holds and updates the total count.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CourseListAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.CourseListResult;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.util.ArrayList;
import java.util.List;

public class ContributorKnowledgeActivity extends BaseCompatActivity {
    /**
     * Set by start just before launch and read once in onCreate. When it is null, onCreate backs
     * out of the page instead of filling the header.
     */
    private static CourseDetailModel.Customer sContributor = null;
    private ImageView mIvHead;
    private ImageView mIvBack;
    private TextView mTvName;
    private TextView mTvInfo;
    private TextView mTvTotal;
    private RecyclerView mRvContent;
    private CourseListAdapter mAdapter;
    /**
     * The adapter gets this same list object, so success refills it in place and then notifies the
     * adapter instead of creating a new adapter.
     */
    private ArrayList<CourseListResult.CourseKLD> mList = new ArrayList<>();

    public static void start(Context context, CourseDetailModel.Customer data) {
        sContributor = data;
        context.startActivity(new Intent(context, ContributorKnowledgeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contributor_knowledge);
        mIvHead = findViewById(R.id.iv_head);
        mTvName = findViewById(R.id.tv_name);
        mTvInfo = findViewById(R.id.tv_info);
        mIvBack = findViewById(R.id.iv_back);
        mTvTotal = findViewById(R.id.tv_total);
        mRvContent = findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CourseListAdapter(mList);
        mRvContent.setAdapter(mAdapter);
        mIvBack.setOnClickListener(v -> onBackPressed());
        // All three ids start at -1. Only contributorId is replaced, from sContributor, so
        // authorId and masterCusId always reach the request as -1.
        long contributorId = -1; // 贡献者ID
        long authorId = -1; // 上传者ID
        long masterCusId = -1; // 主要贡献者ID
        if(sContributor != null){
            contributorId = sContributor.getCustomerId();
            String name = sContributor.getName();
            String url = sContributor.getPicUrl();
            FilletTransformation t1 = new FilletTransformation(4);
            // The error drawable is built from the contributor's name, so a missing or failed
            // picture shows a name-based default head. skipMemoryCache makes Glide skip its memory
            // cache for this load.
            RequestOptions options2 = new RequestOptions()
                    .placeholder(R.drawable.shape_placeholder_bg)
                    .error(ImageUtil.getNameDefaultHead(name))
                    .skipMemoryCache(true)
                    .transform(t1);
            Glide.with(this).load(url).apply(options2).into(mIvHead);
            mTvName.setText(sContributor.getName());
            mTvInfo.setText(sContributor.getPositions());
        } else {
            // Execution continues after backing out, so the request below is still issued, with
            // contributorId -1.
            onBackPressed();
        }
        RequestUtil.getInstance().getCourseKldList(this, contributorId,
                authorId, masterCusId, new RequestUtil.RequestCallback<List<CourseListResult.CourseKLD>>() {
                    @Override
                    public void success(List<CourseListResult.CourseKLD> knowledgeData) {
                        // Clearing first means a repeated callback replaces the items rather than
                        // appending duplicates. A null result leaves the list empty, and the total
                        // shows 0.
                        mList.clear();
                        if(knowledgeData != null){
                            mList.addAll(knowledgeData);
                        }
                        mAdapter.notifyDataSetChanged();
                        // The notes_number string is formatted with the current item count, for
                        // example 3 after three items arrive.
                        mTvTotal.setText(getResources().getString(R.string.notes_number, mList.size()));
                    }

                    // A failure leaves the list and the total as they were.
                    @Override
                    public void fail(int code, String message) {}
                });
    }
}
