/*
 * Launch activity that routes on a saved consent flag. If the "policy" boolean in the "policy"
 * preferences is true, it opens CustomPandoraEntry and finishes.
 */
package com.zalmevik.xtw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("CustomSplashScreen")
public class StartActivity extends AppCompatActivity {
	private static final String TAG = "StartActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("policy", MODE_PRIVATE);
		if(sp != null&& sp.getBoolean("policy", false)) {
			startActivity(new Intent(this, CustomPandoraEntry.class));
			finish();
		} else {
			// Otherwise the consent dialog decides: declining finishes this activity, and
			// accepting sets the flag checked above.
			new PurchaseConfirmationDialogFragment().show(getSupportFragmentManager(), "TAG");
		}
	}
}
