/*
 * Shows the competition home screen. At creation it places a HomeCompetitionFragment, created with
 * the flag true, into the layout's content container.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseStatusBarActivity;
import com.zalmevik.hiclass.fragment.HomeCompetitionFragment;

public class CompetitionCenterActivity extends BaseStatusBarActivity {

    private HomeCompetitionFragment mCompetitionFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_center);

        addFragment();
    }

    /**
     * Does nothing beyond the default resume handling.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void addFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mCompetitionFragment = HomeCompetitionFragment.getInstance(true);
        // replace removes any fragment already in the container before adding this one.
        fragmentTransaction.replace(R.id.ll_content, mCompetitionFragment);
        fragmentTransaction.commit();
    }
}
