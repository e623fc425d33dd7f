/*
 * Stand-in for SmartRefreshLayout 1.x (not served): what the pages ask of a pull-to-refresh
 * layout. SmartRefreshLayout implements it.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
	RefreshLayout setRefreshHeader(RefreshHeader header);

	RefreshLayout setRefreshFooter(RefreshFooter footer);

	RefreshFooter getRefreshFooter();

	RefreshLayout setEnableRefresh(boolean enabled);

	RefreshLayout setEnableLoadMore(boolean enabled);

	/** Loads more by itself when the content is scrolled to its end. */
	RefreshLayout setEnableAutoLoadMore(boolean enabled);

	RefreshLayout setOnRefreshListener(OnRefreshListener listener);

	RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

	RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener);

	/** Shows the header and refreshes as if pulled; false when refreshing can't start now. */
	boolean autoRefresh();

	RefreshLayout finishRefresh();

	RefreshLayout finishLoadMore();

	/** Ends loading and shows that there is no more data: no load more until it is reset. */
	RefreshLayout finishLoadMoreWithNoMoreData();

	RefreshLayout resetNoMoreData();

	RefreshLayout setNoMoreData(boolean noMoreData);
}
