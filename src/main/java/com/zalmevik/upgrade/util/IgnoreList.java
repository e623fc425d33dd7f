/*
 * Counts how often the update for each ruleId/versionCode pair was ignored, stored in the
 * "IgnoreList" SharedPreferences file. The static block opens that file when the class first
 * loads, so Global's context must be set before any use. For one fixed package name, record also
 * stores today's date, and getIgnoreTimes then returns MAX_IGNORE_TIMES for the rest of that day
 * regardless of the stored count.
 */
package com.zalmevik.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zalmevik.upgrade.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IgnoreList {
	
	private static final String TAG = IgnoreList.class.getSimpleName() + "Tag";
	
	private static final String KEY_LASTNOTIFYUPDATEDATE = "KEY_LASTNOTIFYUPDATEDATE";
	public static final int MAX_IGNORE_TIMES = 3;
	
	private static SharedPreferences sIgnoreListPreferences;
	private static Editor sIgnoreListEditor;
	
	static {
		SUSLog.d(TAG, "static init");
		sIgnoreListPreferences = Global.getContext().getSharedPreferences("IgnoreList", Context.MODE_PRIVATE);
		sIgnoreListEditor = sIgnoreListPreferences.edit();
	}
	
	public static void record (long ruleId, int versionCode) {
		SUSLog.d(TAG, "record(long ruleId = " + ruleId + ", int versionCode = " + versionCode + ")");
		// Same "<ruleId>_<versionCode>" key format as Blacklist, but stored in a separate file.
		String key = ruleId + "_" + versionCode;
		
		int times = sIgnoreListPreferences.getInt(key, 0);
		times ++;
		SUSLog.d(TAG, "times = " + times);
		
		sIgnoreListEditor.putInt(key, times);
		sIgnoreListEditor.commit();
		
		/**
		 * if package is micro.school then.
		 */
		if("com.bradalor.micro.school".equals(Global.getContext().getPackageName())){
			
			// The date uses the device's default time zone, so "today" follows local time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String nowDate = sdf.format(new Date(System.currentTimeMillis()));
			
			// The date shares the file with the counts but cannot collide with them, since count
			// keys consist of digits and an underscore.
			sIgnoreListEditor.putString(KEY_LASTNOTIFYUPDATEDATE, nowDate).commit();
		}
	}
	
	public static int getIgnoreTimes(long ruleId, int versionCode) {
		SUSLog.d(TAG, "getIgnoreTimes(long ruleId = " + ruleId + ", int versionCode = " + versionCode + ")");
		
		String lastNotifyUpdateDate = sIgnoreListPreferences.getString(KEY_LASTNOTIFYUPDATEDATE, "");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String nowDate = sdf.format(new Date(System.currentTimeMillis()));
		// The shortcut applies only when a date was recorded today and the running package matches
		// the fixed name; otherwise the stored count is returned.
		if(nowDate.equals(lastNotifyUpdateDate)){
			if("com.bradalor.micro.school".equals(Global.getContext().getPackageName())){
				return MAX_IGNORE_TIMES;
			}
		}
			
		String key = ruleId + "_" + versionCode;
		// A pair that was never recorded returns 0.
		int ignoreTimes =sIgnoreListPreferences.getInt(key, 0);
		SUSLog.d(TAG, "ignoreTimes = " + ignoreTimes);
		
		return ignoreTimes;
	}
}
