/*
 * Shows the user's points balance and two lists of point-earning tasks, daily and recommended, and
 * lets the user check in on a daily task. On create, the views and adapters are built first, so
 * the shared task lists are already bound when the network callback fills them. The balance comes
 * from the launching intent or, when that extra is empty, from a separate profile request. A
 * successful check-in adds the returned reward to the shown balance and marks that task complete
 * in place. The back arrow closes the screen; the rank, detail and shop entries each open another
 * page.
 */
package com.zalmevik.hiclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.PointsDayTaskAdapter;
import com.zalmevik.hiclass.adapter.PointsRecoTaskAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.model.MyResult;
import com.zalmevik.hiclass.model.PointsTaskListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.utils.AuthorityManager;

import java.util.ArrayList;
import java.util.List;

public class MyPointsActivity extends BaseCompatActivity implements View.OnClickListener ,PointsDayTaskAdapter.CheckInClickListener{

    /**
     * Intent extra key under which a caller passes the balance as a string.
     */
    public static String POINTS = "points";
    private ImageView mIvBack;
    private TextView mTvPoints;
    private LinearLayout mLinearPointsRank;
    private LinearLayout mLinearPointsDetail;
    private LinearLayout mLinearPointsShop;
    private LinearLayout mLinearDayTask;
    private LinearLayout mLinearRecommendTask;
    /**
     * Balance as text; checkIn parses it with Integer.parseInt to add rewards, so when it is not
     * empty it must hold a decimal integer.
     */
    private String mPoints;
    private RecyclerView mRvDayTask;
    private RecyclerView mRvRecommendTask;
    private LinearLayoutManager mLlManagerDay;
    private LinearLayoutManager mLlManagerReco;
    private PointsDayTaskAdapter mPointsDayTaskAdapter;

    /**
     * Both task lists are handed to their adapters in initView and are then only cleared or
     * appended to. The rows change only after a notify call.
     */
    private List<PointsTaskListResult.DataBean.TasklistBean> mDailyTasklist = new ArrayList<>();
    private List<PointsTaskListResult.DataBean.TasklistBean> mRecoTasklist = new ArrayList<>();
    private PointsRecoTaskAdapter mPointsRecoTaskAdapter;
    private View mView;
    /**
     * Values written onto a task after a successful check-in: completion count 1 and completed
     * flag 1.
     */
    private int MAX_CHECK_IN_NUM = 1;
    private int COMPLETE_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);
        // initView must run before initListener and loadData, because those use the views and
        // adapters it creates.
        initView();
        initListener();
        mPoints = getIntent().getStringExtra(POINTS);
        // A missing or empty extra triggers the profile request. Otherwise the passed value is
        // shown with no network call.
        if(TextUtils.isEmpty(mPoints)){
            getMyData();
        }else{
            mTvPoints.setText(mPoints);
        }
        loadData();
    }
    public void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimaryDark), false);
    }
    private void loadData() {
        // Clearing first keeps a repeated load from appending the same tasks twice.
        mDailyTasklist.clear();
        mRecoTasklist.clear();
        RequestUtil.getInstance().getPointsTaskList(this, new RequestUtil.RequestCallback<PointsTaskListResult.DataBean>() {
            @Override
            public void success(PointsTaskListResult.DataBean result) {
                // A null result leaves both sections at whatever visibility the layout gives them.
                if (result != null) {
                    // A section is shown only when its list has at least one task. For example, an
                    // empty daily list and two recommended tasks hide the daily block and show the
                    // recommended one.
                    if(result.getDailyTasklist() != null && result.getDailyTasklist().size() > 0){
                        mLinearDayTask.setVisibility(View.VISIBLE);
                        mDailyTasklist.addAll(result.getDailyTasklist());
                        if (mPointsDayTaskAdapter != null){
                            mPointsDayTaskAdapter.notifyDataSetChanged();
                        }
                    }else{
                        mLinearDayTask.setVisibility(View.GONE);
                    }
                    if(result.getRecoTaskList() != null && result.getRecoTaskList().size() > 0){
                        mLinearRecommendTask.setVisibility(View.VISIBLE);
                        mRecoTasklist.addAll(result.getRecoTaskList());
                        if (mPointsRecoTaskAdapter != null){
                            mPointsRecoTaskAdapter.notifyDataSetChanged();
                        }
                    }else{
                        mLinearRecommendTask.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void fail(int code, String msg) {
                // On failure both task sections are hidden, leaving the balance and the header
                // entries.
                mLinearDayTask.setVisibility(View.GONE);
                mLinearRecommendTask.setVisibility(View.GONE);
            }
        });
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
        mLinearPointsRank.setOnClickListener(this);
        mLinearPointsDetail.setOnClickListener(this);
        mLinearPointsShop.setOnClickListener(this);
    }

    private void getMyData() {
        RequestUtil.getInstance().getMyData(this, new RequestUtil.RequestCallback<MyResult.DataBean>() {
            @Override
            public void success(MyResult.DataBean result) {
                if (result == null || result.getBaseInfo() == null) {
                    return;
                }
                // Stored in the field so that later check-ins add rewards to the fetched value.
                // The text update is posted to the UI thread and skips a null view.
                mPoints = result.getBaseInfo().getPoints();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvPoints != null) {
                            mTvPoints.setText(mPoints);
                        }
                    }
                });
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTvPoints = findViewById(R.id.tv_points);
        mLinearPointsRank = findViewById(R.id.linear_points_rank);
        mLinearPointsDetail = findViewById(R.id.linear_points_detail);
        mLinearPointsShop = findViewById(R.id.linear_points_shop);
        mLinearDayTask = findViewById(R.id.linear_day_task);
        mLinearRecommendTask = findViewById(R.id.linear_recommended_task);
        mRvDayTask = findViewById(R.id.rv_day_task);
        mRvRecommendTask = findViewById(R.id.rv_recommended_task);
        mView = findViewById(R.id.view);

        // The rank entry and its companion view are shown only when the "AppPointsTop" permission
        // check passes.
        if (AuthorityManager.getInstance().isCanShow("AppPointsTop")) {
            mView.setVisibility(View.VISIBLE);
            mLinearPointsRank.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
            mLinearPointsRank.setVisibility(View.GONE);
        }

        mLlManagerDay = new LinearLayoutManager(MyPointsActivity.this,LinearLayoutManager.VERTICAL,false);
        mLlManagerReco = new LinearLayoutManager(MyPointsActivity.this,LinearLayoutManager.VERTICAL,false);
        mRvDayTask.setLayoutManager(mLlManagerDay);
        mRvRecommendTask.setLayoutManager(mLlManagerReco);

        // The activity is passed as the CheckInClickListener, so check-in taps on daily rows
        // arrive in checkIn.
        mPointsDayTaskAdapter = new PointsDayTaskAdapter(this,mDailyTasklist,this);
        mPointsRecoTaskAdapter = new PointsRecoTaskAdapter(this,mRecoTasklist);

        mRvDayTask.setAdapter(mPointsDayTaskAdapter);
        mRvRecommendTask.setAdapter(mPointsRecoTaskAdapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.linear_points_rank:
                // Opens ColumnActivity with COUNT_TYPE 4 and COUNT_TIME 2.
                Intent columnhourActivity = new Intent(this,ColumnActivity.class);
                columnhourActivity.putExtra("COUNT_TYPE",4);
                columnhourActivity.putExtra("COUNT_TIME",2);
                startActivity(columnhourActivity);

                break;
            case R.id.linear_points_detail:
                Intent intent = new Intent(this,PointsDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.linear_points_shop:
                // Opens the points shop web page at the address held in H5AddressConstant.
                UtilTools.openH5Url(this, H5AddressConstant.POINTS_SHOP);
                break;
        }
    }

    @Override
    public void checkIn(PointsTaskListResult.DataBean.TasklistBean item) {
        RequestUtil.getInstance().checkIn(this, new RequestUtil.RequestCallback<Integer>() {
            @Override
            public void success(Integer result) {
                ToastUtils.showShortToastSafe(getResources().getString(R.string.call_on_duty_success));
                // The reward is added only when it is positive and a balance is known. For
                // example, a balance of "120" and a result of 5 becomes "125"; a result of 0
                // leaves the text unchanged.
                if (result > 0 && !TextUtils.isEmpty(mPoints)){
                    mPoints = String.valueOf(Integer.parseInt(mPoints) + result);
                    mTvPoints.setText(mPoints);
                }
                // Marks the tapped item done in place and redraws only its row, whose position
                // indexOf looks up in the shared daily list.
                item.setCompleteNum(MAX_CHECK_IN_NUM);
                item.setIsCompleted(COMPLETE_FLAG);
                mPointsDayTaskAdapter.notifyItemChanged(mDailyTasklist.indexOf(item));
            }

            @Override
            public void fail(int code, String msg) {
                // On failure only a toast is shown; the item and the balance stay unchanged.
                ToastUtils.showShortToastSafe(getResources().getString(R.string.fail_to_call_on_duty));
            }
        });
    }
}
