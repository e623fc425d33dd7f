/*
 * Live trace screen for diagnosis. onCreate sets Const's diagnosis flag, writes a header with
 * device ids and account into a static StringBuilder, and sends postNewRegister(1) on a background
 * thread. Other code calls the static receivedMessage overloads from any thread: each stores its
 * payload in a static field and posts to a main-looper Handler. The Handler adds a timestamped
 * entry at the front of the log and refreshes the TextView if one is attached. onDestroy clears
 * the flag, pending messages and the log.
 */
package com.zalmevik.service.push.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.zalmevik.ngxpushstream.R;
import com.zalmevik.service.push.MessageServiceSDK;
import com.zalmevik.service.push.bean.MessageInfo;
import com.zalmevik.service.push.util.Const;

public class DiagnosisReceiverActivity extends Activity {
	private static final String TAG = "AliMsgDiagnosis";

	private static final int MSG_RECEIVED_MESSAGE_INFO = 1005;
	private static final int MSG_RECEIVED_STRING = 1006;
	/**
	 * Single slot: if a second message arrives before the Handler runs, this is overwritten, and
	 * removeMessages in the Handler drops the queued duplicate, so only the latest payload is
	 * shown, once.
	 */
	private static MessageInfo mMessageInfo = null;
	private static String mString = null;

	private static final String msSeparator = "----------------------------------";
	/**
	 * Static, so it outlives any one screen instance; onDestroy empties it.
	 */
	private static StringBuilder mStringBuilder = new StringBuilder();
	private static TextView mtvText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnosis_receiver);
		Const.setIsAliPushDiagnosis(true);
		mtvText = (TextView)findViewById(R.id.tvDiagnosisReceiver);
		mtvText.setMovementMethod(ScrollingMovementMethod.getInstance());

		mStringBuilder.append("start net request on ");
		mStringBuilder.append(System.currentTimeMillis());
		mStringBuilder.append("\nAliDeviceId=");
		mStringBuilder.append(Const.getAliDeviceId());
		mStringBuilder.append("\nHisDeviceId=");
		mStringBuilder.append(Const.getHisenseDeviceId());
		mStringBuilder.append("\nappAcount=");
		mStringBuilder.append(Const.getAppAccount());
		mtvText.setText(mStringBuilder.toString());

		// The network request runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MessageServiceSDK.getDao().postNewRegister(1);
			}
		}).start();
	}

	@Override
	protected void onDestroy(){
		Const.setIsAliPushDiagnosis(false);
		mHandler.removeMessages(MSG_RECEIVED_MESSAGE_INFO);
		mHandler.removeMessages(MSG_RECEIVED_STRING);
		mStringBuilder.delete(0, mStringBuilder.length());
		// Clears the static view only if it still belongs to this instance, so a newer instance's
		// view is left attached.
		if (mtvText == findViewById(R.id.tvDiagnosisReceiver)) {
			mtvText = null;
		}
		super.onDestroy();
	}
	
	private static final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what) {
			case MSG_RECEIVED_MESSAGE_INFO:
				mHandler.removeMessages(MSG_RECEIVED_MESSAGE_INFO);
				Log.d(TAG, "handle MSG_RECEIVED_MESSAGE_INFO, msg=" + mMessageInfo.toString());
				// The inserts at index 0 go in reverse order, so the text reads "receive
				// MessageInfo on <ms>", then the info, then the separator, then the older text.
				mStringBuilder.insert(0, "\n");
				mStringBuilder.insert(0, msSeparator);
				mStringBuilder.insert(0, "\n");
				mStringBuilder.insert(0, mMessageInfo.toString());
				mStringBuilder.insert(0, "\n");
				mStringBuilder.insert(0, String.valueOf(System.currentTimeMillis()));
				mStringBuilder.insert(0, "receive MessageInfo on ");
				if (mtvText != null) {
					mtvText.setText(mStringBuilder.toString());
				}
				break;
			case MSG_RECEIVED_STRING:
				mHandler.removeMessages(MSG_RECEIVED_STRING);
				Log.d(TAG, "handle MSG_RECEIVED_STRING, msg=" + mString);
				mStringBuilder.insert(0, "\n");
				mStringBuilder.insert(0, msSeparator);
				mStringBuilder.insert(0, "\n");
				mStringBuilder.insert(0, mString);
				mStringBuilder.insert(0, "\n");
				mStringBuilder.insert(0, String.valueOf(System.currentTimeMillis()));
				mStringBuilder.insert(0, "receive string on ");
				if (mtvText != null) {
					mtvText.setText(mStringBuilder.toString());
				}
				break;
			default:
				Log.d(TAG, "WARNING: msg.what is " + msg.what);
				break;
			}
		}
	};
	
    /**
     * Callable from any thread; the display update happens later on the main thread.
     */
    public static void receivedMessage(MessageInfo messageInfo){
    	mMessageInfo = messageInfo;
    	mHandler.sendEmptyMessage(MSG_RECEIVED_MESSAGE_INFO);
    }

	public static void receivedMessage(String string){
		mString = string;
		mHandler.sendEmptyMessage(MSG_RECEIVED_STRING);
	}
	
}
