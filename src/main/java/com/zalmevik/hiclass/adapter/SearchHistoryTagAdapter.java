/*
 * Turns a list of search-history strings into tag views for a flow layout: the TagAdapter base
 * holds the data, and getView inflates one tag item per string and writes the string into its text
 * view.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.view.FlowLayout;
import com.zalmevik.hiclass.view.TagAdapter;
import com.zalmevik.hiclass.view.TagFlowLayout;

import java.util.List;

public class SearchHistoryTagAdapter extends TagAdapter<String> {
    private Context mContext;
    private TagFlowLayout mTagFlowLayout;

    public SearchHistoryTagAdapter(List<String> datas, Context context, TagFlowLayout tagFlowLayout) {
        super(datas);
        mContext = context;
        mTagFlowLayout = tagFlowLayout;
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        // Inflates against the stored flow layout rather than the passed parent, with attach set
        // to false, so the layout's parameters apply but the caller adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tag_layout,mTagFlowLayout,false);
        TextView textView = view.findViewById(R.id.tv_tag);
        textView.setText(s);
        return view;
    }
}
