/*
 * Displays a rich-text string in a web view with rounded corners. getInstance stores the string in
 * the arguments, initView finds the web view and rounds it, and lazyLoad passes the stored string
 * to loadContent.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseFragment;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.CustomWebView;

public class RzRichTextFragment extends BaseFragment {
    private final static String KEY_CONTENT = "content";

    private CustomWebView customWebView;

    public static RzRichTextFragment getInstance(String content) {
        RzRichTextFragment fragment = new RzRichTextFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prof_seq_rich_text;
    }

    @Override
    protected void initView() {
        customWebView = mRootView.findViewById(R.id.webview);
        OutlineHelper.setRadius(customWebView, Utils.getDimen(8));
    }

    @Override
    protected void lazyLoad() {
        // Nothing is loaded without arguments; a missing key yields null from getString, which is
        // passed on as is.
        if (getArguments() != null) {
            String content = getArguments().getString(KEY_CONTENT);
            customWebView.loadContent(content);
        }
    }
}
