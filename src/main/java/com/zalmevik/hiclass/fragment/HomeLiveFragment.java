/*
 * Hosts a LiveListFragment in its own layout. The arguments -1 and 1 are passed to
 * LiveListFragment.getInstance as they stand.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.R;

/** The live tab: the list of every live of the live centre's source. */
public class HomeLiveFragment extends Fragment {
    public static HomeLiveFragment getInstance() {
        return new HomeLiveFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_live, container, false);
        // After a re-creation the fragment manager restores the child itself, so adding it again
        // would put a second list in the container.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_live_content, LiveListFragment.getInstance(-1, 1))
                    .commit();
        }
        return view;
    }
}
