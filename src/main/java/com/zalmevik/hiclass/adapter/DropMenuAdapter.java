/*
 * Supplies the panels of a drop-down filter menu: tab 0 is a catalog tree shown as side-by-side
 * lists in a pager, tab 1 is a type list and tab 2 is an order list. setFilterBean must store the
 * data before getView builds a panel, because each panel reads the stored lists when it is
 * created. A click in any panel reports the chosen id through OnSelectCallbackListener, then
 * reports the chosen label and tab index through OnFilterDoneListener. mPreviousViews is shared
 * across catalog clicks and tracks which deeper lists are open, so a new selection can replace
 * them.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.listener.OnFilterDoneListener;
import com.zalmevik.hiclass.model.CatalogModel;
import com.zalmevik.hiclass.model.FilterItemBean;
import com.zalmevik.hiclass.view.CheckedTextView;
import com.zalmevik.hiclass.view.CustomerViewGroup;
import com.zalmevik.hiclass.view.SingleListView;

import java.util.ArrayList;
import java.util.List;

public class DropMenuAdapter extends MenuAdapter {
	
	private static final String TYPE = "TYPE";
	private static final String ORDER = "ORDER";
	/**
	 * Text size applied only to first-level catalog entries.
	 */
	private static final int mTvsize = 14;
	private static final int mDivider = 1;
	private String[] mTitles;
	/**
	 * Catalog lists opened below the first level. A click that opens a new list first removes
	 * every tracked list at the same level or deeper.
	 */
	private List<SingleListView> mPreviousViews;
	private final Context mContext;
	private OnFilterDoneListener onFilterDoneListener;
	/**
	 * Null until setFilterBean runs; tab 0 builds its first list from it.
	 */
	List<CatalogModel.Children> mCataLogList;
	List<FilterItemBean> mTypeList;
	List<FilterItemBean> mOrderList;
	/**
	 * Catalog, type and order clicks all call this directly, so it must be set through
	 * setOnSortCallbackListener before the user can pick an item.
	 */
	public OnSelectCallbackListener mOnSelectCallbackListener;

	
	public DropMenuAdapter(Context context, String[] titles, OnFilterDoneListener onFilterDoneListener){
		this.mContext = context;
		this.mTitles = titles;
		this.onFilterDoneListener = onFilterDoneListener;
		mPreviousViews = new ArrayList<>();
	}
	
    @Override
	public int getMenuCount() {
        // The tab count follows the titles array, but getView builds panels only for positions 0
        // to 2.
        return mTitles.length;
	}

    @Override
	public String getMenuTitle(int position) {
        return mTitles[position];
	}

    @Override
	public int getBottomMargin(int position) {

        return 0;
	}

    @Override
	public View getView(int position, FrameLayout parentContainer) {

		// The container's current child is returned unchanged (or null if absent) for any position
		// other than 0 to 2.
		View view = parentContainer.getChildAt(position);
		switch (position) {

		case 0:
			view = createSingleListView(mCataLogList);
			break;
		case 1:
			view = createSingleListTypeView(TYPE);
			break;
		case 2:
			view = createSingleListTypeView(ORDER);
			break;
		default:
			break;
		}
		return view;
	}
    
    public void setFilterBean(List<CatalogModel.Children> cataLogList, List<FilterItemBean> typeList,List<FilterItemBean> orderList){
    	mCataLogList = cataLogList;
    	mTypeList = typeList;
    	mOrderList = orderList;
    }

	/**
	 * Overload that leaves the stored catalog list as it was and replaces only the type and order
	 * data.
	 */
	public void setFilterBean(List<FilterItemBean> typeList,List<FilterItemBean> orderList){
		mTypeList = typeList;
		mOrderList = orderList;
	}

	public void setOnSortCallbackListener(OnSelectCallbackListener onSelectCallbackListener){
		mOnSelectCallbackListener = onSelectCallbackListener;
	}
    
	/**
	 * 根据第一个catalog，创建对应的singleListView
	 */
	private View createSingleListView(List<CatalogModel.Children> list) {
		// The pager adapter is built on the same mViews list that clicks later add to and remove
		// from, so notifyDataSetChanged is enough to show a change.
		final CustomerViewGroup viewGroup = new CustomerViewGroup(mContext);
		CustomerPagerAdapter myPagerAdapter = new CustomerPagerAdapter(
				viewGroup.mViews);

		//一级菜单
		final SingleListView<CatalogModel.Children> singleListView = getStringSingleListView(list, viewGroup, true);
		singleListView.setBackgroundColor(mContext.getResources().getColor(R.color.color_f5f5f5));

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		singleListView.setLayoutParams(layoutParams);
		viewGroup.mViews.add(singleListView);
		viewGroup.mViewPager.setAdapter(myPagerAdapter);
		return viewGroup;
	}

	/**
	 * 递归生成对应同一菜单中的多级列表
	 * @param list 展示的列表数据
	 * @param viewGroup 列表容器
	 * @param first 是否是一级列表
	 * @return 生成的列表
	 */
	@NonNull
	private SingleListView<CatalogModel.Children> getStringSingleListView(List<CatalogModel.Children> list, CustomerViewGroup viewGroup, boolean first) {
		final SingleListView<CatalogModel.Children> singleListView = new SingleListView<>(mContext);
		singleListView.setSingleListAdapter(new SimpleTextAdapter<CatalogModel.Children>(null,
				mContext) {
			@Override
			public String provideText(CatalogModel.Children dataBean) {
				return dataBean.getCatalogName();
			}

			@Override
			protected void initCheckedTextView(CheckedTextView checkedTextView) {
				int webdemen10 = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_10);
				checkedTextView.setPadding(0, webdemen10, 0, webdemen10);
				if (!first) {
					checkedTextView.setBackground(mContext.getResources().getDrawable(R.drawable.filter_checked));
				} else {
					checkedTextView.setBackground(mContext.getResources().getDrawable(R.drawable.filter_selector_left));
					checkedTextView.setTextSize(mTvsize);
				}
			}
		})
				.onSingleListClick(
						new SingleListView.OnSingleListClickListener<CatalogModel.Children>() {

							@Override
							public void onSingleListCallback(
									final CatalogModel.Children item,
									int position) {
									// A child list is opened only when the first child has a name.
									// That first child is given the parent's catalog id, so
									// picking it filters by the parent.
									List<CatalogModel.Children> renderList = item.getChildren();
									if (renderList != null && renderList.size() > 0 && renderList.get(0).getCatalogName() != null) {
										CatalogModel.Children allCalalog = renderList.get(0);
										allCalalog.setCatalogId(item.getCatalogId());
										SingleListView<CatalogModel.Children> stringSingleListView = getStringSingleListView(renderList, viewGroup, false);

										// Removals are collected and applied after the loop
										// because removing from mPreviousViews while iterating it
										// in a for-each would throw
										// ConcurrentModificationException. Example: with tracked
										// lists at levels 2 and 3, a new level-2 list removes both
										// before it is added.
										List<SingleListView> deleteView = new ArrayList<>();
										for (SingleListView view : mPreviousViews) {
											if (stringSingleListView.getLevel() <= view.getLevel()) {

												deleteView.add(view);
												viewGroup.mViews.remove(view);
											}
										}
										mPreviousViews.removeAll(deleteView);

										viewGroup.mViews.add(stringSingleListView);
										mPreviousViews.add(stringSingleListView);
										viewGroup.mViewPager.getAdapter().notifyDataSetChanged();
										// With more than three lists, paging is enabled and, after
										// a 100 ms delay, the pager moves to the newest list;
										// otherwise paging is turned off.
										if (viewGroup.mViews.size() > 3) {
											viewGroup.mViewPager.setCanScroll(true);
											viewGroup.mViewPager.postDelayed(new Runnable() {
												@Override
												public void run() {
													viewGroup.mViewPager.setCurrentItem(viewGroup.mViews.size() - 1);
												}
											}, 100);
										} else {
											viewGroup.mViewPager.setCanScroll(false);
										}
									} else if (mContext.getResources().getString(R.string.all).equals(item.getCatalogName()) || mContext.getResources().getString(R.string.couse_all).equals(item.getCatalogName())) {
										int level = item.getLevel();
										int delete = viewGroup.mViews.size() - level - 1;
										for (int i = 0; i < delete; i++) {
											viewGroup.mViews.remove(viewGroup.mViews.size() - 1);
										}
										viewGroup.mViewPager.getAdapter().notifyDataSetChanged();
										mOnSelectCallbackListener.onDirIdCallBack(item.getCatalogId());
										onFilterDone(0, item.getCatalogName());
										if (viewGroup.mViews.size() > 3) {
											viewGroup.mViewPager.setCanScroll(true);
										} else {
											viewGroup.mViewPager.setCanScroll(false);
										}
									} else {
										// An item with no named children is a final choice, so the
										// lists stay as they are.
										mOnSelectCallbackListener.onDirIdCallBack(item.getCatalogId());
										onFilterDone(0, item.getCatalogName());
									}
							}
						});
		singleListView.setList(list, -1);
		return singleListView;
	}

	private View createSingleListTypeView(final String menuType) {
		SingleListView<FilterItemBean> singleListView = new SingleListView<>(mContext);
		singleListView
				.setSingleListAdapter(new SimpleTextIconAdapter<FilterItemBean>(
                        null,
                        mContext) {

					@Override
					protected void initCheckedTextView(CheckedTextView checkedTextView) {
						int webdemen = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_16);
						checkedTextView.setPadding(webdemen, webdemen, webdemen, webdemen);
					}


					@Override
					public String provideText(FilterItemBean filterItemBean) {
						return filterItemBean.getContent();
					}
				})
				.onSingleListClick(
						new SingleListView.OnSingleListClickListener<FilterItemBean>() {

							@Override
							public void onSingleListCallback(
                                    FilterItemBean item, int position) {
								// menuType, captured from the enclosing call, picks both the
								// callback and the tab index that is reported.
								if (TYPE.equals(menuType)) {
									mOnSelectCallbackListener.onTypeCallBack(item.getIndex());
									onFilterDone(1, item.getContent());
								} else {
									mOnSelectCallbackListener.onOrderCallBack(item.getIndex());
									onFilterDone(2, item.getContent());
								}
								
							}
						});
		// The list contents are read once, when this panel is built.
		if(TYPE.equals(menuType)){
			singleListView.setList(mTypeList, 0);
		}else{
			singleListView.setList(mOrderList, 0);
		}
		
		singleListView.setDivider(mContext.getResources().getDrawable(R.drawable.bg_divider_insert));
        singleListView.setDividerHeight(mDivider);
        singleListView.setBackgroundColor(mContext.getResources().getColor(R.color.color_ffffff));
		return singleListView;
	}

	/**
	 * Maps the tab index to a listener call with an empty third argument; indexes other than 0 to
	 * 2 report "error". Nothing happens if no listener was given.
	 */
	private void onFilterDone(int tabPosition, String content){
		if(onFilterDoneListener != null){
			if (tabPosition == 0) {
				onFilterDoneListener.onFilterDone(0, content,"");
			}else if (tabPosition == 1) {
				onFilterDoneListener.onFilterDone(1,content,"");
			}else if (tabPosition == 2) {
				onFilterDoneListener.onFilterDone(2, content,"");
			}else {
				onFilterDoneListener.onFilterDone(tabPosition, "error","");
			}
		}
		
	}
	/**
	 * Implemented by the host screen to receive the id of the picked catalog, type or order entry.
	 */
	public interface OnSelectCallbackListener {
		void onDirIdCallBack(String dirId);

		void onTypeCallBack(String typeId);

		void onOrderCallBack(String orderId);
	}
}
