/*
 * Places a variable number of level labels over a scaled background map for one sequence's plans.
 * Positions are {left, top} design coordinates on a 375 by 705 background; LABELS picks the set by
 * label count, and they are scaled to the screen width measured in initView. addMapView runs from
 * lazyLoad, or from setMapData once the view exists. It detaches the cached labels, then either
 * shows the empty view or binds each plan to a reused ProfSeqLableView and adds it with computed
 * margins.
 */
package com.zalmevik.hiclass.fragment;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseFragment;
import com.zalmevik.hiclass.model.RzMapDataModel;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.ScreenUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.ProfSeqLableView;

public class ProfSeqSubFragment extends BaseFragment {
    private static final String TAG = "ProfSeqSubFragment";//日志tag
    private static final int BG_WIDTH = 375;//设计图背景宽
    private static final int BG_HEIGHT = 705;//设计图背景高

    //不同级别从上到下的布局参数
    private static final int[][] LABEL_7 = {
            {247, 650}, {68, 592}, {307, 486}, {68, 392}, {188, 342}, {250, 230}, {302, 122}
    };
    private static final int[][] LABEL_6 = {
            {247, 650}, {68, 592}, {307, 486}, {68, 392}, {201, 261}, {302, 122}
    };
    private static final int[][] LABEL_5 = {
            {247, 650}, {128, 544}, {247, 441}, {128, 344}, {302, 122}
    };
    private static final int[][] LABEL_4 = {
            {247, 650}, {247, 440}, {128, 344}, {302, 122}
    };
    private static final int[][] LABEL_3 = {
            {247, 650}, {116, 344}, {302, 122}
    };
    private static final int[][] LABEL_2 = {
            {247, 650}, {302, 122}
    };
    private static final int[][] LABEL_1 = {
            {68, 392}
    };
    /**
     * Indexed by label count minus one; in each set the first pair has the largest top (650 of
     * 705), so plan 0 sits lowest on the map and later plans sit higher.
     */
    private static final int[][][] LABELS = {
            LABEL_1, LABEL_2, LABEL_3, LABEL_4, LABEL_5, LABEL_6, LABEL_7
    };
    //底部提示
    private static final int[] BOTTOM_TIP = {
            R.string.tip_prof_seq_manager,
            R.string.tip_prof_seq_professional,
            R.string.tip_prof_seq_extern
    };

    //标签完全显示，定位中心位置
    private static final int labelCenterW = Utils.getDimen(66);//标签中心水平偏移
    /**
     * Subtracted from every scaled point so that a label's centre, not its top-left corner, lands
     * on the design coordinate.
     */
    private static final int labelCenterH = Utils.getDimen(116);//标签中心垂直偏移

    private ScrollView mScrollView;//列表滚动布局
    private RelativeLayout mFlContent;//列表容器
    private TextView mTvBottom;//底部提示
    private View mViewEmpty;//列表为空背景

    private RzMapDataModel.MapData mapData;
    private ProfSeqFragment profSeqFragment;

    /**
     * Keyed by plan index from 0 upward; views outlive each rebuild and keep their layout params
     * between uses.
     */
    private final SparseArray<ProfSeqLableView> lableViewSparseArray = new SparseArray<>(7);//模块列表
    private int mBgWidth;//屏幕宽度，动态测量
    /**
     * Keeps the design aspect ratio, e.g. a 1080 px wide screen gives 1080 * 705 / 375 = 2030 px.
     */
    private int mBgHeight;//背景高度，按屏幕宽度等比换算

    public static ProfSeqSubFragment getInstance(RzMapDataModel.MapData data, ProfSeqFragment profSeqFragment) {
        ProfSeqSubFragment fragment = new ProfSeqSubFragment();
        // Data and parent are set on fields directly, not through the arguments bundle.
        fragment.mapData = data;
        fragment.profSeqFragment = profSeqFragment;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prof_seq_sub;
    }

    @Override
    protected void initView() {
        mBgWidth = ScreenUtil.getScreenWidth(getContext());
        mBgHeight = mBgWidth * BG_HEIGHT / BG_WIDTH;

        mFlContent = mRootView.findViewById(R.id.fl_content);
        mTvBottom = mRootView.findViewById(R.id.tv_bottom);
        mScrollView = mRootView.findViewById(R.id.sv_map);
        mViewEmpty = mRootView.findViewById(R.id.rl_no_data);
    }

    @Override
    protected void lazyLoad() {
        addMapView();
    }

    public void setMapData(RzMapDataModel.MapData mapData) {
        // Always stored, but labels are rebuilt here only once initView has run; before that,
        // lazyLoad builds them from this stored value.
        this.mapData = mapData;
        if (mScrollView != null) {
            addMapView();
        }
    }

    /**
     * 动态加载可变数量模块
     */
    private void addMapView() {
        // Runs before the empty check so that an empty update also removes the labels of the
        // previous build.
        removeAllLabel();
        if (mapData == null || mapData.planList == null || mapData.planList.isEmpty()) {
            mViewEmpty.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            return;
        }
        int count = mapData.planList.size();
        boolean isM = mapData.sourceType == 0;//区分管理序列和专业序列
        // sourceType above 2 falls back to the last tip; sourceType 0 also top-left aligns the
        // tip, while any other value centres it.
        mTvBottom.setText(BOTTOM_TIP[Math.min(mapData.sourceType, BOTTOM_TIP.length - 1)]);
        mTvBottom.setGravity(isM ? Gravity.TOP | Gravity.LEFT : Gravity.CENTER);
        // Count is clamped to 1..7 before indexing, so 1 selects LABEL_1 and 10 selects LABEL_7.
        int[][] pos = getPos(count);
        //从下往上布局
        for (int i = count - 1; i >= 0; i--) {
            // Iterating from the last plan down adds the higher labels first, so in the
            // RelativeLayout each lower label draws over the ones above it.
            ProfSeqLableView lableView = getLableView(i);
            lableView.setProfSeqFragment(profSeqFragment);
            // The cached view's own params are changed here and passed to addView, so they are
            // reused on each rebuild.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lableView.getLayoutParams();
            // Plans beyond the position set's length share its last, topmost entry, e.g. with 9
            // plans, plans 6, 7 and 8 all go to {302, 122}.
            int index = Math.min(i, pos.length - 1);
            lp.leftMargin = getLeftMargin(pos[index][0]);
            lp.topMargin = getTopMargin(pos[index][1]);
            RzMapDataModel.Plan data = mapData.planList.get(i);
            if (data == null) {
                // A null plan gets a placeholder whose level is its one-based position, e.g. index
                // 2 becomes level 3.
                data = new RzMapDataModel.Plan();
                data.level = i + 1;
            }
            int level = data.level;
            // Fraction to whole percent, truncated, e.g. 0.456 becomes 45.
            int progress = (int) (data.progress * 100.0F);
            // Asks the parent to show its tip when a plan has progress and the stored flag says
            // the tip has not been shown yet.
            if (progress > 0 && !SPUtil.getInstance().hasShowProfSeqTip() && profSeqFragment != null) {
                profSeqFragment.showTip();
            }
            long planId = data.id;
            String qualificationStatus = data.qualificationStatus;
            boolean hasProgress = progress > 0;
            lableView.setInfo(planId, qualificationStatus, hasProgress, isM, level, progress, data.existStudyPlan == 1);
            mFlContent.addView(lableView, lp);
        }
        mViewEmpty.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * 对布局left进行动态换算
     */
    private int getLeftMargin(int left) {
        // e.g. design left 247 on a 1080 px screen gives 1080 * 247 / 375 = 711, minus
        // labelCenterW.
        return mBgWidth * left / BG_WIDTH - labelCenterW;
    }

    /**
     * 对布局top进行动态换算
     */
    private int getTopMargin(int top) {
        // e.g. design top 650 with mBgHeight 2030 gives 2030 * 650 / 705 = 1871, minus
        // labelCenterH.
        return mBgHeight * top / BG_HEIGHT - labelCenterH;
    }

    /**
     * 获取布局从上到下的定位参数
     */
    private int[][] getPos(int count) {
        //0,1,2,...,n,对应 1个，2个，3个,...，n+1个标签
        return LABELS[Math.min(LABELS.length - 1, Math.max(0, count - 1))];
    }

    /**
     * 获取模块布局，对应的view
     *
     * @param index 模块次序
     * @return 模块实例
     */
    private ProfSeqLableView getLableView(int index) {
        ProfSeqLableView lableView = lableViewSparseArray.get(index);
        // First use of an index creates the view with wrap-content RelativeLayout params; later
        // calls return the same instance.
        if (lableView == null) {
            lableView = new ProfSeqLableView(getContext());
            lableViewSparseArray.put(index, lableView);
            lableView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return lableView;
    }

    private void removeAllLabel() {
        // Reading keys 0..size-1 matches the contiguous index keys put by getLableView; the parent
        // reference is cleared before each view is detached.
        for (int i = 0; i < lableViewSparseArray.size(); i++) {
            ProfSeqLableView lableView = lableViewSparseArray.get(i);
            if (lableView != null) {
                lableView.setProfSeqFragment(null);
                mFlContent.removeView(lableView);
            }
        }
    }
}
