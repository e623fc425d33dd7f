/*
 * Hosts the app's main screen: a tab bar over a pager whose tabs are built from a server
 * navigation list, filtered by menu permissions. onCreate fires four requests (menus, navigation,
 * home page and user rights), and each one tracks its completion with its own flag. When menus and
 * navigation are both done, processNetData and initTabHost build the tabs. When home data and
 * rights are both done, the home fragment is fed, and once all four have finished,
 * lowPriorityRequest sends the secondary configuration requests. Tab clicks and the public switch
 * methods move the pager by stored tab indices, while a page-change listener keeps every tab's
 * highlight in step with the selected page.
 */
package com.zalmevik.hiclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.HomeCommunityFragment;
import com.zalmevik.hiclass.fragment.HomeCompetitionFragment;
import com.zalmevik.hiclass.fragment.HomeContainerTabFragment;
import com.zalmevik.hiclass.fragment.HomeLiveFragment;
import com.zalmevik.hiclass.fragment.HomeMineFragment;
import com.zalmevik.hiclass.fragment.HomeTaskFragment;
import com.zalmevik.hiclass.fragment.MapLinesFragment;
import com.zalmevik.hiclass.fragment.ProfSeqFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CommonMenus;
import com.zalmevik.hiclass.model.HomeTypesDataModel;
import com.zalmevik.hiclass.model.NavListBean;
import com.zalmevik.hiclass.model.ParamResult;
import com.zalmevik.hiclass.model.ParamVenderRequest;
import com.zalmevik.hiclass.model.PayQueryPollPolicy;
import com.zalmevik.hiclass.model.UserRightsResult;
import com.zalmevik.hiclass.push.PushMsgService;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.SelfUpgradeUtil;
import com.zalmevik.hiclass.utils.AuthorityManager;
import com.zalmevik.hiclass.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainViewPagerActivity extends BaseCompatActivity {
    private static final String TAG = MainViewPagerActivity.class.getSimpleName();
    private NoScrollViewPager mViewPager;
    /**
     * Tabs in pager order; each TabItem's stored index equals its position in this list. Null
     * until processNetData has run.
     */
    private List<TabItem> mTableItemList;
    /**
     * Created once with the activity and reused as the home tab in every rebuild, and as the
     * target of home data, unread-count refresh and pull-to-refresh.
     */
    private final HomeContainerTabFragment mHomeContainerTabFragment = HomeContainerTabFragment.getInstance();
    /**
     * Home page data from getHomePageData; stays null if that request fails, and is passed to the
     * home fragment as it is.
     */
    private HomeTypesDataModel mHomeModel;
    private View mLoading_view_ll;
    private LinearLayout mTabContainer;
    private ScrollView mSVTab;
    /**
     * mIndexTask and mIndexStation default to 0, so without their tab the switch methods select
     * the first tab; the matching mCanSwitch flags tell whether the tab exists. The other indices
     * use -1 for an absent tab, which their switch and canSwitch methods test.
     */
    private int mIndexTask = 0;
    private boolean mCanSwitchTask = false;
    private int mIndexStation = 0;
    private int mIndexLive = -1;
    private int mIndexCompetition = -1;
    private int mIndexCommunity = -1;
    private int mIndexProfSeq = -1;
    private boolean mCanSwitchStation = false;
    /**
     * Time of the last back press that did not exit, used by the two-second double-press rule.
     */
    private long mLastBackTime = 0;
    private NavListBean mNavListBean;
    /**
     * Completion flags for the four startup requests; each becomes true on success or on failure,
     * so a failed request still unblocks the steps waiting on it.
     */
    private boolean getMenuFinished = false;
    private boolean getNavFinished = false;
    private boolean getHomeFinished = false;
    private boolean getUserRightFinished = false;
    private TextView mTvEntranceTaskCenter;
    private View mViewEntranceTaskCenter;
    /**
     * Set only when a community tab is built; back presses on that tab are handed to it.
     */
    private HomeCommunityFragment mCommunityFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page timing for the home screen starts here; the network part is timed separately from
        // highPriorityRequest to lowPriorityRequest.
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_HOME_PAGE);
        // Each creation of this screen resets the stored current plan id to 0.
        SPUtil.getInstance().setCurPlanId(0);
        setContentView(R.layout.activity_main_viewpager);
        mViewPager = this.findViewById(R.id.vp_essence);
        mLoading_view_ll = this.findViewById(R.id.loading_view_ll);
        mTabContainer = this.findViewById(R.id.tabContainer);

        // 均保持5页可见，减少重复onCreate
        mViewPager.setOffscreenPageLimit(5);
        // The pager's own state is not written to the saved instance state; the page is chosen
        // again when the tabs are rebuilt.
        mViewPager.setSaveEnabled(false);

        mTvEntranceTaskCenter = findViewById(R.id.tv_entrance_task_center);
        mViewEntranceTaskCenter = findViewById(R.id.view_entrance_task_center);
        mSVTab = findViewById(R.id.main_activity_footer);

        mViewPager.setNoScroll(true);
        // An empty listener still makes the overlay clickable, so taps on it are consumed instead
        // of reaching the views below.
        mViewEntranceTaskCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Tapping the guide text dismisses the overlay that showTaskGuide makes visible.
        mTvEntranceTaskCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewEntranceTaskCenter.setVisibility(View.GONE);
            }
        });

        // 优先级是：场景的request优先级高，配置参数的优先级低
        highPriorityRequest();
    }


    /**
     * Fires the four startup requests together; their callbacks may finish in any order, and the
     * flags plus the pairwise checks in each callback decide when tabs, home data and
     * lowPriorityRequest proceed.
     */
    private void highPriorityRequest() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_HOME_PAGE);
        getCommonMenus();
        initTabData();
        getHomePageData();
        getUserRight();
    }

    private void lowPriorityRequest() {
        // Every startup callback calls this, and it proceeds only on the call that finds all four
        // flags true. If one of the public request methods is run again and completes while the
        // other flags are still true, this runs again.
        if (!getNavFinished || !getMenuFinished || !getHomeFinished || !getUserRightFinished) {
            return;
        }
        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_HOME_PAGE);
        // The network is reinitialised here only when the app uses library configuration.
        if (HiClassApp.getInstance().getConfig().isUseLibConfig()) {
            HiClassApp.getInstance().initNetWork();
        }
        getPublicVenderParam();
        getFaceStrategy();
        PushMsgService.refreshPushService();
        SelfUpgradeUtil.getInstance(this).checkUpdate(false);
    }


    /**
     * Only flag 1 shows the tab bar; any other value hides it.
     */
    public void showTabBar(int flag) {
        if (flag == 1) {
            mSVTab.setVisibility(View.VISIBLE);
        } else {
            mSVTab.setVisibility(View.GONE);
        }
    }

    private void getFaceStrategy() {
        RequestUtil.getInstance().getFaceStrategy(this);
    }

    /**
     * Asks for two parameter codes in one request and stores each returned value by its code;
     * returned entries with other codes are ignored.
     */
    private void getPublicVenderParam() {
        List<ParamVenderRequest> listParam = new ArrayList<>();
        //项目供应商参数
        ParamVenderRequest livePlaybackRequest = new ParamVenderRequest();
        livePlaybackRequest.setCode("livePlaybackInterval");
        //支付服务轮询参数
        ParamVenderRequest paymentRequest = new ParamVenderRequest();
        paymentRequest.setCode("queryUserRightPolicy");
        listParam.add(livePlaybackRequest);
        listParam.add(paymentRequest);
        RequestUtil.getInstance().getVenderParam(this, listParam, true, new RequestUtil.RequestCallback<ParamResult>() {
            @Override
            public void success(ParamResult result) {
                if (result == null) {
                    return;
                }
                //通用的项目供应商参数
                if (result.getData() != null) {
                    for (int i = 0; i < result.getData().size(); i++) {
                        String code = result.getData().get(i).getCode();
                        if ("livePlaybackInterval".equals(code)) {
                            // The content must be a decimal integer string, because parseInt
                            // converts it before it is stored.
                            SPUtil.getInstance().setLivepPlaybackInterval(Integer.parseInt(result.getData().get(i).getContent()));
                        } else if ("queryUserRightPolicy".equals(code)) {
                            SPUtil.getInstance().setRightQueryPollPolicy(result.getData().get(i).getContent());
                        }
                    }
                }
                // A non-empty pay domain is stored first and then the pay polling policy is
                // requested; an empty or absent domain skips that request.
                if (result.getParams() != null) {
                    if (!TextUtils.isEmpty(result.getParams().getPayDomainName())) {
                        SPUtil.getInstance().setPayDomain(result.getParams().getPayDomainName());
                        getPayPollPolicy();
                    }
                }
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    /**
     * Stores the policy's response object as a JSON string produced by Gson. A null result or
     * response stores nothing, and serialization errors are only printed.
     */
    private void getPayPollPolicy() {
        RequestUtil.getInstance().getPayPollPolicy(this, new RequestUtil.RequestCallback<PayQueryPollPolicy>() {
            @Override
            public void success(PayQueryPollPolicy result) {
                if (result != null && result.getResponse() != null) {
                    try {
                        Gson gson = new Gson();
                        String resultJson = gson.toJson(result.getResponse());
                        SPUtil.getInstance().setPayQueryPollPolicy(resultJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    /**
     * Walks the menu tree depth-first, adding the menu code of every node at every level to the
     * set; a null list ends a branch, and repeated codes collapse in the HashSet. Example: menus A
     * (children B, C) and D give {A, B, C, D}.
     */
    private void processAuthorityMenus(List<CommonMenus.Menus> result, HashSet<String> sets) {
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                sets.add(result.get(i).getMenuCode());
                processAuthorityMenus(result.get(i).getChildren(), sets);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the community tab the back press goes only to the community fragment, and this screen
        // is not closed from here.
        if (mIndexCommunity >= 0 && mViewPager.getCurrentItem() == mIndexCommunity && mCommunityFragment != null) {
            mCommunityFragment.onBackPressed();
            return;
        }
        // With library configuration one press exits; otherwise a second press within 2000 ms is
        // needed.
        if (HiClassApp.getInstance().getConfig().isUseLibConfig()) {
            super.onBackPressed();
        } else {
            long curTime = System.currentTimeMillis();
            // Example: a first press at 10000 ms only records the time; a press at 11500 ms (1500
            // apart) exits, while one at 12500 ms (2500 apart) records 12500 and waits again.
            if ((curTime - mLastBackTime) <= 2000) {
                super.onBackPressed();
            } else {
                mLastBackTime = curTime;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unread count is refreshed on every return to this screen.
        if (mHomeContainerTabFragment != null) {
            mHomeContainerTabFragment.refreshUnreadMsgCount();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mIndexCommunity is non-negative only after processNetData has built mTableItemList, so
        // the list is non-null here; the bounds and type checks guard the cast.
        if (mIndexCommunity >= 0 && mIndexCommunity < mTableItemList.size()
                && mTableItemList.get(mIndexCommunity).getFragmentClass() instanceof HomeCommunityFragment) {
            HomeCommunityFragment fragment =
                    (HomeCommunityFragment) mTableItemList.get(mIndexCommunity).getFragmentClass();
            fragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fallback navigation of three tabs (codes SY, XX, WD) with titles from string resources;
     * these still pass through the permission checks in processNetData.
     */
    private NavListBean getDefaultNavListBean() {
        NavListBean navListBean = new NavListBean();
        NavListBean.Data data = new NavListBean.Data();
        navListBean.setData(data);
        List<String> navCode = new ArrayList<>(Arrays.asList("SY", "XX", "WD"));
        List<Integer> navTitles = new ArrayList<>(
                Arrays.asList(R.string.main_home_text, R.string.main_task_text, R.string.main_mine_text));
        for (int i = 0; i < navCode.size(); ++i) {
            NavListBean.NavBean navBean = new NavListBean.NavBean();
            navBean.setNavCode(navCode.get(i));
            navBean.setName(getResources().getString(navTitles.get(i)));
            data.getNavList().add(navBean);
        }
        return navListBean;
    }

    private void processNetData(NavListBean navListBean) {
        mLoading_view_ll.setVisibility(View.GONE);
        // The default applies only when the server list is null or empty, not when the permission
        // checks below reject every entry, which leaves no tabs at all.
        if (navListBean == null
                || navListBean.getData() == null
                || navListBean.getData().getNavList() == null
                || navListBean.getData().getNavList().isEmpty()) {

            navListBean = getDefaultNavListBean();

        }
        mTableItemList = new ArrayList<>();

        List<NavListBean.NavBean> list = navListBean.getData().getNavList();
        // j counts the tabs actually added, so it is the pager position of the next tab and the
        // value stored in each recorded index. The task, station, live, competition and community
        // indices and flags are reset first, so a rebuild without one of those tabs reports it
        // absent.
        int j = 0;
        mIndexTask = 0;
        mCanSwitchTask = false;
        mIndexStation = 0;
        mIndexLive = -1;
        mIndexCompetition = -1;
        mIndexCommunity = -1;
        mCanSwitchStation = false;
        // Each entry becomes a tab only if its code is known and AuthorityManager allows the
        // paired menu code; a blank title falls back to a string resource.
        for (int i = 0; i < list.size(); i++) {
            String navCode = list.get(i).getNavCode();
            String title = list.get(i).getName();
            if ("SY".equals(navCode) && AuthorityManager.getInstance().isCanShow("AppHomePageF")) {
                // 首页
                mTableItemList.add(new TabItem(R.drawable.main_bottom_home_normal, R.drawable.main_bottom_home_press, TextUtils.isEmpty(title) ? getString(R.string.main_home_text) : title, mHomeContainerTabFragment, j));
            } else if ("ZB".equals(navCode) && AuthorityManager.getInstance().isCanShow("AppLiveS")) {
                // 直播
                mIndexLive = j;
                mTableItemList.add(new TabItem(R.drawable.main_bottom_live_normal, R.drawable.main_bottom_live_press, TextUtils.isEmpty(title) ? getString(R.string.main_live_text) : title, HomeLiveFragment.getInstance(), j));
            } else if ("WD".equals(navCode) && AuthorityManager.getInstance().isCanShow("AppMineF")) {
                // 我的
                mTableItemList.add(new TabItem(R.drawable.main_bottom_mine_normal, R.drawable.main_bottom_mine_press, TextUtils.isEmpty(title) ? getString(R.string.main_mine_text) : title, HomeMineFragment.getInstance(), j));
            } else if ("LX".equals(navCode) && AuthorityManager.getInstance().isCanShow("AppJobMapF")) {
                // 工位
                mTableItemList.add(new TabItem(R.drawable.main_bottom_station_normal, R.drawable.main_bottom_station_press, TextUtils.isEmpty(title) ? getString(R.string.main_station_text) : title, MapLinesFragment.getInstance(), j));
                mIndexStation = j;
                mCanSwitchStation = true;
            } else if ("XX".equals(navCode) && AuthorityManager.getInstance().isCanShow("AppTaskCenterF")) {
                // 任务
                mTableItemList.add(new TabItem(R.drawable.main_bottom_task_normal, R.drawable.main_bottom_task_press, TextUtils.isEmpty(title) ? getString(R.string.main_task_text) : title, HomeTaskFragment.getInstance(), j));
                mCanSwitchTask = true;
                mIndexTask = j;
            } else if ("SSZX".equals(navCode) && AuthorityManager.getInstance().isCanShow("competitionNewsCenter")) {
                // 赛事中心
                HomeCompetitionFragment competitionFragment = HomeCompetitionFragment.getInstance(false);
                mTableItemList.add(new TabItem(R.drawable.main_bottom_competiton_normal, R.drawable.main_bottom_competiton_press, TextUtils.isEmpty(title) ? getString(R.string.competition_center) : title, competitionFragment, j));
                mIndexCompetition = j;
            } else if ("ZDSQ".equals(navCode) && AuthorityManager.getInstance().isCanShow("knowCommunity")) {
                // 知识社区
                mCommunityFragment = HomeCommunityFragment.getInstance();
                mTableItemList.add(new TabItem(R.drawable.main_bottom_community_normal, R.drawable.main_bottom_community_press, TextUtils.isEmpty(title) ? getString(R.string.community) : title, mCommunityFragment, j));
                mIndexCommunity = j;
            } else if ("RZ".equals(navCode) && AuthorityManager.getInstance().isCanShow("AppQualificationS")) {
                // 职业序列
                mTableItemList.add(new TabItem(R.drawable.main_bottom_home_prof_seq, R.drawable.main_bottom_prof_seq_press, TextUtils.isEmpty(title) ? getString(R.string.prof_seq) : title, new ProfSeqFragment(), j));
                mIndexProfSeq = j;
            } else {
                // 当到达未配置模块时，需要将index回退1
                --j;
            }
            // Unknown codes and refused permissions decremented j above, so this leaves j
            // unchanged for them. Example: codes [SY, ZB, XX] with AppLiveS refused give SY at 0,
            // ZB skipped with j still 1, and XX at 1, so mIndexTask is 1.
            ++j;
        }
        // The tab bar and pager adapter are built only after every index is known.
        initTabHost();
    }


    // 切换到任务页面
    public void switchTaskFrament() {
        // Without a task tab mIndexTask is 0, so this selects the first tab; isCanSwitchTask tells
        // whether a task tab exists. When the page changes, onPageSelected repaints the tab
        // highlights.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(mIndexTask, false);
        }
    }

    // 切换到工位页面
    public void switchStationFrament() {
        // Without a station tab mIndexStation is 0, so this selects the first tab;
        // isCanSwitchStation tells whether a station tab exists.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(mIndexStation, false);
        }
    }

    // 切换到直播页面
    public void switchLiveFragment() {
        // A negative index means there is no live tab, so the call is skipped.
        if (mViewPager != null && getIndexLive() >= 0) {
            mViewPager.setCurrentItem(getIndexLive(), false);
        }
    }

    public int getIndexLive() {
        return mIndexLive;
    }

    // 切换到赛事页面
    public void switchCompetitionFragment() {
        if (mViewPager != null && mIndexCompetition >= 0) {
            mViewPager.setCurrentItem(mIndexCompetition, false);
        }
    }

    //切换到知识社区页面
    public void switchCommunityFragment() {
        if (mViewPager != null && mIndexCommunity >= 0) {
            mViewPager.setCurrentItem(mIndexCommunity, false);
        }
    }

    public void switch2ProfSeq() {
        if (mViewPager != null && mIndexProfSeq >= 0) {
            mViewPager.setCurrentItem(mIndexProfSeq, false);
        }
    }

    public int getProfSeqIndex() {
        return mIndexProfSeq;
    }

    /**
     * Starts refresh timing and asks the home fragment to reload, passing the listener on to it.
     */
    public void pullRefreshHome(HomeContainerTabFragment.PullRefreshListener homeListener) {
        if (mHomeContainerTabFragment != null) {
            PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
            mHomeContainerTabFragment.getNetData(homeListener);
        }
    }

    /**
     * The flag is reset before requesting, so a repeated call holds back tab building and
     * lowPriorityRequest until the new response or failure arrives.
     */
    public void getCommonMenus() {
        getMenuFinished = false;
        RequestUtil.getInstance().getCommonMenus(this, new RequestUtil.RequestCallback<List<CommonMenus.Menus>>() {
            @Override
            public void success(List<CommonMenus.Menus> result) {
                getMenuFinished = true;
                // lowPriorityRequest runs before the menu codes are stored below, so the secondary
                // requests do not wait on them.
                lowPriorityRequest();
                HashSet<String> sets = new HashSet<>();
                processAuthorityMenus(result, sets);
                AuthorityManager.getInstance().addAllUserAuthority(sets);
                // Tabs are built by whichever of the menu and navigation callbacks finishes
                // second; on this path the menu codes are stored just above, so the permission
                // checks in processNetData see them.
                if (getNavFinished && getMenuFinished) {
                    processNetData(mNavListBean);
                }
            }

            @Override
            public void fail(int code, String msg) {
                getMenuFinished = true;
                lowPriorityRequest();
                // On failure no menu codes are added and AuthorityManager is marked not
                // initialised; the tabs are still built with whatever isCanShow then returns.
                AuthorityManager.getInstance().setInited(false);
                if (getNavFinished && getMenuFinished) {
                    processNetData(mNavListBean);
                }
            }
        });
    }


    /**
     * Stores the navigation list for processNetData; on failure mNavListBean keeps its previous
     * value, which is null on first start and so leads to the default tabs.
     */
    public void initTabData() {
        getNavFinished = false;
        RequestUtil.getInstance().getHomeNav(this, new RequestUtil.RequestCallback<NavListBean>() {
            @Override
            public void success(NavListBean result) {
                getNavFinished = true;
                lowPriorityRequest();
                mNavListBean = result;
                if (getNavFinished && getMenuFinished) {
                    processNetData(mNavListBean);
                }
            }

            @Override
            public void fail(int code, String msg) {
                getNavFinished = true;
                lowPriorityRequest();
                if (getNavFinished && getMenuFinished) {
                    processNetData(mNavListBean);
                }
            }
        });
    }

    /**
     * The home fragment needs both home data and user rights; whichever callback finishes second
     * calls initData, with mHomeModel still null if the home request failed.
     */
    public void getHomePageData() {
        getHomeFinished = false;
        RequestUtil.getInstance().getHomePage(this, new RequestUtil.RequestCallback<HomeTypesDataModel>() {
            @Override
            public void success(HomeTypesDataModel result) {
                getHomeFinished = true;
                lowPriorityRequest();
                mHomeModel = result;
                if (getHomeFinished && getUserRightFinished) {
                    mHomeContainerTabFragment.initData(mHomeModel);
                }
            }

            @Override
            public void fail(int code, String msg) {
                getHomeFinished = true;
                lowPriorityRequest();
                if (getHomeFinished && getUserRightFinished) {
                    mHomeContainerTabFragment.initData(mHomeModel);
                }
            }
        });
    }

    private void getUserRight() {
        getUserRightFinished = false;
        RequestUtil.getInstance().getUserRight(this, new RequestUtil.RequestCallback<UserRightsResult.Data>() {
            @Override
            public void success(UserRightsResult.Data result) {
                getUserRightFinished = true;
                lowPriorityRequest();
                // Department and vendor rights are written only when they differ from the stored
                // values.
                if (RightsUtil.getInstance().getDeptRight() != result.getDeptRight()) {
                    RightsUtil.getInstance().setDeptRight(result.getDeptRight());
                }
                if (RightsUtil.getInstance().getVenderRight() != result.getVenderRight()) {
                    RightsUtil.getInstance().setVenderRight(result.getVenderRight());
                }
                Map<String, Object> userRight = RightsUtil.getInstance().getUserRight();
                // The stored user-right map is replaced when the sizes differ or when any stored
                // key is missing from the new map; values are not compared. Example: stored {a, b}
                // and new {a, c} are the same size but lack b, so the map is replaced, while
                // stored {a: 1} and new {a: 2} keep the old map.
                if (userRight.size() == result.getUserRight().size()) {
                    Iterator<String> iterator = userRight.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!result.getUserRight().containsKey(key)) {
                            // break ends the scan after the single replacement.
                            RightsUtil.getInstance().setUserRight(result.getUserRight());
                            break;
                        }
                    }
                } else {
                    RightsUtil.getInstance().setUserRight(result.getUserRight());
                }
                getUserRightFinished = true;
                if (getHomeFinished && getUserRightFinished) {
                    mHomeContainerTabFragment.initData(mHomeModel);
                }
            }

            @Override
            public void fail(int code, String msg) {
                // On failure the stored rights stay unchanged, but the flag still lets the home
                // fragment and lowPriorityRequest proceed.
                getUserRightFinished = true;
                lowPriorityRequest();
                if (getHomeFinished && getUserRightFinished) {
                    mHomeContainerTabFragment.initData(mHomeModel);
                }
            }
        });
    }


    /**
     * One tab-bar entry, holding its two icons, its title, the fragment shown at its pager
     * position and a lazily inflated indicator view; setChecked both selects the page and paints
     * the highlight.
     */
    private class TabItem {
        private int imageNormal;
        private int imagePress;
        private String titleString;
        public Fragment fragmentClass;
        public View view;
        public ImageView imageView;
        public TextView textView;
        /**
         * Pager position of this tab, equal to its index in mTableItemList.
         */
        private int mCurrentIndex = 0;

        public TabItem(int imageNormal, int imagePress, String titleString, Fragment fragmentClass, int index) {
            this.imageNormal = imageNormal;
            this.imagePress = imagePress;
            this.titleString = titleString;
            this.fragmentClass = fragmentClass;
            this.mCurrentIndex = index;
        }

        public String getTitleString() {
            return titleString;
        }

        public void setTitleString(String titleString) {
            this.titleString = titleString;
        }

        public Fragment getFragmentClass() {
            return fragmentClass;
        }

        public int getImageNormal() {
            return imageNormal;
        }

        public int getImagePress() {
            return imagePress;
        }

        /**
         * Inflates the indicator once and caches it, hiding the text when the title is blank. The
         * click listener is set again on every call, and a click selects this tab's page.
         */
        public View getView() {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.view_tab_indicator, null);
                imageView = view.findViewById(R.id.tab_iv_image);
                textView = view.findViewById(R.id.tab_tv_text);
                if (TextUtils.isEmpty(titleString)) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(titleString);
                }
                imageView.setImageResource(imageNormal);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setChecked(true);
                }
            });
            return view;
        }

        /**
         * true moves the pager to this tab and shows the pressed icon and colour, while false only
         * repaints to normal. The image and text views exist only after getView, so repainting
         * before that is skipped.
         */
        public void setChecked(boolean checked) {
            if (checked) {
                mViewPager.setCurrentItem(mCurrentIndex, false);
            }
            if (imageView != null) {
                if (checked) {
                    imageView.setImageResource(imagePress);
                } else {
                    imageView.setImageResource(imageNormal);
                }
            }

            if (textView != null) {
                if (checked) {
                    textView.setTextColor(getResources().getColor(R.color.essence_tab_text_color_press));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.main_bottom_text_normal));
                }
            }
        }
    }

    /**
     * Serves the prebuilt fragments from the tab list in order; getItem returns the stored
     * instance rather than creating a new one.
     */
    private class TabFragmentAdapter extends FragmentStatePagerAdapter {
        private List<TabItem> fragments;

        public TabFragmentAdapter(FragmentManager fm, List<TabItem> fragments) {
            // 1 代表除了显示当前页面，其他页面不会进行resume
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position).getFragmentClass();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Adds one equal-weight cell per tab to the tab bar, with the indicator centred in it, then
     * attaches the adapter and the page listener.
     */
    private void initTabHost() {
        for (int i = 0; i < mTableItemList.size(); i++) {

            TabItem tabItem = mTableItemList.get(i);
            //tab 平分宽度
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearParams.weight = 1;
            RelativeLayout relativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(tabItem.getView(), params);
            mTabContainer.addView(relativeLayout, linearParams);

            // The first tab is highlighted here, but the adapter is attached only after this loop,
            // and the setCurrentItem(0) below selects its page.
            if (i == 0) {
                tabItem.setChecked(true);
            }
        }
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), mTableItemList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0, false);
        // Keeps highlights in step with the pager: the selected tab is checked and every other tab
        // unchecked, whether the page changed by a tab click or a switch method.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int currentIndex = 0; currentIndex < mTableItemList.size(); currentIndex++) {
                    TabItem tabitem = mTableItemList.get(currentIndex);
                    if (currentIndex == position) {
                        tabitem.setChecked(true);
                    } else {
                        tabitem.setChecked(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Set true by processNetData when a task tab is built; the setter lets other code change it
     * afterwards.
     */
    public boolean isCanSwitchTask() {
        return mCanSwitchTask;
    }

    public void setCanSwitchTask(boolean canSwitchTask) {
        this.mCanSwitchTask = canSwitchTask;
    }

    /**
     * Set true by processNetData when a station tab is built.
     */
    public boolean isCanSwitchStation() {
        return mCanSwitchStation;
    }

    public void setCanSwitchStation(boolean canSwitchStation) {
        this.mCanSwitchStation = canSwitchStation;
    }

    /**
     * Derived from the index rather than a flag, so it is true exactly when a competition tab was
     * built.
     */
    public boolean canSwitchCompetition() {
        return mIndexCompetition >= 0;
    }

    public boolean canSwitchCommunity() {
        return mIndexCommunity >= 0;
    }

    /**
     * Shows the task-center guide overlay only while SPUtil still reports the first visit, then
     * clears that flag so later calls hide the overlay.
     */
    public void showTaskGuide() {
        if (SPUtil.getInstance().isFirstTaskCenter()) {
            mViewEntranceTaskCenter.setVisibility(View.VISIBLE);
            SPUtil.getInstance().setIsFirstTaskCenter(false);
        } else {
            mViewEntranceTaskCenter.setVisibility(View.GONE);
        }
    }
}
