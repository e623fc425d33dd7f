/*
 * Counts install failures for each ruleId/versionCode pair and blocks a pair for a week once it
 * fails three times. Counts live in the "Faillist" SharedPreferences file. When a pair reaches the
 * limit, record stamps it with the current time in the "Blacklist" file and resets its count to
 * zero. inList treats a pair as blocked only while that stamp is at most seven days old, and
 * afterwards overwrites the stamp with 0. Both public methods call init first, which opens both
 * files and their editors the first time they are needed.
 */
package com.zalmevik.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zalmevik.upgrade.Global;

public class Blacklist {
	private static final String TAG = Blacklist.class.getSimpleName() + "Tag";

	private static final int MAX_FAIL_TIMES = 3;

	private static SharedPreferences sFaillistPreferences;
	private static Editor sFaillistEditor;
	private static SharedPreferences sBlacklistPreferences;
	private static Editor sBlacklistEditor;

	/**
	 * Opens both files when either is still null, so the first public call needs
	 * Global.getContext() to be available; later calls reuse the same static editors.
	 */
	private static void init() {
		SUSLog.d(TAG, "static init");
		// init sFaillistEditor
		if (sFaillistPreferences == null || sBlacklistPreferences == null) {
			sFaillistPreferences = Global.getContext().getSharedPreferences("Faillist", Context.MODE_PRIVATE);
			sFaillistEditor = sFaillistPreferences.edit();
		
			// init sBlacklistEditor
			sBlacklistPreferences = Global.getContext().getSharedPreferences("Blacklist", Context.MODE_PRIVATE);
			sBlacklistEditor = sBlacklistPreferences.edit();
		}
	}

	public static void record(long ruleId, int versionCode) {
		init();

		SUSLog.d(TAG, "record(long ruleId = " + ruleId + ", int versionCode = " + versionCode + ")");

		// Key format is "<ruleId>_<versionCode>", e.g. ruleId 12 and versionCode 5 give "12_5";
		// inList must build the same string to find the entry.
		String key = ruleId + "_" + versionCode;

		int times = sFaillistPreferences.getInt(key, 0);
		times++;
		SUSLog.d(TAG, "times = " + times);
		// With MAX_FAIL_TIMES 3: a stored count of 0 or 1 becomes 1 or 2 and is saved, while a
		// stored count of 2 becomes 3 and moves the pair to the blacklist.
		if (times >= MAX_FAIL_TIMES) {
			// reach MAX_FAIL_TIMES, record it into blacklist

			long currentTime = System.currentTimeMillis();
			SUSLog.d(TAG, "reach MAX_FAIL_TIMES, record it into blacklist, currentTime = " + currentTime);
			sBlacklistEditor.putLong(key, currentTime);
			sBlacklistEditor.commit();
			
			// clean its record in faillist
			SUSLog.d(TAG, "clean its record in faillist");
			// Zeroing the count means a pair whose block later expires needs three fresh failures
			// before it is blocked again.
			sFaillistEditor.putInt(key, 0);
			sFaillistEditor.commit();
		} else {
			sFaillistEditor.putInt(key, times);
			sFaillistEditor.commit();
		}

	}

	public static boolean inList(long ruleId, int versionCode) {
		init();

		SUSLog.d(TAG, "inList(long ruleId = " + ruleId + ", int versionCode = " + versionCode + ")");
		String key = ruleId + "_" + versionCode;
		
		// A key that was never written means the pair was never blocked.
		if (!sBlacklistPreferences.contains(key)) {
			SUSLog.d(TAG, "Blacklist does not contain this key : " + key);
			return false;
		}
		SUSLog.d(TAG, "in blacklist!");
		
		// An expired entry keeps its key with value 0, so contains stays true. Later calls then
		// see an elapsed time equal to the current time, take the expiry branch again and return
		// false.
		long recordTime = sBlacklistPreferences.getLong(key, 0);
		long currentTime = System.currentTimeMillis();
		long elapsedTime = currentTime - recordTime;
		SUSLog.d(TAG, "recordTime = " + recordTime + " currentTime = " + currentTime + " elapsedTime = " + elapsedTime);
		
		// 7 days
		if (elapsedTime > 0 && elapsedTime <= 604800000L) {
			//in the certain range
			return true;
		}
		
		/**
		 * out of the certain range, clean the record
		 */
		if (elapsedTime > 604800000L) {
			SUSLog.d(TAG, "clean its record in blacklist");
			sBlacklistEditor.putLong(key, 0);
			sBlacklistEditor.commit();
		}
		
		// A stamp at or after the current time, for example after the clock was moved back,
		// returns false but keeps the stamp, so the pair is reported as blocked again once the
		// clock passes it.
		if (elapsedTime <= 0) {
			SUSLog.d(TAG, "some wrong with system clock");
		}
		
		return false;
	}

	
}
