/*
 * Vertical LinearLayout that inflates a fixed popup layout into itself when constructed and
 * exposes the CustomerViewPager found in it through a public field. The mViews list starts empty,
 * and nothing in this class fills or reads it.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmevik.hiclass.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerViewGroup extends LinearLayout {
    public CustomerViewPager mViewPager;
    public List<View> mViews = new ArrayList<>();

    public CustomerViewGroup(Context context) {
        this(context, null);
    }

    public CustomerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomerViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        this.setOrientation(LinearLayout.VERTICAL);

        inflate(context, R.layout.popup_customer_viewgroup, this);

        // The cast needs the inflated layout to hold a view with this id of type
        // CustomerViewPager; if no view has that id, mViewPager stays null.
        mViewPager = (CustomerViewPager) findViewById(R.id.viewpager);

    }
}
