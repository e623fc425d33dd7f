/*
 * Lists the exercises returned for a given type and id. start() is the entry point: it puts both
 * values into the Intent. onCreate reads them back, falling back to the static copies only when an
 * extra is missing, and then requests the exercises. A successful response replaces the list
 * contents; a failed request leaves the list as it is, empty on first load.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.KnowledgeExerciseAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeExerciseActivity extends BaseCompatActivity {
    private CommonTitleWhiteView mCtContent;
    private RecyclerView mRvContent;
    private KnowledgeExerciseAdapter mAdapter;
    private ArrayList<CourseDetailModel.Exercise> mList = new ArrayList<>();
    /**
     * Set by start() and also carried in the Intent, from which onCreate reads them. A later
     * start() call overwrites them for every instance.
     */
    private static int sType;
    private static long sId;

    /**
     * Stores type and id in the static fields before launching, so those fields hold the values of
     * the most recent call.
     */
    public static void start(Context context, int type, long id) {
        sType = type;
        sId = id;
        Intent intent = new Intent(context, KnowledgeExerciseActivity.class);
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
        mAdapter = new KnowledgeExerciseAdapter(mList);
        mRvContent.setAdapter(mAdapter);

        mCtContent.setTitle(getString(R.string.exercise));
        // The Intent values take precedence; sType and sId are used only when the extra is absent.
        int type = getIntent().getIntExtra("type", sType);
        long id = getIntent().getLongExtra("id", sId);
        RequestUtil.getInstance().getExerciseKnowledge(KnowledgeExerciseActivity.this, type, id,
                new RequestUtil.RequestCallback<List<CourseDetailModel.Exercise>>() {
                    @Override
                    public void success(List<CourseDetailModel.Exercise> result) {
                        // The list is replaced rather than appended to, and a null result leaves
                        // it empty before the adapter is notified.
                        mList.clear();
                        if (result != null) {
                            mList.addAll(result);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(int code, String msg) {}
                });
    }

}
