/*
 * Drives the "mine" tab, which shows the signed-in user's profile, study totals and a horizontal
 * strip of recent learning records, plus a grid of entries into the user's other pages.
 * onCreateView looks up every view, wires one shared click listener, then shows or hides rows
 * according to AuthorityManager permission keys. Profile data is fetched through RequestUtil on
 * every onResume and whenever the tab becomes visible, and each successful load refills the text,
 * avatar and record list. onClick routes each row to its activity or H5 page, handing over the
 * cached profile or points when available.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ColumnActivity;
import com.zalmevik.hiclass.activity.CommentsMineActivity;
import com.zalmevik.hiclass.activity.LearningRecordActivity;
import com.zalmevik.hiclass.activity.MineCertActivity;
import com.zalmevik.hiclass.activity.MyCollectionActivity;
import com.zalmevik.hiclass.activity.MyDownloadActivity;
import com.zalmevik.hiclass.activity.MyNoteActivity;
import com.zalmevik.hiclass.activity.MyPointsActivity;
import com.zalmevik.hiclass.activity.OperateActivity;
import com.zalmevik.hiclass.activity.PersonInformationActivity;
import com.zalmevik.hiclass.activity.PurchasedCourseActivity;
import com.zalmevik.hiclass.activity.SettingActivity;
import com.zalmevik.hiclass.activity.StudyDetailsActivity;
import com.zalmevik.hiclass.adapter.MyStudyRecodeAdapter;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.model.MyResult;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.utils.AuthorityManager;
import com.zalmevik.hiclass.view.CircleImageView;

/**
 * 我的页面
 */
public class HomeMineFragment extends Fragment implements View.OnClickListener{
    /**
     * Loaded with the avatar through Glide, rounded to the webdemen_4 dimension; on load failure
     * an image built from the user's name is shown instead.
     */
    private CircleImageView mIvHead;//头像
    private RelativeLayout mIvSettings;//设置
    private RecyclerView mRvStudyRecode;//学习记录
    private TextView mTvName,mTvCreditHours,mTvCredit,mTvDepartment;//名字,学时,学分,学院
    private ImageView mIvCredit;
    /**
     * Each row here is paired with a divider View in the next field group, and getLimits toggles
     * both members of a pair together.
     */
    private RelativeLayout mRlBuyKLD,mRlComment,mRlCollection,mRlNote,mRlDown,mRlCertification,mRlOperate,mRlFiles;//购买酷来得，评论，收藏，笔记本，下载，证书
    private LinearLayout mLlThisYearHour,mLlThisYearCredit,mLlCredithour,mLlCredit,mLlStudyRecode;//年内学时,学分,学时,学分,学习记录
    private View mViewCredithour,mViewCredit,mViewComment,mViewCollection,mViewNoteBook,mViewDown,mViewCertification,mViewOperate,mViewFiles,mViewBuyKLD;//学时,学分,评论，收藏，笔记本，下载，证书,运营工作台,云平台
    private LinearLayoutManager mLlManager;
    /**
     * Holds the last successful profile response; it stays null until the first load succeeds, so
     * onClick must check it before reading baseInfo.
     */
    private MyResult.DataBean mData;//我的信息
    private MyStudyRecodeAdapter mMyStudyRecodeAdapter;
    private LinearLayout mLinearPointsAndShop;//积分商城
    private View mLinearMyPoints,mLinearPointsShop;//我的积分，兑换商城
    /**
     * Intent extra key under which the profile's baseInfo is passed to PersonInformationActivity
     * as a JSON string.
     */
    private String BASEINFO = "baseInfo";
    /**
     * Copied from the last loaded profile and forwarded to MyPointsActivity; it is still null if
     * the user opens points before any load succeeds.
     */
    private String points;//积分


    public static HomeMineFragment getInstance() {
        return new HomeMineFragment();
    }

    /**
     * Order matters: initView must fill the fields before initListener and getLimits dereference
     * them, or both would throw NullPointerException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_mine, container, false);
        initView(v);
        initListener();
        getLimits();
        return v;
    }

    /**
     * Runs on every return to this screen, so the status bar colour is reapplied and the profile
     * is fetched again each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        // getActivity() is null once the fragment is detached, and StatusBarCompat needs a live
        // activity.
        if (getActivity() != null){
            StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(Utils.getApp(), R.color.colorPrimaryDark),false);
        }

        initData();
    }

    //权限管控
    private void getLimits() {
        // Each permission key checked below controls one row and its divider, either showing both
        // or removing both with GONE so no space is left behind. Visibility is set only here, at
        // view creation, so a permission change takes effect only when the view is rebuilt.
        if (AuthorityManager.getInstance().isCanShow("AppSchoolHoursS")){
            mViewCredithour.setVisibility(View.VISIBLE);
            mLlCredithour.setVisibility(View.VISIBLE);
        }else {
            mViewCredithour.setVisibility(View.GONE);
            mLlCredithour.setVisibility(View.GONE);
        }
        if (AuthorityManager.getInstance().isCanShow("AppCreditS")){
            mViewCredit.setVisibility(View.VISIBLE);
            mLlCredit.setVisibility(View.VISIBLE);
        }else {
            mViewCredit.setVisibility(View.GONE);
            mLlCredit.setVisibility(View.GONE);
        }

        //学习记录
        if (AuthorityManager.getInstance().isCanShow("AppLearningRecordS")){
            mLlStudyRecode.setVisibility(View.VISIBLE);
            mRvStudyRecode.setVisibility(View.VISIBLE);

        }else {
            mLlStudyRecode.setVisibility(View.GONE);
            mRvStudyRecode.setVisibility(View.GONE);
        }

        if (AuthorityManager.getInstance().isCanShow("AppCommentS")){
            mViewComment.setVisibility(View.VISIBLE);
            mRlComment.setVisibility(View.VISIBLE);
        }else {
            mViewComment.setVisibility(View.GONE);
            mRlComment.setVisibility(View.GONE);
        }
        if (AuthorityManager.getInstance().isCanShow("AppFavoriteS")){
            mViewCollection.setVisibility(View.VISIBLE);
            mRlCollection.setVisibility(View.VISIBLE);
        }else {
            mViewCollection.setVisibility(View.GONE);
            mRlCollection.setVisibility(View.GONE);
        }
        // The notebook row is gated by the same "AppFavoriteS" key as the collection row, so the
        // two rows always appear or disappear together.
        if (AuthorityManager.getInstance().isCanShow("AppFavoriteS")){
            mViewNoteBook.setVisibility(View.VISIBLE);
            mRlNote.setVisibility(View.VISIBLE);
        }else {
            mViewNoteBook.setVisibility(View.GONE);
            mRlNote.setVisibility(View.GONE);
        }
        if (AuthorityManager.getInstance().isCanShow("AppDownloadS")){
            mViewDown.setVisibility(View.VISIBLE);
            mRlDown.setVisibility(View.VISIBLE);
        }else {
            mViewDown.setVisibility(View.GONE);
            mRlDown.setVisibility(View.GONE);
        }
        if (AuthorityManager.getInstance().isCanShow("AppCertificateS")){
            mRlCertification.setVisibility(View.VISIBLE);
            mViewCertification.setVisibility(View.VISIBLE);
        }else {
            mRlCertification.setVisibility(View.GONE);
            mViewCertification.setVisibility(View.GONE);
        }
        if (AuthorityManager.getInstance().isCanShow("WorkTable")){
            mRlOperate.setVisibility(View.VISIBLE);
            mViewOperate.setVisibility(View.VISIBLE);
        }else {
            mRlOperate.setVisibility(View.GONE);
            mViewOperate.setVisibility(View.GONE);
        }
        if (AuthorityManager.getInstance().isCanShow("MyFilesS")){
            mRlFiles.setVisibility(View.VISIBLE);
            mViewFiles.setVisibility(View.VISIBLE);
        }else {
            mRlFiles.setVisibility(View.GONE);
            mViewFiles.setVisibility(View.GONE);
        }

        //积分商城
        if (AuthorityManager.getInstance().isCanShow("AppPoints")){
            mLinearPointsAndShop.setVisibility(View.VISIBLE);
        }else {
            mLinearPointsAndShop.setVisibility(View.GONE);
        }
    }

    /**
     * 从网络获取数据
     */
    private void initData() {
        // Both onResume and setUserVisibleHint call this, so one return to the tab can send two
        // requests. The callback checks for null views because it may run when the view has not
        // been created yet.
        RequestUtil.getInstance().getMyData((Activity) getContext(), new RequestUtil.RequestCallback<MyResult.DataBean>() {
            @Override
            public void success(MyResult.DataBean result) {
                // Drops late responses that arrive after the fragment lost its activity or the
                // activity is closing, since the code below needs getActivity() for Glide and
                // runOnUiThread.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                mData = new MyResult.DataBean();
                mData = result;
                // A response without baseInfo is treated like a failure: no fields are changed and
                // only the record section is hidden.
                if (mData != null && mData.getBaseInfo() != null) {
                    if (mIvHead != null) {
                        // All widget updates are posted with runOnUiThread, so they run on the
                        // main thread whichever thread delivered the callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A Glide failure is caught here so that the text fields and
                                // record list below are still filled in.
                                try {
                                    Glide.with(getActivity())
                                            .load(mData.getBaseInfo().getHeadPic())
                                            .error(ImageUtil.getNameDefaultMyHead(getActivity(), mData.getBaseInfo().getName()))
                                            .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(getActivity().getResources().getDimensionPixelOffset(R.dimen.webdemen_4))))
                                            .into(mIvHead);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mTvName.setText(mData.getBaseInfo().getName());
                                mTvDepartment.setText(mData.getBaseInfo().getDepartment());
                                mTvCreditHours.setText(mData.getBaseInfo().getCreditHours());
                                mTvCredit.setText(mData.getBaseInfo().getCredit());
                                points = mData.getBaseInfo().getPoints();
                                // Saves the vender id and face id from the profile into SPUtil,
                                // keeping its stored copies in step with the latest server data.
                                SPUtil.getInstance().setVenderid(mData.getBaseInfo().getVenderId());
                                SPUtil.getInstance().setFaceid(mData.getBaseInfo().getFaceId());
                                // The record strip is shown only when three things hold: the list
                                // is non-null, it has at least one entry, and the user has the
                                // learning-record permission. Each load builds a new adapter from
                                // the fresh list.
                                if (mData.getLearningRecordList() != null && mData.getLearningRecordList().size() > 0 && AuthorityManager.getInstance().isCanShow("AppLearningRecordS")) {
                                    mLlStudyRecode.setVisibility(View.VISIBLE);
                                    mRvStudyRecode.setVisibility(View.VISIBLE);
                                    mMyStudyRecodeAdapter = new MyStudyRecodeAdapter(mData.getLearningRecordList());
                                    mRvStudyRecode.setAdapter(mMyStudyRecodeAdapter);
                                } else {
                                    mLlStudyRecode.setVisibility(View.GONE);
                                    mRvStudyRecode.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                } else {
                    if (mLlStudyRecode != null) {
                        mLlStudyRecode.setVisibility(View.GONE);
                        mRvStudyRecode.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void fail(int code, String msg) {
                // A failed request changes no profile text and keeps the previous mData. It only
                // collapses the record section.
                if (mLlStudyRecode != null) {
                    mLlStudyRecode.setVisibility(View.GONE);
                    mRvStudyRecode.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Used by pagers that switch tabs without resuming the fragment; a reload is triggered only on
     * the change to visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    /**
     * Every clickable view uses this fragment as its listener, and onClick tells them apart by
     * view id.
     */
    private void initListener() {
        mIvHead.setOnClickListener(this);
        mIvSettings.setOnClickListener(this);
        mLlCredithour.setOnClickListener(this);
        mLlCredit.setOnClickListener(this);
        mLlThisYearCredit.setOnClickListener(this);
        mLlThisYearHour.setOnClickListener(this);
        mRlComment.setOnClickListener(this);
        mRlCollection.setOnClickListener(this);
        mRlNote.setOnClickListener(this);
        mRlDown.setOnClickListener(this);
        mRlCertification.setOnClickListener(this);
        mRlOperate.setOnClickListener(this);
        mRlFiles.setOnClickListener(this);
        mLlStudyRecode.setOnClickListener(this);
        mLinearMyPoints.setOnClickListener(this);
        mLinearPointsShop.setOnClickListener(this);
        mRlBuyKLD.setOnClickListener(this);
    }

    /**
     * Fills every field from the inflated layout; views that are absent from the layout leave
     * their field null.
     */
    private void initView(View v) {
        mIvHead = v.findViewById(R.id.iv_head);
        mIvSettings = v.findViewById(R.id.rl_settings);
        mRvStudyRecode = v.findViewById(R.id.rv_study_recode);
        mTvName = v.findViewById(R.id.tv_my_name);
        mTvCreditHours = v.findViewById(R.id.tv_my_credithours);
        mTvCredit = v.findViewById(R.id.tv_credit);
        mIvCredit = v.findViewById(R.id.iv_credit);
        mRlComment = v.findViewById(R.id.rl_my_comment);
        mRlCollection = v.findViewById(R.id.rl_my_collection);
        mRlNote = v.findViewById(R.id.rl_my_note);
        mRlDown = v.findViewById(R.id.rl_my_down);
        mRlCertification = v.findViewById(R.id.rl_my_certification);
        mRlOperate = v.findViewById(R.id.rl_operate);
        mRlFiles = v.findViewById(R.id.rl_files);
        mRlBuyKLD = v.findViewById(R.id.rl_buy_kld);
        mLlThisYearHour = v.findViewById(R.id.ll_this_year_hours);
        mLlThisYearCredit = v.findViewById(R.id.ll_this_year_credit);
        mViewCredithour = v.findViewById(R.id.view_credithour);
        mLlCredithour = v.findViewById(R.id.ll_my_credithour);
        mViewCredit = v.findViewById(R.id.view_credit);
        mLlCredit = v.findViewById(R.id.ll_my_credit);
        mLlStudyRecode = v.findViewById(R.id.ll_my_study_recode);
        mViewComment = v.findViewById(R.id.view_comment);
        mViewCollection = v.findViewById(R.id.view_collection);
        mViewNoteBook = v.findViewById(R.id.view_notebook);
        mViewDown = v.findViewById(R.id.view_down);
        // Makes the learning records scroll sideways; set here so the RecyclerView has its layout
        // manager before any adapter is attached.
        mLlManager = new LinearLayoutManager(getActivity());
        mLlManager.setOrientation(RecyclerView.HORIZONTAL);
        mRvStudyRecode.setLayoutManager(mLlManager);
        mViewCertification = v.findViewById(R.id.view_certification);
        mViewOperate = v.findViewById(R.id.view_operate);
        mViewFiles = v.findViewById(R.id.view_files);
        mViewBuyKLD = v.findViewById(R.id.view_buy_kld);
        mLinearPointsAndShop = v.findViewById(R.id.linear_points_and_shop);
        mLinearMyPoints = v.findViewById(R.id.linear_my_points);
        mLinearPointsShop = v.findViewById(R.id.linear_points_shop);
        mTvDepartment = v.findViewById(R.id.tv_my_department);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The profile is attached only if a load has succeeded; otherwise
        // PersonInformationActivity starts without the baseInfo extra.
        if (id == R.id.iv_head) {//头像
            Intent it = new Intent(getActivity(), PersonInformationActivity.class);
            if (mData != null && mData.getBaseInfo() != null){
                it.putExtra(BASEINFO, GsonUtil.getInstance().toJson(mData.getBaseInfo()));
            }
            startActivity(it);

        } else if (id == R.id.rl_settings) {//设置
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (id == R.id.ll_my_credithour) {//我的学时
            // Hours and credit both open ColumnActivity with COUNT_TIME 2; they differ only in
            // COUNT_TYPE, which is 5 for hours and 3 for credit.
            Intent columnhourActivity = new Intent(getActivity(), ColumnActivity.class);
            columnhourActivity.putExtra("COUNT_TYPE",5);
            columnhourActivity.putExtra("COUNT_TIME",2);
            startActivity(columnhourActivity);
        } else if (id == R.id.ll_my_credit) {//我的学分
            Intent columnActivity = new Intent(getActivity(), ColumnActivity.class);
            columnActivity.putExtra("COUNT_TYPE",3);
            columnActivity.putExtra("COUNT_TIME",2);
            startActivity(columnActivity);
        } else if (id == R.id.ll_this_year_hours || id == R.id.ll_this_year_credit) {//学习详情
            startActivity(new Intent(getActivity(), StudyDetailsActivity.class));

        } else if (id == R.id.ll_my_study_recode) {//学习记录
            startActivity(new Intent(getActivity(), LearningRecordActivity.class));

        } else if (id == R.id.rl_my_comment) {//我的评论
            startActivity(new Intent(getActivity(), CommentsMineActivity.class));
        } else if (id == R.id.rl_my_collection) {//我的收藏
            startActivity(new Intent(getActivity(), MyCollectionActivity.class));
        } else if (id == R.id.rl_my_note) {//我的笔记
            startActivity(new Intent(getActivity(), MyNoteActivity.class));
        } else if (id == R.id.rl_my_down) {//我的下载
            startActivity(new Intent(getActivity(), MyDownloadActivity.class));

        } else if (id == R.id.rl_my_certification) {//我的证书
            startActivity(new Intent(getActivity(), MineCertActivity.class));
        } else if (id == R.id.rl_operate) {//运营工作台
            startActivity(new Intent(getActivity(), OperateActivity.class));
        } else if (id == R.id.rl_files) {//云平台
            // Opens a web page rather than an activity, using the address in H5AddressConstant.
            UtilTools.openH5Url(getContext(), H5AddressConstant.MINE_FILES_ADDRESS);

        } else if (id == R.id.linear_my_points) {//我的积分
            // Forwards the points string from the last load, which may be null if no load has
            // succeeded yet.
            Intent intent = new Intent(getActivity(), MyPointsActivity.class);
            intent.putExtra("points",points);
            startActivity(intent);

        } else if (id == R.id.linear_points_shop) {//积分商城
            UtilTools.openH5Url(getContext(), H5AddressConstant.POINTS_SHOP);

        } else if (id == R.id.rl_buy_kld) {//已购买酷得了
            startActivity(new Intent(getActivity(), PurchasedCourseActivity.class));
        }
    }
}
