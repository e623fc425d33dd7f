/*
 * Shows one tab and one ViewPager2 page for each map entry returned by getRzMapData, and colors
 * the page background and status bar by the selected entry's sourceType. Data is reloaded on every
 * onResume. When the number of entries changes, the sub-fragment list is rebuilt and the tabs are
 * recreated; otherwise each existing sub-fragment is given its updated entry in place. curIndex is
 * shared by tab selection, onPageAt and onResume so that the color of the current tab is applied
 * again after returning to the page.
 */
package com.zalmevik.hiclass.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.SingleFragmentActivity;
import com.zalmevik.hiclass.base.BaseFragment;
import com.zalmevik.hiclass.model.RzMapDataModel;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProfSeqFragment extends BaseFragment {
    private static final String TAG = ProfSeqFragment.class.getSimpleName();
    /**
     * Indexed by an entry's sourceType, capped at the last slot: sourceType 0 gives color_EEA659,
     * 1 gives color_00BEBE, and 2 or any larger value (for example 5) gives color_4696FA.
     */
    public static final int[] BG_COLORS =
            new int[]{R.color.color_EEA659, R.color.color_00BEBE, R.color.color_4696FA};
    private RzMapDataModel mapDataModel;
    private TabLayout mTablayout;
    private ViewPager2 mViewPager;
    private FragmentAdapter adapter;
    private View mClRoot;
    private View mViewTip;
    private View mViewEmpty;
    /**
     * The position whose colors were applied last, written only by onPageAt.
     */
    private int curIndex = 0;
    private View mLoading;
    private SingleFragmentActivity singleFragmentActivity;
    /**
     * Kept so that initTab can remove the previous listener before adding a new one; otherwise
     * each rebuild would add another listener and selection styling would run once for each of
     * them.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prof_seq;
    }

    @Override
    protected void initView() {
        mTablayout = mRootView.findViewById(R.id.tab_classes_classify);
        mClRoot = mRootView.findViewById(R.id.cl_root);
        mLoading = mRootView.findViewById(R.id.loading_view_ll);
        mViewEmpty = mRootView.findViewById(R.id.rl_no_data);
        mViewTip = mRootView.findViewById(R.id.ll_tip);
        mViewPager = mRootView.findViewById(R.id.view_pager);
        // The adapter uses the child fragment manager and this fragment's lifecycle, so the
        // sub-fragments belong to this fragment.
        adapter = new FragmentAdapter(getChildFragmentManager(), getLifecycle());
        mViewPager.setAdapter(adapter);
        // Closing the tip hides it and records the closed state through
        // SPUtil.setHasShowProfSeqTip(true).
        mRootView.findViewById(R.id.iv_close_tip).setOnClickListener(v -> {
            mViewTip.setVisibility(View.GONE);
            SPUtil.getInstance().setHasShowProfSeqTip(true);
        });
        OutlineHelper.setRadius(mViewTip, Utils.getDimen(8));
        // The mediator keeps tab selection and paging in step. Its callback is empty because
        // initTab, which runs after notifyDataSetChanged, replaces the tabs with custom views.
        new TabLayoutMediator(mTablayout, mViewPager, (tab, position) -> {
        }).attach();
    }

    /**
     * Makes the tip banner visible; within this class only the close button hides it again.
     */
    public void showTip() {
        mViewTip.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty because loading happens in onResume instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a SingleFragmentActivity host receives the page background color in onPageAt.
        if (context instanceof SingleFragmentActivity) {
            singleFragmentActivity = (SingleFragmentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that onPageAt does not call into an activity this fragment has left.
        singleFragmentActivity = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request finishes later, so the onPageAt call below uses the data from the previous
        // load.
        loadData();
        // A non-zero item count means an earlier load already set mapDataModel, so onPageAt can
        // index into it to restore the colors for curIndex.
        if (adapter.getItemCount() > 0) {
            onPageAt(curIndex);
        }
    }

    private void initTab() {
        // All tabs are rebuilt from mapDataModel, and each custom view is styled as selected only
        // when its index equals curIndex.
        mTablayout.removeAllTabs();
        for (int i = 0; i < mapDataModel.data.size(); i++) {
            TabLayout.Tab tab = mTablayout.newTab();
            View view = LayoutInflater.from(mTablayout.getContext())
                    .inflate(R.layout.item_tab_prof_seq, mTablayout, false);

            TextView tvTabMap = view.findViewById(R.id.tv_tab_map);
            tvTabMap.setText(mapDataModel.data.get(i).extName);

            OutlineHelper.setRadius(view.findViewById(R.id.view_classes_classify_navigation),
                    Utils.getDimen(1));
            // For the tab at curIndex, onTabSelect also calls onPageAt, so the colors are applied
            // while the tabs are being built.
            onTabSelect(view, i == curIndex, i);
            tab.setCustomView(view);
            mTablayout.addTab(tab);
        }
        if (tabSelectedListener != null) {
            mTablayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                onTabSelect(tab.getCustomView(), true, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                onTabSelect(tab.getCustomView(), false, tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        mTablayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * A selected tab gets bold white text and a visible indicator; an unselected tab gets normal
     * text in color_80FFFFFF. When there is only one entry the indicator stays invisible even when
     * that tab is selected. Selection also recolors the page through onPageAt.
     */
    private void onTabSelect(View view, boolean select, int index) {
        TextView textView = view.findViewById(R.id.tv_tab_map);
        textView.setTypeface(Typeface.defaultFromStyle(select ? Typeface.BOLD : Typeface.NORMAL));
        textView.setTextColor(ContextCompat.getColor(Utils.getApp(),
                select ? R.color.white : R.color.color_80FFFFFF));
        boolean onlyOne = mapDataModel.data.size() == 1;
        view.findViewById(R.id.view_classes_classify_navigation).setVisibility(
                select && !onlyOne ? View.VISIBLE : View.INVISIBLE);
        if (select) {
            onPageAt(index);
        }
    }

    /**
     * Records index as curIndex first, then applies the color to the host activity, the root view
     * and the status bar, but only while an activity is attached.
     */
    private void onPageAt(int index) {
        curIndex = index;
        if (getActivity() != null) {
            int colorId = BG_COLORS[Math.min(mapDataModel.data.get(index).sourceType,
                    BG_COLORS.length - 1)];
            if (singleFragmentActivity != null) {
                singleFragmentActivity.setPageBg(colorId);
            }
            mClRoot.setBackgroundResource(colorId);
            StatusBarCompat.setStatusBarColor(getActivity(),
                    ContextCompat.getColor(Utils.getApp(), colorId), false);
        }
    }

    private void loadData() {
        RequestUtil.getInstance()
                .getRzMapData(getActivity(), new RequestUtil.RequestCallback<RzMapDataModel>() {
                    @Override
                    public void success(RzMapDataModel result) {
                        mLoading.setVisibility(View.GONE);
                        if (result.data != null && !result.data.isEmpty()) {
                            mViewEmpty.setVisibility(View.GONE);
                            mViewPager.setVisibility(View.VISIBLE);
                            // A rebuild happens only when there is no earlier data or the entry
                            // count differs. The same count with different contents takes the
                            // in-place update path.
                            boolean dataChange = false;
                            if (mapDataModel == null || mapDataModel.data == null
                                    || mapDataModel.data.size() != result.data.size()) {
                                dataChange = true;
                            }
                            mapDataModel = result;
                            if (dataChange) {
                                // New sub-fragment instances have new identity hashes, so
                                // getItemId changes and containsItem no longer matches the old
                                // ids. That makes ViewPager2 create fresh pages instead of reusing
                                // the old ones.
                                adapter.fragments.clear();
                                for (RzMapDataModel.MapData mapData : mapDataModel.data) {
                                    adapter.fragments.add(
                                            ProfSeqSubFragment.getInstance(mapData,
                                                    ProfSeqFragment.this));
                                }
                                adapter.notifyDataSetChanged();
                                initTab();
                            } else {
                                // Index i matches each fragment with the entry at the same
                                // position; the size check above guarantees both lists are the
                                // same length.
                                for (int i = 0; i < adapter.fragments.size(); i++) {
                                    adapter.fragments.get(i).setMapData(mapDataModel.data.get(i));
                                }
                            }
                        } else {
                            // An empty list shows the empty view but keeps the earlier
                            // mapDataModel and adapter contents.
                            mViewEmpty.setVisibility(View.VISIBLE);
                            mViewPager.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // A failure hides the pager and shows the empty view, whatever data was
                        // loaded before.
                        mLoading.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.GONE);
                        mViewEmpty.setVisibility(View.VISIBLE);
                    }
                });
    }

    private static class FragmentAdapter extends FragmentStateAdapter {

        /**
         * Filled by loadData; createFragment hands back these exact instances rather than building
         * new ones.
         */
        public final List<ProfSeqSubFragment> fragments = new ArrayList<>();

        public FragmentAdapter(@NonNull FragmentManager fragmentManager,
                @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            // The identity hash of each instance serves as its item id, so the id changes only
            // when the instance is replaced.
            return System.identityHashCode(fragments.get(position));
        }

        /**
         * Must agree with getItemId. FragmentStateAdapter uses this check after a data change to
         * decide whether the fragment it holds under an id can be kept.
         */
        @Override
        public boolean containsItem(long itemId) {
            for (ProfSeqSubFragment fragment : fragments) {
                if (System.identityHashCode(fragment) == itemId) {
                    return true;
                }
            }
            return false;
        }
    }
}
