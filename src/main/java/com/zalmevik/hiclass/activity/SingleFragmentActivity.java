/*
 * Hosts one fragment, chosen by an integer type passed in the Intent, under a title bar with white
 * text on a coloured page. open builds the Intent. onCreate inflates the layout, then initView
 * checks the type against SUPPORT_TYPE, paints the page and commits the matching fragment into the
 * container.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.MapLinesFragment;
import com.zalmevik.hiclass.fragment.ProfSeqFragment;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.HashSet;
import java.util.Set;

public class SingleFragmentActivity extends BaseCompatActivity {
    private static final String TAG_TYPE = "tag_type";
    private static final String TAG_TITLE = "tag_title";
    /**
     * Types this screen can host; initView finishes the activity for any other value, including 0
     * when the extra is missing.
     */
    private static final Set<Integer> SUPPORT_TYPE = new HashSet<>();

    static {
        SUPPORT_TYPE.add(35);
        SUPPORT_TYPE.add(1002);
    }

    private TextView mTvTitle;
    private FrameLayout mFlContainer;
    private LinearLayout mLlRoot;
    private CommonTitleWhiteView mCtContent;

    public static void open(Context context, int type, String title) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra(TAG_TYPE, type);
        intent.putExtra(TAG_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        initView();
    }

    private void initView() {
        int type = getIntent().getIntExtra(TAG_TYPE, 0);
        String title = getIntent().getStringExtra(TAG_TITLE);
        // The check comes before any view lookup, so an unsupported type closes the screen with
        // nothing set up.
        if (!SUPPORT_TYPE.contains(type)) {
            finish();
            return;
        }
        mLlRoot = findViewById(R.id.ll_root);
        mFlContainer = findViewById(R.id.fl_container);
        mTvTitle = findViewById(R.id.tv_title);
        mCtContent = findViewById(R.id.ct_content);
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()));
        mTvTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()));
        mTvTitle.setText(title);
        setPageBg(R.color.color_00BEBE);

        Fragment fragment = null;
        switch (type) {
            case 35:
                fragment = new ProfSeqFragment();
                break;
            case 1002:
                // Only type 1002 gets a white container behind its fragment; type 35 keeps the
                // page colour.
                mFlContainer.setBackgroundResource(R.color.white);
                fragment = MapLinesFragment.getInstance();
                break;
        }
        replaceFragment(fragment);
    }

    /**
     * Takes a colour resource id, not a colour value, and applies it to the root, the title bar
     * and the status bar so all three match.
     */
    public void setPageBg(int pageBgColor) {
        mLlRoot.setBackgroundResource(pageBgColor);
        mCtContent.setBackgroundColor(ResourcesCompat.getColor(getResources(), pageBgColor, getTheme()));
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(Utils.getApp(), pageBgColor), false);
    }

    private void replaceFragment(Fragment fragment) {
        // A null fragment leaves the container empty; with the whitelist above, each supported
        // type produces a fragment.
        if (fragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_container, fragment);
        // commit() schedules the replace to run on the main thread after this call returns, not
        // immediately.
        fragmentTransaction.commit();
    }
}
