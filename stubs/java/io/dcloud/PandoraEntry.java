/*
 * Stand-in for the uni-app runtime's entry Activity (a host program that is not served).
 * It only shows the runtime's page: a WebView with the id com.taobao.weex.R.id.webview.
 */
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;

import com.taobao.weex.R;

public class PandoraEntry extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pandora_entry);
	}
}
