/*
 * Shows push diagnostic values in a grid. initData gathers the token, device ids, keys, versions,
 * account, a timestamp and a random string into a map, then flattens it into dataList, where each
 * row is a title/text pair. MyBaseAdapter draws those rows, and tapping a value copies it to the
 * clipboard and confirms with a toast. A button opens DiagnosisReceiverActivity for live message
 * tracing.
 */
package com.zalmevik.service.push.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ngxpushstream.R;
import com.zalmevik.service.getuipush.GetuiServiceSDK;
import com.zalmevik.service.push.MessageServiceSDK;
import com.zalmevik.service.push.util.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DiagnosisActivity extends Activity {
	private static final String TAG = "AliMessageDiagnosis";

	private Context mContext = null;
	private List<Map<String, Object>> dataList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_diagnosis);
		GridView gridview = (GridView) findViewById(R.id.gridview);

		// Must run before the adapter is attached, because getCount reads dataList without a null
		// check.
		initData();
		MyBaseAdapter adapter = new MyBaseAdapter();
		gridview.setAdapter(adapter);
		
		Button button_test_receiver = (Button) findViewById(R.id.button_test_receiver);
		button_test_receiver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DiagnosisActivity.this, DiagnosisReceiverActivity.class));
			}
		});
	}
	
	/**
	 * params is a HashMap, so the rows appear in hash iteration order rather than the order of the
	 * put calls. Each key appears once, and any getter that returns null leaves a row with null
	 * text.
	 */
	void initData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("token",MessageServiceSDK.getToken());
		params.put("hsDeviceId",Const.getHisenseDeviceId());

		params.put("aliDeviceId", Const.getAliDeviceId());
		params.put("aliAppKey", Const.getAliAppKey());
		params.put("appPkgName", Const.getAppPackageName());
		params.put("appVersion", Const.getAppVersionCode());
		params.put("sdkVersion", "2010");
		params.put("osVersion", Const.getOsVersion());

		params.put("appAccount",Const.getAppAccount());

		params.put("version", "7.4");
		// Whole seconds, in string form: for example, 12345 ms becomes "12".
		params.put("timeStamp", ""+System.currentTimeMillis()/1000);
		params.put("sourceType", "1");

		// A fresh value each time the screen is created.
		params.put("randStr", UUID.randomUUID().toString());

		params.put("getuiappkey", Const.getGetuiAppKey());
		params.put("getuiappsecret",Const.getGetuiAppSecret());
		params.put("getuiinited",String.valueOf(GetuiServiceSDK.isGetuiInitOk));
		
		dataList = new ArrayList<Map<String, Object>>();	
		for (Map.Entry<String, String> entry : params.entrySet()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", entry.getKey());
			map.put("text", entry.getValue());
			dataList.add(map);
			// Only the keys are logged, not their values.
			Log.i(TAG, "@Get diy param : Key=" + entry.getKey());
		}
	}
	
	class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no row data; getView reads dataList by position
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A new row view is inflated on every call without a parent, and convertView is not
			// reused.
			View view = inflater.inflate(R.layout.gridview_item_diagnosis, null);

			Map<String, Object> item = dataList.get(position);
			TextView tvTitle = (TextView)view.findViewById(R.id.title);
			TextView tvText = (TextView)view.findViewById(R.id.text);
			tvTitle.setText((String)item.get("title"));
			tvText.setText((String)item.get("text"));
			tvText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Gets a handle to the clipboard service.
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// Creates a new text clip to put on the clipboard
					if (clipboard != null) {
						// Copies the current text of the tapped row's value view, as a clip with
						// no label.
						ClipData clip = ClipData.newPlainText(null, tvText.getText());
						clipboard.setPrimaryClip(clip);
						if (clipboard.hasPrimaryClip() == true){
							ClipData primaryClip = clipboard.getPrimaryClip();
			                ClipData.Item item = primaryClip.getItemAt(0);
			                if (item != null){
				    			item.getText();
			                }
							// The toast is shown only once the clipboard reports a primary clip,
							// and shows the copied text followed by the copy_to_clipboard string.
							Toast.makeText(mContext, tvText.getText()+mContext.getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			return view;
		}
	}
}
