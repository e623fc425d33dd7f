/*
 * Sets grid cell widths so that footer, section header, header and load-done rows fill the whole
 * row, while ordinary items take one cell each.
 */
package com.zalmevik.hiclass.view;

import androidx.recyclerview.widget.GridLayoutManager;

public class FooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    BaseRecyclerAdapter mAdapter;
    int mSpanCount;
    public FooterSpanSizeLookup(BaseRecyclerAdapter adapter,int spanCount){
        mAdapter = adapter;
        mSpanCount = spanCount;
    }
    @Override
    public int getSpanSize(int position) {
        // With a span count of 3, a load-more footer returns 3 and fills the row, while a normal
        // item returns 1, so three items share a row.
        return (mAdapter.isLoadMoreFooter(position) || mAdapter.isSectionHeader(position) || mAdapter.isRecyclerHeaderView(position) || mAdapter.isLoadDoneTip(position)) ? mSpanCount : 1;
    }
}
