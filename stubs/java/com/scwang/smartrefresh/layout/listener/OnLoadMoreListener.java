/*
 * Stand-in for SmartRefreshLayout 1.x (not served): told when loading more starts.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
	void onLoadMore(RefreshLayout refreshLayout);
}
