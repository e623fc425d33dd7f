/*
 * Hosts the community home fragment under a custom back icon. The activity passes activity results
 * and the system back key on to that fragment, so the fragment decides what back does while it
 * exists.
 */
package com.zalmevik.hiclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseStatusBarActivity;
import com.zalmevik.hiclass.fragment.HomeCommunityFragment;

/**
 * 社区首页
 */
public class CommunityActivity extends BaseStatusBarActivity implements View.OnClickListener {

    public static final String KEY_URL = "KEY_URL";
    private HomeCommunityFragment mFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);


        // The back icon finishes the activity directly. The system back key, by contrast, goes to
        // the fragment first.
        ImageView ivBack = findViewById(R.id.iv_custom_back);
        ivBack.setOnClickListener(this);

        mFragment = HomeCommunityFragment.getInstance();
        replaceFragment(mFragment);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_custom_back) {
            finish();
        }
    }

    /**
     * Results reach the fragment after the default handling, as long as the fragment was created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            mFragment.handleActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mFragment != null) {
            mFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces whatever is in the container with the given fragment. commit schedules the
     * transaction rather than running it at once.
     */
    private void replaceFragment(HomeCommunityFragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.ll_container, fragment);
        transaction.commit();
    }
}
