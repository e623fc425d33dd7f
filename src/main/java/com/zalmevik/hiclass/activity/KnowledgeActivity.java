/*
 * Shows a paged, filterable list of course knowledge resources for one catalog directory, with
 * pull-to-refresh and load-more. The filter state (directory id, resource type, sort order) is
 * kept in fields that start from the Intent. Each drop-down menu callback changes one of these
 * fields, resets the page to 0 and fetches again. getCourseData requests one page and posts
 * FETCH_SUCCESS or FETCH_FEILD. onHandleMessage then merges mResult into mResourceList, updates
 * the refresh layout and advances mPage. The drop-down menu adapter is built only when the catalog
 * request returns, on success or failure, because its catalog tab is filled from that response.
 */
package com.zalmevik.hiclass.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.DropMenuAdapter;
import com.zalmevik.hiclass.adapter.KnowledgeAdapter;
import com.zalmevik.hiclass.base.BaseActivity;
import com.zalmevik.hiclass.listener.OnFilterDoneListener;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CatalogModel;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.FilterItemBean;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.MonitorClearHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CustomActionBar;
import com.zalmevik.hiclass.view.DropDownMenu;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeActivity extends BaseActivity implements OnFilterDoneListener,
        KnowledgeAdapter.OnItemClikListener {
    private static final String TAG = KnowledgeActivity.class.getSimpleName();
    public static final String KEY_OBJECT_TITLE = "objectTitle";
    public static final String KEY_OBJECT_ID = "objectId";
    public static final String KEY_FILTER_SHOW = "objectCanShow";
    public static final String KEY_RESOURCE_TYPE = "objectResourceType";
    public static final String KEY_COURSE_KID_ORDERBY = "courseKldOrderBy";
    public static final String KEY_CATALOG_FILTER_SHOW = "catalogFilterShow";
    /**
     * Height passed to DropDownMenu.setContentView when the filter bar is shown; 0 is passed
     * instead when KEY_FILTER_SHOW is false.
     */
    private static final int FILTER_HEIGHT = 40;
    /**
     * Resource type value for all types: the fallback when the Intent carries no type, and the id
     * of the first type filter entry.
     */
    private static final String TYPE_DEFAULT = "-1";
    /**
     * Filter value ids, used in the order getCatalogData adds the entries: type entries take 0 to
     * 6 after TYPE_DEFAULT, and order entries take 0 to 2.
     */
    private static final String POS_ZERO = "0";
    private static final String POS_ONE = "1";
    private static final String POS_TWO = "2";
    private static final String POS_THREE = "3";
    private static final String POS_FOUR = "4";
    private static final String POS_FIVE = "5";
    private static final String POS_SIX = "6";
    DropDownMenu mDropDownMenu;

    private KnowledgeAdapter mKnowledgeAdapter;
    private DropMenuAdapter mDropMenuAdapter;
    private String[] mTitleList;
    private RecyclerView mKnowledgeRv;
    private RefreshLayout mRefreshLayout;
    private List<CourseDetailModel.CourseInfo> mResourceList = new ArrayList<>();
    private List<CatalogModel.Children> mCataLogList = new ArrayList<>();
    List<FilterItemBean> mTypeList = new ArrayList<>();
    List<FilterItemBean> mOrderList = new ArrayList<>();
    /**
     * Zero-based index of the next page to request. It is reset to 0 on refresh or on a filter
     * change, and it advances only when a fetch succeeds, so after a failure a later request asks
     * for the same page again.
     */
    private int mPage = 0;
    /**
     * Page size sent with every resource request.
     */
    private int mRows = 20;
    private String mDirId = "";
    private String mTitle = "";
    private boolean mIsFilterShow = true;
    private boolean mCatalogFilterShow = true;
    /**
     * Current resource type filter; initView overwrites it from the Intent, falling back to
     * TYPE_DEFAULT when the extra is empty.
     */
    private String mType = "-1";
    /**
     * Sort key; it stays "0" unless the Intent supplies KEY_COURSE_KID_ORDERBY or the order filter
     * changes it.
     */
    private String mOrderBy = "0";
    /**
     * Latest page from the request callback. It is handed to onHandleMessage through this field,
     * because the posted message carries only its code.
     */
    List<CourseDetailModel.CourseInfo> mResult;
    private View mLoading_view_ll;
    private View mRlNoNet;

    /**
     * Message codes posted by getCourseData and handled in onHandleMessage.
     */
    public static final int FETCH_SUCCESS = 39312;
    public static final int FETCH_FEILD = 39313;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra(KEY_OBJECT_TITLE);
        // When false, initFilterDropDownView hides the catalog tab of the filter bar.
        mCatalogFilterShow = getIntent().getBooleanExtra(KEY_CATALOG_FILTER_SHOW, true);
        CustomActionBar mCustomActionBar = findViewById(R.id.title_bar);
        mCustomActionBar.setLeftImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCustomActionBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(KnowledgeActivity.this,
                        SearchJiraActivity.class));
            }
        });
        // The title extra is optional; when it is null or empty the action bar keeps its layout
        // title.
        if (!TextUtils.isEmpty(mTitle)) {
            mCustomActionBar.setTitle(mTitle);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_knowledge;
    }

    @Override
    protected void initView() {
        if(getIntent() == null) {
            return;
        }
        Resources resources = getResources();
        // The three tab titles (catalog, type, order), in the order handed to DropMenuAdapter.
        mTitleList = new String[]{resources.getString(R.string.knowledge_filter),
                resources.getString(R.string.knowledge_filter_type),
                resources.getString(R.string.filter_start_time)};
        mDirId = getIntent().getStringExtra(KEY_OBJECT_ID);
        mType = getIntent().getStringExtra(KEY_RESOURCE_TYPE);
        // A missing or empty type extra falls back to TYPE_DEFAULT. A supplied type also locks the
        // type tab later, in initFilterDropDownView.
        if (TextUtils.isEmpty(getIntent().getStringExtra(KEY_RESOURCE_TYPE))) {
            mType = TYPE_DEFAULT;
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra(KEY_COURSE_KID_ORDERBY))){
            mOrderBy = getIntent().getStringExtra(KEY_COURSE_KID_ORDERBY);
        }
        mIsFilterShow = getIntent().getBooleanExtra(KEY_FILTER_SHOW, true);

        mLoading_view_ll = findViewById(R.id.loading_view_ll);
        mDropDownMenu = findViewById(R.id.drop_down_menu);
        // A hidden filter bar is given height 0 rather than being removed.
        if(mIsFilterShow){
            mDropDownMenu.setContentView(findViewById(R.id.rl_container), FILTER_HEIGHT);
        }else{
            mDropDownMenu.setContentView(findViewById(R.id.rl_container), 0);
        }
        mKnowledgeRv = findViewById(R.id.rv_knowledge);
        mRefreshLayout = findViewById(R.id.smart_classes_refresh_layout);
        mRlNoNet = findViewById(R.id.rl_no_net);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mKnowledgeRv.setLayoutManager(linearLayoutManager);
        // The adapter is given mResourceList itself, so onHandleMessage edits that list in place
        // and then only notifies.
        mKnowledgeAdapter = new KnowledgeAdapter(this, mResourceList);
        mKnowledgeAdapter.setItemClikListener(this);
        mKnowledgeRv.setAdapter(mKnowledgeAdapter);
    }

    /**
     * Builds the filter menu from the catalog, type and order lists. It is called from both
     * catalog request callbacks, after mCataLogList has been filled or left empty, and it also
     * registers the select callbacks that drive refetching.
     */
    private void initFilterDropDownView() {
        mDropMenuAdapter = new DropMenuAdapter(this, mTitleList, this);
        mDropMenuAdapter.setFilterBean(mCataLogList, mTypeList, mOrderList);
        mDropDownMenu.setMenuAdapter(mDropMenuAdapter);
        // The catalog tab (index 0) is hidden when no catalog entries came back or when the caller
        // passed KEY_CATALOG_FILTER_SHOW as false.
        if((mCataLogList.size() == 0 || !mCatalogFilterShow) && mDropDownMenu.mFilterTabsIndicator != null &&
                mDropDownMenu.mFilterTabsIndicator.getChildAtCurPosVew(0) != null){
            mDropDownMenu.mFilterTabsIndicator.getChildAtCurPosVew(0).setVisibility(View.GONE);
        }
        // When the Intent fixed a resource type, the type tab (index 1) is greyed and disabled, so
        // the user cannot change that type.
        if(!TextUtils.isEmpty(getIntent().getStringExtra(KEY_RESOURCE_TYPE)) &&
                mDropDownMenu.mFilterTabsIndicator != null && mDropDownMenu.mFilterTabsIndicator.getChildAtCurPosVew(1) != null){
            View childAtCurPosVew = mDropDownMenu.mFilterTabsIndicator.getChildAtCurPosVew(1);
            if(((ViewGroup) childAtCurPosVew).getChildAt(0) != null){
                TextView childTextView= (TextView) ((ViewGroup) childAtCurPosVew).getChildAt(0);
                childTextView.setTextColor(getResources().getColor(R.color.color_E6E6E6));
            }
            childAtCurPosVew.setEnabled(false);
        }
        // Each selection stores the new value, resets mPage to 0 and fetches the first page again,
        // so the list restarts under the new filter.
        mDropMenuAdapter.setOnSortCallbackListener(new DropMenuAdapter.OnSelectCallbackListener() {
            @Override
            public void onDirIdCallBack(String dirId) {
                mDirId = dirId;
                mPage = 0;
                getCourseData();
            }

            @Override
            public void onTypeCallBack(String type) {
                mType = type;
                mPage = 0;
                getCourseData();
            }

            @Override
            public void onOrderCallBack(String order) {
                mOrderBy = order;
                mPage = 0;
                getCourseData();
            }
        });
    }

    /**
     * Only updates the tab label and closes the menu; the value parameter is not used, and
     * reloading happens in the DropMenuAdapter select callbacks.
     */
    @Override
    public void onFilterDone(int position, String positionTitle, String value) {
        mDropDownMenu.setPositionIndicatorText(position, positionTitle);
        mDropDownMenu.close();
    }

    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        // Results that arrive after the activity has started finishing are dropped, so no views
        // are updated.
        if(isFinishing()){
            return;
        }
        switch (message.what) {
            case FETCH_SUCCESS:
                mLoading_view_ll.setVisibility(View.GONE);
                mDropDownMenu.setVisibility(View.VISIBLE);
                // Page 0 means a first load or a refresh. The old rows are cleared before the new
                // page is added, and the no-more-data state is reset.
                if (mPage == 0) {
                    mResourceList.clear();
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.resetNoMoreData();
                } else {
                    mRefreshLayout.setEnableLoadMore(true);
                    mRefreshLayout.finishLoadMore();
                }
                // A non-empty page is appended and hides the no-data view. An empty page ends
                // load-more; on page 0 it also redraws the now-empty list and shows mRlNoNet.
                if (mResult != null && mResult.size() > 0) {
                    mRlNoNet.setVisibility(View.GONE);
                    mResourceList.addAll(mResult);
                    mKnowledgeAdapter.notifyDataSetChanged();
                } else {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                    mRefreshLayout.resetNoMoreData();
                    if(mPage == 0) {
                        mKnowledgeAdapter.notifyDataSetChanged();
                        mRlNoNet.setVisibility(View.VISIBLE);
                    }
                }
                // mPage advances even after an empty page. Example: the first load at page 0
                // returns 20 rows, mPage becomes 1, and the next load-more asks for page 1.
                mPage++;
                break;
            // On failure mPage stays unchanged. On page 0 the no-network view is shown; otherwise
            // load-more is stopped with the no-more-data state and the rows already loaded stay
            // visible.
            case FETCH_FEILD:
                mLoading_view_ll.setVisibility(View.GONE);
                mDropDownMenu.setVisibility(View.VISIBLE);
                if(mPage == 0) {
                    mRefreshLayout.finishRefresh();
                    mRlNoNet.setVisibility(View.VISIBLE);
                }else {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                    mRlNoNet.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading view and starts the catalog request and the first page request. It also
     * wires refresh, which restarts at page 0, and load-more, which uses the current mPage.
     */
    @Override
    protected void initData() {
        mLoading_view_ll.setVisibility(View.VISIBLE);
        // getCourseData is called at the end of this method, not from the catalog callback, so the
        // list request does not depend on the catalog result.
        getCatalogData();
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Marks the start of the refresh timing; getCourseData then records the network
                // start and end times for the same metric.
                PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
                mPage = 0;
                refreshLayout.resetNoMoreData();
                getCourseData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more reuses mPage, which onHandleMessage has already moved past the last
                // page loaded.
                getCourseData();
            }
        });
        getCourseData();
    }

    /**
     * Fills the fixed type and order filter lists, then requests the catalog for mDirId. Both
     * callbacks end in initFilterDropDownView, so the menu is built even if the request fails
     * (then with no catalog entries). Each call appends to mTypeList and mOrderList, so it must
     * run only once, from initData.
     */
    private void getCatalogData() {
        mTypeList.add(new FilterItemBean(TYPE_DEFAULT,
                getResources().getString(R.string.tv_all)));
        mTypeList
                .add(new FilterItemBean(POS_ZERO, getResources().getString(R.string.filter_pic)));
        mTypeList
                .add(new FilterItemBean(POS_ONE, getResources().getString(R.string.filter_vedio)));
        mTypeList
                .add(new FilterItemBean(POS_TWO, getResources().getString(R.string.filter_voice)));
        mTypeList.add(new FilterItemBean(POS_THREE, getResources().getString(R.string.filter_doc)));
        mTypeList.add(new FilterItemBean(POS_FOUR, getResources().getString(R.string.filter_zip)));
        mTypeList.add(new FilterItemBean(POS_FIVE, getResources().getString(R.string.filter_scrom)));
        mTypeList.add(new FilterItemBean(POS_SIX, getResources().getString(R.string.filter_html)));
        mOrderList.add(new FilterItemBean(POS_ZERO, getResources().getString(R.string.filter_start_time)));
        mOrderList.add(new FilterItemBean(POS_ONE, getResources().getString(R.string.filter_update_time)));
        mOrderList.add(new FilterItemBean(POS_TWO, getResources().getString(R.string.filter_study_person)));
        RequestUtil.getInstance().getCatalogueList(this, mDirId,
                new RequestUtil.RequestCallback<List<CatalogModel.Children>>() {
                    @Override
                    public void success(List<CatalogModel.Children> result) {
                        if(isFinishing()){
                            return;
                        }
                        mCataLogList.clear();
                        // The catalog entries are those returned by
                        // MonitorClearHelper.renderChildren for the response at level 0 and
                        // mDirId. A null or empty result leaves mCataLogList empty, which hides
                        // the catalog tab.
                        if (result != null && result.size() > 0) {
                            int level = 0;
                            MonitorClearHelper helper = new MonitorClearHelper(KnowledgeActivity.this);
                            List<CatalogModel.Children> children =
                                    helper.renderChildren(result, level, mDirId);
                            if (children != null && children.size() > 0) {
                                mCataLogList.addAll(children);
                            }
                        }
                        initFilterDropDownView();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        if(isFinishing()){
                            return;
                        }
                        initFilterDropDownView();
                    }
                });
    }

    /**
     * Requests page mPage of mRows items with the current type, directory and order; the remaining
     * arguments are passed as an empty string and zeros. The callbacks do not touch views. They
     * post a message code, and onHandleMessage applies the result.
     */
    private void getCourseData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getResourceList(this, mPage, mRows, "", mType,
                0, 0, mDirId, mOrderBy,
                new RequestUtil.RequestCallback<List<CourseDetailModel.CourseInfo>>() {
                    @Override
                    public void success(List<CourseDetailModel.CourseInfo> result) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        // The result is stored in a field because the posted empty message carries
                        // only its code.
                        mResult = result;
                        KnowledgeActivity.this.sendEmptyMessage(FETCH_SUCCESS);
                    }

                    @Override
                    public void fail(int code, String msg) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        KnowledgeActivity.this.sendEmptyMessage(FETCH_FEILD);
                    }
                });
    }

    @Override
    public void onItemClik(View view, CourseDetailModel.CourseInfo item) {
        BusinessLogReport.reportAllToCourseKld(this, item.getCourseKLDId(), item.getResourceType(),
                item.getCourseKLDType());
        KnowledgeUtil.jumpToTypeCourseKnowledge(this, item.getCourseKLDType(), item.getCourseKLDId(),
                item.getResourceType());
    }

    @Override
    public void onItemLongClik(View view, CourseDetailModel.CourseInfo item) {
        BusinessLogReport.reportAllToCourseKld(this, item.getCourseKLDId(), item.getResourceType(),
                item.getCourseKLDType());
        KnowledgeUtil.jumpToTypeCourseKnowledge(this, item.getCourseKLDType(), item.getCourseKLDId(),
                item.getResourceType());
    }
}
