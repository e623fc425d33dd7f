/*
 * Shows a three-column grid of operation tiles and rebuilds it from an audit-count request each
 * time the screen resumes. initOperate refills the shared mList with only the tiles
 * AuthorityManager allows, attaches counts when the request succeeded, then refreshes the adapter
 * and toggles the no-data label. Tapping a tile dispatches on its key: practice and AR editor open
 * their pages directly, the live-lesson tile first needs camera and microphone permission, and
 * audit tiles open the audit page with their index.
 */
package com.zalmevik.hiclass.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.OperateAdapter;
import com.zalmevik.hiclass.base.BaseToolBarActivity;
import com.zalmevik.hiclass.model.AuditCountResult;
import com.zalmevik.hiclass.model.OperateModel;
import com.zalmevik.hiclass.util.PageNavigationUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.utils.AuthorityManager;

import java.util.ArrayList;
import java.util.List;

public class OperateActivity extends BaseToolBarActivity implements View.OnClickListener {
	private static final String TAG = OperateActivity.class.getSimpleName();
	/**
	 * Handed to the adapter once in initView and afterwards only cleared and refilled in place,
	 * never reassigned.
	 */
	private final List<OperateModel> mList = new ArrayList<>();
	private OperateAdapter mAdapter;
	private TextView mNoDataTv;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_operate;
	}
	@Override
	public void setStatusBarColor() {
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_7aefff),true);
	}

	@Override
	protected void initView() {
	    findViewById(R.id.toolbar_geek).setBackgroundResource(R.color.color_7aefff);
		setToolBarTitle(getResources().getString(R.string.operate),true);
		mNoDataTv=(TextView)f(R.id.tv_nodata);
		RecyclerView rv=(RecyclerView)f(R.id.recycle_operate);
		mAdapter =new OperateAdapter(this,mList);
		rv.setLayoutManager(new GridLayoutManager(this,3));
		rv.setAdapter(mAdapter);
		final int dp3 = Utils.getDimen(3);
		final int dp8 = Utils.getDimen(8);
		// Each tile gets 3dp on the left and right and 8dp below, so two neighbours in a row sit
		// 6dp apart.
		rv.addItemDecoration(new RecyclerView.ItemDecoration(){
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				outRect.left=dp3;
				outRect.right=dp3;
				outRect.bottom=dp8;
			}
		});
		// Key matches are tested before the index check, and the final branch needs a positive
		// index. Only the four audit tiles get one in initOperate, so any other key does nothing.
		mAdapter.setOnChildlistener(model -> {
			if(TextUtils.equals("Check",model.key)){
				PageNavigationUtil.jumpToOperatePractical(OperateActivity.this);
			}else if(TextUtils.equals("teacher.LiveLesson", model.key)) {
				checkPermission();
			}else if(TextUtils.equals("AREditorAuth",model.key)){
				Intent i = new Intent(OperateActivity.this, AREditorActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}else if(model.index>0){
				PageNavigationUtil.jumpToOperateAudit(OperateActivity.this,model.index);
			}

		});
	}

	/**
	 * Fetching on every resume refreshes the counts after returning from an audit page. A failed
	 * request still builds the permitted tiles, with null data and no counts, and both paths end
	 * in hideLoading.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showLoading();
		RequestUtil.getInstance().getAuditTaskCount(this, new RequestUtil.RequestCallback<AuditCountResult.Data>() {
			@Override
			public void success(AuditCountResult.Data result) {
				initOperate(result);
			}

			@Override
			public void fail(int errorCode, String errorMsg) {
				initOperate(null);
			}
		});
	}

	@Override
	protected void initData() {
	}

	/**
	 * The order of the checks fixes the tile order. For example, if only PaperAudit and
	 * QuestionAudit are allowed and the request failed, the list holds two tiles with indexes 1
	 * and 2 and num left unset, and the label stays hidden.
	 */
	private void initOperate(AuditCountResult.Data data){
		mList.clear();
		if(AuthorityManager.getInstance().isCanShow("Check")){
			mList.add(new OperateModel("Check",R.drawable.icon_operate_practice,R.string.operate_practice));
		}
		if(AuthorityManager.getInstance().isCanShow("PaperAudit")){
			OperateModel model=new OperateModel("PaperAudit",R.drawable.icon_opreate_testpaper,R.string.operate_testpaper);
			if(data!=null){
				model.num=data.getPapersCount();
			}
			model.index=Index.Paper;
			mList.add(model);
		}	if(AuthorityManager.getInstance().isCanShow("QuestionAudit")){
			OperateModel model=new OperateModel("QuestionAudit",R.drawable.icon_operate_quersion,R.string.operate_quesition);
			if(data!=null){
				model.num=data.getQuestionsCount();
			}
			model.index=Index.Question;
			mList.add(model);
		}
        if(AuthorityManager.getInstance().isCanShow("KnowledgeAudit")){
            OperateModel model=new OperateModel("KnowledgeAudit",R.drawable.icon_operate_knowledge,R.string.operate_knowledge);
            if(data!=null){
                model.num=data.getCoursesCount();
            }
            model.index=Index.Knowledge;
            mList.add(model);
        }
		if(AuthorityManager.getInstance().isCanShow("RegistrationAudit")){
			OperateModel model=new OperateModel("RegistrationAudit",R.drawable.icon_operate_signup,R.string.operate_signup);
			if(data!=null){
				model.num=data.getRegistersCount();
			}
			model.index=Index.Register;
			mList.add(model);
		}
		if(AuthorityManager.getInstance().isCanShow("teacher.LiveLesson")){
			OperateModel model=new OperateModel("teacher.LiveLesson",R.drawable.web_live_icon,R.string.teacher_living);
			mList.add(model);
		}

		if(AuthorityManager.getInstance().isCanShow("AREditorAuth")){
			OperateModel model=new OperateModel("AREditorAuth",R.drawable.icon_ar_editor,R.string.ar_editor);
			mList.add(model);
		}
		mAdapter.notifyDataSetChanged();
		// The label shows only when no tile is permitted, whether or not the request succeeded.
		mNoDataTv.setVisibility((mList.size()==0?View.VISIBLE:View.GONE));
		hideLoading();

	}
	@Override
	protected boolean isOpenToolbar() {
		return true;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}
	/**
	 * These constants are the values passed to jumpToOperateAudit when an audit tile is tapped.
	 */
	public @interface Index{
		int Knowledge = 5;
		int Paper = 1;
		int Question = 2;
		int Register = 8;
	}


	/**
	 * When both permissions are already granted, the empty branch falls through to
	 * jumpToTeacherLiving. Otherwise it requests them with code 103 and returns, so navigation
	 * waits for the result. A grant calls this method again, which re-checks and then navigates; a
	 * denial only shows a toast.
	 */
	public void checkPermission(){
		//检查是否已经授权了这个权限
		if (checkPermission(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})) {
		} else {
			//再次尝试申请这个权限
			requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 103, (grantResults) -> {
				if(Utils.isGranted(grantResults)){
					checkPermission();
				}else {
					ToastUtils.showShortToastSafe(getResources().getString(R.string.teacher_living_permissions));
				}

			});
			return;
		}
		PageNavigationUtil.jumpToTeacherLiving(this);
	}
}
