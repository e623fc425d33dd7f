/*
 * Runs a keyword search screen with three parts: an input box, a tappable history of past search
 * terms kept in a local SQLite database, and six result pages in a tabbed pager. onCreate wires
 * the views, then fills the pager and loads the history, then attaches the listeners. A search
 * starts from the Enter key or from a history tag. Either path hides the history panel, shows the
 * result panel and passes the term to all six page fragments through searchKeyWords. Clearing the
 * text brings the history panel back, and the delete icon wipes the history after a confirmation
 * dialog.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.SearchHistoryTagAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.InstructorListFragment;
import com.zalmevik.hiclass.fragment.KnowledgeFragment;
import com.zalmevik.hiclass.fragment.PostListFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.util.KeyBoardUtils;
import com.zalmevik.hiclass.util.SqliteUtil;
import com.zalmevik.hiclass.view.DeleteConfirmDialog;
import com.zalmevik.hiclass.view.FlowLayout;
import com.zalmevik.hiclass.view.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchJiraActivity extends BaseCompatActivity implements View.OnClickListener, View.OnKeyListener , TagFlowLayout.OnTagClickListener{

    private TagFlowLayout mTaglayoutSearchHistory;
    private TagFlowLayout mTaglayoutHotSearch;
    private ListView mLvEnterList;
    private SlidingTabLayout mTabLayoutSearchResult;
    private ViewPager mViewPagerSearchResult;
    private EditText mEtSearchContent;
    private TextView mTvCancle;
    private LinearLayout mLlSearchHistory;
    private LinearLayout mLlSearchResult;
    private ImageView mIvClearText;
    private ImageView mIvDeleteSreachHistory;
    /**
     * Tab titles, matched to mDatas by index; both lists are filled in the same order in
     * initViewPager.
     */
    private List<String> mTabList = new ArrayList<>();
    /**
     * Pages shown by the pager; the adapter reads this list directly, so it may only change before
     * notifyDataSetChanged is called.
     */
    private List<Fragment> mDatas = new ArrayList<>();
    private List<String> mEnterList = new ArrayList<>();
    private KnowledgeFragment mKnowledgeFragment = new KnowledgeFragment();
    private InstructorListFragment mInstructorListFragment = new InstructorListFragment();
    /**
     * The four post list pages differ only in the argument passed to getInstance; each one's tab
     * title comes from its position in initViewPager.
     */
    private PostListFragment mCasePostListFragment = PostListFragment.getInstance(1);
    private PostListFragment mExperiencePostListFragment = PostListFragment.getInstance(2);
    private PostListFragment mQuestionPostListFragment = PostListFragment.getInstance(3);
    private PostListFragment mTalkPostListFragment = PostListFragment.getInstance(4);
    /**
     * Backing list for the history tags; the tag adapter holds this same list, so it is cleared
     * and refilled in place and never replaced.
     */
    private List<String> mList = new ArrayList<>();
    private SearchHistoryTagAdapter mAdapter;
    public static final String SEARCH_DATABASE_NAME = "searchdatabasename.db";
    /**
     * Serves pages and titles straight from mDatas and mTabList; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is moved to the resumed state.
     */
    private FragmentPagerAdapter mResultAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        @Override
        public Fragment getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // If there are more pages than titles, the extra pages get an empty title instead of
            // throwing.
            if (position >= mTabList.size()) {
                return "";
            }
            return mTabList.get(position);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_jira);
        // Order matters: initView attaches the adapter while mDatas is still empty, initData fills
        // it and notifies, and initEvent then attaches listeners that expect mAdapter to exist.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mTaglayoutSearchHistory = (TagFlowLayout) findViewById(R.id.taglayout_search_history);
        mTaglayoutHotSearch =  (TagFlowLayout) findViewById(R.id.taglayout_hot_search);
        mLvEnterList = (ListView) findViewById(R.id.lv_enter_list);
        mTabLayoutSearchResult = (SlidingTabLayout) findViewById(R.id.tabLayout_search_result);
        mViewPagerSearchResult = (ViewPager) findViewById(R.id.viewPager_search_result);
        mEtSearchContent = (EditText) findViewById(R.id.et_search_content);
        mTvCancle = (TextView) findViewById(R.id.tv_cancle);
        mLlSearchHistory = (LinearLayout) findViewById(R.id.ll_search_history);
        mIvDeleteSreachHistory = (ImageView) findViewById(R.id.iv_delete_sreach_history);
        mLlSearchResult = (LinearLayout) findViewById(R.id.ll_search_result);
        mIvClearText = (ImageView) findViewById(R.id.iv_clear_text);



        mViewPagerSearchResult.setAdapter(mResultAdapter);
        mTabLayoutSearchResult.setViewPager(mViewPagerSearchResult);

    }

    private void initData() {
        initViewPager();


        // Caps the history area at three lines and at most one selected tag.
        mTaglayoutSearchHistory.setmMaxLine(3);
        mTaglayoutSearchHistory.setMaxSelectCount(1);
        mAdapter = new SearchHistoryTagAdapter(mList, this,mTaglayoutSearchHistory);

        mTaglayoutSearchHistory.setAdapter(mAdapter);
        // The database is opened here before any other SqliteUtil call made by this screen.
        SqliteUtil.initSqlite(this,SEARCH_DATABASE_NAME);
        // The history panel is shown only when the query returns rows; a null result leaves the
        // panel and list as the layout set them.
        List<String> datas = SqliteUtil.queryData("");
        if(datas != null){
            if(datas.size() > 0){
                mLlSearchHistory.setVisibility(View.VISIBLE);
            }else {
                mLlSearchHistory.setVisibility(View.GONE);

            }
            mList.addAll(datas);
            mAdapter.notifyDataChanged();
        }
    }

    private void initEvent() {
        mTaglayoutSearchHistory.setOnTagClickListener(this);
        mTvCancle.setOnClickListener(this);
        mIvClearText.setOnClickListener(this);
        mIvDeleteSreachHistory.setOnClickListener(this);
        mEtSearchContent.setOnClickListener(this);
        mEtSearchContent.setOnKeyListener(this);

        // Focuses the box and asks for the keyboard as soon as the screen opens.
        focusInEditText();
        mEtSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s == null){
                    return;
                }
                String text = s.toString();
                // Emptying the box, by typing or by the clear icon, returns to the history view;
                // non-empty text only reveals the clear icon and does not search, because
                // searching waits for Enter.
                if(text.length() == 0){
                    mTabLayoutSearchResult.setVisibility(View.GONE);
                    mLlSearchHistory.setVisibility(View.VISIBLE);
                    mLlSearchResult.setVisibility(View.GONE);
                    mIvClearText.setVisibility(View.GONE);
                }else if(mIvClearText.getVisibility() ==  View.GONE){
                    mIvClearText.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void initViewPager() {
        // After the activity is recreated, the FragmentManager restores the pager's old fragments;
        // reusing them keeps the fields pointing at the instances actually shown, so
        // searchKeyWords reaches those rather than fresh copies that were never attached.
        mKnowledgeFragment = (KnowledgeFragment) findRestoredPage(0, mKnowledgeFragment);
        mInstructorListFragment = (InstructorListFragment) findRestoredPage(1, mInstructorListFragment);
        mCasePostListFragment = (PostListFragment) findRestoredPage(2, mCasePostListFragment);
        mExperiencePostListFragment = (PostListFragment) findRestoredPage(3, mExperiencePostListFragment);
        mQuestionPostListFragment = (PostListFragment) findRestoredPage(4, mQuestionPostListFragment);
        mTalkPostListFragment = (PostListFragment) findRestoredPage(5, mTalkPostListFragment);
        mDatas.add(mKnowledgeFragment);
        mDatas.add(mInstructorListFragment);
        mDatas.add(mCasePostListFragment);
        mDatas.add(mExperiencePostListFragment);
        mDatas.add(mQuestionPostListFragment);
        mDatas.add(mTalkPostListFragment);

        mTabList.add(getResources().getString(R.string.knowledge));
        mTabList.add(getResources().getString(R.string.instructor));
        mTabList.add(getResources().getString(R.string.post_case));
        mTabList.add(getResources().getString(R.string.post_experience));
        mTabList.add(getResources().getString(R.string.post_question));
        mTabList.add(getResources().getString(R.string.post_talk));


        // The adapter was attached with zero pages in initView, so it and the tab strip must be
        // told the counts changed; tab 0 is then selected.
        if (mResultAdapter != null) {
            mResultAdapter.notifyDataSetChanged();
        }
        if (mTabLayoutSearchResult != null) {
            mTabLayoutSearchResult.notifyDataSetChanged();
            mTabLayoutSearchResult.setCurrentTab(0);
        }

    }

    private Fragment findRestoredPage(int position, Fragment fallback) {
        // The tag matches the form FragmentPagerAdapter uses for the fragments it adds
        // ("android:switcher:" + pager id + ":" + position), so a hit is the page restored at that
        // position.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewPager_search_result + ":" + position);
        return restored != null ? restored : fallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.iv_clear_text:
                // Setting empty text runs afterTextChanged, which switches back to the history
                // view; focus and keyboard are then restored only if the box had lost focus, for
                // example after a search made it non-focusable.
                mEtSearchContent.setText("");
                if(!mEtSearchContent.isFocused()){
                    mEtSearchContent.setFocusable(true);
                    mEtSearchContent.setFocusableInTouchMode(true);
                    mEtSearchContent.requestFocus();
                    boolean isShow = KeyBoardUtils.isShowKeyboard(this,mEtSearchContent);
                    if(!isShow){
                        KeyBoardUtils.showKeyboard(this);
                    }

                }
                break;
            case R.id.iv_delete_sreach_history:
                showDeleteConfirmDialog();
                break;
            // After a search the box is non-focusable, so a tap arrives here as a click;
            // focusability is turned back on before asking for focus and the keyboard.
            case R.id.et_search_content:
                mEtSearchContent.setFocusable(true);
                mEtSearchContent.setFocusableInTouchMode(true);
                mEtSearchContent.requestFocus();
                boolean isShow = KeyBoardUtils.isShowKeyboard(this,mEtSearchContent);
                if(!isShow){
                    KeyBoardUtils.showKeyboard(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of Enter runs a search, so one press triggers it once rather than on
        // both down and up.
        if(keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // The timing starts before anything else, so it covers hiding the keyboard,
                // updating the history and running the fragment searches.
                PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_SEARCH);
                KeyBoardUtils.hiddenKeyboard(this);
                // Dropping focusability keeps the box from taking focus and reopening the keyboard
                // until it is tapped again.
                mEtSearchContent.setFocusable(false);
                String content = mEtSearchContent.getText().toString();
                // An empty box still hides the keyboard and drops focus, but changes no panel and
                // runs no search.
                if(!TextUtils.isEmpty(content)){
                    mTabLayoutSearchResult.setVisibility(View.VISIBLE);
                    mLlSearchResult.setVisibility(View.VISIBLE);
                    mLlSearchHistory.setVisibility(View.GONE);
                    // A term already stored is not inserted again, so repeated searches keep one
                    // history entry; the list is then reloaded from the database so the tags match
                    // what is stored.
                    boolean hasData = SqliteUtil.hasData(content);
                    if(!hasData){
                        SqliteUtil.insertData(content);
                    }
                    List<String> datas = SqliteUtil.queryData("");
                    mList.clear();
                    mList.addAll(datas);
                    mAdapter.notifyDataChanged();
                    searchKeyWords(content);
                }
            }
        }
        // Returning false leaves the key event unconsumed, so the box's normal key handling still
        // runs.
        return false;
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        KeyBoardUtils.hiddenKeyboard(this);
        mEtSearchContent.setFocusable(false);
        // position indexes mList, the list shared with the tag adapter, so it names the tapped
        // tag.
        String content = mList.get(position);
        // Setting the text runs afterTextChanged with non-empty text, which shows the clear icon;
        // a tag search does not touch the database, so the history order stays the same.
        mEtSearchContent.setText(content);
        mTabLayoutSearchResult.setVisibility(View.VISIBLE);
        mLlSearchResult.setVisibility(View.VISIBLE);
        mLlSearchHistory.setVisibility(View.GONE);
        searchKeyWords(content);
        return false;
    }

    /**
     * 刷新列表，进行关键词搜索
     * @param content
     */
    private void searchKeyWords(String content) {
        // Every page gets the same term in one pass, whether or not it is the visible tab.
        mKnowledgeFragment.searchKeyWords(content);
        mInstructorListFragment.searchKeyWords(content);
        mCasePostListFragment.searchKeyWords(content);
        mExperiencePostListFragment.searchKeyWords(content);
        mQuestionPostListFragment.searchKeyWords(content);
        mTalkPostListFragment.searchKeyWords(content);
    }

    private void showDeleteConfirmDialog(){
        DeleteConfirmDialog.showDeleteConfirmDialog(this, new DeleteConfirmDialog.DeleteConfirmInterface() {
            @Override
            public void diposeDelete() {
                // Runs only when the user confirms: removes all rows, then empties the shared list
                // and hides the whole history section.
                SqliteUtil.deleteData();
                mList.clear();
                mAdapter.notifyDataChanged();
                mLlSearchHistory.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 搜索框获取焦点并弹出软键盘
     **/
    private void focusInEditText(){
        // Any failure while asking for the keyboard is printed and swallowed, so screen setup in
        // initEvent carries on.
        try {
            mEtSearchContent.setFocusable(true);
            mEtSearchContent.requestFocus();
            InputMethodManager inputMaganger =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMaganger.showSoftInput(mEtSearchContent, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
