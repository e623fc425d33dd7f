/*
 * Shows a two-level catalog browser: a left list of first-level entries and a right list with the
 * children of the selected entry. getData loads the catalog for mDirId and keeps only the children
 * of the first entry returned. showData then selects index 0 and fills the right list. Tapping a
 * left item moves the selection. Tapping a level 2 or 3 item opens KnowledgeActivity for that
 * catalog with the catalog filter tab hidden.
 */
package com.zalmevik.hiclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.KnowledgeCatalogAdapter;
import com.zalmevik.hiclass.base.BaseStatusBarActivity;
import com.zalmevik.hiclass.model.CatalogModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeCategoryActivity extends BaseStatusBarActivity implements KnowledgeCatalogAdapter.CatalogItemClickListener {
    private static final String TAG = KnowledgeCategoryActivity.class.getSimpleName();

    public static final String DIR_ID = "DIR_ID";
    public static final String DIR_NAME = "DIR_NAME";

    private RecyclerView mRlLeft;
    private RecyclerView mRlRight;
    private KnowledgeCatalogAdapter mLeftAdapter, mRightAdapter;
    private LinearLayout mLlNoData;
    /**
     * Catalog requested when the Intent carries no DIR_ID; in that case no title is set here.
     */
    private String mDirId = "-1";
    private List<CatalogModel.Children> mChildren = new ArrayList<>();
    private List<CatalogModel.Children> mSecondChildren = new ArrayList<>();
    /**
     * Index in mChildren of the highlighted left item; showData resets it to 0 each time it runs.
     */
    private int mCurrentSelect = 0;
    private CommonTitleWhiteView mCtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_category);

        mCtContent = findViewById(R.id.ct_content);
        mRlLeft = findViewById(R.id.rl_left);
        mRlRight = findViewById(R.id.rl_right);
        mLlNoData = findViewById(R.id.ll_no_data);

        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra(DIR_ID))) {
            mDirId = getIntent().getStringExtra(DIR_ID);
            if (!TextUtils.isEmpty(getIntent().getStringExtra(DIR_NAME))) {
                mCtContent.setTitle(getIntent().getStringExtra(DIR_NAME));
            } else {
                mCtContent.setTitle(R.string.all);
            }
        }

        // The left adapter is created with level 1 and the right one with level 2, the levels that
        // onClick branches on.
        mLeftAdapter = new KnowledgeCatalogAdapter(mChildren, 1, this);
        mRlLeft.setLayoutManager(new LinearLayoutManager(KnowledgeCategoryActivity.this));
        mRlLeft.setAdapter(mLeftAdapter);

        mRightAdapter = new KnowledgeCatalogAdapter(mSecondChildren, 2,this);
        mRlRight.setLayoutManager(new LinearLayoutManager(KnowledgeCategoryActivity.this));
        mRlRight.setAdapter(mRightAdapter);

        getData();
    }

    private void getData() {
        RequestUtil.getInstance().getCatalogueList(KnowledgeCategoryActivity.this, mDirId, new RequestUtil.RequestCallback<List<CatalogModel.Children>>() {
            @Override
            public void success(List<CatalogModel.Children> result) {
                mChildren.clear();
                // An empty response still calls showData, so both adapters run finishLoading and
                // the no-data view appears; the fail callback does the same.
                if (result == null || result.isEmpty()) {
                    showData();
                    return;
                }
                CatalogModel.Children top = result.get(0);
                // If the first entry or its children list is null, showData is not called at all.
                if (top != null && top.getChildren() != null) {
                    mChildren.addAll(top.getChildren());
                    showData();
                }
            }

            @Override
            public void fail(int code, String msg) {
                showData();
            }
        });
    }

    /**
     * Selects the first left item and copies its children into the right list. It then ends
     * loading on both adapters and shows either the right list or the no-data view.
     */
    private void showData() {
        mCurrentSelect = 0;
        mSecondChildren.clear();
        if (!mChildren.isEmpty()) {
            mChildren.get(mCurrentSelect).setSelected(true);
            if (mChildren.get(mCurrentSelect).getChildren() != null) {
                mSecondChildren.addAll(mChildren.get(mCurrentSelect).getChildren());
            }
        }
        mLeftAdapter.finishLoading();
        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.finishLoading();
        mRightAdapter.notifyDataSetChanged();

        if (mSecondChildren.isEmpty()) {
            mLlNoData.setVisibility(View.VISIBLE);
            mRlRight.setVisibility(View.GONE);
        } else {
            mLlNoData.setVisibility(View.GONE);
            mRlRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(int level, int position, CatalogModel.Children data) {
        if (level == 1) {
            // Taps on the already selected row and positions past the end of mChildren are
            // ignored.
            if (position == mCurrentSelect) {
                return;
            }
            if (position >= mChildren.size() || mRightAdapter == null) {
                return;
            }
            // On the left only the old and new rows are redrawn; the right list is rebuilt in full
            // from the new selection's children.
            if (mChildren.size() > mCurrentSelect) {
                mChildren.get(mCurrentSelect).setSelected(false);
                mChildren.get(position).setSelected(true);
                mLeftAdapter.notifyItemChanged(mCurrentSelect);
                mLeftAdapter.notifyItemChanged(position);
            }
            mCurrentSelect = position;
            mSecondChildren.clear();
            if (mChildren.get(mCurrentSelect).getChildren() != null) {
                mSecondChildren.addAll(mChildren.get(mCurrentSelect).getChildren());
            }
            mRightAdapter.notifyDataSetChanged();

            if (mSecondChildren.isEmpty()) {
                mLlNoData.setVisibility(View.VISIBLE);
                mRlRight.setVisibility(View.GONE);
            } else {
                mLlNoData.setVisibility(View.GONE);
                mRlRight.setVisibility(View.VISIBLE);
            }
        } else if (level == 2 || level == 3) {
            //跳转到知识列表
            if (data == null) {
                return;
            }
            // KEY_FILTER_SHOW true keeps the filter bar, and KEY_CATALOG_FILTER_SHOW false hides
            // its catalog tab in KnowledgeActivity.
            Intent intent = new Intent(KnowledgeCategoryActivity.this, KnowledgeActivity.class);
            intent.putExtra(KnowledgeActivity.KEY_OBJECT_ID, data.getCatalogId());
            intent.putExtra(KnowledgeActivity.KEY_OBJECT_TITLE, data.getCatalogName());
            intent.putExtra(KnowledgeActivity.KEY_FILTER_SHOW, true);
            intent.putExtra(KnowledgeActivity.KEY_CATALOG_FILTER_SHOW, false);
            startActivity(intent);
        }
    }

}
