/*
 * A bare FragmentActivity that logs its creation under the FLTTAG tag and shows the activity_one
 * layout; it holds no state.
 */
package com.zalmevik.hiclass.flutter_plugin;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zalmevik.hiclass.R;

public class OneActivity extends FragmentActivity {

    private static final String FLTTAG = "[FLT-A]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(FLTTAG,"OneActivity");
        setContentView(R.layout.activity_one);
    }
}
